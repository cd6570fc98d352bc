/*
 * Turns a list of music tracks into timed subtitle nodes. It first checks the network and can show
 * a cancellable progress dialog. It then exports the tracks as audio in the format the recognition
 * engine asks for, runs speech recognition on the exported file, and splits the recognized text
 * into short timed nodes for the TextCallback. Export fills the first 15% of the progress text, a
 * handler ticks 1% every 600 ms while recognition runs, and splitting reports 85% and then 95%.
 * mIAsr is cleared by cancel or failure, and the export callbacks only go on while it is still
 * set.
 */
package com.pelvovik.demo.text.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TextCallback;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.LoadingDialog;
import com.tradplus.ads.AsrUtils;
import com.tradplus.ads.AsrEngine;
import com.tradplus.ads.AsrListener;
import com.tradplus.ads.AudioExportCallback;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class Audio2TextHelper {
    private static final String TAG = "Audio2TextHelper";
    /**
     * Share of the progress text given to the export stage; the recognition ticker also adds it as
     * an offset.
     */
    private final float AUDIO_FACTOR = 0.15f;
    private Context mContext;
    private List<Music> mMusicList;
    private TextCallback mTextCallback;

    private AsrEngine mIAsr;
    private LoadingDialog mDialog;

    /**
     * Each MSG_PROGRESS shows nStep plus 0.15, adds 0.01 and schedules itself again after 600 ms.
     * Ticking stops by itself once the sum reaches 1, after about 85 ticks or 51 seconds, or
     * earlier when recognition ends and removes the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_PROGRESS) {
                if (nStep + AUDIO_FACTOR < 1) {
                    updateProgress(nStep + AUDIO_FACTOR);
                    nStep += 0.01f;
                    mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 600);
                }
            }
        }
    };
    private final int MSG_PROGRESS = 1;
    /**
     * Reset to 0 by process, so each run counts from the start of the recognition stage.
     */
    private float nStep = 0;

    public Audio2TextHelper(Context context, List<Music> musicList, TextCallback textCallback) {
        this.mContext = context;
        this.mMusicList = musicList;
        this.mTextCallback = textCallback;
    }

    /**
     * 通过标点符号断句
     */
    private static String[] breakSentence(String s) {
        // Splits on any single character in the class, which covers Chinese and ASCII punctuation,
        // quotes, whitespace and a literal '|'. Two delimiters in a row leave an empty piece
        // between them.
        return Pattern.compile("[。 ？！?.!,，:：“”、`\"\";；‘’''\t|\n|\\s|\r]").split(s);
    }

    /**
     * Shows 15% and starts the ticker before starting the engine. Both engine callbacks remove the
     * ticker first, so it cannot overwrite the 85% shown by doTextList.
     */
    private void doAsrTask(String audioPath) {
        updateProgress(AUDIO_FACTOR);
        mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 600);
        mIAsr.start(mContext, new AsrListener() {
            @Override
            public void onSuccess(List<TextNode> textNodeList) {
                mHandler.removeMessages(MSG_PROGRESS);
                mIAsr = null;
                doTextList(textNodeList);
            }

            @Override
            public void onFailed(String msg) {
                mHandler.removeMessages(MSG_PROGRESS);
                Log.e(TAG, "onFailed: " + msg);
                failed(msg);
            }
        }, audioPath);
    }

    /**
     * Drops blank nodes, fills gaps with text-less nodes, and cuts each recognized sentence into
     * pieces of at most 8 characters. Each piece's time span is its share of the node's duration.
     */
    private void doTextList(List<TextNode> list) {
        updateProgress(0.85f);
        ArrayList<TextNode> textNodeList = new ArrayList<>();
        for (TextNode node : list) {
            String text = node.getText();
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()))
                continue;
            float start = node.getBegin();
            // Suppose the previous output ends at 2.0 and this node begins at 3.5; a blank node
            // from 2.0 to 3.5 goes in between. No blank node is ever put before the first output.
            if (textNodeList.size() > 0 && start > textNodeList.get(textNodeList.size() - 1).getEnd()) {
                //跨度大的需要空字幕
                TextNode textNode = new TextNode();
                textNode.setBegin(textNodeList.get(textNodeList.size() - 1).getEnd());
                textNode.setEnd(start);
                textNodeList.add(textNode);
            }

            // The denominator counts only non-delimiter characters, so the piece durations add up
            // to the node's span. For "你好，世界" over 0–2 s, length is 4, so "你好" covers 0–1 and "世界"
            // covers 1–2.
            int length = text.length() - getSymbolNum(text);
            String[] split = breakSentence(text);
            for (String s : split) {
                String trim = s.trim();
                // A 20-character piece becomes chunks of 8, 8 and 4. Each chunk starts where the
                // previous one ended, so the chunks stay contiguous.
                while (trim.length() > 8) {
                    TextNode childNode = new TextNode();
                    childNode.setText(trim.substring(0, 8));
                    childNode.setBegin(start);
                    childNode.setEnd(start + childNode.getText().length() * 1.0f / length * (node.getEnd() - node.getBegin()));
                    textNodeList.add(childNode);
                    trim = trim.substring(8);
                    start = childNode.getEnd();
                }
                TextNode textNode = new TextNode();
                textNode.setText(trim);
                textNode.setBegin(start);
                textNode.setEnd(start + textNode.getText().length() * 1.0f / length * (node.getEnd() - node.getBegin()));
                textNodeList.add(textNode);
                start = textNode.getEnd();
            }
        }
        updateProgress(0.95f);

        // The dialog is dismissed before the callback, so the caller never sees it still open.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mTextCallback.onSuccess(textNodeList);
    }

    /**
     * Shared failure path. It closes the dialog and clears mIAsr, and a null or empty message is
     * replaced with the default recognition-failed string.
     */
    private void failed(String msg) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mIAsr = null;
        msg = TextUtils.isEmpty(msg) ? mContext.getString(R.string.auto_recognition_failed) : msg;
        mTextCallback.onFailed(msg);
    }

    /**
     * 计算符号数量
     */
    private static int getSymbolNum(String s) {
        // Each match is one character, so the count equals the number of delimiter characters in
        // s.
        Pattern pattern = Pattern.compile("[。 ？！?.!,，:：“”、`\"\";；‘’''\t|\n|\\s|\n]");
        Matcher matcher = pattern.matcher(s);
        int i = 0;
        while (matcher.find())
            i++;
        return i;
    }

    /**
     * Does nothing without a dialog. The ratio is truncated to a whole percent, so 0.157 shows
     * "15%".
     */
    private void updateProgress(float ratio) {
        if (mDialog != null) {
            int p = (int) (ratio * 100);
            mDialog.setProgress(mContext.getString(R.string.vemultitrack_text_audio_processing, p + "%"));
        }
    }

    public void process(boolean isShowDialog) {
        // A result of 0 counts as offline, and the run fails before any dialog or engine is
        // created.
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            mTextCallback.onFailed(mContext.getString(R.string.vecamera_please_check_network));
            return;
        }
        if (isShowDialog) {
            mDialog = new LoadingDialog.Builder(mContext).setCancelable(true).setCanceledOnTouchOutside(true).create();
            mDialog.setProgress(mContext.getString(R.string.vemultitrack_text_audio_processing, "0%"));
            // Cancelling stops recognition and clears mIAsr and mDialog. The callbacks below check
            // mIAsr, so later results are dropped.
            mDialog.setOnCancelListener(dialog -> {
                if (mIAsr != null) {
                    mIAsr.cancel();
                    mIAsr = null;
                }
                mDialog = null;
            });
            mDialog.show();
        }

        // Resetting the step and removing pending ticks keeps leftovers from an earlier run out of
        // this run's progress.
        nStep = 0;
        mHandler.removeMessages(MSG_PROGRESS);
        // The engine is created before export because its format name decides the export format.
        mIAsr = AsrUtils.createAsr(SdkEntry.getSdkService().getUIConfig().getAsrModel(), null);
        AsrUtils.exportAudio(mContext, mMusicList, AsrUtils.getFormatName(mIAsr), new AudioExportCallback() {
            @Override
            public void onSuccess(String path) {
                // Goes on only while mIAsr is set. After a cancel, the result goes no further.
                if (mIAsr != null) {
                    updateProgress(AUDIO_FACTOR);
                    doAsrTask(path);
                }
            }

            @Override
            public void onProgress(float height) {
                // Maps export progress into the first 15%, so 0.5 shows 0.075, which is "7%".
                if (mDialog != null){
                    updateProgress(height * AUDIO_FACTOR);
                }
            }

            @Override
            public void onFailed(String msg) {
                Log.e(TAG, "onFailed: " + msg);
                // After a cancel, an export failure is only logged and not reported.
                if (mIAsr != null) {
                    failed(msg);
                }
            }
        });
    }
}
