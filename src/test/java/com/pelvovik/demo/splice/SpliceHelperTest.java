/*
 * Checks SpliceHelper's splice layouts and its clip maths under Robolectric. For each media count
 * from 2 to 9, every style offered must have one cell per media, no two cells may overlap by more
 * than rounding, and the cell areas must add up to 1. Together these mean the cells tile a unit
 * frame. The second test checks the clip for a source turned 90 degrees.
 */
package com.pelvovik.demo.splice;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.dalrivio.lite.model.SpliceStyle;
import com.dalrivio.publik.model.GridInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpliceHelperTest {

    @Test
    public void eachLayoutHasACellPerMediaAndTheCellsFillTheFrameWithoutOverlap() {
        SpliceHelper helper = new SpliceHelper();
        for (int count = 2; count <= 9; count++) {
            List<SpliceStyle> groups = helper.getSpliceGroups(RuntimeEnvironment.getApplication(), count);
            for (SpliceStyle group : groups) {
                List<GridInfo> cells = group.getGridInfoList();
                assertEquals(count, cells.size());
                float area = 0;
                for (int i = 0; i < cells.size(); i++) {
                    RectF cell = cells.get(i).getRect();
                    area += cell.width() * cell.height();
                    for (int j = i + 1; j < cells.size(); j++) {
                        // The copy matters because RectF.intersect overwrites its receiver;
                        // intersecting the layout's own rect would corrupt it for later pairs.
                        RectF other = new RectF(cells.get(j).getRect());
                        if (other.intersect(cell)) {
                            assertEquals(0f, other.width() * other.height(), 1e-5f);
                        }
                    }
                }
                // Since no pair overlaps, a total of 1 means no gap is left in the frame.
                assertEquals("count " + count, 1f, area, 1e-4f);
            }
        }
    }

    @Test
    public void theClipIsThePartOfTheTurnedSourceTheCellShows() {
        // a 200 x 100 source turned a quarter lies 100 wide and 200 high; drawn at twice its size
        // from (0, -100), the 200 x 200 cell shows the middle half of its height
        RectF picture = new RectF(0, -100, 200, 300);
        RectF clip = new SpliceHelper().computeClipRectF(200, 100, picture, new RectF(0, 0, 200, 200), 90);
        // The cell's top, 0, lies 100 into the 400-high picture, and 100 at half scale gives 50;
        // its bottom, 200, gives 300 / 2 = 150; its width, 200, gives 100.
        assertEquals(new RectF(0, 50, 100, 150), clip);
    }
}
