package com.pelvovik.demo.textToSpeech.fragment;

import com.pelvovik.fragment.subtitle.tts.ItemVoice;

/**
 * A screen that shows the anchor (voice) list: it holds the selected voice and the text the
 * voices are previewed with.
 */
public interface AnchorHost {

    ItemVoice getSelectedVoice();

    String getPreviewText();

    void selectVoice(ItemVoice voice);

    void onSure();
}
