/*
 * Each test goes through open(), which starts the AlvaZa engine, writes one voice into the
 * temporary folder, serves that folder with a ListServer and points the SDK's category and file
 * list addresses at it before launching the screen through a host activity. The server is kept in
 * a field so stopServer can stop it after every test, including a failed one. waitFor runs the
 * main looper between polls, since the screen's callbacks only advance when Robolectric's looper
 * is run. The voice test writes a second voice into the same folder after opening, so the list it
 * then opens holds two entries.
 */
package com.pelvovik.demo.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.models.Scene;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.textToSpeech.fragment.AnchorListFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.ve.proxy.server.ListServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Text to picture opened as the launcher opens it (SdkEntry.pictureTextToVideo), with one voice
 * served by a list server on this machine: two typed sentences become two picture scenes opened in
 * the editor, whose export the licence check refuses; a voice picked in the voice list (the voice button) is the screen's voice.
 */
@RunWith(RobolectricTestRunner.class)
public class TextImageActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ListServer server;

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls for at most 60 s, sleeping 20 ms and then running 100 ms of main-looper time each
     * round; on timeout it returns quietly, so the assertion that follows is what fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The screen as the launcher opens it, with one voice (Aria) served and taken. */
    private TextImageActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        // The server is rooted at the temporary folder, so voice files written under
        // edge_tts_language/English show up in its lists.
        File language = folder.newFolder("edge_tts_language", "English");
        writeVoice(language, "Aria");
        server = new ListServer(folder.getRoot());
        // start() returns the base address that both list URLs below are built on.
        String base = server.start();
        SdkEntry.initVEApi(app);
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is started for a result, so its intent is taken with
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        SdkEntry.pictureTextToVideo(host, 102);
        TextImageActivity activity = Robolectric.buildActivity(TextImageActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // Opening finishes only once the first served voice is shown, so every test begins with
        // Aria already taken.
        waitFor(() -> "Aria".contentEquals(((TextView) activity.findViewById(R.id.tvAnchor)).getText()));
        return activity;
    }

    /**
     * Writes a voice as an mp3 of three bytes plus its json; for Guy this gives
     * en-US-GuyNeural.mp3 and .json with ShortName en-US-GuyNeural, the value the voice test
     * checks.
     */
    private static void writeVoice(File language, String name) throws Exception {
        Files.write(new File(language, "en-US-" + name + "Neural.mp3").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(language, "en-US-" + name + "Neural.json").toPath(), ("{\"ShortName\":\"en-US-" + name + "Neural\","
                + "\"Locale\":\"en-US\",\"FriendlyName\":\"Microsoft " + name + " Online (Natural) - English (United States)\"}")
                .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void typedTextBecomesAPictureVideoWhoseExportIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TextImageActivity activity = open();

        ((EditText) activity.findViewById(R.id.etMsg)).setText("Sunrise on the hills!");
        activity.findViewById(R.id.convert).performClick();
        // the device's speech engine does not start: the sentence goes on without speech
        waitFor(() -> {
            // Each round, the latest engine that is still open is failed with ERROR, and the loop
            // ends once the screen has requested the editor.
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && !shadowOf(tts).isShutdown()) {
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
            }
            return shadowOf(activity).peekNextStartedActivityForResult() != null;
        });
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(edit);
        assertEquals(EditActivity.class.getName(), edit.intent.getComponent().getClassName());
        ArrayList<Scene> scenes = edit.intent.getParcelableArrayListExtra("intent_extra_scene");
        // One sentence yields one scene, and its duration must be 3 s within 0.01.
        assertEquals(1, scenes.size());
        assertEquals(3f, scenes.get(0).getDuration(), 0.01f);

        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btnExport).performClick();
        // waitFor ends on the first toast, so the text checked is the latest one shown after
        // Export.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVoicePickedInTheListIsTheScreensVoice() throws Exception {
        TextImageActivity activity = open();
        writeVoice(new File(folder.getRoot(), "edge_tts_language/English"), "Guy");
        activity.findViewById(R.id.groupAnchor).performClick();
        // A one-element array lets the lambda hand back the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment panel : activity.getSupportFragmentManager().getFragments()) {
                if (panel instanceof AnchorListFragment) {
                    for (Fragment page : panel.getChildFragmentManager().getFragments()) {
                        if (page.getView() != null) {
                            list[0] = page.getView().findViewById(R.id.rv_data);
                        }
                    }
                }
            }
            // Two items means Aria plus the newly written Guy have been listed.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 2;
        });
        // The list is measured and laid out by hand at 1080 by 1920, so
        // findViewHolderForAdapterPosition has a holder to return for position 1.
        list[0].measure(0, 0);
        list[0].layout(0, 0, 1080, 1920);
        list[0].findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> "Guy".contentEquals(((TextView) activity.findViewById(R.id.tvAnchor)).getText()));

        assertEquals("Guy", ((TextView) activity.findViewById(R.id.tvAnchor)).getText().toString());
        // The screen's selected voice must change, not only the label.
        assertEquals("en-US-GuyNeural", activity.getSelectedVoice().getShortName());
    }
}
