/*
 * Shows a subtitle text entry panel inside an activity, opens the soft keyboard, and reports the
 * entered text to a listener when the keyboard closes. show must run before hide or any text
 * handling, since it looks up the views and installs a keyboard listener on the content view. hide
 * removes that listener, clears the visible flag and hides the container. Submission is posted
 * through a handler, so it runs after the keyboard callback returns.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.pelvovik.listener.SoftKeyboardListener;
import com.alvaza.base.lib.utils.InputUtls;

public class SubtitleInputPanel {
    private Runnable submitRunnable = () -> runSubmit();
    private void runSubmit() {
        submitText();
    }

    private boolean focused;

    public interface TextSubmitListener {
        void onTextSubmitted(String text);
    }

    private ViewGroup container;
    private TextSubmitListener listener;
    private EditText inputField;
    /**
     * The message switch has no cases. The handler is only used to post submitRunnable.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }

    };

    private void hideKeyboard(View view) {
        InputUtls.hideKeyboard(inputField);
    }

    private void clearText(View v) {
        inputField.setText("");
    }

    /**
     * Submits only when the keyboard goes from shown to hidden while the panel is visible. focused
     * records the last reported state, so a repeated hidden report does not submit twice.
     */
    private void onKeyboardVisibility(boolean shown) {

        // 键盘收起时提交输入内容
        if (!shown && focused && visible)
            handler.post(submitRunnable);
        focused = shown;
    }

    private SoftKeyboardListener layoutListener;
    private View contentView;
    private boolean visible = false;

    private void showInput() {
        InputUtls.showInput(inputField);
    }


    /**
     * hide runs before the listener, so the panel is already closed when the text arrives.
     * setListener must have been called before any submission.
     */
    private void submitText() {
        String text = inputField.getText()
                .toString();
        hide();
        listener.onTextSubmitted(text);
    }

    private void removeLayoutListener() {
        if (null != contentView && null != layoutListener) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener.dismiss();
            layoutListener = null;
        }
        visible = false;
    }


    public void hide() {
        removeLayoutListener();
        container.setVisibility(View.GONE);
    }

    public void show(Activity activity) {
        container = activity.findViewById(com.pelvovik.R.id.vbAudioTip);
        container.setVisibility(View.VISIBLE);
        contentView = activity.findViewById(android.R.id.content);
        inputField = container.findViewById(com.pelvovik.R.id.subtitle_et);
        // The save button only closes the keyboard. The text is then submitted through the
        // keyboard-hidden callback.
        activity.findViewById(com.pelvovik.R.id.subtitle_save).setOnClickListener(v -> hideKeyboard(v));
        activity.findViewById(com.pelvovik.R.id.ivClear).setOnClickListener(v -> clearText(v));
        // Fullscreen mode is read from the window flags and passed to the keyboard listener.
        boolean isFullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutListener = new SoftKeyboardListener(contentView, container, activity.findViewById(com.pelvovik.R.id.thelocation), isFullScreen, shown -> onKeyboardVisibility(shown));
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
        visible = true;
        // The keyboard is requested in a post on the container, so it opens after the container's
        // pending layout pass.
        container.post(() -> showInput());

    }

    public void setListener(TextSubmitListener listener) {
        this.listener = listener;
    }
}
