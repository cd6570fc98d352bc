/*
 * Before each test, registers an AVC encoder with the shadow codec list, runs the encoder profile
 * check, initialises the engine, and registers MediaStoreProvider under the media store authority.
 * The provider answers video queries with one row for a generated clip, whose path open() sets
 * before the picker starts. open() replays the host's launch and polls until the grid lists that
 * one video. tapFirst clicks a freshly built view of the first cell. The tests then check the
 * result intent, the hint text, or whether Next is enabled.
 */
package com.dalrivio.publik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VideoConfig;
import com.dalrivio.lite.TestMediaStore;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.util.ArrayList;

/**
 * The picker on the gallery's video (a file the test makes, listed by a media store the test
 * serves): opened for one video, a tap returns its path; opened to add up to two, taps past the
 * limit are refused and Next hands the picked media on.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectMediaActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The media store: one video row, no pictures. */
    public static class MediaStoreProvider extends TestMediaStore {
        /**
         * Static because Robolectric creates the provider; open() sets it before the picker
         * queries.
         */
        static String videoPath;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only URIs whose path contains /video/ get a row; every other query gets an empty
            // cursor, so no pictures are listed.
            if (uri.getPath().contains("/video/")) {
                Object[] row = {1L, videoPath, "clip.mp4", "video/mp4", "7", "Camera", 1000L, 1L, 640, 360, 4000L};
                Object[] values = new Object[projection.length];
                // Takes the first projection.length values, so the columns must be asked for in
                // this row's order. A projection longer than 11 columns makes arraycopy throw.
                System.arraycopy(row, 0, values, 0, projection.length);
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        // The shadow codec list has no encoders unless one is added. This registers an AVC encoder
        // with baseline profile, level 3.1 and surface color format.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        // The profile check reads the codec list, so it must run after addCodec.
        VideoConfig.checkEncoderProfile();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Opens the picker the host's launch asks for and waits until its grid lists the video. */
    private SelectMediaActivity open(Activity host, File video) throws Exception {
        // The path is set before the activity is built, since its first query may run during
        // setup.
        MediaStoreProvider.videoPath = video.getAbsolutePath();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        SelectMediaActivity activity = Robolectric.buildActivity(SelectMediaActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gridVideosSelector);
        // Up to 3000 polls of 20 ms, about 60 seconds, idling the main looper so that the grid's
        // loading callbacks land.
        for (int i = 0; i < 3000 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, grid.getAdapter().getCount());
        return activity;
    }

    private static void tapFirst(SelectMediaActivity activity) {
        GridView grid = activity.findViewById(R.id.gridVideosSelector);
        // getView with a null convert view builds a new cell each time, so every call clicks the
        // first item afresh.
        grid.getAdapter().getView(0, null, grid).performClick();
    }

    @Test
    public void picksTheTappedVideo() throws Exception {
        File video = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 640, 360, 4000);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the picker for a single video.
        SelectMediaActivity.startForVideo(host, true, 1, 7);
        SelectMediaActivity activity = open(host, video);

        tapFirst(activity);

        // In single-pick mode one tap finishes the picker with the path.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> paths = shadowOf(activity).getResultIntent().getStringArrayListExtra("album_result");
        assertEquals(1, paths.size());
        assertEquals(video.getAbsolutePath(), paths.get(0));
    }

    @Test
    public void addsUpToTheLimitAndHandsTheMediaOnAtNext() throws Exception {
        File video = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 640, 360, 4000);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the picker to add videos, with a limit of 2.
        SelectMediaActivity.startForResult(host, false, SelectMediaActivity.TYPE_VIDEO, 2, 8);
        SelectMediaActivity activity = open(host, video);

        // The same video is tapped three times: it is accepted twice, and the third tap is refused
        // by the limit.
        tapFirst(activity);
        tapFirst(activity);
        tapFirst(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        // The hint shows the count-limit text filled with 2 and 2.
        assertEquals(activity.getString(R.string.select_media_count_limit, 2, 2),
                ((TextView) activity.findViewById(R.id.tv_media_hint)).getText().toString());
        activity.findViewById(R.id.btn_next).performClick();

        assertTrue(activity.isFinishing());
        ArrayList<MediaObject> media = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("extra_media_list");
        assertEquals(2, media.size());
        // Both entries are the same clip, and the second one's path is checked.
        assertEquals(video.getAbsolutePath(), media.get(1).getMediaPath());
    }

    @Test
    public void fillsATemplatesSlotsInTurn() throws Exception {
        File video = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 640, 360, 4000);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ReplaceMedia> slots = new ArrayList<>();
        // Two scene slots of 2000 and 3500 ms; the hint shows them in seconds as 2 and 3.5.
        for (int duration : new int[]{2000, 3500}) {
            ReplaceMedia slot = new ReplaceMedia(ReplaceType.TypeScene);
            slot.setDuration(duration);
            slots.add(slot);
        }
        SelectMediaActivity.launch(host, SelectMediaActivity.TYPE_ALL, slots, 200, null, false, false);
        SelectMediaActivity activity = open(host, video);
        TextView hint = activity.findViewById(R.id.tv_media_hint);
        // Before any tap, the hint asks for the first slot's 2 seconds.
        assertEquals(activity.getString(R.string.select_media_scene_duration, 2f), hint.getText().toString());

        tapFirst(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.select_media_scene_duration, 3.5f), hint.getText().toString());
        // After one tap the hint moves to the second slot's 3.5 seconds, and Next stays disabled
        // while a slot is empty.
        assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
        tapFirst(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // With both slots filled, Next hands on one media item per slot.
        activity.findViewById(R.id.btn_next).performClick();

        assertTrue(activity.isFinishing());
        ArrayList<MediaObject> media = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("extra_media_list");
        assertEquals(2, media.size());
    }
}
