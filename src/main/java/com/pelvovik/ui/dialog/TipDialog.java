/*
 * A full-screen tip panel whose text is read from a bundled asset file when the Builder is
 * constructed. The content sits in a SlideContentLayout set to downward mode. Its onHide callback
 * and the close button both report onCancel to the listener. The listener is read only when they
 * fire, so setListener may come after create(). create() stretches the window to the screen width
 * and the full parent height, and allows back press but not outside taps to cancel.
 */
package com.pelvovik.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.ui.SlideContentLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

public class TipDialog extends Dialog {
    public TipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickListener {
        void onCancel();
    }

    public static class Builder {
        private final Context context;
        private final View contentView;
        private OnClickListener clickListener;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
            initViews();
        }

        private void initViews() {
            contentView.findViewById(R.id.btnClose).setOnClickListener(v -> {
                onCloseClick(v);
            });
            TextView textContent = contentView.findViewById(R.id.textContent);
            // readTxtFile returns the text directly, so the file is read on the calling thread
            // before the Builder finishes construction.
            textContent.setText(FileUtils.readTxtFile(context, "asset://morphTip.txt"));

            SlideContentLayout slideContent = contentView.findViewById(R.id.slideView);
            //向下滑动关闭
            slideContent.setDirectionMode(SlideContentLayout.DirectionMode.DOWN_MODE);

            // onHide reports the same onCancel as the close button, so the listener cannot tell a
            // swipe from a tap; checkIfIntercept always returns false.
            slideContent.setInterceptChecker(new SlideContentLayout.IInterceptChecker() {

                @Override
                public void onHide() {
                    if (clickListener != null) {
                        clickListener.onCancel();
                    }
                }

                @Override
                public boolean checkIfIntercept() {
                    return false;
                }
            });
        }


        private void onCloseClick(View v) {
            if (clickListener != null) {
                clickListener.onCancel();
            }
        }


        public TipDialog create() {
            TipDialog tipDialog = new TipDialog(context, R.style.dialog_style);
            tipDialog.setContentView(contentView);
            Window window = tipDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // MATCH_PARENT height together with the full screen width makes the panel cover
                // the whole screen.
                window.setLayout(CoreUtils.getMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_menu_anim);
            }
            tipDialog.setCanceledOnTouchOutside(false);
            // Back press cancels the dialog without calling clickListener, since no cancel
            // listener is attached to the dialog.
            tipDialog.setCancelable(true);
            return tipDialog;
        }

        public Builder setListener(OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }
    }
}
