/*
 * Builds a folder adapter over two named folders with no images and lays it out in a 480 x 800
 * list. It then checks the second row's name and count before tapping it. The click listener
 * collects what it is given, so the test can check that only the tapped folder was reported, once.
 */
package com.pelvovik.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.pelvovik.R;
import com.pelvovik.listener.ImageListProvider;
import com.pelvovik.model.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The gallery's folder list: a row per folder, a tap reporting its folder. */
@RunWith(RobolectricTestRunner.class)
public class DirAdapterTest {

    /**
     * A folder with the given title and an empty image list, so its count row is expected to read
     * 0.
     */
    private static ImageListProvider folder(String title) {
        return new ImageListProvider() {
            @Override
            public List<ImageItem> getImages() {
                return new ArrayList<>();
            }

            @Override
            public String getImageTitle() {
                return title;
            }
        };
    }

    @Test
    public void theFolderListShowsEachFolderAndReportsTheTappedOne() {
        Context context = RuntimeEnvironment.getApplication();
        DirAdapter adapter = new DirAdapter(context, new GalleryImageFetcher(context, 100));
        ImageListProvider camera = folder("Camera"), downloads = folder("Downloads");
        adapter.setDirs(Arrays.asList(camera, downloads));
        List<Object> tapped = new ArrayList<>();
        adapter.setOnItemClickListener((index, item) -> tapped.add(item));
        // The layout creates the row holders; without it findViewHolderForAdapterPosition would
        // return null.
        RecyclerView list = AdapterLists.laidOut(adapter);

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Downloads", ((TextView) row.findViewById(R.id.tvDirName)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.tvDirNum)).getText().toString());
        row.performClick();
        assertEquals(Collections.singletonList(downloads), tapped);
    }
}
