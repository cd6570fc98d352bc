/*
 * Robolectric tests that open the video editor on a generated video, work one overlay panel (text,
 * picture in picture, doodle, graffiti) through clicks and synthetic touch events, and then check
 * what the editor's param handler holds. Every test begins with open, which initialises the SDK,
 * writes the video, and starts EditActivity from the intent a plain caller activity launched.
 * openOnAPhone adds a screen size and the Text menu's buttons. draw, confirm and shown stand for
 * the user's stroke, OK tap and panel lookup. waitFor polls while idling the main looper, so
 * results that background work posts back get handled.
 */
package com.pelvovik.fragment.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.fragment.edit.DoodleFragment;
import com.pelvovik.fragment.edit.DoodleNewFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.ve.proxy.server.ListServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The overlay panels, each opened from the editor's menu on a test-made video. */
@RunWith(RobolectricTestRunner.class)
public class OverlayPanelsTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; the brush test keeps its
     * served list files in it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Only the brush test starts a server, so this stays null in the other tests.
     */
    private ListServer server;

    @After
    public void stopServer() {
        // The null check lets tests that never started a server pass through teardown.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aTextTypedInTheTextPanelGoesIntoTheProject() throws Exception {
        // The qualifiers are set before open, so the editor is built on a 360x800 dp screen.
        RuntimeEnvironment.setQualifiers("w360dp-h800dp");
        EditActivity editor = open("overlay.mp4");

        // at 0.5 s, the main menu's Text, then New text: the preview keeps a height over the panel
        editor.onSeekTo(500, true);
        editor.findViewById(R.id.rb_text).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_new_text).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(editor.findViewById(R.id.pfl_video).getHeight() > 0);
        SubtitleNewFragment panel = null;
        // Scans the activity's fragments for the text panel; if more than one matched, the last
        // would be kept.
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof SubtitleNewFragment) {
                panel = (SubtitleNewFragment) f;
            }
        }
        ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText("Hello");
        ShadowLooper.idleMainLooper();
        // Saving is followed by a one-second idle so posts delayed after the save run before the
        // project is read.
        panel.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ArrayList<WordInfoExt> words = editor.getParamHandler().getWordExts();
        assertEquals(1, words.size());
        assertEquals("Hello", words.get(0).getCaption().getText());
        // the text starts 50 ms before the playhead, as the panel puts a new text; its box is finite
        assertEquals(450, words.get(0).getStart());
        assertTrue(words.get(0).getShowRectF().bottom > words.get(0).getShowRectF().top);
    }

    @Test
    public void aPictureInPicturePickedInTheGalleryGoesIntoTheProject() throws Exception {
        EditActivity editor = open("main.mp4");
        // The overlay is a second generated video, shorter than the main one, written to the app's
        // files folder.
        File pip = TestMedia.mp4(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pip.mp4"), 160, 120, 1000, false);

        // the main menu's Picture in picture, then New: the gallery, whose pick is the overlay
        editor.findViewById(R.id.rb_pip).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_new_pip).performClick();
        ShadowLooper.idleMainLooper();
        // The New button starts the gallery for a result; receiveResult answers it the way a
        // gallery would, with an album_result list holding the overlay's path.
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(609, gallery.requestCode);
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(pip.getAbsolutePath()))));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // One pick gives exactly one collage, whose media path is the picked file.
        assertEquals(1, editor.getParamHandler().getCollages().size());
        assertEquals(pip.getAbsolutePath(), editor.getParamHandler().getCollages().get(0).getMediaObject().getMediaPath());
    }
    @Test
    public void aStrokeDrawnInTheDoodlePanelGoesIntoTheProject() throws Exception {
        // Here the second button pressed after Text is the doodle button.
        EditActivity editor = openOnAPhone("doodle.mp4", R.id.btn_doodle);
        // a stroke drawn on the panel's canvas over the preview, confirmed
        FrameLayout container = editor.getContainer();
        // The doodle panel puts its drawing canvas into the editor's container as the first child,
        // so the stroke is sent there.
        draw(container.getChildAt(0));
        confirm(editor, DoodleNewFragment.class);
        // the panel saves the doodle's icon in the background, then closes
        waitFor(() -> container.getChildCount() == 0);

        ArrayList<DoodleInfo> doodles = editor.getParamHandler().getDoodles();
        assertEquals(1, doodles.size());
        assertNotNull(doodles.get(0).getIcon());
        // A confirmed doodle is in both the doodle list and the picture-in-picture list.
        assertTrue(editor.getParamHandler().getPipList().contains(doodles.get(0)));
        assertNotNull(doodles.get(0).getDoodle().getShownPicture());
        assertEquals(View.GONE, editor.findViewById(R.id.ll_menu_fragment).getVisibility());
    }

    @Test
    public void aDoodleWhoseStrokeIsUndoneIsDroppedOnConfirm() throws Exception {
        EditActivity editor = openOnAPhone("undone.mp4", R.id.btn_doodle);
        draw(editor.getContainer().getChildAt(0));
        View panel = shown(editor, DoodleNewFragment.class).getView();
        // Tapping btn_revoke takes back the only stroke, which enables btn_reduction.
        panel.findViewById(R.id.btn_revoke).performClick();
        assertTrue(panel.findViewById(R.id.btn_reduction).isEnabled());
        confirm(editor, DoodleNewFragment.class);

        // With no strokes left, confirm adds nothing to either list and still closes the panel.
        assertEquals(0, editor.getParamHandler().getDoodles().size());
        assertEquals(0, editor.getParamHandler().getPipList().size());
        assertEquals(View.GONE, editor.findViewById(R.id.ll_menu_fragment).getVisibility());
    }

    @Test
    public void aStrokeOnTheGraffitiCanvasGoesIntoTheProject() throws Exception {
        EditActivity editor = openOnAPhone("graffiti.mp4", R.id.btn_graffiti);
        // Graffiti is drawn on doodleView in the activity's own layout, not on a container child.
        draw(editor.findViewById(R.id.doodleView));
        confirm(editor, DoodleFragment.class);

        ArrayList<GraffitiInfo> graffitis = editor.getParamHandler().getGraffitisInRange();
        assertEquals(1, graffitis.size());
        // The confirmed graffiti is written to a file, and that file must not be empty.
        assertTrue(new File(graffitis.get(0).getPath()).length() > 0);
        assertEquals(View.GONE, editor.findViewById(R.id.doodleView).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.ll_menu_fragment).getVisibility());
    }

    @Test
    public void aStrokeAfterTheEraserIsTappedClearsInsteadOfPainting() throws Exception {
        EditActivity editor = openOnAPhone("eraser.mp4", R.id.btn_graffiti);
        View canvas = editor.findViewById(R.id.doodleView);
        // a stroke, then the panel's eraser tapped and the same stroke drawn over it
        draw(canvas);
        shown(editor, DoodleFragment.class).getView().findViewById(R.id.iv_eraser).performClick();
        draw(canvas);

        // The canvas's private strokes list is read by reflection; each stroke keeps its own
        // Paint, so index 0 is the first stroke and index 1 the one drawn after the eraser tap.
        List<?> strokes = ReflectionHelpers.getField(canvas, "strokes");
        assertNull(((Paint) ReflectionHelpers.getField(strokes.get(0), "paint")).getXfermode());
        // An ordinary stroke's paint has no transfer mode; the eraser's paint carries a
        // PorterDuffXfermode, which is what makes it clear pixels rather than paint them.
        assertTrue(((Paint) ReflectionHelpers.getField(strokes.get(1), "paint")).getXfermode() instanceof PorterDuffXfermode);
    }

    @Test
    public void aStrokeAfterTheWidthBarIsDraggedToItsMiddleIsHalfTheWidest() throws Exception {
        EditActivity editor = openOnAPhone("width.mp4", R.id.btn_graffiti);
        View canvas = editor.findViewById(R.id.doodleView);
        // the stroke width bar (0..25) tapped at the middle of its track, then a stroke
        View bar = shown(editor, DoodleFragment.class).getView().findViewById(R.id.sbStrokeWdith);
        // The middle of the track lies between the paddings, for example with width 300 and
        // padding 20 on each side: 20 + (300 - 40) / 2 = 150.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point make a tap that moves the thumb there.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        draw(canvas);

        List<?> strokes = ReflectionHelpers.getField(canvas, "strokes");
        // Half of 25 is 12.5; the tolerance allows for where the tap lands on the track.
        assertEquals(12.5f, ((Paint) ReflectionHelpers.getField(strokes.get(0), "paint")).getStrokeWidth(), 0.3f);
    }

    @Test
    public void aBrushFromTheListGoesOnTheDoodle() throws Exception {
        // The server is rooted at the lists folder; Glow.zip sits under doodleeffect/Neon, and the
        // last assertion expects the doodle's sort to be named Neon.
        File dir = new File(folder.newFolder("lists"), "doodleeffect/Neon");
        assertTrue(dir.mkdirs());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "Glow.zip")))) {
            zip.putNextEntry(new ZipEntry("config.json"));
            // A config.json with disabledHardness true is what makes the panel hide its hardness
            // tab.
            zip.write("{\"disabledHardness\":true}".getBytes());
        }
        // Two levels above Neon is the lists folder itself.
        server = new ListServer(dir.getParentFile().getParentFile());
        String base = server.start();
        // The SDK's category and effect list URLs must point at the local server before the editor
        // opens, so that the doodle panel loads its brushes from it.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list").get());
        EditActivity editor = openOnAPhone("brush.mp4", R.id.btn_doodle);

        // the listed brush tapped: downloaded, its settings read; a brush without hardness hides that tab
        Fragment panel = shown(editor, DoodleNewFragment.class);
        // A one-element array lets the lambda hand back the list it found.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = brushes(panel)) != null);
        list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        View hardness = panel.getView().findViewById(R.id.btnHardness);
        waitFor(() -> hardness.getVisibility() == View.GONE);
        // Tapping the brush has already put a doodle into the project, and its config carries the
        // sort.
        DoodleInfo doodle = editor.getParamHandler().getDoodles().get(0);
        assertEquals("Neon", doodle.getConfig().getSortApi().getName());
    }

    /** The panel's brush list on screen, once it holds the listed brush. */
    private static RecyclerView brushes(Fragment panel) {
        // The brush list sits in a DataSelectionFragment page inside the panel; pages without a
        // view yet are skipped.
        for (Fragment page : panel.getChildFragmentManager().getFragments()) {
            if (page instanceof DataSelectionFragment && page.getView() != null) {
                RecyclerView rv = page.getView().findViewById(R.id.rv_data);
                // The list counts only once its adapter holds exactly the one listed brush.
                if (rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1) {
                    // The list is measured and laid out at 400x400 px, because a RecyclerView with
                    // no layout has no view holders for findViewHolderForAdapterPosition to
                    // return.
                    rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                    rv.layout(0, 0, 400, 400);
                    return rv;
                }
            }
        }
        // Returning null tells the polling caller to keep waiting.
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 60 s of wall-clock time, sleeping 50 ms each round and then running
        // queued main-looper tasks, so results posted from background threads get processed.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // If the deadline passes first, this final check fails the test.
        assertTrue(done.getAsBoolean());
    }

    private static Fragment shown(EditActivity editor, Class<? extends Fragment> panel) {
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (panel.isInstance(f)) {
                return f;
            }
        }
        // Failing here names the panel class that was expected on screen.
        throw new AssertionError(panel.getSimpleName() + " not shown");
    }

    /** The editor on a test-made video of that file name. */
    private static EditActivity open(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK must be initialised, with a working folder named ve under external files, before
        // a scene is created.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File video = TestMedia.mp4(new File(app.getFilesDir(), name), 320, 240, 2000, false);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video.getAbsolutePath()));
        // A bare activity acts as the caller; startEdit launches from it, and the intent it
        // started, with all its extras, is then used to build the real EditActivity.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractEditActivity.startEdit(picker, new ArrayList<>(Collections.singletonList(scene)), null, 1);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        // Idles once more so work the editor posted during setup runs before the test acts.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /** The editor on a test-made video, on a phone's screen (the preview over the timeline and a panel), and Text's button. */
    private static EditActivity openOnAPhone(String name, int textButton) throws Exception {
        RuntimeEnvironment.setQualifiers("w360dp-h800dp");
        EditActivity editor = open(name);
        // The Text menu opens first; textButton is one of that menu's buttons, followed by a
        // one-second idle for the panel to open.
        editor.findViewById(R.id.rb_text).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(textButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return editor;
    }

    private static void draw(View canvas) {
        long t = SystemClock.uptimeMillis();
        // A single stroke from (20, 20) to (120, 80) in the view's pixels: down, one move 50 ms
        // later, then up.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 80, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void confirm(EditActivity editor, Class<? extends Fragment> panel) {
        // btnSure is looked up on whichever panel of the given class is currently shown.
        shown(editor, panel).getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
    }
}
