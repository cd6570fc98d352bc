/*
 * Drags a sticker through OverlayEditController and checks that its centre and its picture's show
 * rect move by the drag. A real Activity hosts a 1000 by 1000 EditDragView. A proxy EditorHost
 * serves the data handler, container, preview view, video and position 1000. The controller is
 * bound to the drag view and told to select the sticker. A down, move and up touch sequence is
 * then fed into the drag view.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.caption.CaptionLiteObject;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.ui.edit.EditDragView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;

/**
 * The editor's overlay editing: a sticker selected on the timeline is dragged in the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayEditControllerTest {

    @BeforeClass
    public static void loadEngine() {
        // Loaded once for the class, before the test initialises the engine.
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void draggingTheSelectedStickerMovesItsPicture() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        EditDragView dragView = new EditDragView(activity);
        // The drag view is 1000 by 1000, so dividing a pixel move by 1000 gives the matching
        // fraction.
        container.addView(dragView, new FrameLayout.LayoutParams(1000, 1000));
        activity.setContentView(container);
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 1000);

        EditDataHandler data = new EditDataHandler(activity, null, null);
        StickerInfo sticker = new StickerInfo();
        CaptionLiteObject picture = new CaptionLiteObject(200, 200);
        // The show rect 0.4 to 0.6 is the pixel rect 400 to 600 set below, divided by 1000, with
        // its centre at 0.5, 0.5.
        picture.setShowRectF(new RectF(0.4f, 0.4f, 0.6f, 0.6f));
        sticker.addSubObject(picture);
        // The range 0 to 5000 contains the position 1000 the proxy reports.
        sticker.setTimelineRange(0, 5000);
        sticker.setRectOriginal(new RectF(400, 400, 600, 600));
        data.addSticker(sticker, false);

        VirtualVideo video = new VirtualVideo();
        VirtualVideoView preview = new VirtualVideoView(activity, null);
        // Answers by method name. Other methods get false for boolean, 0 for int, and otherwise
        // null.
        EditorHost host = (EditorHost) Proxy.newProxyInstance(EditorHost.class.getClassLoader(),
                new Class[]{EditorHost.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getParamHandler":
                            return data;
                        case "getContainer":
                            return container;
                        case "getEditor":
                            return preview;
                        case "getEditorVideo":
                            return video;
                        case "getCurrentPosition":
                            return 1000;
                        default:
                            return method.getReturnType() == boolean.class ? false
                                    : method.getReturnType() == int.class ? 0 : null;
                    }
                });
        OverlayEditController controller = new OverlayEditController(activity, host, null, false);
        // The callbacks are left empty; the test reads the sticker and picture state directly.
        controller.setEditCallback(new OverlayEditController.EditActionCallback() {
            @Override
            public void onTap(float x, float y) {
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onEditRequested(boolean isWord) {
            }

            @Override
            public void onShowChanged(boolean isVisible) {
            }

            @Override
            public void onDelete() {
            }
        });
        controller.bindDragView(dragView, null, null);
        // Selects by index 0 and type 31. The assertions expect this to pick the sticker added
        // above.
        controller.selectByType(0, 31);

        long down = SystemClock.uptimeMillis();
        // Down at the sticker's centre (500, 500), then a move to (600, 450). That is a shift of
        // +100 and -50 pixels, or +0.1 and -0.05 of the view.
        dragView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 500, 500, 0));
        dragView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 600, 450, 0));
        dragView.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 600, 450, 0));

        // The centre 0.5, 0.5 plus the shift gives 0.6, 0.45.
        assertEquals(0.6f, sticker.getCenterxy()[0], 0.001f);
        assertEquals(0.45f, sticker.getCenterxy()[1], 0.001f);
        RectF shown = picture.getShowRectF();
        // The picture rect moves by the same fractions and keeps its 0.2 size: 0.4+0.1 gives 0.5
        // to 0.7 across, and 0.4-0.05 gives 0.35 to 0.55 down.
        assertEquals(0.5f, shown.left, 0.001f);
        assertEquals(0.35f, shown.top, 0.001f);
        assertEquals(0.7f, shown.right, 0.001f);
        assertEquals(0.55f, shown.bottom, 0.001f);
    }
}
