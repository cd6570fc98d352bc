/*
 * Feeds SRT text through SubtitleParser.parseSubtitles and checks the TextNodes it returns: text,
 * begin and end in seconds, and a colour taken from a font tag. Cues that end before they start
 * are dropped, and a final cue is kept even without a trailing blank line.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;

import com.pelvovik.model.TextNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubtitleParserTest {

    @Test
    public void srtCuesBecomeTimedTextNodesAndBackwardCuesAreDropped() throws Exception {
        // Cue 2 uses '.' instead of ',' before the milliseconds in its start time and wraps its
        // text in a font tag; cue 3 ends at 8 s, before its start at 9 s.
        String srt = "1\n00:00:01,500 --> 00:00:03,000\nHello\n\n"
                + "2\n00:01:02.250 --> 00:01:04,000\n<font color=\"#FF0000\">Red</font>\n\n"
                + "3\n00:00:09,000 --> 00:00:08,000\nBackwards\n\n";
        List<TextNode> nodes = SubtitleParser.parseSubtitles(
                new ByteArrayInputStream(srt.getBytes(StandardCharsets.UTF_8)));

        // The backward cue is left out, so only two nodes remain.
        assertEquals(2, nodes.size());
        assertEquals("Hello", nodes.get(0).getText());
        assertEquals(1.5f, nodes.get(0).getBegin(), 1e-4);
        assertEquals(3f, nodes.get(0).getEnd(), 1e-4);
        assertEquals("Red", nodes.get(1).getText());
        // The font colour moves to the node's colour and the tag is stripped from its text.
        assertEquals("#FF0000", nodes.get(1).getColor());
        // 00:01:02.250 is 60 + 2 + 0.25 = 62.25 seconds.
        assertEquals(62.25f, nodes.get(1).getBegin(), 1e-4);
    }

    @Test
    public void theLastCueIsKeptWithoutATrailingBlankLine() throws Exception {
        // The string ends right after "Last", with no blank line closing the final cue.
        String srt = "1\n00:00:01,000 --> 00:00:02,000\nFirst\n\n"
                + "2\n00:00:03,000 --> 00:00:04,000\nLast";
        List<TextNode> nodes = SubtitleParser.parseSubtitles(
                new ByteArrayInputStream(srt.getBytes(StandardCharsets.UTF_8)));

        assertEquals(2, nodes.size());
        assertEquals("Last", nodes.get(1).getText());
        assertEquals(3f, nodes.get(1).getBegin(), 1e-4);
    }
}
