package com.pelvovik.demo.textToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.Music;
import com.alvaza.VirtualVideoTest;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.textToSpeech.activity.TextToSpeechActivity;
import com.pelvovik.demo.textToSpeech.fragment.CopywritingMaterialsFragment;
import com.pelvovik.demo.textToSpeech.fragment.SoundSettingFragment;
import com.pelvovik.demo.textToSpeech.vm.TextToSpeechActivityViewModel;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.tradplus.ads.LocalSpeechRecognizerTest;
import com.tradplus.ads.MusicTrackPlayer;
import com.tradplus.ads.SpeechPiece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Text to speech opened as the launcher's entry opens it: the speed, volume and intonation set in
 * its sound settings are the speed, mix and pitch the speech is played at, its music volume the mix
 * of the background music picked; a copywriting material tapped shows its full text, which its Use puts into the
 * editor.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingTest extends EditorPanelTest {

    private TextToSpeechActivity open() throws Exception {
        String base = serveVoice();
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        SdkEntry.initVEApi(app);
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.textToSpeech(host, 300);
        TextToSpeechActivity activity = Robolectric.buildActivity(TextToSpeechActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> "Aria".contentEquals(((TextView) activity.findViewById(R.id.tv_singer_name)).getText()));
        return activity;
    }

    @Test
    public void theSpeedSetIsTheSpeedTheSpeechPlaysAt() throws Exception {
        TextToSpeechActivity activity = open();
        View settings = dragged(activity, R.id.sb_speaking_speed, true);
        assertEquals("2.0", ((TextView) settings.findViewById(R.id.tv_speaking_speed)).getText().toString());
        SpeechPiece piece = completed(activity, settings);

        // the sound the screen plays plays twice as fast: the 2 s less its 0.4 s tail in 0.8 s
        assertEquals(0.8f, piece.getEndTime() - piece.getStartTime(), 0.01f);
    }

    /** A line typed, the sound settings opened and their {@code bar} dragged to its end (or from its end to its start). */
    private View dragged(TextToSpeechActivity activity, int bar, boolean toEnd) throws Exception {
        ((TextView) activity.findViewById(R.id.ed_text)).setText("Good morning.");
        activity.findViewById(R.id.tv_sound_settings).performClick();
        ShadowLooper.idleMainLooper();
        View settings = shown(activity.getSupportFragmentManager(), SoundSettingFragment.class).getView();
        View seek = settings.findViewById(bar);
        drag(seek, toEnd ? 0 : seek.getWidth(), toEnd ? seek.getWidth() : 0);
        return settings;
    }

    /** The settings' complete, then the device's speech engine speaks the text into a 2 s sound: the piece played. */
    private SpeechPiece completed(TextToSpeechActivity activity, View settings) throws Exception {
        settings.findViewById(R.id.tv_complete).performClick();
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Files.write(shadowOf(tts).getLastSynthesizeToFile().toPath(), LocalSpeechRecognizerTest.wav(32000));
        SpeechPiece piece = new ViewModelProvider(activity).get(TextToSpeechActivityViewModel.class)
                .getSegments().get(0).getPieces().get(0);
        waitFor(() -> piece.getEndTime() > 0);
        return piece;
    }

    /** The sound the screen's player (the speech's, or the background music's) plays. */
    private Music played(TextToSpeechActivity activity, String... player) {
        Object audio = ReflectionHelpers.getField(activity, "player");
        for (String field : player) {
            audio = ReflectionHelpers.getField(audio, field);
        }
        return ReflectionHelpers.<List<Music>>getField(audio, "musicList").get(0);
    }

    @Test
    public void theVolumeSetIsTheMixTheSpeechPlaysAt() throws Exception {
        TextToSpeechActivity activity = open();
        completed(activity, dragged(activity, R.id.sb_volume, false));
        // mixed in at 0 (at 100 unset)
        assertEquals(0, played(activity, "audioPlayer").getMixFactor());
    }

    @Test
    public void theIntonationSetIsThePitchTheSpeechPlaysAt() throws Exception {
        TextToSpeechActivity activity = open();
        completed(activity, dragged(activity, R.id.sb_anchor_intonation, false));
        // pitch 0 (1 unset)
        assertEquals(0f, played(activity, "audioPlayer").getPitch(), 0.001f);
    }

    @Test
    public void theMusicVolumeSetIsTheMixTheBackgroundMusicPlaysAt() throws Exception {
        TextToSpeechActivity activity = open();
        File song = TextToSpeechActivityTest.songPicked(activity, VirtualVideoTest.writeWav(folder.newFile("sea.wav"), 44100, 2, 3));
        completed(activity, dragged(activity, R.id.sb_music, false));
        // the picked song mixed in at 0 (at 100 unset)
        Music music = played(activity, "musicTimeline", "audio");
        assertEquals(song.getAbsolutePath(), music.getMusicPath());
        assertEquals(0, music.getMixFactor());
    }

    @Test
    public void aMaterialTappedShowsItsFullText() throws Exception {
        Files.write(new File(folder.newFolder("speech_text", "Stories"), "Morning.txt").toPath(),
                "Good morning, sea.".getBytes(StandardCharsets.UTF_8));
        TextToSpeechActivity activity = open();
        activity.findViewById(R.id.tv_copywriting_materials).performClick();
        ShadowLooper.idleMainLooper();
        Fragment panel = shown(activity.getSupportFragmentManager(), CopywritingMaterialsFragment.class);
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment page : panel.getChildFragmentManager().getFragments()) {
                if (page.getView() != null) {
                    list[0] = laidOut(page.getView().findViewById(R.id.rv_data));
                }
            }
            return list[0] != null && list[0].getChildCount() == 1 && "Good morning, sea.".contentEquals(
                    ((TextView) list[0].getChildAt(0).findViewById(R.id.tv_anchor_details)).getText());
        });
        list[0].getChildAt(0).findViewById(R.id.ll_item_left).performClick();

        View full = panel.getView().findViewById(R.id.ll_show_full_text);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals("Good morning, sea.", ((TextView) full.findViewById(R.id.tv_anchor_details)).getText().toString());
        // its Use puts that text into the editor
        full.findViewById(R.id.tv_use).performClick();
        assertEquals("Good morning, sea.", ((TextView) activity.findViewById(R.id.ed_text)).getText().toString());
    }

    @Test
    public void anAuditionOfANewSongWhileTheMusicRunsOnPlaysTheSpeechOn() throws Exception {
        TextToSpeechActivity activity = open();
        TextToSpeechActivityTest.songPicked(activity, VirtualVideoTest.writeWav(folder.newFile("sea.wav"), 44100, 2, 3));
        // the music set to run on 1 s after the speech
        ((TextView) activity.findViewById(R.id.ed_text)).setText("Good morning.");
        activity.findViewById(R.id.tv_sound_settings).performClick();
        ShadowLooper.idleMainLooper();
        View settings = shown(activity.getSupportFragmentManager(), SoundSettingFragment.class).getView();
        settings.findViewById(R.id.iv_music_jia).performClick();
        completed(activity, settings);
        MusicTrackPlayer player = ReflectionHelpers.getField(activity, "player");
        waitFor(player::isPlaying);
        // the speech (1.6 s) ends while the music runs on
        ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        waitFor(() -> !player.isPlaying());
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        // another song picked and auditioned: the speech plays again from its start
        TextToSpeechActivityTest.songPicked(activity, VirtualVideoTest.writeWav(folder.newFile("bay.wav"), 44100, 2, 3));
        activity.findViewById(R.id.tv_audition).performClick();
        waitFor(player::isPlaying);
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);

        // still playing past the second the first speech's music ran on
        assertTrue(player.isPlaying());
        assertTrue(activity.findViewById(R.id.tv_audition).isSelected());
    }
}
