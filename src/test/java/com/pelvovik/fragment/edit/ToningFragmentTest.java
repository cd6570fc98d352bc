/*
 * Tests of the editor's adjust panel on a 2000 ms test-made clip, run under Robolectric. The first
 * builds the editor by hand: it initialises the SDK, puts the clip in a scene, lets startEdit fire
 * its intent from a bare activity and builds EditActivity from that intent. It then walks the
 * menus to the HSL page, taps the saturation bar and reads the Hsl filter off the clip. The second
 * reaches the same panel through the base class's helpers, picks a split-tone highlight swatch and
 * checks the HighLightShadow filter's colours.
 */
package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ToningFragmentTest extends EditorPanelTest {

    @Test
    public void hslSetInTheEditorsAdjustPanelGoesOnTheClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is initialised with a working folder under external files before any scene is
        // made.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File video = TestMedia.mp4(new File(app.getFilesDir(), "toning.mp4"), 320, 240, 2000, false);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video.getAbsolutePath()));
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        // startEdit only fires an intent from the picker; Robolectric records it, and the next two
        // lines build the editor from it.
        AbstractEditActivity.startEdit(picker, new ArrayList<>(Collections.singletonList(scene)), null, 1);
        Intent opened = shadowOf(picker).getNextStartedActivity();
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();

        // the main menu's Edit, the clip menu's Adjust, then the panel's HSL page
        editor.findViewById(R.id.rb_edit).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_adjust).performClick();
        ShadowLooper.idleMainLooper();
        // The panel is looked up among the editor's fragments; if none is a ToningFragment the
        // variable stays null and the next view lookup throws.
        ToningFragment toning = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToningFragment) {
                toning = (ToningFragment) f;
            }
        }
        // The HSL page is opened inside the same ToningFragment, so its view tree holds both the
        // page and the ll_fragment container.
        toning.getView().findViewById(R.id.btn_hsl).performClick();
        ShadowLooper.idleMainLooper();
        // a tap at three quarters of the saturation bar (red, the first colour)
        ViewGroup hslPage = toning.getView().findViewById(R.id.ll_toning_hsl);
        assertEquals(View.VISIBLE, toning.getView().findViewById(R.id.ll_fragment).getVisibility());
        // The saturation bar is found by position: the page's third child row, then that row's
        // second child, so a layout reorder breaks this lookup.
        SeekBar saturation = (SeekBar) ((ViewGroup) hslPage.getChildAt(2)).getChildAt(1);
        // trackAt gives the x coordinate three quarters along the bar's track, which the down and
        // up events below use.
        float x = trackAt(saturation, 0.75f);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart, act as a tap that sets the bar at that
        // point.
        saturation.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, saturation.getHeight() / 2f, 0));
        saturation.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, saturation.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();

        VisualFilterConfig.Hsl hsl = null;
        // The clip's filter list is scanned for the Hsl config; the last match wins, and none
        // leaves hsl null.
        for (VisualFilterConfig config : editor.getSceneList().get(0).getAllMedia().get(0).getFilterList()) {
            if (config instanceof VisualFilterConfig.Hsl) {
                hsl = (VisualFilterConfig.Hsl) config;
            }
        }
        // Index 0 is red, the colour tapped; index 1 must stay exactly 0, so the tap changed one
        // colour alone.
        assertEquals(0.5f, hsl.getSaturation(0), 0.05f);
        assertEquals(0f, hsl.getSaturation(1), 0f);

        // back closes the advanced page first; the panel stays, and the clip keeps its toning
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, toning.getView().findViewById(R.id.ll_fragment).getVisibility());
        assertTrue(toning.isVisible());
        assertTrue(editor.getSceneList().get(0).getAllMedia().get(0).getFilterList().contains(hsl));
    }

    @Test
    public void aSplitToneSwatchTintsTheClipsHighlights() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The base class's openEditor and click replace the hand-built editor and fragment search
        // of the first test.
        EditActivity editor = openEditor(TestMedia.mp4(new File(app.getFilesDir(), "toning.mp4"), 320, 240, 2000, false));
        ToningFragment toning = click(editor, ToningFragment.class, R.id.rb_edit, R.id.btn_adjust);
        toning.getView().findViewById(R.id.btn_tone_separation).performClick();
        ShadowLooper.idleMainLooper();
        // the Highlights part, then its third swatch (yellow)
        toning.getView().findViewById(R.id.rb_toning_highlight).performClick();
        ((ViewGroup) toning.getView().findViewById(R.id.ll_toning_split_colors)).getChildAt(2).performClick();
        // Idling after the swatch tap lets the chosen colour reach the clip's filter list before
        // it is read.
        ShadowLooper.idleMainLooper();
        // findFirst().get() throws if no HighLightShadow filter was added, so a missing filter
        // fails the test.
        VisualFilterConfig.HighLightShadow tone = (VisualFilterConfig.HighLightShadow) clip(editor).getFilterList().stream()
                .filter(c -> c instanceof VisualFilterConfig.HighLightShadow).findFirst().get();
        // The highlight colour is asserted as a full-alpha ARGB value, and a shadow colour of 0
        // shows only the highlight part changed.
        assertEquals(0xFFFFCC00, tone.getHighlightColor());
        assertEquals(0, tone.getShadowColor());
    }
}
