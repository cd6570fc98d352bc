/*
 * A LinearLayout holding one inflated tip panel, with a text field and edit, drag and stretch
 * handles. On a single-finger press it hit-tests the handles and remembers the panel's position.
 * Later moves then set the panel's top margin or height from that saved position, clamped to stay
 * inside this view. Lifting the finger on the edit handle, or tapping the text, starts editing: in
 * place with the keyboard in pad mode, otherwise through the Callback.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;

public class AudioTipView extends LinearLayout {
    private View rootView, editView, dragView, stretchView;
    private TextView textView;
    private Callback callback;
    private boolean padMode;

    public AudioTipView(Context context, AttributeSet attrs, boolean padMode, int top, int minHeight) {
        super(context, attrs);
        this.padMode = padMode;
        // Inflated without a parent, so the layout params given to addView below decide its size
        // and margin.
        rootView = LayoutInflater.from(context).inflate(padMode ? R.layout.vemultitrack_audio_tip_pad_layout :
                        R.layout.vemultitrack_audio_tip_layout,
                null);
        textView = rootView.findViewById(R.id.tvText);
        editView = rootView.findViewById(R.id.ivEdit);
        dragView = rootView.findViewById(R.id.ivDrag);
        stretchView = rootView.findViewById(R.id.ivStretch);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, minHeight);
        lp.topMargin = top;
        addView(rootView, lp);
        textView.setOnClickListener(this::onTextClick);
    }

    private void onTextClick(View view) {
        startEdit();
    }

    private void startEdit() {
        // In pad mode the text view is cast to EditText, so the pad layout's tvText must be one.
        // The caret is moved to the end when there is text.
        if (padMode) {
            if (!TextUtils.isEmpty(textView.getText())) {
                ((EditText)textView).setSelection(textView.getText().length());
            }
            InputUtls.showInput(textView);
        } else if (callback != null) {
            callback.onEdit();
        }
    }

    public void close() {
        if (textView != null && padMode) {
            InputUtls.hideKeyboard(textView);
        }
    }

    public String getText() {
        return textView != null ? textView.getText().toString() : null;
    }

    public int getViewHeight() {
        return rootView.getHeight();
    }

    public int getViewTop() {
        return rootView.getTop();
    }

    /**
     * Hit areas for the three handles in this view's coordinates, rebuilt on every ACTION_DOWN.
     */
    private Rect editRect = new Rect(), dragRect = new Rect(), stretchRect = new Rect();
    /**
     * These flags are set once on press and hold for the whole gesture.
     */
    private boolean stretching, dragging = false, editing;
    private Rect viewRect = new Rect(), parentRect = new Rect();
    private int downX, downY, minHeight;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Gestures with more than one finger go to the superclass and leave the saved state
        // unchanged.
        if (event.getPointerCount() != 1) {
            return super.onTouchEvent(event);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                rootView.getGlobalVisibleRect(viewRect);
                getGlobalVisibleRect(parentRect);
                downX = x;
                downY = y;
                // Subtracting the global tops gives the panel's offset inside this view.
                int top = viewRect.top - parentRect.top;
                // The edit handle sits at the panel's top-right corner, the drag handle at its
                // bottom-left and the stretch handle at its bottom-right.
                editRect.set(viewRect.width() - editView.getWidth(), top, viewRect.width(), top + editView.getHeight());
                top = viewRect.bottom - dragView.getHeight() - parentRect.top;
                dragRect.set(0, top, dragView.getWidth(), top + dragView.getHeight());
                top = viewRect.bottom - stretchView.getHeight() - parentRect.top;
                stretchRect.set(viewRect.width() - stretchView.getWidth(), top, viewRect.width(), top +
                        stretchView.getHeight());
                // The areas can overlap. Editing blocks moving, and dragging is checked before
                // stretching.
                editing = editRect.contains(x, y);
                dragging = dragRect.contains(x, y);
                stretching = stretchRect.contains(x, y);
                minHeight = CoreUtils.dpToPixel(130);
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the press point and applied to the geometry saved on press.
                // Each move therefore sets an absolute position instead of adding up steps.
                int dy = y - downY;
                if (!editing) {
                    LayoutParams lp;
                    if (dragging) {
                        lp = (LayoutParams) rootView.getLayoutParams();
                        // For a panel 100px down and 200px tall in a 600px view: dy -150 gives
                        // max(0, min(-50, 400)) = 0, and dy 350 gives min(450, 400) = 400.
                        lp.topMargin = Math.max(0, Math.min(viewRect.top - parentRect.top + dy,
                                getHeight() - viewRect.height()));
                        rootView.setLayoutParams(lp);
                    } else if (stretching) {
                        lp = (LayoutParams) rootView.getLayoutParams();
                        // With the same panel and a 260px minimum: dy 50 gives max(min(250, 500),
                        // 260) = 260. The minimum is applied last, so it wins even when less space
                        // remains.
                        lp.height = Math.max(Math.min(viewRect.height() + dy,
                                getHeight() - (viewRect.top - parentRect.top)), minHeight);
                        rootView.setLayoutParams(lp);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Editing starts only on a real lift, not a cancel, and only if the press began on
                // the edit handle, however far the finger moved.
                if (editing && action == MotionEvent.ACTION_UP) {
                    startEdit();
                }
                break;

        }
        // Claiming every single-finger event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public interface Callback {
        void onEdit();
    }
}
