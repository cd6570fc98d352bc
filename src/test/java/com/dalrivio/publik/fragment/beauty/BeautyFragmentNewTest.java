/*
 * Checks that the beauty panel sends seek-bar drags to its host controller and remembers the level
 * it shows for each item. The `shown` helper attaches the panel with a stub controller. The stub
 * records each `setLevel` call as "index:level", returns the same face object from `getParams`,
 * and reads every level back as 0. The tests then tick an item's radio button and call the bar's
 * listener directly, as a user drag would. For each drag they check either the recorded string,
 * the face's own value, or the bar's restored progress.
 */
package com.dalrivio.publik.fragment.beauty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.dalrivio.publik.R;
import com.tradplus.ads.BeautyFace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The beauty panel over a host that applies the levels: a drag on the whitening item sets level 2
 * to the bar's fraction; on big eyes it goes to the face's parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyFragmentNewTest {

    @Test
    public void handsTheDraggedLevelToTheHost() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Handed back by the stub's `getParams`, so the big-eye check below reads the value the
        // panel wrote on this same object.
        BeautyFace face = new BeautyFace(1, 1f, new RectF(0.2f, 0.2f, 0.6f, 0.6f), new PointF[0]);
        List<String> levels = new ArrayList<>();
        shown(activity, face, levels);

        ((RadioButton) activity.findViewById(R.id.btn_whitening)).setChecked(true);
        SeekBar bar = activity.findViewById(R.id.sb_degree);
        bar.setMax(100);
        // Calls the bar's listener directly with fromUser true, as a drag would; 30 of a max of
        // 100 is the fraction 0.3, which the stub records as "2:0.3".
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
        // Only the last entry is checked, so any level the panel sets while attaching or switching
        // items does not matter.
        assertEquals("2:0.3", levels.get(levels.size() - 1));

        ((RadioButton) activity.findViewById(R.id.btn_big_eye)).setChecked(true);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 80, true);
        // 80 of 100 is 0.8, and it lands on the face returned by `getParams`, not in the recorded
        // levels.
        assertEquals(0.8f, face.getBigEyes(), 1e-6);
    }

    /** The panel shown over {@code activity}, its host applying {@code face} and noting each level set. */
    private static void shown(FragmentActivity activity, BeautyFace face, List<String> levels) {
        BeautyFragmentNew fragment = BeautyFragmentNew.newInstance();
        // Stub host: it keeps no state of its own beyond appending to `levels`.
        fragment.setController(new BeautyFragmentNew.BeautyController() {
            @Override
            public float getLevel(int index) {
                // Every level reads back as 0, so any non-zero progress the panel shows later must
                // come from the panel itself.
                return 0;
            }

            @Override
            public void setLevel(float f, int index) {
                // Recorded as index first, then the float's default string form, e.g. index 2 and
                // 0.3f give "2:0.3".
                levels.add(index + ":" + f);
            }

            @Override
            public void refresh() {
            }

            @Override
            public BeautyFace getParams() {
                return face;
            }

            @Override
            public int getFaceCount() {
                return 1;
            }

            @Override
            public void reset() {
            }
        });
        // `commitNow` attaches the fragment at once, so its views can be found on the activity
        // straight after this call.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Called only after the view exists, since the panel's views are needed for the refresh.
        fragment.refreshAll();
    }

    @Test
    public void detailLevelIsShownAgainAfterAnotherItem() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shown(activity, new BeautyFace(1, 1f, new RectF(0.2f, 0.2f, 0.6f, 0.6f), new PointF[0]), new ArrayList<>());

        SeekBar bar = activity.findViewById(R.id.sb_degree);
        bar.setMax(100);
        ((RadioButton) activity.findViewById(R.id.btn_detail)).setChecked(true);
        // Sets 80 on the detail item; the host stub would answer 0, so the 80 checked below has to
        // be kept by the panel across the item switch.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 80, true);
        ((RadioButton) activity.findViewById(R.id.btn_whitening)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.btn_detail)).setChecked(true);
        // the bar comes back where the user left it
        assertEquals(80, bar.getProgress());
    }
}
