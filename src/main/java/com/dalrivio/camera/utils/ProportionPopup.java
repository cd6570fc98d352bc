/*
 * Shows an aspect-ratio picker as a PopupWindow near an anchor view. Each radio button reports a
 * fixed code (0 original, 1 for 1:1, 2 for 3:4, 3 for 4:3, 4 for 9:16, 5 for 16:9) through the
 * IntListener, and the button matching the caller's current code is checked on open.
 */
package com.dalrivio.camera.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.tradplus.ads.IntListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;

public class ProportionPopup {

    private PopupWindow popupWindow;
    private Activity activity;

    /***
     * @param activity    显示的Activity
     * @param view        anchor控件
     * @param recomdation 当前选中的比例
     * @param onProportionListener callback
     */
    public void showProportionPopup(Activity activity, View view, int recomdation, IntListener onProportionListener) {

        this.activity = activity;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.vecamera_menu_pop_proportion, null);

        // 比例: 0 原始, 1 1:1, 2 3:4, 3 4:3, 4 9:16, 5 16:9
        contentView.findViewById(R.id.rb916).setOnClickListener(v -> {
            // Clicking a button only sends the code to the listener; nothing here dismisses the
            // popup, so it stays open until the user touches outside it.
            onProportionListener.onValue(4);
        });
        contentView.findViewById(R.id.rb169).setOnClickListener(v -> {
            onProportionListener.onValue(5);
        });
        contentView.findViewById(R.id.rb1).setOnClickListener(v -> {
            onProportionListener.onValue(1);
        });
        contentView.findViewById(R.id.rb34).setOnClickListener(v -> {
            onProportionListener.onValue(2);
        });
        contentView.findViewById(R.id.rb43).setOnClickListener(v -> {
            onProportionListener.onValue(3);
        });

        contentView.findViewById(R.id.rb0).setOnClickListener(v -> {
            onProportionListener.onValue(0);
        });

        RadioGroup onProportionGroup = contentView.findViewById(R.id.rgProportion);
        // Any code outside 1–5 falls through to the original-ratio button; for example, a
        // recomdation of 7 or -1 checks rb0.
        if (recomdation == 4) {
            onProportionGroup.check(R.id.rb916);
        } else if (recomdation == 5) {
            onProportionGroup.check(R.id.rb169);
        } else if (recomdation == 1) {
            onProportionGroup.check(R.id.rb1);
        } else if (recomdation == 2) {
            onProportionGroup.check(R.id.rb34);
        } else if (recomdation == 3) {
            onProportionGroup.check(R.id.rb43);
        } else {
            onProportionGroup.check(R.id.rb0);
        }

        //创建显示的popupWindow
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // With outside touches allowed and a background drawable set on the next line, a tap
        // outside the popup dismisses it.
        popupWindow.setOutsideTouchable(true);
        // 点击空白处封闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int[] location = new int[2];
        view.getLocationInWindow(location);
        //设置显示popupWindow
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, CoreUtils.dpToPixel(50), location[1] - CoreUtils.dpToPixel(20));
        // Dismissal by any route, such as an outside tap or Back, ends in clearState.
        popupWindow.setOnDismissListener(() -> {
            onPopupDismissed();
        });

        clearState();
    }

    private void onPopupDismissed() {
        clearState();
    }

    public void clearState() {

    }
}
