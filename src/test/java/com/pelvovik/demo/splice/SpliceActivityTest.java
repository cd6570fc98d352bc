/*
 * Runs the splice screen on clips made by the engine. Before each test, the engine is initialized
 * and two clips are written whose lengths, 2000 and 3000, set the time bar; twoClips packs them
 * into the extra_media_list the screen reads. One test goes the whole way: launcher splice menu,
 * media picker, splice screen, editor, and back to the launcher's preview. The other tests build
 * SpliceActivity directly and check replacing a cell, layout and ratio, the exported blend,
 * swapping cells by drag, and refusing a single clip. loaded polls until both cells exist before a
 * test touches the screen, and each test destroys its controllers at the end.
 */
package com.pelvovik.demo.splice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.alvaza.AlvaZa;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.models.UniformParam;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.ve.demo.XPreviewActivity;
import com.ve.proxy.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpliceActivityTest {
    /**
     * Written fresh before each test and used by twoClips and by the launcher test.
     */
    private File shortClip;
    private File longClip;

    @Before
    public void startEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initializes the engine under a ve folder of the app's external files, before the clips
        // are written.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        shortClip = TestMedia.mp4(new File(app.getFilesDir(), "short.mp4"), 640, 360, 2000, true);
        longClip = TestMedia.mp4(new File(app.getFilesDir(), "long.mp4"), 360, 640, 3000, false);
    }

    @Test
    public void twoPickedClipsAreSplicedAndTheEditedWorkComesBackToTheLauncher() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Chooses the splice entry by its menu title string.
        launcher.onMenu(launcher.getString(com.ve.demo.R.string.splice));
        ShadowLooper.idleMainLooper();
        // The launcher first opens the media picker, which is answered below with both clips as if
        // they had been picked.
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SelectMediaActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<MediaObject> picked = new ArrayList<>(Arrays.asList(
                new MediaObject(launcher, shortClip.getAbsolutePath()), new MediaObject(launcher, longClip.getAbsolutePath())));
        // The picked list goes back under extra_media_list, the same key twoClips uses.
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_list", picked));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult opened = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(SpliceActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The launcher starts the splice screen with request code 102, and later receives its
        // result under that code.
        assertEquals(102, opened.requestCode);

        ActivityController<SpliceActivity> controller = Robolectric.buildActivity(SpliceActivity.class, opened.intent).setup();
        SpliceActivity splice = loaded(controller);
        // side by side, each clip plays through the longest one's time
        SeekBar time = splice.findViewById(R.id.sb_time);
        // The max is 3000, the longer of the 2000 and 3000 clips.
        assertEquals(3000, time.getMax());

        splice.findViewById(R.id.btnExport).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(splice).getNextStartedActivityForResult();
        assertEquals("com.pelvovik.activity.EditActivity", editor.intent.getComponent().getClassName());
        // 0x66 is 102, the same code the launcher used for the splice screen.
        assertEquals(0x66, editor.requestCode);
        assertTrue(editor.intent.getBooleanExtra("typesetting", false));
        ArrayList<Scene> scenes = editor.intent.getParcelableArrayListExtra("intent_extra_scene");
        ArrayList<CollageInfo> over = editor.intent.getParcelableArrayListExtra("intent_extra_collections");
        // Compared as sets, so the test does not fix which clip becomes the scene and which goes
        // over it.
        assertEquals(new HashSet<>(Arrays.asList(shortClip.getAbsolutePath(), longClip.getAbsolutePath())),
                new HashSet<>(Arrays.asList(scenes.get(0).getAllMedia().get(0).getMediaPath(),
                        over.get(0).getMediaObject().getMediaPath())));
        // the editor opens on the splice: the first cell's clip, the other over it
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class, editor.intent).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(1, edit.get().getSceneList().size());
        assertEquals(1, edit.get().getPips().size());
        // The editor is torn down before the splice result is sent.
        edit.pause().stop().destroy();

        // An OK result carrying edit_result finishes the splice screen; its result is then handed
        // to the launcher as the answer to request 102.
        shadowOf(splice).receiveResult(editor.intent, Activity.RESULT_OK,
                new Intent().putExtra("edit_result", longClip.getAbsolutePath()));
        assertTrue(splice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splice).getResultCode());
        shadowOf(launcher).receiveResult(opened.intent, shadowOf(splice).getResultCode(), shadowOf(splice).getResultIntent());
        ShadowLooper.idleMainLooper();
        Intent preview = shadowOf(launcher).getNextStartedActivity();
        assertEquals(XPreviewActivity.class.getName(), preview.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    /**
     * @return the screen once its two cells are built and its player a second later (the clips
     * are bound on pool threads first)
     */
    private static SpliceActivity loaded(ActivityController<SpliceActivity> controller) throws InterruptedException {
        SpliceActivity splice = controller.get();
        ExtDragLayout cells = splice.findViewById(R.id.spliceParent);
        // Polls for up to 60 s of wall time, sleeping 20 ms and running main-looper tasks each
        // round, because the clips are bound on pool threads first.
        long end = System.currentTimeMillis() + 60000;
        while (cells.getChildCount() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Then advances the main looper's clock by 2 s, so tasks posted with a delay also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Fails if the 60 s ran out before both cells appeared.
        assertEquals(2, cells.getChildCount());
        return splice;
    }

    @Test
    public void aCellsMediaIsReplacedFromItsMenuAndTheTimeFollowsTheLongestClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This clip is 5000 long, longer than both others, so putting it in a cell must raise the
        // bar's max.
        File longest = TestMedia.mp4(new File(app.getFilesDir(), "longest.mp4"), 640, 640, 5000, true);
        ActivityController<SpliceActivity> controller = Robolectric.buildActivity(SpliceActivity.class, twoClips()).setup();
        SpliceActivity splice = loaded(controller);
        VideoPreviewLayout cell = (VideoPreviewLayout) ((ExtDragLayout) splice.findViewById(R.id.spliceParent)).getChildAt(0);
        // Tapping the cell's image opens its popup menu; the replace entry then starts the picker.
        cell.getDragZoomImageView().performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.splice_menu_replace).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(splice).getNextStartedActivityForResult();
        assertEquals(SelectMediaActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker's answer goes under album_result, not extra_media_list.
        shadowOf(splice).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("album_result",
                new ArrayList<>(Arrays.asList(new MediaObject(app, longest.getAbsolutePath())))));
        SeekBar time = splice.findViewById(R.id.sb_time);
        long end = System.currentTimeMillis() + 60000;
        // Polls the same way loaded does, until the max reaches 5000 or 60 s pass.
        while (time.getMax() != 5000 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(5000, time.getMax());
        assertEquals(longest.getAbsolutePath(), cell.getBindGrid().getMediaObject().getMediaPath());
        controller.pause().stop().destroy();
    }

    @Test
    public void theLayoutAndRatioChosenInThePanelPlaceTheCells() throws Exception {
        ActivityController<SpliceActivity> controller = Robolectric.buildActivity(SpliceActivity.class, twoClips()).setup();
        SpliceActivity splice = loaded(controller);
        ExtDragLayout cells = splice.findViewById(R.id.spliceParent);
        // the second layout: one above the other
        ((LinearLayout) splice.findViewById(R.id.splice_mode_list)).getChildAt(1).performClick();
        // One second of looper time lets the new layout be applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < cells.getChildCount(); i++) {
            RectF shown = ((VideoPreviewLayout) cells.getChildAt(i)).getBindGrid().getMediaObject().getShowRectF();
            // Each cell's shown rect is in fractions of the frame: close to full width and close
            // to half the height, at 0.99 by 0.49.
            assertEquals(0.99f, shown.width(), 0.01f);
            assertEquals(0.49f, shown.height(), 0.01f);
        }
        splice.findViewById(R.id.btn_splice_proportion).performClick();
        // 9:16
        ((RadioGroup) splice.findViewById(R.id.splice_ratios)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The preview frame holds width over height, so 9:16 gives 0.5625.
        assertEquals(9 / 16.0, ((PreviewFrameLayout) splice.findViewById(R.id.previewFrame)).getAspectRatio(), 1e-4);
        // Changing the ratio keeps both cells.
        assertEquals(2, cells.getChildCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void theBlendFadesEachCellOnlyAlongTheSideItSharesAndGoesOutWithTheExport() throws Exception {
        ActivityController<SpliceActivity> controller = Robolectric.buildActivity(SpliceActivity.class, twoClips()).setup();
        SpliceActivity splice = loaded(controller);
        splice.findViewById(R.id.btn_blend).performClick();
        SeekBar strength = splice.findViewById(R.id.splice_blend_bar);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand
        // to apply the progress of 40.
        strength.setProgress(40);
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        splice.findViewById(R.id.btnExport).performClick();
        Intent editor = shadowOf(splice).getNextStartedActivityForResult().intent;
        // The export carries one effect per cell under intent_extra__effect, with a double
        // underscore.
        ArrayList<ExtEffectInfo> effects = editor.getParcelableArrayListExtra("intent_extra__effect");
        assertEquals(2, effects.size());
        // side by side: the left cell fades on its right, the right one on its left, by 0.4 of the widest fade
        assertEquals(Arrays.asList(0f, 0f, 0.2f, 0f), feathers(effects.get(0)));
        // Since 0.2 is asserted as 0.4 of the widest fade, the widest fade is 0.5. The first value
        // is the left side and the third the right.
        assertEquals(Arrays.asList(0.2f, 0f, 0f, 0f), feathers(effects.get(1)));
        controller.pause().stop().destroy();
    }

    @Test
    public void aCellHeldAndDroppedOnAnotherSwapsTheirMedia() throws Exception {
        ActivityController<SpliceActivity> controller = Robolectric.buildActivity(SpliceActivity.class, twoClips()).setup();
        SpliceActivity splice = loaded(controller);
        ExtDragLayout cells = splice.findViewById(R.id.spliceParent);
        VideoPreviewLayout left = (VideoPreviewLayout) cells.getChildAt(0);
        VideoPreviewLayout right = (VideoPreviewLayout) cells.getChildAt(1);
        String leftMedia = left.getBindGrid().getMediaObject().getMediaPath();
        String rightMedia = right.getBindGrid().getMediaObject().getMediaPath();
        // Pressed at a quarter of the width, inside the left cell, and dropped at three quarters,
        // inside the right one.
        float y = cells.getHeight() / 2f;
        float fromX = cells.getWidth() / 4f;
        float toX = cells.getWidth() * 3 / 4f;
        cells.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Holds past the long-press timeout so the press becomes a drag before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The down event is at time 0; the move at 700 ms and the release at 800 ms come after the
        // hold.
        cells.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_MOVE, toX, y, 0));
        cells.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(rightMedia, left.getBindGrid().getMediaObject().getMediaPath());
        assertEquals(leftMedia, right.getBindGrid().getMediaObject().getMediaPath());
        controller.pause().stop().destroy();
    }

    /**
     * Takes the first keyframe's value of each uniform, in the effect's own order.
     */
    private static List<Float> feathers(ExtEffectInfo effect) {
        List<Float> values = new ArrayList<>();
        for (UniformParam param : effect.getUniformParamList()) {
            values.add(param.getFrameArray().get(0).value);
        }
        return values;
    }

    /**
     * Both setUp clips, in order: short, then long.
     */
    private Intent twoClips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(app, SpliceActivity.class).putParcelableArrayListExtra("extra_media_list",
                new ArrayList<>(Arrays.asList(new MediaObject(app, shortClip.getAbsolutePath()),
                        new MediaObject(app, longClip.getAbsolutePath()))));
    }

    @Test
    public void oneClipIsNoSpliceAndClosesTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SpliceActivity.class).putParcelableArrayListExtra("extra_media_list",
                new ArrayList<>(Arrays.asList(new MediaObject(app, shortClip.getAbsolutePath()))));
        // Only create is run, since the screen finishes during it.
        SpliceActivity splice = Robolectric.buildActivity(SpliceActivity.class, intent).create().get();
        assertTrue(splice.isFinishing());
        // the refusal is told in a toast, shown from a pool thread
        long end = System.currentTimeMillis() + 60000;
        // Polls up to 60 s for the toast, then requires exactly one.
        while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
