package com.pelvovik.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The track names: a row per name, a tap checking its row and reporting its name. */
@RunWith(RobolectricTestRunner.class)
public class TrackAdapterTest {

    @Test
    public void theTrackListShowsEachNameAndReportsTheTappedOne() {
        Context context = RuntimeEnvironment.getApplication();
        TrackAdapter adapter = new TrackAdapter();
        adapter.setItems(Arrays.asList("Video", "Music"));
        List<Object> tapped = new ArrayList<>();
        adapter.setListener((index, item) -> tapped.add(item));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Music", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        assertEquals(Collections.singletonList("Music"), tapped);
    }
}
