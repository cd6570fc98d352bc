/*
 * Shows a dialog holding one image that spins without end around its own center, using the image
 * resource given at construction. The layout is inflated, padded and started spinning in onCreate.
 */
package com.pelvovik.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

class RotateToastDialog extends Dialog {
    private final int imageRes;

    public RotateToastDialog(@NonNull Context context, int imageRes) {
        super(context, R.style.vemultitrack_alert_dialog);
        this.imageRes = imageRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.vecommon_layout_toast, null);
        // Adds 271 dp of empty space below the content, which moves the image up within the
        // dialog.
        view.setPadding(0, 0, 0, CoreUtils.dpToPixel(271));
        setContentView(view);
        ImageView imageView = findViewById(R.id.imageToast);
        imageView.setImageResource(imageRes);
        // Pivots of 0.5 relative to the view itself put the rotation axis at the image's center.
        RotateAnimation ra = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );
        ra.setFillAfter(true);//执行完毕后，图片状态与动作后的状态保持一致
        ra.setDuration(1500);//执行一次0-360旋转，时间为1.5秒
        ra.setRepeatCount(Animation.INFINITE);//旋转0-360显示一轮，设置无限循环
        // A linear interpolator keeps the speed constant, so repeated turns join without slowing
        // down at each 360°.
        ra.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(ra);
    }
}
