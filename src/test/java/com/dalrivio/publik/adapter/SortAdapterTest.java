/*
 * Checks which drawable the sort adapter loads for the entry with id "0": while that entry is
 * selected it uses the first drawable string, and after another position is selected it uses the
 * second. Each side of the comparison is a Glide request. One is the request attached to the row's
 * icon; the other is made by ImageLoader for the expected resource on a spare view. They are
 * compared with isEquivalentTo.
 */
package com.dalrivio.publik.adapter;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.image.ImageLoader;
import com.pelvovik.model.ISortApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The sort row of the filter lists: the "none" entry (id "0") shows its drawables. */
@RunWith(RobolectricTestRunner.class)
public class SortAdapterTest {

    @Test
    public void theNoneEntryShowsItsCheckedIconOnlyWhileSelected() {
        Context context = RuntimeEnvironment.getApplication();
        SortAdapter adapter = new SortAdapter();
        ArrayList<ISortApi> items = new ArrayList<>();
        // The drawable resource ids are passed as decimal strings; setItems(items, 0) below
        // selects this entry.
        items.add(new ISortApi("0", Integer.toString(R.drawable.vepub_ve_edit_none_p),
                Integer.toString(R.drawable.vepub_ve_edit_none_n)));
        items.add(new ISortApi("1", "sort"));
        adapter.setItems(items, 0);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);

        adapter.onBindViewHolder(holder, 0);
        assertTrue(shown(holder).isEquivalentTo(loaded(context, R.drawable.vepub_ve_edit_none_p)));

        // With position 1 selected, rebinding position 0 should show the entry's unselected
        // drawable.
        adapter.setSelectedPosition(1);
        adapter.onBindViewHolder(holder, 0);
        assertTrue(shown(holder).isEquivalentTo(loaded(context, R.drawable.vepub_ve_edit_none_n)));
    }

    /**
     * Reads the request Glide stored on the icon view, which is the one the adapter last loaded
     * into it.
     */
    private static Request shown(RecyclerView.ViewHolder holder) {
        ImageView icon = holder.itemView.findViewById(R.id.sdv_none);
        return new DrawableImageViewTarget(icon).getRequest();
    }

    /**
     * Builds the expected request the same way on a fresh view, so both sides carry the same load
     * options.
     */
    private static Request loaded(Context context, int resId) {
        ImageView view = new ImageView(context);
        ImageLoader.loadResourceImage(view, resId);
        return new DrawableImageViewTarget(view).getRequest();
    }
}
