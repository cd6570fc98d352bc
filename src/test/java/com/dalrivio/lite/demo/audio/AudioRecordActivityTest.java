package com.dalrivio.lite.demo.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MusicFilterType;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.api.SdkEntry;
import com.pelvovik.demo.recorder.core.AudioRecordConfig;
import com.pelvovik.demo.recorder.core.RecSdkManager;
import com.pelvovik.demo.recorder.core.RecSdkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voice effects tool (code 3004) opens the voice recorder; the effect picked in its effect panel
 * goes with the microphone recording it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {

    @Test
    public void pickedEffectGoesWithTheRecording() {
        Application app = RuntimeEnvironment.getApplication();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.openAlbum(host, 1, SdkEntry.ALBUM_VOICE_EFFECT);
        Intent toRecorder = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(AudioRecordActivity.class.getName(), toRecorder.getComponent().getClassName());

        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class, toRecorder).setup().get();
        activity.findViewById(R.id.btnEffect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView effects = activity.findViewById(R.id.rv);
        assertEquals(12, effects.getAdapter().getItemCount());
        effects.measure(0, 0);
        effects.layout(0, 0, 1000, 200);
        effects.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.btnAudioRecorder).performClick();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RecSdkService.class.getName(), start.getComponent().getClassName());
        AudioRecordConfig config = (AudioRecordConfig) start.getSerializableExtra("intent_extra_rec_config");
        assertEquals(MusicFilterType.MUSIC_FILTER_BOY, config.getMusicFilterType());
        assertEquals(1, config.getAudioSource());
        RecSdkManager.release(app);
    }
}
