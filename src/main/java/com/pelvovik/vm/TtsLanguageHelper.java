/*
 * Maps language names to Locale values for a TextToSpeech engine. The constructor fills a display
 * list of nine Chinese language names and registers the same names in a static name-to-Locale map.
 * applyLanguage accepts those names plus a set of English Locale constant names, forwards the
 * matching Locale to TextToSpeech.setLanguage and returns the engine's result code.
 */
package com.pelvovik.vm;

import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TtsLanguageHelper {

    /**
     * Static and shared by all instances; every constructor call re-puts the same nine keys, so
     * the map does not grow. Some locales here differ from the ones applyLanguage uses for the
     * same name: for example, 中文 maps to Locale.CHINESE here but to Locale.CHINA there.
     */
    public static Map<String, Locale> localeMap = new HashMap<>();

    /**
     * Holds the same nine names in insertion order. getLanguageNames returns this list itself, so
     * changes made by the caller affect it.
     */
    private ArrayList<String> languageNames = new ArrayList<>();

    public TtsLanguageHelper() {
        localeMap.put("中文", Locale.CHINESE);
        localeMap.put("英语", Locale.ENGLISH);
        localeMap.put("法语", Locale.FRENCH);
        localeMap.put("德语", Locale.GERMAN);
        localeMap.put("加拿大语", Locale.CANADA);
        localeMap.put("意大利语", Locale.ITALIAN);
        localeMap.put("日语", Locale.JAPAN);
        localeMap.put("韩语", Locale.KOREA);
        localeMap.put("台湾话", Locale.TAIWAN);
        languageNames.add("中文");
        languageNames.add("英语");
        languageNames.add("法语");
        languageNames.add("德语");
        languageNames.add("加拿大语");
        languageNames.add("意大利语");
        languageNames.add("日语");
        languageNames.add("韩语");
        languageNames.add("台湾话");
    }

    public ArrayList<String> getLanguageNames() {
        return languageNames;
    }

    public int applyLanguage(String language, TextToSpeech textToSpeech) {
        // Stays 0 when the name is empty or matches none of the branches, and then the engine is
        // not called.
        int result = 0;
        if (TextUtils.isEmpty(language)) {
            return result;
        }
        // The first nine branches handle the Chinese display names from languageNames.
        if (language.equals("中文")) {
            result = textToSpeech.setLanguage(Locale.CHINA);
        } else if (language.equals("英语")) {
            result = textToSpeech.setLanguage(Locale.ENGLISH);
        } else if (language.equals("法语")) {
            result = textToSpeech.setLanguage(Locale.FRANCE);
        } else if (language.equals("德语")) {
            result = textToSpeech.setLanguage(Locale.GERMAN);
        } else if (language.equals("加拿大语")) {
            result = textToSpeech.setLanguage(Locale.CANADA);
        } else if (language.equals("意大利语")) {
            result = textToSpeech.setLanguage(Locale.ITALIAN);
        } else if (language.equals("日语")) {
            result = textToSpeech.setLanguage(Locale.JAPAN);
        } else if (language.equals("韩语")) {
            result = textToSpeech.setLanguage(Locale.KOREA);
        } else if (language.equals("台湾话")) {
            result = textToSpeech.setLanguage(Locale.TAIWAN);
        } else if (language.equals("CANADA_FRENCH")) {
            // From this branch on, the accepted strings are names of Locale constants, matched
            // exactly and case-sensitively; KOREA and KOREAN are distinct entries giving different
            // locales.
            result = textToSpeech.setLanguage(Locale.CANADA_FRENCH);
        } else if (language.equals("CHINESE")) {
            result = textToSpeech.setLanguage(Locale.CHINESE);
        } else if (language.equals("FRENCH")) {
            result = textToSpeech.setLanguage(Locale.FRENCH);
        } else if (language.equals("GERMANY")) {
            result = textToSpeech.setLanguage(Locale.GERMANY);
        } else if (language.equals("ITALY")) {
            result = textToSpeech.setLanguage(Locale.ITALY);
        } else if (language.equals("JAPANESE")) {
            result = textToSpeech.setLanguage(Locale.JAPANESE);
        } else if (language.equals("KOREA")) {
            result = textToSpeech.setLanguage(Locale.KOREA);
        } else if (language.equals("KOREAN")) {
            result = textToSpeech.setLanguage(Locale.KOREAN);
        } else if (language.equals("PRC")) {
            result = textToSpeech.setLanguage(Locale.PRC);
        } else if (language.equals("ROOT")) {
            result = textToSpeech.setLanguage(Locale.ROOT);
        } else if (language.equals("SIMPLIFIED_CHINESE")) {
            result = textToSpeech.setLanguage(Locale.SIMPLIFIED_CHINESE);
        } else if (language.equals("TRADITIONAL_CHINESE")) {
            result = textToSpeech.setLanguage(Locale.TRADITIONAL_CHINESE);
        } else if (language.equals("UK")) {
            result = textToSpeech.setLanguage(Locale.UK);
        } else if (language.equals("US")) {
            result = textToSpeech.setLanguage(Locale.US);
        }
        return result;
    }
}
