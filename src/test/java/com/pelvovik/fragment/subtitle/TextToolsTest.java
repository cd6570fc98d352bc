package com.pelvovik.fragment.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.tradplus.ads.LocalSpeechRecognizerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The Text menu's tools (identify subtitles, text to speech, an animation's paint), through the editor's own menus. */
@RunWith(RobolectricTestRunner.class)
public class TextToolsTest extends EditorPanelTest {

    @Test
    public void identifySubtitlesExportsTheClipsSoundWhichTheLicenceRefuses() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("speech.mp4"), 320, 240, 2000, true));
        IdentifyFragment panel = click(editor, IdentifyFragment.class, R.id.rb_text, R.id.btn_identify_subtitles);
        panel.getView().findViewById(R.id.btnSure).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(editor.getString(R.string.vemultitrack_export_error), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.getParamHandler().getWordExts().isEmpty());
    }

    @Test
    public void textToSpeechPutsTheTextsSpeechInTheProject() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("tts.mp4"), 320, 240, 2000, false));
        SubtitleNewFragment text = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Hello");
        text.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextToSpeechFragment panel = click(editor, TextToSpeechFragment.class, R.id.btn_text_to_speech);
        // no voice service answers the function check: the device's speech engine, which has Chinese
        waitFor(() -> panel.getView().findViewById(R.id.rv_language) != null);
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        panel.getView().findViewById(R.id.btnSure).performClick();
        // Robolectric's engine writes the text itself where a device's writes the speech: 2 s of sound here
        Files.write(shadowOf(tts).getLastSynthesizeToFile().toPath(), LocalSpeechRecognizerTest.wav(32000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        WordInfoExt word = editor.getParamHandler().getWordExts().get(0);
        SoundInfo speech = editor.getParamHandler().getSpeechSounds().get(0);
        assertEquals("Hello", shadowOf(tts).getLastSynthesizeToFileText());
        assertEquals("Hello", speech.getName());
        assertEquals(word.getId(), speech.getId());
        assertEquals(speech.getPath(), word.getSpeechPath());
    }
}
