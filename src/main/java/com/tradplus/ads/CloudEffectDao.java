package com.tradplus.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.model.CloudEffectInfo;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.publik.model.EffectFilterInfo2;

import java.util.ArrayList;

/**
 * A table of downloaded cloud resources in the editor database, one row per url: the effects of
 * the publik editor and the filters of the filter list. Until init runs, the database is opened
 * with the application context the engine keeps.
 */
public class CloudEffectDao<T extends CloudEffectInfo> {
    private static CloudEffectDao<EffectFilterInfo2> effects;
    private static CloudEffectDao<WebFilterInfo> filters;

    private interface RowReader<T> {
        T read(Cursor c);
    }

    private final String table;
    private final RowReader<T> reader;
    private DatabaseHelper helper;

    private CloudEffectDao(String table, RowReader<T> reader) {
        this.table = table;
        this.reader = reader;
    }

    /**
     * @return the downloaded effects
     */
    public static synchronized CloudEffectDao<EffectFilterInfo2> getEffects() {
        if (effects == null) {
            effects = new CloudEffectDao<>("cloud_effect", c -> new EffectFilterInfo2(string(c, "_name"),
                    string(c, "_url"), string(c, "_cover"), c.getLong(c.getColumnIndex("_resid")), string(c, "_type")));
        }
        return effects;
    }

    /**
     * @return the downloaded filters
     */
    public static synchronized CloudEffectDao<WebFilterInfo> getFilters() {
        if (filters == null) {
            filters = new CloudEffectDao<>("cloud_filter", c -> new WebFilterInfo(string(c, "_url"),
                    string(c, "_cover"), string(c, "_name"), string(c, "_description"),
                    c.getLong(c.getColumnIndex("_timeunix"))));
        }
        return filters;
    }

    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    private void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_url TEXT PRIMARY KEY, _local TEXT, _name TEXT,"
                + " _cover TEXT, _description TEXT, _type TEXT, _resid LONG, _timeunix LONG, _category TEXT,"
                + " _resourceId TEXT)");
    }

    public synchronized void init(Context context) {
        helper = new DatabaseHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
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
    private T fromCursor(Cursor c) {
        T info = reader.read(c);
        info.setUpdatetime(c.getLong(c.getColumnIndex("_timeunix")));
        String local = string(c, "_local");
        info.setLocalPath(FileUtils.isExist(local) ? local : "");
        info.setNetworkId(string(c, "_category"), string(c, "_resourceId"));
        return info;
    }

    /**
     * @return every stored item, oldest first; empty when the database can't be opened
     */
    public synchronized ArrayList<T> queryAll() {
        ArrayList<T> list = new ArrayList<>();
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
     * @return the item stored under url, or null
     */
    public synchronized T findByUrl(String url) {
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
     * Stores the item, replacing the row of the same url.
     *
     * @return the row id, or -1
     */
    public synchronized long save(T info) {
        SQLiteDatabase db = openDatabase();
        if (db == null || info == null || info.getFile() == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("_url", info.getFile());
        values.put("_local", info.getLocalPath());
        values.put("_name", info.getName());
        values.put("_cover", info.getCover());
        values.put("_description", info.getDescription());
        values.put("_type", info instanceof EffectFilterInfo2 ? ((EffectFilterInfo2) info).getType() : null);
        values.put("_resid", info.getId());
        values.put("_timeunix", info.getUpdatetime());
        values.put("_category", info.getNetworkSortId());
        values.put("_resourceId", info.getNetworkId());
        return db.replace(table, null, values);
    }

    /**
     * Marks the stored item of the url as used: stored again, it comes last in queryAll's order.
     */
    public synchronized void markUsed(String url) {
        T info = findByUrl(url);
        if (info != null) {
            save(info);
        }
    }

    /**
     * Drops the row of the url (an item the server has replaced).
     */
    public synchronized void delete(String url) {
        SQLiteDatabase db = openDatabase();
        if (db != null && url != null) {
            db.delete(table, "_url = ?", new String[]{url});
        }
    }

    /**
     * Closes the database (a screen that used the table is leaving); the next call opens it again.
     */
    public synchronized void release() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
