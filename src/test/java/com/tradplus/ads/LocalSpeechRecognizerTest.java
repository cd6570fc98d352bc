package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pelvovik.model.TextNode;
import com.pelvovik.utils.StoragePaths;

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
 * The local recogniser on a 16 kHz WAV: a downloaded whisper model (the ASR settings keep its key)
 * gives a recognition (the stand-in recogniser finds no words), a model file that is no model fails
 * to load.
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

    private Object recognise(String model) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File audio = write("speech.wav", wav(16000));
        AsrEngine asr = AsrUtils.createAsr(model, null);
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
        for (int i = 0; i < 3000 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void aDownloadedModelRecognisesTheSound() throws Exception {
        // as the ASR settings keep a downloaded model: its key, the file in the asset folder
        try (FileOutputStream out = new FileOutputStream(StoragePaths.getAssetFilePath("Tiny"))) {
            out.write(new byte[]{'l', 'm', 'g', 'g', 1, 0, 0, 0});
        }
        Object nodes = recognise("Tiny");
        assertTrue(nodes instanceof List);
        assertTrue(((List<?>) nodes).isEmpty());
    }

    @Test
    public void aFileThatIsNoModelFailsToLoad() throws Exception {
        File notModel = write("notes.txt", "not a model".getBytes());
        assertEquals("Model loading failed：" + notModel.getAbsolutePath(), recognise(notModel.getAbsolutePath()));
    }
}
