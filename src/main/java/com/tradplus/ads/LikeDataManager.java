/*
 * Stores LikeInfo records in an SQLite table named likeData through a single shared instance. init
 * must run first to create the static CameraEffectDbHelper. Until then, insert and delete return
 * early, queryByType returns an empty list and queryByUrl returns null. The static createTable
 * drops and recreates the table, so it erases existing rows.
 */
package com.tradplus.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class LikeDataManager {
    private static CameraEffectDbHelper dbHelper;
    private static LikeDataManager instance;

    private LikeDataManager() {
    }

    public static void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS likeData");
            db.execSQL("CREATE TABLE likeData "
                    + "(_index INTEGER PRIMARY KEY,url TEXT,time TEXT ,name TEXT,cover TEXT,_type INTEGER)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of rows removed; every row with that url is deleted, duplicates included.
     */
    private synchronized int deleteRow(SQLiteDatabase db, String url) {
        return db.delete("likeData", "url = ?",
                new String[]{url});
    }

    public static LikeDataManager getInstance() {
        if (instance == null) {
            instance = new LikeDataManager();
        }
        return instance;
    }

    /**
     * Each value is turned into text with + "", so a null field is stored as the text "null".
     * _index is not set, so SQLite assigns it as the INTEGER PRIMARY KEY.
     */
    private ContentValues toValues(LikeInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl() + "");
        values.put("cover", info.getCover() + "");
        values.put("name", info.getName() + "");
        values.put("time", info.getUpdateTime() + "");
        values.put("_type", info.getType() + "");
        return values;
    }

    /**
     * Column positions follow the CREATE TABLE order (0 _index, 1 url, 2 time, 3 name, 4 cover, 5
     * _type), so the constructor gets cover, url, name, time and type. This holds because the
     * queries pass null columns, which returns all columns in table order.
     */
    private LikeInfo fromCursor(Cursor c) {
        LikeInfo downloadInfo = new LikeInfo(c.getString(4), c.getString(1), c.getString(3),
                c.getString(2), c.getInt(5));
        return downloadInfo;
    }

    public synchronized void insert(LikeInfo info) {
        if (dbHelper == null) return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("likeData", null, toValues(info));
    }

    public synchronized int delete(String url) {
        if (dbHelper == null) return -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = deleteRow(db, url);
        db.close();
        return count;
    }

    public synchronized ArrayList<LikeInfo> queryByType(int type) {
        ArrayList<LikeInfo> list = new ArrayList<>();
        if (dbHelper == null) return list;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            // Only rows of the given type are returned, ordered by _index from highest to lowest.
            Cursor cursor = db.query("likeData", null, "_type = ? ",
                    new String[]{Integer.toString(type)}, null, null,
                    "_index desc");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(fromCursor(cursor));
                }
                cursor.close();
            }
        }
        return list;
    }

    public void init(Context context) {
        dbHelper = new CameraEffectDbHelper(context.getApplicationContext());
    }

    public synchronized LikeInfo queryByUrl(String url) {
        if (dbHelper == null) return null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("likeData", null, "url = ? ",
                new String[]{url}, null, null, null);
        LikeInfo info = null;
        try {
            if (cursor != null && !cursor.isClosed()) {
                // When a url was inserted more than once, only the first row returned is used.
                if (cursor.moveToFirst()) {
                    info = fromCursor(cursor);
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        return info;
    }
}
