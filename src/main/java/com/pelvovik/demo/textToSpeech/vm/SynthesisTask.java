/*
 * Synthesizes one piece of text with the chosen voice as a pool task, handing results to a
 * SynthesisCallback tied to this task.
 */
package com.pelvovik.demo.textToSpeech.vm;

import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.fragment.subtitle.tts.TTSHelper;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.TextSplitter;
import com.tradplus.ads.SpeechPiece;

class SynthesisTask extends WaitableTask {


    final SpeechPiece item;
    final ItemVoice voice;
    final int index;
    final TextToSpeechActivityViewModel viewModel;

    SynthesisTask(TextToSpeechActivityViewModel viewModel, SpeechPiece item, ItemVoice voice, int index) {
        this.viewModel = viewModel;
        this.item = item;
        this.voice = voice;
        this.index = index;
    }

    @Override
    void execute() {
        if (this.viewModel.showProgress) {
            // Posts the progress reached so far when this task starts.
            this.viewModel.progress.postValue(this.viewModel.progressStep * this.viewModel.completedCount);
        }

        // The file name comes from the text's hashCode, so pieces with equal text share one temp
        // file.
        String destPath = StoragePaths.getTempFilePath("tts" + item.getText().hashCode(), "mp3");
        String shortName = this.voice.getShortName();
        String locale = this.voice.getLocale();
        System.currentTimeMillis();
        // Newlines are stripped from the text before synthesis.
        TTSHelper.synthesizeWithBoundary(TextSplitter.removeNewlines(item.getText()), shortName, locale, destPath, true, new SynthesisCallback(this));
    }
}
