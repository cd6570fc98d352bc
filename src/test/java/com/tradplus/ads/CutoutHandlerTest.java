/*
 * Drives CutoutHandler against a real Activity with an 800 by 600 container. The container holds
 * one scene with a 640 by 360 clip shown over the middle half of the frame. The editor host is a
 * dynamic proxy that answers only the calls listed in its switch. The test starts the cutout and
 * polls until the callback delivers a bitmap. It expects that bitmap to be 400 by 300, the clip's
 * on-screen size and not its file size.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoTest;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.listener.EditorHost;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The editor's cutout: the clip under the playhead is rendered alone at the size it has on screen
 * and handed on, for the colour to key out to be picked from it.
 */
@RunWith(RobolectricTestRunner.class)
public class CutoutHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        // Loaded once, before the test initialises the engine on its Activity.
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void clipIsRenderedAtItsOnScreenSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlvaZa.initialize(activity, new File(activity.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Measuring and laying out at exactly 800 by 600 fixes the container size that the show
        // rect below is a fraction of.
        container.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 800, 600);

        // The clip is 640 by 360, different from its on-screen size, so the final assertion shows
        // which size the cutout uses.
        File clip = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 640, 360, 3000);
        MediaObject media = new MediaObject(activity, clip.getAbsolutePath());
        // The rect is in fractions: 0.5 of 800 wide gives 400 and 0.5 of 600 high gives 300, the
        // bitmap size asserted at the end.
        media.setShowRectF(new RectF(0.25f, 0.25f, 0.75f, 0.75f));
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);
        EditDataHandler data = new EditDataHandler(activity, null, null);
        // Implements EditorHost by method name. Any other method gets false for boolean, 0 for
        // int, and otherwise null.
        EditorHost host = (EditorHost) Proxy.newProxyInstance(EditorHost.class.getClassLoader(),
                new Class[]{EditorHost.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getParamHandler":
                            return data;
                        case "getContainer":
                            return container;
                        case "getSceneList":
                            return Collections.singletonList(scene);
                        case "getCurrentScene":
                            return scene;
                        case "getCurrentPosition":
                            return 1000;
                        default:
                            return method.getReturnType() == boolean.class ? false
                                    : method.getReturnType() == int.class ? 0 : null;
                    }
                });
        CutoutHandler cutout = new CutoutHandler(activity, host);
        AtomicReference<Bitmap> frame = new AtomicReference<>();
        // frame::set keeps the delivered bitmap so the loop below can poll for it.
        cutout.setCallback(frame::set);
        cutout.startCutout(media);
        // Runs up to 1200 rounds of 50 ms, about a minute. Each round sleeps so background work
        // can progress, then idles the main looper so posted results are delivered.
        for (int i = 0; i < 1200 && frame.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertNotNull(frame.get());
        assertEquals(400, frame.get().getWidth());
        assertEquals(300, frame.get().getHeight());
    }
}
