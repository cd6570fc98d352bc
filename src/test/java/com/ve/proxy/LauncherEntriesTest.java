/*
 * Drives two launcher flows end to end, building each started activity from its recorded intent
 * and handing results back by hand. In the first, text to speech is fed by ShadowTextToSpeech. The
 * spoken file is written with WAV bytes, and the resulting text animation intent is checked for
 * one line timed from that sound. In the second, the album tool's pick goes through trim to an
 * export that fails, with no file saved and no preview started. waitFor polls a condition, idling
 * the looper inside it where posted work must run.
 */
package com.ve.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alvaza.AlvaZa;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.api.AlbumToolActivity;
import com.dalrivio.lite.demo.ClipVideoImgActivity;
import com.pelvovik.R;
import com.pelvovik.demo.text.TextAnimActivity;
import com.pelvovik.demo.textToSpeech.activity.TextToSpeechActivity;
import com.pelvovik.demo.textToSpeech.vm.TextToSpeechActivityViewModel;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.model.TextNode;
import com.tradplus.ads.LocalSpeechRecognizerTest;
import com.ve.proxy.core.ProxyConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The launcher's entries that LauncherWalkTest only sees open: the text animation's audio file
 * source (SdkEntry.textAnimBySpeech) opens text to speech in its text animation mode, whose next
 * step speaks the text and hands the speech, line by line, to the text animation. Trim's trimmed
 * video goes on to its export, which the licence check refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherEntriesTest extends EditorPanelTest {

    @After
    public void leaveListServer() {
        // The list server property is cleared so later tests read the usual urls.
        System.clearProperty(ProxyConfig.LIST_SERVER_PROPERTY);
    }

    @Test
    public void theTextAnimationsAudioFileSpeaksTheTextIntoTheTextAnimation() throws Exception {
        // the voices' list server on this machine, with one voice
        System.setProperty(ProxyConfig.LIST_SERVER_PROPERTY, serveVoice());
        Application app = RuntimeEnvironment.getApplication();
        // The urls are rebuilt now that the property points at the local server.
        ProxyConfig.updateUrls(app);
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        launcher.onMenu(launcher.getString(com.ve.demo.R.string.textVideo4));
        // The menu entry opens a choice dialog, and item 1 is the audio file source.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult opened = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(TextToSpeechActivity.class.getName(), opened.intent.getComponent().getClassName());
        // 102 is the request code the launcher uses for this entry.
        assertEquals(102, opened.requestCode);
        TextToSpeechActivity speech = Robolectric.buildActivity(TextToSpeechActivity.class, opened.intent).setup().get();
        // The screen is ready once the one voice from the local list shows its name.
        waitFor(() -> "Aria".contentEquals(((TextView) speech.findViewById(R.id.tv_singer_name)).getText()));
        TextView next = speech.findViewById(R.id.tv_immediate_synthesis);
        assertEquals(speech.getString(R.string.next_step), next.getText().toString());

        ((TextView) speech.findViewById(R.id.ed_text)).setText("Good morning.");
        next.performClick();
        // the device's speech engine speaks the line into a 2 s sound
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Synthesis is made to report SUCCESS, and onInit is called by hand as the device engine
        // would.
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // WAV bytes are written into the file the engine was asked to synthesise to, so the screen
        // reads real audio.
        Files.write(shadowOf(tts).getLastSynthesizeToFile().toPath(), LocalSpeechRecognizerTest.wav(32000));
        // the synthesis pool's task ends once the engine has answered (after its 15 s wait where the answer came first)
        TextToSpeechActivityViewModel synthesis = new ViewModelProvider(speech).get(TextToSpeechActivityViewModel.class);
        // The wait lasts until the synthesis executor has completed exactly one task.
        waitFor(() -> (long) ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(synthesis, "executor"), "getCompletedTaskCount") == 1);
        // all spoken once the speech has been quiet for a second
        waitFor(() -> {
            // Each round moves the looper clock on by one second, so the screen's quiet timer can
            // run out and start the animation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(speech).peekNextStartedActivityForResult() != null;
        });

        ShadowActivity.IntentForResult anim = shadowOf(speech).getNextStartedActivityForResult();
        assertEquals(TextAnimActivity.class.getName(), anim.intent.getComponent().getClassName());
        // The lines travel as a serialized list under "_text_list".
        ArrayList<TextNode> lines = (ArrayList<TextNode>) anim.intent.getSerializableExtra("_text_list");
        assertEquals(1, lines.size());
        assertEquals("Good morning.", lines.get(0).getText());
        // its sound is the spoken file, less its 0.4 s tail
        assertEquals(shadowOf(tts).getLastSynthesizeToFile().getAbsolutePath(), lines.get(0).getTTSMusic().getMusicPath());
        // The line spans the 2 s sound less its 0.4 s tail: 2.0 - 0.4 = 1.6 s, within 0.01.
        assertEquals(1.6f, lines.get(0).getEnd() - lines.get(0).getBegin(), 0.01f);
        // The animation intent must also carry the "_anchor" extra.
        assertTrue(anim.intent.hasExtra("_anchor"));
    }

    @Test
    public void trimsTrimmedVideoGoesOnToItsExportWhichTheLicenceRefuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // BaseSdkEntry is initialised with a no-op callback, so the export config below has a save
        // folder.
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        File video = TestMedia.mp4(new File(app.getFilesDir(), "trim.mp4"), 640, 360, 4200, true);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        launcher.onClickLite(launcher.getString(com.ve.demo.R.string.aloneVideoIntercept));
        // The first plain start is dropped. The album tool is the activity started for a result.
        shadowOf(launcher).getNextStartedActivity();
        ShadowActivity.IntentForResult toTool = shadowOf(launcher).getNextStartedActivityForResult();
        // 2009 is the request code the launcher uses for the album tool.
        assertEquals(2009, toTool.requestCode);
        AlbumToolActivity tool = Robolectric.buildActivity(AlbumToolActivity.class, toTool.intent).setup().get();
        // The picker the tool started is answered with one path under "album_result", which moves
        // the tool on to trim.
        shadowOf(tool).receiveResult(shadowOf(tool).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(video.getAbsolutePath()))));
        Intent toTrim = shadowOf(tool).getNextStartedActivity();
        ClipVideoImgActivity trim = Robolectric.buildActivity(ClipVideoImgActivity.class, toTrim).setup().get();
        ShadowLooper.idleMainLooper();
        // Confirming the trim sets its result, which goes back up to the tool and then to the
        // launcher.
        trim.findViewById(com.dalrivio.lite.R.id.iv_b_sure).performClick();
        shadowOf(tool).receiveResult(toTrim, shadowOf(trim).getResultCode(), shadowOf(trim).getResultIntent());
        shadowOf(launcher).receiveResult(toTool.intent, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        // The export runs off the main thread, so the loop idles until its toast appears.
        waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return ShadowToast.getLatestToast() != null;
        });

        assertEquals(app.getString(com.dalrivio.lite.R.string.export_failed), ShadowToast.getTextOfLatestToast());
        // The save folder is empty, so the refused export wrote no file.
        assertEquals(0, new File(BaseSdkEntry.getSdkService().getExportConfig().saveDir).list().length);
        // no preview of a written file
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
