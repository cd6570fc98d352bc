/*
 * Connects a position panel's buttons to a PositionListener: nine anchor buttons report their view
 * id through selectPoint, and four nudge buttons report a 0.01 step through moveBy. computePoint
 * turns an anchor id into the center point that places a rectangle against that edge or corner, in
 * coordinates where the frame spans 0 to 1.
 */
package com.dalrivio.publik.fragment.caption;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.dalrivio.publik.R;

/**
 * @hide
 */
public class PositionHelper {
    private PositionListener listener;

    /**
     * The listener is stored even when v is null; a non-null v must contain all thirteen button
     * ids.
     */
    public void bind(View v, PositionListener listener) {
        this.listener = listener;

        if (v == null)
            return;

        v.findViewById(R.id.btn_left_top).setOnClickListener(pointListener);
        v.findViewById(R.id.btn_right_top).setOnClickListener(pointListener);
        v.findViewById(R.id.btn_left_bottom).setOnClickListener(pointListener);
        v.findViewById(R.id.btn_right_bottom).setOnClickListener(pointListener);
        v.findViewById(R.id.btn_center_top).setOnClickListener(pointListener);
        v.findViewById(R.id.btn_center_bottom).setOnClickListener(pointListener);
        v.findViewById(R.id.btn_left_center).setOnClickListener(pointListener);
        v.findViewById(R.id.btn_right_center).setOnClickListener(pointListener);
        v.findViewById(R.id.btn_center).setOnClickListener(pointListener);
        v.findViewById(R.id.btn_move_top).setOnClickListener(moveListener);
        v.findViewById(R.id.btn_move_bottom).setOnClickListener(moveListener);
        v.findViewById(R.id.btn_move_left).setOnClickListener(moveListener);
        v.findViewById(R.id.btn_move_right).setOnClickListener(moveListener);
    }

    /**
     * rect is in 0–1 coordinates. The result is a center that keeps the rectangle's size but makes
     * it flush with the chosen edges, using 0.5 on axes the anchor leaves centered. Example: rect
     * (0.2, 0.3, 0.6, 0.5) gives (0.2, 0.1) for left-top and (0.8, 0.9) for right-bottom. Unknown
     * ids give the frame center.
     */
    public PointF computePoint(RectF rect, int id) {
        PointF p = new PointF();
        if (id == R.id.btn_left_top) {
            p.set(rect.centerX() - rect.left, rect.centerY() - rect.top);
        } else if (id == R.id.btn_right_top) {
            p.set(rect.centerX() + (1 - rect.right), rect.centerY() - rect.top);
        } else if (id == R.id.btn_left_bottom) {
            p.set(rect.centerX() - rect.left, rect.centerY() + 1 - rect.bottom);
        } else if (id == R.id.btn_right_bottom) {
            p.set(rect.centerX() + 1 - rect.right, rect.centerY() + (1 - rect.bottom));
        } else if (id == R.id.btn_center_bottom) {
            p.set(0.5f, rect.centerY() + (1 - rect.bottom));
        } else if (id == R.id.btn_center_top) {
            p.set(0.5f, rect.centerY() - rect.top);
        } else if (id == R.id.btn_center) {
            p.set(0.5f, 0.5f);
        } else if (id == R.id.btn_left_center) {
            p.set(rect.centerX() - rect.left, 0.5f);
        } else if (id == R.id.btn_right_center) {
            p.set(rect.centerX() + 1 - rect.right, 0.5f);
        } else {
            p.set(0.5f, 0.5f);
        }

        return p;
    }

    public interface PositionListener {
        void selectPoint(int type);

        void moveBy(float left,float right,float top,float bottom);
    }

    private View.OnClickListener pointListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the raw button id, which receivers compare against the anchor ids.
            if (listener != null)
                listener.selectPoint(v.getId());
        }
    };
    private View.OnClickListener moveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each nudge fills only one argument: left and top get -0.01, right and bottom get
            // +0.01.
            if (listener != null) {
                if (v.getId() == R.id.btn_move_left) {
                    listener.moveBy(-0.01f, 0, 0, 0);
                } else if (v.getId() == R.id.btn_move_right) {
                    listener.moveBy(0, 0.01f, 0, 0);
                } else if (v.getId() == R.id.btn_move_top) {
                    listener.moveBy(0, 0, -0.01f, 0);
                } else if (v.getId() == R.id.btn_move_bottom) {
                    listener.moveBy(0, 0, 0, 0.01f);
                }
            }
        }
    };
}
