/*
 * Splits a string into segments for an editor callback. The byte[] argument holds an int language
 * type and the source string. The reply is a byte[] with the segment count, followed by start,
 * length and a word flag for each segment. The language type chooses between word and character
 * breaking, and null is returned when the argument is not a byte[] or the string is empty.
 */
package com.tradplus.ads;

import android.os.Build;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

public class TextBreakProcessor implements EnhanceVideoEditor.try_ {

    @Override
    public Object a(int operation, int width, Object extraObject) {
        if (!(extraObject instanceof byte[])) {
            return null;
        }
        ParcelSerializer params = ParcelSerializer.create();
        byte[] extraBuffer = (byte[]) extraObject;
        params.restore(extraBuffer, 0, extraBuffer.length);
        int locType = params.readInt();
        String source = params.readString();
        params.recycle();
        if (TextUtils.isEmpty(source)) {
            return null;
        }

        List<TextSegment> segments = new ArrayList<>();
        boolean isWord = false;
        boolean isCJK = false;
        boolean wordSelect = true;
        // Types 15 to 24, 179, 36 and 37 count as word languages and 25 to 28 as CJK; any other
        // type gets no breaking.
        if (isWordLanguage(locType)) {
            isWord = true;
        } else if (isCjkScript(locType)) {
            isCJK = true;
        } else if (locType == 36 || locType == 37) {
            isWord = true;
        }
        if (isWord || isCJK) {
            BreakIterator iterator;
            // Word breaking is always used for types 36 and 37, and for the other word languages
            // only below API 30. From API 30 those languages, like CJK, are split per character,
            // and only CJK characters are marked as not word-like.
            if ((isWordLanguage(locType) && Build.VERSION.SDK_INT < 30)
                    || locType == 36 || locType == 37) {
                iterator = BreakIterator.getWordInstance();
                wordSelect = true;
            } else {
                iterator = BreakIterator.getCharacterInstance();
                wordSelect = !isCJK;
            }
            iterator.setText(source);
            int cutStart = iterator.first();
            // Each pair of neighbouring boundaries forms one segment; with word breaking, "ab cd"
            // gives (0,2), (2,1) and (3,2).
            for (int cutEnd = iterator.next(); cutEnd != BreakIterator.DONE; ) {
                segments.add(new TextSegment(cutStart, cutEnd - cutStart, wordSelect));
                cutStart = cutEnd;
                cutEnd = iterator.next();
            }
        }
        // With no segments, the whole string becomes a single segment, and wordSelect is still
        // true unless CJK was chosen.
        if (segments.size() == 0) {
            segments.add(new TextSegment(0, source.length(), wordSelect));
        }
        ParcelSerializer value = ParcelSerializer.create();
        try {
            value.writeInt(segments.size());
            for (TextSegment it : segments) {
                value.writeInt(it.start);
                value.writeInt(it.length);
                value.writeBoolean(it.wordLike);
            }
            return value.toBytes();
        } finally {
            value.recycle();
        }
    }

    private boolean isWordLanguage(int item) {
        return item >= 15 && item <= 24 || item == 179;
    }

    private boolean isCjkScript(int atomType) {
        return atomType >= 25 && atomType <= 28;
    }

    @Override
    public int a() {
        return 3;
    }

    private static class TextSegment {
        private final int start;
        private final int length;
        private final boolean wordLike;

        TextSegment(int start, int length, boolean wordLike) {
            this.start = start;
            this.length = length;
            this.wordLike = wordLike;
        }
    }
}
