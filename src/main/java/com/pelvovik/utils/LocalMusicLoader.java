/*
 * Lists device audio from MediaStore as WebMusicInfo objects. queryLocalMusic walks the cursor,
 * skips rows without a path and collects the ids of rows whose file no longer exists. After the
 * cursor is closed, it hands those ids to deleteMusicByIds, which deletes them from MediaStore on
 * a pool thread.
 */
package com.pelvovik.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.dalrivio.publik.model.WebMusicInfo;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LocalMusicLoader {

    private static String logTag = "WebMusicInfoUtils";

    /**
     * One Calendar is shared by every splitDate call.
     */
    private static Calendar calendar = Calendar.getInstance();

    private static void deleteMusicByIds(Context context, List<Integer> ids){
        // Runs off the caller's thread and issues one delete per id; queryLocalMusic does not wait
        // for these deletes.
        ThreadPoolUtils.executeEx(() -> {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Log.e(logTag, "uri===>: " + uri);
            ContentResolver contentResolver = context.getContentResolver();
            int count = ids.size();
            for (int i = 0; i < count; i++) {
                contentResolver.delete(uri, "_id = ? ", new String[]{"" + ids.get(i)});
            }
        });

    }

    public static ArrayList<WebMusicInfo> queryLocalMusic(Context context){
        ArrayList<WebMusicInfo> musicList = new ArrayList<>();
        final boolean usingScopedStorage = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Rows come sorted by TITLE_KEY; a null cursor yields an empty list.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
        // Formats durations as minutes and seconds in UTC so the time zone adds no offset; 125000
        // ms gives "02:05".
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Integer> deleteIds = new ArrayList<>();
        if (cursor != null){
            try {
            while (cursor.moveToNext()){
                int trackID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                final String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                if (filePath == null) {
                    continue;
                }
                if (!new File(filePath).exists()){
                    deleteIds.add(trackID);
                    continue;
                }

                final long slaveDuration= cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                final String slaveTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String slaveAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String slaveArt = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                // From Android Q on, the track is addressed by its content URI built from the row
                // id; before that, by the file path.
                String slavePath = usingScopedStorage ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackID).toString() : filePath;
                // A stored duration of 0 falls back to VirtualAudio.getMediaInfo on that path,
                // scaled by 1000; a result of 2.5 gives 2500.
                long duration = (slaveDuration == 0.0f ? (long) (VirtualAudio.getMediaInfo(slavePath, null) * 1000f) : slaveDuration);

                String result =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String year = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));
                String audioTime=sdf.format(new Date(Math.round(duration)));

                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                // DATE_MODIFIED is in seconds; multiplying by 1000 gives the milliseconds Date
                // expects.
                long addDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)) * 1000;

                String[] time = splitDate(addDate);
                WebMusicInfo info = new WebMusicInfo();
                // Only the path, title, artist and duration are copied into the info.
                info.setLocalPath(filePath);
                info.setMusicName(slaveTitle);
                info.setArtName(slaveArt);
                info.setDuration(duration);

                musicList.add(info);
            }
            } finally {
                cursor.close();
            }
        }

        // Deletion runs only after the cursor is closed, and only when a missing file was found.
        if (deleteIds.size() > 0){
            deleteMusicByIds(context, deleteIds);
        }

        return musicList;
    }

    /**
     * 时间戳转换成指定字符串的方法
     */
    public  static String[] splitDate(long addDate){
        // Returns the year, month and day of month as strings. The month is made 1-based, so
        // January becomes "1", and the fields use the shared calendar's default time zone.
        String[] date = new String[3];
        Date d = new Date(addDate);
        calendar.setTime(d);
        date[0] = calendar.get(Calendar.YEAR) + "";
        date[1] = (calendar.get(Calendar.MONTH) + 1) + "";
        date[2] = calendar.get(Calendar.DAY_OF_MONTH) + "";
        return date;
    }
}
