/*
 * Walks screens of the demo app under Robolectric and follows each button to the activity or
 * dialog it opens. At each step it checks the intents, request codes and extras that carry a
 * picked file on. Each test starts the engine and writes a video first, and pickers are answered
 * by feeding a result back to the screen that started them. Sounds for the file library are
 * written to disk, given media info for Robolectric's player and listed through a content provider
 * registered for the media store. Waits for background work poll: sleep briefly, idle the main
 * looper, check again, up to a limit.
 */
package com.pelvovik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.TestMediaStore;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.R;
import com.pelvovik.demo.draft.DraftActivity;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.demo.recorder.activity.ImageToTextActivity;
import com.pelvovik.demo.recorder.activity.RecorderActivityNew;
import com.pelvovik.demo.recorder.fragment.FileLibraryFragment;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.ve.proxy.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The editor's entry calls that screens make (not the launcher's, which LauncherWalkTest walks),
 * each from the screen and button that makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest {
    /**
     * A video written before each test, returned as the album's pick and used to make the saved
     * draft.
     */
    private File video;

    @Before
    public void startEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The engine is set up under the app's external files folder before any screen that uses
        // it is built.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        video = TestMedia.mp4(new File(app.getFilesDir(), "entry.mp4"), 640, 360, 2000, true);
    }

    @Test
    public void theVoiceRecordersPicksGoOnToItsTools() throws Exception {
        // setup takes the launcher through create, start and resume, and the idle then runs what
        // it posted.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        launcher.onClickLite(launcher.getString(com.ve.demo.R.string.srSample3));
        // The recorder is built from the intent the launcher started, as Android would start it.
        RecorderActivityNew recorder = Robolectric.buildActivity(RecorderActivityNew.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // the toolbox's video to text
        recorder.findViewById(R.id.llToolbox).performClick();
        // Runs what the toolbox click posted before its buttons are clicked.
        ShadowLooper.idleMainLooper();
        recorder.findViewById(R.id.tv_video_to_tex).performClick();
        // The video-to-text button opened a dialog; its add-video row starts the album that
        // extractsTheSound checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_video).performClick();
        extractsTheSound(recorder);
        // the toolbox's image to text: a picture picked goes on to its recognition
        File picture = new File(recorder.getFilesDir(), "page.png");
        // Writes a real 64 x 48 PNG, so the path returned as the pick names an existing picture.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        recorder.findViewById(R.id.tv_image_to_tex).performClick();
        // getNextStartedActivityForResult takes the intent off Robolectric's queue, so each read
        // sees the next one started.
        ShadowActivity.IntentForResult album = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(SelectMediaActivity.TYPE_PHOTO, album.intent.getIntExtra("select_media_type", -1));
        // Answers the album as if the picture were picked: RESULT_OK with its path in a list under
        // album_result, delivered to the recorder's onActivityResult.
        shadowOf(recorder).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "album_result", new ArrayList<>(Collections.singletonList(picture.getAbsolutePath()))));
        ShadowActivity.IntentForResult image = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(ImageToTextActivity.class.getName(), image.intent.getComponent().getClassName());
        assertEquals(picture.getAbsolutePath(), image.intent.getStringExtra("picture_path"));
        // the file library's import from a video
        recorder.findViewById(R.id.llFileLibrary).performClick();
        ShadowLooper.idleMainLooper();
        recorder.findViewById(R.id.tv_import_audio).performClick();
        // The import button opened a dialog whose video-album row leads to the same album and
        // extraction as the toolbox.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_video_album).performClick();
        extractsTheSound(recorder);
    }

    @Test
    public void theFileLibrarysSoundsExportedAsTextEndInTheRecognitionFailedMessage() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // two sounds in the library's folder that the device's sound store lists, one in a folder of it
        File memo = sound(new File(FileLibraryFragment.getLibraryDir(), "memo.wav"));
        File note = sound(new File(FileLibraryFragment.getLibraryDir(), "Notes/note.wav"));
        // The provider reads its rows from this static array when the library queries it.
        SoundStore.paths = new String[]{memo.getAbsolutePath(), note.getAbsolutePath()};
        // Registers SoundStore under the media store authority, so the app's MediaStore queries
        // reach it.
        Robolectric.setupContentProvider(SoundStore.class, MediaStore.AUTHORITY);
        launcher.onClickLite(launcher.getString(com.ve.demo.R.string.srSample3));
        RecorderActivityNew recorder = Robolectric.buildActivity(RecorderActivityNew.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        recorder.findViewById(R.id.llFileLibrary).performClick();
        ShadowLooper.idleMainLooper();
        // Two rows are awaited, memo.wav and the Notes folder holding note.wav; child 1, the
        // memo's row, is shared first, and child 0, the folder, is opened below.
        RecyclerView list = listed(recorder.findViewById(R.id.rv_audio), 2);
        // the sound's share: export as text, its speech recognised (SdkEntry.extractText)
        list.getChildAt(1).findViewById(R.id.iv_share).performClick();
        recognitionFails();
        // the folder's window, its sound's share: the same
        list.getChildAt(0).findViewById(R.id.ll_play).performClick();
        ShadowLooper.idleMainLooper();
        // The folder's window lists only note.wav, so one row is awaited there.
        listed(ShadowDialog.getLatestDialog().findViewById(R.id.rv_list), 1).getChildAt(0).findViewById(R.id.iv_share).performClick();
        recognitionFails();
    }

    private static File sound(File file) throws Exception {
        // Creates the Notes folder for the second sound; for a file in the library folder itself
        // it only ensures that folder exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(com.tradplus.ads.LocalSpeechRecognizerTest.wav(16000));
        }
        // Robolectric's MediaInfo gives the file a length of 1000 ms and no preparation delay, so
        // the app's media player can open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    private static RecyclerView listed(RecyclerView list, int count) throws InterruptedException {
        // Polls up to 3000 times 20 ms, about a minute, idling the main looper to run results
        // posted by background loading. It does not fail by itself; a short list fails later,
        // where its rows are used.
        for (int i = 0; i < 3000 && list.getAdapter().getItemCount() < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Measure specs of 0 are UNSPECIFIED; the 1080 x 1920 layout then creates the child views
        // read through getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void recognitionFails() throws InterruptedException {
        // Clears earlier toasts so a failure message left by a previous export cannot end the wait
        // early.
        ShadowToast.reset();
        // The latest dialog is the share menu the share button opened; its export-as-text row
        // starts the recognition.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_export_text).performClick();
        String failed = RuntimeEnvironment.getApplication().getString(R.string.auto_recognition_failed);
        // Same polling as listed, until the recognition-failed text is the latest toast; the
        // assert then shows both texts if it never came.
        for (int i = 0; i < 3000 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    /** The device's sound store: the sounds the test made. */
    public static class SoundStore extends TestMediaStore {
        static String[] paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns are the audio _ID, DATA (the file path) and TITLE, with one row per path and
            // ids counting from 1.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE});
            // Only uris whose path holds /audio/ get rows; any other query gets an empty cursor
            // with these columns.
            for (int i = 0; uri.getPath().contains("/audio/") && i < paths.length; i++) {
                cursor.addRow(new Object[]{i + 1, paths[i], new File(paths[i]).getName()});
            }
            return cursor;
        }
    }

    /**
     * The album of one video opened with request 100; its pick goes on to the sound's extraction
     * (whose export the licence refuses: ExtractAudioActivityTest).
     */
    private void extractsTheSound(Activity screen) {
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SelectMediaActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(100, picker.requestCode);
        assertEquals(SelectMediaActivity.TYPE_VIDEO, picker.intent.getIntExtra("select_media_type", -1));
        // Feeds the video's path back as the album's pick; the screen then starts extraction with
        // request 101 and the path as a single string under album_result.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "album_result", new ArrayList<>(Collections.singletonList(video.getAbsolutePath()))));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult extract = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ExtractAudioActivity.class.getName(), extract.intent.getComponent().getClassName());
        assertEquals(101, extract.requestCode);
        assertEquals(video.getAbsolutePath(), extract.intent.getStringExtra("album_result"));
    }

    @Test
    public void theDraftsScreenReopensTheDraftAndItsRowPreviewsExportsAndDeletesIt() throws Exception {
        // savedDraft writes a draft for the video; its id ties the drafts screen's intents to it
        // and is used in finally to remove it.
        ShortVideoInfoImp draft = EditorPanelTest.savedDraft(video);
        int id = draft.getId();
        // Made the manager's current short info, the draft the drafts screen is expected to reopen
        // with request 500.
        DraftManager.getInstance().setShortInfo(draft);
        try {
            // the editor's template button: the drafts screen, which opens the project's draft again
            DraftActivity drafts = EditorPanelTest.draftsScreen();
            RecyclerView list = drafts.findViewById(R.id.recyclerView);
            // The drafts screen starts the editor for result as it opens, so that intent is
            // already queued here.
            ShadowActivity.IntentForResult reopened = shadowOf(drafts).getNextStartedActivityForResult();
            assertEquals("com.pelvovik.activity.EditActivity", reopened.intent.getComponent().getClassName());
            assertEquals(id, reopened.intent.getIntExtra("intent_extra_short_id", -1));
            assertEquals(500, reopened.requestCode);
            // Laid out so the first draft's row exists as child 0.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            View row = list.getChildAt(0);

            // A tap on the cover starts the preview with the same draft id.
            row.findViewById(R.id.ivCover).performClick();
            Intent preview = shadowOf(drafts).getNextStartedActivity();
            assertEquals("com.pelvovik.activity.PreviewActivity", preview.getComponent().getClassName());
            assertEquals(id, preview.getIntExtra("intent_extra_short_id", -1));

            // its menu's export: the licence refuses the export
            menu(row, 1);
            String refused = drafts.getString(R.string.export_failed);
            // Option 1 of the row's menu is export. Polls up to 1200 times 50 ms, about a minute,
            // since the export's failure arrives from background work.
            for (int i = 0; i < 1200 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(refused, ShadowToast.getTextOfLatestToast());

            // its menu's delete, confirmed
            menu(row, 4);
            // Option 4 is delete, which asks for confirmation; the dialog's buttons are found by
            // layout, as the last child of the message's parent, with delete first.
            ViewGroup confirm = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage).getParent();
            ViewGroup buttons = (ViewGroup) confirm.getChildAt(confirm.getChildCount() - 1);
            assertEquals(drafts.getString(R.string.del), ((TextView) buttons.getChildAt(0)).getText().toString());
            buttons.getChildAt(0).performClick();
            ShadowLooper.idleMainLooper();
            assertNull(DraftManager.getInstance().queryOne(id));
        } finally {
            DraftManager.getInstance().delete(id);
            draft.deleteData();
        }
    }

    private static void menu(View row, int option) {
        // The more button opens a menu dialog, then the latest one shown.
        row.findViewById(R.id.ivMore).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView options = menu.findViewById(R.id.rv_option);
        // Laid out so the option holders exist; in the test above position 1 is export and 4 is
        // delete.
        options.measure(0, 0);
        options.layout(0, 0, 1080, 1920);
        options.findViewHolderForAdapterPosition(option).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }
}
