/*
 * Drives the launcher activity under Robolectric as a user would, tapping each entry and following
 * every screen it starts. walk opens an entry by name and, when a source dialog shows, reopens the
 * entry once for each list item so every source gets followed. follow records each started
 * screen's class and builds it through its whole lifecycle if the package manager resolves it. It
 * then drains whatever was started, and after the picker it feeds back a one-video pick through
 * pick and follows again. The static video made in startEngine is shared by all tests and helpers,
 * so it must run first, and crashes are gathered into a list instead of stopping the walk.
 */
package com.ve.proxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alvaza.AlvaZa;
import com.alvaza.Music;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.demo.text.TextAnimActivity;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pro.fragment.LiteFunctionMenus;
import com.pro.fragment.SmallFunctionMenus;
import com.ve.demo.MenuBean;
import com.ve.demo.R;
import com.ve.demo.XPreviewActivity;
import com.ve.demo.model.VideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks the launcher's entries (the home page's buttons, the home menus, the tools page, the
 * settings) as taps would: each starts its screen, a picker's pick of one video goes on to the
 * screen after it, and each screen the manifest holds opens without failing; a videos-only entry's
 * (Split's) picker offers videos only. The engine is started
 * behind the licence, as the tests of the work behind it do.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherWalkTest {
    /**
     * Class names compared against each started intent's component: the picker's name comes from
     * its class, the editor's and album tool's are held as strings.
     */
    private static final String PICKER = SelectMediaActivity.class.getName();
    private static final String EDITOR = "com.pelvovik.activity.EditActivity";
    private static final String ALBUM_TOOL = "com.dalrivio.lite.api.AlbumToolActivity";

    /**
     * Static so the static helpers pick and follow can reach it; startEngine reassigns it before
     * every test, so it always points at that test's own file.
     */
    private static File video;

    @Before
    public void startEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The engine gets a directory under the external files dir and literal key and secret
        // strings, and this is redone before each test because Robolectric gives every test a
        // fresh application.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        // The 3000 passed here matches the 3000 the second test expects as the work's duration,
        // and the 3f it expects in the _duration extra.
        video = TestMedia.mp4(new File(app.getFilesDir(), "walk.mp4"), 640, 360, 3000, true);
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        // setup() runs create through resume and makes the view visible, and idling lets anything
        // the launcher posted during setup run before entries are tapped.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Holds "class: throwable" strings from follow instead of failing fast, so one run reports
        // every screen that crashed.
        List<String> failed = new ArrayList<>();
        // LinkedHashMap keeps the order in which entries were walked.
        Map<String, List<String>> walked = new LinkedHashMap<>();
        // The camera entry is looked up by its string resource and walked through onMenu, since
        // tool is false.
        String camera = launcher.getString(R.string.home_page_record_take_photos);
        walked.put(camera, walk(launcher, camera, false, failed));
        for (MenuBean menu : SmallFunctionMenus.buildSmallMenus(launcher)) {
            walked.put(menu.getName(), walk(launcher, menu.getName(), false, failed));
        }
        for (MenuBean menu : LiteFunctionMenus.INSTANCE.buildLiteMenus(launcher)) {
            // Lite menus are walked with tool true, so open sends them through onClickLite rather
            // than onMenu.
            walked.put(menu.getName(), walk(launcher, menu.getName(), true, failed));
        }
        // Create video and Settings are buttons rather than named entries, so they are clicked
        // directly and followed once, without walk's source-dialog handling.
        launcher.findViewById(R.id.createVideo).performClick();
        ShadowLooper.idleMainLooper();
        List<String> create = new ArrayList<>();
        follow(launcher, create, failed);
        walked.put("Create video", create);
        launcher.findViewById(R.id.btnSetting).performClick();
        ShadowLooper.idleMainLooper();
        List<String> settings = new ArrayList<>();
        follow(launcher, settings, failed);
        walked.put("Settings", settings);

        // Checked before the screen lists so that a crash inside a screen is reported with its
        // throwable text rather than as a list mismatch.
        assertEquals(Collections.emptyList(), failed);
        // Keys are the entry names as the default string resources render them, and each value is
        // the ordered list of screen classes follow is expected to record.
        Map<String, List<String>> expected = new LinkedHashMap<>();
        expected.put("Camera", screens("com.dalrivio.camera.activity.RecorderActivity"));
        expected.put("Create video", screens(PICKER, EDITOR));
        expected.put("Settings", screens("com.ve.demo.SettingActivity"));
        expected.put("Live room", screens("com.pelvovik.demo.live.LiveRoomActivity"));
        expected.put("Text to speech", screens("com.pelvovik.demo.textToSpeech.activity.TextToSpeechActivity"));
        expected.put("Text to picture", screens("com.pelvovik.demo.textimage.TextImageActivity"));
        expected.put("Beat sync", screens("com.pelvovik.demo.beats.MusicActivity"));
        // its three sources: a video's sound, an audio file, a recording
        expected.put("Text animation", screens(PICKER, "com.pelvovik.demo.text.TextAnimActivity",
                "com.pelvovik.demo.textToSpeech.activity.TextToSpeechActivity", "com.pelvovik.demo.text.AudioActivity"));
        // Each of these edit entries should show the picker and then, once follow has made the
        // pick, the editor.
        for (String edit : Arrays.asList("Split", "Auto captions", "Watermark", "Shake", "Adjust", "Speed", "Dubbing",
                "Cover", "Filter", "Effects", "Join", "Captions", "Stickers", "Picture in picture", "Doodle", "Beauty")) {
            expected.put(edit, screens(PICKER, EDITOR));
        }
        expected.put("Splice", screens(PICKER, "com.pelvovik.demo.splice.SpliceActivity"));
        expected.put("Voice recorder", screens("com.pelvovik.demo.recorder.activity.RecorderActivityNew"));
        // the tools: the album, then the tool (the album tool)
        for (String tool : Arrays.asList("Cutout", "Erase watermark", "GIF", "Transcode", "Reverse", "Crop", "Trim",
                "Compress", "Extract audio")) {
            expected.put(tool, screens(ALBUM_TOOL));
        }
        expected.put("Voice effects", screens("com.dalrivio.lite.demo.audio.AudioRecordActivity"));
        // Comparing name by name makes a mismatch message name its entry, and an entry walked but
        // not expected fails here against null; the key-set check after it catches entries
        // expected but never walked.
        for (String name : walked.keySet()) {
            assertEquals(name, expected.get(name), walked.get(name));
        }
        assertEquals(expected.keySet(), walked.keySet());
    }

    @Test
    public void aPickGoesOnIntoTheEditorWhoseWorkIsPreviewedAndIntoTheTextAnimation() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The filter entry starts the picker, and pick returns the editor start without consuming
        // it.
        launcher.onMenu(launcher.getString(R.string.filter));
        Intent editor = pick(launcher, shadowOf(launcher).getNextStartedActivity());
        assertEquals(EDITOR, editor.getComponent().getClassName());
        // Consumes the same start that pick only peeked at, and checks that it was started for
        // result with request code 102.
        assertEquals(102, shadowOf(launcher).getNextStartedActivityForResult().requestCode);
        // The pick reaches the editor as exactly one Scene whose first media path is the video's.
        ArrayList<Scene> scenes = editor.getParcelableArrayListExtra("intent_extra_scene");
        assertEquals(1, scenes.size());
        assertEquals(video.getAbsolutePath(), scenes.get(0).getAllMedia().get(0).getMediaPath());
        // the editor's result: the work is kept and played in the preview
        shadowOf(launcher).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("edit_result", video.getAbsolutePath()));
        ShadowLooper.idleMainLooper();
        // An OK result carrying an edit_result path makes the launcher start the preview, whose
        // VideoInfo holds that path and a duration of 3000.
        Intent preview = shadowOf(launcher).getNextStartedActivity();
        assertEquals(XPreviewActivity.class.getName(), preview.getComponent().getClassName());
        VideoInfo work = preview.getParcelableExtra(XPreviewActivity.PARAM_VIDEO);
        assertEquals(video.getAbsolutePath(), work.getPath());
        assertEquals(3000, work.getDuration());

        // textVideo4 shows a source dialog, and its item 0 leads to the picker. The pick then goes
        // on to TextAnimActivity with request code 400, carrying the video's path, the video as
        // the first audio entry and a _duration of 3 within 0.01.
        launcher.onMenu(launcher.getString(R.string.textVideo4));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent textAnim = pick(launcher, shadowOf(launcher).getNextStartedActivity());
        assertEquals("com.pelvovik.demo.text.TextAnimActivity", textAnim.getComponent().getClassName());
        assertEquals(400, shadowOf(launcher).getNextStartedActivityForResult().requestCode);
        assertEquals(video.getAbsolutePath(), textAnim.getStringExtra("_video_path"));
        ArrayList<Music> sound = textAnim.getParcelableArrayListExtra("_audio_list");
        assertEquals(video.getAbsolutePath(), sound.get(0).getMusicPath());
        assertEquals(3f, textAnim.getFloatExtra("_duration", 0), 0.01f);
        // its music panel's video sound: a video picked goes on to the extraction of its sound
        TextAnimActivity anim = Robolectric.buildActivity(TextAnimActivity.class, textAnim).setup().get();
        ShadowLooper.idleMainLooper();
        // The text animation screen is built from the launcher's intent, and btnVideoMusic makes
        // it start its own picker for result with code 201.
        anim.findViewById(com.pelvovik.R.id.btnVideoMusic).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(anim).getNextStartedActivityForResult();
        assertEquals(201, picker.requestCode);
        // pick takes the text animation activity here, so the picker's result goes to it, and its
        // next start is ExtractAudioActivity with the path under album_result and code 202.
        Intent extract = pick(anim, picker.intent);
        assertEquals(ExtractAudioActivity.class.getName(), extract.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), extract.getStringExtra("album_result"));
        assertEquals(202, shadowOf(anim).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void theCamerasRecordingGoesOnIntoTheEditor() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // An OK camera result with intent_key_video_path goes straight to the editor, started for
        // result with code 102, with no picker in between.
        launcher.onMenu(launcher.getString(R.string.home_page_record_take_photos));
        Intent camera = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.dalrivio.camera.activity.RecorderActivity", camera.getComponent().getClassName());
        shadowOf(launcher).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("intent_key_video_path", video.getAbsolutePath()));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult editor = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(EDITOR, editor.intent.getComponent().getClassName());
        assertEquals(102, editor.requestCode);

        // the camera's cancel button: the album instead, whose pick goes on into the editor
        launcher.onMenu(launcher.getString(R.string.home_page_record_take_photos));
        camera = shadowOf(launcher).getNextStartedActivity();
        // The camera returning result code 10 with no data sends the launcher to the picker, and
        // the pick made there leads on to the editor.
        shadowOf(launcher).receiveResult(camera, 10, null);
        ShadowLooper.idleMainLooper();
        assertEquals(EDITOR, pick(launcher, shadowOf(launcher).getNextStartedActivity()).getComponent().getClassName());
        // after an entry that takes videos only (Split), the camera's photo: the album again
        shadowOf(launcher).getNextStartedActivity();
        launcher.onMenu(launcher.getString(R.string.split));
        // Discards Split's picker start, leaving the launcher with Split as its last entry when
        // the camera is opened.
        shadowOf(launcher).getNextStartedActivity();
        launcher.onMenu(launcher.getString(R.string.home_page_record_take_photos));
        camera = shadowOf(launcher).getNextStartedActivity();
        shadowOf(launcher).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("intent_key_picture_path", video.getAbsolutePath()));
        ShadowLooper.idleMainLooper();
        // With a picture path after Split, the launcher starts the picker rather than the editor.
        assertEquals(PICKER, shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSplitEntrysPickerOffersVideosOnly() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        launcher.onMenu(launcher.getString(R.string.split));
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PICKER, picker.getComponent().getClassName());
        // Builds the real SelectMediaActivity from the launcher's intent, so its tabs follow that
        // intent's extras: only the video tab stays visible.
        Activity album = Robolectric.buildActivity(SelectMediaActivity.class, picker).setup().get();
        assertEquals(View.VISIBLE, album.findViewById(com.dalrivio.publik.R.id.tv_video).getVisibility());
        assertEquals(View.GONE, album.findViewById(com.dalrivio.publik.R.id.tv_all).getVisibility());
        assertEquals(View.GONE, album.findViewById(com.dalrivio.publik.R.id.tv_photo).getVisibility());
    }

    /**
     * Arrays.asList keeps order, so expected screens must come in the order follow recorded them.
     */
    private static List<String> screens(String... names) {
        return Arrays.asList(names);
    }

    /**
     * Hands the picker the video as its pick, as a path and as media (the forms it answers in).
     *
     * @return the screen started after it, or null
     */
    private static Intent pick(Activity launcher, Intent picker) {
        // Fails unless the given intent targets the picker, so it is only ever handed a picker
        // start.
        assertEquals(PICKER, picker.getComponent().getClassName());
        Intent picked = new Intent().putStringArrayListExtra("album_result",
                new ArrayList<>(Collections.singletonList(video.getAbsolutePath())));
        // A MediaObject that cannot be built is rethrown as an AssertionError, so callers need not
        // declare InvalidArgumentException.
        try {
            picked.putParcelableArrayListExtra("extra_media_list",
                    new ArrayList<>(Collections.singletonList(new MediaObject(launcher, video.getAbsolutePath()))));
        } catch (InvalidArgumentException e) {
            throw new AssertionError(e);
        }
        // The result goes to the activity passed in, and idling lets its handler start the next
        // screen before it is read.
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK, picked);
        ShadowLooper.idleMainLooper();
        // Peeks rather than gets, so the start stays queued for callers to consume or read as a
        // for-result start.
        return shadowOf(launcher).peekNextStartedActivity();
    }

    /**
     * @return the screens the entry started, in order (for an entry that asks for a source, those
     * of each source)
     */
    private static List<String> walk(MainActivity launcher, String name, boolean tool, List<String> failed)
            throws InterruptedException {
        List<String> out = new ArrayList<>();
        open(launcher, name, tool);
        // getLatestAlertDialog can return an older dialog that was already dismissed, so only a
        // showing one counts as this entry's source choice.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        if (choice == null || !choice.isShowing()) {
            follow(launcher, out, failed);
            return out;
        }
        // Each list item is one source. For Text animation, item 0 records the picker and
        // TextAnimActivity, item 1 TextToSpeechActivity and item 2 AudioActivity, all appended to
        // one list.
        int sources = choice.getListView().getCount();
        for (int i = 0; i < sources; i++) {
            // The first pass uses the dialog opened before the loop, and later passes reopen the
            // entry because clicking an item closes the dialog.
            if (i > 0) {
                open(launcher, name, tool);
                choice = ShadowAlertDialog.getLatestAlertDialog();
            }
            shadowOf(choice).clickOnItem(i);
            ShadowLooper.idleMainLooper();
            follow(launcher, out, failed);
        }
        return out;
    }

    private static void open(MainActivity launcher, String name, boolean tool) {
        // Tools go through onClickLite and every other entry through onMenu, and idling lets the
        // start or dialog appear before the caller looks.
        if (tool) {
            launcher.onClickLite(name);
        } else {
            launcher.onMenu(name);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the screen the launcher started last, if the manifest holds it, and after a picker
     * goes on with its pick.
     */
    private static void follow(MainActivity launcher, List<String> out, List<String> failed) throws InterruptedException {
        // Consumes the next queued start; when there is none the entry started nothing and nothing
        // is recorded.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        if (started == null) {
            return;
        }
        String screen = started.getComponent().getClassName();
        // The class is recorded even when the manifest does not resolve it, so such a screen still
        // shows in the walk but is never built.
        out.add(screen);
        if (launcher.getPackageManager().resolveActivity(started, 0) != null) {
            try {
                // The screen is built with the intent the launcher sent, so it sees the same
                // extras, and any throwable, including a class that is not an Activity, is
                // recorded against its name.
                Class<? extends Activity> type = Class.forName(screen).asSubclass(Activity.class);
                ActivityController<? extends Activity> screenController = Robolectric.buildActivity(type, started).create();
                // a screen that closes in onCreate (its input refused) goes straight to onDestroy, as on a device
                if (screenController.get().isFinishing()) {
                    screenController.destroy();
                } else {
                    screenController.start().postCreate(null).resume().visible().pause().stop().destroy();
                }
            } catch (Throwable e) {
                failed.add(screen + ": " + e);
            }
            // what the screen itself started (its permission requests; the Cover entry's editor its cover
            // editing, once the draft's full save it handed to the drafts' pool has ended)
            EditorPanelTest.afterDraftsPool();
            ShadowLooper.idleMainLooper();
            // Drains every start now queued, idling between each, so those starts are not taken
            // for the entry's next screen.
            while (shadowOf(launcher).getNextStartedActivity() != null) {
                ShadowLooper.idleMainLooper();
            }
        }
        // After a picker, pick hands the video to the launcher and follow recurses to record the
        // screen that pick led to, for example the picker and then the editor for each edit entry.
        if (screen.equals(PICKER)) {
            pick(launcher, started);
            follow(launcher, out, failed);
        }
    }
}
