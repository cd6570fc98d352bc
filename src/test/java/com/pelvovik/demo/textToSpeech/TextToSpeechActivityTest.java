package com.pelvovik.demo.textToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.textToSpeech.activity.TextToSpeechActivity;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.ve.proxy.server.ListServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text to speech opened as the launcher's entry opens it (SdkEntry.textToSpeech), on a list server
 * (this machine) serving one voice language with one voice: the screen loads the voice list and
 * takes its first voice, shown by its friendly name and short name.
 */
@RunWith(RobolectricTestRunner.class)
public class TextToSpeechActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ListServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void takesTheServersFirstVoice() throws Exception {
        File language = folder.newFolder("edge_tts_language", "English");
        Files.write(new File(language, "en-US-AriaNeural.mp3").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(language, "en-US-AriaNeural.json").toPath(), ("{\"ShortName\":\"en-US-AriaNeural\","
                + "\"Locale\":\"en-US\",\"FriendlyName\":\"Microsoft Aria Online (Natural) - English (United States)\"}")
                .getBytes(StandardCharsets.UTF_8));
        server = new ListServer(folder.getRoot());
        String base = server.start();
        SdkEntry.initVEApi(RuntimeEnvironment.getApplication());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.textToSpeech(host, 300);
        Intent intent = shadowOf(host).getNextStartedActivity();

        TextToSpeechActivity activity = Robolectric.buildActivity(TextToSpeechActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tv_singer_name);
        long end = System.currentTimeMillis() + 10000;
        while (!"Aria".contentEquals(name.getText()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Aria", name.getText().toString());
        assertEquals("AriaNeural", ((TextView) activity.findViewById(R.id.tv_singer_details)).getText().toString());
        assertTrue(activity.getIntent().hasExtra("_text_anim"));
    }
}
