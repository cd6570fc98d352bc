/*
 * Checks that the sound effect panel, when its changes are discarded, puts back the custom music
 * filter and the pitch the music had. Host supplies the MixFactorProvider and VirtualVideo the
 * panel works on through EditorOperations and ConfigProvider; its player methods do nothing, with
 * a fixed 10000 ms duration. The test sets the starting state in both the settings and the video,
 * moves the pitch bar to 80, confirms the discard dialog, and reads the wet/dry value from the
 * video's audio mix callback before and after.
 */
package com.dalrivio.publik.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.internal.AudioMixCallback;
import com.dalrivio.publik.EditorOperations;
import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.ConfigProvider;
import com.dalrivio.publik.utils.MixFactorProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sound effect panel over an editor whose music has a custom pitch: what the panel applied
 * while open and what is left when its changes are discarded.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicEffectFragmentTest {

    public static class Host extends AppCompatActivity implements EditorOperations, ConfigProvider {
        /**
         * Settings and video are fields so the test can set and read them directly.
         */
        final MixFactorProvider settings = new MixFactorProvider();
        final VirtualVideo video = new VirtualVideo();

        @Override
        public MixFactorProvider getMixFactorProvider() {
            return settings;
        }

        @Override
        public VirtualVideo getEditorVideo() {
            return video;
        }

        @Override
        public void onSure() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean hasChanges() {
            return false;
        }

        @Override
        public void applyChanges() {
        }

        @Override
        public void setControlsVisible(boolean visible) {
        }

        @Override
        public void start() {
        }

        @Override
        public void pause() {
        }

        @Override
        public int getDuration() {
            // Fixed length the panel sees; playback position stays at 0.
            return 10000;
        }

        @Override
        public int getCurrentPosition() {
            return 0;
        }

        @Override
        public void seekTo(int timeMs) {
        }

        @Override
        public boolean isPlaying() {
            return false;
        }
    }

    @Test
    public void discardingPutsBackThePitchTheMusicHad() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The effect id is the enum's ordinal; settings and video are both set to custom with 0.3
        // so the panel starts from a matching state.
        host.settings.setSoundEffectId(MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal());
        host.settings.setMusicPitch(0.3f);
        host.video.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, 0.3f);
        MusicEffectFragment fragment = MusicEffectFragment.newInstance(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        SeekBar pitch = fragment.rootView.findViewById(R.id.sbarPitch);
        // setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called
        // by hand; the looper is then drained so the value is applied.
        pitch.setProgress(80);
        shadowOf(pitch).getOnSeekBarChangeListener().onStopTrackingTouch(pitch);
        shadowOf(Looper.getMainLooper()).idle();
        // The same callback object is read again after the discard.
        AudioMixCallback music = host.video.getExtVirtualVideo().getAudioMixCallback();
        // Progress 80 shows up as wet/dry 0.8, that is progress divided by 100.
        assertEquals(0.8f, music.getWetDry(), 0.001f);

        // Back with a changed pitch opens a dialog; its negative button carries the "sure" label
        // and is the one that discards.
        fragment.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView sure = dialog.findViewById(R.id.btnNegative);
        assertEquals(host.getString(R.string.sure), sure.getText().toString());
        sure.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MusicFilterType.MUSIC_FILTER_CUSTOM, music.getFilterType());
        // After the discard the filter is still custom and the value is back at 0.3.
        assertEquals(0.3f, music.getWetDry(), 0.001f);
    }
}
