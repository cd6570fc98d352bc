package com.pelvovik.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.ShortVideoInfoImp;
import com.tradplus.ads.EditDataHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** A draft the editor saves is listed by the entry's draft calls and gone once deleted. */
@RunWith(RobolectricTestRunner.class)
public class DraftManagerTest {

    @Test
    public void savedDraftIsListedUntilDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SdkEntry.initVEApi(context);
        EditDataHandler handler = new EditDataHandler(context, null, null);
        List<Scene> scenes = Collections.singletonList(VirtualVideo.createScene());
        CountDownLatch saved = new CountDownLatch(1);
        DraftManager manager = emptyStore(context);
        manager.setShortInfo(null);
        manager.setListener(listener(handler, () -> scenes, saved::countDown));
        // What the editor does when it is left: every part of the edit written at once.
        manager.onSaveDraftAllCompulsory();
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        manager.onExit();

        List<IShortVideoInfo> drafts = SdkEntry.getDraftList(context);
        assertEquals(1, drafts.size());
        assertEquals(manager.getShortVideoInfoImp().getId(), drafts.get(0).getId());
        assertEquals(1, ((ShortVideoInfoImp) drafts.get(0)).getSceneList().size());

        assertTrue(SdkEntry.deleteDraft(context, drafts.get(0)));
        assertEquals(new ArrayList<IShortVideoInfo>(), SdkEntry.getDraftList(context));
    }

    @Test
    public void aFirstSaveBeforeTheScenesAreThereStillLeavesADraft() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SdkEntry.initVEApi(context);
        EditDataHandler handler = new EditDataHandler(context, null, null);
        // a cover of its own, so the save takes no snapshot of the (empty) scene
        File cover = new File(context.getFilesDir(), "cover.jpg");
        Files.write(cover.toPath(), new byte[]{1});
        handler.getCoverInfo().setCover(new CaptionLiteObject(cover.getAbsolutePath(), 720, 1280));
        AtomicReference<List<Scene>> scenes = new AtomicReference<>();
        DraftManager manager = emptyStore(context);
        ReflectionHelpers.setField(manager, "isPendingSaveAll", false);
        manager.setListener(listener(handler, scenes::get, () -> { }));
        // The editor starts a new draft before its scene list is set: that first save finds none.
        manager.setShortInfo(null);
        savesDone(manager, 1);
        scenes.set(Collections.singletonList(VirtualVideo.createScene()));
        // The next edit is saved once the scenes are there.
        manager.onSaveDraft(1);
        savesDone(manager, 2);
        manager.onExit();

        List<IShortVideoInfo> drafts = SdkEntry.getDraftList(context);
        assertEquals(1, drafts.size());
        assertEquals(1, ((ShortVideoInfoImp) drafts.get(0)).getSceneList().size());
        assertTrue(SdkEntry.deleteDraft(context, drafts.get(0)));
    }

    /**
     * The draft store is one database for the run: the editors other tests opened left their
     * drafts (and their listener) in it.
     */
    private static DraftManager emptyStore(Context context) {
        DraftManager manager = DraftManager.getInstance();
        manager.init(context);
        manager.onExit();
        manager.setListener(null);
        for (IShortVideoInfo left : manager.getAll()) {
            manager.delete(left.getId());
        }
        return manager;
    }

    /** The editor as the drafts see it: its edit, its scenes at 720x1280, and its end of a save. */
    private static DraftManager.OnDraftListener listener(EditDataHandler handler, Supplier<List<Scene>> scenes,
                                                         Runnable onEnd) {
        return new DraftManager.OnDraftListener() {
            @Override
            public EditDataHandler getHandler() {
                return handler;
            }

            @Override
            public List<Scene> getScene() {
                return scenes.get();
            }

            @Override
            public int getWidth() {
                return 720;
            }

            @Override
            public int getHeight() {
                return 1280;
            }

            @Override
            public void onEnd() {
                onEnd.run();
            }

            @Override
            public VirtualVideoView getEditor() {
                return null;
            }
        };
    }

    /** Waits until the drafts' worker has run {@code count} saves. */
    private static void savesDone(DraftManager manager, long count) throws InterruptedException {
        ThreadPoolExecutor pool = ReflectionHelpers.getField(manager, "executor");
        for (int i = 0; i < 1000 && pool.getCompletedTaskCount() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, pool.getCompletedTaskCount());
    }
}
