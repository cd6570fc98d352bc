package com.pelvovik.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A material list's sorts: a row per sort, a tap checking its row and reporting its index. */
@RunWith(RobolectricTestRunner.class)
public class RVSortAdapterTest {

    @Test
    public void theSortListShowsEachSortAndReportsTheTappedOne() {
        Context context = RuntimeEnvironment.getApplication();
        RVSortAdapter adapter = new RVSortAdapter();
        adapter.setItems(Arrays.asList(new ISortApi("1", "Hot"), new ISortApi("2", "New")));
        List<Integer> tapped = new ArrayList<>();
        adapter.setListener((index, item) -> tapped.add(index));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("New", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        assertEquals(Collections.singletonList(1), tapped);
        assertEquals(1, adapter.getChecked());
    }
}
