/*
 * Robolectric tests of the engine's project, preview and export paths, each building scenes from
 * MP4 headers and silent WAVs that writeMp4 and writeWav write into a temporary folder. setUp
 * registers a shadow AVC encoder and has VideoConfig read it before the engine is initialised.
 * Most tests then build the project into a VirtualVideoView inside a set-up Activity and drain the
 * main looper, so the prepared preview can be checked. The helpers at the end write big-endian MP4
 * boxes and little-endian WAV fields.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.alvaza.listener.ExportListener;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.VideoConfig;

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
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The engine as the screens use it: a project of scenes and music made from files the test
 * writes, and its export, which the licence check refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualVideoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @BeforeClass
    public static void loadEngine() {
        // Native engine library, loaded once for the whole class before any setUp runs.
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every device has an AVC encoder; the export settings read its profile levels.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        // The shadow encoder reports this single profile level, Baseline at level 3.1.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        // Registered as an encoder taking surface input, together with the AVC format and the
        // profile level above.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        // Must run after addCodec, so that the codec list it reads already holds the shadow
        // encoder.
        VideoConfig.checkEncoderProfile();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
    }

    @Test
    public void projectFromAVideoAndMusic() throws Exception {
        // A 4 s 1280x720 clip made of headers only, and a 3 s mono 44.1 kHz WAV.
        File video = writeMp4(folder.newFile("clip.mp4"), 1280, 720, 4000);
        File wav = writeWav(folder.newFile("song.wav"), 44100, 1, 3);

        MediaObject media = new MediaObject(app, video.getAbsolutePath());
        assertEquals(MediaType.MEDIA_VIDEO_TYPE, media.getMediaType());
        assertEquals(1280, media.getWidth());
        assertEquals(720, media.getHeight());
        assertEquals(4f, media.getDuration(), 0.01f);

        // Keeps seconds 1 to 3 of the clip, so the scene runs 2 s.
        media.setTimeRange(1, 3);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        Music music = virtualVideo.addMusic(wav.getAbsolutePath(), 0, 2, 50);
        assertEquals(3f, music.getIntrinsicDuration(), 0.01f);
        // The project's length follows the trimmed scene, 3 - 1 = 2 s, not the music's 3 s.
        assertEquals(2f, virtualVideo.getDuration(), 0.01f);
    }

    @Test
    public void previewPlaysPausesAndSeeks() throws Exception {
        File video = writeMp4(folder.newFile("clip.mp4"), 1280, 720, 6000);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, video.getAbsolutePath()));
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        // setup takes the activity through create, start and resume, so the view set as its
        // content is attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        virtualVideo.build(view);
        // Runs the work that build posted to the main looper, so the preview is prepared before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(6f, view.getDuration(), 0.01f);
        view.start();
        assertTrue(view.isPlaying());
        // Moves Robolectric's clock on by 1.5 s, and the playing preview reports that as its
        // position.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        assertEquals(1.5f, view.getCurrentPosition(), 0.01f);
        view.pause();
        assertFalse(view.isPlaying());
        // Seeking while paused still moves the position to 4 s.
        view.seekTo(4f);
        assertEquals(4f, view.getCurrentPosition(), 0.01f);
        view.stop();
        assertFalse(view.isPlaying());
    }

    @Test
    public void seekListenerSetAgainHearsTheSeek() throws Exception {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, writeMp4(folder.newFile("clip.mp4"), 1280, 720, 6000).getAbsolutePath()));
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        // An array, so the lambda can write to it; -1 means no seek has been heard yet.
        final float[] reached = {-1f};
        // Clearing the listener first checks that a null set does not stop the listener set right
        // after it from being called.
        view.setOnSeekCompleteListener(null);
        view.setOnSeekCompleteListener(seekTime -> reached[0] = seekTime);
        virtualVideo.build(view);
        shadowOf(Looper.getMainLooper()).idle();

        view.seekTo(4f);
        // The seek-complete callback comes through the main looper, so the looper is drained
        // before reached is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4f, reached[0], 0.01f);
    }

    @Test
    public void rebuiltPreviewGoesBackToWhereItWas() throws Exception {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, writeMp4(folder.newFile("clip.mp4"), 1280, 720, 6000).getAbsolutePath()));
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        // Building with a start position of 2.5 s puts the prepared preview there.
        virtualVideo.build(view, 2.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2.5f, view.getCurrentPosition(), 0.01f);

        // Building again with no position starts from 0, not from the earlier 2.5 s.
        virtualVideo.build(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, view.getCurrentPosition(), 0.01f);
    }

    @Test
    public void frameShotFromThePreviewGoesToTheListener() throws Exception {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, writeMp4(folder.newFile("clip.mp4"), 1280, 720, 4000).getAbsolutePath()));
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        final Bitmap[] shot = new Bitmap[1];
        // Only onFrame matters to this test; the other callbacks are left empty.
        view.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
            }

            @Override
            public void onPlayerCompletion() {
            }

            @Override
            public void onGetCurrentPosition(float position) {
            }

            @Override
            public void onFrame(Bitmap bitmap) {
                shot[0] = bitmap;
            }
        });
        virtualVideo.build(view);
        shadowOf(Looper.getMainLooper()).idle();
        view.seekTo(2f);

        view.shotFrame();
        // Polls up to 3000 times with 20 ms sleeps, about 60 s, draining the looper each time so a
        // frame delivered through it reaches shot; the loop stops as soon as shot is set.
        for (int i = 0; i < 3000 && shot[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The shot matches the preview's video size; a shot still null after the wait fails here
        // with an exception.
        assertEquals(view.getVideoWidth(), shot[0].getWidth());
        assertEquals(view.getVideoHeight(), shot[0].getHeight());
    }

    @Test
    public void pipIsBuiltWithTheProjectUntilDeleted() throws Exception {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, writeMp4(folder.newFile("clip.mp4"), 1280, 720, 4000).getAbsolutePath()));
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        MediaObject pip = new MediaObject(app, writeMp4(folder.newFile("pip.mp4"), 640, 360, 2000).getAbsolutePath());
        // The picture-in-picture clip is added before build, so build creates the engine object
        // for it.
        virtualVideo.addPip(pip, null, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        virtualVideo.build(view);
        shadowOf(Looper.getMainLooper()).idle();
        // After build, the pip holds the engine object it was inserted as.
        assertNotNull(pip.getInsertAtImp());

        // Deleting clears that object at once, before any rebuild.
        virtualVideo.deletePIP(pip, true);
        assertNull(pip.getInsertAtImp());
        virtualVideo.build(view);
        shadowOf(Looper.getMainLooper()).idle();
        // A rebuild does not bring a deleted pip back.
        assertNull(pip.getInsertAtImp());
    }

    @Test
    public void pipModeBuildsTheLayersInTheirOrder() throws Exception {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, writeMp4(folder.newFile("clip.mp4"), 1280, 720, 4000).getAbsolutePath()));
        VirtualVideo virtualVideo = new VirtualVideo();
        // Pip mode is switched on before the scene and the pips are added.
        virtualVideo.enablePIPMode(true);
        virtualVideo.addScene(scene);
        MediaObject top = new MediaObject(app, writeMp4(folder.newFile("top.mp4"), 640, 360, 2000).getAbsolutePath());
        MediaObject under = new MediaObject(app, writeMp4(folder.newFile("under.mp4"), 640, 360, 2000).getAbsolutePath());
        virtualVideo.addPip(top, null, false);
        // under is added with top as its second argument; after build its sort weight must be
        // lower than top's.
        virtualVideo.addPip(under, top, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        virtualVideo.build(view);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(under.getInsertAtImp().getSortWeight() < top.getInsertAtImp().getSortWeight());
    }

    @Test
    public void heldFrameCoversTheRebuildUntilTheNewPictureIsReady() throws Exception {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, writeMp4(folder.newFile("clip.mp4"), 1280, 720, 4000).getAbsolutePath()));
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        // Turns on the view's background holder, which the test reaches as the view's child at
        // index 1.
        view.enableViewBGHolder(true);
        virtualVideo.build(view);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View holder = view.getChildAt(1);
        assertEquals(android.view.View.GONE, holder.getVisibility());

        // After reset the holder is shown, and the build below hides it again once the preview is
        // ready.
        view.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, holder.getVisibility());

        virtualVideo.build(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, holder.getVisibility());
    }

    @Test
    public void sceneAddedAtTheEndGetsTheTransitionOfTheSceneBefore() throws Exception {
        Scene first = VirtualVideo.createScene();
        first.addMedia(new MediaObject(app, writeMp4(folder.newFile("a.mp4"), 1280, 720, 3000).getAbsolutePath()));
        // A 0.5 s transition on the first scene, set before the scene is added.
        first.setTransition(new Transition(TransitionType.TRANSITION_TO_LEFT).setDuration(0.5f));
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(first);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        virtualVideo.build(view);
        shadowOf(Looper.getMainLooper()).idle();

        Scene second = VirtualVideo.createScene();
        second.addMedia(new MediaObject(app, writeMp4(folder.newFile("b.mp4"), 1280, 720, 2000).getAbsolutePath()));
        // Index 1 is the end of this one-scene project; the call returns true when the insert into
        // the built project succeeds.
        assertTrue(virtualVideo.addScene(second, 1));
        // After the insert, the first scene's engine scene carries a transition into the new one.
        assertNotNull(first.getExtScene().getTransition());
    }

    @Test
    public void trimmedSceneKeepsTheOverlapOfItsTransition() throws Exception {
        Scene first = VirtualVideo.createScene();
        MediaObject clip = new MediaObject(app, writeMp4(folder.newFile("a.mp4"), 1280, 720, 3000).getAbsolutePath());
        first.addMedia(clip);
        first.setTransition(new Transition(TransitionType.TRANSITION_TO_LEFT).setDuration(0.5f));
        Scene second = VirtualVideo.createScene();
        MediaObject last = new MediaObject(app, writeMp4(folder.newFile("b.mp4"), 1280, 720, 2000).getAbsolutePath());
        second.addMedia(last);
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(first).addScene(second);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        // Overlap is a setting of the whole engine, so the finally below switches it back off and
        // later tests are not affected.
        AlvaZa.setOverlap(true);
        try {
            virtualVideo.build(view);
            shadowOf(Looper.getMainLooper()).idle();
            // With overlap, the second scene starts where the first scene's transition begins:
            // 3000 - 500 = 2500 ms.
            assertEquals(2500, second.getExtScene().getMGroup().getTimelineStart());

            clip.setTimeRange(0, 2.5f);
            // With the first clip trimmed to 2.5 s: 2500 - 500 = 2000 ms.
            assertTrue(virtualVideo.updateScene(first));
            assertEquals(2000, second.getExtScene().getMGroup().getTimelineStart());

            last.setTimeRange(0, 1.5f);
            assertTrue(virtualVideo.updateScene(second));
            // Trimming the second scene leaves its own start at 2000 ms; only changes before it
            // move that start.
            assertEquals(2000, second.getExtScene().getMGroup().getTimelineStart());
        } finally {
            AlvaZa.setOverlap(false);
        }
    }

    @Test
    public void effectOnAClipOfTheSecondSceneFollowsThatScene() throws Exception {
        Scene first = VirtualVideo.createScene();
        first.addMedia(new MediaObject(app, writeMp4(folder.newFile("a.mp4"), 1280, 720, 3000).getAbsolutePath()));
        MediaObject clip = new MediaObject(app, writeMp4(folder.newFile("b.mp4"), 1280, 720, 2000).getAbsolutePath());
        ArrayList<EffectInfo> effects = new ArrayList<>();
        // An effect span from 0.5 to 1.5 s, set on the second scene's clip.
        effects.add(new EffectInfo(1).setTimelineRange(0.5f, 1.5f));
        clip.setEffectInfos(effects);
        Scene second = VirtualVideo.createScene();
        second.addMedia(clip);
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(first).addScene(second);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        virtualVideo.build(view);
        shadowOf(Looper.getMainLooper()).idle();

        // The span is moved on by the first scene's 3 s: 3 + 0.5 = 3.5 s on the project timeline.
        assertEquals(3.5f, clip.getInternalObj().getEffectSpans().get(0).getStartTime(), 0.01f);
    }

    @Test
    public void exportIsRefusedByTheLicenceCheck() throws Exception {
        File video = writeMp4(folder.newFile("clip.mp4"), 640, 360, 2000);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, video.getAbsolutePath()));
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        // It sits in a subfolder that does not exist yet, and the refused export must not create
        // the file.
        File out = new File(folder.getRoot(), "out/export.mp4");
        // No looper drain follows the export call, so the check expects onExportEnd to have run
        // during that call.
        final int[] end = {1};
        virtualVideo.export(app, out.getAbsolutePath(), new VideoConfig(), new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                end[0] = result;
            }
        });
        assertEquals(VirtualVideo.RESULT_APPVERIFY_ERROR, end[0]);
        assertFalse(out.exists());
    }

    /** PCM 16-bit WAV of silence. */
    public static File writeWav(File file, int rate, int channels, int seconds) throws IOException {
        // Sample bytes are rate x channels x 2 bytes x seconds; for the 3 s song that is 44100 x 1
        // x 2 x 3 = 264600.
        int data = rate * channels * 2 * seconds;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write("RIFF".getBytes());
        // The RIFF size counts all that follows these 8 bytes: 4 for WAVE, 24 for the fmt chunk, 8
        // for the data chunk header, then the samples.
        le32(bytes, 36 + data);
        bytes.write("WAVEfmt ".getBytes());
        // The fmt chunk body is 16 bytes, and format 1 means PCM.
        le32(bytes, 16);
        le16(bytes, 1);
        le16(bytes, channels);
        le32(bytes, rate);
        // Byte rate, then block align, both for 2-byte samples; 16000 Hz mono gives 32000 bytes a
        // second and a block of 2.
        le32(bytes, rate * channels * 2);
        le16(bytes, channels * 2);
        le16(bytes, 16);
        bytes.write("data".getBytes());
        le32(bytes, data);
        bytes.write(new byte[data]);
        write(file, bytes.toByteArray());
        return file;
    }

    /** The boxes of an MP4 with one video track (ftyp, moov: mvhd, trak: tkhd, mdia: mdhd, hdlr). */
    public static File writeMp4(File file, int width, int height, int durationMs) throws IOException {
        // mvhd holds creation and modification times of 0 and a timescale of 1000, so the duration
        // counts milliseconds; then comes the rate, 1.0 in 16.16 fixed point, followed by 80 zero
        // bytes.
        byte[] mvhd = box("mvhd", fullBox(0, ints(0, 0, 1000, durationMs, 0x10000), new byte[80]));
        byte[] tkhdBody = new byte[80];
        putInt(tkhdBody, 0, 0);
        // matrix a = 1.0 at offset 36 (of the body after version/flags), width/height at 72/76.
        putInt(tkhdBody, 36, 0x10000);
        // Width and height are 16.16 fixed point, hence the shift: 1280 becomes 1280 << 16.
        putInt(tkhdBody, 72, width << 16);
        putInt(tkhdBody, 76, height << 16);
        byte[] tkhd = box("tkhd", fullBox(0, tkhdBody));
        byte[] mdhd = box("mdhd", fullBox(0, ints(0, 0, 1000, durationMs, 0)));
        // The handler type "vide" marks the track as video.
        byte[] hdlr = box("hdlr", fullBox(0, concat(ints(0), "vide".getBytes(), new byte[13])));
        byte[] trak = box("trak", concat(tkhd, box("mdia", concat(mdhd, hdlr))));
        byte[] moov = box("moov", concat(mvhd, trak));
        // ftyp comes first with major brand isom, then moov; no sample data is written.
        byte[] ftyp = box("ftyp", concat("isom".getBytes(), ints(0x200), "isomavc1".getBytes()));
        write(file, concat(ftyp, moov));
        return file;
    }

    /**
     * Box header: a 4-byte big-endian size that includes these 8 header bytes, then the 4-letter
     * type.
     */
    private static byte[] box(String type, byte[] body) throws IOException {
        return concat(ints(body.length + 8), type.getBytes(), body);
    }

    /**
     * Full box: the version goes in the top byte of one 32-bit word, with flags of 0 in the rest.
     */
    private static byte[] fullBox(int version, byte[]... parts) throws IOException {
        return concat(ints(version << 24), concat(parts));
    }

    /**
     * Each value becomes a big-endian 32-bit word, as DataOutputStream writes it.
     */
    private static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int v : values) {
            out.writeInt(v);
        }
        return bytes.toByteArray();
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            bytes.write(p);
        }
        return bytes.toByteArray();
    }

    /**
     * Big-endian write into a fixed buffer, for fields at set offsets inside a box body.
     */
    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    /**
     * Little-endian, as WAV needs: the low 16 bits go first, so 64036 is written as the bytes
     * 0x24, 0xFA, 0x00, 0x00.
     */
    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v & 0xffff);
        le16(out, v >>> 16);
    }

    /**
     * Low byte first, then the high byte.
     */
    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }

    /**
     * Overwrites the empty file that folder.newFile created.
     */
    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
