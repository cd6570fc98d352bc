/*
 * Shows two sorts in a laid-out list and taps the second row. It then checks that the row shows
 * its name, that the listener got index 1 and that the adapter now counts row 1 as checked.
 */
package com.pelvovik.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A material list's sorts: a row per sort, a tap checking its row and reporting its index. */
@RunWith(RobolectricTestRunner.class)
public class RVSortAdapterTest {

    @Test
    public void theSortListShowsEachSortAndReportsTheTappedOne() {
        RVSortAdapter adapter = new RVSortAdapter();
        adapter.setItems(Arrays.asList(new ISortApi("1", "Hot"), new ISortApi("2", "New")));
        List<Integer> tapped = new ArrayList<>();
        adapter.setListener((index, item) -> tapped.add(index));
        RecyclerView list = AdapterLists.laidOut(adapter);

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("New", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        assertEquals(Collections.singletonList(1), tapped);
        // The same tap both reports the row and makes it the checked one.
        assertEquals(1, adapter.getChecked());
    }
}
