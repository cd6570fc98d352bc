/*
 * Drives the crop and extract-sound activities through their views under Robolectric, then reads
 * by reflection what each handed to its export. setUp runs before each test: it initialises the
 * SDK, points the export's save path at a fresh "out" folder, reports free storage for the
 * temporary folder and clears earlier toasts. Each test sets options with taps and drags, then
 * calls exportAndWait, which taps the title bar's export and polls until the failure toast
 * appears. Only after that are the activity's fields read, so they hold what the export was given.
 */
package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.crop.CropView;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.dalrivio.publik.utils.DialogToastHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * What the crop and extract-sound tools hand to their export: the crop of a turned video at a
 * picked ratio, mapped back onto the source; the sound's picked format and trimmed stretch. Both
 * exports end at the licence's refusal (tested in CropActivityTest, ExtractSoundActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ToolOptionsTest {
    /**
     * A new temporary folder for each test, removed afterwards; it holds the generated clip and
     * the export's "out" folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    /**
     * Runs once for the class, before any test constructs engine objects that rely on the native
     * library.
     */
    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /**
     * Initialises the SDK before getSdkService is called on the next lines; the credential strings
     * and the empty callback only let initialisation complete.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestMedia.addAvcEncoder();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(folder.newFolder("out").getAbsolutePath()).get(), null);
        // Robolectric reports 100000 blocks on the temporary folder's file system, 90000 of them
        // free and available, so a storage-space check on it does not stop the export.
        ShadowStatFs.registerStats(folder.getRoot(), 100000, 90000, 90000);
        // Clears toasts left by an earlier test; without this, exportAndWait's loop could stop at
        // once on an old toast.
        ShadowToast.reset();
    }

    @Test
    public void turnedVideosRatioCropIsHandedToTheExportOnTheSource() throws Exception {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, TestMedia.mp4(folder.newFile("clip.mp4"), 1280, 720, 3000, true).getAbsolutePath()));
        // The scene holds one 1280x720, 3000 ms clip; the second extra is the flag the activity
        // reads under that key.
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, new Intent(app, CropActivity.class)
                .putExtra("intent_extra_scene", scene).putExtra("param_gone_bottom_menu", true)).setup().get();
        // Runs the main-looper tasks posted up to one second ahead, so the activity's setup
        // completes before the first tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // One turn; the handed media is expected later with a show angle of 90.
        activity.findViewById(R.id.ivRotate).performClick();
        // Lets the rotation's posted work finish before a ratio is picked, so the box is sized on
        // the turned frame.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.rbProportion169).performClick();
        RectF box = ((CropView) activity.findViewById(R.id.cvVideoCrop)).getCrop();
        // the turned frame is 720 wide: a 16:9 box across it
        assertEquals(720f, box.width(), 1f);
        // 16:9 across a width of 720 gives 720 * 9 / 16 = 405.
        assertEquals(405f, box.height(), 1f);
        exportAndWait(activity);

        // resultMedia is read only after exportAndWait has seen the failure toast, so it holds
        // what was passed to the export.
        MediaObject handed = ReflectionHelpers.getField(activity, "resultMedia");
        assertEquals(90, handed.getShowAngle());
        RectF clip = handed.getClipRectF();
        // on the unturned source the box stands: 405 of the width, the whole height
        assertEquals(405f, clip.width(), 1f);
        assertEquals(720f, clip.height(), 1f);
    }

    @Test
    public void soundsPickedFormatAndStretchAreHandedToTheExport() throws Exception {
        // A 640x360 clip lasting 4000 ms.
        File video = TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 4000, true);
        // A single MediaObject is passed under the "extra_media_list" key.
        ExtractSoundActivity activity = Robolectric.buildActivity(ExtractSoundActivity.class,
                new Intent(app, ExtractSoundActivity.class)
                        .putExtra("extra_media_list", new MediaObject(app, video.getAbsolutePath()))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.rbSoundAAC).performClick();
        // The format buttons report their pick through isSelected, not a checked state.
        assertTrue(activity.findViewById(R.id.rbSoundAAC).isSelected());
        InterceptToolTrimRangeSeekbarPlus range = activity.findViewById(R.id.m_extRangeSeekBar);
        // the engine stand-in is prepared before the first layout (a device's player after it):
        // the handles are placed again at the laid-out width
        range.setSeekBarRangeValues(0, 4000);
        // Moves the end handle from the last pixel to the middle: about half of the 4 s range, so
        // near 2 s.
        drag(range, range.getWidth() - 1, range.getWidth() / 2f);
        exportAndWait(activity);

        // The output path's extension follows the picked format.
        String path = ReflectionHelpers.getField(activity, "outputPath");
        assertTrue(path, path.toLowerCase(Locale.US).endsWith(".aac"));
        VirtualAudio exporter = ReflectionHelpers.getField(activity, "audioExporter");
        // The exporter's music list holds the extracted sound with its trim in seconds.
        List<Music> sounds = ReflectionHelpers.getField(exporter, "musicList");
        // The start handle is never moved, so the trim starts at 0.
        assertEquals(0f, sounds.get(0).getTrimStart(), 0.01f);
        float end = sounds.get(0).getTrimEnd();
        // The bounds allow for how the bar maps pixels to time; a halfway drag over 4 s gives
        // roughly 2.
        assertTrue(String.valueOf(end), end > 1f && end < 3f);
    }

    /**
     * Sends a down, two moves and an up at the view's vertical centre, 50 ms apart in event time,
     * then idles the main looper so work posted by the touch handling runs; the view must already
     * be laid out.
     */
    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void exportAndWait(android.app.Activity activity) throws InterruptedException {
        // the toast helper keeps one Toast for the process, whose text under Robolectric stays the first one it showed
        ReflectionHelpers.setStaticField(DialogToastHelper.class, "toastRef", null);
        // The right title-bar button starts the export.
        activity.findViewById(R.id.btnRight).performClick();
        // Polls at most 600 times, 100 ms apart (about 60 s), idling the main looper each turn so
        // results posted from the export's thread are delivered; it stops at the first toast
        // shown.
        for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Any toast ends the wait, so a toast other than export_failed fails here.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.export_failed),
                ShadowToast.getTextOfLatestToast());
    }
}
