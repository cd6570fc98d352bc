package com.dalrivio.publik.tts;

import android.content.Context;

import java.util.ArrayList;

/**
 * The speakers the dubbing panel offers: the voices the device's speech engine reported when
 * {@link TtsManager#init} ran, by name.
 */
public class SpeakerList {

    public static ArrayList<String> load(Context context) {
        if (!TtsManager.isReady()) {
            TtsManager.init(context);
        }
        return TtsManager.getVoiceNames();
    }
}
