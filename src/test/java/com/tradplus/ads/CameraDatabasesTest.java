/*
 * Exercises two local stores: LikeDataManager for liked items and CameraEffectDao for saved
 * effects. Both are singletons initialised with the Robolectric application before use. Each test
 * checks ordering, lookup and replacement or removal against rows it inserts.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pelvovik.model.EffectFilterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraDatabasesTest {

    @Test
    public void likesAreListedNewestFirstByTypeAndRemovedByUrl() {
        Context context = RuntimeEnvironment.getApplication();
        LikeDataManager likes = LikeDataManager.getInstance();
        likes.init(context);
        // Inserts three likes with update times 100, 200 and 300. The first two have type 2 and
        // the third has type 5.
        likes.insert(new LikeInfo("c1.png", "http://h/a.zip", "a", "100", 2));
        likes.insert(new LikeInfo("c2.png", "http://h/b.zip", "b", "200", 2));
        likes.insert(new LikeInfo("c3.png", "http://h/c.zip", "c", "300", 5));

        // Only the two type-2 rows come back, with b (time 200) ahead of a (time 100), so the list
        // is newest first.
        List<LikeInfo> list = likes.queryByType(2);
        assertEquals(2, list.size());
        assertEquals("b", list.get(0).getName());
        assertEquals("http://h/a.zip", list.get(1).getUrl());
        assertEquals("c1.png", list.get(1).getCover());
        assertEquals("100", list.get(1).getUpdateTime());

        assertEquals(5, likes.queryByUrl("http://h/c.zip").getType());
        // delete returns the count of rows removed for that URL. Afterwards the type-2 list holds
        // only b.
        assertEquals(1, likes.delete("http://h/a.zip"));
        assertNull(likes.queryByUrl("http://h/a.zip"));
        assertEquals(1, likes.queryByType(2).size());
    }

    @Test
    public void savingAnEffectAgainKeepsOneRowPerUrl() {
        CameraEffectDao dao = CameraEffectDao.getInstance();
        dao.init(RuntimeEnvironment.getApplication());
        // Both effects share one URL, so the second save replaces the first instead of adding a
        // row. The stored row has the second save's name and time and an empty local path.
        dao.saveEffect(new EffectFilterInfo("snow", "http://h/snow.zip", "snow.png", 1L, "particle"));
        dao.saveEffect(new EffectFilterInfo("snow2", "http://h/snow.zip", "snow2.png", 2L, "particle"));

        List<EffectFilterInfo> all = dao.getAll();
        assertEquals(1, all.size());
        assertEquals("snow2", all.get(0).getName());
        assertEquals(2L, all.get(0).getUpdatetime());
        assertEquals("particle", all.get(0).getType());
        assertEquals("", all.get(0).getLocalPath());
    }
}
