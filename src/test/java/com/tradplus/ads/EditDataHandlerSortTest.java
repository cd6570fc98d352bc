package com.tradplus.ads;

import static org.junit.Assert.assertEquals;

import com.pelvovik.model.StickerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A scene dragged to another place on the timeline takes its stickers along, and the stickers of
 * the scenes it passed over make room (the editors' scene sort).
 */
@RunWith(RobolectricTestRunner.class)
public class EditDataHandlerSortTest {

    private static StickerInfo sticker(EditDataHandler data, int start) {
        StickerInfo info = new StickerInfo();
        info.setTimelineRange(start, start + 400);
        data.addSticker(info, false);
        return info;
    }

    @Test
    public void itemsFollowTheirSceneBothWays() {
        EditDataHandler data = new EditDataHandler(RuntimeEnvironment.getApplication(), null, null);
        // Scenes: A [0, 2000), B [2000, 5000), C [5000, 6000).
        StickerInfo onA = sticker(data, 500);
        StickerInfo onB = sticker(data, 2500);
        StickerInfo onC = sticker(data, 5200);

        // A goes after B: B [0, 3000), A [3000, 5000), as SortMoveTask hands it on.
        data.sortTimeData(0, 2000, 3000, 3000, 0, 2000);
        assertEquals(3500, onA.getStart());
        assertEquals(500, onB.getStart());
        assertEquals(5200, onC.getStart());

        // Then C goes first: C [0, 1000), B [1000, 4000), A [4000, 6000).
        data.sortTimeData(5000, 6000, -5000, 6000, 1000, -1000);
        assertEquals(200, onC.getStart());
        assertEquals(1500, onB.getStart());
        assertEquals(4500, onA.getStart());
    }
}
