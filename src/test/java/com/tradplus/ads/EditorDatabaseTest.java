/*
 * Covers two stores of StyleInfo rows, WordStyleDao and StickerDatabase2. Each is a singleton
 * initialised with the Robolectric application and released after every test. The tests save
 * styles and read them back. They check which fields are kept, how pid is derived, whether a row
 * counts as downloaded, and how rows are removed.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // Releasing both singletons after each test keeps their state out of the next test.
        WordStyleDao.getInstance().release();
        StickerDatabase2.getInstance().release();
    }

    @Test
    public void downloadedStyleIsKeptOncePerFolderAndRemovedByItsFolder() {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getCacheDir(), "sticker_42");
        // Created so the saved style points at a real folder. The row read back is expected to be
        // marked downloaded.
        assertTrue(folder.mkdirs());
        WordStyleDao dao = WordStyleDao.getInstance();
        dao.init(context);

        StyleInfo style = new StyleInfo(true, false);
        style.code = "heart";
        style.caption = "Heart";
        style.mlocalpath = folder.getAbsolutePath();
        style.resourceId = "42";
        style.icon = "http://h/heart.png";
        // Saving the same folder twice leaves one row, and that row keeps the first caption. The
        // later save with "Heart again" does not overwrite it.
        dao.save(style);
        style.caption = "Heart again";
        dao.save(style);

        List<StyleInfo> all = dao.queryAll();
        assertEquals(1, all.size());
        assertEquals("Heart", all.get(0).caption);
        assertEquals("heart", all.get(0).code);
        assertTrue(all.get(0).isdownloaded);
        // The pid is expected to equal the hash code of the folder's absolute path.
        assertEquals(folder.getAbsolutePath().hashCode(), all.get(0).pid);

        // Deleting by folder path reports one row removed and leaves the table empty.
        assertEquals(1, dao.deleteByLocalPath(folder.getAbsolutePath()));
        assertEquals(0, dao.queryAll().size());
    }

    @Test
    public void collectedStickerIsListedNewestFirstAndRemovedByCaption() {
        Context context = RuntimeEnvironment.getApplication();
        File pack = new File(context.getCacheDir(), "collected_7");
        assertTrue(pack.mkdirs());
        StickerDatabase2 db = StickerDatabase2.getInstance();
        db.init(context);

        StyleInfo kept = new StyleInfo(true, false);
        kept.code = "star";
        kept.caption = "Star";
        kept.mlocalpath = pack.getAbsolutePath();
        // kept points at an existing folder, while gone has only an icon URL and no local path.
        db.save(kept);
        StyleInfo gone = new StyleInfo(true, false);
        gone.code = "moon";
        gone.caption = "Moon";
        gone.icon = "http://h/moon.png";
        db.save(gone);

        List<StyleInfo> all = db.queryAll();
        assertEquals(2, all.size());
        // Moon was saved last and comes first, and it is not downloaded. Star's pid equals the
        // hash of its code, not of a folder path as in WordStyleDao.
        assertEquals("Moon", all.get(0).caption);
        assertFalse(all.get(0).isdownloaded);
        assertEquals("star".hashCode(), all.get(1).pid);
        assertTrue(all.get(1).isdownloaded);

        assertEquals(1, db.deleteByCaption("Moon"));
        assertEquals(1, db.queryAll().size());
    }
}
