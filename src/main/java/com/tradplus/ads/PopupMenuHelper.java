/*
 * Shows a pop-up menu of replace, crop, record, text and volume actions near an anchor view and
 * forwards each tap to a MenuListener. show first dismisses any open menu, so at most one is open
 * at a time. Each button handler calls the listener, then dismisses the window and clears the
 * reference. The text and volume buttons are disabled depending on the flags passed to show.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;

/**
 * Popup Menu 的封装
 *
 */

public class PopupMenuHelper {

    /**
     * Null when no menu is open. dismiss checks for null, while the click handlers expect the
     * window to still be set.
     */
    private PopupWindow popupWindow;

    /**
     * Calls the listener first, then dismisses. Clearing the field stops a later dismiss or show
     * from touching this window.
     */
    private void onRecordClicked(MenuListener menuListener, View view) {
        menuListener.onRecord();
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onReplaceClicked(MenuListener menuListener, View view) {
        menuListener.onReplace();
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onVolumeClicked(MenuListener menuListener, View view) {
        menuListener.onVolume();
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onTextClicked(MenuListener menuListener, View view) {
        menuListener.onText();
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onCropClicked(MenuListener menuListener, View view) {
        menuListener.onCrop();
        popupWindow.dismiss();
        popupWindow = null;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 显示PopupMenu
     *
     * @param context        上下文环境
     * @param anchorView     菜单依附的View
     * @param isVideo        为 true 时可使用音量按钮
     * @param hasTransparent 为 true 时可使用文字按钮
     * @param listener       点击监听器
     */
    public void show(Context context, View anchorView, boolean isVideo, boolean hasTransparent,
                     MenuListener listener) {
        // Closes the previous menu even when the new anchor is null, so a null anchor only hides
        // the menu.
        dismiss();

        if (anchorView == null) {
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.vepub_popup_use_menu, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.btn_replace).setOnClickListener((View v) -> onReplaceClicked(listener, v));
        view.findViewById(R.id.btn_crop).setOnClickListener((View v) -> onCropClicked(listener, v));
        view.findViewById(R.id.btn_recorder).setOnClickListener((View v) -> onRecordClicked(listener, v));
        // Without the flag, the button is disabled and gets no listener. The volume branch does
        // the same for isVideo, but only the text branch re-enables its button explicitly.
        if (hasTransparent) {
            view.findViewById(R.id.btn_text).setEnabled(true);
            view.findViewById(R.id.btn_text).setOnClickListener((View v) -> onTextClicked(listener, v));
        } else {
            view.findViewById(R.id.btn_text).setEnabled(false);
        }
        if (isVideo) {
            view.findViewById(R.id.btn_volume).setOnClickListener((View v) -> onVolumeClicked(listener, v));
        } else {
            view.findViewById(R.id.btn_volume).setEnabled(false);
        }
        popupWindow.setAnimationStyle(R.style.vepub_popup);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Outside-touchable and focusable with a transparent background, so taps outside the
        // window can close it.
        popupWindow.setFocusable(true);
        // Index 0 is used as x and index 1 as y of the window's top-start corner.
        int[] gravity = PopupLocator.calculateLocation(anchorView, view);
        int dy = gravity[1];
        // Subtracts what CoreUtils.dip2px returns for -12. When that result is negative, the menu
        // moves down by that many pixels.
        int dp12 = CoreUtils.dip2px(context, -12);
        dy = dy - dp12;
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, gravity[0], dy);
    }

    public interface MenuListener {
        void onReplace();

        void onRecord();

        void onText();

        void onVolume();

        void onCrop();
    }
}
