/*
 * Checks that the timeline store hands out the words running at the current time with their end
 * cut to that time, while the list it keeps holds the word's own end.
 */
package com.dalrivio.publik;

import static org.junit.Assert.assertEquals;

import com.pelvovik.model.WordInfoExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The editor's timeline: what shows at the current time. */
@RunWith(RobolectricTestRunner.class)
public class TimelineStoreTest {

    @Test
    public void aWordRunningAtTheCurrentTimeIsCutToNowAndTheStoredOneKeepsItsEnd() {
        TimelineStore store = new TimelineStore();
        WordInfoExt word = new WordInfoExt();
        word.setTimeline(1000, 4000);
        store.setWordInfos(Collections.singletonList(word));
        // 2500 falls inside the word's 1000 to 4000 span, so the word counts as running and is cut
        // to end at 2500.
        store.setCurrentTime(2500);

        List<WordInfoExt> shown = store.getWordInfosAtCurrentTime();

        assertEquals(1, shown.size());
        assertEquals(1000, shown.get(0).getStart());
        assertEquals(2500, shown.get(0).getEnd());
        assertEquals(4000, store.getWordInfos().get(0).getEnd());
    }
}
