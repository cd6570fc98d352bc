package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionItem;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.fragment.SubtitleFragment;
import com.pelvovik.model.WordInfoExt;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;
import java.util.List;

/**
 * The cover screen's text: its add text opens the subtitle panel over the cover; a text typed
 * there and given a style preset comes back into the cover's words when the panel is confirmed.
 * A screen of xxhdpi, since the program counts only more than 300 px hidden as a keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class CoverNewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CoverNewActivity activity;

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(folder.newFolder("out").getAbsolutePath()).get(), null);
        // nothing in the program opens the cover screen yet: its intent with the video's scene
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false).getAbsolutePath()));
        activity = Robolectric.buildActivity(CoverNewActivity.class,
                new Intent(app, CoverNewActivity.class).putExtra("intent_extra_scene", scene)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textWithAStylePresetGoesIntoTheCoversWords() {
        SubtitleFragment panel = openTextPanel();
        panel.getView().findViewById(com.dalrivio.publik.R.id.btn_add_item).performClick();
        // the input opens its keyboard 100 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // typed while the keyboard is up; the keyboard gone, the panel shows its style menu
        View decor = activity.getWindow().getDecorView();
        keyboard(decor, 700);
        ((EditText) panel.getView().findViewById(com.dalrivio.publik.R.id.subtitle_et)).setText("Cover");
        keyboard(decor, 0);
        RecyclerView presets = panel.getView().findViewById(com.dalrivio.publik.R.id.rv_preset);
        presets.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        presets.layout(0, 0, 1000, 100);
        // the third preset: yellow text with a black outline 2 wide
        presets.getLayoutManager().findViewByPosition(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the title's right button confirms the style menu, then the panel
        activity.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SubtitleFragment));
        assertEquals(activity.getString(R.string.export), ((TextView) activity.findViewById(R.id.btnRight)).getText().toString());
        List<WordInfoExt> words = TimelineStore.getInstance().getWordInfos();
        assertEquals(1, words.size());
        assertEquals("Cover", words.get(0).getText());
        CaptionItem caption = words.get(0).getCaptionItem();
        assertEquals(Color.parseColor("#f8dd4a"), caption.getTextColor());
        assertEquals(Color.BLACK, caption.getOutlineColor());
        assertEquals(0.4f, caption.getOutlineWidth(), 0.001f);
    }

    /** The keyboard, {@code height} px: the display shortened by it, then a layout pass. */
    private static void keyboard(View decor, int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - height);
        decor.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SubtitleFragment openTextPanel() {
        activity.findViewById(com.dalrivio.publik.R.id.tvAddText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (SubtitleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentParent);
    }
}
