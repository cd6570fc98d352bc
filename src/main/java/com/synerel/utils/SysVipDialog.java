/*
 * Shows a bottom sheet with two choices and a confirm button. Tapping vvClose sets mode 1 and
 * tapping vvDefault sets mode 0, and each tap moves the highlight background to the tapped view.
 * On confirm, mode 0 calls the negative listener and mode 1 calls the positive one, and the dialog
 * is then cancelled. Height comes from the caller, or is 30% of the screen when that value is not
 * positive.
 */
package com.synerel.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alvaza.base.lib.utils.CoreUtils;
import com.xvip.R;

public class SysVipDialog {

    /**
     * Shows the dialog right away and returns it. onButtonClick ends with cancel(), not dismiss,
     * so cancelListener fires after either confirm as well as after back or outside touch.
     */
    public static Dialog createAlertDialog(Context context, DialogInterface.OnClickListener positiveListener,
                                           DialogInterface.OnClickListener negativeListener, boolean cancelable,
                                           DialogInterface.OnCancelListener cancelListener,
                                           int mViewHeight) {


        Dialog dialog = new AlertHDialog(context, positiveListener, negativeListener, mViewHeight);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }


    static class AlertHDialog extends Dialog {
        /**
         * Starts at 1, so pressing confirm with no selection made calls the positive listener.
         */
        private int mMode;
        private View m_vContentView;
        private DialogInterface.OnClickListener m_positiveButtonClickListener;
        private DialogInterface.OnClickListener m_negativeButtonClickListener;

        private View vClose;
        private View vDefault;

        /**
         * Zero or negative means use 30% of the screen height, as decided in onCreate.
         */
        private int mViewHeight = 0;

        public AlertHDialog(Context context, DialogInterface.OnClickListener positiveListener,
                            DialogInterface.OnClickListener negativeListener, int viewHeight) {
            super(context, R.style.vipdialogHL);
            this.mMode=1;
            // createAlertDialog calls setCancelable after this, so passing cancelable=false also
            // stops outside touch from cancelling.
            setCanceledOnTouchOutside(true);
            this.mViewHeight = viewHeight;
            m_positiveButtonClickListener = positiveListener;
            m_negativeButtonClickListener = negativeListener;
        }


        /**
         * The listener runs before cancel, while the dialog is still showing. Any value other than
         * positive or negative is ignored.
         */
        protected void onButtonClick(int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (m_positiveButtonClickListener != null)
                    m_positiveButtonClickListener.onClick(this, which);
                cancel();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                if (m_negativeButtonClickListener != null)
                    m_negativeButtonClickListener.onClick(this, which);
                cancel();
            }
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            m_vContentView = mInflater.inflate(R.layout.fragment_removewatermark_layout, null);
            setContentView(m_vContentView);
            DisplayMetrics dm = CoreUtils.getMetrics();
            Window window = this.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = dm.widthPixels;
            if (mViewHeight > 0) {
                params.height = mViewHeight;
            } else {
                // For example, a screen 2000 pixels tall gives a height of 600.
                params.height = (int) (dm.heightPixels * 0.3);
            }
            params.gravity = Gravity.BOTTOM;

            vClose = m_vContentView.findViewById(R.id.vvClose);
            vDefault = m_vContentView.findViewById(R.id.vvDefault);

            vClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vClose.setBackgroundResource(R.drawable.item_shape_remove_watermark_bg);
                    // A background of 0 removes the highlight from the other choice, so only the
                    // selected one stays marked.
                    vDefault.setBackgroundResource(0);
                    mMode=1;
                }
            });
            vDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vDefault.setBackgroundResource(R.drawable.item_shape_remove_watermark_bg);
                    vClose.setBackgroundResource(0);
                    mMode=0;
                }
            });

            m_vContentView.findViewById(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 0 (vvDefault) maps to the negative button. Any other mode maps to the
                    // positive one.
                    if(mMode==0)
                        onButtonClick(DialogInterface.BUTTON_NEGATIVE);
                    else
                        onButtonClick(DialogInterface.BUTTON_POSITIVE);
                }
            });

            // params is the window's own attribute object, edited in place above. This call passes
            // on the new width, height and bottom gravity once the listeners are wired.
            onWindowAttributesChanged(params);

        }
    }


}
