/*
 * Drives the preview screen under Robolectric. setUp registers one hardware-style encoder with the
 * shadow codec list and initializes the AlvaZa engine. The test then writes a 4000 ms clip and
 * lets a plain activity call the preview's start helper. It builds the preview from the intent
 * that call recorded and checks the title, the duration text, that playback is running, and that a
 * tap pauses it and shows the player-state icon. The native library is loaded once for the class,
 * before any engine setup runs.
 */
package com.dalrivio.publik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.VideoConfig;
import com.dalrivio.publik.utils.TimeFormatUtils;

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

/**
 * The preview screen opened on a video the test makes: it plays it at once, shows its length,
 * and a tap on the picture pauses it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {
    /**
     * Holds the generated clip; JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        // The codec entry offers one profile and level and the surface color format, and it is
        // added before VideoConfig.checkEncoderProfile runs, so that call sees it in the shadow
        // codec list.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        VideoConfig.checkEncoderProfile();
        // The engine's working folder is a "ve" subfolder of the app's external files directory.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
    }

    @Test
    public void playsTheVideoAndPausesOnTap() throws Exception {
        File video = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 640, 360, 4000);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPreviewActivity.start(host, video.getAbsolutePath());
        // start only fires an intent from the host; Robolectric records it instead of launching,
        // so the preview is built from that recorded intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        VideoPreviewActivity activity = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        // Runs the main looper's pending tasks so work posted during setup has happened before the
        // checks read the views.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.priview_titles_xiao), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The expected text comes from the same formatter fed the clip's 4000 ms, so the check
        // does not depend on the exact output format.
        assertEquals(TimeFormatUtils.format(4000, true, true), ((TextView) activity.findViewById(R.id.tvEditorDuration)).getText().toString());
        VirtualVideoView player = activity.findViewById(R.id.vvPriview);
        assertTrue(player.isPlaying());

        // A click on the player view pauses it; the play-state icon is then expected to be
        // visible.
        player.performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPlayerState).getVisibility());
    }
}
