/*
 * Runs speech recognition on one audio file with a Whisper model and reports the outcome through a
 * TranscribeCallback. Builder.build checks its inputs, creates the transcriber, sets the callback
 * and loads the model, so a load failure reaches onError before build returns. transcribe decodes
 * the audio to floats, runs the WhisperContext and delivers results or an error on the calling
 * thread. stop cancels a running transcription, and release frees the native context.
 */
package com.pelvovik.whisper;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.pelvovik.model.CustomException;
import com.pelvovik.utils.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 语音识别
 */
public class WhisperTranscriber {
    private final String audioPath;
    /**
     * Null when model loading failed or after release; transcribe then does nothing.
     */
    private WhisperContext context;
    private TranscribeCallback callback;

    private WhisperTranscriber(String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * 从asset中加载模型
     *
     * @param assetManager asset管理器
     * @param modelPath    模型地址
     */
    private void loadModelFromAssets(AssetManager assetManager, String modelPath) {
        WhisperLoader.prepare();
        try {
            context = WhisperLoader.createContextFromAsset(assetManager, modelPath);
        } catch (Exception e) {
            context = null;
        }
        // Any exception from loading is treated like a null context and reported with error code
        // 8, the same code used for audio read failures.
        if (context == null) {
            if (callback != null) {
                callback.onError(new CustomException(8, "Model loading failed：" + modelPath));
            }
        }
    }

    /**
     * 从文件中读取
     *
     * @param filePath 模型文件地址
     */
    private void loadModelFromFile(String filePath) {
        WhisperLoader.prepare();
        try {
            context = WhisperLoader.createContextFromFile(filePath);
        } catch (Exception e) {
            context = null;
        }
        if (context == null) {
            if (callback != null) {
                callback.onError(new CustomException(8, "Model loading failed：" + filePath));
            }
        }
    }

    private void setCallback(TranscribeCallback callback) {
        this.callback = callback;
    }

    /**
     * 停止转录
     */
    public void stop() {
        if (null != context) {
            context.stop();
        }
        // The context is kept so that release() still frees it; a running transcribe() reports
        // cancellation.
    }


    /**
     * 释放资源
     */
    public void release() {
        if (null != context) {
            context.free();
        }
        // Nulling the field makes later transcribe and stop calls do nothing.
        context = null;
    }

    /**
     * 开始识别
     */
    public void transcribe() {
        // No callback fires here, so a caller whose model failed to load got its only error from
        // build.
        if (null == context) {
            return;
        }
        try {
            float[] floats = WhisperLoader.decodeAudioFile(new File(audioPath));//音频转换为 浮点
            ArrayList<ResultText> strings;
            strings = context.transcribe(floats);//转录
            if (callback != null) {
                // stop() from another thread while transcription blocks leaves no results; then
                // cancellation (code 7) is reported instead of them.
                if (strings == null) {
                    callback.onError(new CustomException(7, "取消"));
                } else {
                    callback.onSuccess(strings);
                }
            }
        } catch (IOException e) {
            // An audio file that cannot be decoded is reported as code 8 with the exception
            // message.
            if (callback != null) {
                callback.onError(new CustomException(8, e.getMessage()));
            }
        }
    }


    //建造者模式
    public static class Builder {
        private String audioPath;
        private String modelPath;
        private TranscribeCallback callback;
        private int nThreadCount = 6;
        private AssetManager assetManager;

        public static Builder create() {
            return new Builder();
        }

        public Builder setCallback(TranscribeCallback callback) {
            this.callback = callback;
            return this;
        }


        /**
         * 创建语音识别解析器
         *
         * @return 语音识别解析器
         */
        public WhisperTranscriber build() {
            // Returns null without calling the callback when the model path is empty or the audio
            // file does not exist.
            if (TextUtils.isEmpty(modelPath)) {
                return null;
            } else if (!StoragePaths.fileExists(audioPath)) {//语音音频
                return null;
            }
            WhisperTranscriber transcriber = new WhisperTranscriber(audioPath);
            // The callback must be set before loading, since the load methods report failure
            // through it.
            transcriber.setCallback(callback);
            // Loading from a file is chosen unless an AssetManager has been set.
            if (assetManager == null) {
                transcriber.loadModelFromFile(modelPath);
            } else {
                transcriber.loadModelFromAssets(assetManager, modelPath);
            }
            return transcriber;
        }

        public Builder setModelPath(String modelPath) {
            this.modelPath = modelPath;
            return this;
        }

        public Builder setAudioPath(String audioPath) {
            this.audioPath = audioPath;
            return this;
        }
    }

}
