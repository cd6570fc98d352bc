/*
 * Keeps sticker style records in a SQLite table named localSticker and treats the local file path
 * as the identity of a record. It is a lazily created singleton, and init must be called with a
 * context before the first query; findByPath returns null until then. save writes a style only
 * when no row has the same local path. queryAll reads every row in _id order and marks each style
 * as downloaded only if its file still exists, and getAll can then drop the rest. The data methods
 * are synchronized on the instance, while getAll and saveAll go through them one call at a time.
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

public class StickerDatabase {
    /**
     * The single instance, created on the first getInstance call.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile StickerDatabase instance = null;
    private Context context;
    private DatabaseHelper helper;

    private StickerDatabase() {
    }

    /**
     * Drops any existing table first, so running this erases every stored row. The readers fetch
     * columns by position (1 = _name through 6 = _icon), so this column order has to stay in step
     * with them.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS localSticker");
        db.execSQL("CREATE TABLE localSticker ("
                + "_id INTEGER PRIMARY KEY,"
                + "_name TEXT,"
                + "_local TEXT ,"
                + "_url TEXT ,"
                + "_category TEXT ,"
                + "_resourceId TEXT ,"
                + "_icon TEXT  "
                + ")");
    }

    public static StickerDatabase getInstance() {
        if (instance == null) {
            instance = new StickerDatabase();
        }
        return instance;
    }

    /**
     * Returns null when the database cannot be opened, and every caller checks for that. A helper
     * is created here if init has not made one.
     */
    private SQLiteDatabase openDatabase() {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }
        try {
            return helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized int deleteByPath(String localPath) {
        SQLiteDatabase db = openDatabase();
        if (db == null || !db.isOpen()) {
            // Returns -1 when no open database is available; otherwise it returns the number of
            // rows deleted.
            return -1;
        }
        return db.delete("localSticker", "_local = ?", new String[]{localPath});
    }

    public synchronized ArrayList<StyleInfo> queryAll() {
        ArrayList<StyleInfo> list = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            // Null columns select every column, in the positional order from createTable.
            final String slot[] = null;// 待查询字段名
            final String selection = null;// 确定条件 name=?
            final String[] selectionArgs = null;// 条件值
            final String groupBy = null;// 分组
            final String having = null;// 补充的分组语句
            final String orderBy = "_id asc ";// 排序
            final Cursor c = db.query("localSticker", slot, selection, selectionArgs,
                    groupBy, having, orderBy);
            if (c != null) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    StyleInfo info = new StyleInfo(true, true);
                    info.code = c.getString(1);
                    info.mlocalpath = c.getString(2);
                    info.caption = c.getString(3);
                    info.category = c.getString(4);
                    info.resourceId = c.getString(5);
                    info.icon = c.getString(6);
                    // The downloaded flag is based on file existence, and pid is set from the
                    // path's hashCode only for files that exist.
                    if (FileUtils.isExist(info.mlocalpath)) {
                        info.isdownloaded = true;
                        info.pid = info.mlocalpath.hashCode();
                    } else {
                        info.isdownloaded = false;
                    }
                    list.add(info);
                }
                c.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * Only the application context is kept, so the long-lived singleton does not hold on to an
     * Activity.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        helper = new DatabaseHelper(this.context);
    }

    public synchronized StyleInfo findByPath(String path) {
        if (context == null) {
            return null;
        }
        StyleInfo info = null;
        Cursor c = null;
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            final String slot[] = null;// 待查询字段名
            final String selection = "_local = ?";// 确定条件 name=?
            final String[] selectionArgs = new String[]{path};// 条件值
            final String groupBy = null;// 分组
            final String having = null;// 补充的分组语句
            final String orderBy = null;// 排序
            c = db.query("localSticker", slot, selection, selectionArgs,
                    groupBy, having, orderBy);
        }
        if (c != null) {
            // When several rows share the path, only the first is read.
            if (c.moveToFirst()) {
                info = new StyleInfo(true, true);
                info.code = c.getString(1);
                info.mlocalpath = c.getString(2);
                info.caption = c.getString(3);
                info.category = c.getString(4);
                info.resourceId = c.getString(5);
                info.icon = c.getString(6);
            }
            c.close();
        }
        return info;
    }

    public synchronized void save(StyleInfo info) {
        if (info == null) {
            return;
        }
        // An existing row with the same path is left as it is and is not updated with the new
        // values.
        StyleInfo oldInfo = findByPath(info.mlocalpath);
        if (oldInfo != null) {
            return;
        }
        SQLiteDatabase db = openDatabase();
        ContentValues values = new ContentValues();
        // caption is written to the _url column and read back from column 3 into caption, so the
        // round trip keeps it.
        values.put("_url", info.caption);
        values.put("_local", info.mlocalpath);
        values.put("_name", info.code);
        values.put("_category", info.category);
        values.put("_resourceId", info.resourceId);
        values.put("_icon", info.icon);
        if (db != null && db.isOpen()) {
            // _id is an INTEGER PRIMARY KEY, so SQLite assigns it for new rows.
            db.replace("localSticker", null, values);
        }
    }

    /**
     * @param downloadedOnly only the styles whose files are still here
     */
    public ArrayList<StyleInfo> getAll(boolean downloadedOnly) {
        ArrayList<StyleInfo> list = queryAll();
        if (downloadedOnly) {
            // Iterates from the end so that removals do not shift the indices still to be visited.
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
        // TextUtils.equals treats two nulls as equal. For example, the same code with icon "a.png"
        // against "b.png" returns true.
        return !TextUtils.equals(style.code, stored.code) || !TextUtils.equals(style.icon, stored.icon);
    }

    /**
     * Stores the downloaded ones (those with a local path) not stored yet.
     */
    public void saveAll(List<StyleInfo> styles) {
        for (StyleInfo style : styles) {
            // Styles with a null or empty local path are skipped.
            if (!TextUtils.isEmpty(style.mlocalpath)) {
                save(style);
            }
        }
    }
}
