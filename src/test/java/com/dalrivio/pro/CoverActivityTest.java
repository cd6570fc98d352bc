/*
 * Drives the cover screen under Robolectric, with each test opening it through open(). open()
 * initialises the SDK and paths, builds a one-scene video from a generated clip, and replays the
 * intent that a host activity launched. The video test taps the video tab and export, then polls
 * with waitFinished until the screen finishes, and reads the MediaCoverInfo from its result. The
 * picture test answers the album request and the editor request by hand through ShadowActivity,
 * checking each launched intent, before it exports. Both tests read their outcome from the
 * shadow's result code and result intent.
 */
package com.dalrivio.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.pro.picture.EditPictureActivity;
import com.dalrivio.publik.utils.PathManager;
import com.pelvovik.model.MediaCoverInfo;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * pro's cover screen: a frame of the video taken as the cover comes back as a video cover; a
 * picture picked goes to the picture editor, and the one it hands back comes back as the cover.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {
    /**
     * Each test gets a fresh folder that holds its clip and picked picture, and the folder is
     * deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The native library has to be loaded before any test builds a scene, and once per class is
     * enough.
     */
    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /**
     * This export does not finish the activity at once, so the test polls with waitFinished before
     * it reads the result.
     */
    @Test
    public void videoFrameComesBackAsTheCover() throws Exception {
        CoverActivity activity = open();
        // Picks the video as the cover source, so export takes a frame instead of a picture.
        activity.findViewById(R.id.btn_cover_video).performClick();
        activity.findViewById(R.id.btnExport).performClick();
        waitFinished(activity);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The cover comes back under "extra_cover"; isCoverVideo marks a frame, and getCover must
        // carry the image.
        MediaCoverInfo cover = shadow.getResultIntent().getParcelableExtra("extra_cover");
        assertTrue(cover.isCoverVideo());
        assertNotNull(cover.getCover());
    }

    @Test
    public void pickedPictureGoesToTheEditorAndWhatItHandsBackIsTheCover() throws Exception {
        CoverActivity activity = open();
        // Switches to picture mode, so that tapping the empty cover opens the album rather than
        // taking a frame.
        activity.findViewById(R.id.btn_cover_photo).performClick();
        // the empty cover tapped: the album (612) for one picture
        activity.findViewById(R.id.iv_cover).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Each getNextStartedActivityForResult call removes the launch it returns, so the later
        // call sees the editor's launch and not the album's.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(612, pick.requestCode);
        File picture = folder.newFile("picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real PNG is written because the editor is handed its path; only the file's
            // existence and format matter here.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Replays the album's answer in the form the screen reads: an ArrayList with one path
        // under "album_result".
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(picture.getAbsolutePath()))));
        // the picked picture opens in the picture editor (613) as a cover, in its crop menu
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        assertEquals(613, edit.requestCode);
        assertEquals(EditPictureActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(picture.getAbsolutePath(), edit.intent.getStringExtra("picture_path"));
        assertTrue(edit.intent.getBooleanExtra("from_cover", false));
        assertEquals(1, edit.intent.getIntExtra("function", 0));
        // the editor's save hands back where it put the picture (the gallery's copy; under the tests
        // the gallery can't take the copy, so the picked file stands for it)
        String path = picture.getAbsolutePath();
        shadow.receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("picture_path", path));
        // Flushes the main looper so that the screen handles the editor's result before ll_edit is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.ll_edit).isShown());
        activity.findViewById(R.id.btnExport).performClick();

        // Unlike the video case, exporting a picture cover sets the result at once, without
        // polling.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        MediaCoverInfo cover = shadow.getResultIntent().getParcelableExtra("extra_cover");
        assertFalse(cover.isCoverVideo());
        // The cover's photo path is the exact path the editor handed back.
        assertEquals(path, cover.getPhotoPath());
        assertNotNull(cover.getCover());
    }

    /**
     * Gives every test the same starting point: SDK initialised with fixed key strings and an
     * empty callback, then directories, a scene, and a launch.
     */
    private CoverActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        // Directories are set up before any scene or media work that may use them.
        PathManager.initDirs(app, null);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false).getAbsolutePath()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Launches through the screen's own start helper (ratio 16/9, request code 615) and takes
        // the intent it built, so the test covers how start packs its extras.
        CoverActivity.start(host, Collections.singletonList(scene), 16 / 9f, new MediaCoverInfo(), 615);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

        // setup() runs create, start and resume. The 500 ms of looper time that follows lets the
        // preview's posted work run before the test taps.
        CoverActivity activity = Robolectric.buildActivity(CoverActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /**
     * Polls up to 600 times at 100 ms, about 60 seconds, idling the main looper each time so
     * posted results run. On timeout it returns quietly and leaves the failure to the asserts.
     */
    private static void waitFinished(Activity activity) throws InterruptedException {
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
