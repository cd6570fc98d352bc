package com.pelvovik.demo.text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.pelvovik.R;
import com.pelvovik.demo.text.fragment.ProportionFragment;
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
import java.time.Duration;
import java.util.ArrayList;

/**
 * The text animation opened as text to speech hands on its lines (a voice and two timed lines):
 * once the preview is ready, each line becomes an animated caption; the Proportion panel's 1:1 makes the video
 * square; the Edit button's caption list clears the captions and restores them.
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

        // the Proportion panel's 1:1 makes the video square
        activity.findViewById(R.id.btnProportion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView ratios = activity.getSupportFragmentManager().getFragments().stream()
                .filter(panel -> panel instanceof ProportionFragment).findFirst().get().getView().findViewById(R.id.data);
        ratios.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        ratios.layout(0, 0, 400, 400);
        ratios.getChildAt(2).findViewById(R.id.icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1f, activity.getAspectRatio(), 0.001f);

        // the Edit button's caption list: Clear empties it, Restore brings the two lines back
        activity.findViewById(R.id.btnEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View list = activity.getSupportFragmentManager().findFragmentById(R.id.editFragment).getView();
        list.findViewById(R.id.btnClear).performClick();
        assertEquals(0, model.textNodes.size());
        list.findViewById(R.id.btnReduction).performClick();
        assertEquals(2, model.textNodes.size());
    }
}
