/*
 * Breaks text into display lines of roughly maxLength characters. splitLines first cuts at
 * sentence marks, and mergeSegments then trims each piece and drops empty pieces or a lone
 * punctuation character. Pieces within maxLength are kept with their commas turned into spaces.
 * Longer pieces go to appendSegments, which re-splits them at commas and rejoins up to three
 * neighbouring parts while they fit. A comma part that is still too long goes to splitEvenly,
 * which cuts it into near-equal slices and pairs them with a newline. splitWords and
 * removeNewlines are separate public helpers.
 */
package com.tradplus.ads;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 分割文本
 */
public class TextSplitter {
    private static List<String> mergeSegments(String[] parts, int maxLength) {
        List<String> results = new ArrayList<>();
        for (int i = 0, length = parts.length; i < length; i++) {
            String text = parts[i];
            if (!TextUtils.isEmpty(text)) {
                text = text.trim();
                // Pieces made of one punctuation or whitespace character are logged and dropped;
                // hasPunctuation also matches spaces, tabs and line breaks.
                if (text.length() == 1 && hasPunctuation(text)) {
                    //只包含标点符号
                    Log.e("TextUtil", "fix: >>>" + i + " " + text.length() + " " + text);
                } else if (TextUtils.isEmpty(text)) {
                    //去除空白后为空
                    Log.e("TextUtil", "fix: >>" + i);
                } else {
                    // Pieces short enough keep their text, with each comma, enumeration comma or
                    // pipe turned into a space, and are trimmed again.
                    if (text.length() <= maxLength) {
                        results.add(replaceCommas(text).trim());
                    } else {
                        appendSegments(text, results, maxLength);
                    }
                }
            }
        }
        return results;
    }

    /**
     * 是否包含符号
     */
    private static boolean hasPunctuation(String input) {
        // Inside the brackets every character, including each pipe, is literal, and \\s adds all
        // whitespace. The pattern is compiled on every call.
        String regex = "[。 ？！?.!,，:：“”、`\"\";；‘’''\t|\n|\\s|\r]";
        Matcher matcher = Pattern.compile(regex).matcher(input);
        return matcher.find();
    }

    /**
     * 替换标点
     */
    private static String replaceCommas(String input) {
        String regex = "[，,、|]";
        Matcher matcher = Pattern.compile(regex).matcher(input);
        if (matcher.find()) {
            return matcher.replaceAll(" ");
        }
        return input;
    }


    /**
     * @param input      需要拆分的字符串
     * @param result     结果集
     * @param maxLength  最大长度
     */
    private static void appendSegments(String input, List<String> result, int maxLength) {

        int maxlength = maxLength;

        // Only parts appended second or third are trimmed; the first part of a segment is kept as
        // split.
        String[] split = splitCommas(input);
        // 当前拼接的段落
        StringBuffer segmentation = new StringBuffer();
        for (int i = 0; i < split.length; i++) {
            String part = split[i];
            // 判断拆分后字符长度是否大于最大长度
            // 大于则再次分隔
            if (part.length() > maxlength) {
                // segmentation is always empty at this point, since each segment is added and
                // reset within the same pass.
                splitEvenly(part, result, maxlength);
            } else {
                segmentation.append(part);
                // 判断下一行
                // 下一段存在且拼接后不超过最大长度时追加，最多再追加两段
                if (i < split.length - 1) {
                    String nextpart = split[++i];
                    nextpart = nextpart.trim();
                    // Example with maxLength 12 and parts aaaa, bbb, cc, dddd: aaaa and bbb give
                    // "aaaa bbb", adding cc gives "aaaa bbb cc", and dddd starts the next segment
                    // alone.
                    if ((segmentation.length() + nextpart.length()) <= maxlength) {
                        segmentation.append(" " + nextpart);
                        if (i < split.length - 1) {
                            nextpart = split[++i];
                            nextpart = nextpart.trim();
                            if ((segmentation.length() + nextpart.length()) <= maxlength) {
                                segmentation.append(" " + nextpart);
                            } else {
                                // Stepping the index back leaves the rejected part to start the
                                // next segment.
                                i--;
                            }
                        }
                    } else {
                        i--;
                    }
                }
                result.add(segmentation.toString());
                segmentation = new StringBuffer();
            }
        }

        if (segmentation.length() > 0) {
            result.add(segmentation.toString());
        }
    }

    /**
     * 将文本平均分割为多段
     */
    private static void splitEvenly(String text, List<String> list, int maxLength) {
        StringBuffer msg = new StringBuffer(text);

        int size = text.length();
        float f = size + 0.0F;
        // count is the fewest slices of at most maxLength, and len spreads the text evenly. For
        // example, 25 characters with maxLength 10 give count 3 and len 9, so slices of 9, 9 and
        // 7.
        int count = (int) Math.ceil(f / maxLength);
        int len = (int) Math.ceil(f / count);
        StringBuffer pagecontent = new StringBuffer();
        // Slices are paired: the first two 9-character slices become one entry joined by a
        // newline, and the final 7-character slice is added alone after the loop.
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                pagecontent.append(msg.substring(0, msg.length()));
            } else {
                pagecontent.append(msg.substring(0, len));
                msg = new StringBuffer(msg.substring(len, msg.length()));
                //每两段合并为一项，中间换行
                if (i % 2 == 1) {
                    list.add(pagecontent.toString());
                    pagecontent = new StringBuffer();
                } else {
                    pagecontent.append("\n");
                }
            }
        }
        list.add(pagecontent.toString());
    }

    public static List<String> splitLines(String text, int maxLength) {
        String[] parts = splitMarks(text);
        return mergeSegments(parts, maxLength);
    }

    /**
     * 分割标点符号
     */
    private static String[] splitMarks(String text) {
        // The full stop is not a split mark here, unlike in hasPunctuation and splitWords. Empty
        // pieces from adjacent marks are dropped later in mergeSegments.
        String exp = "[。？！?!:：`;；\n]";
        Pattern pattern = Pattern.compile(exp);
        return pattern.split(text);

    }

    /**
     * 去掉回车
     */
    public static String removeNewlines(String input) {
        // Only line feeds are removed; carriage returns stay.
        String regex = "\n";
        Matcher matcher = Pattern.compile(regex).matcher(input);
        if (matcher.find()) {
            return matcher.replaceAll("");
        }
        return input;
    }

    private static String[] splitCommas(String text) {
        Pattern pattern = Pattern.compile("[，,、|]");
        return pattern.split(text);
    }

    /**
     * Splits on the same set as hasPunctuation, so runs of separators yield empty strings in the
     * result.
     */
    public static String[] splitWords(String text) {
        Pattern pattern = Pattern.compile("[。 ？！?.!,，:：“”、`\"\";；‘’''\t|\n|\\s|\r]");
        return pattern.split(text);
    }
}
