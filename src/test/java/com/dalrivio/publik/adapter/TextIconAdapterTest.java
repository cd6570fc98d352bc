/*
 * Checks that the progress given to updateProgress reaches only the checked row's icon, while
 * other rows show 100. Row 1, once it becomes the checked row, still shows 100. Each holder's icon
 * is swapped for a ProgressIcon that records the last value passed to setProgress, and the tests
 * read that value after binding.
 */
package com.dalrivio.publik.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.dalrivio.publik.model.TextIconItem;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The icon row: the checked row keeps the progress reported for it. */
@RunWith(RobolectricTestRunner.class)
public class TextIconAdapterTest {

    @Test
    public void theCheckedRowKeepsItsProgressWhenOtherRowsAreBound() {
        Context context = RuntimeEnvironment.getApplication();
        TextIconAdapter adapter = new TextIconAdapter(context, Glide.with(context));
        adapter.setItems(new ArrayList<>(Arrays.asList(
                new TextIconItem("a", "a.png"), new TextIconItem("b", "b.png"))), 0);
        // Progress 40 is reported for row 0, the row checked by setItems(…, 0).
        adapter.updateProgress(0, 40);
        FrameLayout parent = new FrameLayout(context);
        TextIconAdapter.TextIconHolder other = holder(adapter, parent);
        TextIconAdapter.TextIconHolder checked = holder(adapter, parent);

        // Both holders come from the same parent; row 1 is bound first so row 0's value is the
        // last one set in the adapter.
        adapter.onBindViewHolder(other, 1);
        adapter.onBindViewHolder(checked, 0);

        assertEquals(100, ((ProgressIcon) other.icon).shown);
        assertEquals(40, ((ProgressIcon) checked.icon).shown);

        // After the check moves to row 1, rebinding row 1 is expected to show 100.
        adapter.selectPosition(1);
        adapter.onBindViewHolder(other, 1);
        assertEquals(100, ((ProgressIcon) other.icon).shown);
    }

    private static TextIconAdapter.TextIconHolder holder(TextIconAdapter adapter, FrameLayout parent) {
        TextIconAdapter.TextIconHolder holder = adapter.onCreateViewHolder(parent, 0);
        // Replaces the icon after creation so the bind calls set progress on the recording view.
        holder.icon = new ProgressIcon(parent.getContext());
        return holder;
    }

    /** The row's icon, keeping the progress last set on it. */
    private static class ProgressIcon extends ExtRoundRectSimpleDraweeView {
        /**
         * Stays -1 until setProgress is called, so an icon never set fails the checks.
         */
        int shown = -1;

        ProgressIcon(Context context) {
            super(context);
        }

        @Override
        public void setProgress(int progress) {
            super.setProgress(progress);
            shown = progress;
        }
    }
}
