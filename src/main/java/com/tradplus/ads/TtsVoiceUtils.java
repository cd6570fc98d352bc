/*
 * Supplies a text-to-speech voice and a stream-reading helper. getDefaultVoice returns a copy of
 * the voice stored through setCachedVoice, or a newly built fixed voice when none is stored.
 * readStreamToString reads a whole stream as UTF-8 text.
 */
package com.tradplus.ads;

import com.pelvovik.fragment.subtitle.tts.ItemVoice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class TtsVoiceUtils {
    private static ItemVoice cachedVoice = null;

    public static ItemVoice getDefaultVoice() {
        if (TtsVoiceUtils.cachedVoice != null) {
            return TtsVoiceUtils.cachedVoice.copy();
        }
        // Each call without a stored voice builds a new ItemVoice, and storing null through
        // setCachedVoice brings back this path.
        ItemVoice voiceItem = new ItemVoice("陕西话", "zh-CN-shaanxi-XiaoniNeural", "zh-CN-shaanxi");
        voiceItem.setCover("http://cdn.example/filemanage/init/edge_tts_language/cover.png");
        return voiceItem;
    }

    public static String readStreamToString(InputStream inputStream) {
        // Returns null for a null stream or for any exception while reading. Otherwise lines are
        // joined with a newline and the result is trimmed, so a trailing newline or leading spaces
        // disappear.
        if (null == inputStream) {
            return null;
        }
        InputStreamReader isr = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            isr = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            reader = new BufferedReader(isr);
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            isr.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream passed in is closed here in every case, so callers must not read it
            // afterwards.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (isr != null) {
                    isr.close();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString().trim();
    }

    public static void setCachedVoice(ItemVoice cachedVoice) {
        TtsVoiceUtils.cachedVoice = cachedVoice;
    }
}
