/*
 * Drives the recorder's file library, its dialogs and the record screen's volume panel through
 * real clicks on Robolectric activities. The nested Store provider plays the audio media store, so
 * each recording is both a row and a real file on disk. Each test follows the same order: it
 * records rows with record, opens the recorder from a bare activity through SdkEntry.audioRecord,
 * then opens the library tab and waits for the expected row count before acting. Store.rows is
 * static and is shared by the provider, the record helpers and the assertions. Dialogs are found
 * through ShadowDialog.getLatestDialog, so every click that opens one is followed by a main-looper
 * idle before the lookup.
 */
package com.pelvovik.demo.recorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideoTest;
import com.dalrivio.lite.TestMediaStore;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.recorder.activity.RecorderActivityNew;
import com.pelvovik.demo.recorder.adapter.FileLibraryAdapter;
import com.pelvovik.demo.recorder.core.AudioRecordConfig;
import com.pelvovik.demo.recorder.core.activity.VerifyActivity;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.utils.TimeFormatter;
import com.tradplus.ads.EditorSdkAdapter;
import com.tradplus.ads.MoveFileDialog;
import com.tradplus.ads.MoveTipsDialog;
import com.ve.demo.AppImpl;
import com.ve.proxy.core.ProxyConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The voice recorder's file library tab as the launcher's tools page opens it, on a media store of
 * the test's (rows for files in the shared storage, as the device keeps them) holding recordings
 * put where the recorder puts them: the item menu renames, deletes and moves one into a new folder;
 * manage mode deletes all selected; a sound picked in the document picker is imported; the player's bar
 * dragged seeks the played recording. The record
 * screen's volume panel sets the microphone level the recording starts with.
 */
@RunWith(RobolectricTestRunner.class)
public class FileLibraryTest extends EditorPanelTest {

    /** The device's media store for audio: a row per file under the shared storage. */
    public static class Store extends ContentProvider {
        /**
         * Row id n is the file at index n - 1. A deleted row's slot is set to null instead of
         * being removed, so the ids of later rows never shift.
         */
        static final List<File> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // RELATIVE_PATH is resolved under the shared storage's public directory, so a row with
            // path P and name N becomes the empty file P/N there.
            File dir = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            try {
                dir.mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                // If the file cannot be created, no row is added and the caller gets a null uri.
                return null;
            }
            rows.add(file);
            // The new row's id is the list size after adding, so the first insert gets id 1 and
            // index 0.
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            // Registers where writes to the row's uri go, so an output stream opened on the
            // returned uri writes into the row's file.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (IOException e) {
                    // The supplier cannot throw a checked exception, so a file that cannot be
                    // opened is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            });
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns all live rows, whatever the selection, projection or order asked
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE});
            for (int i = 0; i < rows.size(); i++) {
                File file = rows.get(i);
                // Skips rows that delete has nulled, while each remaining row keeps its id at its
                // index plus one.
                if (file != null) {
                    // The title is the name with its last extension stripped: Take.wav gives Take,
                    // a.b.wav gives a.b, and a name with no dot stays whole.
                    cursor.addRow(new Object[]{i + 1, file.getAbsolutePath(), file.getName().replaceAll("\\.[^.]*$", "")});
                }
            }
            return cursor;
        }

        /** A new display name without an extension keeps the file's, as the device does. */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The row id is the uri's last path segment; subtracting one turns it into an index
            // into rows.
            int id = (int) ContentUris.parseId(uri);
            String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            File file = rows.get(id - 1);
            if (name != null) {
                // A name holding any dot is used as given; otherwise the old file's extension,
                // from its last dot, is appended. For example, renaming Take.wav to Walk gives
                // Walk.wav in the same folder.
                File renamed = new File(file.getParentFile(), name.contains(".") ? name : name + file.getName().substring(file.getName().lastIndexOf('.')));
                // A failed rename fails the test at once, rather than leaving the row pointing at
                // a file that does not exist.
                assertTrue(file.renameTo(renamed));
                rows.set(id - 1, renamed);
            }
            // Reports one row changed even when no display name was given and nothing was renamed.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // With no selection the id comes from the uri; with a selection, the first selection
            // argument is parsed as the id.
            int id = selection == null ? (int) ContentUris.parseId(uri) : Integer.parseInt(args[0]);
            rows.get(id - 1).delete();
            // Nulls the slot instead of removing it, so the other rows keep their ids.
            rows.set(id - 1, null);
            return 1;
        }
    }

    @BeforeClass
    public static void loadEngine() {
        // Loads the native library once for the class, before any test runs.
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() {
        // rows is static, so rows left by the previous test are dropped before this one records.
        Store.rows.clear();
        // The export settings as the launcher gives them (AbsMainActivity.onCreate).
        EditorSdkAdapter.configure(RuntimeEnvironment.getApplication(), AppImpl.SPACE_NAME, "asset://watermark.png", new ProxyConfig());
        // Registered under the media authority, so inserts and queries on MediaStore uris such as
        // MediaStore.Audio.Media.EXTERNAL_CONTENT_URI reach Store.
        Robolectric.setupContentProvider(Store.class, "media");
        // Every played source reports a duration of 1000 ms with no preparation delay; this is the
        // 1 s take that the seek test halves.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Grants the microphone and notification permissions to the application for every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** A recording as the recorder leaves it: a media store row in the export's audio folder. */
    private static File record(String name) throws IOException {
        ContentValues values = new ContentValues();
        // The folder is the export configuration's audio relative path, the same folder the import
        // test looks in for its added file.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, SdkEntry.getSdkService().getExportConfig().getRelative_path_audio());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The uri's id minus one indexes the file Store created; writeWav fills that file, and the
        // file is returned.
        return VirtualVideoTest.writeWav(Store.rows.get((int) ContentUris.parseId(uri) - 1), 8000, 1, 1);
    }

    /** A recording as the library's move leaves it: a media store row in a folder of the library. */
    private static File record(String folder, String name) throws IOException {
        ContentValues values = new ContentValues();
        // Puts the file one level below the export audio path, for example the audio path plus
        // /Trips, so the library lists Trips as a folder row.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, SdkEntry.getSdkService().getExportConfig().getRelative_path_audio() + "/" + folder);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return VirtualVideoTest.writeWav(Store.rows.get((int) ContentUris.parseId(uri) - 1), 8000, 1, 1);
    }

    /** The list of the folder dialog that a tap on the library's folder row opens, once it holds one row. */
    private static RecyclerView openFolder(FileLibraryFragment library, String name) throws InterruptedException {
        RecyclerView rows = list(library);
        // Clicks the play area of every row whose item name matches; on a folder row this opens
        // the folder dialog read below.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (((FileLibraryAdapter) rows.getAdapter()).getItem(i).getName().equals(name)) {
                rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_play).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        // The list is taken from the latest dialog, so nothing else may open a dialog between the
        // click and this lookup.
        RecyclerView files = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        waitFor(() -> files.getAdapter().getItemCount() == 1);
        return laidOut(files);
    }

    /**
     * Uses a bare activity as the launcher; SdkEntry.audioRecord starts the recorder from it, and
     * the intent it started builds RecorderActivityNew.
     */
    private static RecorderActivityNew openRecorder() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.audioRecord(launcher, 9, null);
        return Robolectric.buildActivity(RecorderActivityNew.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** The file library tab of the recorder, once its list holds {@code count} rows. */
    private static FileLibraryFragment openLibrary(RecorderActivityNew recorder, int count) throws InterruptedException {
        // Opens the library tab, then idles so the fragment transaction commits before the
        // fragment is looked up.
        recorder.findViewById(R.id.llFileLibrary).performClick();
        ShadowLooper.idleMainLooper();
        FileLibraryFragment library = shown(recorder.getSupportFragmentManager(), FileLibraryFragment.class);
        RecyclerView list = library.getView().findViewById(R.id.rv_audio);
        // Waits until the list holds exactly count rows, so the test never acts on a half-filled
        // list.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return library;
    }

    private static RecyclerView list(FileLibraryFragment library) {
        return laidOut(library.getView().findViewById(R.id.rv_audio));
    }

    private static Dialog tapMore(FileLibraryFragment library, int position) {
        // position is an adapter position in the laid-out list; the row must be laid out for its
        // view holder to exist.
        list(library).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_more).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.et_text)).setText(text);
        // Confirms the text dialog after filling it, then idles so the dialog's handling runs
        // before the caller asserts.
        dialog.findViewById(R.id.tv_sure).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void itemMenuRenamesAndDeletes() throws Exception {
        File take = record("Take.wav");
        FileLibraryFragment library = openLibrary(openRecorder(), 1);

        // Opens the item menu and picks rename; the idle lets the rename dialog open before the
        // next lookup.
        tapMore(library, 0).findViewById(R.id.rl_rename).performClick();
        ShadowLooper.idleMainLooper();
        type(ShadowDialog.getLatestDialog(), "Walk");
        // Walk is typed without an extension, yet Walk.wav is expected in the same folder as the
        // take.
        File walk = new File(take.getParentFile(), "Walk.wav");
        assertFalse(take.exists());
        assertTrue(walk.exists());
        // Renaming keeps the row count at one.
        assertEquals(1, list(library).getAdapter().getItemCount());

        // Deleting the renamed row removes its file and empties the list.
        tapMore(library, 0).findViewById(R.id.rl_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(walk.exists());
        assertEquals(0, list(library).getAdapter().getItemCount());
    }

    @Test
    public void itemMenuMovesIntoANewFolder() throws Exception {
        File take = record("Take.wav");
        FileLibraryFragment library = openLibrary(openRecorder(), 1);

        tapMore(library, 0).findViewById(R.id.rl_move).performClick();
        ShadowLooper.idleMainLooper();
        // With no folder in the library yet, the move opens MoveTipsDialog. It is confirmed, and
        // then a folder is made from the library header.
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof MoveTipsDialog);
        tips.findViewById(R.id.tv_sure).performClick();
        library.getView().findViewById(R.id.tv_new_folder).performClick();
        ShadowLooper.idleMainLooper();
        type(ShadowDialog.getLatestDialog(), "Trips");
        // The new folder Trips and the recording make two rows, with the recording at position 1,
        // as the next tap assumes.
        assertEquals(2, list(library).getAdapter().getItemCount());

        tapMore(library, 1).findViewById(R.id.rl_move).performClick();
        ShadowLooper.idleMainLooper();
        Dialog move = ShadowDialog.getLatestDialog();
        assertTrue(move instanceof MoveFileDialog);
        RecyclerView folders = laidOut(move.findViewById(R.id.rc_file));
        // Position 0 must be Trips here, since the file is expected under Trips afterwards.
        folders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item).performClick();
        move.findViewById(R.id.tv_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(take.exists());
        assertTrue(new File(take.getParentFile(), "Trips/Take.wav").isFile());
        // Only the folder row is left in the list once the recording has moved into it.
        assertEquals(1, list(library).getAdapter().getItemCount());
    }

    @Test
    public void thePlayersBarDraggedSeeksTheRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The engine is initialized here because this test plays the recording through player.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        record("Take.wav");
        FileLibraryFragment library = openLibrary(openRecorder(), 1);
        list(library).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_play).performClick();
        // player is a private field of the fragment, read by reflection so its state can be
        // checked.
        VirtualAudio player = ReflectionHelpers.getField(library, "player");
        waitFor(player::isPlaying);
        View bar = library.getView().findViewById(R.id.sb_play);

        // Drags from the bar's left padding, where the track starts, to the point halfway along
        // the track.
        drag(bar, bar.getPaddingLeft(), trackAt(bar, 0.5f));

        // half the 1 s take: paused at 0.5 s, that time shown
        assertFalse(player.isPlaying());
        // Half of the 1000 ms duration is 0.5, read in seconds and allowed to be off by 0.02 s.
        assertEquals(0.5f, player.getCurrentPosition(), 0.02f);
        // Compared against TimeFormatter.formatTime(0.5f) instead of a literal, so the check
        // follows that formatter's output.
        assertEquals(TimeFormatter.formatTime(0.5f), ((TextView) library.getView().findViewById(R.id.tv_play_time)).getText().toString());
    }

    @Test
    public void folderDialogRenamesARecordingWithoutAnExtension() throws Exception {
        // The file has no extension and sits in Trips, so the library shows a single folder row.
        File take = record("Trips", "Take");
        // openFolder returns only once the dialog's list holds this one file.
        RecyclerView files = openFolder(openLibrary(openRecorder(), 1), "Trips");

        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_more).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_rename).performClick();
        ShadowLooper.idleMainLooper();
        type(ShadowDialog.getLatestDialog(), "Walk");
        assertFalse(take.exists());
        // The renamed file keeps no extension: it is Walk, not Walk.wav.
        assertTrue(new File(take.getParentFile(), "Walk").isFile());
    }

    @Test
    public void folderDialogMovesIntoTheLibraryOfferedFirst() throws Exception {
        File take = record("Trips", "Take.wav");
        // A second folder, Work, is made directly on disk, which raises the library's row count to
        // two.
        new File(FileLibraryFragment.getLibraryDir(), "Work").mkdirs();
        RecyclerView files = openFolder(openLibrary(openRecorder(), 2), "Trips");

        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_more).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_move).performClick();
        ShadowLooper.idleMainLooper();
        Dialog move = ShadowDialog.getLatestDialog();
        assertTrue(move instanceof MoveFileDialog);
        // Takes the first target offered; since the file is expected in the library directory
        // itself, that is what position 0 offers.
        laidOut(move.findViewById(R.id.rc_file)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item).performClick();
        move.findViewById(R.id.tv_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(take.exists());
        assertTrue(new File(FileLibraryFragment.getLibraryDir(), "Take.wav").isFile());
    }

    @Test
    public void manageModeDeletesAllSelected() throws Exception {
        File one = record("One.wav");
        File two = record("Two.wav");
        RecorderActivityNew recorder = openRecorder();
        FileLibraryFragment library = openLibrary(recorder, 2);

        // On the library, iv_right switches to manage mode; select all and delete are views of the
        // recorder activity itself.
        library.getView().findViewById(R.id.iv_right).performClick();
        recorder.findViewById(R.id.ll_select_all).performClick();
        recorder.findViewById(R.id.ll_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(one.exists());
        assertFalse(two.exists());
        // Both files are gone and the list is empty.
        assertEquals(0, list(library).getAdapter().getItemCount());
    }

    @Test
    public void volumePanelSetsTheMicrophoneVolumeOfTheRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecorderActivityNew recorder = openRecorder();
        // On the record screen, iv_right opens the volume panel.
        recorder.findViewById(R.id.iv_right).performClick();
        ShadowLooper.idleMainLooper();
        VolumeFragment volume = shown(recorder.getSupportFragmentManager(), VolumeFragment.class);
        SeekBar mic = volume.getView().findViewById(R.id.sb_mic);
        // Gives the bar a fixed 1000 px width, so the touch at x 900 lands at a known point near
        // its right end.
        mic.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        mic.layout(0, 0, 1000, mic.getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        // A tap at x 900 of 1000 sets the progress without a drag. The bar's padding shifts the
        // exact value, so only a level above 50 is asserted.
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 900, 10, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 900, 10, 0));
        int level = mic.getProgress();
        assertTrue(level > 50);
        // The panel's label shows the level as plain digits.
        assertEquals("" + level, ((TextView) volume.getView().findViewById(R.id.tv_mic)).getText().toString());
        volume.getView().findViewById(R.id.tv_sure).performClick();
        ShadowLooper.idleMainLooper();

        // Starting the recording goes through VerifyActivity. It is built from the started intent
        // and answered with RESULT_OK and a token extra before the service starts.
        recorder.findViewById(R.id.btnAudioRecorder).performClick();
        ShadowLooper.idleMainLooper();
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, shadowOf(recorder).getNextStartedActivity()).setup().get();
        Intent ask = shadowOf(verify).getNextStartedActivityForResult().intent;
        shadowOf(verify).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("token", 1));
        // The recording service's start intent carries the config serialized under
        // intent_extra_rec_config.
        AudioRecordConfig config = (AudioRecordConfig) shadowOf(app).getNextStartedService().getSerializableExtra("intent_extra_rec_config");
        // The config's microphone factor equals the level set on the bar.
        assertEquals(level, config.getMICFactor());
    }

    /** A document provider of the test's: the picked file under its display name, with no path. */
    public static class Documents extends TestMediaStore {
        /**
         * Static so each test can set the picked file before the provider answers;
         * ToolboxFragmentTest sets it too.
         */
        static File picked;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever is asked, the result is one row holding only the display name, so the
            // reader learns the name but gets no file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{picked.getName()});
            return cursor;
        }
    }

    @Test
    public void importPutsAPickedSoundInTheLibrary() throws Exception {
        // Adds READ_MEDIA_AUDIO to the permissions setUp grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // The picked sound is written outside the media store, so only the document uri leads to
        // it.
        Documents.picked = VirtualVideoTest.writeWav(folder.newFile("Birds.wav"), 8000, 1, 1);
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        Uri document = Uri.parse("content://test.documents/document/1");
        // The resolver serves the document's bytes from this stream, so the content can be read
        // even though Documents gives no path.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(document, new FileInputStream(Documents.picked));
        RecorderActivityNew recorder = openRecorder();
        // The library opens with no rows.
        FileLibraryFragment library = openLibrary(recorder, 0);

        library.getView().findViewById(R.id.tv_import_audio).performClick();
        ShadowLooper.idleMainLooper();
        // The import dialog's local files entry starts the document picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_local_files).performClick();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Answers the picker with the document uri as the result's data.
        shadowOf(recorder).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
        ShadowLooper.idleMainLooper();

        // The import is expected in the export audio folder under the picked display name, with
        // the same byte length as the picked file.
        File added = new File(Environment.getExternalStoragePublicDirectory(SdkEntry.getSdkService().getExportConfig().getRelative_path_audio()), "Birds.wav");
        assertEquals(Documents.picked.length(), added.length());
        assertEquals(1, list(library).getAdapter().getItemCount());
    }
}
