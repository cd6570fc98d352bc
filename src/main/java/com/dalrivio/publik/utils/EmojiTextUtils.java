/*
 * Holds a compiled emoji pattern and a helper that returns the text found between two marker
 * strings.
 */
package com.dalrivio.publik.utils;

import java.util.regex.Pattern;

public class EmojiTextUtils {

    //匹配 emoji
    private static final Pattern EMOJI_PATTERN = Pattern.compile(
            "(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|" +
                    "[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|" +
                    "[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|\u24C2\uFE0F?|" +
                    "[\uD83C\uDDE6-\uD83C\uDDFF]{1,2}|" +
                    "[\uD83C\uDD70\uD83C\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E\uD83C\uDD91-\uD83C\uDD9A]\uFE0F?|" +
                    "[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?|" +
                    "[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|[\u3297\u3299]\uFE0F?|" +
                    "[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C\uDE2F\uD83C\uDE32-\uD83C\uDE3A\uD83C\uDE50\uD83C\uDE51]\uFE0F?|" +
                    "[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?|[\u00A9\u00AE]\uFE0F?|[\u2122\u2139]\uFE0F?|" +
                    "\uD83C\uDC04\uFE0F?|\uD83C\uDCCF\uFE0F?|[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?" +
                    ")",
            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

    /***
     * 截取指定开始到结束字符串中的内容
     * @param content 文本
     * @param startStr 指定开始字符串
     * @param endStr 指定结束字符串
     * @return 返回文本
     */
    public static String substringBetween(String content, String startStr,String endStr){
        // The search for endStr starts after the end of the first startStr. Example: "a[bc]d"
        // with "[" and "]" gives start 1, end 4,
        // so "[bc" becomes "bc".
        int start = content.indexOf(startStr);
        // When startStr is missing, start is -1 and this search runs from startStr.length() - 1,
        // but its result is ignored because the check below returns first.
        int end = content.indexOf(endStr, start + startStr.length());
        if(start<0){
            // A missing marker yields a message string built from the inputs rather than an
            // exception or null.
            return "字符串 :---->"+content+"<---- 中不存在 "+startStr+", 无法截取目标字符串";
        }
        if(end<0){
            return "字符串 :---->"+content+"<---- 中不存在 "+endStr+", 无法截取目标字符串";
        }

        // Cutting from start to end and then dropping startStr.length() characters keeps only the
        // text between the markers; when endStr directly follows startStr the result is empty.
        return content.substring(start,end).substring(startStr.length());
    }
}
