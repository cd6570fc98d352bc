/*
 * EditText that shows a clear icon as its right compound drawable while it is focused and holds
 * text, and empties the field when that icon is tapped. It registers itself as its own touch,
 * focus and text listener, and the overridden setters store the caller's listeners instead; focus
 * events always pass on to them, and touches pass on only outside the icon strip. OnClearListener
 * hears onClear when the text goes from non-empty to empty, or when the icon is tapped on an empty
 * field.
 */
package com.dalrivio.lite.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;

/**
 * 带清除按钮的编辑框
 * get set方法全部与TextView类方法一致
 */
public class ClearEditText extends AppCompatEditText implements View.OnTouchListener,
        View.OnFocusChangeListener, TextWatcher {
    private final String logTag = "ClearEditText";
    /** 显示清除图标的显示区域的长度(指的是横向)  */
    private int clearIconSize = 0;
    /** 清除按钮的图标  */
    private Drawable clearDrawable;

    private OnFocusChangeListener focusListener = null;
    private OnTouchListener touchListener = null;
    private OnClearListener callback;
    private boolean hadText;

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setupClearIcon uses the drawable without a null check, so the view is expected to be
     * inflated with the clear attribute set.
     */
    public ClearEditText(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable clearIcon = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.velite_ClearEditText,
                    defStyleAttr, 0);
            clearIcon = a.getDrawable(R.styleable.velite_ClearEditText_clear);
            a.recycle();
        }
        setupClearIcon(context, clearIcon);
    }

    private void setupClearIcon(Context context, Drawable clearIcon) {
        clearDrawable = clearIcon;
        // The icon is square, sized to the smaller of 30dp and its intrinsic width; e.g. a
        // 48px-wide icon where 30dp is 90px gets 48x48 bounds.
        clearIconSize = Math.min(CoreUtils.dpToPixel(30), clearDrawable.getIntrinsicWidth());
        clearDrawable.setBounds(0, 0, clearIconSize, clearIconSize);
        setClearIconVisible(false);
        // Calls super because the overridden setters only store the caller's listener; this
        // registers the view itself as the real one.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }


    private void setClearIconVisible(boolean visible) {
        clearDrawable.setVisible(visible, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        // Replaces only the right drawable, at index 2, and keeps the left, top and bottom ones.
        setCompoundDrawables(compoundDrawables[0],
                compoundDrawables[1],
                (visible ? clearDrawable : null),
                compoundDrawables[3]);
    }

    public void onCheckClear() {
        setClearIconVisible(getText().length() > 0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            onCheckClear();
        } else {
            setClearIconVisible(false);
        }
        if (focusListener != null) focusListener.onFocusChange(v, hasFocus);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changed while the field is unfocused leaves the icon as it is; onFocusChange
        // updates it later.
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Records whether the text was non-empty before the change, so afterTextChanged can detect
        // the move to empty.
        hadText = s.length() > 0;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (hadText && TextUtils.isEmpty(s) && callback != null) {
            callback.onClear();
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        // The icon's hit area is the rightmost clearIconSize pixels inside the right padding. All
        // events there are consumed, but the text is cleared only on ACTION_UP.
        if (clearDrawable.isVisible() && x > getWidth() - getPaddingRight() - clearIconSize) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.setError(null);
                // Clearing non-empty text fires afterTextChanged, which calls onClear; an already
                // empty field has no such change, so onClear is called here instead, and each tap
                // reports once.
                boolean wasEmpty = TextUtils.isEmpty(getText());
                setText("");
                onCheckClear();
                if (wasEmpty && callback != null) {
                    callback.onClear();
                }
            }
            return true;
        }
        return touchListener != null && touchListener.onTouch(v, event);
    }

    public void setCallback(OnClearListener callback) {
        this.callback = callback;
    }


    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // Only stored; onFocusChange calls it after updating the icon.
        this.focusListener = onFocusChangeListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.touchListener = l;
    }

    /**
     * 清除按钮监听器
     */
    public interface OnClearListener {
        /**
         * 清除了文本内容时调用
         */
        void onClear();
    }
}
