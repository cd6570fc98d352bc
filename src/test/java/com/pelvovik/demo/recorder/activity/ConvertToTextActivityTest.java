/*
 * Exercises the recording-to-text screen on WAV files written for each test. Each test opens the
 * screen through open(), which initializes the engine and builds the screen with the file path
 * under "video_to_text". Taps go through tap(), which drains the main looper after each click so
 * posted work is done before the checks. Messages that arrive from pool threads are waited for by
 * toast(). Sharing needs FileProvider's static cache cleared. Exporting needs the Tree content
 * provider, which turns each created document into a file in a temporary folder.
 */
package com.pelvovik.demo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.dalrivio.lite.TestMediaStore;
import com.pelvovik.R;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/**
 * The voice recorder's recording to text on a recorded WAV: confirming the conversion runs the
 * speech recognition (SdkEntry.extractText), whose sound export the licence check refuses, so the
 * screen tells the recognition failed and keeps its tips with the retry button. The timeline and
 * text tabs show (and copy) their own text; a speed picked plays the recording at that speed; Share
 * hands the recording to the share sheet; Export text saves the text in the folder picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertToTextActivityTest {

    /**
     * Holds the WAVs of most tests and the export test's Documents folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        // Loaded once for the class, before the first AlvaZa.initialize in open().
        System.loadLibrary("AlvaZa");
    }

    private static ConvertToTextActivity open(File wav) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs on every open, so the engine is set up before the screen is built in each test.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        ConvertToTextActivity activity = Robolectric.buildActivity(ConvertToTextActivity.class,
                new Intent(app, ConvertToTextActivity.class).putExtra("video_to_text", wav.getAbsolutePath())).setup().get();
        // Drains what the screen posted while starting, including the confirm dialog the first
        // test reads.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets the screen's posted updates land before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        // The cast covers EditText too, as EditText is a TextView; a view of another kind throws
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message shown: the screen's messages go through a pool thread to the main looper. */
    private static String toast() throws InterruptedException {
        // Polls at most 3000 times with a 20 ms sleep, about a minute. Sleeping gives the pool
        // thread time to post, and idling shows the posted toast. It stops at the first toast that
        // has text.
        for (int i = 0; i < 3000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null when no toast came in time, which then fails the caller's assertEquals.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void conversionEndsInTheRecognitionFailedMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Written under the cache folder rather than the temporary folder.
        File wav = new File(app.getCacheDir(), "memo.wav");
        try (FileOutputStream out = new FileOutputStream(wav)) {
            // The bytes come from another test class's helper, with 1600 passed as it stands.
            out.write(com.tradplus.ads.LocalSpeechRecognizerTest.wav(1600));
        }

        ConvertToTextActivity activity = open(wav);
        // The latest dialog after open is the confirm dialog, and its tv_sure starts the
        // conversion.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the sound's export may end on the engine's export thread
        assertEquals(app.getString(R.string.auto_recognition_failed), toast());
        // After the failure, tv_zhuanxie shows the refresh text: it becomes the retry button.
        assertEquals(app.getString(R.string.vemultitrack_recorder_convert_convert_refresh), text(activity, R.id.tv_zhuanxie));
    }

    @Test
    public void eachTabShowsAndCopiesItsOwnText() throws Exception {
        ConvertToTextActivity activity = open(VirtualVideoTest.writeWav(folder.newFile("memo.wav"), 8000, 1, 2));
        ((EditText) activity.findViewById(R.id.tv_text)).setText("Hello");
        ((EditText) activity.findViewById(R.id.et_timeline)).setText("00:00-00:01\nHello");
        // The screen's copy button writes to this clipboard, and each check reads its primary
        // clip.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // The timeline tab shows et_timeline, hides tv_text and marks itself selected.
        tap(activity, R.id.tv_timeline);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_timeline).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_text).getVisibility());
        assertTrue(activity.findViewById(R.id.tv_timeline).isSelected());
        // Copy takes the text of whichever tab is showing. The same button therefore gives
        // "00:00-00:01\nHello" here and "Hello" after the switch.
        tap(activity, R.id.tvCopy);
        assertEquals("00:00-00:01\nHello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(activity, R.id.tv_text_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.et_timeline).getVisibility());
        tap(activity, R.id.tvCopy);
        assertEquals("Hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void speedPickedPlaysTheRecordingAtThatSpeed() throws Exception {
        ConvertToTextActivity activity = open(VirtualVideoTest.writeWav(folder.newFile("memo.wav"), 8000, 1, 2));
        // Before a speed is picked, the total time shows the recording's own length.
        assertEquals("00:02", text(activity, R.id.tv_total_time));

        tap(activity, R.id.tv_beisu);
        ViewGroup speeds = ShadowDialog.getLatestDialog().findViewById(R.id.ll_speed_options);
        // 0.5, 0.75, 1, 1.25, 1.5, 2
        speeds.getChildAt(5).performClick();
        // The speed dialog is closed before play is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        tap(activity, R.id.iv_play);

        // At 2x the shown total is halved: 00:02 becomes 00:01.
        assertEquals("00:01", text(activity, R.id.tv_total_time));
    }

    @Test
    public void shareHandsTheRecordingToTheShareSheet() throws Exception {
        // FileProvider.getUriForFile throws for a file outside the folders the provider is
        // configured with, so the location of this file matters.
        File wav = VirtualVideoTest.writeWav(new File(RuntimeEnvironment.getApplication().getCacheDir(), "memo.wav"), 8000, 1, 1);
        ConvertToTextActivity activity = open(wav);

        // Cleared before the share tap, so the provider reads its folders again for this test's
        // app.
        forgetSharedFolders();
        // tvShadow opens the dialog holding both rl_share and rl_export_text.
        tap(activity, R.id.tvShadow);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_share).performClick();

        // Share starts a chooser that wraps the ACTION_SEND intent, so the send is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream must be the same content Uri that the provider gives for this file under the
        // authority packageName plus ".fileprovider".
        assertEquals(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", wav),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** FileProvider keeps the folders of the first test that shared for the whole JVM; each test has its own. */
    public static void forgetSharedFolders() throws Exception {
        // sCache is private and static inside FileProvider. It is reached through reflection by
        // that name, so the name must match the library's field.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    /** A folder picked in the document tree picker: a document created in it is a file there. */
    public static class Tree extends TestMediaStore {
        /**
         * Set by the test before the provider is set up; every created document becomes a file
         * here.
         */
        static File dir;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns no cursor.
            return null;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only document creation is expected, and any other call fails the test at this line.
            assertEquals(DocumentsContract.METHOD_CREATE_DOCUMENT, method);
            Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
            // The file takes the display name that the screen asked for, inside dir.
            File file = new File(dir, extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
            // The new document's Uri sits under the parent tree Uri, with the file name as its
            // document id.
            Uri document = DocumentsContract.buildDocumentUriUsingTree(parent, file.getName());
            // Robolectric's resolver hands a FileOutputStream on the file to whoever opens this
            // Uri for writing, so the screen's text lands in dir.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(document, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (IOException e) {
                    // The supplier cannot throw a checked exception, so the IOException is
                    // wrapped.
                    throw new IllegalStateException(e);
                }
            });
            Bundle out = new Bundle();
            // The Uri goes back under EXTRA_URI, the key that DocumentsContract.createDocument
            // reads from the call's result.
            out.putParcelable(DocumentsContract.EXTRA_URI, document);
            return out;
        }
    }

    @Test
    public void exportedTextIsSavedInThePickedFolder() throws Exception {
        Tree.dir = folder.newFolder("Documents");
        // Registers Tree under the authority test.tree, the same authority as the tree Uri handed
        // back below.
        Robolectric.setupContentProvider(Tree.class, "test.tree");
        ConvertToTextActivity activity = open(VirtualVideoTest.writeWav(folder.newFile("memo.wav"), 8000, 1, 1));
        ((EditText) activity.findViewById(R.id.tv_text)).setText("Hello");

        tap(activity, R.id.tvShadow);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_export_text).performClick();
        // Export text asks the folder picker for a result instead of writing at once.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // Replies as the picker would, with a tree Uri in test.tree whose document id is docs.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("test.tree", "docs")));
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = Tree.dir.listFiles();
        // Exactly one file, so the export created a single document.
        assertEquals(1, saved.length);
        // Only the start, memo from the recording's name, and the .txt ending are checked.
        assertTrue(saved[0].getName().startsWith("memo") && saved[0].getName().endsWith(".txt"));
        assertEquals("Hello", new String(Files.readAllBytes(saved[0].toPath())));
        assertEquals(activity.getString(R.string.vemultitrack_export_successful), toast());
    }
}
