package com.pelvovik.fragment.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.mask.MaskView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import com.ve.proxy.server.ListServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MaskFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Only the shape-page tests set this; the other tests leave it null, which stopServer skips.
     */
    private ListServer server;
    private EditActivity editor;
    private MaskFragment mask;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls for up to 60 s, sleeping 50 ms and idling the main looper each round, so callbacks
     * posted to the main thread can run and flip the condition.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The final check makes a timeout fail the test rather than return quietly.
        assertTrue(done.getAsBoolean());
    }

    /**
     * A test-made video opened in the editor, the main menu's Edit (the clip menu), its Mask, then
     * the mask type at {@code type} picked.
     */
    private void pickType(int type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is initialised with a working folder under external files before the scene and
        // its media are made.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File video = TestMedia.mp4(new File(app.getFilesDir(), "mask.mp4"), 320, 240, 2000, false);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video.getAbsolutePath()));
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        // startEdit fires its intent from a bare activity, and the editor is then built from the
        // recorded intent.
        AbstractEditActivity.startEdit(picker, new ArrayList<>(Collections.singletonList(scene)), null, 1);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.rb_edit).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_mask).performClick();
        ShadowLooper.idleMainLooper();
        // The last MaskFragment found is kept; if none is found, mask stays null and the next line
        // throws.
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaskFragment) {
                mask = (MaskFragment) f;
            }
        }
        RecyclerView types = mask.getView().findViewById(R.id.mask_type);
        // Scrolling first binds the row at type; findViewHolderForAdapterPosition returns null for
        // a position with no bound holder.
        types.scrollToPosition(type);
        ShadowLooper.idleMainLooper();
        // The click goes to the row's iv_image view, not the row itself.
        types.findViewHolderForAdapterPosition(type).itemView.findViewById(R.id.iv_image).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aShapePickedInTheEditorsMaskPanelGoesOnTheClip() throws Exception {
        // the circle (the fourth type)
        pickType(3);

        // The same MediaObject is read again after the drag, so the assertion sees the mask change
        // in place.
        MaskObject clipMask = ((MediaObject) editor.getSceneList().get(0).getAllMedia().get(0)).getMaskObject();
        assertEquals("Circle", clipMask.getName());

        // a drag of the circle to the right over the preview moves the clip's mask to the right
        MaskView view = find(editor.getWindow().getDecorView());
        float x = clipMask.getCenter().x;
        long now = SystemClock.uptimeMillis();
        // Coordinates are in the view's own space; the finger moves 40 px to the right with no
        // vertical change.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 10 + 40, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 10 + 40, 10, 0));
        assertTrue(clipMask.getCenter().x > x);
    }

    @Test
    public void aSlowDragTakesTheMaskOffThePreviewsCentreLine() throws Exception {
        pickType(3);
        MaskObject clipMask = ((MediaObject) editor.getSceneList().get(0).getAllMedia().get(0)).getMaskObject();
        // the circle starts on the centre lines: a drag in 2 px steps leaves the vertical line
        MaskView view = find(editor.getWindow().getDecorView());
        float x = clipMask.getCenter().x;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Thirty moves of 2 px, 20 ms apart, give 60 px in all, ending at 600 ms, so the up at 620
        // ms lands at 10 + 60.
        for (int i = 1; i <= 30; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, 10 + 2 * i, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 620, MotionEvent.ACTION_UP, 10 + 60, 10, 0));
        assertTrue(clipMask.getCenter().x > x);
    }

    @Test
    public void featherDraggedToTheMiddleGoesOnTheClipsMaskItsSizeKept() throws Exception {
        pickType(3);
        MaskObject clipMask = ((MediaObject) editor.getSceneList().get(0).getAllMedia().get(0)).getMaskObject();
        // The width is taken before the drag so the test can show feathering left the mask's size
        // alone.
        float width = clipMask.getSize().getWidth();
        // a drag along the Feather bar from its start to its middle
        View bar = mask.getView().findViewById(R.id.sbar_emergence);
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The drag starts at the left padding, the start of the bar's track, and ends at half the
        // view's width.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        // Idling before the check lets the feather value reach the mask, which the comment on the
        // Edge size test says waits for the finger to lift.
        ShadowLooper.idleMainLooper();
        assertEquals(0.5f, clipMask.getFeather(), 0.05f);
        assertEquals(width, clipMask.getSize().getWidth(), 0.01f);
    }

    @Test
    public void aRectanglesEdgeSizeFollowsTheFingerOnTheClipsMask() throws Exception {
        // the rectangle (the fifth type), which shows the Edge size bar
        pickType(4);
        MaskObject clipMask = ((MediaObject) editor.getSceneList().get(0).getAllMedia().get(0)).getMaskObject();
        // the Edge size bar held at its middle: on the mask before the finger lifts (the Feather bar waits for it)
        View bar = mask.getView().findViewById(R.id.sbar_thickness);
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        // Checked between the move and the up, so the edge size is already on the mask while the
        // finger is still down.
        assertEquals(0.5f, clipMask.getEdgeSize(), 0.05f);
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }

    /** A screen holding the shape page alone, as the mask panel shows it. */
    public static class ShapeScreen extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // On recreation the fragment manager restores the fragment from saved state, so adding
            // it again only on first creation avoids two copies.
            if (savedInstanceState == null) {
                ShapeFragment shapes = ShapeFragment.newInstance();
                // A host whose callbacks do nothing and whose accept always returns false, enough
                // for the page to list its sorts.
                shapes.setSelectionHost(new SortCategoryCallback() {
                    @Override
                    public void onSelect(ISortApi sort, ICategoryApi category) {
                    }

                    @Override
                    public boolean accept(ISortApi sort, ICategoryApi category) {
                        return false;
                    }

                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void cancel() {
                    }
                });
                // commitNow adds the fragment at once, so findFragmentById can find it as soon as
                // setup returns.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, shapes).commitNow();
            }
        }
    }

    /** The grid of the shape sort's page on {@code shapePage}, once it lists the album entry and the package. */
    private static RecyclerView shapeGrid(Fragment shapePage) throws InterruptedException {
        // A one-element array lets the lambda hand the grid it found back out to the caller.
        RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment page : shapePage.getChildFragmentManager().getFragments()) {
                if (page.getView() != null) {
                    // Each child page with a view is checked, so the grid of the last such page is
                    // kept.
                    grid[0] = page.getView().findViewById(R.id.rvShape);
                }
            }
            // Two items means the album entry plus the one package the server lists.
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() == 2;
        });
        return grid[0];
    }

    @Test
    public void aShapePageTheScreenRestoredListsItsSortAgain() throws Exception {
        File root = folder.newFolder("lists");
        File sort = new File(root, "mask_shape/Hearts");
        assertTrue(sort.mkdirs());
        // Only the listing of this file is checked here, not its contents.
        Files.write(new File(sort, "Big.zip").toPath(), new byte[]{'P', 'K', 5, 6});
        server = new ListServer(root);
        // start returns the base URL that the list paths below are appended to.
        String base = server.start();
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list").get());
        ActivityController<ShapeScreen> screen = Robolectric.buildActivity(ShapeScreen.class).setup();
        shapeGrid(screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content));

        // the screen made again (as on a turn of the phone): the shape page and its sort's page come back from its state
        screen.recreate();
        ShadowLooper.idleMainLooper();
        shapeGrid(screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void aShapePackageFromTheListServerGoesOnTheClip() throws Exception {
        File root = folder.newFolder("lists");
        File sort = new File(root, "mask_shape/Hearts");
        assertTrue(sort.mkdirs());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x40 PNG is zipped as heart.png, so a mask path ending in that name shows the
        // package was unpacked and applied.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(sort, "Big.zip")))) {
            out.putNextEntry(new ZipEntry("heart.png"));
            out.write(png.toByteArray());
            out.closeEntry();
        }
        server = new ListServer(root);
        String base = server.start();
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list").get());
        // the shape type opens the shape page: its sort's grid, the album entry first, then the package
        pickType(9);
        // The shape page is a child fragment of the mask panel, and get() fails the test if it is
        // missing.
        Fragment shapePage = mask.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShapeFragment).findFirst().get();
        RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment page : shapePage.getChildFragmentManager().getFragments()) {
                if (page.getView() != null) {
                    grid[0] = page.getView().findViewById(R.id.rvShape);
                }
            }
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() == 2;
        });
        // The grid is measured and laid out at 400x400 so it creates view holders that can be
        // clicked.
        grid[0].measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid[0].layout(0, 0, 400, 400);
        // Position 0 is the album entry, so position 1 is the served package.
        grid[0].findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon).performClick();

        MediaObject clip = (MediaObject) editor.getSceneList().get(0).getAllMedia().get(0);
        // Polled because the path is set only after the package is fetched and unpacked, which the
        // looper idling in waitFor lets finish.
        waitFor(() -> clip.getMaskObject() != null && clip.getMaskObject().getMediaPath() != null
                && clip.getMaskObject().getMediaPath().endsWith("heart.png"));
    }

    /**
     * Returns the first MaskView in a depth-first walk of the tree, or null when there is none.
     */
    private static MaskView find(View view) {
        if (view instanceof MaskView) {
            return (MaskView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MaskView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
