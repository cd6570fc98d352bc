/*
 * Robolectric tests that drive the editor's identify subtitles and text to speech panels and the
 * text to speech screen the launcher's entry opens. Each test first sets the SDK's configuration,
 * pointing its URLs at a local list server where lists or voices are needed. A language list is
 * found as the latest popup window the application shadow has seen and picked by its text. Speech
 * comes from Robolectric's speech engine shadow: the test marks synthesis as successful, fires the
 * engine's init, then writes a 2 s sound into the file the engine was asked to fill.
 */
package com.pelvovik.demo.textToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.adapter.VoiceAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.textToSpeech.activity.TextToSpeechActivity;
import com.pelvovik.demo.textToSpeech.vm.TextToSpeechActivityViewModel;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.subtitle.IdentifyFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.fragment.subtitle.TextToSpeechFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.tradplus.ads.LocalSpeechRecognizerTest;
import com.ve.proxy.asr.AsrSettings;
import com.ve.proxy.server.ListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The language lists of the editor's identify subtitles and text to speech panels (SortPopup), and text to
 * speech's plain Generate: a language picked for recognition is the one the subtitles are asked in; one picked
 * in the voice panel lists its voices; Generate speaks the text, whose export the licence refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechChoicesTest extends EditorPanelTest {

    /**
     * Called straight after a click that opens a language list, so it is that list; at the end of
     * the voice test, the same popup is checked as closed.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aLanguagePickedForRecognitionIsTheLanguageTheSubtitlesAreAskedIn() throws Exception {
        // the recogniser the settings give an English device, with its languages
        Application app = RuntimeEnvironment.getApplication();
        // Only the whisper model is set, so the identify panel's languages are the recogniser's
        // own.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(),
                new UIConfiguration.Builder().setWhisperModel(AsrSettings.getDefaultWhisperModel(app)).get());
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("speech.mp4"), 320, 240, 2000, true));
        IdentifyFragment panel = click(editor, IdentifyFragment.class, R.id.rb_text, R.id.btn_identify_subtitles);
        TextView more = panel.getView().findViewById(R.id.tvMore);
        // The list is opened only once the panel shows its default, English, so the pick below
        // replaces that default.
        waitFor(() -> "English".contentEquals(more.getText()));
        more.performClick();
        tapText(popup().getContentView(), "French");
        ShadowLooper.idleMainLooper();
        assertEquals("French", more.getText().toString());

        // A one-element array, so the anonymous listener can record the id it is confirmed with.
        String[] asked = new String[1];
        // The editor's own listener is kept and each call is forwarded to it, so Sure still runs
        // the editor's handling while the test records the id.
        IdentifyFragment.IdentifyListener editors = ReflectionHelpers.getField(panel, "listener");
        panel.setListener(new IdentifyFragment.IdentifyListener() {
            @Override
            public void onConfirm(int selectType, boolean clearSubtitles, String exSubId) {
                asked[0] = exSubId;
                editors.onConfirm(selectType, clearSubtitles, exSubId);
            }

            @Override
            public void onCancel() {
                editors.onCancel();
            }
        });
        panel.getView().findViewById(R.id.btnSure).performClick();
        // French picked in the list reaches onConfirm as the code "fr".
        assertEquals("fr", asked[0]);
    }

    @Test
    public void aLanguagePickedInTheVoicePanelListsItsVoices() throws Exception {
        // the voice service switched on, an English and a French voice, from a list server
        File root = folder.newFolder("lists");
        // The service list names edge_tts with status 1; the function check URL below points at
        // this file, which switches the voice service on.
        Files.write(new File(root, "service.json").toPath(), "{\"data\":[{\"name\":\"edge_tts\",\"status\":1}]}".getBytes());
        // Each entry is "folder/voice": the part before the slash names the language folder, the
        // part after it the files. For example "French/fr-FR-DeniseNeural" writes
        // edge_tts_language/French/fr-FR-DeniseNeural.json, whose Locale is the name's first five
        // characters, "fr-FR".
        for (String voice : new String[]{"English/en-US-AriaNeural", "French/fr-FR-DeniseNeural"}) {
            String name = voice.substring(voice.indexOf('/') + 1);
            File dir = new File(root, "edge_tts_language/" + voice.substring(0, voice.indexOf('/')));
            dir.mkdirs();
            Files.write(new File(dir, name + ".json").toPath(), ("{\"ShortName\":\"" + name + "\",\"Locale\":\""
                    + name.substring(0, 5) + "\"}").getBytes(StandardCharsets.UTF_8));
            // A one-byte sample beside each voice's description.
            Files.write(new File(dir, name + ".mp3").toPath(), new byte[]{1});
        }
        server = new ListServer(root);
        String base = server.start();
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setTitlingUrl(base + "/api/v1/file/list")
                .setFunctionCheckUrl(base + "/files/service.json").get());
        // a text in the editor, then the Text menu's text to speech
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("voices.mp4"), 320, 240, 2000, false));
        SubtitleNewFragment text = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        // One second of main looper time lets the new text panel settle before its text is typed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Bonjour");
        text.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextToSpeechFragment panel = click(editor, TextToSpeechFragment.class, R.id.btn_text_to_speech);

        TextView more = panel.getView().findViewById(R.id.tvMore);
        RecyclerView voices = panel.getView().findViewById(R.id.rvData);
        // Both voices are listed under English before the language list is opened.
        waitFor(() -> "English".contentEquals(more.getText()) && voices.getAdapter().getItemCount() == 2);
        more.performClick();
        tapText(popup().getContentView(), "French");
        VoiceAdapter listed = (VoiceAdapter) voices.getAdapter();
        // The count is 2 both before and after the pick, so the wait is on the last voice's name
        // rather than on the count.
        waitFor(() -> "fr-FR-DeniseNeural".equals(listed.getVoice(listed.getItemCount() - 1).getShortName()));

        assertEquals(2, listed.getItemCount());
        assertEquals("French", more.getText().toString());
        // Picking a language closes its popup.
        assertFalse(popup().isShowing());
    }

    @Test
    public void generateSpeaksTheTextWhoseExportTheLicenceRefuses() throws Exception {
        // text to speech as the launcher opens it, its voice from a list server
        String base = serveVoice();
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        SdkEntry.initVEApi(app);
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.textToSpeech(host, 300);
        // SdkEntry.textToSpeech starts the screen for a result with request 300, so its intent is
        // taken from the started-for-result queue.
        TextToSpeechActivity activity = Robolectric.buildActivity(TextToSpeechActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // Aria is the voice the list server gives; once it shows, the screen has loaded its voice.
        waitFor(() -> "Aria".contentEquals(((TextView) activity.findViewById(R.id.tv_singer_name)).getText()));

        ((TextView) activity.findViewById(R.id.ed_text)).setText("Good morning.");
        activity.findViewById(R.id.tv_immediate_synthesis).performClick();
        // the device's speech engine speaks the text into a 2 s sound
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The successful result is set before init fires, so the synthesis that init starts
        // reports success.
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The file the engine was asked for is filled only now, with a 2 s sound, as the shadow
        // writes nothing into it.
        Files.write(shadowOf(tts).getLastSynthesizeToFile().toPath(), LocalSpeechRecognizerTest.wav(32000));
        // the synthesis pool's task ends once the engine has answered
        TextToSpeechActivityViewModel synthesis = new ViewModelProvider(activity).get(TextToSpeechActivityViewModel.class);
        // One completed task on the view model's executor means the synthesis task has ended after
        // the engine answered.
        waitFor(() -> (long) ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(synthesis, "executor"), "getCompletedTaskCount") == 1);
        // all spoken once quiet for a second, then exported
        String refused = activity.getString(R.string.export_failed);
        // Each poll moves the main looper on by a second, so a wait for a second of quiet can run
        // out; polling stops once the latest toast is the export failure text.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return refused.equals(ShadowToast.getTextOfLatestToast());
        });

        TextToSpeechActivityViewModel speech = new ViewModelProvider(activity).get(TextToSpeechActivityViewModel.class);
        // The piece keeps the path of the file the engine spoke into.
        assertEquals(shadowOf(tts).getLastSynthesizeToFile().getAbsolutePath(),
                speech.getSegments().get(0).getPieces().get(0).getAudioPath());
        // no folder is asked for to save it in, and the screen stays
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }
}
