/*
 * Receives the outcome of one piece's synthesis and feeds it back into the task and its view
 * model. Each outcome first calls notifyDone, freeing the pool thread waiting in the task. A
 * success stores the audio path on the piece and counts it. With progress shown it then posts
 * progress and reschedules the all-done check; with progress hidden it calls onSynthesisDone once
 * every piece has succeeded.
 */
package com.pelvovik.demo.textToSpeech.vm;

import android.util.Log;

import com.alvaza.tts.Callback;
import com.alvaza.tts.TextNode;
import com.alvaza.tts.constant.Error;

import java.util.List;

class SynthesisCallback implements Callback {

    private final SynthesisTask task;

    SynthesisCallback(SynthesisTask task) {
        this.task = task;
    }

    @Override
    public void onFailed(Error error, String event) {
        task.notifyDone();
        Log.e("TextToSpeechActivityVie", "onFailed====>: " + error + " " + event);
        // The failure of the first piece, or of any piece when progress is hidden, reaches the
        // listener. Other failures are just logged and never raise completedCount.
        if (this.task.index == 0 || !this.task.viewModel.showProgress) {
            this.task.viewModel.listener.onFailed(error, event);
        }
    }

    @Override
    public void onSuccess(String filePath, String event) {
        this.task.notifyDone();
        this.task.viewModel.completedCount++;

        this.task.item.setAudioPath(filePath);

        if (this.task.viewModel.showProgress) {
            this.task.viewModel.progress.postValue(this.task.viewModel.progressStep * this.task.viewModel.completedCount);
            // Removing before resending means the check runs only 1 second after the latest
            // success.
            this.task.viewModel.handler.removeMessages(3);
            this.task.viewModel.handler.sendEmptyMessageDelayed(3, 1000L);
        } else {
            if (this.task.viewModel.completedCount == this.task.viewModel.totalSegments) {
                this.task.viewModel.listener.onSynthesisDone();
            }
        }
    }

    @Override
    public void onText(List<TextNode> nodes, String event) {
        this.task.item.setTextNodes(nodes);
    }
}
