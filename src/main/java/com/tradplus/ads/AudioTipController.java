/*
 * Places one AudioTipView inside the given container, inset 40dp from each side, and removes it
 * again on dismiss. The tip's top and height start at 65dp and 150dp and are read back from the
 * view on each dismiss, so the next show opens it where it was left. getText returns null while no
 * tip is shown, but setText needs show to have been called first.
 */
package com.tradplus.ads;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.pelvovik.ui.AudioTipView;
import com.alvaza.base.lib.utils.CoreUtils;

public class AudioTipController {

    public ViewGroup container;

    private AudioTipView tipView;

    private int tipTop;
    private int tipHeight;


    public AudioTipController(ViewGroup container) {
        this.container = container;
        tipTop = CoreUtils.dpToPixel(65.0F);
        tipHeight = CoreUtils.dpToPixel(150.0F);
    }

    public void dismiss() {
        if (null == tipView) {
            return;
        }
        tipTop = tipView.getViewTop();
        tipHeight = tipView.getViewHeight();
        tipView.close();
        ViewParent parent = tipView.getParent();
        if (null != parent) {
            ((ViewGroup) parent).removeView(tipView);
        }
        tipView = null;
    }

    public String getText() {
        return tipView != null ? tipView.getText() : null;
    }

    public void show(boolean top, AudioTipView.Callback callback) {
        tipView = new AudioTipView(container.getContext(), null, top, tipTop, tipHeight);
        tipView.setCallback(callback);
        // The 80dp taken from the width equals the two 40dp margins set below.
        int width = container.getWidth() - CoreUtils.dpToPixel(80);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = CoreUtils.dpToPixel(40.0F);
        params.rightMargin = CoreUtils.dpToPixel(40.0F);
        container.addView(tipView, params);
    }

    public void setText(String text) {
        tipView.setText(text);
    }
}
