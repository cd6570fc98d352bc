/*
 * Opens the editor on a generated 2 s 320x240 clip and works the buttons of its play bar and title
 * bar. Assertions read views by id, the param handler's step and undo state, and private fields
 * reached by reflection (exportHelper, dragMediaView). Popups are reached as the application's
 * latest popup window. resetTurnedClip is shared by the lock test and the exit test, so both start
 * from a clip that was turned and reset, with one undo step recorded. Every click is followed by
 * idling the main looper so that posted view updates apply before anything is asserted.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvaza.VirtualVideoView;
import com.alvaza.models.VideoConfig;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.edit.SettingFragment;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.tradplus.ads.ExportSettingsPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The editor's play bar and title bar: export settings, exit, lock, full screen, reset, the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class EditorPlayBarTest extends EditorPanelTest {

    /**
     * Each call writes bar.mp4 and opens a fresh editor on it; the 2000 ms and 320x240 it uses are
     * behind the half-way seek to 1 s and the 4:3 checks below.
     */
    private EditActivity openOnVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return openEditor(TestMedia.mp4(new File(app.getFilesDir(), "bar.mp4"), 320, 240, 2000, false));
    }

    /** Taps a list seek bar laid out 300 px wide at {@code x}. */
    private static void tapSeekBar(View bar, float x) {
        // The bar is measured and laid out by hand at 300x60 px, so touch x values map onto a
        // known width whether or not it was laid out on screen.
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 300, 60);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same x, 50 ms apart, with y = 10 inside the 60 px height: a tap, not
        // a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Robolectric's shadow application keeps the last popup window shown; the editor's lock and
     * exit popups are only reachable this way.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void theSizeButtonsSettingsGoToTheLabelAndTheExportConfig() throws Exception {
        EditActivity editor = openOnVideo();
        TextView size = editor.findViewById(R.id.btn_size);
        // The label the editor shows before any setting is touched.
        assertEquals("720P", size.getText().toString());

        // The inherited click helper clicks the id and returns the shown fragment of the given
        // class.
        SettingFragment settings = click(editor, SettingFragment.class, R.id.btn_size);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_setting).getVisibility());
        View panel = settings.getView();
        // With four stops spread evenly over 300 px at 0, 100, 200 and 300, x = 200 falls on the
        // third; for five stops at 0, 75, 150, 225 and 300, x = 150 is the middle one.
        tapSeekBar(panel.findViewById(R.id.lsb_size), 200);   // 1080P, the third of four
        tapSeekBar(panel.findViewById(R.id.lsb_fps), 150);    // 30, the middle of five
        panel.findViewById(R.id.rb_profile_main).performClick();
        panel.findViewById(R.id.rb_video_format_mov).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1080P", size.getText().toString());

        // exportHelper is private to the activity, so reflection reads it, typed as the settings
        // panel that builds the export info and config.
        ExportSettingsPanel exportPanel = ReflectionHelpers.getField(editor, "exportHelper");
        ExportInfo info = exportPanel.getExportInfo();
        assertEquals(1080, info.getMinSide());
        assertEquals(30, info.getFps());
        // Expected encoder profile 2 after tapping the Main profile, and video type 1 after
        // tapping MOV.
        assertEquals(2, info.getEncoderProfile());
        assertEquals(1, info.getVideoType());
        VideoConfig config = exportPanel.getExportVideoConfig();
        // The config takes the chosen 1080 as its video width, and the 30 fps chosen on the bar as
        // its frame rate.
        assertEquals(1080, config.getVideoWidth());
        assertEquals(30, config.getVideoFrameRate());
        // The bit rate the config holds for these settings, 16,000,000 bits per second.
        assertEquals(16000000, config.getVideoEncodingBitRate());

        // back shuts the panel before anything else; the settings stay
        editor.onBackPressed();
        // Advances the main looper's clock by one second so the delayed tasks of the panel's
        // closing run before its visibility is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, editor.findViewById(R.id.setting_bg).getVisibility());
        assertFalse(editor.isFinishing());
        assertEquals("1080P", size.getText().toString());
    }

    /** The clip menu (step 1), the clip turned, then the play bar's reset: the clip fits the preview again, one undo step. */
    private static void resetTurnedClip(EditActivity editor) {
        // rb_edit opens the clip menu, which the handler reports as step 1.
        editor.findViewById(R.id.rb_edit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, editor.paramHandler.getStep());
        // The angle is set on the media directly, not through the UI, so no undo step is recorded
        // for it; the next assertion relies on that.
        clip(editor).setShowAngle(30);
        assertFalse(editor.paramHandler.hasUndo());
        editor.findViewById(R.id.btn_reset).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, clip(editor).getShowAngle());
        RectF fit = clip(editor).getShowRectF();
        View preview = editor.findViewById(R.id.linear_container);
        // In coordinates normalised to 0..1, left + right = 1 and top + bottom = 1 mean the fitted
        // rect is centred; a width or height of 1 means it touches two opposite edges.
        assertEquals(1f, fit.left + fit.right, 0.001f);
        assertEquals(1f, fit.top + fit.bottom, 0.001f);
        assertTrue(fit.width() == 1f || fit.height() == 1f);
        // the 320x240 clip keeps its 4:3 in the preview
        assertEquals(4f / 3, fit.width() * preview.getWidth() / (fit.height() * preview.getHeight()), 0.01f);
        // The reset, unlike the direct turn above it, records one undo step.
        assertTrue(editor.paramHandler.hasUndo());
    }

    @Test
    public void theLockResetAndFullScreenButtonsOfThePlayBar() throws Exception {
        EditActivity editor = openOnVideo();
        resetTurnedClip(editor);

        // lock: a popup whose switches lock the clip frame's size and angle
        assertTrue(editor.findViewById(R.id.btn_lock).isShown());
        editor.findViewById(R.id.btn_lock).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow lock = latestPopup();
        assertTrue(lock.isShowing());
        // dragMediaView is private, read by reflection to see the lock flags the popup's switches
        // set.
        EditDragMediaView drag = ReflectionHelpers.getField(editor, "dragMediaView");
        // Each switch toggles one lock on its own: size on leaves angle off until its own switch
        // is clicked.
        lock.getContentView().findViewById(R.id.cb_size).performClick();
        assertTrue(drag.isLockSize());
        assertFalse(drag.isLockAngle());
        lock.getContentView().findViewById(R.id.cb_angle).performClick();
        assertTrue(drag.isLockAngle());
        // Dismissed here so the full screen steps run with no popup showing.
        lock.dismiss();

        // full screen hides the bars and shows the full screen player; back brings them again
        editor.findViewById(R.id.btnFullScreen).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, editor.findViewById(R.id.titlebar_layout).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.rl_play).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_full_screen).getVisibility());
        // the 320x240 video asks for landscape
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, editor.getRequestedOrientation());
        // With the bars hidden, back leaves full screen before doing anything else; the
        // orientation goes back to portrait.
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.titlebar_layout).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.ll_full_screen).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, editor.getRequestedOrientation());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void theFullScreenTimeBarDraggedSeeksThePlayer() throws Exception {
        EditActivity editor = openOnVideo();
        editor.findViewById(R.id.btnFullScreen).performClick();
        ShadowLooper.idleMainLooper();
        // The time bar only has width once full screen has shown it; the drag below needs a real
        // track to compute a position.
        View bar = editor.findViewById(R.id.sb_time);
        assertTrue(bar.isShown() && bar.getWidth() > 0);

        // The inherited drag helper moves from the track's left padding to the x that trackAt
        // gives for half the track.
        drag(bar, bar.getPaddingLeft(), trackAt(bar, 0.5f));

        // half the 2 s video: the player at 1 s, its time shown
        VirtualVideoView player = editor.findViewById(R.id.vvp_video);
        // getCurrentPosition is in seconds here: half of 2 s is 1, within 0.02.
        assertEquals(1f, player.getCurrentPosition(), 0.02f);
        // getTime formats milliseconds the way the activity labels time, so the expected text
        // comes from the same formatter.
        assertEquals(editor.getTime(1000), ((TextView) editor.findViewById(R.id.tv_current_time)).getText().toString());
    }

    @Test
    public void backAfterAnEditAsksWhetherToLeave() throws Exception {
        EditActivity editor = openOnVideo();
        resetTurnedClip(editor);
        editor.onBackPressed();   // closes the clip menu
        ShadowLooper.idleMainLooper();
        // The second back, with the edit from resetTurnedClip recorded, opens the exit popup
        // instead of closing.
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        PopupWindow exit = latestPopup();
        assertTrue(exit.isShowing());

        // stay: the popup closes, the editor stays
        exit.getContentView().findViewById(R.id.exit).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(editor.isFinishing());

        // leave without saving: the editor closes, cancelled
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        PopupWindow again = latestPopup();
        // Each back builds a new popup instance, so identity tells the second prompt from the
        // first.
        assertTrue(again != exit && again.isShowing());
        again.getContentView().findViewById(R.id.unSave).performClick();
        // Leaving finishes the activity asynchronously, so waitFor polls isFinishing.
        waitFor(editor::isFinishing);
        // Leaving without saving sets RESULT_CANCELED on the editor.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void theNoviceButtonOpensTheTutorial() throws Exception {
        EditActivity editor = openOnVideo();
        View novice = editor.findViewById(R.id.ivNovice);
        assertTrue(novice.isShown());
        novice.performClick();
        ShadowLooper.idleMainLooper();
        // The inherited shown helper finds the fragment of that class among those the manager
        // shows.
        NoviceTutorialFragment tutorial = shown(editor.getSupportFragmentManager(), NoviceTutorialFragment.class);
        assertTrue(tutorial.getView().isShown());
        // its close hides it again, the button stays
        tutorial.getView().findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();
        // Closing hides the rlNovice container that holds the tutorial; the entry button itself is
        // still shown.
        assertEquals(View.GONE, editor.findViewById(R.id.rlNovice).getVisibility());
        assertTrue(novice.isShown());
    }
}
