/*
 * Edits a bound caption's text through an EditText that floats just above the soft keyboard.
 * bindWordInfo loads the caption text, opens the keyboard, and installs a global layout listener
 * and a text watcher. The listener infers keyboard visibility from the visible window frame and
 * moves the input panel. The watcher writes each edit back to the word info and resizes the box. A
 * LabelStatusReceiver registered with the caption refreshes its size on status updates and reports
 * through SubtitleInputCallback. keyboardHidden holds the keyboard state and is reset whenever the
 * layout listener is removed.
 */
package com.pelvovik.demo.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pelvovik.R;
import com.pelvovik.model.WordInfoExt;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;

public class SubtitleInputHelper {
    private final Context activity;
    private final SubtitleInputCallback listener;
    private EditText editText;
    private WordInfoExt wordInfo;
    private TextWatcher textWatcher;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Cleared while bindWordInfo sets the initial text, so loading is not treated as an edit.
     */
    private boolean applyTextChanges = true;
    private Rect visibleRect;
    private View inputLayout;
    private boolean keyboardHidden = true;
    private int inputMinHeight;
    /**
     * Top edge of the panel at its minimum height, set when the keyboard appears;
     * adjustInputHeight shifts the panel upward from it as the box grows.
     */
    private int inputTop;
    private View rootContent;

    public SubtitleInputHelper(Activity activity, View rootView, SubtitleInputCallback listener) {
        this.activity = activity;
        this.listener = listener;
        this.visibleRect = new Rect();
        // With a null rootView, only the callback and the rect are set, and the view fields stay
        // null.
        if (rootView != null) {
            this.rootContent = activity.findViewById(android.R.id.content);
            this.inputLayout = rootView.findViewById(R.id.ll_input);
            this.editText = rootView.findViewById(R.id.et_subtitle);
            rootView.findViewById(R.id.iv_clear).setOnClickListener(this::onClearClick);
            rootView.findViewById(R.id.input_save).setOnClickListener(this::onSaveClick);
            inputMinHeight = rootView.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        }
    }

    private void addLayoutListener() {
        removeLayoutListener();
        if (rootContent != null && inputLayout != null) {
            layoutListener = this::onLayoutChanged;
            rootContent.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void onLayoutChanged() {
        if (wordInfo != null) {
            checkKeyboardState();
        } else {
            // Without a bound caption, the panel is kept hidden.
            inputLayout.setVisibility(View.GONE);
        }
    }

    private void onClearClick(View view) {
        editText.setText("");
    }

    private void onSaveClick(View view) {
        InputUtls.hideKeyboard(editText);
    }

    private LabelStatusReceiver receiver;

    /**
     * Box height is 30dp for one line plus 18dp per extra line, capped at three extra lines.
     * Example: 3 lines give 30+2*18 = 66dp, while 4 and 6 lines both give 84dp. The panel moves up
     * by as much as the box grows, so at one line it sits exactly at inputTop.
     */
    private void adjustInputHeight() {
        int padding = CoreUtils.dip2px(activity, 30);
        int lineHeight = CoreUtils.dip2px(activity, 18);
        int lineCount = editText.getLineCount();
        int newHeight;
        if (lineCount > 4) {
            newHeight = padding + lineHeight * 3;
        } else {
            newHeight = lineCount > 1 ? padding + (lineCount - 1) * lineHeight : padding;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        params.height = newHeight;
        editText.setLayoutParams(params);
        inputLayout.setY(inputTop - params.height + padding);
    }

    /**
     * A gap of more than 200px between the root view's height and the visible frame counts as the
     * keyboard. Example: a 2000px root with 1200px visible gives 800px, so the panel top becomes
     * 2000-800-inputMinHeight. Callbacks fire only when the state flips.
     */
    private void checkKeyboardState() {
        rootContent.getWindowVisibleDisplayFrame(this.visibleRect);
        int realHeight = rootContent.getRootView().getHeight();
        int keyboardHeight = realHeight - this.visibleRect.height();
        if (keyboardHeight > 200) {
            if (keyboardHidden) {
                keyboardHidden = false;
                inputTop = realHeight - keyboardHeight - inputMinHeight;
                inputLayout.setVisibility(View.VISIBLE);
                updateHeight();

                this.listener.onKeyboardShown();
                rootContent.requestLayout();
            }

        } else if (!keyboardHidden) {
            keyboardHidden = true;
            inputLayout.setVisibility(View.GONE);
            this.listener.onKeyboardHidden();
            rootContent.requestLayout();
        }
    }


    /**
     * With a caption bound, this drops any earlier receiver from the caption and returns a fresh
     * one marked dirty, so its first update re-registers through registerCaption; with none bound,
     * it returns the existing receiver, which may be null.
     */
    public BroadcastReceiver createReceiver() {
        if (wordInfo != null) {
            if (receiver != null) {
                unregisterCaption();
            }
            this.receiver = new LabelStatusReceiver();
            receiver.markDirty();
        }

        return this.receiver;
    }

    /**
     * Auto-size captions get no receiver; for other captions, the receiver keeps the text returned
     * on registration.
     */
    private void registerCaption() {
        if (wordInfo != null && !wordInfo.getCaption().isAutoSize()) {
            receiver = new LabelStatusReceiver();
            String text = wordInfo.getCaption().registered(receiver);
            receiver.setText(text);
        }
    }

    private void removeLayoutListener() {
        // Resetting this makes the next layout pass after a rebind report the keyboard as newly
        // shown.
        keyboardHidden = true;
        if (rootContent != null && layoutListener != null) {
            rootContent.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    private void updateHeight() {
        // Posting defers the measurement until the EditText has laid out its new text, so
        // getLineCount reflects it.
        editText.post(this::adjustInputHeight);
    }

    private void unregisterCaption() {
        if (receiver != null && wordInfo != null) {
            wordInfo.getCaption().unRegistered(receiver);
        }

        receiver = null;
    }

    public void hideKeyboard() {
        if (editText != null && isKeyboardShown()) {
            InputUtls.hideKeyboard(editText);
        }
    }

    /**
     * A null argument is ignored. The old caption's receiver is unregistered before switching. The
     * text is then set while applyTextChanges is false, so the previous watcher, still attached at
     * that point, cannot write it into the new word info. Only after that is the watcher replaced
     * and the receiver registered.
     */
    public void bindWordInfo(WordInfoExt wordInfo) {
        if (wordInfo == null) {
            return;
        }

        unregisterCaption();
        this.wordInfo = wordInfo;

        addLayoutListener();
        InputUtls.showInput(editText);
        applyTextChanges = false;
        String text = this.wordInfo.getCaption().getText();
        editText.setText(text);
        if (!TextUtils.isEmpty(text))
            editText.setSelection(text.length());
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (SubtitleInputHelper.this.wordInfo != null) {
                    if (applyTextChanges) {
                        // An emptied box writes the hint text, so the caption shows the hint
                        // instead of empty text.
                        if (s.length() <= 0) {
                            SubtitleInputHelper.this.wordInfo.setText(editText.getHint().toString());
                        } else {
                            SubtitleInputHelper.this.wordInfo.setText(s.toString());
                        }
                        SubtitleInputHelper.this.wordInfo.refreshMeasuring();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (applyTextChanges) {
                    updateHeight();
                }
            }
        };
        editText.addTextChangedListener(textWatcher);
        applyTextChanges = true;
        registerCaption();
    }

    public boolean isKeyboardShown() {
        return !keyboardHidden;
    }

    class LabelStatusReceiver extends BroadcastReceiver {
        String text;
        boolean dirty;

        public void setText(String text) {
            this.text = text;
        }

        public void markDirty() {
            this.dirty = true;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent instanceof LabelStatusUpdatedIntent && SubtitleInputHelper.this.wordInfo != null) {
                if (dirty) {
                    unregisterCaption();
                    wordInfo.refreshSize();
                    registerCaption();
                } else {
                    wordInfo.refreshSize();
                }
                listener.onCaptionRefreshed();
            }
        }
    }

    public interface SubtitleInputCallback {
        void onKeyboardShown();

        void onKeyboardHidden();

        void onCaptionRefreshed();
    }
}
