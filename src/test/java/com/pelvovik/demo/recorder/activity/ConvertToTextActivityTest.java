package com.pelvovik.demo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvaza.AlvaZa;
import com.pelvovik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The voice recorder's recording to text on a recorded WAV: confirming the conversion runs the
 * speech recognition (SdkEntry.extractText), whose sound export the licence check refuses, so the
 * screen tells the recognition failed and keeps its tips with the retry button.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertToTextActivityTest {

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void conversionEndsInTheRecognitionFailedMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File wav = new File(app.getCacheDir(), "memo.wav");
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(com.tradplus.ads.LocalSpeechRecognizerTest.wav(1600));
        }

        ConvertToTextActivity activity = Robolectric.buildActivity(ConvertToTextActivity.class,
                new Intent(app, ConvertToTextActivity.class).putExtra("video_to_text", wav.getAbsolutePath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the sound's export may end on the engine's export thread
        for (int i = 0; i < 3000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(app.getString(R.string.auto_recognition_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.vemultitrack_recorder_convert_convert_refresh),
                ((TextView) activity.findViewById(R.id.tv_zhuanxie)).getText().toString());
    }
}
