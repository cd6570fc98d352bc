/*
 * Lists the audio files on external storage from MediaStore and removes MediaStore rows whose
 * files no longer exist. scanLocalMusic reads the rows on the calling thread and collects the
 * stale ids. Only after the cursor is closed does it pass them to deleteMediaIds, which deletes
 * them on a pool thread. toDateParts reuses one static Calendar, so each call overwrites its time.
 */
package com.dalrivio.camera.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.model.MusicItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MusicInfoUtils {
    private static String logTag = "WebMusicInfoUtils";

    private static Calendar calendar = Calendar.getInstance();

    private static void deleteMediaIds(Context  context,List<Integer> ids)
    {
        // Runs off the caller's thread, so scanLocalMusic may return before the stale rows are
        // gone; each id is deleted with its own _ID query.
        ThreadPoolUtils.executeEx(()->{
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;//URI
            Log.e(logTag, "uri===>: " + uri);
            ContentResolver cr = context.getContentResolver();
            for(int i=0,size=ids.size();i<size;i++)
            {
                cr.delete(uri,MediaStore.Audio.Media._ID + " = ? ", new String[] {""+ids.get(i)});
            }
        });
    }


    public static ArrayList<MusicItem> scanLocalMusic(Context context) {
        ArrayList<MusicItem> items = new ArrayList<MusicItem>();
        // From Android 10 (Q) an item's id is the row id appended to the audio content URI; before
        // that it is the file path.
        boolean contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;//URI
        ContentResolver cr = context.getContentResolver();
        // Rows come back sorted by TITLE_KEY; a null cursor yields an empty list.
        Cursor cur = cr.query(uri, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Integer> needDeleteIds=new ArrayList<>();
        if (null != cur) {
            try {
            while (cur.moveToNext()) {
                int nKeyID = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String nKeyData = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));//String 文件路径
                // Rows without a path are skipped. Rows whose file is missing are also skipped,
                // and their ids are queued for deletion.
                if (nKeyData == null) {
                    continue;
                }
                if (!new File(nKeyData).exists()){
                    needDeleteIds.add(nKeyID);
                    continue;
                }
                long duration = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)); // long 音频的时长，单位毫秒
                String strTitle = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String nKeyAlbum = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String nKeyArtist = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));//String 演唱者
                String id = contentUri ? ContentUris.withAppendedId(uri, nKeyID).toString() : nKeyData;
                // A duration of 0 is filled from VirtualAudio's media length, taken as seconds:
                // 3.5 becomes 3500 ms.
                if (duration == 0) {
                    float mediaInfo = VirtualAudio.getMediaInfo(id, null);
                    duration = (long) (mediaInfo * 1000);
                }
                String display_name = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String year = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));
                // Formatting in UTC keeps the local time-zone offset out of mm:ss, so 185000 ms
                // gives "03:05".
                String duration_time = dateFormat.format(new Date(Math.round(duration)));
                long size = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                // DATE_MODIFIED is in seconds, so it is multiplied to milliseconds for
                // toDateParts.
                long dateTime = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)) * 1000;
                String[] dateData = toDateParts(dateTime);
                // Only the path, title and duration are stored on the item.
                MusicItem data = new MusicItem(nKeyData);
                data.setPath(nKeyData);
                data.setTitle(strTitle);
                data.setDuration(duration);
                items.add(data);
            }
            } finally {
                cur.close();
            }
        }
        if(needDeleteIds.size()>0)
        {
            deleteMediaIds(context,needDeleteIds);
        }
        return items;
    }

    /**
     * Returns year, month and day as strings in the default time zone; Calendar months start at 0,
     * so January becomes "1" after the +1.
     */
    public static String[] toDateParts(long time) {
        String[] time_arr = new String[3];
        Date date = new Date(time);
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        time_arr[0] = year + "";
        int month = calendar.get(Calendar.MONTH);
        time_arr[1] = (month + 1) + "";
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        time_arr[2] = day + "";
        return time_arr;
    }

}
