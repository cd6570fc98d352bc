/*
 * Robolectric tests that drive the video editor and the cover editor through their real views.
 * Each test opens an activity on a generated clip, taps and drags its panels with synthesized
 * touches, and checks what lands on the clip, the scene or the cover handed back. Editor tests
 * start from open(). Cover tests start from coverDraft(), which initializes AlvaZa and saves a
 * draft, and then openCover(), which launches CoverActivity through the intent CoverActivity.start
 * records. Several tests start a list server on this machine and point the SDK configuration at
 * its URLs, so downloads come from files the test writes.
 */
package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.doodle.Doodle;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.SpeedCurvePoint;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.CoverActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.adapter.AnimDataAdapter;
import com.pelvovik.adapter.AnimPaintAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.cover.CoverRootBaseFragment;
import com.pelvovik.fragment.cover.CoverTemplateFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.ui.AndColorView;
import com.pelvovik.ui.StrawColorView;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.CollectManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.tradplus.ads.EditDataHandler;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.ve.proxy.server.ListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** More of the editor's panels, each opened from the editor's menus on a test-made video. */
@RunWith(RobolectricTestRunner.class)
public class EditorPanelsMoreTest extends EditorPanelTest {

    /**
     * TestMedia writes clip.mp4 into the app's files dir at 320 by 240 with the other arguments as
     * given, and the editor is opened on that file.
     */
    private static EditActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return openEditor(TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, true));
    }

    /** A finger put down at (x, y) on {@code view}, moved to (x, toY) and lifted. */
    private static void press(View view, float x, float y, float toY) {
        // One timestamp is the down time of all three events, so they form one gesture. Event
        // times step by 50 ms and metaState is 0. A caller that passes toY equal to y gets a tap
        // at (x, y).
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, toY, 0));
        // Drained after the up, so clicks and redraws the view posted have run before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void customPitchDraggedGoesOnTheClipAndBackReturnsToTheEffects() throws Exception {
        EditActivity editor = open();
        // The edit menu, then volume, then its voice button are tapped to reach the voice changer
        // panel.
        VoiceChangerFragment voice = click(editor, VoiceChangerFragment.class, R.id.rb_edit, R.id.btn_volume, R.id.btn_volume_voice);
        RecyclerView effects = voice.getView().findViewById(R.id.recyclerViewFilter);
        // A second of fake time is run before the list is read, so work it posted has run by then.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Tapping the first effect's border reveals the pitch controls, checked just below.
        effects.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_border).performClick();
        ShadowLooper.idleMainLooper();
        View pitch = voice.getView().findViewById(R.id.pitchParent);
        assertEquals(View.VISIBLE, pitch.getVisibility());
        View bar = voice.getView().findViewById(R.id.sbarPitch);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Dragged from the track's left edge to half the bar's width. Half the width ignores the
        // padding, hence the 0.05 tolerance on the 0.5 pitch.
        drag(bar, bar.getPaddingLeft(), bar.getWidth() / 2f);
        assertEquals(MusicFilterType.MUSIC_FILTER_CUSTOM, clip(editor).getMusicFilterType());
        assertEquals(0.5f, clip(editor).getPitch(), 0.05f);
        // Back swaps the pitch controls for the effect list, but the custom pitch stays on the
        // clip.
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, pitch.getVisibility());
        assertEquals(View.VISIBLE, voice.getView().findViewById(R.id.effectParent).getVisibility());
        assertEquals(0.5f, clip(editor).getPitch(), 0.05f);
    }

    @Test
    public void speedCurvePointDraggedAndAddedGoOnTheClip() throws Exception {
        EditActivity editor = open();
        SpeedCurveFragment curve = click(editor, SpeedCurveFragment.class, R.id.rb_edit, R.id.btn_speed, R.id.btn_speed_curve);
        RecyclerView presets = curve.getView().findViewById(R.id.rv_curve);
        // Position 1 is only used once the adapter holds both presets.
        waitFor(() -> presets.getAdapter().getItemCount() == 2);
        // the preset tapped, then tapped again: its points open for editing
        laidOut(presets).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        presets.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, curve.getView().findViewById(R.id.rl_edit).getVisibility());
        View points = curve.getView().findViewById(R.id.scv_curve);
        // r is an 8 dp inset at each side of the curve view and w the width between them. On a 336
        // px view at density 1, r is 8, w is 320 and the middle point sits at x 168.
        float r = 8 * editor.getResources().getDisplayMetrics().density;
        float w = points.getWidth() - 2 * r;
        // the middle point (half way, speed 1) dragged to the top
        press(points, r + w / 2, points.getHeight() / 2f, 0);
        // Of the preset's five points, index 2 is the middle one, and dragging it to y 0 gives it
        // speed 10.
        List<SpeedCurvePoint> speeds = clip(editor).getSpeedCurvePoints();
        assertEquals(5, speeds.size());
        assertEquals(10f, speeds.get(2).speed, 0.001f);
        // the play line moved to 0.6, away from the points, and a point added there
        press(points, r + w * 0.6f, points.getHeight() - 1, points.getHeight() - 1);
        TextView point = curve.getView().findViewById(R.id.btn_point);
        assertEquals(editor.getString(R.string.add_point), point.getText().toString());
        // With the play line off every point, the button reads add point. Its click inserts a
        // point at 0.6, which lands at index 3 after the middle point at 0.5, giving six.
        point.performClick();
        speeds = clip(editor).getSpeedCurvePoints();
        assertEquals(6, speeds.size());
        assertEquals(0.6f, speeds.get(3).timeFactor, 0.01f);
    }

    @Test
    public void canvasBlurDraggedBlursTheClipBehindIt() throws Exception {
        EditActivity editor = open();
        // Reached through edit, background and the blurry canvas button.
        CanvasFragment canvas = click(editor, CanvasFragment.class, R.id.rb_edit, R.id.btn_background, R.id.btn_canvas_blurry);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View bar = canvas.getView().findViewById(R.id.sb_blur);
        // The drag ends half way along the bar's track, so the blur is expected near 0.5.
        drag(bar, bar.getPaddingLeft(), trackAt(bar, 0.5f));
        Scene scene = editor.getSceneList().get(0);
        // The blurred canvas uses the clip's own media as the scene background, while the blur
        // amount is kept on the scene's ExtSceneParam tag.
        assertEquals(clip(editor).getMediaPath(), scene.getBackground().getMediaPath());
        assertEquals(0.5f, ((ExtSceneParam) scene.getTag()).getBgBlur(), 0.02f);
    }

    /** The text menu's doodle panel, opened on the editor. */
    private DoodleNewFragment openDoodle(EditActivity editor) {
        // The text menu is opened and the looper drained first, so its doodle button exists to be
        // clicked.
        editor.findViewById(R.id.rb_text).performClick();
        ShadowLooper.idleMainLooper();
        DoodleNewFragment doodle = click(editor, DoodleNewFragment.class, R.id.btn_doodle);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return doodle;
    }

    /** A stroke drawn on the doodle panel's canvas over the preview: the doodle's strokes. */
    private List<Object> paintStroke(EditActivity editor) {
        // The first child of the editor's container is the surface drawn on. A vertical drag from
        // (40, 40) to (40, 200) lays down one stroke.
        View canvas = editor.getContainer().getChildAt(0);
        press(canvas, 40, 40, 200);
        // mStrokes is read by reflection and typed loosely as a list of Object.
        Doodle painted = editor.getParamHandler().getDoodles().get(0).getDoodle();
        return ReflectionHelpers.getField(painted, "mStrokes");
    }

    @Test
    public void doodleOpacitySetOnItsTabIsTheStrokes() throws Exception {
        // The screen qualifiers are set before the editor is built, so the editor and its doodle
        // panel are created under a 360 by 800 dp configuration.
        RuntimeEnvironment.setQualifiers("w360dp-h800dp");
        EditActivity editor = open();
        DoodleNewFragment doodle = openDoodle(editor);
        // The alpha tab's click makes the value bar visible, as asserted below.
        doodle.getView().findViewById(R.id.btnAlpha).performClick();
        ShadowLooper.idleMainLooper();
        View bar = doodle.getView().findViewById(R.id.barValue);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Dragged from the right end of the track to its middle, so the opacity set before drawing
        // is about 0.5.
        drag(bar, bar.getWidth() - bar.getPaddingRight(), trackAt(bar, 0.5f));
        List<Object> strokes = paintStroke(editor);
        assertEquals(1, strokes.size());
        // alpha is read by reflection off the only stroke.
        assertEquals(0.5f, (float) ReflectionHelpers.getField(strokes.get(0), "alpha"), 0.02f);
    }

    @Test
    public void doodleColourConfirmedOnTheSwatchesIsTheStrokes() throws Exception {
        RuntimeEnvironment.setQualifiers("w360dp-h800dp");
        EditActivity editor = open();
        DoodleNewFragment doodle = openDoodle(editor);
        // The colour confirmed on the picker is set before drawing, so the stroke drawn afterwards
        // must carry it.
        int colour = pickColour(doodle);
        List<Object> strokes = paintStroke(editor);
        assertEquals(colour, (int) ReflectionHelpers.getField(strokes.get(0), "color"));
    }

    @Test
    public void doodleSwatchTappedFirstIsTheStrokesColour() throws Exception {
        RuntimeEnvironment.setQualifiers("w360dp-h800dp");
        EditActivity editor = open();
        DoodleNewFragment doodle = openDoodle(editor);
        // The colour tab shows the palette strip whose first touch is tested.
        doodle.getView().findViewById(R.id.btnColor).performClick();
        ShadowLooper.idleMainLooper();
        // the palette's first tap, on the third swatch's middle (32 dp swatches 6 dp apart)
        float x = (2 * 38 + 17) * editor.getResources().getDisplayMetrics().density;
        drag(doodle.getView().findViewById(R.id.color), x, x);
        List<Object> strokes = paintStroke(editor);
        assertEquals(Color.parseColor("#fe7978"), (int) ReflectionHelpers.getField(strokes.get(0), "color"));
    }

    @Test
    public void canvasColourConfirmedOnTheSwatchesIsTheClipsBackground() throws Exception {
        EditActivity editor = open();
        // Reached through edit, background and the canvas colour button.
        CanvasFragment canvas = click(editor, CanvasFragment.class, R.id.rb_edit, R.id.btn_background, R.id.btn_canvas_color);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int colour = pickColour(canvas);
        Scene scene = editor.getSceneList().get(0);
        // The confirmed colour is stored on the scene's ExtSceneParam tag.
        assertEquals(colour, ((ExtSceneParam) scene.getTag()).getColor());
    }

    @Test
    public void collectedCanvasPictureDeletedLeavesTheStylesAndTheClip() throws Exception {
        // serve returns the base URL of a list server holding one picture under bg_style, category
        // 0. The background list URL is built on that base.
        String base = serve("bg_style", "0", "Paper.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setBackground(base + "/api/v1/file/list").get());
        EditActivity editor = open();
        CanvasFragment canvas = click(editor, CanvasFragment.class, R.id.rb_edit, R.id.btn_background, R.id.btn_canvas_style);
        RecyclerView styles = canvas.getView().findViewById(R.id.rv_style);
        // none, local, any pictures collected before, then the listed style
        waitFor(() -> styles.getAdapter() != null && styles.getAdapter().getItemCount() >= 3);
        // Position 1, the local tile, starts the album for a result instead of applying a style.
        laidOut(styles).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The album launch is taken from the shadow, so its request intent can be answered
        // directly.
        ShadowActivity.IntentForResult album = shadowOf(editor).getNextStartedActivityForResult();
        File picture = folder.newFile("collected.png");
        Files.write(picture.toPath(), png());
        // The result carries the picture's path in an album_result string list, and receiveResult
        // hands it to the editor as the album's answer.
        shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result",
                new ArrayList<>(Collections.singletonList(picture.getAbsolutePath()))));
        ShadowLooper.idleMainLooper();
        // The tile count after collecting is kept, so the deletion can be checked against it.
        int count = styles.getAdapter().getItemCount();
        // CollectManager is asked about an ImageBean that carries the picture's path as both
        // arguments and as its local path.
        ImageBean collected = new ImageBean(picture.getAbsolutePath(), picture.getAbsolutePath());
        collected.setLocalPath(picture.getAbsolutePath());
        assertTrue(CollectManager.isCanvasCollected(collected));
        assertEquals(picture.getAbsolutePath(), editor.getSceneList().get(0).getBackground().getMediaPath());
        // the colour page opened (its panel loads the collected pictures again), then the style page again
        canvas.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        CanvasFragment colours = click(editor, CanvasFragment.class, R.id.btn_canvas_color);
        RecyclerView colourStyles = colours.getView().findViewById(R.id.rv_style);
        waitFor(() -> colourStyles.getAdapter() != null && colourStyles.getAdapter().getItemCount() >= 3);
        ShadowLooper.idleMainLooper();
        colours.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // Reopening the style page gives back the same CanvasFragment instance, so styles still
        // refers to its live list.
        assertEquals(canvas, click(editor, CanvasFragment.class, R.id.btn_canvas_style));
        // the picked picture, collected just after none and local, deleted by its tile's control
        laidOut(styles).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_delete).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting removes exactly one tile, drops the picture from the collection and clears the
        // scene background it had been applied as.
        assertEquals(count - 1, styles.getAdapter().getItemCount());
        assertFalse(CollectManager.isCanvasCollected(collected));
        assertNull(editor.getSceneList().get(0).getBackground());
        // the canvas hint, shown once and flagged in prefs held across tests, is left for the canvas colour's test
        AppPrefs.setFirstCanvasCover(true);
    }

    /** The panel's swatches opened, a colour dragged out on the picker and confirmed: that colour. */
    private static int pickColour(Fragment panel) {
        // color_swatches opens the colour picker in the panel's child fragment manager, where
        // shown() then finds it.
        panel.getView().findViewById(R.id.color_swatches).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SubtitleColorFragment picker = shown(panel.getChildFragmentManager(), SubtitleColorFragment.class);
        View area = picker.getView().findViewById(R.id.extract_color_view);
        // its panel is laid out as it is drawn
        area.draw(new Canvas(Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888)));
        // The drag runs from the area's centre down to 70% of its height, picking a colour off the
        // area.
        press(area, area.getWidth() / 2f, area.getHeight() / 2f, area.getHeight() * 0.7f);
        int colour = ((AndColorView) picker.getView().findViewById(R.id.add_color)).getColor();
        assertNotEquals(Color.WHITE, colour);
        // tvSure confirms the pick and closes the picker.
        picker.getView().findViewById(R.id.tvSure).performClick();
        ShadowLooper.idleMainLooper();
        // the picker closed, its colour the one shown beside the swatches
        assertEquals(View.GONE, panel.getView().findViewById(R.id.ll_fragment).getVisibility());
        assertEquals(colour, ((StrawColorView) panel.getView().findViewById(R.id.staraw_color)).getColor());
        return colour;
    }

    @Test
    public void coverExportedHandsBackTheSnapshotAsTheCover() throws Exception {
        // Each cover test uses its own file name, so the drafts' media are kept apart.
        ShortVideoInfoImp draft = coverDraft("cover.mp4");
        try {
            CoverActivity cover = openCover(draft);
            MediaCoverInfo info = export(cover);
            // The exported cover file must exist with some bytes in it.
            assertTrue(new File(info.getCover().getPath()).length() > 0);
        } finally {
            // The draft is removed from DraftManager and its data deleted even when an assertion
            // fails.
            DraftManager.getInstance().delete(draft.getId());
            draft.deleteData();
        }
    }

    @Test
    public void textAddedToTheCoverIsHandedBackWithIt() throws Exception {
        ShortVideoInfoImp draft = coverDraft("covertext.mp4");
        try {
            CoverActivity cover = openCover(draft);
            addText(cover, "Hi");
            MediaCoverInfo info = export(cover);
            assertEquals(1, info.getWordInfoExtList().size());
            assertEquals("Hi", info.getWordInfoExtList().get(0).getText());
        } finally {
            DraftManager.getInstance().delete(draft.getId());
            draft.deleteData();
        }
    }

    @Test
    public void textTappedOnTheCoverAndDeletedIsGone() throws Exception {
        ShortVideoInfoImp draft = coverDraft("coverdelete.mp4");
        try {
            CoverActivity cover = openCover(draft);
            addText(cover, "Hi");
            // the text tapped on the preview, then its frame's delete control (top-left corner)
            View preview = cover.findViewById(R.id.pfl_video);
            // rootFragment and its paramHandler are read by reflection to reach the list of texts
            // on the cover.
            Object root = ReflectionHelpers.getField(cover, "rootFragment");
            EditDataHandler texts = ReflectionHelpers.getField(root, "paramHandler");
            // showRectF is scaled by the preview's size, so its values are fractions. A centre of
            // (0.5, 0.5) on a 320 by 180 preview is tapped at (160, 90).
            RectF box = texts.getWordExts().get(0).getShowRectF();
            press(preview, box.centerX() * preview.getWidth(), box.centerY() * preview.getHeight(), box.centerY() * preview.getHeight());
            View frame = cover.findViewById(R.id.drag_word);
            // showRect on the drag_word frame is used unscaled, so its top-left corner is tapped
            // at those coordinates on the frame.
            RectF shown = ReflectionHelpers.getField(frame, "showRect");
            press(frame, shown.left, shown.top, shown.top);
            assertTrue(texts.getWordExts().isEmpty());
            MediaCoverInfo info = export(cover);
            assertTrue(info.getWordInfoExtList().isEmpty());
        } finally {
            DraftManager.getInstance().delete(draft.getId());
            draft.deleteData();
        }
    }

    @Test
    public void paintConfirmedOnACoverTextsAnimationBringsBackTheTextPanel() throws Exception {
        // an entrance animation drawn as a pen writes, and one paint, from a list server on this machine
        File root = folder.newFolder("lists");
        write(new File(root, "ani_subtitle/in/Write.zip"), zip("config.json", "{\"name\":\"write\",\"other\":[{\"name\":\"pen\"}]}".getBytes()));
        write(new File(root, "paint/brush/Brush.zip"), zip("config.json", "{\"penAspectRatio\":1}".getBytes()));
        // The server serves the files written under root, and start() returns the base URL the
        // configuration is built on.
        server = new ListServer(root);
        String base = server.start();
        // The resource type URL lists categories, and the titling URL lists the files in them.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setTitlingUrl(base + "/api/v1/file/list").get());
        ShortVideoInfoImp draft = coverDraft("coverpaint.mp4");
        try {
            CoverActivity cover = openCover(draft);
            cover.findViewById(R.id.tvAddText).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            SubtitleNewFragment text = shown(cover.getSupportFragmentManager(), SubtitleNewFragment.class);
            ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Hi");
            text.getView().findViewById(R.id.menu_anim).performClick();
            ShadowLooper.idleMainLooper();
            // The list used is the one listPage returns for index 2 of the animation panel hosted
            // in R.id.fragment.
            RecyclerView list = listPage(text.getChildFragmentManager().findFragmentById(R.id.fragment), 2);
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            // The first tap chooses the animation. Its id becomes positive once it is loaded, and
            // that is waited for before the second tap.
            waitFor(() -> ((AnimDataAdapter) list.getAdapter()).getAnimInfo(1).getAnimId() > 0);
            // a second tap on the chosen pen animation opens the cover's paint page over the text panel
            laidOut(list).findViewHolderForAdapterPosition(1).itemView.performClick();
            ShadowLooper.idleMainLooper();
            AnimPaintFragment paints = shown(cover.getSupportFragmentManager(), AnimPaintFragment.class);
            assertTrue(text.isHidden());
            RecyclerView paintList = paints.getView().findViewById(R.id.rvPaint);
            // Two paint tiles are awaited. Position 1 is tapped, and its download is awaited
            // before the paint is confirmed.
            waitFor(() -> paintList.getAdapter().getItemCount() == 2);
            laidOut(paintList).findViewHolderForAdapterPosition(1).itemView.performClick();
            waitFor(() -> ((AnimPaintAdapter) paintList.getAdapter()).getPaint(1).isDownload());
            // paint_sure confirms the paint and closes the paint page.
            paints.getView().findViewById(R.id.paint_sure).performClick();
            ShadowLooper.idleMainLooper();
            // the paint page gone, the text panel shown again
            assertFalse(cover.getSupportFragmentManager().getFragments().contains(paints));
            assertFalse(text.isHidden());
            text.getView().findViewById(R.id.subtitle_save).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            MediaCoverInfo info = export(cover);
            // The exported text's entrance animation carries the chosen paint, with a positive id.
            assertTrue(info.getWordInfoExtList().get(0).getAnimIn().getCustomPaint().getAnimId() > 0);
        } finally {
            DraftManager.getInstance().delete(draft.getId());
            draft.deleteData();
        }
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Parent folders are made first, because paths such as ani_subtitle/in/Write.zip nest
        // under root.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    @Test
    public void coverTemplatePickedIsAppliedAgainWhenTheCoverReopens() throws Exception {
        ShortVideoInfoImp draft = coverDraft("covertemplate.mp4");
        try {
            // a cover template of one layout holding a text made on the cover's text panel, from a list server on this machine
            CoverActivity maker = openCover(draft);
            addText(maker, "Title");
            // The text made on the cover is copied into a TemplateWordExt, so its JSON can go into
            // a template config.
            TemplateWordExt word = new TemplateWordExt();
            word.setData(root(maker).getParamHandler().getWordExts().get(0));
            // 16 / 9f concatenates as 1.7777778, so the config reads {"asp":1.7777778,"words":[…]}
            // with the one word inside.
            String config = "{\"asp\":" + 16 / 9f + ",\"words\":[" + word.toJson() + "]}";
            // The zip and its preview picture are served under the category Plain.
            String base = serve("templatecover", "Plain", "Title.zip", zip("config.json", config.getBytes()), "Title.png", png());
            SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                    .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list").get());
            // the template picked on the cover's Template menu, the menu closed and the cover saved
            CoverActivity cover = openCover(draft);
            cover.findViewById(R.id.tvAddTemplate).performClick();
            ShadowLooper.idleMainLooper();
            CoverTemplateFragment templates = shown(cover.getSupportFragmentManager(), CoverTemplateFragment.class);
            // Tapping the first template's icon applies it. Its one text appears later and is
            // waited for.
            listPage(templates, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
            EditDataHandler texts = root(cover).getParamHandler();
            waitFor(() -> texts.getWordExts().size() == 1);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            templates.getView().findViewById(R.id.btnSure).performClick();
            ShadowLooper.idleMainLooper();
            // handed back through a real intent, as on a device: marshalled and read back
            MediaCoverInfo saved = parcelled(export(cover));
            assertEquals("Plain", saved.getCoverTemplateInfo().getCategory());
            // the cover opened again on what it handed back: the template laid out anew puts its text on the cover
            CoverActivity again = openCover(draft, saved);
            EditDataHandler reopened = root(again).getParamHandler();
            waitFor(() -> reopened.getWordExts().size() == 1);
            WordInfoExt title = reopened.getWordExts().get(0);
            assertEquals("Title", title.getText());
            assertTrue(title.isCoverTemplate());
            // The reopened cover lists exactly that one text as its template text.
            assertEquals(Collections.singletonList(title), root(again).getCoverInfo().getCoverTemplateWordExtList());
        } finally {
            DraftManager.getInstance().delete(draft.getId());
            draft.deleteData();
        }
    }

    private static MediaCoverInfo parcelled(MediaCoverInfo info) {
        Parcel out = Parcel.obtain();
        // writeParcelable stores the class name with the data, so readParcelable can rebuild the
        // object with the given class loader.
        out.writeParcelable(info, 0);
        // The data is copied out as raw bytes, and the parcel is then recycled.
        byte[] bytes = out.marshall();
        out.recycle();
        Parcel in = Parcel.obtain();
        in.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end of the data, so it is reset to 0 before
        // reading.
        in.setDataPosition(0);
        MediaCoverInfo read = in.readParcelable(MediaCoverInfo.class.getClassLoader());
        in.recycle();
        return read;
    }

    private static CoverRootBaseFragment root(CoverActivity cover) {
        // rootFragment is read by reflection off the cover activity.
        return ReflectionHelpers.getField(cover, "rootFragment");
    }

    private static ShortVideoInfoImp coverDraft(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AlvaZa is initialized with a ve folder under the app's external files dir before the
        // draft is saved.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        // savedDraft stores a draft for the new clip. Every caller removes it in a finally block.
        return savedDraft(TestMedia.mp4(new File(app.getFilesDir(), name), 320, 240, 2000, false));
    }

    /** The cover editor as the editor's cover button opens it (EditorCallbacks.onEditCover). */
    private static CoverActivity openCover(ShortVideoInfoImp draft) {
        // No cover info is passed, so the cover opens without any earlier cover.
        return openCover(draft, null);
    }

    private static CoverActivity openCover(ShortVideoInfoImp draft, MediaCoverInfo info) {
        // A bare Activity acts as the caller of start.
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // start is given the draft id, the 16/9f ratio, the cover info and 615, and launches
        // through the caller.
        CoverActivity.start(editor, draft.getId(), 16 / 9f, info, 615);
        // The intent that start recorded on the caller's shadow launches the real CoverActivity,
        // which is set up through resume.
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return cover;
    }

    /** The cover menu's Add text: {@code text} typed and saved. */
    private static void addText(CoverActivity cover, String text) {
        cover.findViewById(R.id.tvAddText).performClick();
        // A second of fake time is run so the text panel is attached before shown() looks for it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SubtitleNewFragment panel = shown(cover.getSupportFragmentManager(), SubtitleNewFragment.class);
        ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText(text);
        // Saving the panel adds the typed text to the cover.
        panel.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The cover's Export: what it hands back. */
    public static MediaCoverInfo export(CoverActivity cover) throws InterruptedException {
        cover.findViewById(R.id.btnExport).performClick();
        // The result code and intent are only read once the activity is finishing, when they no
        // longer change.
        waitFor(cover::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        Intent result = shadowOf(cover).getResultIntent();
        // The MediaCoverInfo comes back in the extra_cover extra.
        return result.getParcelableExtra("extra_cover");
    }
}
