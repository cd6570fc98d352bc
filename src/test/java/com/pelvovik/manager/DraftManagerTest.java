package com.pelvovik.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.Scene;
import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.ShortVideoInfoImp;
import com.tradplus.ads.EditDataHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
        DraftManager manager = DraftManager.getInstance();
        manager.init(context);
        // The draft store is one database for the run: the editors other tests opened left their
        // drafts (and their listener) in it.
        manager.onExit();
        manager.setListener(null);
        for (IShortVideoInfo left : manager.getAll()) {
            manager.delete(left.getId());
        }
        manager.setShortInfo(null);
        manager.setListener(new DraftManager.OnDraftListener() {
            @Override
            public EditDataHandler getHandler() {
                return handler;
            }

            @Override
            public List<Scene> getScene() {
                return scenes;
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
                saved.countDown();
            }

            @Override
            public VirtualVideoView getEditor() {
                return null;
            }
        });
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
}
