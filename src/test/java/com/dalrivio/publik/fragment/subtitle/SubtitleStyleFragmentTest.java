/*
 * Checks that the subtitle style page hands a tapped preset to its listener and updates its own
 * controls. It also checks that the spacing tab shows its value again after a tab switch. The
 * `shown` helper attaches the page with a listener that ignores every callback except
 * `onPresetApplied`, which stores the preset in a one-slot array. Before each check, the tests lay
 * out the preset list or let the main looper run. This is needed because views and posted work are
 * otherwise not ready in Robolectric.
 */
package com.dalrivio.publik.fragment.subtitle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.subtitle.bean.SubtitleLayoutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The subtitle panel's style page: a tapped preset goes to the panel as its colours (a stroke
 * preset's stroke, a label preset's label), and the page then shows the text fully opaque.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleStyleFragmentTest {

    @Test
    public void tappedPresetsHandTheirColours() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-slot array lets the anonymous listener write the applied preset where the test can
        // read it.
        SubtitleLayoutInfo[] applied = new SubtitleLayoutInfo[1];
        SubtitleStyleFragment page = shown(host, applied);
        RecyclerView presets = page.getView().findViewById(R.id.rv_preset);
        // Raw ints carry no mode bits, so `MeasureSpec` reads them as UNSPECIFIED with sizes 4000
        // and 200.
        presets.measure(4000, 200);
        // A RecyclerView binds holders only on layout, and `findViewHolderForAdapterPosition`
        // returns null for positions not laid out; the wide bounds let position 8 get one too.
        presets.layout(0, 0, 4000, 200);

        // The first preset is a stroke preset: white text, a black stroke of width 2, no label
        // colour, and the opacity bar set back to 100.
        presets.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Color.WHITE, applied[0].getTextColor());
        assertEquals(Color.BLACK, applied[0].getStrokeColor());
        assertEquals(2.0f, applied[0].getStrokeWidth(), 0f);
        assertEquals(0, applied[0].getLabelColor());
        assertEquals(100, ((SeekBar) page.getView().findViewById(R.id.seekbar)).getProgress());

        // The preset at adapter position 8 carries style id 9 and is a label preset: a black label
        // and a stroke width of 0.
        presets.findViewHolderForAdapterPosition(8).itemView.performClick();
        assertEquals(9, applied[0].getStyleId());
        assertEquals(Color.WHITE, applied[0].getTextColor());
        assertEquals(Color.BLACK, applied[0].getLabelColor());
        assertEquals(0f, applied[0].getStrokeWidth(), 0f);
    }

    /** The style page shown over {@code host}, each preset it applies put in {@code applied[0]}. */
    private static SubtitleStyleFragment shown(AppCompatActivity host, SubtitleLayoutInfo[] applied) {
        SubtitleStyleFragment page = SubtitleStyleFragment.newInstance();
        page.setStyleListener(new SubtitleStyleFragment.StyleListener() {
            public void onColor(int color) { }
            public void onAlpha(float alpha) { }
            public void onStroke(int color, float strokeWidth) { }
            public boolean needLock() { return false; }
            public void onShadowProgress(int color, float radius, float distance, float angle, float alpha) { }
            public void onLabelColorChanged(int color) { }
            public void onBoldChanged(boolean isBold) { }
            public void onItalicChanged(boolean isItalic) { }
            public void onUnderlineChanged(boolean isUnderline) { }
            public void onAlignChanged(int h, int v) { }
            public void onSpacingChanged(float wordKerning, float lineSpacing) { }
            public void onPresetApplied(SubtitleLayoutInfo info) { applied[0] = info; }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Runs the work the page posts while attaching, so its lists and bars are filled before
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void spacingTabShowsANegativeSpacingInFullPercent() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The applied slot is never read here; only the spacing tab is checked.
        SubtitleStyleFragment page = shown(host, new SubtitleLayoutInfo[1]);

        page.getView().findViewById(R.id.rb_spacing).performClick();
        // Lets the spacing tab's posted setup run before its bar is touched.
        shadowOf(Looper.getMainLooper()).idle();
        // progress 5 is a line spacing of -0.5
        ((SeekBar) page.getView().findViewById(R.id.bar_line_spacing)).setProgress(5);
        // Leaving the tab and coming back makes the page set the label again from the kept value
        // rather than from the drag.
        page.getView().findViewById(R.id.rb_text).performClick();
        page.getView().findViewById(R.id.rb_spacing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A line spacing of -0.5 is shown as a whole percent: -0.5 × 100 gives "-50%".
        assertEquals("-50%", ((TextView) page.getView().findViewById(R.id.tv_line_spacing)).getText().toString());
    }
}
