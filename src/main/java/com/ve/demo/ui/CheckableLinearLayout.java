package com.ve.demo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.ve.demo.R;

/**
 * A LinearLayout that keeps its own checked state and shows it through state_checked, so selector
 * drawables on it react to checking.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    /**
     * Interface definition for a callback to be invoked when the checked state
     * of this layout changed.
     */
    public interface OnCheckedChangeListener {
        /**
         * Called when the checked state of this layout has changed.
         *
         * @param isChecked The new checked state.
         */
        void onCheckedChanged(boolean isChecked);
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean mChecked = false;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CheckableLinearLayout, 0, 0);
        // The value from XML goes through setChecked, but no listener can be set yet during
        // construction, so none is called here.
        setChecked(ta.getBoolean(R.styleable.CheckableLinearLayout_checked, false));
        ta.recycle();
    }

    private CheckableLinearLayout.OnCheckedChangeListener mOnCheckedChangeListener;

    public void setOnCheckedChangeListener(
            CheckableLinearLayout.OnCheckedChangeListener onCheckedChangeListener) {
        this.mOnCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean performClick() {
        // The state is toggled before super.performClick, so any click listener already sees the
        // new checked state.
        toggle();
        final boolean handled = super.performClick();
        if (!handled) {
            // View only makes a sound effect if the onClickListener was
            // called, so we'll need to make one here instead.
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return handled;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The listener fires only on a real change. Setting the same value again does not redraw
        // or call back.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(mChecked);
            }
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that state_checked can be merged in without overflowing
        // the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
