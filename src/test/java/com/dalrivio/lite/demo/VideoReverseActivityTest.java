/*
 * Follows the host's route into the reverse tool. SdkEntry.openAlbum with the reverse code starts
 * AlbumToolActivity, which starts the album; the test answers with one picked clip, and the tool
 * then starts VideoReverseActivity. Tapping the preview reverses the clip into the temp folder,
 * and the button's text turns from preview to reset once that is done, which is the signal the
 * test polls for.
 */
package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.api.AlbumToolActivity;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.utils.PathManager;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;

/**
 * The reverse tool, opened by the host's album call with the reverse code: its preview reverses the
 * picked video into a file of the temp folder, plays it and offers to restore the original.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoReverseActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void previewPlaysTheReversedVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMedia.addAvcEncoder();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        // Sets up the folders, so getTempDir points at the folder checked at the end.
        PathManager.initDirs(app, null);
        File temp = new File(PathManager.getTempDir());
        // Reports free blocks on the temp folder, where the reversed file is written.
        ShadowStatFs.registerStats(temp, 100000, 90000, 90000);
        String path = TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 2000, true).getAbsolutePath();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Asks for video media with the reverse code; the host starts the album tool for a result.
        SdkEntry.openAlbum(host, SelectMediaActivity.TYPE_VIDEO, SdkEntry.ALBUM_REVERSE);
        Intent toTool = shadowOf(host).getNextStartedActivityForResult().intent;
        AlbumToolActivity tool = Robolectric.buildActivity(AlbumToolActivity.class, toTool).setup().get();
        // The album tool immediately starts the album picker.
        Intent toAlbum = shadowOf(tool).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(path);
        // Answers the picker as a user would: OK, with the clip's path in the "album_result" list.
        shadowOf(tool).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
        // The picked path makes the tool start the reverse activity.
        Intent toReverse = shadowOf(tool).getNextStartedActivity();
        assertEquals(VideoReverseActivity.class.getName(), toReverse.getComponent().getClassName());

        VideoReverseActivity activity = Robolectric.buildActivity(VideoReverseActivity.class, toReverse).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView button = activity.findViewById(R.id.btnPreviewReverse);
        // Before the preview, the button offers to preview.
        assertEquals(app.getString(R.string.vepub_reverse_preview), button.getText().toString());
        button.performClick();
        // Polls for up to about 60 s until the button offers to reset, idling the main looper so
        // the reverse's posted results arrive.
        for (int i = 0; i < 600 && !button.getText().toString().equals(app.getString(R.string.vepub_reverse_reset)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(app.getString(R.string.vepub_reverse_reset), button.getText().toString());
        // the default mode reverses the sound with the picture (mode 2)
        File[] reversed = temp.listFiles((dir, name) -> name.startsWith("temp_reverse_2"));
        // Exactly one reversed file was written.
        assertEquals(1, reversed.length);
        assertTrue(reversed[0].getName().endsWith(".mp4"));
    }
}
