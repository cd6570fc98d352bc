/*
 * Completion and failure callbacks the synthesis view model reports to its caller.
 */
package com.pelvovik.demo.textToSpeech.vm;

import com.alvaza.tts.constant.Error;

public interface SynthesisListener {
    void onSynthesisDone();

    void onAllSynthesized();

    void onFailed(Error error, String event);
}
