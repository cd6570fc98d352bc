/*
 * Binds two downloaded templates, each with a data path, to a RecyclerView and taps the same row
 * twice. The first tap is expected to reach the selection listener and not the reselect listener.
 * The second is expected to reach the reselect listener once.
 */
package com.dalrivio.lite.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.camera.model.AETemplateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The music album's template list: a tap on a downloaded template selects it, a second tap reselects it. */
@RunWith(RobolectricTestRunner.class)
public class MusicAEAdapterTest {

    @Test
    public void aTapOnADownloadedTemplateSelectsItAndOnlyASecondTapReselectsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The second argument is a supplier that builds a new empty HashMap each time it is asked.
        MusicAEAdapter adapter = new MusicAEAdapter(app, HashMap::new, Glide.with(app));
        List<AETemplateInfo> templates = new ArrayList<>();
        for (String name : new String[]{"Sea", "Sky"}) {
            AETemplateInfo info = new AETemplateInfo();
            info.setName(name);
            info.setDataPath("/data/ae/" + name);
            templates.add(info);
        }
        adapter.setTemplates(templates, 0);
        List<Integer> selected = new ArrayList<>();
        // Records the index of each selection, so its size counts the taps that selected.
        adapter.setListener((index, item) -> selected.add(index));
        int[] reselected = new int[1];
        // The reselect listener is set through a static method on the adapter class, not on this
        // instance.
        MusicAEAdapter.setReselectListener(() -> reselected[0]++);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);

        // Row 1 is "Sky", the template the current index 0 does not point at.
        row(list, 1).performClick();

        assertEquals(1, selected.size());
        assertEquals(0, reselected[0]);
        row(list, 1).performClick();
        assertEquals(1, reselected[0]);
    }

    /**
     * Measures and lays out the list at 480 by 800 so the adapter binds its rows. Without a layout
     * pass the list has no children, and findViewHolderForAdapterPosition returns null.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
