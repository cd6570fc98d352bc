/*
 * Shows a panel of anchor and nudge buttons for placing a subtitle and forwards each tap to a
 * PositionListener set by the host. The nine anchor buttons report their view id through
 * onAnchorSelected, and the host can pass that id to computeAnchorRect to get a rectangle of the
 * same size snapped to that anchor, in coordinates normalized to 0..1. The four move buttons call
 * moveBy with a fixed step of one hundredth of the frame. Taps are dropped while no listener is
 * set.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.dalrivio.publik.R;
import com.dalrivio.camera.base.BaseFragment;

/**
 * 字幕位置
 */
public class SubtitlePositionFragment extends BaseFragment {

    /**
     * Keeps the width and height of realRectF and moves it so it touches the chosen edge or centre
     * of a unit frame, with 0 at left/top and 1 at right/bottom. For example, a 0.4 by 0.2 rect
     * with btn_right_bottom becomes (0.6, 0.8, 1, 1), and with btn_center it becomes (0.3, 0.4,
     * 0.7, 0.6). Any other id returns the same realRectF instance, not a new rect.
     */
    public static RectF computeAnchorRect(RectF realRectF, int id) {
        RectF childRectF = new RectF();
        if (id == R.id.btn_left_top) {
            childRectF.set(0, 0, realRectF.width(), realRectF.height());
        } else if (id == R.id.btn_right_top) {
            childRectF.set(1 - realRectF.width(), 0, 1, realRectF.height());
        } else if (id == R.id.btn_left_bottom) {
            childRectF.set(0, 1 - realRectF.height(), realRectF.width(), 1);
        } else if (id == R.id.btn_right_bottom) {
            childRectF.set(1 - realRectF.width(), 1 - realRectF.height(), 1, 1);
        } else if (id == R.id.btn_center_bottom) {
            // Centred horizontally, with half the width on each side of 0.5.
            childRectF.set(0.5f - realRectF.width() / 2f, 1 - realRectF.height(),
                    0.5f + realRectF.width() / 2f, 1);
        } else if (id == R.id.btn_center_top) {
            childRectF.set(0.5f - realRectF.width() / 2f, 0,
                    0.5f + realRectF.width() / 2f, realRectF.height());
        } else if (id == R.id.btn_center) {
            childRectF.set(0.5f - realRectF.width() / 2f, 0.5f - realRectF.height() / 2f,
                    0.5f + realRectF.width() / 2f, 0.5f + realRectF.height() / 2f);
        } else if (id == R.id.btn_left_center) {
            childRectF.set(0, 0.5f - realRectF.height() / 2f,
                    realRectF.width(), 0.5f + realRectF.height() / 2f);
        } else if (id == R.id.btn_right_center) {
            childRectF.set(1 - realRectF.width(), 0.5f - realRectF.height() / 2f,
                    1, 0.5f + realRectF.height() / 2f);
        } else
            return realRectF;
        return childRectF;
    }

    /**
     * moveBy deltas are in the same normalized units that computeAnchorRect uses.
     */
    public interface PositionListener {
        void onAnchorSelected(int id);

        void moveBy(float dx, float dy);
    }

    private PositionListener positionListener;



    /**
     * Attaches an empty argument Bundle; no values are passed in.
     */
    public static SubtitlePositionFragment newInstance() {

        Bundle args = new Bundle();
        SubtitlePositionFragment fragment = new SubtitlePositionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.vepub_position_layout;
    }

    @Override
    public void initView(View rootView) {

        // All nine anchors share one listener that passes the view id straight through, so these
        // ids must match the ones tested in computeAnchorRect.
        $(R.id.btn_left_top).setOnClickListener(anchorClickListener);
        $(R.id.btn_right_top).setOnClickListener(anchorClickListener);
        $(R.id.btn_left_bottom).setOnClickListener(anchorClickListener);
        $(R.id.btn_right_bottom).setOnClickListener(anchorClickListener);
        $(R.id.btn_center_top).setOnClickListener(anchorClickListener);
        $(R.id.btn_center_bottom).setOnClickListener(anchorClickListener);
        $(R.id.btn_left_center).setOnClickListener(anchorClickListener);
        $(R.id.btn_right_center).setOnClickListener(anchorClickListener);
        $(R.id.btn_center).setOnClickListener(anchorClickListener);



        $(R.id.btn_move_top).setOnClickListener(moveClickListener);
        $(R.id.btn_move_bottom).setOnClickListener(moveClickListener);
        $(R.id.btn_move_left).setOnClickListener(moveClickListener);
        $(R.id.btn_move_right).setOnClickListener(moveClickListener);
    }


    private View.OnClickListener anchorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (positionListener != null) {
                positionListener.onAnchorSelected(v.getId());
            }
        }
    };

    private View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (positionListener != null) {
                if (v.getId() == R.id.btn_move_left) {
                    // Each tap moves 0.01. x grows to the right and y grows downward, matching the
                    // 0 top / 1 bottom layout of computeAnchorRect.
                    positionListener.moveBy(-0.01f, 0);
                } else if (v.getId() == R.id.btn_move_right) {
                    positionListener.moveBy(0.01f, 0);
                } else if (v.getId() == R.id.btn_move_top) {
                    positionListener.moveBy(0, -0.01f);
                } else if (v.getId() == R.id.btn_move_bottom) {
                    positionListener.moveBy(0, 0.01f);
                }
            }
        }
    };

    /**
     * May be set or replaced at any time; until then every click is ignored.
     */
    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }
}
