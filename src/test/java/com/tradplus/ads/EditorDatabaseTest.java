package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvovik.model.StyleInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorDatabaseTest {

    @After
    public void tearDown() {
        WordStyleDao.getInstance().release();
    }

    @Test
    public void downloadedStyleIsKeptOncePerFolderAndRemovedByItsFolder() {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getCacheDir(), "sticker_42");
        assertTrue(folder.mkdirs());
        WordStyleDao dao = WordStyleDao.getInstance();
        dao.init(context);

        StyleInfo style = new StyleInfo(true, false);
        style.code = "heart";
        style.caption = "Heart";
        style.mlocalpath = folder.getAbsolutePath();
        style.resourceId = "42";
        style.icon = "http://h/heart.png";
        dao.save(style);
        style.caption = "Heart again";
        dao.save(style);

        List<StyleInfo> all = dao.queryAll();
        assertEquals(1, all.size());
        assertEquals("Heart", all.get(0).caption);
        assertEquals("heart", all.get(0).code);
        assertTrue(all.get(0).isdownloaded);
        assertEquals(folder.getAbsolutePath().hashCode(), all.get(0).pid);

        assertEquals(1, dao.deleteByLocalPath(folder.getAbsolutePath()));
        assertEquals(0, dao.queryAll().size());
    }
}
