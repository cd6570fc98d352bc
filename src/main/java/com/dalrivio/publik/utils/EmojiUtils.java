/*
 * Splits text into units for display, keeping each run matched by the emoji pattern together and
 * emitting every other character alone, with units joined by newlines. It also cuts the text found
 * between two marker strings. Both public methods are static and share only the precompiled
 * pattern; isEmoji checks a whole sequence against the same pattern.
 */
package com.dalrivio.publik.utils;

import android.text.SpannableStringBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds static helpers only, so the class carries no per-instance state.
 */
public class EmojiUtils {
    //用于判断字符串是否是emoji字符
    private static final Pattern emojiPattern = Pattern.compile(
            "(?:[\ud83c\udf00-\ud83d\uddff]|[\ud83e\udd00-\ud83e\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]\ufe0f?|[\u2700-\u27bf]\ufe0f?|\u24c2\ufe0f?|[\ud83c\udde6-\ud83c\uddff]{1,2}|[\ud83c\udd70\ud83c\udd71\ud83c\udd7e\ud83c\udd7f\ud83c\udd8e\ud83c\udd91-\ud83c\udd9a]\ufe0f?|[#*0-9]\ufe0f?\u20e3|[\u2194-\u2199\u21a9-\u21aa]\ufe0f?|[\u2b05-\u2b07\u2b1b\u2b1c\u2b50\u2b55]\ufe0f?|[\u2934\u2935]\ufe0f?|[\u3030\u303d]\ufe0f?|[\u3297\u3299]\ufe0f?|[\ud83c\ude01\ud83c\ude02\ud83c\ude1a\ud83c\ude2f\ud83c\ude32-\ud83c\ude3a\ud83c\ude50\ud83c\ude51]\ufe0f?|[\u203c\u2049]\ufe0f?|[\u25aa\u25ab\u25b6\u25c0\u25fb-\u25fe]\ufe0f?|[\u00a9\u00ae]\ufe0f?|[\u2122\u2139]\ufe0f?|\ud83c\udc04\ufe0f?|\ud83c\udccf\ufe0f?|[\u231a\u231b\u2328\u23cf\u23e9-\u23f3\u23f8-\u23fa]\ufe0f?)",
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    /**
     * 分隔符
     */
    private static final String SEPARATOR = "\n";


    /**
     * 将字符串中的emoji拆分成单个emoji,每个emoji以换行符分割
     */
    public static String splitEmojis(CharSequence input) {
        // Walks by char; if the longest pattern match starting at that char exists,
        // that unit is emitted, otherwise the single char. Each unit ends with "\n", and the last
        // one is trimmed.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // An empty input skips the loop, and the trim step below then returns an empty string.
        int length = input.length();
        for (int i = 0; i < length; i++) {
            CharSequence temp = String.valueOf(input.charAt(i));
            // A fresh matcher over the whole input is limited to [i, length), so lookingAt anchors
            // the match at i and returns the longest alternative found there.
            Matcher matcher = emojiPattern.matcher(input).region(i, length);
            if (matcher.lookingAt()) {
                CharSequence emojis = input.subSequence(i, matcher.end());
                sb.append(emojis + SEPARATOR);
                // Setting i to end minus one makes the loop's i++ land on the first char after the
                // match; for a two-char match at i=3, the next iteration starts at 5.
                i = matcher.end() - 1;
                continue;
            } else {
                int index = i + 1;
                // Since i < length, index is at most length here.
                if (index <= length) {
                    int index2 = i + 2;
                    if (index2 <= length) {
                        // Takes the next two chars and tests them with isEmoji, which needs the
                        // whole pair to match the pattern.
                        temp = input.subSequence(i, index2);
                        if (isEmoji(temp)) {
                            CharSequence emojis = input.subSequence(i, index2);
                            sb.append(emojis + SEPARATOR);
                            // Together with the loop's own increment, this skips both chars of the
                            // pair.
                            i++;
                            continue;
                        }
                    }
                    // Any other char becomes a unit of exactly one UTF-16 char.
                    CharSequence emojis = input.subSequence(i, index);
                    sb.append(emojis + SEPARATOR);
                } else {
                    CharSequence emojis = input.subSequence(i, index);
                    sb.append(emojis + SEPARATOR);
                }
            }
        }
        String result = sb.toString();
        // Only the final separator is removed; if the input itself ends in a newline, that
        // newline's own unit keeps its char.
        int index = result.lastIndexOf(SEPARATOR);
        if (index >= 0 && (index == result.length() - 1))
            return result.substring(0, index);
        else
            return result;
    }

    /**
     * 判断字符串是否是emoji
     */
    private static boolean isEmoji(CharSequence string) {
        Matcher matcher = emojiPattern.matcher(string);
        // matches() needs the entire sequence to fit the pattern, unlike the lookingAt prefix test
        // in splitEmojis.
        return matcher.matches();
    }

    /**
     * 提取两个字符之间的字符串
     */
    public static String substringBetween(String str, String start, String end) {
        int start_index = str.indexOf(start);
        // The end marker is searched only after the start marker, so with str "a[b]c]", start "["
        // and end "]", the match ends at the first "]" after "[".
        int end_index = str.indexOf(end, start_index + start.length());
        // A missing marker returns a descriptive message instead of null or an exception, so
        // callers cannot tell it from a real result by type.
        if (start_index < 0) return "字符串 :---->" + str + "<---- 中不存在 " + start + ", 无法截取目标字符串";
        if (end_index < 0) return "字符串 :---->" + str + "<---- 中不存在 " + end + ", 无法截取目标字符串";
        String target_str = str.substring(start_index, end_index);
        // Dropping the start marker's length keeps only the inner text: for "x(ab)y" with "(" and
        // ")", the cut is "(ab", which becomes "ab".
        return target_str.substring(start.length());
    }



}
