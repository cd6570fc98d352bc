package com.dalrivio.publik.utils;

import java.util.regex.Pattern;

/**
 * Text helpers for the descriptions objects give of themselves ("Name{a=1, b=2}").
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * The description without the named fields (each "name=value" with the separator before it),
     * so that two descriptions can be compared leaving those fields out.
     */
    public static String removeFields(String text, String... names) {
        if (text == null) {
            return null;
        }
        for (String name : names) {
            text = text.replaceAll("[,\uff0c]?\\s*\\b" + Pattern.quote(name) + "=[^,\uff0c}]*", "");
        }
        return text;
    }
}
