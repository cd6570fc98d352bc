package com.pelvovik.demo.beats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMediaStore;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.music.MusicLocalFragment;
import com.pelvovik.demo.music.MusicPopularFragment;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.demo.music.MusicSelectedFragment;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.StoragePaths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Beat sync opened as the launcher opens it (SdkEntry.beats) on a device holding one song (a media
 * store of the test's): the song picked from the local page goes through the trim page to the
 * beats page, which shows it; the beats page's fade panel fades the song in (its close takes it back).
 * The popular page's song (a list server's) downloaded and used is the one the picker holds. On a
 * song of clicks the beats page plants its points at the clicks; its auto button takes them away and
 * puts them back; its Next asks the album for a medium per span, which go to the editor cut to their
 * spans, and the editor's work is handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest extends EditorPanelTest {

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /** The device's songs: one, with its file. */
    public static class SongStore extends TestMediaStore {
        static File song;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns._ID:
                        row[i] = 1;
                        break;
                    case MediaStore.MediaColumns.DATA:
                        row[i] = song.getAbsolutePath();
                        break;
                    case MediaStore.MediaColumns.DISPLAY_NAME:
                        row[i] = song.getName();
                        break;
                    case MediaStore.Audio.AudioColumns.ARTIST:
                        row[i] = "Band";
                        break;
                    case MediaStore.MediaColumns.DURATION:
                        row[i] = 3000;
                        break;
                    default:
                        row[i] = 0;
                }
            }
            cursor.addRow(row);
            return cursor;
        }
    }

    /** The app as beat sync finds it: the engine and SDK started, the media permissions granted. */
    static Application beatSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        AppPrefs.init(app);
        SdkEntry.initVEApi(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** The picker opened as the launcher opens it, on a device holding {@code media}. */
    static MusicSelectedFragment openPicker(File media) throws Exception {
        beatSync();
        SongStore.song = media;
        Robolectric.setupContentProvider(SongStore.class, "media");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.beats(host, 108);
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (MusicSelectedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** The picker opened on the device's songs; its page of {@code type}. */
    private <T extends Fragment> T open(Class<T> type) throws Exception {
        MusicSelectedFragment picker = openPicker(VirtualVideoTest.writeWav(folder.newFile("Song.wav"), 8000, 1, 3));
        return type.cast(picker.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void aListedPopularSongIsWhatThePickerHandsBack() throws Exception {
        byte[] tune = Files.readAllBytes(VirtualVideoTest.writeWav(folder.newFile("Tune.wav"), 8000, 1, 2).toPath());
        String base = serve("cardpoint_music", "Hits", "Tune.wav", tune);
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list").get());
        MusicPopularFragment popular = open(MusicPopularFragment.class);
        RecyclerView list = popular.getView().findViewById(R.id.rvMusic);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // downloaded, then used
        laidOut(list).getChildAt(0).findViewById(R.id.btnDownload).performClick();
        waitFor(() -> laidOut(list).getChildAt(0).findViewById(R.id.btnUse).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.btnUse).performClick();
        MusicActivity activity = (MusicActivity) popular.requireActivity();
        assertEquals("Tune", activity.getSelectedSound().getName());
        assertArrayEquals(tune, Files.readAllBytes(new File(activity.getSelectedSound().getPath()).toPath()));
    }

    @Test
    public void aPickedSongReachesTheBeatsPage() throws Exception {
        MusicLocalFragment songs = open(MusicLocalFragment.class);
        MusicActivity activity = (MusicActivity) songs.requireActivity();
        waitFor(() -> songs.getLocalCount() == 1);
        RecyclerView list = songs.getView().findViewById(R.id.rvMusic);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.btnUse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SongStore.song.getAbsolutePath(), activity.getSelectedSound().getPath());

        activity.findViewById(R.id.btnSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BeatsFragment beats = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof BeatsFragment) {
                beats = (BeatsFragment) page;
            }
        }
        assertEquals(false, beats.isHidden());
        assertEquals("/00:03.0", ((TextView) beats.getView().findViewById(R.id.tvDuration)).getText().toString());
        assertEquals(activity.getString(R.string.edit_menu_kadian) + "：0",
                ((TextView) beats.getView().findViewById(R.id.tvBeats)).getText().toString());

        // the fade panel: the fade-in bar dragged half-way fades the 3 s song in over 1.5 s, its close takes that back
        beats.getView().findViewById(R.id.btnDilute).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View fade = beats.getChildFragmentManager().getFragments().stream()
                .filter(page -> page instanceof DiluteFragment).findFirst().get().getView();
        SeekBar in = fade.findViewById(R.id.sb_volume_in);
        shadowOf(in).getOnSeekBarChangeListener().onProgressChanged(in, 50, true);
        assertEquals(1.5f, activity.getSelectedSound().getAudioFadeIn(), 0.01f);
        fade.findViewById(R.id.ivClose).performClick();
        assertEquals(0f, activity.getSelectedSound().getAudioFadeIn(), 0.01f);
    }

    /** The beats page, opened as the launcher opens it, on a 3 s song silent but for a 20 ms click every 0.5 s. */
    private BeatsFragment clicksPage() throws Exception {
        File song = VirtualVideoTest.writeWav(folder.newFile("Clicks.wav"), 8000, 1, 3);
        try (RandomAccessFile pcm = new RandomAccessFile(song, "rw")) {
            for (int click = 1; click < 6; click++) {
                pcm.seek(44 + click * 8000);
                for (int i = 0; i < 160; i++) {
                    pcm.write(new byte[]{0x20, 0x4e});
                }
            }
        }
        MusicSelectedFragment picker = openPicker(song);
        MusicActivity activity = (MusicActivity) picker.requireActivity();
        // room on the device for the song's copy the beats are looked for in
        ShadowStatFs.registerStats(new File(StoragePaths.getMusicPath("")).getParentFile(), 100000, 90000, 90000);
        MusicLocalFragment songs = shown(picker.getChildFragmentManager(), MusicLocalFragment.class);
        waitFor(() -> songs.getLocalCount() == 1);
        laidOut(songs.getView().findViewById(R.id.rvMusic)).getChildAt(0).findViewById(R.id.btnUse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(activity.getSupportFragmentManager(), BeatsFragment.class);
    }

    @Test
    public void theAutoButtonTakesTheFoundBeatsOffAndPutsThemBack() throws Exception {
        // the beats page finds the five clicks in the song and plants its points there: six 0.5 s scenes
        BeatsFragment beats = clicksPage();
        MusicActivity activity = (MusicActivity) beats.requireActivity();
        TextView count = beats.getView().findViewById(R.id.tvBeats);
        String none = activity.getString(R.string.edit_menu_kadian) + "：0";
        String five = activity.getString(R.string.edit_menu_kadian) + "：5";
        waitFor(() -> five.equals(count.getText().toString()));
        SoundInfo sound = activity.getSelectedSound();
        assertEquals(Arrays.asList(0.5f, 1f, 1.5f, 2f, 2.5f), sound.getAutoTimeList());
        assertEquals(6, beats.getReplaceMedia().size());
        for (ReplaceMedia scene : beats.getReplaceMedia()) {
            assertEquals(500, scene.getDuration());
        }

        // auto off: no points, no scenes
        beats.getView().findViewById(R.id.btnAuto).performClick();
        assertEquals(none, count.getText().toString());
        assertTrue(beats.getReplaceMedia().isEmpty());
        assertEquals(false, sound.isAutoPlanting());

        // auto on: the points at the clicks again
        beats.getView().findViewById(R.id.btnAuto).performClick();
        assertEquals(five, count.getText().toString());
        assertEquals(6, beats.getReplaceMedia().size());
        assertEquals(true, sound.isAutoPlanting());
    }

    @Test
    public void theMediaPickedForTheBeatsAreEditedAndTheEditorsWorkHandedBack() throws Exception {
        BeatsFragment beats = clicksPage();
        MusicActivity activity = (MusicActivity) beats.requireActivity();
        waitFor(() -> beats.getReplaceMedia().size() == 6);

        // Next asks the album for one medium per span (request 200); it hands back six 2 s videos
        beats.getView().findViewById(R.id.btnNext).performClick();
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, album.requestCode);
        ArrayList<MediaObject> picked = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            File clip = VirtualVideoTest.writeMp4(folder.newFile("clip" + i + ".mp4"), 640, 360, 2000);
            picked.add(new MediaObject(activity, clip.getAbsolutePath()));
        }
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_media_list", picked));
        shadowOf(Looper.getMainLooper()).idle();

        // the editor (request 102) gets them as six scenes, each video cut to its 0.5 s span
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, editor.requestCode);
        ArrayList<Scene> scenes = editor.intent.getParcelableArrayListExtra("intent_extra_scene");
        assertEquals(6, scenes.size());
        for (int i = 0; i < 6; i++) {
            MediaObject media = scenes.get(i).getAllMedia().get(0);
            assertEquals(picked.get(i).getMediaPath(), media.getMediaPath());
            assertEquals(0.5f, media.getDuration(), 0.01f);
        }

        // the editor's work is handed back to the launcher, and the screen closes
        Intent work = new Intent().putExtra("edit_result", "/work.mp4");
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, work);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("/work.mp4", shadowOf(activity).getResultIntent().getStringExtra("edit_result"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInterruptedPermissionRequestOpensNoPicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        AppPrefs.init(app);
        SdkEntry.initVEApi(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.beats(host, 108);
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // the media permissions are asked for; the request is interrupted and hands back no answer
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.fragment));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals(activity.getString(R.string.vemultitrack_dialog_message_permission),
                ((TextView) failed.findViewById(R.id.tvMessage)).getText().toString());
    }
}
