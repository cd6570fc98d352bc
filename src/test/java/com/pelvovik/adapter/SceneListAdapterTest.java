package com.pelvovik.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;
import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The scene strip's swipe: one that would leave fewer scenes than it keeps is refused. */
@RunWith(RobolectricTestRunner.class)
public class SceneListAdapterTest {

    @Test
    public void aRefusedSwipeRedrawsItsRow() {
        Context context = RuntimeEnvironment.getApplication();
        SceneListAdapter adapter = new SceneListAdapter(Glide.with(context));
        Scene first = VirtualVideo.createScene(), second = VirtualVideo.createScene();
        adapter.setScenes(Arrays.asList(first, second));
        List<Integer> redrawn = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                for (int i = 0; i < itemCount; i++) {
                    redrawn.add(positionStart + i);
                }
            }
        });

        // the second of the two scenes swiped away: it stays, and its row is drawn again in place
        adapter.onSwipe(1);

        assertEquals(2, adapter.getItemCount());
        assertEquals(Arrays.asList(1), redrawn);
    }
}
