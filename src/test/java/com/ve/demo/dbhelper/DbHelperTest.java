/*
 * Exercises the DbHelper singleton with one test. It clears any video and audio rows left by other
 * tests, inserts two video rows and one audio row, and checks that listing filters by kind, puts
 * the newest row first and that a delete removes only its own row.
 */
package com.ve.demo.dbhelper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ve.demo.model.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The saved-works list: rows come back by kind, newest first, and a deleted row is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void keepsWorksByKind() {
        Context context = RuntimeEnvironment.getApplication();
        DbHelper db = DbHelper.getInstance(context);
        // one DbHelper a process: works that other tests kept go first
        for (String kind : new String[]{VideoInfo.VIDEO, VideoInfo.AUDIO}) {
            for (VideoInfo kept : db.getVideoList(kind)) {
                db.delete(kept);
            }
        }
        // insert returns the new row's id. The ids of first and second are compared at the end.
        long first = db.insert(new VideoInfo("/sdcard/DCIM/a.mp4", 1000, 5000, VideoInfo.VIDEO));
        long second = db.insert(new VideoInfo("/sdcard/DCIM/b.mp4", 2000, 6000, VideoInfo.VIDEO));
        db.insert(new VideoInfo("/sdcard/Music/c.m4a", 3000, 7000, VideoInfo.AUDIO));

        List<VideoInfo> videos = db.getVideoList(VideoInfo.VIDEO);
        assertEquals(2, videos.size());
        // The later insert comes first, so the list is ordered newest first.
        assertEquals(second, videos.get(0).getId());
        assertEquals("/sdcard/DCIM/a.mp4", videos.get(1).getPath());

        // delete returns the number of rows removed, here 1. The audio row and the newer video row
        // stay.
        assertEquals(1, db.delete(videos.get(1)));
        List<VideoInfo> left = db.getVideoList(VideoInfo.VIDEO);
        assertEquals(1, left.size());
        assertEquals(second, left.get(0).getId());
        assertEquals(1, db.getVideoList(VideoInfo.AUDIO).size());
        // The ids are consecutive because the two videos were inserted back to back and the audio
        // row only came after them.
        assertEquals(first + 1, second);
    }
}
