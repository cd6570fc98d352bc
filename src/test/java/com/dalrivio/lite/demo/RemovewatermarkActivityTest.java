package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.DewatermarkObject;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.api.AlbumToolActivity;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.lite.crop.OSDCropView;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.ui.edit.OSDThumbNailLines;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.model.MOInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Watermark removal from the album's code: the panel opens on a new region over the preview; the
 * region moved, resized, restyled and deleted there, and the panel's cancel, decide what the
 * screen hands its export (the shared timeline store's regions); the timeline scrubbed moves the
 * preview.
 */
@RunWith(RobolectricTestRunner.class)
public class RemovewatermarkActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RemovewatermarkActivity activity;
    private OSDCropView box;

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(folder.newFolder("out").getAbsolutePath()).get(), null);
        TimelineStore.getInstance().setMoInfos(new ArrayList<>());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.openAlbum(host, SelectMediaActivity.TYPE_ALL, SdkEntry.ALBUM_DEWATERMARK);
        AlbumToolActivity tool = Robolectric.buildActivity(AlbumToolActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false).getAbsolutePath());
        shadowOf(tool).receiveResult(shadowOf(tool).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("album_result", picked));
        activity = Robolectric.buildActivity(RemovewatermarkActivity.class, shadowOf(tool).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup words = activity.findViewById(R.id.linear_words);
        for (int i = 0; i < words.getChildCount(); i++) {
            if (words.getChildAt(i) instanceof OSDCropView) {
                box = (OSDCropView) words.getChildAt(i);
            }
        }
    }

    /** Also waits for the export's snapshot (a pool task) to post its onEnd, so that it is dropped with this test's looper. */
    @After
    public void clearRegions() throws InterruptedException {
        TimelineStore.getInstance().setMoInfos(new ArrayList<>());
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ThreadPoolUtils.class, "sExecutorEx");
        for (int i = 0; pool != null && i < 1000 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void movedResizedBlurredRegionIsHandedToTheExport() {
        RectF opened = box.getCropF();
        float left = opened.left * viewWidth();
        float top = opened.top * viewHeight();
        // dragged by its middle 20 px right and down, then its bottom-right handle 30 px out
        touch(box, left + 30, top + 30, left + 50, top + 50);
        touch(box, opened.right * viewWidth() + 20, opened.bottom * viewHeight() + 20,
                opened.right * viewWidth() + 50, opened.bottom * viewHeight() + 50);
        // the edit handle (top right) opens the style menu: blur at strength 40
        touch(box, opened.right * viewWidth() + 50, top + 20, opened.right * viewWidth() + 50, top + 20);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.osd_menu_layout_tool).getVisibility());
        activity.findViewById(R.id.rb_blur).performClick();
        SeekBar strength = activity.findViewById(R.id.sbarStrength);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(strength).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(strength);
        strength.setProgress(40);
        drag.onProgressChanged(strength, 40, true);
        drag.onStopTrackingTouch(strength);
        activity.findViewById(R.id.btnSure).performClick();
        activity.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<MOInfo> regions = TimelineStore.getInstance().getMoInfos();
        assertEquals(1, regions.size());
        MOInfo region = regions.get(0);
        assertEquals(DewatermarkObject.Type.blur.ordinal(), region.getStyleId());
        assertEquals(0.4f, region.getValue(), 0.001f);
        RectF handed = region.getShowRectF();
        assertEquals(opened.left + 20f / viewWidth(), handed.left, 0.002f);
        assertEquals(opened.top + 20f / viewHeight(), handed.top, 0.002f);
        assertEquals(opened.width() + 30f / viewWidth(), handed.width(), 0.002f);
        assertEquals(opened.height() + 30f / viewHeight(), handed.height(), 0.002f);
        assertEquals(1, TimelineStore.getInstance().getDewatermarkObjects().size());
    }

    @Test
    public void deletedRegionIsNotHandedOn() {
        RectF opened = box.getCropF();
        float x = opened.left * viewWidth();
        float y = opened.top * viewHeight();
        // the delete handle (top left)
        touch(box, x, y, x, y);
        assertEquals(View.GONE, box.getVisibility());
        activity.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TimelineStore.getInstance().getMoInfos().isEmpty());
    }

    @Test
    public void regionPickedFromTheListIsDroppedByBack() {
        // a tap on the screen outside the preview drops the selection, the list's row picks it again
        View root = activity.findViewById(R.id.RelativeLayout);
        touch(root, 2, root.getHeight() - 2, 2, root.getHeight() - 2);
        assertEquals(View.GONE, box.getVisibility());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100);
        list.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        activity.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TimelineStore.getInstance().getMoInfos().size());

        // back asks before it drops every change; its Sure puts back the regions the panel opened on
        activity.onBackPressed();
        EditorPanelTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.veliteuisdk_sure));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TimelineStore.getInstance().getMoInfos().isEmpty());
    }

    @Test
    public void regionsSpanShortenedOnTheTimelineIsTheExportsSpan() {
        OSDThumbNailLines lines = activity.findViewById(R.id.subline_view);
        // the panel sizes the row to the video's length
        int height = lines.getLayoutParams().height;
        lines.layout(0, 0, lines.getLayoutParams().width, height);
        // drawn, the selected region's bar (the whole 3 s) has its handles at its ends
        lines.draw(new Canvas(Bitmap.createBitmap(lines.getWidth(), height, Bitmap.Config.ARGB_8888)));
        float mid = activity.getResources().getDisplayMetrics().widthPixels / 2f;
        int x = lines.getWidth() - 1;
        for (; x > 0; x--) {
            lines.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, height / 2f, mid));
            if (lines.getPressedThumb() == 2) {
                break;
            }
            lines.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, x, height / 2f, mid));
        }
        // its end handle dragged a third of the bar back (a first step takes hold of it), the finger
        // kept mid-screen (no auto-scroll)
        int to = x - lines.getWidth() / 3;
        lines.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x - 1, height / 2f, mid));
        lines.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, to, height / 2f, mid));
        lines.dispatchTouchEvent(event(MotionEvent.ACTION_UP, to, height / 2f, mid));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DewatermarkObject region = TimelineStore.getInstance().getDewatermarkObjects().get(0);
        assertEquals(0f, region.getTimelineStart(), 0.05f);
        assertTrue(region.getTimelineEnd() > 1.5f && region.getTimelineEnd() < 2.5f);
    }

    @Test
    public void regionBoundsAreItsOwnWhileAnotherIsSelected() {
        OSDThumbNailLines lines = activity.findViewById(R.id.subline_view);
        lines.addSubInfo(0, 1000, "", 71);
        // the later region is added selected
        lines.addSubInfo(2000, 2500, "", 72);
        int[] bounds = lines.getSubInfoBounds(71);
        assertEquals(0, bounds[0], 50);
        assertEquals(1000, bounds[1], 50);
    }

    @Test
    public void timelineScrubbedMovesThePreviewKeptInsideAnUnselectedRegion() {
        TimelineHorizontalScrollView line = activity.findViewById(R.id.priview_subtitle_line);
        // with the region selected, a finger left of its bar drags the timeline on: the preview
        // follows the time under the centre, the region's box still shown over it
        scrub(line, 80, 20, -40);
        assertTrue(line.getProgress() > 500);
        assertEquals(line.getProgress(), activity.getCurrentPosition());
        assertEquals(View.VISIBLE, box.getVisibility());

        // the selection dropped (a tap outside the preview), the timeline dragged back to 0: the
        // preview stays 30 ms into the region, its box hidden
        View root = activity.findViewById(R.id.RelativeLayout);
        touch(root, 2, root.getHeight() - 2, 2, root.getHeight() - 2);
        scrub(line, 20, 80, 140);
        assertEquals(0, line.getProgress());
        assertEquals(30, activity.getCurrentPosition());
        assertEquals(View.GONE, box.getVisibility());
    }

    /** A touch at {@code x} in the view whose screen x is {@code rawX}. */
    private static MotionEvent event(int action, float x, float y, float rawX) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, y, 0);
        event.offsetLocation(x - rawX, 0);
        return event;
    }

    private int viewWidth() {
        return activity.getPreviewContainer().getWidth();
    }

    private int viewHeight() {
        return activity.getPreviewContainer().getHeight();
    }

    private static void touch(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down at the first x, then moved through the others; it rests at the last. */
    private static void scrub(View view, float... xs) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i <= xs.length; i++) {
            float x = xs[Math.min(i, xs.length - 1)];
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
    }
}
