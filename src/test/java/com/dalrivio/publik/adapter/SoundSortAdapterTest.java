/*
 * Checks that every setItems call notifies observers with a full change, whether the new list has
 * two items, is empty or is null. It also checks that a null list leaves zero rows.
 */
package com.dalrivio.publik.adapter;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.model.IMusicApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The sound menu row: a new list, empty or not, redraws the rows shown. */
@RunWith(RobolectricTestRunner.class)
public class SoundSortAdapterTest {

    @Test
    public void anEmptyOrMissingListRedrawsTheOldRows() {
        SoundSortAdapter adapter = new SoundSortAdapter();
        int[] redraws = {0};
        // Counts only onChanged, the callback notifyDataSetChanged triggers; ranged item
        // notifications would not be counted here.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });

        adapter.setItems(new ArrayList<>(Arrays.asList(new IMusicApi("a"), new IMusicApi("b"))));
        adapter.setItems(new ArrayList<>());
        adapter.setItems(null);

        // Three calls, three full redraws.
        assertEquals(3, redraws[0]);
        assertEquals(0, adapter.getItemCount());
    }
}
