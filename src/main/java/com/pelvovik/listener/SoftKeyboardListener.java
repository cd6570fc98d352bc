/*
 * Lifts movedView above the soft keyboard and returns it when the keyboard goes, reporting each
 * lift and return through a BoolCallback. The root height and the resting Y, hiddenY, are fixed in
 * the constructor. On each global layout, the hidden height is measured against the visible frame,
 * using either its height or its bottom depending on useDisplay, and more than 300 px counts as a
 * keyboard. dismiss restores the layout on demand.
 */
package com.pelvovik.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.alvaza.base.lib.utils.CoreUtils;

public class SoftKeyboardListener  implements ViewTreeObserver.OnGlobalLayoutListener {
	private final int threshold = 300;
	private View anchorView;
	private Rect anchorRect = new Rect();
	private Rect visibleRect = new Rect();
	private View movedView;
	private boolean keyboardShown = false;
	private boolean useDisplayHeight = false;
	private View hiddenView;
	private BoolCallback callback;
    private int hiddenY = 0;
    private int offsetPx;
    private int extraOffset;
    /**
     * Measured once in the constructor and used for every layout pass.
     */
    private int rootHeight;

    public SoftKeyboardListener(@NonNull View anchorView, @NonNull View movedView, @NonNull View hiddenView,boolean useDisplay,BoolCallback cb){
        this.anchorView = anchorView;
        callback=cb;
        this.movedView = movedView;
        anchorView.getGlobalVisibleRect(anchorRect);
        this.hiddenView = hiddenView;
        keyboardShown = false;
        offsetPx = CoreUtils.dpToPixel(90);
        extraOffset = 0;
        rootHeight = anchorView.getRootView().getHeight();
        anchorView.getWindowVisibleDisplayFrame(visibleRect);
        useDisplayHeight = useDisplay;

        int movedHeight = movedView.getHeight();
        // The resting Y puts movedView's bottom at the visible frame's height or bottom. Example:
        // a visible bottom of 1800 and a 200-px movedView give 1600.
        int movedLimitY = (useDisplayHeight?visibleRect.height():visibleRect.bottom) -movedHeight;

        hiddenY = movedLimitY;
    }

    public void dismiss(){
        // Restores only when the resting Y is positive.
        if(hiddenY >0){
            restoreLayout();
        }
    }
    private void restoreLayout(){
        hiddenView.setVisibility(View.GONE);
        if(movedView !=null){
            // callback hears false only after a lift, though every call hides hiddenView and
            // resets movedView.
            if(keyboardShown){
                if(callback !=null){
                    callback.onChanged(false);
                }
            }
            movedView.setY(hiddenY);
            keyboardShown = false;
        }
    }

    @Override
    public void onGlobalLayout() {
        anchorView.getWindowVisibleDisplayFrame(visibleRect);
        // Example: root 2000 and a visible bottom of 1300 give 700, over the 300 threshold.
        int visibilityHeightChange= rootHeight -(useDisplayHeight?visibleRect.height():visibleRect.bottom);
        if(visibilityHeightChange> threshold) {
            hiddenView.setVisibility(View.VISIBLE);
            int[] location = new int[2];
            hiddenView.getLocationInWindow(location);
            // Example: root 2000, gap 700 and offsetPx 270 (90 dp at 3 px per dp), with
            // extraOffset 0, give 1030.
            int movedLimitY = rootHeight-visibilityHeightChange- offsetPx - extraOffset;
            // keyboardShown makes the lift and the true report happen once per showing.
            if(movedView !=null&&location[1] > movedLimitY&& !keyboardShown) {
                keyboardShown = true;
                movedView.setY(movedLimitY);
                if(callback!=null){
                    callback.onChanged(true);
                }
            }
        } else{
            // Below the threshold, every layout pass hides hiddenView and sets movedView back to
            // hiddenY.
            restoreLayout();
        }
    }
}
