/*
 * Shows two track names in a laid-out list. It then checks that the second row shows its name and
 * that a tap on that row reports the name, once, to the listener.
 */
package com.pelvovik.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The track names: a row per name, a tap checking its row and reporting its name. */
@RunWith(RobolectricTestRunner.class)
public class TrackAdapterTest {

    @Test
    public void theTrackListShowsEachNameAndReportsTheTappedOne() {
        TrackAdapter adapter = new TrackAdapter();
        adapter.setItems(Arrays.asList("Video", "Music"));
        List<Object> tapped = new ArrayList<>();
        // The listener gets the row's item, here the name string, and keeps it in the order of
        // taps.
        adapter.setListener((index, item) -> tapped.add(item));
        RecyclerView list = AdapterLists.laidOut(adapter);

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Music", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        assertEquals(Collections.singletonList("Music"), tapped);
    }
}
