/*
 * Drives the recording screen under Robolectric, opening it in one of two ways. One is the host's
 * record call, which has no list server. The other is the launcher's menu, with a local list
 * server rooted on the temporary "lists" folder whose address is put in a system property. Setup
 * grants the permissions, registers a back camera and initializes the engine for each test, and
 * tearDown resets the static recorder core and stops any server. Because the engine and downloads
 * work on other threads, idle and waitFor step the main looper's test clock and also sleep in real
 * time. The row helpers lay out lists by hand so that RecyclerView binds view holders the tests
 * can tap.
 */
package com.dalrivio.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alvaza.AlvaZa;
import com.alvaza.Music;
import com.alvaza.VirtualVideoTest;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.recorder.RecorderHub;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.camera.R;
import com.dalrivio.camera.fragment.RecorderTempFragment;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.EffectManager2;
import com.dalrivio.camera.ui.CameraConfig;
import com.dalrivio.camera.ui.RecorderProgressViewNew;
import com.dalrivio.camera.utils.StoragePathUtils;
import com.dalrivio.camera.viewmodel.BeautyViewModel;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import com.dalrivio.camera.viewmodel.EffectsViewModel;
import com.alvaza.models.VisualFilterConfig;
import com.ve.proxy.MainActivity;
import com.ve.proxy.core.ProxyConfig;
import com.ve.proxy.server.ListServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The recording screen as the host's record call opens it: the camera preview goes into its
 * preview area, and the engine's licence check (the stand-in refuses) leaves the recorder
 * unprepared, so a press of the record button starts no recording. Opened from the launcher's
 * camera entry, a filter picked in its filter panel (the list server's) is downloaded and goes on
 * the camera, an effect picked in its effects panel is registered and goes on the camera, and a
 * sound used in its music panel (the list server's) is the camera's music, its row showing the
 * sound's length; 1:1
 * picked in its settings panel makes the preview and the recording square. A particle package
 * picked in its particle panel is set up as its config says, a template picked in its template
 * panel sets the recording's length, and its beauty slider sets the camera's beauty. Its flip
 * button turns the camera to the other side, its delay panel counts 3 s down and then starts the
 * recording (which the licence refuses), and a contrast dragged in its filter panel's adjust tab is
 * the camera's tone until the tab's reset. Its album button closes it with the cancel result (10).
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {
    /**
     * Its root holds the "lists" tree the list server serves, and it is also the fourth argument
     * to the engine's initialize.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by openFromLauncher; it stays null for tests opened by the record call, and
     * tearDown then skips it.
     */
    private ListServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both permissions on the shadow application, so the screen's permission checks
        // pass without any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Only a back camera at id 0 exists by default; the flip test adds a front one at id 1.
        ShadowCamera.addCameraInfo(0, info);
        // The recorder's storage path comes from the app's external "ve" directory, and the
        // temporary root is passed by position as the fourth argument.
        AlvaZa.initialize(app, app.getExternalFilesDir("ve").getAbsolutePath(), "appKey", folder.getRoot().getAbsolutePath(), false);
    }

    @After
    public void tearDown() {
        // Recorder state is static and would carry over into the next test without this reset.
        RecorderCore.onDestory();
        if (server != null) {
            server.stop();
            // Clears the server address so a later test opened by the record call does not see it.
            System.clearProperty(ProxyConfig.LIST_SERVER_PROPERTY);
        }
    }

    @Test
    public void recordCallOpensThePreviewAndTheLicenceStopsTheRecording() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 7; the shadow captures the started intent instead of launching anything, so
        // the next line can read it.
        BaseSdkEntry.record(host, 7);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RecorderActivity.class.getName(), intent.getComponent().getClassName());

        // setup drives the new screen through create, start and resume with the intent the record
        // call built.
        ActivityController<RecorderActivity> controller = Robolectric.buildActivity(RecorderActivity.class, intent).setup();
        RecorderActivity activity = controller.get();
        idle();
        // The recorder is only prepared, and the licence only checked, once the preview surface
        // has come up.
        showPreview(activity);
        // the screen's engine callback hears the refusal and leaves the recorder unprepared
        assertTrue(refused());

        View shutter = activity.findViewById(R.id.btnRecorder);
        long now = SystemClock.uptimeMillis();
        // Only a press is dispatched, with no release, so any recording would have to start on the
        // press itself.
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
        assertFalse(RecorderCore.isRecording());
    }

    @Test
    public void theFlipButtonTurnsTheCameraToTheOtherSide() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        RecorderActivity activity = openByRecordCall();
        showPreview(activity);
        // With both cameras registered, the preview is expected to start on the front one.
        assertTrue(RecorderCore.isFaceFront());
        activity.findViewById(R.id.tvFlip).performClick();
        idle();
        assertFalse(RecorderCore.isFaceFront());
    }

    @Test
    public void theAlbumButtonClosesTheCameraForTheAlbum() {
        RecorderActivity activity = openByRecordCall();
        activity.findViewById(R.id.ivAlbum).performClick();
        assertTrue(activity.isFinishing());
        // The result code the album button sets before finishing.
        assertEquals(10, shadowOf(activity).getResultCode());
    }

    @Test
    public void theDelayPanelCountsThreeSecondsDownThenStartsTheRecording() {
        RecorderActivity activity = openByRecordCall();
        showPreview(activity);
        // Registers free space on the volume holding the recorder's storage root, so the recording
        // can start once the countdown ends.
        ShadowStatFs.registerStats(new File(StoragePathUtils.getRootPath()).getParentFile(), 100000, 90000, 90000);
        View zoom = activity.findViewById(R.id.tvZoom);
        // The zoom control is visible before the countdown, which gives a reference for its hiding
        // later.
        assertEquals(View.VISIBLE, zoom.getVisibility());
        activity.findViewById(R.id.tvCountDown).performClick();
        idle();
        // Confirms the delay panel's choice; the count then appears on the screen.
        activity.findViewById(R.id.ivSure).performClick();
        TextView count = activity.findViewById(R.id.waiting_text);
        waitFor(count::isShown);
        assertEquals("3", count.getText().toString());
        // The function panel is closed while the count runs, while the zoom stays visible.
        assertFalse(activity.findViewById(R.id.functionFragment).isShown());
        assertEquals(View.VISIBLE, zoom.getVisibility());
        // Waits through the count to "1" and then until it hides, stepping the looper's clock the
        // whole time.
        waitFor(() -> "1".contentEquals(count.getText()));
        waitFor(() -> !count.isShown());
        // the recording starts (the zoom hides as it does while recording); the licence refuses it
        assertEquals(View.GONE, zoom.getVisibility());
        assertFalse(RecorderCore.isRecording());
    }

    @Test
    public void anotherRatioChosenDuringTheDelayCountdownHidesTheCount() {
        RecorderActivity activity = openByRecordCall();
        showPreview(activity);
        activity.findViewById(R.id.tvCountDown).performClick();
        idle();
        activity.findViewById(R.id.ivSure).performClick();
        TextView count = activity.findViewById(R.id.waiting_text);
        waitFor(count::isShown);
        // ViewModelProvider on the same activity returns the instance the screen observes, so
        // setting index 1 here acts like picking another ratio.
        new ViewModelProvider(activity).get(CameraViewModel.class).getSelectedIndex().setValue(1);
        idle();
        assertFalse(count.isShown());
    }

    @Test
    public void aContrastDraggedInTheFilterPanelsAdjustTabGoesOnTheCamera() throws Exception {
        RecorderActivity activity = openFromLauncher();
        activity.findViewById(R.id.tvFilter).performClick();
        idle();
        activity.findViewById(R.id.rbFilterConfig).performClick();
        idle();
        activity.findViewById(R.id.btn_contrast).performClick();
        SeekBar bar = activity.findViewById(R.id.sbar_range);
        // Without a measured size the SeekBar cannot turn a touch's x into progress. At 1000 px
        // wide, x 999 sits at the right end.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 60);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 700, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 999, 30, 0));
        // Runs the main looper between the last move and the release, so anything the moves posted
        // has run before the up.
        shadowOf(Looper.getMainLooper()).idle();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 999, 30, 0));
        idle();
        CameraViewModel camera = new ViewModelProvider(activity).get(CameraViewModel.class);
        // A drag to the right end gives contrast 1. Brightness stays NaN because no other control
        // was touched.
        assertEquals(1f, camera.getMediaParam().getValue().getContrast(), 0.01f);
        assertTrue(Float.isNaN(camera.getMediaParam().getValue().getBrightness()));
        activity.findViewById(R.id.btnReset).performClick();
        idle();
        // The tab's reset returns contrast to NaN, the same value as an untouched brightness.
        assertTrue(Float.isNaN(camera.getMediaParam().getValue().getContrast()));
    }

    @Test
    public void aFilterPickedInTheFilterPanelGoesOnTheCamera() throws Exception {
        // The lookup lies in the lists tree at filter_cube/Warm, which the launcher's list server
        // serves.
        File lookup = new File(folder.newFolder("lists", "filter_cube", "Warm"), "Amber.png");
        // Only four bytes are written, because the test compares file lengths and never decodes
        // the image.
        Files.write(lookup.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        RecorderActivity activity = openFromLauncher();
        activity.findViewById(R.id.tvFilter).performClick();
        idle();
        RecyclerView filters = activity.findViewById(R.id.recyclerViewFilter);
        // The filter list fills asynchronously from the server, so its first row may not be bound
        // yet.
        waitFor(() -> row(filters, 0) != null);
        row(filters, 0).performClick();
        CameraViewModel camera = new ViewModelProvider(activity).get(CameraViewModel.class);
        waitFor(() -> lookupOf(camera) != null);
        // Equal lengths show that the camera's filter path points to a copy of the served file.
        assertEquals(lookup.length(), new File(lookupOf(camera)).length());
    }

    @Test
    public void aSoundUsedInTheMusicPanelIsTheCamerasMusic() throws Exception {
        // The last argument to writeWav sets the sound's length in whole seconds, as the row test
        // shows: 3 gives "00:03".
        File sound = VirtualVideoTest.writeWav(new File(folder.newFolder("lists", "cloud_music", "Birds"), "Chirp.wav"), 8000, 1, 1);
        RecorderActivity activity = openFromLauncher();
        activity.findViewById(R.id.tv_music).performClick();
        idle();
        RecyclerView sorts = activity.findViewById(R.id.rv_sort_sound);
        waitFor(() -> row(sorts, 0) != null);
        // Tapping the sort's icon opens that sort's sound list, which the back test finds as
        // ll_fragment.
        row(sorts, 0).findViewById(R.id.icon).performClick();
        idle();
        RecyclerView sounds = activity.findViewById(R.id.rv_music);
        waitFor(() -> row(sounds, 0) != null);
        // Starts the download. The add button shows only after the download has finished, which is
        // why the next line waits for it.
        row(sounds, 0).findViewById(R.id.down_state).performClick();
        waitFor(() -> row(sounds, 0).findViewById(R.id.item_add).getVisibility() == View.VISIBLE);
        row(sounds, 0).findViewById(R.id.item_add).performClick();
        Music music = new ViewModelProvider(activity).get(CameraViewModel.class).getMusic().getValue();
        assertEquals(sound.length(), new File(music.getMusicPath()).length());
    }

    @Test
    public void aSoundsRowInTheMusicPanelShowsItsLength() throws Exception {
        VirtualVideoTest.writeWav(new File(folder.newFolder("lists", "cloud_music", "Birds"), "Chirp.wav"), 8000, 1, 3);
        RecorderActivity activity = openFromLauncher();
        activity.findViewById(R.id.tv_music).performClick();
        idle();
        RecyclerView sorts = activity.findViewById(R.id.rv_sort_sound);
        waitFor(() -> row(sorts, 0) != null);
        row(sorts, 0).findViewById(R.id.icon).performClick();
        idle();
        RecyclerView sounds = activity.findViewById(R.id.rv_music);
        waitFor(() -> row(sounds, 0) != null);
        // A 3-second WAV appears as minutes and seconds, "00:03".
        assertEquals("00:03", ((TextView) row(sounds, 0).findViewById(R.id.duration)).getText().toString());
    }

    @Test
    public void aSoundRowTappedIsTheOneUsedWithItsWholeLength() throws Exception {
        File first = VirtualVideoTest.writeWav(new File(folder.newFolder("lists", "cloud_music", "Birds"), "A.wav"), 8000, 1, 1);
        // Written by path into the Birds folder that already exists, because
        // TemporaryFolder.newFolder throws for an existing folder.
        File second = VirtualVideoTest.writeWav(new File(folder.getRoot(), "lists/cloud_music/Birds/B.wav"), 8000, 1, 2);
        RecorderActivity activity = openFromLauncher();
        activity.findViewById(R.id.tv_music).performClick();
        idle();
        RecyclerView sorts = activity.findViewById(R.id.rv_sort_sound);
        waitFor(() -> row(sorts, 0) != null);
        row(sorts, 0).findViewById(R.id.icon).performClick();
        idle();
        RecyclerView sounds = activity.findViewById(R.id.rv_music);
        // Waits for the second row, so both sounds are bound before either is tapped.
        waitFor(() -> row(sounds, 1) != null);
        row(sounds, 0).findViewById(R.id.down_state).performClick();
        waitFor(() -> row(sounds, 0).findViewById(R.id.item_add).getVisibility() == View.VISIBLE);
        row(sounds, 1).findViewById(R.id.down_state).performClick();
        waitFor(() -> row(sounds, 1).findViewById(R.id.item_add).getVisibility() == View.VISIBLE);
        // the file is in place before the download's end reaches the list, which ignores taps on a loading row
        idle();
        // the first download is the checked row; a tap on the second checks it instead
        assertEquals(View.GONE, row(sounds, 1).findViewById(R.id.rl_preview).getVisibility());
        row(sounds, 1).performClick();
        idle();
        assertEquals(View.VISIBLE, row(sounds, 1).findViewById(R.id.rl_preview).getVisibility());
        row(sounds, 1).findViewById(R.id.item_add).performClick();
        Music music = new ViewModelProvider(activity).get(CameraViewModel.class).getMusic().getValue();
        assertEquals(second.length(), new File(music.getMusicPath()).length());
        // The trim end equals the whole length of the 2-second file, within 0.05.
        assertEquals(2f, music.getTrimEnd(), 0.05f);
    }

    @Test
    public void aFileImportedInTheMusicPanelIsTheCamerasMusic() throws Exception {
        File sound = VirtualVideoTest.writeWav(folder.newFile("Song.wav"), 8000, 1, 1);
        RecorderActivity activity = openFromLauncher();
        activity.findViewById(R.id.tv_music).performClick();
        idle();
        activity.findViewById(R.id.tv_local_music).performClick();
        idle();
        activity.findViewById(R.id.tv_import_from_file).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Import opens the system document picker. The shadow then returns the WAV's file URI as
        // if it had been picked.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sound)));
        idle();
        Music music = new ViewModelProvider(activity).get(CameraViewModel.class).getMusic().getValue();
        // The imported file's own path is used, not a copy, and the panel closes after the import.
        assertEquals(sound.getAbsolutePath(), music.getMusicPath());
        assertFalse(activity.findViewById(R.id.functionFragment).isShown());
    }

    @Test
    public void backClosesAnOpenPanelFirstThenLeavesTheCamera() {
        RecorderActivity activity = openByRecordCall();
        activity.findViewById(R.id.tvSetting).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.functionFragment).isShown());
        // The first back closes the settings panel and keeps the screen open; only the second back
        // finishes it.
        activity.onBackPressed();
        idle();
        assertFalse(activity.findViewById(R.id.functionFragment).isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backInTheMusicPanelClosesItsSortFirstThenThePanel() throws Exception {
        VirtualVideoTest.writeWav(new File(folder.newFolder("lists", "cloud_music", "Birds"), "Chirp.wav"), 8000, 1, 1);
        RecorderActivity activity = openFromLauncher();
        activity.findViewById(R.id.tv_music).performClick();
        idle();
        RecyclerView sorts = activity.findViewById(R.id.rv_sort_sound);
        waitFor(() -> row(sorts, 0) != null);
        row(sorts, 0).findViewById(R.id.icon).performClick();
        idle();
        View sort = activity.findViewById(R.id.ll_fragment);
        assertTrue(sort.isShown());
        // The sort list closes with no idling, while the music panel stays shown; a second back
        // then closes the panel.
        activity.onBackPressed();
        assertFalse(sort.isShown());
        assertTrue(activity.findViewById(R.id.functionFragment).isShown());
        activity.onBackPressed();
        idle();
        assertFalse(activity.findViewById(R.id.functionFragment).isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEffectPickedInTheEffectsPanelGoesOnTheCamera() throws Exception {
        // The zip holds entries given as name and content pairs: a config naming a fragment
        // shader, plus the shader itself.
        zip(new File(folder.newFolder("lists", "specialeffects2", "Shake"), "Wave.zip"),
                "config.json", "{\"name\":\"wave\",\"fragShader\":\"wave.frag\",\"duration\":1.5}",
                "wave.frag", "void main() { gl_FragColor = vec4(1.0); }");
        RecorderActivity activity = openFromLauncher();
        activity.findViewById(R.id.tvEffects).performClick();
        idle();
        // The effects list exists only once the panel's fragment has inflated, hence the null
        // check before taking a row.
        waitFor(() -> activity.findViewById(R.id.rv_data) != null && row(activity.findViewById(R.id.rv_data), 0) != null);
        row(activity.findViewById(R.id.rv_data), 0).findViewById(R.id.ll_effect).performClick();
        EffectsViewModel effects = new ViewModelProvider(activity).get(EffectsViewModel.class);
        waitFor(() -> effects.getEffectInfo().getValue() != null);
        // Effects are registered by their served URL, which is the server's base plus /files/ plus
        // the path under the lists folder. The id must be positive and must match the camera's
        // effect.
        int registered = EffectManager2.getInstance().getEffectId(server.getBaseUrl() + "/files/specialeffects2/Shake/Wave.zip");
        assertTrue(registered > 0);
        assertEquals(registered, effects.getEffectInfo().getValue().getFilterId());
    }

    @Test
    public void aParticlePickedInTheParticlePanelIsSetUpAsItsPackageSays() throws Exception {
        // The package's particle config gives 150 particles, size 0.3 and speed 0.8. The
        // assertions expect the sliders at 50, 30 and 80, so size and speed appear as hundredths.
        zip(new File(folder.newFolder("lists", "shoot_particle", "Rain"), "Drops.zip"), "drops/config.json",
                "{\"detector\":0,\"particles\":[{\"maxParticles\":150,\"size\":0.3,\"speed\":0.8}]}");
        RecorderActivity activity = tapFirstParticle();
        SeekBar count = activity.findViewById(R.id.sb_num);
        // The count slider is enabled only once the package is set up, so this wait marks the end
        // of the setup.
        waitFor(count::isEnabled);
        assertTrue(count.isShown());
        assertEquals(50, count.getProgress());
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.sb_size)).getProgress());
        assertEquals(80, ((SeekBar) activity.findViewById(R.id.sb_speed)).getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.particleView).getVisibility());
    }

    @Test
    public void aParticleThatFollowsTheMouthWaitsForAFaceWithItsHint() throws Exception {
        // Detector 1 with the point "mouth" gives a package that waits for a face instead of
        // starting at once.
        zip(new File(folder.newFolder("lists", "shoot_particle", "Face"), "Kiss.zip"), "config.json",
                "{\"detector\":1,\"particles\":[{\"maxParticles\":30,\"point\":\"mouth\"}]}");
        RecorderActivity activity = tapFirstParticle();
        TextView hint = activity.findViewById(R.id.tvFacePointHint);
        waitFor(hint::isShown);
        assertEquals(activity.getString(R.string.vecamera_mouth_hint), hint.getText().toString());
        // While no face is found, the count slider stays disabled and the particle view stays
        // hidden.
        assertFalse(activity.findViewById(R.id.sb_num).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.particleView).getVisibility());
        // Clearing the choice hides the hint; tapping the row again brings it back.
        activity.findViewById(R.id.ivNone).performClick();
        assertFalse(hint.isShown());
        row(activity.findViewById(R.id.rvData), 0).performClick();
        waitFor(hint::isShown);
    }

    /**
     * The camera's particle panel, its list's first package tapped.
     */
    private RecorderActivity tapFirstParticle() throws Exception {
        // The launcher route, with a fresh list server on the "lists" folder.
        RecorderActivity activity = openFromLauncher();
        activity.findViewById(R.id.tvParticle).performClick();
        idle();
        RecyclerView particles = activity.findViewById(R.id.rvData);
        waitFor(() -> row(particles, 0) != null);
        row(particles, 0).performClick();
        return activity;
    }

    @Test
    public void aTemplatePickedInTheTemplatePanelSetsTheRecordingToItsLength() throws Exception {
        // The data file has ip 0, op 90 and fr 30: 90 frames at 30 per second, which is the 3000
        // ms the shutter is expected to show.
        zip(new File(folder.newFolder("lists", "recorderAE", "Party"), "Balloons.zip"),
                "balloons/config.json", "{\"data\":\"data.json\"}",
                "balloons/data.json", "{\"v\":\"5.5.2\",\"ver\":2,\"fr\":30,\"ip\":0,\"op\":90,\"w\":720,\"h\":1280,"
                        + "\"assets\":[],\"layers\":[]}");
        RecorderActivity activity = openFromLauncher();
        activity.findViewById(R.id.ivRecorderTemplet).performClick();
        idle();
        waitFor(() -> templateRow(activity) != null);
        templateRow(activity).performClick();
        CameraViewModel camera = new ViewModelProvider(activity).get(CameraViewModel.class);
        waitFor(() -> camera.getSelectedTemplate().getValue() != null);
        assertEquals("Balloons", camera.getSelectedTemplate().getValue().getName());
        RecorderProgressViewNew shutter = activity.findViewById(R.id.btnRecorder);
        // A chosen template puts the shutter into template mode with the template's length.
        assertEquals(RecorderProgressViewNew.STATUE_TEMPLATE, shutter.getStatue());
        assertEquals(3000, shutter.getTotalTime());
        // Clearing the template returns the shutter to video mode with the configured recording
        // length.
        activity.findViewById(R.id.ivNone).performClick();
        assertEquals(null, camera.getSelectedTemplate().getValue());
        assertEquals(RecorderProgressViewNew.STATUE_VIDEO, shutter.getStatue());
        assertEquals(CameraConfig.getRecordDuration(), shutter.getTotalTime());
    }

    @Test
    public void aTemplatePackageWithoutConfigIsNotTaken() throws Exception {
        // The zip has no config file, only a text entry.
        zip(new File(folder.newFolder("lists", "recorderAE", "Party"), "Broken.zip"), "readme.txt", "no config");
        RecorderActivity activity = openFromLauncher();
        activity.findViewById(R.id.ivRecorderTemplet).performClick();
        idle();
        waitFor(() -> templateRow(activity) != null);
        templateRow(activity).performClick();
        File downloads = new File(StoragePathUtils.getAeDir());
        // Waits until the download has put something in the AE directory, then idles so that
        // reading the package fails before the checks.
        waitFor(() -> downloads.list() != null && downloads.list().length > 0);
        idle();
        // The row keeps its caption and no template is selected.
        assertEquals("Broken", ((TextView) templateRow(activity).findViewById(R.id.tvItemCaption)).getText().toString());
        assertEquals(null, new ViewModelProvider(activity).get(CameraViewModel.class).getSelectedTemplate().getValue());
    }

    @Test
    public void aSegmentationTemplateThatCannotBeCopiedIsTriedOnce() throws Exception {
        // A package in the segmentation sort with no config.
        zip(new File(folder.newFolder("lists", "recorderAE", "segmentation"), "Cutout.zip"), "readme.txt", "no config");
        RecorderActivity activity = openFromLauncher();
        activity.findViewById(R.id.ivRecorderTemplet).performClick();
        idle();
        waitFor(() -> templateRow(activity) != null);
        // Clears earlier logs so only the tap's copy attempts are counted.
        ShadowLog.clear();
        templateRow(activity).performClick();
        idle();
        int copies = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith("assetRes2File")) {
                copies++;
            }
        }
        // Exactly one logged copy attempt means the failed copy is not repeated.
        assertEquals(1, copies);
        assertEquals(null, new ViewModelProvider(activity).get(CameraViewModel.class).getSelectedTemplate().getValue());
    }

    @Test
    public void aSegmentationTemplateTappedWhileAnotherIsReadKeepsItsOwnRow() throws Exception {
        // Two segmentation packages, listed in the same sort.
        File sort = folder.newFolder("lists", "recorderAE", "segmentation");
        zip(new File(sort, "Alpha.zip"), "readme.txt", "listed");
        zip(new File(sort, "Beta.zip"), "readme.txt", "listed");
        RecorderActivity activity = openFromLauncher();
        activity.findViewById(R.id.ivRecorderTemplet).performClick();
        idle();
        waitFor(() -> templateRow(activity) != null);
        // both packages are already in place, so each tap only reads its own package
        for (String name : new String[]{"Alpha", "Beta"}) {
            AETemplateInfo listed = new AETemplateInfo();
            listed.setUrl(server.getBaseUrl() + "/files/recorderAE/segmentation/" + name + ".zip");
            // The update time is the served file's modification time in whole seconds; for
            // example, 12345678 ms gives "12345".
            listed.setUpdatetime(String.valueOf(new File(sort, name + ".zip").lastModified() / 1000));
            // The local path comes from the same URL and update time the list will carry, so the
            // screen finds a package already in place.
            File local = new File(RecorderTempFragment.getZipPath(listed));
            local.getParentFile().mkdirs();
            zip(local, "cut/config.json", "{\"data\":\"data.json\"}",
                    "cut/data.json", "{\"v\":\"5.5.2\",\"ver\":2,\"fr\":30,\"ip\":0,\"op\":90,\"w\":720,\"h\":1280,"
                            + "\"assets\":[],\"layers\":[]}");
        }
        RecyclerView list = ((ViewPager2) activity.findViewById(R.id.view_pager_temp)).findViewById(R.id.rv_data);
        // Two taps in a row without idling, so the second package is read while the first is still
        // in progress.
        row(list, 0).performClick();
        row(list, 1).performClick();
        idle();
        // Each row keeps its own caption after both reads finish.
        assertEquals("Alpha", ((TextView) row(list, 0).findViewById(R.id.tvItemCaption)).getText().toString());
        assertEquals("Beta", ((TextView) row(list, 1).findViewById(R.id.tvItemCaption)).getText().toString());
    }

    @Test
    public void theBeautySliderDraggedIsTheCamerasBeauty() throws Exception {
        RecorderActivity activity = openFromLauncher();
        activity.findViewById(R.id.tvBeautify).performClick();
        idle();
        // Picks the item whose slider is sb_beauty.
        activity.findViewById(R.id.btn_new_fu_blue).performClick();
        SeekBar bar = activity.findViewById(R.id.sb_beauty);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        // Measured and laid out like the contrast bar, so a drag from x 0 to 999 runs across the
        // bar's whole range.
        bar.layout(0, 0, 1000, 60);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 999, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 999, 30, 0));
        idle();
        BeautyViewModel beauty = new ViewModelProvider(activity).get(BeautyViewModel.class);
        // A drag to the right end gives beauty 1.
        assertEquals(1f, beauty.getBeautyValueLive().getValue().beauty, 0.01f);
        activity.findViewById(R.id.btnResets).performClick();
        // The reset sets beauty to 0 at once, with no idling needed.
        assertEquals(0f, beauty.getBeautyValueLive().getValue().beauty, 0f);
        // after the reset the senses tab has no item picked: no bar shows
        activity.findViewById(R.id.rbFilterLookup).performClick();
        assertFalse(bar.isShown());
    }

    /**
     * Lays out the template pager at 1080x600 so its current page's list exists and binds. Returns
     * null while the page or its first row is missing.
     */
    private static View templateRow(RecorderActivity activity) {
        ViewPager2 pager = activity.findViewById(R.id.view_pager_temp);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 600);
        RecyclerView list = pager.findViewById(R.id.rv_data);
        return list == null ? null : row(list, 0);
    }

    /**
     * The entries are name and content pairs, so their count must be even, or entries[i + 1] goes
     * out of bounds. Contents are encoded with the platform's default charset.
     */
    private static void zip(File zip, String... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes());
            }
        }
    }

    /**
     * The launcher's camera entry with the list server on the test's "lists" folder: the camera.
     */
    private RecorderActivity openFromLauncher() throws Exception {
        // Rooted on "lists": a file at lists/specialeffects2/Shake/Wave.zip is served under
        // /files/specialeffects2/Shake/Wave.zip.
        server = new ListServer(new File(folder.getRoot(), "lists"));
        // The address start returns is put in the system property, which tearDown clears again.
        System.setProperty(ProxyConfig.LIST_SERVER_PROPERTY, server.start());
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Picks the launcher's menu entry by its label string from the demo's resources, which
        // starts the recording screen.
        launcher.onMenu(launcher.getString(com.ve.demo.R.string.home_page_record_take_photos));
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs up to 6000 rounds. Each round advances the main looper's clock by 16 ms and sleeps 10
     * ms of real time so other threads make progress, which caps the wait at about 96 s of looper
     * time. An interrupt ends the wait early, and the final assert fails if the condition never
     * holds.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Measures and lays out the list at 1080x1600 on every call, so the adapter's current data is
     * bound. Returns null for a position that is not bound, because it is beyond the adapter or
     * outside that height.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void squareChosenInTheSettingsPanelMakesTheCameraSquare() {
        RecorderActivity activity = openByRecordCall();
        activity.findViewById(R.id.tvSetting).performClick();
        idle();
        activity.findViewById(R.id.rb11).performClick();
        idle();
        // The square choice sets equal width and height in the shared recorder config, and the
        // preview's aspect ratio becomes 1.
        RecorderConfig config = RecorderHub.getInstance().getConfig();
        assertEquals(config.getVideoWidth(), config.getVideoHeight());
        assertEquals(1.0, ((PreviewFrameLayout) activity.findViewById(R.id.cameraPreviewLayout)).getAspectRatio(), 0.01);
    }

    /**
     * The host's record call: the camera, its list server not set.
     */
    private static RecorderActivity openByRecordCall() {
        // The host's record call: no list server is set, and the shadow captures the intent, which
        // then opens the screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseSdkEntry.record(host, 7);
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    /**
     * The preview's surface comes up: the camera opens and the recorder asks its licence check.
     */
    private static void showPreview(RecorderActivity activity) {
        // The preview's SurfaceView is created by the camera code inside cameraParentLayout, so it
        // is found by searching the tree.
        SurfaceView preview = findSurface(activity.findViewById(R.id.cameraParentLayout));
        assertTrue(preview != null);
        // Robolectric creates no real surface, so every registered callback gets surfaceCreated
        // and then surfaceChanged at 720x1280 by hand.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, 720, 1280);
        }
        idle();
    }

    /**
     * Null until a filter config is set; after that, the path of its lookup file.
     */
    private static String lookupOf(CameraViewModel camera) {
        VisualFilterConfig config = camera.getFilterConfig().getValue();
        return config == null ? null : config.getFilterFilePath();
    }

    /**
     * Scans every captured log message for one that starts with "onPrepared: -401", and returns
     * true on the first match.
     */
    private static boolean refused() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith("onPrepared: -401")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first in child order, returning the first SurfaceView found, or null if the tree has
     * none.
     */
    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findSurface(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The engine's camera and render threads post to the main looper on the test clock.
     */
    private static void idle() {
        // Runs 100 rounds, which advance the looper by 1.6 s on the test clock and take at least 1
        // s of real time. An interrupt returns early.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
