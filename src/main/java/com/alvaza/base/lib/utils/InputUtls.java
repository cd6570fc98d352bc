/*
 * Asks InputMethodManager to show or hide the soft keyboard for a view. Both methods do nothing
 * when the view is null.
 */
package com.alvaza.base.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for an input view.
 */
public class InputUtls {

    public static void showInput(View view) {
        if (view == null) {
            return;
        }
        // The view is made focusable and given focus before the keyboard is asked for.
        // SHOW_IMPLICIT marks the request as not made directly by the user.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes by the view's window token, and flags 0 hide the keyboard however it was
            // shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
