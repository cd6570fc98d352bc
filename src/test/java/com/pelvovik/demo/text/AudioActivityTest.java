package com.pelvovik.demo.text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.textToSpeech.fragment.AnchorListFragment;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.TextNode;
import com.tradplus.ads.LocalSpeechRecognizerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Text animation -> record, opened as the launcher opens it: in the recording mode a take is
 * recorded and paused, and OK runs the speech recognition on it, whose sound export the licence
 * check refuses, so the screen tells the recognition failed and stays; delete, confirmed, discards the take; in the
 * text mode the record button opens the voice list, whose voice picked is the screen's voice, and OK has the typed
 * lines spoken one by one and handed to the text animation.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest extends EditorPanelTest {

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /** The screen as the launcher opens it (the voices from {@code base}, when given). */
    private static AudioActivity open(String base) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        if (base != null) {
            SdkEntry.initVEApi(app);
            SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                    .setResourceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        }
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.textRecord(launcher, 7);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
    }

    /** The screen in its recording mode with one take recorded and paused. */
    private static AudioActivity recordedTake() throws Exception {
        AudioActivity activity = open(null);
        activity.findViewById(R.id.tvAudioType).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ivRecord).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.ivRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivSure).getVisibility());
        return activity;
    }

    @Test
    public void aRecordedTakeGoesToRecognition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioActivity activity = recordedTake();

        activity.findViewById(R.id.ivSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the sound's export may end on the engine's export thread
        for (int i = 0; i < 3000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(app.getString(R.string.auto_recognition_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void deleteConfirmedDiscardsTheTake() throws Exception {
        AudioActivity activity = recordedTake();
        activity.findViewById(R.id.ivDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        tapText(confirm.getWindow().getDecorView(), activity.getString(R.string.sure));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.ivSure).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivDelete).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvAudioType).getVisibility());
    }

    @Test
    public void aVoicePickedInTheListIsTheScreensVoice() throws Exception {
        String base = serveVoice();
        File language = new File(folder.getRoot(), "edge_tts_language/English");
        Files.write(new File(language, "en-US-GuyNeural.mp3").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(language, "en-US-GuyNeural.json").toPath(), ("{\"ShortName\":\"en-US-GuyNeural\","
                + "\"Locale\":\"en-US\",\"FriendlyName\":\"Microsoft Guy Online (Natural) - English (United States)\"}")
                .getBytes(StandardCharsets.UTF_8));
        AudioActivity activity = open(base);
        // in the text mode the record button opens the voice list
        activity.findViewById(R.id.ivRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AnchorListFragment panel = shown(activity.getSupportFragmentManager(), AnchorListFragment.class);
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment page : panel.getChildFragmentManager().getFragments()) {
                if (page.getView() != null) {
                    list[0] = page.getView().findViewById(R.id.rv_data);
                }
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 2;
        });
        laidOut(list[0]).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> activity.getSelectedVoice() != null && "en-US-GuyNeural".equals(activity.getSelectedVoice().getShortName()));
    }

    @Test
    public void typedTextIsSpokenLineByLineIntoTheTextAnimation() throws Exception {
        AudioActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.subtitle_et)).setText("Hello world");
        activity.findViewById(R.id.ivSure).performClick();
        // the device's speech engine speaks each line in turn: 3 s for the first, 2 s for the second
        TextToSpeech first = spoken(null, 48000);
        spoken(first, 32000);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent anim = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextAnimActivity.class.getName(), anim.getComponent().getClassName());
        ArrayList<TextNode> lines = anim.getParcelableArrayListExtra("_text_list");
        // the first line's sound, less 0.4 s, outruns its 2 s slot: the line ends with it, and the
        // second line (2-4 s) moves back by the 0.6 s over
        assertEquals("Hello", lines.get(0).getText());
        assertEquals(2.6f, lines.get(0).getEnd(), 0.01f);
        assertEquals(2.6f, lines.get(0).getTTSMusic().getTimelineEnd(), 0.01f);
        assertEquals(2.6f, lines.get(1).getBegin(), 0.01f);
        assertEquals(4.6f, lines.get(1).getEnd(), 0.01f);
        assertEquals(2.6f, lines.get(1).getTTSMusic().getTimelineStart(), 0.01f);
        assertEquals(4.2f, lines.get(1).getTTSMusic().getTimelineEnd(), 0.01f);
    }

    /** The speech engine made after {@code previous} speaks its line into a sound of {@code samples} (16 kHz). */
    private static TextToSpeech spoken(TextToSpeech previous, int samples) throws Exception {
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != previous);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Files.write(shadowOf(tts).getLastSynthesizeToFile().toPath(), LocalSpeechRecognizerTest.wav(samples));
        return tts;
    }
}
