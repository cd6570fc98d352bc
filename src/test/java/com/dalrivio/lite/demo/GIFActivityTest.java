/*
 * Opens the GIF tool the way a host app does: an album call with the GIF code, then the album
 * tool, then the picked paths, then the intent the album tool starts. The tabs are then driven on
 * the opened screen. The picture test moves the time bar by calling its listener by hand and reads
 * each row's length from the strip's adapter. The size test reads the chosen height from a private
 * field. The frames test drags the range bar's right handle with synthetic touches. Every test
 * shares the SDK setup in setUp, which must run before open builds any activity.
 */
package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.api.AlbumToolActivity;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.adapter.GifAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The GIF tool's tabs, opened from the album with its code: on pictures, the time tab's bar sets
 * the tapped picture's length and "apply to all" every picture's; on a video, the size tab's
 * presets set the export size and the frames tab's range the stretch the GIF is cut from.
 */
@RunWith(RobolectricTestRunner.class)
public class GIFActivityTest {
    /**
     * Holds the pictures, clips and save folder of one test. All of it is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /**
     * Runs before each test so every test gets a fresh save folder and an initialized SDK before
     * open starts the album chain.
     */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(folder.newFolder("out").getAbsolutePath()).get(), null);
    }

    @Test
    public void timeTabSetsTheTappedPicturesLengthAndApplyToAllEveryPictures() throws Exception {
        // Two 64x48 pictures, so the strip has a second row to tap and a first row that "apply to
        // all" must change.
        GIFActivity activity = open(picture("a.png"), picture("b.png"));
        activity.findViewById(R.id.btn_time).performClick();
        SeekBar bar = activity.findViewById(R.id.sb_time);
        assertTrue(bar.isShown());
        RecyclerView strip = activity.findViewById(R.id.rv_data);
        // each row is as wide as the strip: the second picture is scrolled to
        strip.scrollToPosition(1);
        // Drains the scroll so the second row is laid out. Without this, findViewByPosition(1)
        // could return null.
        shadowOf(Looper.getMainLooper()).idle();
        strip.getLayoutManager().findViewByPosition(1).performClick();

        // The listener is called by hand in a touch's order: start, change with fromUser true,
        // then stop. setProgress on its own reports its change as not coming from the user.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() / 2);
        drag.onProgressChanged(bar, bar.getMax() / 2, true);
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();

        GifAdapter frames = (GifAdapter) strip.getAdapter();
        // half the bar is half of the 6 s a picture may last
        assertEquals(3f, frames.getData().get(1).getDuration(), 0.01f);
        // The untapped first picture still has 1 s before "apply to all". This shows the bar
        // changed only the tapped row.
        assertEquals(1f, frames.getData().get(0).getDuration(), 0.01f);
        activity.findViewById(R.id.btn_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3f, frames.getData().get(0).getDuration(), 0.01f);
    }

    @Test
    public void sizeTabsPresetIsTheExportSize() throws Exception {
        GIFActivity activity = open(TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false));
        activity.findViewById(R.id.btn_size).performClick();
        View high = activity.findViewById(R.id.llHhigh);
        assertTrue(high.isShown());

        high.performClick();
        // The export height is private, so it is read by reflection. The high preset gives 1080.
        assertEquals(1080, (int) ReflectionHelpers.getField(activity, "exportHeight"));
        activity.findViewById(R.id.llCustom).performClick();
        // Choosing custom brings up the size bar that the presets keep hidden.
        assertTrue(activity.findViewById(R.id.sb_size).isShown());
    }

    @Test
    public void framesTabsRangeIsTheStretchTheGifIsCutFrom() throws Exception {
        GIFActivity activity = open(TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 4000, false));
        activity.findViewById(R.id.btn_size).performClick();
        activity.findViewById(R.id.btn_thumbnail).performClick();
        InterceptToolTrimRangeSeekbarPlus range = activity.findViewById(R.id.m_extRangeSeekBar);
        assertTrue(range.isShown());
        // Before any drag the selection ends at the whole clip, 4000 ms.
        assertEquals(4000, range.getSelectedMaxValue());

        // the engine stand-in is prepared before the first layout (a device's player after it):
        // the handles are placed again at the laid-out width
        range.setSeekBarRangeValues(0, 4000);
        // Drags the right handle from the last pixel to the middle. With 0 to 4000 ms across the
        // width, the middle is about 2000 ms, which is why the window below is 1000 to 3000.
        drag(range, range.getWidth() - 1, range.getWidth() / 2f);

        long end = range.getSelectedMaxValue();
        // The message carries the end value, so a failure shows where the handle landed.
        assertTrue(String.valueOf(end), end > 1000 && end < 3000);
        assertEquals(0, range.getSelectedMinValue());
        // The text behind the range must be set after the drag.
        assertFalse(((TextView) activity.findViewById(R.id.tvInterceptBehindTime)).getText().toString().isEmpty());
    }

    /**
     * Sends one gesture at half the view's height: down at fromX, a move halfway, a move to toX,
     * then up, 50 ms apart. It then drains the looper so posted redraws and callbacks run.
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

    private File picture(String name) throws Exception {
        // TemporaryFolder.newFile throws if the name already exists, so each picture needs its own
        // name.
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64x48 ARGB bitmap written as PNG. Quality 100 has no effect on PNG, which is
            // lossless.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The host's album call with the GIF code, the media picked in the album, and the tool it opens.
     */
    private GIFActivity open(File... media) {
        // A bare Activity plays the host app. Its startActivityForResult record gives the intent
        // the album call built.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.openAlbum(host, SelectMediaActivity.TYPE_ALL, SdkEntry.ALBUM_GIF);
        Intent toTool = shadowOf(host).getNextStartedActivityForResult().intent;
        AlbumToolActivity tool = Robolectric.buildActivity(AlbumToolActivity.class, toTool).setup().get();
        // The album tool starts the album at once on setup. That started intent is what the result
        // below answers.
        Intent toAlbum = shadowOf(tool).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        for (File file : media) {
            picked.add(file.getAbsolutePath());
        }
        // The picked paths go back under "album_result" with RESULT_OK, which makes the album tool
        // start the GIF screen.
        shadowOf(tool).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
        Intent toGif = shadowOf(tool).getNextStartedActivity();
        // Fails early if the album tool routed the GIF code to another screen.
        assertEquals(GIFActivity.class.getName(), toGif.getComponent().getClassName());
        GIFActivity activity = Robolectric.buildActivity(GIFActivity.class, toGif).setup().get();
        // Drains setup work so the tabs and the strip are ready for clicks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
