package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pelvovik.model.TextNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * The local recogniser (an ASR model setting that names a model file) on a 16 kHz WAV: a whisper
 * model gives a recognition (the stand-in recogniser finds no words), a file that is no model
 * fails to load.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSpeechRecognizerTest {
    private final Object[] result = new Object[1];

    /** A 16 kHz mono 16-bit WAV of the given number of silent samples. */
    public static byte[] wav(int samples) {
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        return b.array();
    }

    private static File write(String name, byte[] bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private Object recognise(File model) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File audio = write("speech.wav", wav(16000));
        AsrEngine asr = AsrUtils.createAsr(model.getAbsolutePath(), null);
        assertEquals("wav", AsrUtils.getFormatName(asr));
        asr.start(app, new AsrListener() {
            @Override
            public void onSuccess(List<TextNode> nodes) {
                result[0] = nodes;
            }

            @Override
            public void onFailed(String msg) {
                result[0] = msg;
            }
        }, audio.getAbsolutePath());
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void aWhisperModelRecognisesTheSound() throws Exception {
        Object nodes = recognise(write("ggml-tiny.bin", new byte[]{'l', 'm', 'g', 'g', 1, 0, 0, 0}));
        assertTrue(nodes instanceof List);
        assertTrue(((List<?>) nodes).isEmpty());
    }

    @Test
    public void aFileThatIsNoModelFailsToLoad() throws Exception {
        File notModel = write("notes.txt", "not a model".getBytes());
        assertEquals("Model loading failed：" + notModel.getAbsolutePath(), recognise(notModel));
    }
}
