package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * The particle panel's touch layer over the preview: a finger down starts an emission, moving
 * carries the source along, lifting (or a cancel) ends it. Points go out as fractions of the
 * view's size (0..1), the unit a particle's emit position takes.
 */
public class ParticleView extends View {

    public interface ParticleTouchListener {
        void onTouchDown(float x, float y);

        void onTouchMove(float x, float y);

        void onTouchUp();
    }

    private ParticleTouchListener listener;

    public ParticleView(Context context) {
        super(context);
    }

    public void setListener(ParticleTouchListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        float x = Math.max(0, Math.min(1, event.getX() / getWidth()));
        float y = Math.max(0, Math.min(1, event.getY() / getHeight()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onTouchDown(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                listener.onTouchMove(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onTouchUp();
                return true;
            default:
                return true;
        }
    }
}
