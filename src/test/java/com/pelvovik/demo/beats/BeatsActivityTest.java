package com.pelvovik.demo.beats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideoTest;
import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.tradplus.ads.LocalSpeechRecognizerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The beats screen as the beat music page opens it, on a 3 s music with beats at 1 s and 2 s: it
 * asks the album for one clip per beat span, and the three picked clips become three 1 s scenes; the Music tab's bar
 * sets the music's volume.
 */
@RunWith(RobolectricTestRunner.class)
public class BeatsActivityTest {

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /** The beats screen as the beats page opens it on {@code sound}, the album handing back {@code clips}. */
    static BeatsActivity screen(SoundInfo sound, ArrayList<String> clips) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        BeatsActivity.start(page, sound, 5);
        BeatsActivity beats = Robolectric.buildActivity(BeatsActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent album = shadowOf(beats).getNextStartedActivityForResult().intent;
        shadowOf(beats).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", clips));
        shadowOf(Looper.getMainLooper()).idle();
        return beats;
    }

    @Test
    public void pickedClipsFillTheBeatSpans() throws Exception {
        Application app = MusicActivityTest.beatSync();
        File music = new File(app.getCacheDir(), "beat.wav");
        try (FileOutputStream out = new FileOutputStream(music)) {
            out.write(LocalSpeechRecognizerTest.wav(48000));
        }
        SoundInfo sound = new SoundInfo();
        sound.setPath(music.getAbsolutePath());
        sound.setTrimTime(0, 3000);
        sound.getBeatList().add(1f);
        sound.getBeatList().add(2f);
        ArrayList<String> clips = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            clips.add(VirtualVideoTest.writeMp4(new File(app.getCacheDir(), "clip" + i + ".mp4"), 640, 360, 2000).getAbsolutePath());
        }

        BeatsActivity beats = screen(sound, clips);

        assertEquals(3, ((RecyclerView) beats.findViewById(R.id.rvMedia)).getAdapter().getItemCount());
        assertEquals(3f, beats.getVirtualVideo().getDuration(), 0.05f);
        assertEquals(View.VISIBLE, beats.findViewById(R.id.btn_size).getVisibility());

        // the Music tab's volume bar dragged to 30 is the music's volume
        ((RadioButton) beats.findViewById(R.id.rbMusic)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar volume = beats.getSupportFragmentManager().getFragments().stream()
                .filter(panel -> panel instanceof MusicEditFragment).findFirst().get().getView().findViewById(R.id.sb_volume);
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 30, true);
        assertEquals(30, beats.getSoundInfo().getMixFactor());
    }
}
