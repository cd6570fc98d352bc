package com.alvaza.keyword;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The key words of a text, for searching pictures that match it: words of letters or digits, and
 * in runs of Chinese characters each pair of neighbouring characters; the words that come most
 * often first (ties in the order they appear), at most five.
 */
public class KeyWordExtractor {
    private static final int MAX_WORDS = 5;

    public static List<String> onSegment(Context context, String text) {
        List<String> words = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) {
            return words;
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        StringBuilder latin = new StringBuilder();
        StringBuilder han = new StringBuilder();
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ' ';
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                flushLatin(latin, counts);
                han.append(c);
            } else if (Character.isLetterOrDigit(c)) {
                flushHan(han, counts);
                latin.append(c);
            } else {
                flushLatin(latin, counts);
                flushHan(han, counts);
            }
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        // Stable sort: equal counts keep their order of first appearance.
        java.util.Collections.sort(entries, new java.util.Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        for (int i = 0; i < entries.size() && words.size() < MAX_WORDS; i++) {
            words.add(entries.get(i).getKey());
        }
        return words;
    }

    private static void flushLatin(StringBuilder word, Map<String, Integer> counts) {
        if (word.length() >= 2) {
            add(counts, word.toString().toLowerCase());
        }
        word.setLength(0);
    }

    private static void flushHan(StringBuilder run, Map<String, Integer> counts) {
        for (int i = 0; i + 1 < run.length(); i++) {
            add(counts, run.substring(i, i + 2));
        }
        run.setLength(0);
    }

    private static void add(Map<String, Integer> counts, String word) {
        Integer count = counts.get(word);
        counts.put(word, count == null ? 1 : count + 1);
    }
}
