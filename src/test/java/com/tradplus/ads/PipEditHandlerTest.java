/*
 * Robolectric tests that drive PipEditHandler against a real EditDataHandler holding one
 * picture-in-picture collage, a drag view laid out at 1000x1000, and an EditorHost built as a
 * dynamic proxy that answers a fixed set of getters by method name. Each test selects collage 0
 * and then checks the model itself (flip type, collage list, start and end), not the callbacks.
 * The first test mirrors the clip and copies it to the playhead at 1500. The second shows that a
 * clip turned onto its side turns a horizontal mirror into a change of its vertical flip.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoTest;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.edit.EditDragMediaView;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;

/**
 * The editor's picture-in-picture edits: the selected clip is mirrored, then copied to the
 * playhead.
 */
@RunWith(RobolectricTestRunner.class)
public class PipEditHandlerTest {
    /**
     * Gives each test a fresh directory for the MP4 that VirtualVideoTest.writeMp4 writes, and
     * deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Loads the native engine library once, before any test in the class, so AlvaZa.initialize and
     * the media objects below can use it.
     */
    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void selectedClipIsMirroredAndCopiedToThePlayhead() throws Exception {
        // setup() takes the activity through create, start and resume, so views can be attached to
        // its window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlvaZa.initialize(activity, new File(activity.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        FrameLayout container = new FrameLayout(activity);
        EditDragMediaView dragView = new EditDragMediaView(activity);
        // The drag view gets a fixed 1000x1000 size, and the measure and layout below give it that
        // size before bindDragViews; without them its width and height would still be 0.
        container.addView(dragView, new FrameLayout.LayoutParams(1000, 1000));
        activity.setContentView(container);
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 1000);

        EditDataHandler data = new EditDataHandler(activity, null, null);
        File clip = VirtualVideoTest.writeMp4(folder.newFile("pip.mp4"), 640, 360, 2000);
        CollageInfo pip = new CollageInfo(new MediaObject(activity, clip.getAbsolutePath()), null, null);
        // The clip's line time runs from 0.5 to 2.5 s, a span of 2 s, which the copy keeps as 2000
        // ms.
        pip.updateLineTime(0.5f, 2.5f);
        // This becomes the only collage, at index 0, which select(0) picks later.
        data.addCollageWithUi(pip, false);

        VirtualVideo video = new VirtualVideo();
        VirtualVideoView preview = new VirtualVideoView(activity, null);
        // Calls are answered by method name; any other method returns false for boolean, 0 for int
        // and null otherwise, because a proxy that returns null for a primitive return type throws
        // NullPointerException when the value is unboxed.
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
                        // The playhead sits at 1500 ms, where copyCollage places the copy.
                        case "getCurrentPosition":
                            return 1500;
                        case "getDuration":
                            return 10000;
                        default:
                            return method.getReturnType() == boolean.class ? false
                                    : method.getReturnType() == int.class ? 0 : null;
                    }
                });
        PipEditHandler handler = new PipEditHandler(activity, false, host);
        handler.bindDragViews(dragView, null, new ImageView(activity));
        // Each callback is left empty; the assertions read the model directly.
        handler.setCallback(new PipEditHandler.PipEditCallback() {
            @Override
            public void onSnapshot(Bitmap bitmap) {
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onChanged() {
            }

            @Override
            public void setHandleVisible(boolean little) {
            }
        });
        // Mirroring and copying act on the selected collage, so one must be selected first.
        handler.select(0);

        handler.mirrorHorizontal();
        assertEquals(FlipType.FLIP_TYPE_HORIZONTAL, pip.getMediaObject().getFlipType());

        // copyCollage reports success and appends the copy after the original, at index 1.
        assertTrue(handler.copyCollage());
        assertEquals(2, data.getCollages().size());
        CollageInfo copy = data.getCollages().get(1);
        assertNotSame(pip, copy);
        // Worked example: the copy starts at the playhead, 1500, and keeps the 2000 ms span of 0.5
        // to 2.5 s, so it ends at 1500 + 2000 = 3500.
        assertEquals(1500, copy.getStart());
        assertEquals(3500, copy.getEnd());
        // The flip set before the copy is carried into the copy's media object.
        assertEquals(FlipType.FLIP_TYPE_HORIZONTAL, copy.getMediaObject().getFlipType());
    }

    @Test
    public void clipTurnedPastAFullTurnBackwardsMirrorsOnItsSide() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlvaZa.initialize(activity, new File(activity.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        FrameLayout container = new FrameLayout(activity);
        EditDragMediaView dragView = new EditDragMediaView(activity);
        container.addView(dragView, new FrameLayout.LayoutParams(1000, 1000));
        activity.setContentView(container);
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 1000);

        EditDataHandler data = new EditDataHandler(activity, null, null);
        File clip = VirtualVideoTest.writeMp4(folder.newFile("pip.mp4"), 640, 360, 2000);
        CollageInfo pip = new CollageInfo(new MediaObject(activity, clip.getAbsolutePath()), null, null);
        pip.updateLineTime(0.5f, 2.5f);
        data.addCollageWithUi(pip, false);

        VirtualVideoView preview = new VirtualVideoView(activity, null);
        // This host has no answers for getEditorVideo or getDuration, so they fall to the default
        // branch and return null and 0.
        EditorHost host = (EditorHost) Proxy.newProxyInstance(EditorHost.class.getClassLoader(),
                new Class[]{EditorHost.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getParamHandler":
                            return data;
                        case "getContainer":
                            return container;
                        case "getEditor":
                            return preview;
                        case "getCurrentPosition":
                            return 1500;
                        default:
                            return method.getReturnType() == boolean.class ? false
                                    : method.getReturnType() == int.class ? 0 : null;
                    }
                });
        PipEditHandler handler = new PipEditHandler(activity, false, host);
        handler.bindDragViews(dragView, null, new ImageView(activity));
        // The four callback methods seen in the first test all return void, so a handler that
        // answers null for every call is enough.
        handler.setCallback((PipEditHandler.PipEditCallback) Proxy.newProxyInstance(PipEditHandler.class.getClassLoader(),
                new Class[]{PipEditHandler.PipEditCallback.class}, (proxy, method, args) -> null));
        handler.select(0);
        // Turned a turn and a quarter the other way, the clip keeps -90: on its side, like 270.
        pip.getMediaObject().setShowAngle(-450);
        // The vertical flip is set before mirroring, so the result shows how the horizontal mirror
        // combines with it.
        pip.getMediaObject().setFlipType(FlipType.FLIP_TYPE_VERTICAL);

        handler.mirrorHorizontal();
        // -450 is -90 after whole turns are removed, a quarter turn onto its side. There a
        // horizontal mirror acts on the clip's vertical axis, cancels the vertical flip already
        // set, and leaves FLIP_TYPE_NONE.
        assertEquals(FlipType.FLIP_TYPE_NONE, pip.getMediaObject().getFlipType());
    }
}
