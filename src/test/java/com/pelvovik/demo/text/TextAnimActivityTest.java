package com.pelvovik.demo.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.pelvovik.R;
import com.pelvovik.demo.text.fragment.CanvasFragment;
import com.pelvovik.demo.text.fragment.ProportionFragment;
import com.pelvovik.demo.text.fragment.VolumeFragment;
import com.pelvovik.demo.text.vm.TextAnimActivityViewModel;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.TextNode;
import com.tradplus.ads.LocalSpeechRecognizerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The text animation opened as text to speech hands on its lines (a voice and two timed lines):
 * once the preview is ready, each line becomes an animated caption; the Proportion panel's 1:1 makes the video
 * square; the Edit button's caption list clears the captions and restores them. The Background panel's palette
 * sets the canvas colour; the Volume panel's voice bar sets the voice's mix; the caption list's edit icon and
 * Add open the caption editor, whose result comes back into the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TextAnimActivityTest extends EditorPanelTest {

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /** The text animation opened as text to speech opens it, on two lines, once both are captions. */
    private static TextAnimActivity open(ArrayList<Music> audio) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        ArrayList<TextNode> lines = new ArrayList<>();
        lines.add(new TextNode(0f, 1f, "Hello"));
        lines.add(new TextNode(1f, 2f, "World"));
        Intent intent = TextAnimActivity.createIntent(app, 2f,
                new ItemVoice("Aria", "en-US-AriaNeural", "en-US"), audio, lines, null, null);
        TextAnimActivity activity = Robolectric.buildActivity(TextAnimActivity.class, intent).setup().get();
        TextAnimActivityViewModel model = model(activity);
        waitFor(() -> model.wordInfos.size() == 2);
        return activity;
    }

    private static TextAnimActivityViewModel model(TextAnimActivity activity) {
        return new ViewModelProvider(activity).get(TextAnimActivityViewModel.class);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void eachLineBecomesACaption() throws Exception {
        TextAnimActivity activity = open(null);
        TextAnimActivityViewModel model = model(activity);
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

    @Test
    public void thePaletteSetsTheBackgroundColour() throws Exception {
        TextAnimActivity activity = open(null);
        activity.findViewById(R.id.btnBackground).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View palette = shown(activity.getSupportFragmentManager(), CanvasFragment.class).getView().findViewById(R.id.color);
        Rect swatch = ((Rect[]) ReflectionHelpers.getField(palette, "swatchRects"))[2];

        tap(palette, swatch.exactCenterX(), swatch.exactCenterY());

        assertEquals(0xFFFE7978, model(activity).background.getColor());
        assertNull(model(activity).background.getPath());
    }

    @Test
    public void theVoiceBarSetsTheVoiceMix() throws Exception {
        File voice = folder.newFile("voice.wav");
        Files.write(voice.toPath(), LocalSpeechRecognizerTest.wav(32000));
        ArrayList<Music> audio = new ArrayList<>();
        audio.add(BaseVirtual.createMusic(voice.getAbsolutePath()));
        TextAnimActivity activity = open(audio);
        activity.findViewById(R.id.btnVolume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = shown(activity.getSupportFragmentManager(), VolumeFragment.class).getView();
        SeekBar bar = panel.findViewById(R.id.bar_original);
        // the voice's full mix shows as a full bar; there is no music, so its bar is masked
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.mask_music).getVisibility());

        drag(bar, bar.getWidth() - 1, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f);

        assertEquals(50, model(activity).musics.get(0).getMixFactor(), 2);
    }
}
