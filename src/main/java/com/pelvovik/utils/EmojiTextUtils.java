/*
 * Splits text into one line per character or per emoji matched by emojiPattern, so that an emoji
 * made of two chars stays on one line.
 */
package com.pelvovik.utils;

import android.text.SpannableStringBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiTextUtils {

    // 定义一个正则表达式来匹配所有的emoji
    private static final Pattern emojiPattern = Pattern.compile(
            "(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|" +
                    "[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|" +
                    "[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|" +
                    "\u24C2\uFE0F?|[\uD83C\uDDE6-\uD83C\uDDFF]{1,2}|" +
                    "[\uD83C\uDD70\uD83C\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E\uD83C\uDD91-\uD83C\uDD9A]\uFE0F?|" +
                    "[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|" +
                    "[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?|" +
                    "[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|" +
                    "[\u3297\u3299]\uFE0F?|[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C\uDE2F\uD83C\uDE32-\uD83C\uDE3A\uD83C\uDE50\uD83C\uDE51]\uFE0F?|" +
                    "[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?|" +
                    "[\u00A9\u00AE]\uFE0F?|[\u2122\u2139]\uFE0F?|" +
                    "\uD83C\uDC04\uFE0F?|\uD83C\uDCCF\uFE0F?|" +
                    "[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?)",Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);


    // 每个字符或emoji之后插入换行，去掉末尾的换行
    public static String insertLineBreaks(CharSequence input) {
        // Example: "ab" builds "a\nb\n" and returns "a\nb"; an empty input returns an empty
        // string.
        SpannableStringBuilder inputStr = new SpannableStringBuilder();
        for (int i=0;i<input.length();i++) {
            String ss  = String.valueOf(input.charAt(i));
            // A single char from the BMP ranges that matches as an emoji gets its own line,
            // together with a following variation selector.
            if (isEmoji(ss)) {
                // A following U+FE0F variation selector is taken with the matched char, and i
                // jumps past it.
                int end = (i + 1 < input.length() && input.charAt(i + 1) == '\uFE0F') ? i + 2 : i + 1;
                CharSequence charSequence1 = input.subSequence(i,end);
                inputStr.append(charSequence1+"\n");
                i = end - 1;
                continue;
            }
            // The first test always holds inside the loop; the second checks that a two-char
            // window fits. That window catches emoji stored as surrogate pairs, which a single
            // char cannot match. On a match, both chars share a line and i skips the second.
            if (i + 1 <= input.length() && i + 2 <= input.length()) {
                CharSequence charSequence = input.subSequence(i,i+2);
                if (isEmoji(charSequence)) {
                    inputStr.append(charSequence+"\n");
                    i++;
                    continue;
                }
                inputStr.append(input.subSequence(i,i+1)+"\n");
            }else {
                // The last char has no two-char window and is appended alone.
                inputStr.append(input.subSequence(i,i+1)+"\n");
            }



        }
        String resultStr = inputStr.toString();
        // Only one trailing newline is removed: the one added after the last unit.
        int lastBreakIndex = resultStr.lastIndexOf("\n");
        if(lastBreakIndex >= 0 && lastBreakIndex == resultStr.length() - 1){
            return resultStr.substring(0,lastBreakIndex);
        }
        return resultStr;
    }

    /**
     * matches() needs the whole sequence to fit one alternative, so a letter next to an emoji does
     * not match.
     */
    private static boolean isEmoji(CharSequence input) {
        Matcher matcher = emojiPattern.matcher(input);
        return matcher.matches();
    }
}
