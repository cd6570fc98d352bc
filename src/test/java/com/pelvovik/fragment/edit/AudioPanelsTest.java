/*
 * Robolectric tests for the editor's audio panels: noise, equalizer, recording, music, extraction,
 * ruler, fade, key frames, voice changer and sound effects. Each test opens the editor through
 * AbstractEditActivity.startEdit on a scene holding one 2000 ms clip, then clicks menu ids to a
 * panel. A local drag helper moves through the panel's bars, and the test checks what lands on the
 * clip, the param handler's track lists or the draft. The sound effect tests share
 * downloadedSound, which builds a list server folder, points the SDK's sound URLs at it and waits
 * for the download. That method also stores the editor in a field for the tests to read. tearDown
 * clears the fake microphone and, once a server was used, resets the UI configuration.
 */
package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoTest;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.adapter.SoundAdapter;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.CloudSoundFragment;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.utils.TimeUtils;
import com.ve.proxy.server.ListServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The audio panels, each opened from the editor's menus on a test-made video with sound. */
@RunWith(RobolectricTestRunner.class)
public class AudioPanelsTest extends EditorPanelTest {
    /**
     * Runs after each test, so a fake microphone or server URLs from one test don't reach the
     * next.
     */
    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        // The configuration is reset only when a server was started, since only then did the test
        // change the list URLs.
        if (server != null) {
            // the editor's lists no longer point at this server (the server stops after this)
            SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder().get());
        }
    }

    /**
     * Starts the editor the same way a picker would: startEdit is called from a blank activity
     * with a one-clip scene, and the intent it starts is captured.
     */
    private EditActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initializes the video engine with its working folder in the app's external files dir;
        // the scene and media objects below are created after this.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        // The clip is 320 by 240 and 2000 ms long; the final flag is true in every test here.
        File video = TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, true);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video.getAbsolutePath()));
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractEditActivity.startEdit(picker, new ArrayList<>(Collections.singletonList(scene)), null, 1);
        Intent opened = shadowOf(picker).getNextStartedActivity();
        // Builds the editor from the captured intent through create, start and resume.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, opened).setup().get();
        // Runs the work posted while the editor started, so its menus are ready when the test
        // clicks them.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /**
     * Sends a drag of 150 ms: a down, five moves evenly spaced 20 ms apart, then an up at the end
     * point. For example, x from 0 to 100 passes 20, 40, 60, 80 and 100.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, toX, toY, 0));
        // Runs the work the release posted, so the panel's change lands before the test's next
        // step.
        ShadowLooper.idleMainLooper();
    }

    /**
     * A noise bar dragged to its far end and confirmed puts level 4 on the clip.
     */
    @Test
    public void noiseLevelSetInItsPanelGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        NoiseFragment noise = click(editor, NoiseFragment.class, R.id.rb_edit, R.id.btn_noise);
        View bar = noise.getView().findViewById(R.id.sbarNoise);
        float y = bar.getHeight() / 2f;
        // The drag goes from the bar's left padding to its last pixel at mid height.
        drag(bar, bar.getPaddingLeft(), y, bar.getWidth() - 1, y);
        noise.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // The level is stored on the clip only after btnSure.
        assertEquals(4, clip(editor).getMusicNsLevel());
    }

    @Test
    public void equalizerBandRaisedGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        EqualizerFragment eq = click(editor, EqualizerFragment.class, R.id.rb_edit, R.id.btn_equalizer);
        RecyclerView bands = eq.getView().findViewById(R.id.rvEq);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The seek bar of band 0; dragging it from its middle to y = 0 raises its gain.
        View band = bands.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.seekBar);
        float x = band.getWidth() / 2f;
        drag(band, x, band.getHeight() / 2f, x, 0);
        eq.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        float[] gains = clip(editor).getGainEQ();
        assertTrue(gains != null && gains[0] > 0);
        // Sure closes the panel's menu container as well as saving the gains.
        assertEquals(View.GONE, editor.findViewById(R.id.ll_menu_fragment).getVisibility());
    }

    @Test
    public void voiceRecordedInTheAudioPanelBecomesAnAudioTrack() throws Exception {
        EditActivity editor = open();
        // Recording needs the permission granted before the button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // a 44.1 kHz microphone: a read takes as long as its samples last
                SystemClock.sleep(Math.max(1, size * 1000L / 44100));
                return size;
            }
        });
        // The Audio menu's button opens the recording panel.
        EditMenuFragment menu = click(editor, EditMenuFragment.class, R.id.rb_audio);
        menu.getView().findViewById(R.id.btn_audio).performClick();
        ShadowLooper.idleMainLooper();
        AudioFragment audio = click(editor, AudioFragment.class);
        View record = audio.getView().findViewById(R.id.btn_audio);
        // held down: a long press starts the take, the release ends it
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Looper time passes so the long-press callback fires and the take starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Real time passes as well, since the recording thread reads on the clock while the fake
        // microphone sleeps.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The up ends the take; its event time is the current time, after the whole hold.
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();

        ArrayList<SoundInfo> tracks = editor.getParamHandler().getAudioList();
        assertEquals(1, tracks.size());
        // The recorded file must be longer than 44 bytes, and the track's end must lie after its
        // start.
        assertTrue(new File(tracks.get(0).getPath()).length() > 44);
        assertTrue(tracks.get(0).getEnd() > tracks.get(0).getStart());
    }

    @Test
    public void songPickedInTheMusicPanelBecomesTheProjectsMusic() throws Exception {
        EditActivity editor = open();
        EditMenuFragment menu = click(editor, EditMenuFragment.class, R.id.rb_audio);
        menu.getView().findViewById(R.id.btn_music_many).performClick();
        ShadowLooper.idleMainLooper();
        MusicFragment panel = click(editor, MusicFragment.class);
        panel.getView().findViewById(R.id.btnLocalMusic).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("audio/*", request.getType());
        // The answer is a 3 s stereo WAV at 44.1 kHz, returned as a file URI.
        File song = VirtualVideoTest.writeWav(folder.newFile("song.wav"), 44100, 2, 3);
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        ShadowLooper.idleMainLooper();

        ArrayList<SoundInfo> songs = editor.getParamHandler().getMusicInfoList();
        assertEquals(1, songs.size());
        // The track's name is the file's name without its extension.
        assertEquals("song", songs.get(0).getName());
        // A 3 s song gives a track of 3000 ms, within 50 ms.
        assertEquals(3000, songs.get(0).getEnd() - songs.get(0).getStart(), 50);
    }

    /**
     * Extract music takes the sound of a video picked in the media picker and adds it as music.
     */
    @Test
    public void extractedMusicIsTheSoundOfThePickedVideo() throws Exception {
        EditActivity editor = open();
        EditMenuFragment menu = click(editor, EditMenuFragment.class, R.id.rb_audio);
        menu.getView().findViewById(R.id.btn_extract_music).performClick();
        ShadowLooper.idleMainLooper();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // A separate 1000 ms video, so the track length checked below can only come from this
        // file.
        File video = TestMedia.mp4(folder.newFile("talk.mp4"), 320, 240, 1000, true);
        // what the media picker answers: the one video picked
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(video.getAbsolutePath()));
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
        ShadowLooper.idleMainLooper();

        ArrayList<SoundInfo> songs = editor.getParamHandler().getMusicInfoList();
        assertEquals(1, songs.size());
        assertEquals(video.getAbsolutePath(), songs.get(0).getPath());
        // The track lasts the video's 1000 ms, within 50 ms.
        assertEquals(1000, songs.get(0).getEnd() - songs.get(0).getStart(), 50);
    }

    /**
     * The ruler's visible box, once confirmed, is stored in the draft manager's short video info.
     */
    @Test
    public void rulerShownInItsPanelIsKeptInTheDraft() throws Exception {
        EditActivity editor = open();
        RulerFragment ruler = click(editor, RulerFragment.class, R.id.rb_ruler);
        ruler.getView().findViewById(R.id.cbVisible).performClick();
        ruler.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        RulerInfo info = DraftManager.getInstance().getShortVideoInfoImp().getRulerInfo();
        assertTrue(info.isVisible());
    }

    /**
     * A fade-in dragged on the selected music's bar and confirmed goes on that music.
     */
    @Test
    public void fadeInSetOnTheSelectedMusicGoesOnIt() throws Exception {
        EditActivity editor = open();
        SoundInfo music = addSong(editor);
        // the audio menu's timeline, the music tapped on it: its menu
        EditMenuFragment menu = click(editor, EditMenuFragment.class, R.id.rb_audio);
        // The music is selected by id, which makes the audio menu's music buttons act on it.
        editor.selectById(music.getId());
        ShadowLooper.idleMainLooper();
        menu.getView().findViewById(R.id.btn_audio_dilute).performClick();
        ShadowLooper.idleMainLooper();
        AudioDiluteFragment fade = click(editor, AudioDiluteFragment.class);
        View bar = fade.getView().findViewById(R.id.sb_volume_in);
        float y = bar.getHeight() / 2f;
        // The drag goes from the bar's middle to its last pixel at mid height.
        drag(bar, bar.getWidth() / 2f, y, bar.getWidth() - 1, y);
        fade.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // The fade-in is 3 after the drag, within 0.1.
        assertEquals(3f, music.getAudioFadeIn(), 0.1f);
    }

    /**
     * A volume key frame set on the music keeps its point when a voice is picked in the voice
     * changer.
     */
    @Test
    public void aVolumeKeyFrameOnTheSelectedMusicStaysWhenAVoiceIsPicked() throws Exception {
        EditActivity editor = open();
        SoundInfo music = addSong(editor);
        EditMenuFragment menu = click(editor, EditMenuFragment.class, R.id.rb_audio);
        editor.selectById(music.getId());
        ShadowLooper.idleMainLooper();
        // the key frame button with the playhead at 1 s: a volume point there
        editor.onSeekTo(1000, true);
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_keyframe).performClick();
        ShadowLooper.idleMainLooper();
        // One point is on the music before the voice is picked.
        assertEquals(1, music.getMixFactorPoints().size());
        // the audio menu's voice changer, a voice picked for the music: the volume point stays
        menu.getView().findViewById(R.id.btn_audio_change).performClick();
        ShadowLooper.idleMainLooper();
        VoiceChangerFragment voice = click(editor, VoiceChangerFragment.class);
        RecyclerView voices = voice.getView().findViewById(R.id.recyclerViewFilter);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Taps the border view of voice row 2, after the list has had a second of looper time to
        // bind.
        voices.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_border).performClick();
        ShadowLooper.idleMainLooper();
        List<Music.MixFactorPoint> points = music.getMixFactorPoints();
        assertEquals(1, points.size());
        // The point's time is in seconds: the seek to 1000 ms gives 1, within 0.05.
        assertEquals(1f, points.get(0).time, 0.05f);
    }

    /**
     * Set by downloadedSound, so the sound effect tests can read the editor's param handler after
     * it returns.
     */
    private EditActivity editor;

    /** The audio menu's Sound effects over a list server's one sound of {@code seconds}: its page's list, the sound downloaded. */
    private RecyclerView downloadedSound(int seconds) throws Exception {
        // The list server serves this folder tree: a sort named Funny under audio holding one mono
        // WAV named Laugh.
        File root = folder.newFolder("lists");
        File sort = new File(root, "audio/Funny");
        assertTrue(sort.mkdirs());
        VirtualVideoTest.writeWav(new File(sort, "Laugh.wav"), 44100, 1, seconds);
        server = new ListServer(root);
        String base = server.start();
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setSoundUrl(base + "/api/v1/category/list", base + "/api/v1/file/list").get());
        editor = open();
        EditMenuFragment menu = click(editor, EditMenuFragment.class, R.id.rb_audio);
        // the panel opens once the sound sorts the editor asked for at its start have come
        SoundFragment[] panel = new SoundFragment[1];
        // Each poll clicks Sound effects again, because the panel opens only after the editor's
        // sound sort request has finished.
        waitFor(() -> {
            menu.getView().findViewById(R.id.btn_sound_effects).performClick();
            ShadowLooper.idleMainLooper();
            panel[0] = find(editor.getSupportFragmentManager().getFragments(), SoundFragment.class);
            return panel[0] != null;
        });
        // The panel's cloud page is one of its child fragments.
        CloudSoundFragment page = find(panel[0].getChildFragmentManager().getFragments(), CloudSoundFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.rv_music);
        // the sort's one sound and the list's foot
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Tapping the row's download state starts the download.
        firstRow(list, R.id.down_state).performClick();
        // downloaded (the row's add button shows once the file is there; the add takes it once its download ended)
        waitFor(() -> firstRow(list, R.id.item_add).getVisibility() == View.VISIBLE
                && ((SoundAdapter) list.getAdapter()).getMusicInfo(0).exists());
        return list;
    }

    /**
     * A downloaded 1 s sound, once added, becomes one effect sound named Laugh of about 1000 ms.
     */
    @Test
    public void soundEffectFromTheListServerGoesOnTheProject() throws Exception {
        firstRow(downloadedSound(1), R.id.item_add).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<SoundInfo> effects = editor.getParamHandler().getEffectSounds();
        assertEquals(1, effects.size());
        assertEquals("Laugh", effects.get(0).getName());
        assertEquals(1000, effects.get(0).getEnd() - effects.get(0).getStart(), 50);
    }

    /**
     * Dragging the preview's start handle to the middle of a 3 s sound makes the added effect
     * start 1500 ms in and last 1500 ms.
     */
    @Test
    public void soundRowTappedAndItsStartDraggedToItsMiddleGoesOnTrimmed() throws Exception {
        RecyclerView list = downloadedSound(3);
        // the row tapped opens its preview: its range bar's start handle dragged to the middle
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        View bar = firstRow(list, R.id.seek);
        // The handle is taken as 8 dp wide. The drag starts just past the left handle and moves
        // half the track between the two handles. For example, at density 1 with a 400 px bar and
        // no padding, it goes from 8 to 8 + 384 / 2 = 200.
        float handle = 8 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + handle;
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 2 * handle;
        float y = bar.getHeight() / 2f;
        drag(bar, left, y, left + track / 2, y);
        firstRow(list, R.id.item_add).performClick();
        ShadowLooper.idleMainLooper();

        SoundInfo effect = editor.getParamHandler().getEffectSounds().get(0);
        // Half of 3000 ms trimmed from the start leaves 1500 ms, each within 20 ms.
        assertEquals(1500, effect.getTrimStart(), 20);
        assertEquals(1500, effect.getEnd() - effect.getStart(), 20);
    }

    /**
     * Lays the list out at exactly 400 by 400 on each call, so row 0 has a current view holder
     * even after its adapter changed. Returns the view with `id` inside that row.
     */
    private static View firstRow(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /** A 3 s song put on the editor's music track. */
    private SoundInfo addSong(EditActivity editor) throws Exception {
        // The song's id comes from TimeUtils.createId; the tests later use that id to select the
        // song.
        SoundInfo music = new SoundInfo();
        music.setId(TimeUtils.createId());
        music.setPath(VirtualVideoTest.writeWav(folder.newFile("song.wav"), 44100, 2, 3).getAbsolutePath());
        // Trim end and end are both 3000 ms, matching the 3 s WAV.
        music.setTrimEnd(3000);
        music.setEnd(3000);
        // addMusic puts the song on the music track; the looper is idled after it so the timeline
        // shows the song.
        editor.getParamHandler().addMusic(music, true);
        ShadowLooper.idleMainLooper();
        return music;
    }

    /**
     * Returns the first fragment of `type` in list order, or null when none is found;
     * downloadedSound's wait polls until it is not null.
     */
    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}
