/*
 * A single instance, got through getInstance, runs every database use under its own lock.
 * openDatabase opens the helper lazily and makes sure the transition_download table exists;
 * queryAll turns the rows back into TransitionInfo objects, and save writes one. Calling init
 * before the first query picks the context, and after release the next call opens a new helper.
 */
package com.tradplus.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.pelvovik.model.TransitionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's downloaded transitions in the editor database, one row per url, with the kind of
 * files each unpacked to (json, shader or picture) so they can be registered again at start. The
 * database is opened with the context given to init, else with the application context the engine
 * keeps; release closes it.
 */
public class TransitionDao {
    private static TransitionDao instance;
    private Context context;
    private DatabaseHelper helper;

    private TransitionDao() {
    }

    public static synchronized TransitionDao getInstance() {
        if (instance == null) {
            instance = new TransitionDao();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // Prefers the application context; the given context is kept only when
        // getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized void release() {
        if (helper != null) {
            // Nulling the helper makes the next openDatabase build a new one instead of reusing
            // the closed one.
            helper.close();
            helper = null;
        }
    }

    private SQLiteDatabase openDatabase() {
        if (helper == null) {
            Context context = this.context != null ? this.context : CoreUtils.getContext();
            // With neither an init context nor the engine's one, every query returns an empty list
            // and every save does nothing.
            if (context == null) {
                return null;
            }
            helper = new DatabaseHelper(context);
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // The table is created on each open with IF NOT EXISTS, so it is there whatever the
            // helper's own creation does. Any failure to open returns null instead of throwing.
            db.execSQL("CREATE TABLE IF NOT EXISTS transition_download (_url TEXT PRIMARY KEY, _cover TEXT, _name TEXT,"
                    + " _local TEXT, _filetype INTEGER, _category TEXT, _resourceId TEXT)");
            return db;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the transitions whose files are still here, oldest first
     */
    public synchronized List<TransitionInfo> queryAll() {
        ArrayList<TransitionInfo> list = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return list;
        }
        Cursor c = db.query("transition_download", null, null, null, null, null, "rowid asc");
        try {
            while (c.moveToNext()) {
                String local = c.getString(c.getColumnIndex("_local"));
                // Rows whose unpacked files are gone are skipped but left in the table.
                if (!FileUtils.isExist(local)) {
                    continue;
                }
                TransitionInfo info = new TransitionInfo(c.getString(c.getColumnIndex("_url")),
                        c.getString(c.getColumnIndex("_cover")), c.getString(c.getColumnIndex("_name")), local, 0);
                info.setNetworkId(c.getString(c.getColumnIndex("_category")), c.getString(c.getColumnIndex("_resourceId")));
                // File type 1 marks json, 2 a shader and 3 a picture; any other value leaves the
                // info unmarked.
                switch (c.getInt(c.getColumnIndex("_filetype"))) {
                    case 1:
                        info.setJson();
                        break;
                    case 2:
                        info.setGlsl();
                        break;
                    case 3:
                        info.setJpg();
                        break;
                    default:
                        break;
                }
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Stores the transition, replacing the row of the same url.
     */
    public synchronized void save(TransitionInfo info) {
        SQLiteDatabase db = openDatabase();
        if (db == null || info == null || info.getUrl() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_url", info.getUrl());
        values.put("_cover", info.getCover());
        values.put("_name", info.getName());
        values.put("_local", info.getLocalPath());
        values.put("_filetype", info.getFileType());
        values.put("_category", info.getCategory());
        values.put("_resourceId", info.getResourceId());
        // replace deletes the row with the same _url and inserts a new one with a new rowid, so a
        // transition saved again sorts last in queryAll.
        db.replace("transition_download", null, values);
    }
}
