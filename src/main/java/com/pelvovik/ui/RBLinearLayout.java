/*
 * Makes a LinearLayout checkable. setChecked stores the flag, marks the row as selected, passes
 * the same state down to its children, and then rebuilds the drawable state so that a
 * state_checked drawable on the row itself can react. isChecked reads the flag, and toggle flips
 * it through setChecked.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * A row that acts as a radio button: {@link #setChecked} marks it and its children (a text or an
 * image with a checked state drawable shows it), and it draws as selected.
 */
public class RBLinearLayout extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;

    public RBLinearLayout(Context context) {
        super(context);
    }

    public RBLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RBLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change does any work, so repeated calls with the same value neither walk the
        // children again nor redraw.
        if (this.checked != checked) {
            this.checked = checked;
            setSelected(checked);
            markChildren(this, checked);
            refreshDrawableState();
        }
    }

    /**
     * Walks the tree depth first. Every child is set selected. A Checkable child is also set
     * checked but is not descended into, so a nested RBLinearLayout marks its own children through
     * its own setChecked. Any other ViewGroup is recursed into.
     */
    private static void markChildren(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
            child.setSelected(checked);
            if (child instanceof ViewGroup && !(child instanceof Checkable)) {
                markChildren((ViewGroup) child, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room to append state_checked to
        // the parent's states.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
