/*
 * Shows one full-screen exit popup under an anchor view with save, discard and close choices. At
 * most one window is held in popupWindow, because each show first closes the previous one. Every
 * button dismisses the window and clears the field; save and discard then notify the ExitCallback,
 * while the close and background buttons only dismiss.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;

public class ExitPopup {

    /**
     * Non-null only while a popup is showing; each dismiss path sets it back to null.
     */
    private android.widget.PopupWindow popupWindow;

    /**
     * The field is cleared before the listener runs, so a listener that opens the popup again
     * starts from a clean state.
     */
    private void saveAndDismiss(ExitCallback listener, View view) {
        popupWindow.dismiss();
        popupWindow = null;
        listener.save();
    }

    private void discardAndDismiss(ExitCallback listener, View view) {
        popupWindow.dismiss();
        popupWindow = null;
        listener.onDiscard();
    }

    /**
     * Closes without telling the listener, unlike the save and discard paths.
     */
    private void dismissOnExit(View view) {
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void dismissOnMainClick(View view) {
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * Does nothing when no popup is open, so it can run before each show.
     */
    public void onDiscard() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }


    public void showExitPopup(Context activity, View anchorView, final ExitCallback listener) {
        onDiscard();

        // A null anchor leaves no popup at all, since any earlier one was already closed above.
        if (anchorView == null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.vemultitrack_pop_exit_layout, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        view.findViewById(R.id.exitSave).setOnClickListener((v) -> saveAndDismiss(listener, v));

        view.findViewById(R.id.unSave).setOnClickListener((v) -> discardAndDismiss(listener, v));

        view.findViewById(R.id.exit).setOnClickListener((v) -> dismissOnExit(v));

        view.findViewById(R.id.main).setOnClickListener((v) -> dismissOnMainClick(v));

        popupWindow.setAnimationStyle(R.style.vemultitrack_popup);
        popupWindow.setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(activity, R.color.transparent_black20)));
        // Focusable with outside touches off, so taps go to the popup's own full-screen view.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(anchorView);

    }

    public interface ExitCallback {
        /**
         * save and exit
         */
        void save();

        /**
         * discard and exit
         */
        void onDiscard();
    }
}
