/*
 * Dim full-size layer: one child View filled with the transparent_black color spans the layout and
 * reports each click to a ShadowClickListener.
 */
package com.sr.uisdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sr.uisdk.UiResourceIds;

public class ShadowSRFloatWindow extends LinearLayout {

    public interface ShadowClickListener {
        void onShadowClick();
    }

    private ShadowClickListener listener;
    private View shadowView;
    /**
     * Builds the shadow child immediately, so the layer is complete before it is added anywhere.
     */
    public ShadowSRFloatWindow(Context context, ShadowClickListener listener) {
        super(context);
        this.listener = listener;
        initView();
    }

    private void initView() {
        // 创建半透明阴影 View
        shadowView = new View(getContext());
        // The color resource is resolved through this layout's Resources at construction.
        shadowView.setBackgroundColor(getResources().getColor(UiResourceIds.color.transparent_black));
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, clicks are still consumed but ignored, since setting a
                // click listener makes the child clickable.
                if (listener != null) {
                    listener.onShadowClick();
                }
            }
        });
        // 设置布局参数（全屏）
        addView(shadowView,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
    }
}
