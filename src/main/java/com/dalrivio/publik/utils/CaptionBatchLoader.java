package com.dalrivio.publik.utils;

import android.os.Handler;
import android.os.Looper;

import com.dalrivio.publik.listener.ResultListener;
import com.pelvovik.model.WordInfoExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures the captions of many new texts (the recognized subtitles) on the main thread, a few
 * per turn so that the screen stays live, and tells the listener once all are done (1).
 */
public class CaptionBatchLoader {
    private static final int PER_TURN = 5;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ResultListener listener;
    private final List<WordInfoExt> pending = new ArrayList<>();
    private boolean running;

    public CaptionBatchLoader(ResultListener listener) {
        this.listener = listener;
    }

    public void load(List<WordInfoExt> list) {
        pending.addAll(list);
        if (!running) {
            running = true;
            handler.post(this::next);
        }
    }

    private void next() {
        for (int i = 0; i < PER_TURN && !pending.isEmpty(); i++) {
            pending.remove(0).registeredCaption();
        }
        if (pending.isEmpty()) {
            running = false;
            if (listener != null) {
                listener.onResult(1);
            }
        } else {
            handler.post(this::next);
        }
    }
}
