package com.pelvovik.demo.text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.alvaza.AlvaZa;
import com.pelvovik.demo.text.vm.TextAnimActivityViewModel;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.TextNode;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * The text animation opened as text to speech hands on its lines (a voice and two timed lines):
 * once the preview is ready, each line becomes an animated caption.
 */
@RunWith(RobolectricTestRunner.class)
public class TextAnimActivityTest {

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void eachLineBecomesACaption() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        ArrayList<TextNode> lines = new ArrayList<>();
        lines.add(new TextNode(0f, 1f, "Hello"));
        lines.add(new TextNode(1f, 2f, "World"));
        Intent intent = TextAnimActivity.createIntent(app, 2f,
                new ItemVoice("Aria", "en-US-AriaNeural", "en-US"), null, lines, null, null);

        TextAnimActivity activity = Robolectric.buildActivity(TextAnimActivity.class, intent).setup().get();
        TextAnimActivityViewModel model = new ViewModelProvider(activity).get(TextAnimActivityViewModel.class);
        long end = System.currentTimeMillis() + 10000;
        while (model.wordInfos.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, model.textNodes.size());
        assertEquals(2, model.wordInfos.size());
    }
}
