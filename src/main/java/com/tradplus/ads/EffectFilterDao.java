package com.tradplus.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.pelvovik.model.EffectFilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of effects, one row per url: the editor's downloaded effects (in the editor database)
 * and the camera's liked effects (in the camera database). Until init runs, the database is
 * opened with the application context the engine keeps.
 */
public class EffectFilterDao {
    private static EffectFilterDao downloads;
    private static EffectFilterDao likes;

    private final String table;
    private final boolean camera;
    private SQLiteOpenHelper helper;

    private EffectFilterDao(String table, boolean camera) {
        this.table = table;
        this.camera = camera;
    }

    /**
     * @return the effects the editor downloaded
     */
    public static synchronized EffectFilterDao getDownloads() {
        if (downloads == null) {
            downloads = new EffectFilterDao("effect_download", false);
        }
        return downloads;
    }

    /**
     * @return the effects liked in the camera
     */
    public static synchronized EffectFilterDao getLikes() {
        if (likes == null) {
            likes = new EffectFilterDao("effect_like", true);
        }
        return likes;
    }

    private void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_url TEXT PRIMARY KEY, _local TEXT, _name TEXT,"
                + " _cover TEXT, _type TEXT, _timeunix LONG, _category TEXT, _resourceId TEXT)");
    }

    public synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        helper = camera ? new CameraEffectDbHelper(app) : new DatabaseHelper(app);
    }

    private SQLiteDatabase openDatabase() {
        if (helper == null) {
            Context context = CoreUtils.getContext();
            if (context == null) {
                return null;
            }
            init(context);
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
     * A local path whose files are gone reads back as "".
     */
    private EffectFilterInfo fromCursor(Cursor c) {
        EffectFilterInfo info = new EffectFilterInfo(c.getString(c.getColumnIndex("_name")),
                c.getString(c.getColumnIndex("_url")), c.getString(c.getColumnIndex("_cover")),
                c.getLong(c.getColumnIndex("_timeunix")), c.getString(c.getColumnIndex("_type")));
        String local = c.getString(c.getColumnIndex("_local"));
        info.setLocalPath(FileUtils.isExist(local) ? local : "");
        info.setNetworkId(c.getString(c.getColumnIndex("_category")), c.getString(c.getColumnIndex("_resourceId")));
        return info;
    }

    public synchronized int deleteByUrl(String url) {
        SQLiteDatabase db = openDatabase();
        if (db == null || url == null) {
            return -1;
        }
        return db.delete(table, "_url = ?", new String[]{url});
    }

    /**
     * @return every stored effect, oldest first; empty when the database can't be opened
     */
    public synchronized List<EffectFilterInfo> queryAll() {
        ArrayList<EffectFilterInfo> list = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return list;
        }
        Cursor c = db.query(table, null, null, null, null, null, "rowid asc");
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * @return the effect stored under url, or null
     */
    public synchronized EffectFilterInfo findByUrl(String url) {
        SQLiteDatabase db = openDatabase();
        if (db == null || url == null) {
            return null;
        }
        Cursor c = db.query(table, null, "_url = ?", new String[]{url}, null, null, null);
        try {
            return c.moveToFirst() ? fromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Stores the effect, replacing the row of the same url.
     *
     * @return the row id, or -1
     */
    public synchronized long save(EffectFilterInfo info) {
        SQLiteDatabase db = openDatabase();
        if (db == null || info == null || info.getFile() == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("_url", info.getFile());
        values.put("_local", info.getLocalPath());
        values.put("_name", info.getName());
        values.put("_cover", info.getCover());
        values.put("_type", info.getType());
        values.put("_timeunix", info.getUpdatetime());
        values.put("_category", info.getCategory());
        values.put("_resourceId", info.getResourceId());
        return db.replace(table, null, values);
    }
}
