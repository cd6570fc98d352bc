/*
 * Shows a full-width dialog anchored at the bottom that offers four export sizes. Choosing an
 * option dismisses the dialog and passes its maximum width/height to the callback: 2160, 1080, 720
 * or 480.
 */
package com.synerel.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.xvip.R;

public class SysExportDialog {
    /**
     * The value passed is the chosen maximum dimension in pixels, always one of the four listener
     * constants.
     */
    public interface VideoSizeCallBack {
        void onMaxWH(int mMaxWH);
    }

    /**
     * Used as the value of the 1080 option.
     */
    public static final int MAXWH_VIP_MIN = 1080;

    public static void showExportDialog(Context context, VideoSizeCallBack callBack) {
        ExportDialog dialog = new ExportDialog(context);
        dialog.setCallBack(callBack);
        // Back and outside touch both dismiss the dialog without calling onMaxWH, so the caller
        // must handle getting no size at all.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    static class ExportDialog extends Dialog {
        private View m_vContentView;
        /**
         * Set before show by showExportDialog. If it is null, choosing a size only closes the
         * dialog.
         */
        private VideoSizeCallBack mCallBack;

        public ExportDialog(Context context) {
            super(context, R.style.video_size_dialog);
        }

        private View.OnClickListener m4KListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, so the callback can open
                // another dialog or screen with this one already gone.
                dismiss();
                if (mCallBack != null) {
                    mCallBack.onMaxWH(2160);
                }
            }
        };

        private View.OnClickListener m1080Listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mCallBack != null) {
                    mCallBack.onMaxWH(MAXWH_VIP_MIN);
                }
            }
        };

        private View.OnClickListener m720Listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mCallBack != null) {
                    mCallBack.onMaxWH(720);
                }
            }
        };

        private View.OnClickListener m480Listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mCallBack != null) {
                    mCallBack.onMaxWH(480);
                }
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            final LayoutInflater mInflater = LayoutInflater.from(getContext());
            m_vContentView = mInflater.inflate(R.layout.dialog_export_size_layout, null);
            setContentView(m_vContentView);
            // Each size has two views, a row and a label, that share one listener, so tapping
            // either one gives the same result.
            m_vContentView.findViewById(R.id.video_size_0).setOnClickListener(m4KListener);
            m_vContentView.findViewById(R.id.tv4k).setOnClickListener(m4KListener);
            m_vContentView.findViewById(R.id.video_size_1).setOnClickListener(m1080Listener);
            m_vContentView.findViewById(R.id.tv1080).setOnClickListener(m1080Listener);
            m_vContentView.findViewById(R.id.video_size_2).setOnClickListener(m720Listener);
            m_vContentView.findViewById(R.id.tv720).setOnClickListener(m720Listener);
            m_vContentView.findViewById(R.id.video_size_3).setOnClickListener(m480Listener);
            m_vContentView.findViewById(R.id.tv480).setOnClickListener(m480Listener);
            // These edits run after setContentView, so the layout is already set when the window
            // is stretched to full width and moved to the bottom.
            Window window = this.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }

        public void setCallBack(VideoSizeCallBack callBack) {
            mCallBack = callBack;
        }
    }
}
