/*
 * Runs a subtitle text box that floats just above the soft keyboard and edits one caption at a
 * time. bindCaption loads the caption's text and installs a global-layout listener and a text
 * watcher. The listener infers keyboard visibility from the window's visible frame, then shows and
 * places the input bar and notifies InputPanelListener. The watcher writes edits back to the
 * caption and resizes the box. registerCaption and unregisterCaption attach a broadcast receiver
 * to captions that are not auto-sized, so they re-measure on label status updates.
 */
package com.pelvovik.demo.text.helper;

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
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.DialogToastUtils;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;

public class SubtitleInputPanel {
    private final boolean mUnusedFlag = false;
    private final Context mContext;
    private final InputPanelListener mCallback;
    /**
     * Starts as true, and removeLayoutListener sets it back, so each bind detects the keyboard
     * appearing afresh.
     */
    private boolean mKeyboardHidden = true; // 键盘是否隐藏
    private WordInfoExt mWordInfo;
    private View mInputLayout; // 键盘部分
    private EditText mEditText; // 键盘编辑框
    private CaptionRefreshReceiver mReceiver;
    private int mInputParentHeight;
    private View mContentView;
    private final Rect mVisibleRect = new Rect();
    /**
     * False only while bindCaption loads the initial text.
     */
    private boolean mTextWatchEnabled = true;// 是否解除 编辑框监听
    /**
     * Y position of the input bar for one line of text, set when the keyboard appears.
     */
    private int mBaseY;

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private TextWatcher mTextWatcher;

    /**
     * With a null root the views stay null, so addLayoutListener never attaches a listener.
     */
    public SubtitleInputPanel(Activity context, View root, InputPanelListener callback) {
        mContext = context;
        mCallback = callback;
        if (root != null) {
            mContentView = context.findViewById(android.R.id.content);
            mInputLayout = root.findViewById(R.id.ll_input);
            mEditText = root.findViewById(R.id.et_subtitle);
            View view = root.findViewById(R.id.iv_clear);
            view.setOnClickListener(v -> onClearClick(v));
            view = root.findViewById(R.id.input_save);
            view.setOnClickListener(v -> onSaveClick(v));
        }
        mInputParentHeight = context.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
    }

    private void addLayoutListener() {
        // Removing first keeps at most one layout listener attached across repeated binds.
        removeLayoutListener();
        if (mContentView != null && mInputLayout != null) {
            mLayoutListener = () -> onLayoutChanged();
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    /**
     * 检测到键盘弹出
     */
    private void onLayoutChanged() {
        // A null mWordInfo means the panel was dismissed, so any later layout pass only hides the
        // bar.
        if (mWordInfo != null) {
            checkKeyboardState();
        } else {
            mInputLayout.setVisibility(View.GONE);
        }
    }

    private void onClearClick(View v) {
        mEditText.setText("");
    }

    private void onSaveClick(View v) {
        InputUtls.hideKeyboard(mEditText);
    }

    /**
     * 文字动态高度
     */
    private void adjustInputHeight() {
        int oneLineHeight = CoreUtils.dip2px(mContext, 30); //一行高度
        int chatInputSpacing = CoreUtils.dip2px(mContext, 18); //每行间隔
        int current = oneLineHeight;
        int line = mEditText.getLineCount();
        if (line > 4) {
            current = 3 * chatInputSpacing + oneLineHeight;
        } else if (line <= 1) {
        } else {
            current = chatInputSpacing * (line - 1) + oneLineHeight;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEditText.getLayoutParams();
        layoutParams.height = current;
        mEditText.setLayoutParams(layoutParams);
        mInputLayout.setY(mBaseY - layoutParams.height + oneLineHeight);
    }

    /**
     * 复位
     */
    private void reset() {
        mCallback.getEditor().refresh();
        mInputLayout.setVisibility(View.GONE);
        mWordInfo = null;
        mReceiver = null;
    }

    /**
     * 检测键盘状态
     */
    private void checkKeyboardState() {
        //获取当前界面可视部分
        mContentView.getWindowVisibleDisplayFrame(mVisibleRect);
        //获取屏幕的高度
        int screenHeight = mContentView.getRootView().getHeight();
        //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
        int visibleHeight = screenHeight - mVisibleRect.bottom;
        // The threshold is in raw pixels. A bottom gap of 200 px or less counts as the keyboard
        // being hidden.
        if (visibleHeight > 200) {
            // The flag makes each callback fire once per show or hide, not on every layout pass.
            if (mKeyboardHidden) {
                //当键盘没有在界面中显示的时候 弹出 回调 键盘显示
                mKeyboardHidden = false;
                // With a 2000 px screen, an 800 px keyboard and a 150 px parent height, the bar
                // sits at y = 1050.
                mBaseY = screenHeight - visibleHeight - mInputParentHeight;
                mInputLayout.setVisibility(View.VISIBLE);
                scheduleHeightAdjust();
                mCallback.onKeyboardShown();
            }
        } else {
            if (!mKeyboardHidden) {
                //当键盘显示的时候 收起键盘 回调 键盘收起
                mKeyboardHidden = true;
                mInputLayout.setVisibility(View.GONE);
                mCallback.getEditor().refresh();
                mCallback.onKeyboardHidden();
            }
        }
    }

    private void scheduleHeightAdjust() {
        // Posted so that getLineCount sees the layout of the new text.
        mEditText.post(() -> adjustInputHeight());
    }

    public void dismiss() {
        reset();
        InputUtls.hideKeyboard(mEditText);
    }

    public void bindCaption(WordInfoExt wordInfo) {
        if (wordInfo == null)
            return;
        mWordInfo = wordInfo;
        addLayoutListener();
        InputUtls.showInput(mEditText);
        // This flag keeps the watcher from writing back or warning while the initial text loads.
        mTextWatchEnabled = false; // 屏蔽监听
        String text = mWordInfo.getCaption().getText();
        mEditText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            mEditText.setSelection(text.length());
        }

        // Removing the old watcher keeps repeated binds from stacking watchers on the same
        // EditText.
        if (mTextWatcher != null)
            mEditText.removeTextChangedListener(mTextWatcher);
        mTextWatcher = new TextWatcher() {
            // Each bind makes a new watcher, so the over-8-characters toast shows at most once per
            // bind.
            boolean mWarnedLong = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                if (mWordInfo != null && mTextWatchEnabled) {
                    //避免关闭界面回调 为空指针
                    boolean isEmpty = cs.length() <= 0; //键盘没有数字
                    // Cleared input writes the hint text into the caption instead of an empty
                    // string.
                    if (isEmpty) {
                        mWordInfo.setText(mEditText.getHint().toString());
                    } else {
                        String text = cs.toString(); //键盘的数字
                        // The max line count is used here as a character limit. With 20 and a
                        // 25-character input, only the first 20 characters are stored. A value
                        // that isn't positive skips the cut.
                        int lines = mEditText.getMaxLines();
                        if (lines > 0 && text.length() > lines) {
                            mWordInfo.setText(text.substring(0, lines));
                        } else {
                            mWordInfo.setText(text);
                        }
                        if (mWarnedLong && text.length() > 8) {
                            mWarnedLong = false; //避免弹窗提示太多
                            showToast(mContext.getString(R.string.vemultitrack_text_more_than_eight));
                        }
                    }
                    mWordInfo.refreshMeasuring();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped while the initial text loads; the setText in bindCaption happens before
                // this watcher is added anyway.
                if (mTextWatchEnabled)
                    scheduleHeightAdjust();
            }
        };
        mEditText.addTextChangedListener(mTextWatcher);
        mTextWatchEnabled = true;
    }

    protected void showToast(String text) {
        DialogToastUtils.showToast(mContext, null, text, Toast.LENGTH_SHORT);
    }

    /**
     * Auto-size captions get no receiver. The key returned by registration is stored in the
     * receiver, and each call replaces mReceiver.
     */
    public void registerCaption(WordInfoExt editWordInfo) {
        if (editWordInfo != null && !editWordInfo.getCaption().isAutoSize()) {
            mReceiver = new CaptionRefreshReceiver();
            String key = editWordInfo.getCaption().registered(mReceiver);
            mReceiver.bind(editWordInfo, key);
        }
    }

    /**
     * 移除键盘监听
     */
    public void removeLayoutListener() {
        // Reset here so the next layout listener treats the keyboard as hidden at the start.
        mKeyboardHidden = true;
        if (mContentView != null && mLayoutListener != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mLayoutListener = null;
        }
    }

    /**
     * Unregisters only when both the receiver and the caption are present, but the reference is
     * cleared in every case.
     */
    public void unregisterCaption(WordInfoExt editWordInfo) {
        if (mReceiver != null && editWordInfo != null)
            editWordInfo.getCaption().unRegistered(mReceiver);
        mReceiver = null;
    }

    public interface InputPanelListener {
        void onKeyboardShown();

        void onKeyboardHidden();

        VirtualVideoView getEditor();
    }

    static class CaptionRefreshReceiver extends BroadcastReceiver {
        WordInfoExt mWordInfo;
        String mKey;

        public void bind(WordInfoExt editWordInfo, String key) {
            mWordInfo = editWordInfo;
            mKey = key;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only LabelStatusUpdatedIntent triggers a re-measure; other intents are ignored.
            if (intent instanceof LabelStatusUpdatedIntent) {
                if (mWordInfo != null)
                    mWordInfo.refreshSize();
            }
        }
    }
}
