/*
 * Checks that one recognizer result line becomes a TextNode whose begin and end are in seconds and
 * whose text is in simplified characters.
 */
package com.pelvovik.whisper;

import static org.junit.Assert.assertEquals;

import com.pelvovik.model.TextNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultTextTest {

    @Test
    public void recognizerLineGivesTimesInMsAndSimplifiedText() {
        // start|end in hundredths of a second, then the text in traditional characters
        TextNode node = new ResultText("150|320|這是語音識別的結果").toTextNode();
        assertEquals("这是语音识别的结果", node.getText());
        // 150 hundredths of a second gives 1.5 s, and 320 gives 3.2 s.
        assertEquals(1.5f, node.getBegin(), 0.001f);
        assertEquals(3.2f, node.getEnd(), 0.001f);
    }
}
