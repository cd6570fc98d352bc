/*
 * Keeps the list of saved recordings in a static in-memory list backed by one string in
 * SharedPreferences. load must run first: it opens the preferences, decodes the stored RecordList,
 * falls back to an empty list, and drops entries whose files are gone. getRecords prunes again and
 * hands back the shared list itself. addRecord puts the new entry at the head and rewrites the
 * whole list to preferences.
 */
package com.dalrivio.lite.demo.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrivio.lite.demo.audio.bean.RecordAudioInfo;
import com.dalrivio.lite.demo.audio.bean.RecordList;
import com.pelvovik.utils.ParcelableUtils2;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.MediaSourceUtils;
import com.dalrivio.publik.utils.UriPathResolver;

import java.util.ArrayList;
import java.util.List;

public class AudioDbManager {
    private static SharedPreferences prefs;
    private static List<RecordAudioInfo> records;

    public static void load(Context context) {
        // addRecord and getRecords use prefs and records without null checks, so this method has
        // to run before either of them.
        prefs = context.getSharedPreferences("AudioDBManager", Context.MODE_PRIVATE);
        String audioListStr = prefs.getString("_audio_list", "");
        if (!TextUtils.isEmpty(audioListStr)) {
            try {
                RecordList list = ParcelableUtils2.unmarshall(audioListStr, RecordList.CREATOR);
                if (list != null)
                    records = list.getList();
            } catch (Exception e) {
                // A decode failure is only logged, and records keeps whatever value it already
                // had.
                e.printStackTrace();
            }
        }

        if (records == null) {
            records = new ArrayList<>();
        } else {
            removeMissingFiles(context);
        }
    }

    /**
     * An entry stays only if its path exists; a content or file URI is also dropped when the
     * resolver returns the path unchanged. Walking by index with i-- after each removal rechecks
     * the element shifted into slot i: removing index 2 of 5 moves the old index 3 to index 2,
     * which is tested next.
     */
    private static void removeMissingFiles(Context context) {
        for (int i = 0; i < records.size(); i++) {
            RecordAudioInfo info = records.get(i);
            boolean isOK = true;
            if (MediaSourceUtils.isContentOrFileUri(info.getPath())) {
                String filePath = UriPathResolver.resolvePath(context, info.getPath());
                if (TextUtils.equals(filePath, info.getPath())) {
                    // 删除 filePath==info.getPath()
                    isOK = false;
                } else {
                    // The resolver returned a different string, yet existence is checked against
                    // the original path.
                    if (FileUtils2.isExist(context, info.getPath())) {
                        isOK = true;
                    } else {
                        isOK = false;
                    }
                }
            } else {
                if (FileUtils2.isExist(context, info.getPath())) {
                    isOK = true;
                } else {
                    isOK = false;
                }
            }
            if (!isOK) {
                records.remove(i);
                i--;
            }
        }
    }

    /**
     * Prunes the shared list in place and returns that same object, so later addRecord calls
     * change the list the caller holds.
     */
    public static List<RecordAudioInfo> getRecords(Context context) {
        removeMissingFiles(context);
        return records;
    }

    public static void addRecord(RecordAudioInfo info) {
        // Both branches insert at the head, so the newest recording always comes first.
        if (records.size() > 0) {
            records.add(0, info);
        } else {
            records.add(info);
        }
        SharedPreferences.Editor editor = prefs.edit();
        // The entire list is serialized on every add, and apply writes it asynchronously.
        editor.putString("_audio_list", ParcelableUtils2.marshall(new RecordList(records)));
        editor.apply();
    }
}
