package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** The music panel: a song picked on the device becomes the music, trimmed to the whole song. */
@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void localSongBecomesTheMusic() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlvaZa.initialize(activity, new File(activity.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        MusicFragment fragment = MusicFragment.newInstance(null, null, null);
        AtomicReference<SoundInfo> chosen = new AtomicReference<>();
        fragment.setMusicListener(new MusicFragment.MusicListener() {
            @Override
            public void onMusicSelected(SoundInfo soundInfo) {
                chosen.set(soundInfo);
            }

            @Override
            public void onCancel() {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.getView().findViewById(R.id.btnLocalMusic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MusicFragment.REQUEST_LOCAL_MUSIC, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("audio/*", request.intent.getType());

        File song = VirtualVideoTest.writeWav(folder.newFile("song.wav"), 44100, 2, 3);
        // What the host hands on from its onActivityResult.
        fragment.onActivityResult(MusicFragment.REQUEST_LOCAL_MUSIC, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(song)));

        SoundInfo music = chosen.get();
        assertNotNull(music);
        assertEquals(song.getAbsolutePath(), music.getPath());
        assertEquals("song", music.getName());
        assertEquals(0, music.getStart());
        assertEquals(3000, music.getEnd(), 50);
    }
}
