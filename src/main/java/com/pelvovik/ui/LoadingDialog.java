/*
 * A loading dialog whose layout is inflated and wired up by its Builder: an animated image, a
 * progress text, a cancel icon, and a hidden confirmation strip with keep-waiting and cancel
 * texts. In shake mode the cancel icon first reveals the strip, and only the strip's cancel text
 * calls the listener; otherwise the icon calls the listener directly. create() hands the progress
 * text and strip to the dialog so setProgress and onShakePop can reach them later.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.tradplus.ads.GlideImageLoader;

public class LoadingDialog extends Dialog {
    private LinearLayout shakeView;

    private TextView messageView;
    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Needs setShakeView to have run first, which create() does.
     */
    public void onShakePop(){
        shakeView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the strip layout is stored. The click handling for its two texts is set up in the
     * Builder.
     */
    public void setShakeView(LinearLayout shakeViewList, TextView keepWaitingView, TextView cancelTextView) {
        this.shakeView = shakeViewList;
    }

    /**
     * A null message leaves the current text unchanged. messageView must have been set through
     * setView, which create() does.
     */
    public void setProgress(String message){
        if (message != null){
            messageView.setText(message);
        }
    }

    public void setView(TextView view) {
        this.messageView = view;
    }


    public interface OnLoadingListener{
        void onCancel();
    }

    public static class Builder {
        private final Context context;
        private OnLoadingListener listener;
        /**
         * Inflated once in the constructor, so every dialog returned by create() uses this same
         * view.
         */
        private final View layoutView;
        private final TextView progressView;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private final ImageView cancelButton;
        private boolean shake = false;
        private LinearLayout shakeTips;
        private TextView keepWaitingView;
        private TextView cancelTextView;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            // The null root means the layout parameters come from the dialog's setContentView.
            layoutView = LayoutInflater.from(context).inflate(R.layout.dialog_pro_loading, null);
            ImageView imageView = layoutView.findViewById(R.id.loading);
            // Loads the animated drawable into the loading image through Glide.
            GlideImageLoader.loadGifResource(Glide.with(context),imageView,R.drawable.animated,0);
            progressView = layoutView.findViewById(R.id.tvProgress);
            cancelButton = layoutView.findViewById(R.id.iv_cancel);
            shakeTips = layoutView.findViewById(R.id.ll_shake_tips);
            keepWaitingView = layoutView.findViewById(R.id.tvKeepWaiting);
            cancelTextView = layoutView.findViewById(R.id.tvCancel);
            cancelButton.setOnClickListener(this::onCancelIconClick);
            keepWaitingView.setOnClickListener(this::onKeepWaitingClick);
            cancelTextView.setOnClickListener(this::onCancelTextClick);
        }

        /**
         * In shake mode, the first tap only reveals the confirmation strip, and the listener is
         * not called.
         */
        private void onCancelIconClick(View view){
            if(shake){
                shakeTips.setVisibility(View.VISIBLE);
            }else if(listener != null){
                listener.onCancel();
            }
        }

        private void onKeepWaitingClick(View view){
            shakeTips.setVisibility(View.GONE);
        }

        /**
         * Closes the strip before notifying, so the strip is hidden if the dialog stays open.
         */
        private void onCancelTextClick(View view){
            shakeTips.setVisibility(View.GONE);
            if(listener != null){
                listener.onCancel();
            }
        }

        /**
         * cancelable and canceledOnTouchOutside default to true, so the back key and outside taps
         * dismiss the dialog unless turned off. Those dismissals do not call the listener.
         */
        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context, R.style.dialog_style);
            dialog.setContentView(layoutView);
            dialog.setView(progressView);
            dialog.setShakeView(shakeTips, keepWaitingView, cancelTextView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * With true, the cancel icon reveals the confirmation strip instead of cancelling at once.
         */
        public Builder setIsShake(boolean shakeTips){
            this.shake = shakeTips;
            return this;
        }

        /**
         * Also makes the cancel icon visible, even when the listener is null. In that case,
         * outside shake mode, taps on the icon do nothing.
         */
        public Builder setListener(OnLoadingListener listener){
            this.listener = listener;
            if(cancelButton != null)
                cancelButton.setVisibility(View.VISIBLE);
            return this;
        }
    }
}
