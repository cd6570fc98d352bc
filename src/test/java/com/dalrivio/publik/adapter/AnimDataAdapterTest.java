/*
 * Checks that clicking the item view of a freshly created row marks position 0 as checked and
 * passes 0 to the adapter's listener.
 */
package com.dalrivio.publik.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The animation rows: a tapped row is checked and reported. */
@RunWith(RobolectricTestRunner.class)
public class AnimDataAdapterTest {

    @Test
    public void aTappedRowIsCheckedAndReported() {
        Context context = RuntimeEnvironment.getApplication();
        AnimDataAdapter adapter = new AnimDataAdapter();
        // A one-element array lets the lambda store the reported position; -1 means no report
        // arrived.
        int[] reported = {-1};
        adapter.setListener((position, value) -> reported[0] = position);
        // The holder is created but never bound, so the click is handled at position 0.
        AnimDataAdapter.ItemViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);

        holder.itemView.performClick();

        assertEquals(0, adapter.getChecked());
        assertEquals(0, reported[0]);
    }
}
