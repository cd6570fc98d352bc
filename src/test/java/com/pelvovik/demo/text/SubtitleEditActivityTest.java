package com.pelvovik.demo.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.subtitle.SubtitleAnimFragment;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.fragment.subtitle.SubtitleFlowerFragment;
import com.pelvovik.fragment.subtitle.SubtitleFontFragment;
import com.pelvovik.fragment.subtitle.SubtitleStyleFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordInfoExt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The text editor opened as the text animation's subtitle list opens it, on a caption at 5-6 s:
 * OK hands the caption back with its text, on the editor's fixed 0-3 s preview timeline, and with
 * what its style, animation, font and word-art menus put on it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleEditActivityTest extends EditorPanelTest {

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void okHandsTheCaptionBack() throws Exception {
        SubtitleEditActivity activity = open();
        WordInfoExt edited = ok(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Hello", edited.getText());
        assertEquals(0, edited.getStart());
        assertEquals(3000, edited.getEnd());
    }

    @Test
    public void aColourFromTheSwatchesGoesOnTheCaption() throws Exception {
        SubtitleEditActivity activity = open();
        activity.findViewById(R.id.btnColor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown(activity.getSupportFragmentManager(), SubtitleStyleFragment.class).getView().findViewById(R.id.color_swatches).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SubtitleColorFragment colours = shown(activity.getSupportFragmentManager(), SubtitleColorFragment.class);
        View satVal = colours.getView().findViewById(R.id.extract_color_view);
        // shown on screen: the square takes its place as it is first drawn
        satVal.draw(new Canvas(Bitmap.createBitmap(satVal.getWidth(), satVal.getHeight(), Bitmap.Config.ARGB_8888)));
        // pressed in the saturation/value square, let go past its top right: full saturation and value of hue 0
        touch(satVal, MotionEvent.ACTION_DOWN, satVal.getWidth() / 2f, satVal.getHeight() / 2f);
        touch(satVal, MotionEvent.ACTION_UP, satVal.getWidth() + 50, -50);
        colours.getView().findViewById(R.id.tvSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the picker closed, the editor's OK back
        assertEquals(View.GONE, activity.findViewById(R.id.ll_fragment).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_sure).getVisibility());

        assertEquals(Color.RED, ok(activity).getCaptionItem().getTextColor());
    }

    @Test
    public void aListedAnimationGoesOnTheCaption() throws Exception {
        lists(serve("ani_subtitle", "in", "Slide.zip", zip("config.json",
                "{\"name\":\"slide\",\"fragShader\":\"slide.frag\"}".getBytes())));
        SubtitleEditActivity activity = open();
        activity.findViewById(R.id.btnAnim).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SubtitleAnimFragment panel = shown(activity.getSupportFragmentManager(), SubtitleAnimFragment.class);
        // the entrance page: none, then the listed animation
        listPage(panel, 2).findViewHolderForAdapterPosition(1).itemView.performClick();
        // downloaded and registered: the entrance's time bar shows
        waitFor(() -> panel.getView().findViewById(R.id.bar_time).getVisibility() == View.VISIBLE);

        AnimInfo in = ok(activity).getAnimIn();
        assertEquals("Slide", in.getName());
        assertTrue(in.getAnimId() > 0);
    }

    @Test
    public void aListedFontGoesOnTheCaption() throws Exception {
        lists(serve("font_family_2", "Serif", "Plain.ttf", "plain font".getBytes()));
        SubtitleEditActivity activity = open();
        activity.findViewById(R.id.btnFont).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the first listed category's page: its font and the favourites' hint below it
        RecyclerView grid = listPage(shown(activity.getSupportFragmentManager(), SubtitleFontFragment.class), 2);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_select).performClick();
        // downloaded: the cell's spinner goes once the font is handed on
        waitFor(() -> laidOut(grid).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.loading).getVisibility() == View.GONE);

        String font = ok(activity).getCaptionItem().getFontFile();
        assertEquals("plain font", new String(Files.readAllBytes(new File(font).toPath())));
    }

    @Test
    public void aListedWordArtGoesOnTheCaption() throws Exception {
        lists(serve("flower", "0", "Gold.zip", new byte[0]));
        SubtitleEditActivity activity = open();
        activity.findViewById(R.id.btnFlower).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = shown(activity.getSupportFragmentManager(), SubtitleFlowerFragment.class).getView().findViewById(R.id.rv_flower_text);
        // the word arts listed after the none entry
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        laidOut(grid).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ok(activity).getFlower().getUrl().endsWith("/flower/0/Gold.zip"));
    }

    /** The editor's lists from the list server at {@code base}. */
    private static void lists(String base) {
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setTitlingUrl(base + "/api/v1/file/list")
                .setFilterUrl(base + "/api/v1/file/list").get());
    }

    /** The editor started on "Hello" at 5-6 s, as the subtitle list starts it. */
    private static SubtitleEditActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        WordInfoExt word = new WordInfoExt();
        word.initDefault("Hello");
        word.setText("Hello");
        word.setTimeline(5000, 6000);
        SubtitleEditActivity activity = Robolectric.buildActivity(SubtitleEditActivity.class,
                SubtitleEditActivity.createIntent(app, word, 1f)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** OK tapped: the caption the editor hands back. */
    private static WordInfoExt ok(SubtitleEditActivity activity) {
        activity.findViewById(R.id.btn_sure).performClick();
        return shadowOf(activity).getResultIntent().getParcelableExtra("wordInfo");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
