/*
 * Lists audio files from the device's external MediaStore and prunes entries whose file is gone.
 * queryLocalAudio reads every row sorted by title key and turns each row with an existing file
 * into a RecordAudioInfo. It passes the ids of rows whose file is missing to deleteMediaIds, which
 * removes them on a thread pool.
 */
package com.tradplus.ads;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LocalMusicUtils {

    private static String TAG = "WebMusicInfoUtils";

    private static Calendar calendar = Calendar.getInstance();

    private static void deleteMediaIds(Context context, List<Integer> ids) {
        // Deletion runs on the thread pool, so queryLocalAudio returns before it finishes, and the
        // ids list must not change afterwards.
        ThreadPoolUtils.executeEx(() -> {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Log.e(TAG, "uri===>: " + uri);
            ContentResolver contentResolver = context.getContentResolver();
            for (int i = 0, length = ids.size(); i < length; i++) {
                // One delete is issued per id, matching the _ID column; an empty list deletes
                // nothing.
                contentResolver.delete(uri, MediaStore.Audio.Media._ID + " = ? ", new String[]{"" + ids.get(i)});
            }
        });
    }

    public static ArrayList<RecordAudioInfo> queryLocalAudio(Context mContext) {
        ArrayList<RecordAudioInfo> infos = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = mContext.getContentResolver().query(
                uri, null, null, null,
                MediaStore.Audio.Media.TITLE_KEY
        );
        List<Integer> need_delete_list = new ArrayList<>();
        // A null cursor yields an empty list and no deletion.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(
                        MediaStore.Audio.Media._ID));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Audio.Media.DATA));
                // Rows with no path are skipped and are not deleted.
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                // A path with no file on disk marks the row for deletion instead of listing it.
                if (!file.exists()) {
                    need_delete_list.add(id);
                    continue;
                }
                String title = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Audio.Media.TITLE));
                RecordAudioInfo info = new RecordAudioInfo();
                info.setPath(path);
                info.setId(id);
                info.setName(title);
                infos.add(info);
            }
            cursor.close();
        }
        if (need_delete_list.size() > 0) {
            deleteMediaIds(mContext, need_delete_list);
        }
        return infos;
    }
}
