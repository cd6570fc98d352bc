/*
 * Opens four demo screens under Robolectric and checks what each one does when its button is
 * pressed. The tests build on EditorPanelTest's helpers and load the native library once for the
 * class. The beat sync and text animation tests first run engine() and launcher(), then share
 * exportIsRefused, which clicks export and expects the export-failed toast with the screen still
 * open. The live room test hands a take to the room's view model, presses Sure and reads the
 * started PreviewActivity intent. Each test keeps the controllers it builds in two fields, and
 * close destroys them after the test.
 */
package com.pelvovik.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.alvaza.models.BeautyValue;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.beats.BeatsActivity;
import com.pelvovik.demo.live.LiveRoomActivity;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.demo.live.PreviewActivity;
import com.pelvovik.demo.live.fragment.MenuMainFragment;
import com.pelvovik.demo.text.TextAnimActivity;
import com.pelvovik.demo.text.vm.TextAnimActivityViewModel;
import com.pelvovik.fragment.edit.BeautyFragmentNew;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.LocalSpeechRecognizerTest;
import com.ve.proxy.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The exports of beat sync and the text animation, under the launcher's settings (the launcher answers the export
 * click and the screen goes on with the settings' config), end at the engine's licence check: the screen says the
 * export failed and stays. The live room's Sure joins its recorded takes (the licence refuses the recording itself, so
 * the test begins with a take kept) and opens its preview on the joined video. The editor's beauty panel's face-shape
 * items put their dragged values on the clip.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoExportsTest extends EditorPanelTest {

    /**
     * Runs once before any test of the class, so the library is loaded before engine() or any
     * screen calls into the engine.
     */
    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /**
     * Controller of the screen the test opened. JUnit makes a fresh instance for each test, so
     * this starts null and stays null in the beauty test, which opens the editor through the base
     * class instead.
     */
    private ActivityController<?> opened;
    /**
     * Set only by launcher(); tests that never call it leave it null.
     */
    private ActivityController<MainActivity> launcher;

    @After
    public void close() {
        // Tears down the opened screen first and the launcher after it, each only if this test
        // built it.
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        if (launcher != null) {
            launcher.pause().stop().destroy();
        }
    }

    /**
     * Initializes the engine with its working folder "ve" under the app's external files
     * directory, then AppPrefs, then the SDK entry. Returns the application so the caller can
     * grant permissions on its shadow.
     */
    private static Application engine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        AppPrefs.init(app);
        SdkEntry.initVEApi(app);
        return app;
    }

    /** The launcher up, with its settings and its answer to the export click, as when it opened the screen. */
    private void launcher() {
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs whatever the launcher posted to the main looper during setup before the test opens
        // its screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the toast text itself rather than checking right after the click, so a toast shown
     * later on the main thread is still caught. The last assert shows the failure left the screen
     * open.
     */
    private static void exportIsRefused(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.btnExport).performClick();
        // Resolved through the screen, so the expected text comes from the same resources the
        // screen uses for its toast.
        String refused = screen.getString(R.string.export_failed);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void beatSyncsExportIsRefused() throws Exception {
        Application app = engine();
        // All media and storage permissions are granted before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher();
        // Trimmed to 0 to 3000 ms with one beat at 1.5 s, the music splits into two beat spans, 0
        // to 1.5 s and 1.5 to 3 s. The loop below writes one clip for each span.
        File music = folder.newFile("beat.wav");
        Files.write(music.toPath(), LocalSpeechRecognizerTest.wav(48000));
        SoundInfo sound = new SoundInfo();
        sound.setPath(music.getAbsolutePath());
        sound.setTrimTime(0, 3000);
        sound.getBeatList().add(1.5f);
        ArrayList<String> clips = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each clip is 640x360 and 2000 ms long, longer than the 1.5 s span it fills.
            clips.add(VirtualVideoTest.writeMp4(folder.newFile("clip" + i + ".mp4"), 640, 360, 2000).getAbsolutePath());
        }
        // the beats screen as the beats page opens it, the album handing back the clips
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The page starts the beats screen; the screen is then built from the intent the page
        // recorded.
        BeatsActivity.start(page, sound, 5);
        opened = Robolectric.buildActivity(BeatsActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        BeatsActivity beats = (BeatsActivity) opened.get();
        shadowOf(Looper.getMainLooper()).idle();
        // On opening, the screen asked the album for clips. That request is answered with
        // RESULT_OK and the paths under "album_result".
        Intent album = shadowOf(beats).getNextStartedActivityForResult().intent;
        shadowOf(beats).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", clips));
        // Lets the screen process the album result on the main looper before export is tried.
        shadowOf(Looper.getMainLooper()).idle();

        exportIsRefused(beats);
    }

    @Test
    public void textAnimationsExportIsRefused() throws Exception {
        Application app = engine();
        launcher();
        ArrayList<TextNode> lines = new ArrayList<>();
        // Two lines, 0 to 1 s and 1 to 2 s, fill the 2f total handed to createIntent.
        lines.add(new TextNode(0f, 1f, "Hello"));
        lines.add(new TextNode(1f, 2f, "World"));
        Intent intent = TextAnimActivity.createIntent(app, 2f,
                new ItemVoice("Aria", "en-US-AriaNeural", "en-US"), null, lines, null, null);
        opened = Robolectric.buildActivity(TextAnimActivity.class, intent).setup();
        TextAnimActivity text = (TextAnimActivity) opened.get();
        // ViewModelProvider on the activity returns the same view model instance the activity
        // holds, so its wordInfos can be watched.
        TextAnimActivityViewModel model = new ViewModelProvider(text).get(TextAnimActivityViewModel.class);
        // Export is clicked only after wordInfos holds one entry for each of the two lines.
        waitFor(() -> model.wordInfos.size() == 2);

        exportIsRefused(text);
    }

    @Test
    public void liveRoomsSureJoinsTheTakesAndOpensThePreview() throws Exception {
        Application app = engine();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Writes a 5000 ms 720x1280 mp4 to the path StoragePaths derives for the "liveRoom_"
        // ".mp4" name, so the file exists before the room opens.
        VirtualVideoTest.writeMp4(new File(StoragePaths.getAssetFilePathWithName("liveRoom_", ".mp4")), 720, 1280, 5000);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host's recorded start intent, with 107 passed as is, becomes the intent the room is
        // built from.
        SdkEntry.virtualLiveRoom(host, 107);
        opened = Robolectric.buildActivity(LiveRoomActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        LiveRoomActivity room = (LiveRoomActivity) opened.get();
        shadowOf(Looper.getMainLooper()).idle();
        // a take kept, as the recording's end keeps it
        File take = VirtualVideoTest.writeMp4(folder.newFile("take.mp4"), 720, 1280, 2000);
        // The take goes straight into the room's view model. The main looper is then idled so the
        // room's observers see it.
        new ViewModelProvider(room).get(LiveRoomViewModel.class).addMedia(take.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        File videos = new File(StoragePaths.getPublicVideoPath()).getParentFile();
        // Registers StatFs figures for the public videos folder: 100000 blocks, with 90000 free
        // and 90000 available.
        ShadowStatFs.registerStats(videos, 100000, 90000, 90000);

        // Empties the room's queue of started-for-result intents, so that after Sure the only
        // intent left is the one the click started.
        while (shadowOf(room).getNextStartedActivityForResult() != null) {
            // the room itself, started by the launcher's entry
        }
        View sure = shown(room.getSupportFragmentManager(), MenuMainFragment.class).getView().findViewById(R.id.btnSure);
        // Sure must be showing before it is clicked, now that the room holds one take.
        assertEquals(View.VISIBLE, sure.getVisibility());
        sure.performClick();

        // peek waits without taking the intent from the queue; the next line takes it.
        waitFor(() -> shadowOf(room).peekNextStartedActivityForResult() != null);
        Intent preview = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        String joined = preview.getStringExtra("recorderPath");
        // The joined video's path must lie under the public videos folder and the file must exist.
        assertTrue(joined.startsWith(videos.getAbsolutePath()) && new File(joined).exists());
    }

    @Test
    public void faceShapeItemsPutTheirDraggedValuesOnTheClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 320x240, 2000 ms mp4 is opened in the editor, and the beauty panel is reached through
        // the Edit tab, Beauty and the new beauty button.
        EditActivity editor = openEditor(TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, true));
        View panel = click(editor, BeautyFragmentNew.class, R.id.rb_edit, R.id.btn_beauty, R.id.btn_new_beauty).getView();
        panel.findViewById(R.id.rbFilterLookup).performClick();

        // narrow face, on the one-sided bar dragged to its middle: half of its 0.7 range
        panel.findViewById(R.id.btn_new_narrow_face).performClick();
        View bar = panel.findViewById(R.id.sb_beauty);
        drag(bar, 0, bar.getWidth() / 2f);
        // nose height, on the centred bar dragged from its middle to its end: its full 0.4 one way
        panel.findViewById(R.id.btn_new_nose_height).performClick();
        // Idled so the switch to nose height has shown the centred bar before it is dragged.
        shadowOf(Looper.getMainLooper()).idle();
        View centred = panel.findViewById(R.id.sb_beauty_new);
        assertEquals(View.VISIBLE, centred.getVisibility());
        // Ends at width minus 1 rather than width, so the touch stays inside the bar.
        drag(centred, centred.getWidth() / 2f, centred.getWidth() - 1);
        panel.findViewById(R.id.btnSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BeautyValue value = clip(editor).getBeautyValue();
        // The tolerances absorb pixel rounding. The half-way drag gives about 0.5 × 0.7 = 0.35.
        // The nose drag covers (w/2 − 1)/(w/2) of the half bar, close to 1 × 0.4.
        assertEquals(0.35f, value.narrow_face, 0.05f);
        assertEquals(0.4f, value.nose_height, 0.02f);
    }
}
