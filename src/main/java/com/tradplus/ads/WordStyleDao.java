/*
 * Keeps a local catalog of text styles in the SQLite table word through one process-wide instance.
 * init must run first; it stores the application context and opens the helper. getDatabase
 * recreates the helper from that context when needed and returns null if the database can't be
 * opened, and each query checks for that null. Rows map to StyleInfo by column position in the
 * table's creation order. Saving is keyed on the local file path, so each path is stored once.
 * release closes the helper and drops the instance, so the next getInstance returns a fresh
 * instance that needs init again.
 */
package com.tradplus.ads;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelvovik.model.StyleInfo;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class WordStyleDao {
    @SuppressLint("StaticFieldLeak")
    private static volatile WordStyleDao instance;
    private Context context;
    private DatabaseHelper helper;

    private WordStyleDao() {
    }

    /**
     * Drops any existing word table, so calling it wipes the saved styles. The column order here
     * fixes the cursor indexes used when reading.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS word";
        db.execSQL(sql);
        sql = "CREATE TABLE word (_id INTEGER PRIMARY KEY,_name TEXT,_local TEXT ,_url TEXT ," +
                "_category TEXT ,_resourceId TEXT ,_icon TEXT  )";
        db.execSQL(sql);
    }

    public static WordStyleDao getInstance() {
        if (instance == null) {
            instance = new WordStyleDao();
        }
        return instance;
    }

    private SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }
        try {
            return helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void release() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        instance = null;
    }

    public synchronized int deleteByLocalPath(String local) {
        // Returns the number of rows removed, or -1 when no open database is available.
        int result = -1;
        SQLiteDatabase database = getDatabase();
        if (database != null && database.isOpen()) {
            result = database.delete("word",
                    "_local = ?",
                    new String[]{local});
        }
        return result;
    }

    public synchronized ArrayList<StyleInfo> queryAll() {
        ArrayList<StyleInfo> styleInfos = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            // Rows come back in ascending _id order.
            Cursor cursor = database.query("word", null, null, null, null, null,
                    "_id asc ");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StyleInfo info = new StyleInfo(true, true);
                    // Columns 1 to 6 are _name, _local, _url, _category, _resourceId and _icon, so
                    // caption is the value stored in _url.
                    info.code = cursor.getString(1);
                    info.mlocalpath = cursor.getString(2);
                    info.caption = cursor.getString(3);
                    info.category = cursor.getString(4);
                    info.resourceId = cursor.getString(5);
                    info.icon = cursor.getString(6);
                    // A row counts as downloaded only while its file still exists. pid comes from
                    // the hash of the path and is left unset otherwise.
                    if (FileUtils.isExist(info.mlocalpath)) {
                        info.isdownloaded = true;
                        info.pid = info.mlocalpath.hashCode();
                    } else {
                        info.isdownloaded = false;
                    }
                    styleInfos.add(info);
                }
                cursor.close();
            }
            database.close();
        }
        return styleInfos;
    }

    public void init(Context context) {
        // Only the application context is kept, so the long-lived instance doesn't hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        helper = new DatabaseHelper(this.context);
    }

    public StyleInfo findByLocalPath(String local) {
        // Returns null before init and when no row has that path. Unlike queryAll, it leaves the
        // download-state fields at their constructor values.
        if (context == null) {
            return null;
        }
        StyleInfo info = null;
        Cursor cursor = null;
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            cursor = database.query("word", null,
                    "_local = ?",
                    new String[]{local}, null, null, null);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info = new StyleInfo(true, true);
                info.code = cursor.getString(1);
                info.mlocalpath = cursor.getString(2);
                info.caption = cursor.getString(3);
                info.category = cursor.getString(4);
                info.resourceId = cursor.getString(5);
                info.icon = cursor.getString(6);
            }
            cursor.close();
        }
        return info;
    }

    public void save(StyleInfo styleInfo) {
        if (styleInfo == null) {
            return;
        }
        // A path that is already stored is left untouched, so save never updates an existing row's
        // name or icon.
        StyleInfo info = findByLocalPath(styleInfo.mlocalpath);
        if (info != null) {
            // duplicate
            return;
        }
        SQLiteDatabase database = getDatabase();
        ContentValues values = new ContentValues();
        values.put("_url", styleInfo.caption);
        values.put("_local", styleInfo.mlocalpath);
        values.put("_name", styleInfo.code);
        values.put("_category", styleInfo.category);
        values.put("_resourceId", styleInfo.resourceId);
        values.put("_icon", styleInfo.icon);
        if (database != null && database.isOpen()) {
            // No _id is supplied, so replace inserts a new row under a fresh id.
            database.replace("word", null, values);
        }
    }

    /**
     * @param downloadedOnly only the styles whose files are still here
     */
    public ArrayList<StyleInfo> getAll(boolean downloadedOnly) {
        ArrayList<StyleInfo> list = queryAll();
        if (downloadedOnly) {
            // Walks backward so that removing an entry doesn't skip the one after it.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (!list.get(i).isdownloaded) {
                    list.remove(i);
                }
            }
        }
        return list;
    }

    /**
     * Whether the server's style (matched to the stored one by its url) has been published again:
     * another name or cover than the stored one, so its file is to be fetched anew.
     */
    public boolean isChanged(StyleInfo style, StyleInfo stored) {
        // TextUtils.equals treats two nulls as equal, so a style with neither name nor icon on
        // either side counts as unchanged.
        return !TextUtils.equals(style.code, stored.code) || !TextUtils.equals(style.icon, stored.icon);
    }

    /**
     * Stores the downloaded ones (those with a local path) not stored yet.
     */
    public void saveAll(List<StyleInfo> styles) {
        for (StyleInfo style : styles) {
            // Styles with a null or empty local path are skipped, and save filters out duplicates.
            if (!TextUtils.isEmpty(style.mlocalpath)) {
                save(style);
            }
        }
    }
}
