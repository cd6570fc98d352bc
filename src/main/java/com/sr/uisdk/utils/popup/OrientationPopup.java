/*
 * Shows a drop-down list of three orientation choices under an anchor view, then animates the host
 * activity window's alpha once the list closes. show() inflates the layout and wires each choice
 * to store a value through RecordSettings. It also installs a dismiss listener that runs
 * startAnimation() and notifies the OnChangeListener. startAnimation() uses the FloatAnimator that
 * show() creates, so it can only run after show(). The alphaValue and reversed fields carry state
 * between animation runs, so each run plays in the opposite direction to the one before.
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

public class OrientationPopup {

    private Activity activity;
    /**
     * Created anew on each show(); startAnimation() relies on it being set.
     */
    private FloatAnimator animator;
    private float alphaValue = 1f;
    /**
     * Flipped at the end of every animation run; it picks which formula maps progress to alpha.
     */
    private boolean reversed = false;
    private OnChangeListener changeListener;
    public OrientationPopup(Activity activity,OnChangeListener changeListener){
        this.activity = activity;
        this.changeListener=changeListener;
    }

    public void show(View anchor) {
        animator = new FloatAnimator();
        View rootView = LayoutInflater.from(activity).inflate(UiResourceIds.LayoutIds.sr_pop_orientation_layout, null);
        // The true last argument makes the popup focusable, so it takes focus while open.
        final PopupWindow popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        rootView.findViewById(UiResourceIds.IdRes.autoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores 0 for the automatic option; landscape stores 1 and portrait 2. Dismissing
                // here also fires the dismiss listener below, which calls onChanged as well and
                // starts the alpha animation.
                RecordSettings.setOrientation(0);
                popupWindow.dismiss();
                changeListener.onChanged();
            }
        });
        rootView.findViewById(UiResourceIds.IdRes.landscapeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecordSettings.setOrientation(1);
                popupWindow.dismiss();
                changeListener.onChanged();
            }
        });
        rootView.findViewById(UiResourceIds.IdRes.portraitLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecordSettings.setOrientation(2);
                popupWindow.dismiss();
                changeListener.onChanged();
            }
        });

        popupWindow.setTouchable(true);
        // Outside-touchable together with a non-null background lets a tap outside the popup
        // dismiss it; the drawable is transparent, so no visible frame is added.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shifts the popup 35 dp to the left of the anchor's left edge and 10 pixels below it.
        popupWindow.showAsDropDown(anchor, -CoreUtils.dpToPixel(35), 10);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, whether from a choice or from an outside tap, runs the window
                // alpha animation and notifies the listener.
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
                // If progress runs over the configured 0.8 to 1 range, the non-reversed branch
                // mirrors it (0.8 gives 1.0, 0.95 gives 0.85) and the reversed branch passes it
                // through, so alpha stays between 0.8 and 1 either way.
                alphaValue = reversed ? progress : (1.8F - progress);
                setWindowAlpha(alphaValue);
            }
        });
        animator.setEndListener(new FloatAnimator.EndListener() {
            @Override
            public void onEnd(Animator animator) {
                // Toggling here makes the next startAnimation() call use the other branch, so
                // successive dismissals alternate the direction of the fade.
                reversed = !reversed;
            }
        });

        animator.start();
    }

    /**
     * Applies the alpha to the whole activity window by writing the params back through
     * setAttributes, because editing the returned params alone does not apply them; on Android M
     * and later it also adds FLAG_DIM_BEHIND.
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
