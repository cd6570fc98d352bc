package com.dalrivio.publik.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dalrivio.publik.R;

/**
 * Listener that moves a view above the soft keyboard when it appears
 */
public class KeyboardLayoutListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Moves movableView up to sit above the keyboard and panel, and back to originalY when the
     * keyboard goes away.
     */
    private final String tag = "OnGlobalLayoutListener";
    private View anchorView;
    private View movableView;

    private Rect visibleRect = new Rect();
    private int originalY;

    private Rect windowRect = new Rect();
    private int panelHeight;
    private View panelView;

    private boolean keyboardShown = false;

    /**
     * Constructs the listener with all required views.
     *
     * @param anchorView the view we monitor for layout changes
     * @param movableView the view that should move above the keyboard
     * @param panelView the view shown while the keyboard is open
     */
    public KeyboardLayoutListener2(View anchorView, View movableView, View panelView) {
        keyboardShown = false;
        this.anchorView = anchorView;
        this.movableView = movableView;
        anchorView.getGlobalVisibleRect(visibleRect);
        this.panelView = panelView;
        keyboardShown = false;
        this.panelHeight = anchorView.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        // Measured once in the constructor; if the views are not laid out yet this may be 0 or
        // less, and restorePosition then does nothing.
        originalY = visibleRect.bottom - movableView.getHeight();
    }

    /**
     * Allows overriding the panel height used for offset calculations.
     */
    public void setPanelHeight(int panelHeight) {
        this.panelHeight = panelHeight;
    }

    @Override
    public void onGlobalLayout() {
        anchorView.getWindowVisibleDisplayFrame(windowRect);
        int maxHeight = anchorView.getRootView().getHeight();
        // The keyboard height is the part of the root view not covered by the visible window
        // frame.
        int kbHeight = maxHeight - windowRect.height();

        // Differences of 200px or less count as system bars rather than a keyboard.
        if (kbHeight > 200) {
            panelView.setVisibility(View.VISIBLE);
            int[] location = new int[2];
            panelView.getLocationInWindow(location);
            // Example: root 2000, keyboard 800, panel 150 gives targetY 1050.
            int targetY = maxHeight - kbHeight - panelHeight;
            // keyboardShown makes the move happen once per keyboard opening, and only when the
            // panel currently sits lower than targetY.
            if (movableView != null && location[1] > targetY && !keyboardShown) {
                keyboardShown = true;
                movableView.setY(targetY);
            }
        } else {
            panelView.setVisibility(View.GONE);
            if (movableView != null && keyboardShown) {
                movableView.setY(originalY);
                keyboardShown = false;
            }
        }
    }

    /**
     * Resets the movable view position to its original state.
     */
    public void restorePosition() {
        if (originalY > 0) {
            panelView.setVisibility(View.GONE);
            if (movableView != null) {
                movableView.setY(originalY);
                keyboardShown = false;
            }
        }
    }
}
