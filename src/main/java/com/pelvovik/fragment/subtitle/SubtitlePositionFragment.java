/*
 * Places a subtitle using nine preset anchor buttons and four nudge buttons, and reports each tap
 * to PositionChangeListener. A preset tap passes the button's view id unchanged. getPresetRect
 * turns that id into a rectangle in 0..1 normalized coordinates that keeps the source size. A
 * nudge tap sends a fixed step of 0.01 along one axis.
 */
package com.pelvovik.fragment.subtitle;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;

public class SubtitlePositionFragment extends BaseFragment {

    private PositionChangeListener listener;
    private boolean usePad = false;
    public interface PositionChangeListener {
        void onMove(float deltaX, float deltaY);
        void onPresetSelected(int presetId);
    }

    public static SubtitlePositionFragment newInstance() {
        return new SubtitlePositionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must contain all thirteen button ids, because setupViews binds each of
        // them.
        usePad= SdkEntry.getSdkService().getUIConfig().isPad();
        if(usePad){
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_position, container, false);
        }else {
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_position, container, false);
        }
        setupViews();
        return rootView;
    }

    private void setupViews() {
        // Preset buttons
        $(R.id.btn_left_top).setOnClickListener(presetClickListener);
        $(R.id.btn_right_top).setOnClickListener(presetClickListener);
        $(R.id.btn_left_bottom).setOnClickListener(presetClickListener);
        $(R.id.btn_right_bottom).setOnClickListener(presetClickListener);
        $(R.id.btn_center_top).setOnClickListener(presetClickListener);
        $(R.id.btn_center_bottom).setOnClickListener(presetClickListener);
        $(R.id.btn_left_center).setOnClickListener(presetClickListener);
        $(R.id.btn_right_center).setOnClickListener(presetClickListener);
        $(R.id.btn_center).setOnClickListener(presetClickListener);
        //  Move buttons
        $(R.id.btn_move_top).setOnClickListener(moveClickListener);
        $(R.id.btn_move_bottom).setOnClickListener(moveClickListener);
        $(R.id.btn_move_left).setOnClickListener(moveClickListener);
        $(R.id.btn_move_right).setOnClickListener(moveClickListener);
    }

    private final View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The preset id is the button's resource id, the same value getPresetRect compares
                // against.
                listener.onPresetSelected(view.getId());
            }
        }
    };
    private final View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Each step is 1% of the normalized space. Negative y moves up, since y grows
                // downward.
                if (view.getId() == R.id.btn_move_left) {
                    listener.onMove(-0.01f, 0f);
                } else if (view.getId() == R.id.btn_move_right) {
                    listener.onMove(0.01f, 0f);
                } else if (view.getId() == R.id.btn_move_top) {
                    listener.onMove(0f, -0.01f);
                } else if (view.getId() == R.id.btn_move_bottom) {
                    listener.onMove(0f, 0.01f);
                }
            }
        }
    };

    // Calculate normalized position based on preset button click
    public RectF getPresetRect(RectF srcRect, int presetId) {
        // Keeps srcRect's width and height and only moves its origin. For example, a 0.4 × 0.1
        // source becomes (0.6, 0.9, 1, 1) for right_bottom and (0.3, 0.9, 0.7, 1) for
        // center_bottom.
        RectF rect = new RectF();
        
        if (presetId == R.id.btn_left_top) {
            rect.set(0, 0, srcRect.width(), srcRect.height());
        } else if (presetId == R.id.btn_right_top) {
            rect.set(1f - srcRect.width(), 0, 1f, srcRect.height());
        } else if (presetId == R.id.btn_left_bottom) {
            rect.set(0, 1f - srcRect.height(), srcRect.width(), 1f);
        } else if (presetId == R.id.btn_right_bottom) {
            rect.set(1f - srcRect.width(), 1f - srcRect.height(), 1f, 1f);
        } else if (presetId == R.id.btn_center_bottom) {
            rect.set(0.5f - srcRect.width() / 2f, 1f - srcRect.height(), 0.5f + srcRect.width() / 2f, 1f);
        } else if (presetId == R.id.btn_center_top) {
            rect.set(0.5f - srcRect.width() / 2f, 0f, 0.5f + srcRect.width() / 2f, srcRect.height());
        } else if (presetId == R.id.btn_center) {
            rect.set(0.5f - srcRect.width() / 2f, 0.5f - srcRect.height() / 2f, 
                    0.5f + srcRect.width() / 2f, 0.5f + srcRect.height() / 2f);
        } else if (presetId == R.id.btn_left_center) {
            rect.set(0, 0.5f - srcRect.height() / 2f, srcRect.width(), 0.5f + srcRect.height() / 2f);
        } else if (presetId == R.id.btn_right_center) {
            rect.set(1f - srcRect.width(), 0.5f - srcRect.height() / 2f, 1f, 0.5f + srcRect.height() / 2f);
        } else {
            // An unknown id returns the same srcRect instance, not a new rectangle.
            return srcRect;
        }
        return rect;
    }

    public void setListener(PositionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int onBackPressed() {
        return -1;
    }
}
