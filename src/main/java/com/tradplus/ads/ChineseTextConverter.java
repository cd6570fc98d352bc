package com.tradplus.ads;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Turns the traditional Chinese characters the speech recognizer writes into simplified ones
 * (other text passes unchanged), through the platform's ICU rules, read once on first use.
 */
public class ChineseTextConverter {

    private static volatile ChineseTextConverter instance;

    private Transliterator transliterator;

    private ChineseTextConverter() {
    }

    public static ChineseTextConverter getInstance() {
        if (instance == null) {
            synchronized (ChineseTextConverter.class) {
                if (instance == null) {
                    instance = new ChineseTextConverter();
                }
            }
        }
        return instance;
    }

    /**
     * @throws IOException when the conversion rules can't be read
     */
    public synchronized String toSimplified(String text) throws IOException {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        if (transliterator == null) {
            try {
                transliterator = Transliterator.getInstance("Traditional-Simplified");
            } catch (RuntimeException e) {
                throw new IOException("conversion rules not available", e);
            }
        }
        return transliterator.transliterate(text);
    }
}
