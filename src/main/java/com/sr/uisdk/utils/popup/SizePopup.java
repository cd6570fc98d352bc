/*
 * Shows a drop-down list of three recording quality choices under an anchor view and animates the
 * host activity window's alpha after the list closes. show() binds each choice to
 * RecordSettings.setQuality. Both the choice handlers and the dismiss listener notify the
 * OnChangeListener. startAnimation() reuses the FloatAnimator built in show(), so show() must run
 * first. The reversed flag makes consecutive runs animate in opposite directions.
 */
package com.sr.uisdk.utils.popup;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sr.uisdk.UiResourceIds;
import com.sr.uisdk.utils.FloatAnimator;
import com.sr.uisdk.utils.RecordSettings;
import com.alvaza.base.lib.utils.CoreUtils;

public class SizePopup {

    private Activity activity;
    /**
     * Replaced on each show(); null until the first call.
     */
    private FloatAnimator animator;
    private float alphaValue = 1f;
    private boolean reversed = false;
    private OnChangeListener changeListener;
    public SizePopup(Activity activity,OnChangeListener changeListener){
        this.activity = activity;
        this.changeListener =changeListener;
    }

    public void show(View anchor) {
        animator = new FloatAnimator();
        View rootView = LayoutInflater.from(activity).inflate(UiResourceIds.LayoutIds.sr_pop_size_layout, null);
        // Focusable popup that spans the full width and takes the layout's own height.
        final PopupWindow popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View fhdLayout = rootView.findViewById(UiResourceIds.IdRes.fhdLayout);
        View hdLayout = rootView.findViewById(UiResourceIds.IdRes.hdLayout);
        View sdLayout = rootView.findViewById(UiResourceIds.IdRes.sdLayout);
        fhdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full-HD choice stores 2, HD stores 1 and SD stores 0. dismiss() also
                // triggers the dismiss listener, so onChanged is reached from there too, in
                // addition to the call on the next line.
                RecordSettings.setQuality(2);
                popupWindow.dismiss();
                changeListener.onChanged();
            }
        });
        hdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecordSettings.setQuality(1);
                popupWindow.dismiss();
                changeListener.onChanged();
            }
        });
        sdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecordSettings.setQuality(0);
                popupWindow.dismiss();
                changeListener.onChanged();
            }
        });


        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is needed for outside-touch dismissal to work; making it
        // transparent keeps it invisible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Offsets the popup 25 dp left of the anchor and 10 pixels down.
        popupWindow.showAsDropDown(anchor, -CoreUtils.dpToPixel(25), 10);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every close path, including outside taps, so the alpha animation plays
                // and the listener is notified even when nothing was chosen.
                startAnimation();
                changeListener.onChanged();
            }
        });
    }

    public void startAnimation() {
        animator.configure(0.8F, 1F, 500L);
        animator.setProgressListener(new FloatAnimator.ProgressListener() {
            @Override
            public void onValueChanged(float progress) {
                // With reversed false, progress 0.8 gives alpha 1.0 and progress 1.0 gives 0.8;
                // with reversed true the value is used as is, so for progress between 0.8 and 1
                // the window never drops below 0.8 alpha.
                alphaValue = reversed ? progress : (1.8F-progress);
                setWindowAlpha(alphaValue);
            }
        });
        animator.setEndListener(new FloatAnimator.EndListener() {
            @Override
            public void onEnd(Animator animator) {
                // The next run uses the opposite mapping.
                reversed = !reversed;
            }
        });
        animator.start();
    }

    /**
     * The attributes must be set back on the window for the alpha to apply; FLAG_DIM_BEHIND is
     * added only from API 23 (M) on.
     */
    private void setWindowAlpha(float v) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = v;
        activity.getWindow().setAttributes(params);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
