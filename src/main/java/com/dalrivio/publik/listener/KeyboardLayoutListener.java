/*
 * Global-layout observer that treats the soft keyboard as shown when the root view height exceeds
 * the visible window frame by more than 300 px. While it is shown, the observer shows the panel
 * and hides the paired view. On the first show it saves the checked radio, checks subtitle_input
 * and lifts the input view; on hide it reverses these steps. Root height and originalY are
 * captured once in the constructor, so it must be built after the views have been laid out.
 * keyboardShown stops the move and the radio switch from repeating on every layout pass.
 */
package com.dalrivio.publik.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalrivio.publik.R;

public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private KeyboardStateListener callback;
    private View anchorView;
    private View inputView;
    private Rect visibleRect = new Rect();
    private int originalY;

    private Rect windowRect = new Rect();
    private int topMargin;
    private int bottomMargin;
    private View panelView;

    private RadioGroup radioGroup;
    private boolean keyboardShown = false;
    private boolean fullScreen = false;
    /**
     * Gap in px above which the keyboard counts as shown; smaller gaps count as hidden.
     */
    private final int threshold = 300;
    private int rootHeight;
    /**
     * Radio id checked before the keyboard appeared; -1, RadioGroup's no-selection value, skips
     * restoring.
     */
    private int savedCheckedId;
    private View pairedView;
    private boolean restoreEnabled = true;

    /**
     * Keeps track of the keyboard transitions and updates the ui accordingly.
     */
    public KeyboardLayoutListener(View anchorView, View inputView, View panelView, View pairedView,
                                  RadioGroup radioGroup, boolean fullScreen, KeyboardStateListener callback) {
        keyboardShown = false;
        this.anchorView = anchorView;
        this.callback = callback;
        this.inputView = inputView;
        anchorView.getGlobalVisibleRect(visibleRect);
        this.panelView = panelView;
        keyboardShown = false;
        this.topMargin = anchorView.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        this.bottomMargin = anchorView.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        rootHeight = anchorView.getRootView().getHeight();
        anchorView.getWindowVisibleDisplayFrame(windowRect);
        this.fullScreen = fullScreen;

        int height = inputView.getHeight();
        // Resting Y for the input view, e.g. frame bottom 1900 and input height 150 give 1750.
        originalY = (this.fullScreen ? windowRect.height() : windowRect.bottom) - height;
        this.pairedView = pairedView;
        this.radioGroup = radioGroup;
    }

    /**
     * Indicates whether the soft keyboard is currently visible.
     */
    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    @Override
    public void onGlobalLayout() {
        anchorView.getWindowVisibleDisplayFrame(windowRect);
        // Keyboard height is the part of the root not covered by the visible frame.
        int kbHeight = rootHeight - (fullScreen ? windowRect.height() : windowRect.bottom);
        if (kbHeight > threshold) {
            panelView.setVisibility(View.VISIBLE);
            int[] location = new int[2];
            panelView.getLocationInWindow(location);
            // Leaves room for both margins above the keyboard, e.g. root 2000, keyboard 800,
            // margins 100 each give 1000.
            int targetY = rootHeight - kbHeight - topMargin - bottomMargin;
            if (pairedView != null) {
                pairedView.setVisibility(View.GONE);
            }
            // Only acts when the panel sits below the target and this show has not been handled
            // yet.
            if (inputView != null && location[1] > targetY && !keyboardShown) {
                // Re-enabled on each show, so setRestoreEnabled(false) lasts only until the
                // keyboard opens again.
                restoreEnabled = true;
                savedCheckedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = radioGroup.findViewById(R.id.subtitle_input);
                radioButton.setChecked(true);
                keyboardShown = true;
                inputView.setY(targetY);
                if (callback != null) {
                    callback.onKeyboardVisible(true);
                }
            }
        } else {
            if (pairedView != null) {
                pairedView.setVisibility(View.VISIBLE);
            }
            panelView.setVisibility(View.GONE);
            if (inputView != null && keyboardShown) {
                // This also fires onKeyboardVisible(false) when a saved id exists and restoring is
                // enabled.
                restoreCheckedRadio();
                inputView.setY(originalY);
                keyboardShown = false;
            }
        }
    }

    /**
     * Whether the previous checked radio should be restored automatically.
     */
    public void setRestoreEnabled(boolean restoreEnabled) {
        this.restoreEnabled = restoreEnabled;
    }

    private void restoreCheckedRadio() {
        // subtitle_input is mapped to subtitle_style so that closing the keyboard does not leave
        // the input tab checked.
        if (savedCheckedId != -1 && restoreEnabled) {
            if (savedCheckedId == R.id.subtitle_input) {
                savedCheckedId = R.id.subtitle_style;
            }
            if (callback != null) {
                callback.onKeyboardVisible(false);
            }
            // Lookup errors are printed and swallowed, and the layout pass continues.
            try {
                View v = radioGroup.findViewById(savedCheckedId);
                if (v instanceof RadioButton) {
                    ((RadioButton) v).setChecked(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the layout once the keyboard closes.
     */
    public void restoreLayout() {
        // Skipped when originalY is not positive, e.g. when the input view had no height at
        // construction.
        if (originalY > 0) {
            if (pairedView != null) {
                pairedView.setVisibility(View.VISIBLE);
            }
            panelView.setVisibility(View.GONE);
            if (inputView != null) {
                restoreCheckedRadio();
                inputView.setY(originalY);
                keyboardShown = false;
            }
        }
    }
}
