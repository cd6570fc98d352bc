/*
 * Tests the picture editor on a red 400x200 PNG that open() writes, launched through
 * EditPictureActivity.start with ratio 1 and either function 1 (cover crop) or 0 (plain). Tests
 * press buttons, then read state from one of three places: the bitmap shown in the PhotoView, the
 * private editModel PictureData read by reflection, or the SubtitleView's lists of texts and
 * doodles. swipe drags one finger and redraws the view between moves, and fingers builds
 * multi-pointer events. After UI steps the main looper's clock is advanced with idle so that
 * posted work runs before the asserts.
 */
package com.dalrivio.pro.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.demo.editpicture.model.SubtitleInfo;
import com.dalrivio.lite.demo.editpicture.photoview.PhotoView;
import com.dalrivio.pro.R;
import com.dalrivio.pro.picture.model.Doodle;
import com.dalrivio.pro.picture.view.SubtitleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * pro's picture editor on a 400x200 picture the test writes, opened for a cover of ratio 1
 * (crop mode) or plain: its menus and a finger on its crop box, texts and doodles.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPictureActivityTest {
    /**
     * Fresh temporary folder per test for the written picture.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A ratio-1 cover of a 400x200 picture can be at most 200 pixels square, so after leaving the
     * crop menu the preview is 200x200.
     */
    @Test
    public void coverCropShowsTheSquare() throws Exception {
        EditPictureActivity activity = open(1);
        // leaves the crop menu: the preview is the picture cut to the cover's square
        activity.findViewById(R.id.btnExport).performClick();
        // Gives the editor 100 ms of looper time to build the cropped preview.
        idle(100);

        Bitmap shown = shown(activity);
        assertEquals(200, shown.getWidth());
        assertEquals(200, shown.getHeight());
        // Leaving the crop menu returns to the editor and does not finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resetUndoesTheTurnAndTheMirror() throws Exception {
        EditPictureActivity activity = open(1);
        // The field name "editModel" must match the activity's private field, or the reflection
        // lookup fails.
        PictureData picture = ReflectionHelpers.getField(activity, "editModel");
        activity.findViewById(R.id.rb_rotate).performClick();
        activity.findViewById(R.id.rb_mirror_h).performClick();
        // A single rotate click turns the picture by -90 degrees.
        assertEquals(-90f, picture.getRotation(), 0f);
        assertTrue(picture.isFlipHorizontal());
        activity.findViewById(R.id.rb_reset).performClick();

        // the picture as it came, upright and unmirrored, still cut to the cover's square
        assertEquals(0f, picture.getRotation(), 0f);
        assertFalse(picture.isFlipHorizontal());
        // The area is in fractions of the picture: a 200-wide square in a 400-wide picture spans
        // 0.5 of the width and all of the 200-pixel height.
        assertEquals(new RectF(0, 0, 0.5f, 1), picture.getArea());
    }

    @Test
    public void mirrorButtonsTurnThePictureOnTheirAxes() throws Exception {
        EditPictureActivity activity = open(1);
        // the shown picture records the transform it was drawn with: left-right negates x
        activity.findViewById(R.id.rb_mirror_h).performClick();
        // The Robolectric canvas shadow records the draw calls, and its description includes the
        // matrix used. A horizontal mirror shows up as the scale -1 on x.
        Canvas preview = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.cv_crop).draw(preview);
        assertTrue(shadowOf(preview).getDescription().contains("post=[scale -1.0 1.0 "));
        // The exported preview must carry the same mirror transform as the crop view.
        activity.findViewById(R.id.btnExport).performClick();
        idle(100);
        assertTrue(shadowOf(shown(activity)).getDescription().contains("post=[scale -1.0 1.0 "));

        // up-down instead negates y
        activity.findViewById(R.id.rb_menu_crop).performClick();
        activity.findViewById(R.id.rb_mirror_h).performClick();
        activity.findViewById(R.id.rb_mirror_v).performClick();
        activity.findViewById(R.id.btnExport).performClick();
        idle(100);
        assertTrue(shadowOf(shown(activity)).getDescription().contains("post=[scale 1.0 -1.0 "));
    }

    @Test
    public void backWithCancelConfirmedUndoesTheCropMenusTurn() throws Exception {
        EditPictureActivity activity = open(1);
        PictureData picture = ReflectionHelpers.getField(activity, "editModel");
        activity.findViewById(R.id.rb_rotate).performClick();
        assertEquals(-90f, picture.getRotation(), 0f);
        // Back in the crop menu does not leave at once: it raises a confirmation dialog.
        activity.onBackPressed();
        // the dialog's second button is its Sure
        ShadowDialog.getLatestDialog().findViewById(com.dalrivio.publik.R.id.btnNegative).performClick();
        idle(100);

        assertEquals(0f, picture.getRotation(), 0f);
        // Confirming the cancel reverts the rotation but stays in the editor.
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void cropBoxCornerDraggedInNarrowsTheCrop() throws Exception {
        EditPictureActivity activity = open(1);
        View crop = activity.findViewById(R.id.cv_crop);
        // the cover's square box, centred, a margin narrower than the view
        int side = crop.getWidth() - CoreUtils.dip2px(activity, 30);
        assertTrue(crop.getHeight() - CoreUtils.dip2px(activity, 150) > side);
        float left = (crop.getWidth() - side) / 2f;
        // The box is centred vertically in the view height less 120 dp. Its bottom edge is its top
        // plus side.
        float bottom = (crop.getHeight() - CoreUtils.dip2px(activity, 120) - side) / 2f + side;
        // Draws once first so that the crop view has its box laid out before the touches.
        draw(crop);
        // the bottom right corner dragged in to 80% of the box's width
        swipe(crop, left + side, bottom, left + side * 0.8f, bottom);
        activity.findViewById(R.id.btnExport).performClick();
        idle(100);

        Bitmap shown = shown(activity);
        // One pixel of slack allows for rounding between screen and picture pixels.
        assertEquals(160, shown.getWidth(), 1);
        assertEquals(200, shown.getHeight());
    }

    @Test
    public void pinchGoesOnWithTheTwoFingersLeftOfThree() throws Exception {
        EditPictureActivity activity = open(1);
        PictureData picture = ReflectionHelpers.getField(activity, "editModel");
        View crop = activity.findViewById(R.id.cv_crop);
        draw(crop);
        float x = crop.getWidth() / 2f;
        // The same vertical centre as the crop area above: half the view height after 120 dp is
        // taken off.
        float y = (crop.getHeight() - CoreUtils.dip2px(activity, 120)) / 2f;
        float scale = picture.getScale();
        // Pointer index bits sit above ACTION_POINTER_INDEX_SHIFT. second marks index 1, and 2 *
        // second marks index 2.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        fingers(crop, MotionEvent.ACTION_DOWN, new int[]{0}, x - 20, y);
        fingers(crop, MotionEvent.ACTION_POINTER_DOWN | second, new int[]{0, 1}, x - 20, y, x + 20, y);
        fingers(crop, MotionEvent.ACTION_POINTER_DOWN | 2 * second, new int[]{0, 1, 2}, x - 20, y, x + 20, y, x, y + 20);
        // POINTER_UP with no index bits lifts index 0, the finger with id 0, and leaves ids 1 and
        // 2 down.
        fingers(crop, MotionEvent.ACTION_POINTER_UP, new int[]{0, 1, 2}, x - 20, y, x + 20, y, x, y + 20);
        // the two fingers left spread apart
        fingers(crop, MotionEvent.ACTION_MOVE, new int[]{1, 2}, x + 40, y, x - 40, y + 20);

        // Compared against the scale read before any finger touched.
        assertTrue(picture.getScale() > scale);
    }

    @Test
    public void textTypedAndStyledGoesOnThePicture() throws Exception {
        // Function 0 opens the plain editor, without the cover crop.
        EditPictureActivity activity = open(0);
        SubtitleInfo text = addText(activity);

        assertEquals("Hello", text.getText());
        // Pressing Sure closes the text menu once the text is placed.
        assertFalse(activity.findViewById(R.id.menu_text).isShown());
    }

    @Test
    public void textDraggedMovesOnThePicture() throws Exception {
        EditPictureActivity activity = open(0);
        SubtitleInfo text = addText(activity);
        SubtitleView subtitles = activity.findViewById(R.id.sv_subtitle);
        // The text centre is stored as fractions of the SubtitleView size, so it is converted to
        // pixels to put the finger on it.
        float x = text.getCenterX() * subtitles.getWidth();
        float y = text.getCenterY() * subtitles.getHeight();
        draw(subtitles);
        // The text starts at (0.5, 0.5). A drag of a quarter of the width moves it to 0.75, and y
        // stays at 0.5.
        swipe(subtitles, x, y, x + subtitles.getWidth() / 4f, y);

        assertEquals(0.75f, subtitles.getSubtitleInfos().get(0).getCenterX(), 0.01f);
        assertEquals(0.5f, subtitles.getSubtitleInfos().get(0).getCenterY(), 0.01f);
    }

    @Test
    public void doodleDrawnWithTheBarsAtTheirEndsIsKept() throws Exception {
        EditPictureActivity activity = open(0);
        // Opens the doodle menu; 100 ms lets it show before the seek bars are read.
        activity.findViewById(R.id.rb_menu_doodle).performClick();
        idle(100);
        assertTrue(activity.findViewById(R.id.menu_doodle).isShown());
        View alpha = activity.findViewById(R.id.sb_alpha);
        View width = activity.findViewById(R.id.sb_width);
        // Dragging each bar past its right end sets it to its maximum, which the asserts read as
        // alpha 255 and stroke width 30.
        swipe(alpha, alpha.getWidth() / 2f, alpha.getHeight() / 2f, alpha.getWidth() + 10, alpha.getHeight() / 2f);
        swipe(width, width.getWidth() / 2f, width.getHeight() / 2f, width.getWidth() + 10, width.getHeight() / 2f);
        SubtitleView doodles = activity.findViewById(R.id.sv_subtitle);
        // One stroke from (20, 20) to the centre must give exactly one doodle.
        swipe(doodles, 20, 20, doodles.getWidth() / 2f, doodles.getHeight() / 2f);

        List<Doodle> drawn = doodles.getDoodleInfos();
        assertEquals(1, drawn.size());
        assertEquals(255, drawn.get(0).getPaint().getAlpha());
        assertEquals(30f, drawn.get(0).getPaint().getStrokeWidth(), 0.01f);
    }

    /** the doodle menu's Text: "Hello" typed and styled, Sure; the text on the picture */
    private static SubtitleInfo addText(EditPictureActivity activity) {
        // Text is reached through the doodle menu's Text button, and the idle lets the text panel
        // show.
        activity.findViewById(R.id.rb_menu_doodle).performClick();
        activity.findViewById(R.id.rb_text).performClick();
        idle(100);
        assertTrue(activity.findViewById(R.id.btn_bold).isShown());
        ((EditText) activity.findViewById(R.id.subtitle_et)).setText("Hello");
        // the style shows on the typed text (read as its style: the tests' typefaces don't keep
        // isBold/isItalic): I sets italic, I again takes it off, then B sets bold
        TextView preview = activity.findViewById(R.id.edit_subtitle);
        activity.findViewById(R.id.btn_italic).performClick();
        assertEquals(Typeface.ITALIC, preview.getTypeface().getStyle());
        activity.findViewById(R.id.btn_italic).performClick();
        activity.findViewById(R.id.btn_bold).performClick();
        assertEquals(Typeface.BOLD, preview.getTypeface().getStyle());
        // Sure places the typed text on the picture; the idle lets the SubtitleView take it.
        activity.findViewById(R.id.btn_sure).performClick();
        idle(100);
        List<SubtitleInfo> texts = ((SubtitleView) activity.findViewById(R.id.sv_subtitle)).getSubtitleInfos();
        // Exactly one text must exist, so that the returned entry is the one just typed.
        assertEquals(1, texts.size());
        return texts.get(0);
    }

    /**
     * Initialises the SDK, then the export configuration with builder defaults, before the editor
     * starts. It writes the red picture and launches with ratio 1, title "Cover", the given
     * function, cover mode when function is 1, and request code 613.
     */
    private EditPictureActivity open(int function) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), null);
        File picture = folder.newFile("picture.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditPictureActivity.start(host, picture.getAbsolutePath(), 1f, "Cover", function, function == 1, 613);
        // The intent is read with getNextStartedActivity, whichever way start launched it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        EditPictureActivity activity = Robolectric.buildActivity(EditPictureActivity.class, intent).setup().get();
        // 500 ms of looper time lets the picture load into the editor.
        idle(500);
        return activity;
    }

    private static Bitmap shown(EditPictureActivity activity) {
        // Assumes the PhotoView holds a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) ((PhotoView) activity.findViewById(R.id.show_image)).getDrawable()).getBitmap();
    }

    private static void draw(View view) {
        // Runs a full draw pass at the view's own size. Tests call it before touches, and swipe
        // calls it after each move.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** a finger down at the first point, moved in steps to the second (the view drawn between), up */
    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        // All events share one down time. Moves come every 20 ms and the up at 120 ms.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Five equal steps: step i lands at from + (to - from) * i / 5, so going from 0 to 100
        // passes through 20, 40, 60, 80 and 100.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
            draw(view);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, toY, 0));
        // Lets the view's posted work after the up run before the caller asserts.
        idle(100);
    }

    /** one event of fingers with the given ids at the given x, y pairs */
    private static void fingers(View view, int action, int[] ids, float... xy) {
        // properties and coords line up with ids by index, so xy must hold two values per id.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Builds a multi-pointer event with no meta or button state, unit precision, and device,
        // edge, source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, ids.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock and runs every task that falls due within the
        // given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
