/*
 * Reads SRT-style subtitle text into TextNode cues with a begin, an end and text. parseSubtitles
 * scans line by line. A line containing " -->" opens a cue and sets its times through
 * parseTimestamp, and the following non-blank lines build its body until a blank line or the end
 * of input closes it. A closed cue is kept only if its times are valid and its body is not empty.
 * A body wrapped in a font tag is split into colour and inner text by applyStyledText.
 * readSubtitleFile opens a path for parseSubtitles.
 */
package com.tradplus.ads;

import com.pelvovik.model.TextNode;
import com.pelvovik.utils.CommonStyleUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleParser {
    /**
     * Matches '#' followed by six to eight hex digits; find takes the first such run in the cue.
     */
    private final static Pattern COLOR_PATTERN = Pattern.compile("#[0-9A-Fa-f]{6,8}");
    /**
     * Greedy, so it spans from the first '>' to the last '<'. For <font color="#FF0000">Hi</font>
     * it matches ">Hi<", and any inner tags stay inside the text.
     */
    private final static Pattern TEXT_PATTERN = Pattern.compile(">.*<");

    private static double parseTimestamp(String time) {
        // Splits off the part after '.' or ',' and adds it as a plain count of milliseconds. For
        // example, "00:01:02,500" gives 0 + 60000 + 2000 + 500 = 62500.
        String[] arr = Pattern.compile("[.,]").split(time);
        String[] splitTimeArr = arr[0].split(":");
        double finalTime = 0;
        // Three fields are read as hours, minutes and seconds, and two fields as minutes and
        // seconds. Any other count adds nothing from the clock part.
        if (splitTimeArr.length == 3) {
            for (int i = 0; i < splitTimeArr.length; i++) {
                switch (i) {
                    case 0:
                        finalTime += Double.valueOf(splitTimeArr[i]) * 60 * 60 * 1000;
                        break;
                    case 1:
                        finalTime += Double.valueOf(splitTimeArr[i]) * 60 * 1000;
                        break;
                    case 2:
                        finalTime += Double.valueOf(splitTimeArr[i]) * 1000;
                        break;
                }
            }
        } else if (splitTimeArr.length == 2) {
            for (int i = 0; i < splitTimeArr.length; i++) {
                switch (i) {
                    case 0:
                        finalTime += Double.valueOf(splitTimeArr[i]) * 60 * 1000;
                        break;
                    case 1:
                        finalTime += Double.valueOf(splitTimeArr[i]) * 1000;
                        break;
                }
            }
        }
        if (arr.length == 2) {
            finalTime += Double.valueOf(arr[1]);
        }
        return finalTime;
    }

    /**
     * Lower baseHeight values take more off the default size: 4 at 1 or above, then 5, 7 and 9,
     * and 10 below 0.3. For example, 0.5 gives the default minus 7.
     */
    public static float getFontSize(float baseHeight) {
        float fontSize = CommonStyleUtils.DEFAULT_TEXT_SIZE;
        if (baseHeight >= 1) {
            fontSize -= 4;
        } else if (baseHeight >= 0.75f) {
            fontSize -= 5;
        } else if (baseHeight >= 0.45f) {
            fontSize -= 7;
        } else if (baseHeight >= 0.3f) {
            fontSize -= 9;
        } else {
            fontSize -= 10;
        }
        return fontSize;
    }

    private static boolean applyStyledText(String srtItem, TextNode item) {
        Matcher colorMatcher = COLOR_PATTERN.matcher(srtItem);
        Matcher textMatcher = TEXT_PATTERN.matcher(srtItem);
        // Both a colour and a delimited text must be found, or the caller drops the cue.
        if (!colorMatcher.find() || !textMatcher.find())
            return false;
        // group(0) keeps the leading '#'.
        item.setColor(colorMatcher.group(0));
        String text = textMatcher.group(0);
        // Strips the '>' and '<' that the text pattern includes.
        item.setText(text.substring(1, text.length() - 1));
        return true;
    }

    public static List<TextNode> parseSubtitles(InputStream in) throws IOException {
        List<TextNode> subtitleTextNode = new ArrayList<>();
        // The input is decoded as UTF-8.
        InputStreamReader reader = new InputStreamReader(in, "utf-8");
        BufferedReader bufReader = new BufferedReader(reader);

        TextNode subtitleItem = null;
        // A null body means no cue is open; lines outside a cue, such as SRT counter lines, are
        // then ignored.
        StringBuffer subtitleBody = null;
        while (true) {
            String line = bufReader.readLine();
            if (line == null) {
                // This is the only exit from the loop. After a cue is closed at the end of input,
                // the next readLine returns null again with no cue open.
                if (subtitleBody == null)
                    break;
                // The end of the input closes an open cue the same way a blank line does.
                line = "";
            }
            // A timing line always starts a fresh cue and discards any unfinished body, even
            // without a blank line before it.
            if (line.contains(" -->")) {
                subtitleItem = new TextNode();
                String[] arr = line.split(" --> ");
                // Casting to int drops any fractional millisecond before TimeUtils.ms2s converts
                // the value.
                int start = (int) parseTimestamp(arr[0]);
                int end = (int) parseTimestamp(arr[1]);
                subtitleItem.setBegin(com.pelvovik.utils.TimeUtils.ms2s(start));
                subtitleItem.setEnd(com.pelvovik.utils.TimeUtils.ms2s(end));
                subtitleBody = new StringBuffer();
            } else if (subtitleBody != null) {
                if (line.isEmpty()) {
                    // A cue is kept only when begin is at least zero, end is strictly after begin
                    // and the body is not empty.
                    if (subtitleItem.getBegin() >= 0 && subtitleItem.getEnd() > subtitleItem.getBegin() && subtitleBody.length() > 0) {
                        String body = subtitleBody.toString();
                        // A body that both starts with "<font" and ends with "</font>" is parsed
                        // for styling. If that parse fails, the cue is dropped rather than kept as
                        // raw text.
                        if (body.startsWith("<font") && body.endsWith("</font>")) {
                            if (applyStyledText(body, subtitleItem)) {
                                subtitleTextNode.add(subtitleItem);
                            }
                        } else {
                            subtitleItem.setText(body);
                            subtitleTextNode.add(subtitleItem);
                        }
                    }
                    // Closes the cue, so later lines are ignored until the next timing line.
                    subtitleBody = null;
                } else {
                    // Body lines are joined with no separator. Text after the last blank line is
                    // closed at the end of the input.
                    subtitleBody.append(line);
                }
            }
        }
        return subtitleTextNode;
    }

    /**
     * Returns an empty list when the file is missing or reading throws an IOException, after
     * printing the stack trace.
     */
    public static List<TextNode> readSubtitleFile(String srtPath) {
        List<TextNode> subtitleTextNode = new ArrayList<>();
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(srtPath);
            subtitleTextNode = parseSubtitles(fin);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    // A failure while closing is ignored, so the parsed list is still returned.
                    fin.close();
                } catch (IOException e) {
                }
            }
        }
        return subtitleTextNode;
    }
}
