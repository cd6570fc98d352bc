/*
 * Lets a voice picker dialog read, set and confirm a chosen ItemVoice.
 */
package com.tradplus.ads;

import com.pelvovik.fragment.subtitle.tts.ItemVoice;

public interface VoiceDialogCallback {
    ItemVoice getVoice();

    String getVoiceName();

    void setVoice(ItemVoice voice);

    void onSure();

}
