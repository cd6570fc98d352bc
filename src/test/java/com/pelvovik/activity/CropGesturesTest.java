/*
 * Drives crop screens with synthetic finger drags and checks where the crop ends up. The drag
 * helper sends a down, evenly spaced moves and an up, then idles the main looper so the screen's
 * posted work settles. One test exports a square picture crop and reads its pixels back. Another
 * reads a video crop from the contract's parsed result. The last opens the video crop from the
 * beats screen, rotates it, and feeds the result back to the beats screen, as onActivityResult
 * would, to check the scene's clip. The temporary folder and the laidOut helper come from the
 * EditorPanelTest parent.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.alvaza.models.MediaObject;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.ClipImageContract;
import com.pelvovik.contracts.CropMediaContract;
import com.pelvovik.demo.beats.BeatsActivity;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.CutView;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.StoragePaths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The crop boxes dragged as a finger does: the picture cropper's box (ClipImageContract) and the
 * video crop's frame (CropMediaContract), and the video crop's turn as the beats screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class CropGesturesTest extends EditorPanelTest {

    /**
     * The native library is loaded once for the whole class, before any test starts the engine.
     */
    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void squareBoxDraggedToTheLeftEdgeCropsThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoragePaths.initStorageDirs(app, null);
        // 400x300, its first 20 columns red, the rest blue
        File picture = folder.newFile("photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // With stride 20 and width 20, the 6000 red pixels fill columns 0 to 19 of all 300 rows.
        bitmap.setPixels(red(20 * 300), 0, 20, 0, 0, 20, 300);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new ClipImageContract().createIntent(app, picture.getAbsolutePath());
        ImageClipActivity activity = Robolectric.buildActivity(ImageClipActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the 1:1 box ratio.
        activity.findViewById(R.id.ll_1_1).performClick();
        CutView cut = activity.findViewById(R.id.cut_view);
        float[] before = cut.getCutArr();
        // The box starts right of the red strip, so only the drag can bring it to the edge.
        assertTrue(before[0] > 20);

        // the middle of the square pulled past the left edge: it stops there (its last step undone), its size kept
        float x = (before[0] + before[2]) / 2, y = (before[1] + before[3]) / 2;
        drag(cut, x, y, x - before[0] - 50, y, 40);
        float[] after = cut.getCutArr();
        // The box stops within 3 px of the edge, because the step that would cross it is undone.
        assertTrue(after[0] >= 0 && after[0] < 3);
        // The width is unchanged, so the box moved rather than shrank.
        assertEquals(before[2] - before[0], after[2] - after[0], 0.01f);

        // exported, the square starts at the picture's red left edge
        activity.findViewById(R.id.btnExport).performClick();
        // Export finishes asynchronously, so the test waits until the screen is finishing before
        // it reads the result.
        waitFor(activity::isFinishing);
        String path = new ClipImageContract().parseResult(shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        Bitmap square = BitmapFactory.decodeFile(path);
        assertEquals(square.getWidth(), square.getHeight());
        // The left column of the exported square comes from the red strip, and its middle comes
        // from the blue area.
        assertEquals(Color.RED, square.getPixel(0, square.getHeight() / 2));
        assertEquals(Color.BLUE, square.getPixel(square.getWidth() / 2, square.getHeight() / 2));
    }

    @Test
    public void videoDraggedInTheSquareFrameComesBackShifted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        MediaObject media = new MediaObject(app, VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 640, 360, 6000).getAbsolutePath());
        // The clip is shown in full (0..1 on both axes) before cropping.
        media.setShowRectF(new RectF(0, 0, 1, 1));
        Intent intent = new CropMediaContract().createIntent(app, new CropMediaContract.CropParams(media, 2000, media, 1f, 1080, 1080));
        InterceptAndCropActivity activity = Robolectric.buildActivity(InterceptAndCropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the 16:9 clip fills the square's height (the frame less 20 px a side) and is pulled right by d
        View frame = activity.findViewById(R.id.pcv);
        // d is one twentieth of the frame's width, dragged to the right in 5 steps.
        float x = frame.getWidth() / 2f, y = frame.getHeight() / 2f, d = frame.getWidth() / 20f;
        drag(frame, x, y, x + d, y, 5);
        activity.findViewById(R.id.ivSure).performClick();

        // the crop, centred (7/32 .. 25/32) before, moves left by d on the clip's width
        CropMediaContract.CropResult result = new CropMediaContract().parseResult(shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // The clip is shown (frame height − 40) px tall and 16/9 of that wide, so d px on screen
        // is d over that width as a fraction of the clip.
        float shift = d / ((frame.getHeight() - 40) * 16 / 9f);
        // A square in a 16:9 clip is 9/16 of its width, so when centred it runs from (1 − 9/16) /
        // 2 = 7/32 to 7/32 + 18/32 = 25/32. Pulling the clip right moves the crop left.
        assertEquals(7 / 32f - shift, result.cropRect.left, 0.005f);
        assertEquals(25 / 32f - shift, result.cropRect.right, 0.005f);
        assertEquals(new RectF(0, 0, 1, 1), result.showRect);
    }

    @Test
    public void aBeatsSceneTurnedOnTheCropScreenKeepsTheFramesPart() throws Exception {
        BeatsActivity screen = beats();
        // Tapping the first scene's cover opens a popup, and the crop button is found inside that
        // popup.
        laidOut(screen.findViewById(R.id.rvMedia)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cover).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_crop).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        InterceptAndCropActivity crop = Robolectric.buildActivity(InterceptAndCropActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.ivRotate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.ivSure).performClick();
        // The crop screen's result code and intent are handed to the beats screen under the intent
        // it started.
        shadowOf(screen).receiveResult(opened.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // the 640x360 clip turned upright under the 16:9 frame: the frame holds its middle 9/16 of its height,
        // which is the source's middle 81/256 of its width
        MediaObject first = screen.getSceneList().get(0).getAllMedia().get(0);
        // A single press of rotate leaves the clip at 90 degrees.
        assertEquals(90, first.getShowAngle());
        RectF clip = first.getClipRectF();
        // Turned, the clip is 360 wide and 640 tall. A 16:9 frame 360 wide is 202.5 tall, which is
        // 81/256 of 640. Centred, the crop starts at (1 − 81/256) / 2 = 175/512 of the source's
        // width, which is 218.75 px.
        assertEquals(640 * 175 / 512f, clip.left, 1);
        assertEquals(640 * 81 / 256f, clip.width(), 1);
        // The source's full 360 px height stays inside the crop.
        assertEquals(360, clip.height(), 1);
    }

    /** The beats screen as the beats page opens it (a 2 s song, a beat at 1 s), two 640x360 clips picked. */
    private BeatsActivity beats() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        AppPrefs.init(app);
        SdkEntry.initVEApi(app);
        // Grants the media and storage permissions before the screen opens, so its permission
        // checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SoundInfo sound = new SoundInfo();
        sound.setPath(VirtualVideoTest.writeWav(folder.newFile("beat.wav"), 8000, 1, 2).getAbsolutePath());
        sound.setTrimTime(0, 2000);
        sound.getBeatList().add(1f);
        ArrayList<String> clips = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            clips.add(VirtualVideoTest.writeMp4(folder.newFile("clip" + i + ".mp4"), 640, 360, 2000).getAbsolutePath());
        }
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        BeatsActivity.start(page, sound, 5);
        BeatsActivity beats = Robolectric.buildActivity(BeatsActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // On setup the beats screen opens the album for a result, and the two clip paths are
        // returned to it under "album_result".
        Intent album = shadowOf(beats).getNextStartedActivityForResult().intent;
        shadowOf(beats).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", clips));
        shadowOf(Looper.getMainLooper()).idle();
        return beats;
    }

    private static int[] red(int n) {
        int[] pixels = new int[n];
        Arrays.fill(pixels, Color.RED);
        return pixels;
    }

    /**
     * Moves come 10 ms apart and the up comes 10 ms after the last move. Move i sits i/steps of
     * the way along, so with 5 steps the first move is a fifth of the way from the start.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1, int steps) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * steps + 10, MotionEvent.ACTION_UP, x1, y1, 0));
        // Idling lets work that the touch handlers posted run before the caller reads the view.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
