/*
 * Opens the record screen through SdkEntry.textRecord as the launcher would, then walks the
 * inscription library. It opens the library, switches to the second type's tab and waits for that
 * type's page to load its rows. It then uses the first inscription and checks the screen's text
 * field and the library's visibility. Each step idles the main looper or polls, so fragment
 * transactions and list loading finish before the views are read.
 */
package com.pelvovik.demo.text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.text.fragment.InscriptionFragment;
import com.pelvovik.demo.text.fragment.InscriptionLibraryFragment;
import com.pelvovik.fragment.edit.EditorPanelTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Text animation -> record, opened as the launcher opens it: with no text yet, the library button
 * opens the inscription library of the bundled ve_inscription.json; its second type's tab shows that
 * type's page, and an inscription used there becomes the screen's text, one line a line, and the
 * library closes.
 */
@RunWith(RobolectricTestRunner.class)
public class InscriptionLibraryTest extends EditorPanelTest {

    @Test
    public void aUsedInscriptionBecomesTheText() throws Exception {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent the launcher would start is taken from the launcher's shadow and used to
        // build the screen, so the screen gets the same extras.
        SdkEntry.textRecord(launcher, 7);
        AudioActivity activity = Robolectric.buildActivity(AudioActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.btnExport).performClick();
        // Lets the library fragment's transaction commit, so shown can find it.
        ShadowLooper.idleMainLooper();
        InscriptionLibraryFragment library = shown(activity.getSupportFragmentManager(), InscriptionLibraryFragment.class);

        // laidOut gives the tab list its children; before layout, getChildAt would return null.
        RecyclerView tabs = laidOut(library.getView().findViewById(R.id.rv_sort));
        assertEquals("Seasons", ((TextView) tabs.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        tabs.getChildAt(1).findViewById(R.id.ll_sort).performClick();
        RecyclerView[] list = new RecyclerView[1];
        // Pages load asynchronously, and other types' pages may also exist, so only the resumed
        // page whose "type" argument is Seasons counts. The wait ends once that page shows two
        // rows.
        waitFor(() -> {
            for (Fragment page : library.getChildFragmentManager().getFragments()) {
                if (page instanceof InscriptionFragment && page.isResumed()
                        && "Seasons".equals(page.requireArguments().getString("type"))) {
                    list[0] = laidOut(page.getView().findViewById(R.id.rv_inscription));
                }
            }
            return list[0] != null && list[0].getChildCount() == 2;
        });
        list[0].getChildAt(0).findViewById(R.id.tv_use).performClick();
        ShadowLooper.idleMainLooper();

        // The first Seasons inscription arrives as two lines joined by a newline.
        assertEquals("The snow has gone.\nGreen comes back to the hills.",
                ((TextView) activity.findViewById(R.id.subtitle_et)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_inscription).getVisibility());
    }
}
