package com.tradplus.ads;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrivio.publik.model.FontItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts of the font list in the editor database, one row per url: the server's entries and,
 * once downloaded, their local files. init must run first; release closes the database and drops
 * the instance.
 */
public class FontDao {
    @SuppressLint("StaticFieldLeak")
    private static FontDao instance;
    private Context context;
    private DatabaseHelper helper;

    private FontDao() {
    }

    public static synchronized FontDao getInstance() {
        if (instance == null) {
            instance = new FontDao();
        }
        return instance;
    }

    private static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS font (_url TEXT PRIMARY KEY, _code TEXT, _name TEXT, _cover TEXT,"
                + " _local TEXT, _timeunix LONG, _index INTEGER, _online INTEGER)");
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @return the context given to init, or null before it
     */
    public Context getContext() {
        return context;
    }

    public synchronized void release() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        instance = null;
    }

    private SQLiteDatabase openDatabase() {
        if (context == null) {
            return null;
        }
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            createTable(db);
            return db;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param online true for the server's fonts, false for the ones added from files
     * @return the stored fonts of that kind in list order; empty before init
     */
    public synchronized ArrayList<FontItem> queryAll(boolean online) {
        ArrayList<FontItem> list = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return list;
        }
        Cursor c = db.query("font", null, "_online = ?", new String[]{online ? "1" : "0"}, null, null, "_index asc");
        try {
            while (c.moveToNext()) {
                FontItem item = new FontItem();
                item.url = c.getString(c.getColumnIndex("_url"));
                item.code = c.getString(c.getColumnIndex("_code"));
                item.name = c.getString(c.getColumnIndex("_name"));
                item.cover = c.getString(c.getColumnIndex("_cover"));
                item.localPath = c.getString(c.getColumnIndex("_local"));
                item.updateTime = c.getLong(c.getColumnIndex("_timeunix"));
                item.index = c.getInt(c.getColumnIndex("_index"));
                item.online = online;
                item.id = item.name == null ? 0 : item.name.hashCode();
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * @return whether the server changed the font after the stored copy was made, so the stored
     * file is stale
     */
    public boolean isOutdated(FontItem latest, FontItem stored) {
        return latest.updateTime > stored.updateTime;
    }

    private void write(SQLiteDatabase db, FontItem item) {
        ContentValues values = new ContentValues();
        values.put("_url", item.url);
        values.put("_code", item.code);
        values.put("_name", item.name);
        values.put("_cover", item.cover);
        values.put("_local", item.localPath);
        values.put("_timeunix", item.updateTime);
        values.put("_index", item.index);
        values.put("_online", item.online ? 1 : 0);
        db.replace("font", null, values);
    }

    /**
     * Stores the font, replacing the row of the same url.
     */
    public synchronized void save(FontItem item) {
        SQLiteDatabase db = openDatabase();
        if (db != null && item != null && item.url != null) {
            write(db, item);
        }
    }

    /**
     * Stores the server's list, one row per font.
     */
    public synchronized void saveAll(List<FontItem> items) {
        SQLiteDatabase db = openDatabase();
        if (db == null || items == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (FontItem item : items) {
                if (item != null && item.url != null) {
                    write(db, item);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
