/*
 * Queries the device MediaStore for audio and builds an Audio record for each row whose duration
 * is positive and whose file exists on disk. It returns the records sorted by whatever comparator
 * the given FileSortHelper currently selects. The helper, context, result list and calendar live
 * in static fields, so each call replaces the previous list, and splitDate changes the shared
 * calendar on every call. getAudioDuration reads a single file's length by preparing a
 * MediaPlayer.
 */
package com.pelvovik.demo.musicvideo.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvovik.demo.musicvideo.mode.Audio;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

public class AudioLoader {
    public static FileSortHelper sortHelper;
    /**
     * Uses the default time zone; splitDate overwrites its time on every call, so its value is
     * only meaningful right after that call.
     */
    private static Calendar calendar = Calendar.getInstance();
    private static Context appContext;
    private static ArrayList<Audio> audioList;

    private static ArrayList<String> pendingPaths = new ArrayList();

    //返回系统音乐
    public static ArrayList<Audio> loadAudios(Context context, FileSortHelper helper) {
        sortHelper = helper;
        appContext = context;
        audioList = new ArrayList();
        audioList.clear();
        Uri audioId = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Rows arrive ordered by TITLE_KEY, but the returned order comes from the helper's
        // comparator.
        Cursor cursor = context.getContentResolver().query(audioId, null, null,
                null, MediaStore.Audio.Media.TITLE_KEY);

        if (cursor != null) {
            int index = 0;
            try {
            while (cursor.moveToNext()) {
                //时长
                long len = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                //地址
                String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                //地址
                String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // DURATION holds milliseconds and is read with getInt; rows at zero or below are
                // skipped before index is incremented.
                if (len <= 0) {
                    //过滤长度小于0 的
                    continue;
                }

                // index counts every row that passes the duration check, including rows dropped
                // later because their file is missing.
                ++index;
                String strCnt = String.valueOf(index);
                int albumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));

                //标题
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                //属于…专辑
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                //artist
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String year = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));
                // Shows the millisecond duration as mm:ss through a Date in UTC.
                // Hours are never shown.
                SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Formatting in UTC keeps the offset from shifting the minutes: 125000 ms gives
                // "02:05", and 3725000 ms (1 h 2 min 5 s) also gives "02:05".
                String time = timeFormat.format(new Date(Math.round(len)));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));


                File file = new File(path);
                // File.lastModified returns 0 for a missing file, so splitDate then gets the
                // epoch, but such rows fail the check below.
                long date = file.lastModified();
                String[] dateInfo = splitDate(date);
                // Only rows whose DATA path is an existing regular file become Audio entries.
                if (file.isFile() && file.exists()) {
                    Audio info = new Audio(albumId, title, album, artist,
                            path, name, year, time, size, dateInfo, len, false, date);

                    audioList.add(info);
                }

                //排序
                Collections.sort(audioList, helper.getComparator());

            }
            } finally {
                // The cursor is closed even when getColumnIndexOrThrow throws for a missing
                // column.
                cursor.close();
            }
        }
        // When the query returns a null cursor, the result is the new empty list.
        return audioList;
    }

    /**
     * Returns the length in milliseconds from MediaPlayer, or 0 when the path cannot be set or
     * prepared, because every exception is swallowed; the player is released in every case.
     */
    public static long getAudioDuration(String path) {
        MediaPlayer player = new MediaPlayer();
        long duration = 0L;
        try {
            player.setDataSource(path);
            player.prepare();
            duration = (long) player.getDuration();
        } catch (Exception e) {
        } finally {
            player.release();
        }

        return duration;
    }

    /**
     * Returns {year, month, day} as strings. Calendar field 1 is YEAR, 2 is MONTH and 5 is
     * DAY_OF_MONTH. MONTH counts from zero, hence the +1: a time in March reads 2 and is stored as
     * "3".
     */
    public static String[] splitDate(long date) {
        String[] ret = new String[3];
        Date d = new Date(date);
        calendar.setTime(d);
        ret[0] = calendar.get(1) + "";
        ret[1] = calendar.get(2) + 1 + "";
        ret[2] = calendar.get(5) + "";
        return ret;
    }
}
