/*
 * Drags the first of three layers down one place and back, checking what the swap listener is told
 * at each step. It also checks that the order and the checked index end where they began.
 */
package com.pelvovik.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ParticleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The layer panel's drag: each step reports the dragged layer and the one it now sits by. */
@RunWith(RobolectricTestRunner.class)
public class LevelAdapterTest {

    @Test
    public void aDraggedLayerIsReportedWithItsNewNeighbourOrNullAtTheTop() {
        Context context = RuntimeEnvironment.getApplication();
        LevelAdapter adapter = new LevelAdapter(context, Glide.with(context));
        IPip first = new ParticleInfo(), second = new ParticleInfo(), third = new ParticleInfo();
        adapter.setPips(Arrays.asList(first, second, third), 0);
        List<IPip[]> swaps = new ArrayList<>();
        adapter.setOnPipSwapListener((a, b) -> swaps.add(new IPip[]{a, b}));

        // Order becomes second, first, third: the moved first is reported with second, the layer
        // it now sits by.
        adapter.onItemMove(0, 1);
        // Back to first, second, third: first is at the top with nothing above it, so its
        // neighbour is reported as null.
        adapter.onItemMove(1, 0);

        assertSame(first, swaps.get(0)[0]);
        assertSame(second, swaps.get(0)[1]);
        assertSame(first, swaps.get(1)[0]);
        assertNull(swaps.get(1)[1]);
        assertEquals(0, adapter.getChecked());
        assertSame(first, adapter.getPip(0));
    }
}
