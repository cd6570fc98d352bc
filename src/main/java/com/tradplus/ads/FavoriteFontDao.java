package com.tradplus.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvaza.base.lib.utils.CoreUtils;
import com.pelvovik.model.ICategoryApi;

import java.util.ArrayList;

/**
 * The favourite fonts of the editor's font list, in the editor database: a font is one file at
 * one update time. The database is opened with the application context the engine keeps.
 */
public class FavoriteFontDao {
    private static FavoriteFontDao instance;
    private DatabaseHelper helper;

    private FavoriteFontDao() {
    }

    public static synchronized FavoriteFontDao getInstance() {
        if (instance == null) {
            instance = new FavoriteFontDao();
        }
        return instance;
    }

    private SQLiteDatabase openDatabase() {
        if (helper == null) {
            Context context = CoreUtils.getContext();
            if (context == null) {
                return null;
            }
            helper = new DatabaseHelper(context);
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL("CREATE TABLE IF NOT EXISTS font_favorite (_id INTEGER PRIMARY KEY, _file TEXT, _timeunix TEXT,"
                    + " _fontid TEXT, _name TEXT, _cover TEXT, _local TEXT, UNIQUE(_file, _timeunix))");
            return db;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the number of rows removed, or -1 without a database
     */
    public synchronized int delete(String file, String updatetime) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return -1;
        }
        return db.delete("font_favorite", "_file IS ? AND _timeunix IS ?", new String[]{file, updatetime});
    }

    /**
     * @return the favourites in the order they were added
     */
    public synchronized ArrayList<ICategoryApi> queryAll() {
        ArrayList<ICategoryApi> list = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return list;
        }
        Cursor c = db.query("font_favorite", null, null, null, null, null, "_id asc");
        try {
            while (c.moveToNext()) {
                ICategoryApi api = new ICategoryApi(c.getString(c.getColumnIndex("_file")),
                        c.getString(c.getColumnIndex("_cover")), c.getString(c.getColumnIndex("_name")));
                api.setId(c.getString(c.getColumnIndex("_fontid")));
                api.setLocalPath(c.getString(c.getColumnIndex("_local")));
                api.setUpdatetime(c.getString(c.getColumnIndex("_timeunix")));
                list.add(api);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Adds the font, replacing the row of the same file and update time.
     */
    public synchronized void save(ICategoryApi api) {
        SQLiteDatabase db = openDatabase();
        if (db == null || api == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_file", api.getFile());
        values.put("_timeunix", api.getUpdatetime());
        values.put("_fontid", api.getId());
        values.put("_name", api.getName());
        values.put("_cover", api.getCover());
        values.put("_local", api.getLocalPath());
        db.replace("font_favorite", null, values);
    }
}
