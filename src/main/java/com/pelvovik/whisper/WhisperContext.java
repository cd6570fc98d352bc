package com.pelvovik.whisper;

import android.util.Log;

import java.util.ArrayList;

/**
 * 识别能力
 */
public class WhisperContext {
    /**
     * 0 means freed. free() zeroes it, so a second call makes no native call.
     */
    private long nativeContext; // 指向底层whisper_context的指针

    private volatile boolean stopped;

    public WhisperContext(long nativePtr) {
        nativeContext = nativePtr;
    }

    public void free() {
        if (nativeContext != 0) {
            WhisperLib.freeContext(nativeContext);
            nativeContext = 0;
        }
    }

    public void stop() {
        if (nativeContext != 0) {
            WhisperLib.stopContext(nativeContext);
            stopped = true;
        }
    }

    public ArrayList<ResultText> transcribe(float[] audioData) {
        // Runs before the zero check. A stop() during this call makes the method return null.
        WhisperLib.fullTranscribe(nativeContext, audioData);
        ArrayList<ResultText> resultList = new ArrayList<>();
        if (nativeContext != 0 && !stopped) {
            int textCount = WhisperLib.getTextSegmentCount(nativeContext);
            for (int i = 0; i < textCount; i++) {
                String sentence = WhisperLib.getTextSegment(nativeContext, i);
                // Null segments are skipped, so the list can be shorter than textCount.
                if (sentence != null) {
                    resultList.add(new ResultText(sentence));//结果转bean
                } else {
                    Log.e("LibWhisper", "getTextSegment error："+i + ">>>" + nativeContext);
                }
            }
        }else {
            return null ;
        }

        return resultList;
    }
}
