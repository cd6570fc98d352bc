/*
 * Lists two scene media of given durations and checks that the second row shows its length in
 * seconds. It then checks that a tap on that row hands the same media object to the click
 * listener.
 */
package com.pelvovik.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A template's media to replace: a row per media with its length, a tap reporting the media. */
@RunWith(RobolectricTestRunner.class)
public class ReplaceMediaAdapterTest {

    /**
     * A scene-type media whose duration is in milliseconds, as the 2500 to 2.5s check below bears
     * out.
     */
    private static ReplaceMedia scene(int durationMs) {
        ReplaceMedia media = new ReplaceMedia(ReplaceType.TypeScene);
        media.setDuration(durationMs);
        return media;
    }

    @Test
    public void theMediaListShowsEachMediaAndReportsTheTappedOne() {
        Context context = RuntimeEnvironment.getApplication();
        ReplaceMediaAdapter adapter = new ReplaceMediaAdapter(context, Glide.with(context), 48);
        ReplaceMedia second = scene(2500);
        adapter.setMediaList(Arrays.asList(scene(1000), second));
        List<ReplaceMedia> tapped = new ArrayList<>();
        adapter.setMediaClickListener((view, position, item) -> tapped.add(item));
        RecyclerView list = AdapterLists.laidOut(adapter);

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // 2500 ms shows as 2500 / 1000 = 2.5, followed by s.
        assertEquals("2.5s", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        row.performClick();
        // The list holds the very object built as second, the one the row was bound to.
        assertEquals(Collections.singletonList(second), tapped);
    }
}
