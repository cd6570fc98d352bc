/*
 * Lists two word media and taps the second row's item area twice, recording every callback the
 * adapter makes, in order. The first tap is expected only to select the row. The second, on the
 * now selected row, is expected only to ask for an edit; no preview call is expected.
 */
package com.pelvovik.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A template's texts to replace: a row per text, a first tap selecting it, a second asking to edit it. */
@RunWith(RobolectricTestRunner.class)
public class ReplaceTextAdapterTest {

    /**
     * A word-type media holding one text, the text its row is expected to show.
     */
    private static ReplaceMedia text(String words) {
        ReplaceMedia media = new ReplaceMedia(ReplaceType.TypeWord);
        WordInfoExt word = new WordInfoExt();
        word.setText(words);
        media.getAddTextList().add(word);
        return media;
    }

    @Test
    public void theTextListShowsEachTextAndATappedOneIsSelectedThenEdited() {
        Context context = RuntimeEnvironment.getApplication();
        ReplaceTextAdapter adapter = new ReplaceTextAdapter(Glide.with(context), 48);
        adapter.setMediaList(Arrays.asList(text("Hello"), text("World")));
        List<String> told = new ArrayList<>();
        adapter.setOnTextActionListener(new ReplaceTextAdapter.OnTextActionListener() {
            @Override
            public void onItemSelected(int position, ReplaceMedia info) {
                told.add("selected " + position);
            }

            @Override
            public void onPreviewClick(View view, int position, ReplaceMedia info) {
                told.add("preview " + position);
            }

            @Override
            public void onEditClick(View view, int position, ReplaceMedia info) {
                told.add("edit " + position);
            }
        });
        RecyclerView list = AdapterLists.laidOut(adapter);

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("World", ((TextView) row.findViewById(R.id.tv_word)).getText().toString());
        row.findViewById(R.id.ll_item).performClick();
        // Lays the list out again so a change the selection announced is bound before the row is
        // used again.
        AdapterLists.layOut(list);
        // The holder is looked up anew, as the new layout may have rebound or replaced the one
        // found before.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_item).performClick();
        // Order matters: the selection first, then the edit, both for position 1.
        assertEquals(Arrays.asList("selected 1", "edit 1"), told);
    }
}
