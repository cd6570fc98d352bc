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

import com.alvaza.AlvaZa;
import com.alvaza.models.Scene;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.SdkEntry;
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
 * the editor, whose export the licence check refuses.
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

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void typedTextBecomesAPictureVideoWhoseExportIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File language = folder.newFolder("edge_tts_language", "English");
        Files.write(new File(language, "en-US-AriaNeural.mp3").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(language, "en-US-AriaNeural.json").toPath(), ("{\"ShortName\":\"en-US-AriaNeural\","
                + "\"Locale\":\"en-US\",\"FriendlyName\":\"Microsoft Aria Online (Natural) - English (United States)\"}")
                .getBytes(StandardCharsets.UTF_8));
        server = new ListServer(folder.getRoot());
        String base = server.start();
        SdkEntry.initVEApi(app);
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.pictureTextToVideo(host, 102);
        TextImageActivity activity = Robolectric.buildActivity(TextImageActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> "Aria".contentEquals(((android.widget.TextView) activity.findViewById(R.id.tvAnchor)).getText()));

        ((EditText) activity.findViewById(R.id.etMsg)).setText("Sunrise on the hills!");
        activity.findViewById(R.id.convert).performClick();
        // the device's speech engine does not start: the sentence goes on without speech
        waitFor(() -> {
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
        assertEquals(1, scenes.size());
        assertEquals(3f, scenes.get(0).getDuration(), 0.01f);

        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btnExport).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
    }
}
