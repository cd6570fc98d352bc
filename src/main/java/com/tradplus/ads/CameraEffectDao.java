/*
 * Stores camera effect records in a SQLite table through a singleton created on first use. init
 * must be called with a Context first: until then getAll returns null and saveEffect returns -1.
 * saveEffect removes any row with the same URL, then writes a fresh one. getAll reads every row
 * back through fromCursor, which blanks local paths whose file no longer exists. Both data methods
 * are synchronized on the instance and close the database when they finish normally.
 */
package com.tradplus.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvaza.base.lib.utils.FileUtils;
import com.pelvovik.model.EffectFilterInfo;

import java.util.ArrayList;
import java.util.List;

public class CameraEffectDao {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CameraEffectDao instance = null;
    private CameraEffectDbHelper dbHelper;

    private CameraEffectDao() {
    }

    /**
     * Drops any existing table first, so calling this erases all stored effects. _index is the
     * integer primary key, and no other column is declared unique.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS cameraeffectdata");
        db.execSQL(
                "CREATE TABLE "
                        + "cameraeffectdata"
                        + " ("
                        + "_index" + " INTEGER PRIMARY KEY,"
                        + "_url" + " TEXT  ,"
                        + "_local" + " TEXT ,"
                        + "_name" + " TEXT ,"
                        + "_type" + " TEXT ,"
                        + "_timeunix" + " LONG ,"
                        + "_cover" + " TEXT "
                        + ")"
        );
    }

    /**
     * Returns the number of rows removed, which is 0 when none match.
     */
    private int deleteByUrl(final SQLiteDatabase db, final String url) {
        return db.delete("cameraeffectdata",
                "_url" + " = ?",
                new String[]{url});
    }

    public static CameraEffectDao getInstance() {
        if (instance == null) {
            synchronized (CameraEffectDao.class) {
                if (instance == null) {
                    instance = new CameraEffectDao();
                }
            }
        }
        return instance;
    }

    private synchronized EffectFilterInfo fromCursor(Cursor cursor) {
        final EffectFilterInfo dummy = new EffectFilterInfo(
                cursor.getString(cursor.getColumnIndex("_name")),
                cursor.getString(cursor.getColumnIndex("_url")),
                cursor.getString(cursor.getColumnIndex("_cover")),
                cursor.getLong(cursor.getColumnIndex("_timeunix")),
                cursor.getString(cursor.getColumnIndex("_type")));
        dummy.setLocalPath(cursor.getString(cursor.getColumnIndex("_local")));
        // A stored local path that no longer names an existing file comes back as an empty string.
        if (!FileUtils.isExist(dummy.getLocalPath())) {
            dummy.setLocalPath("");
        }

        return dummy;
    }

    public void init(Context context) {
        dbHelper = new CameraEffectDbHelper(context.getApplicationContext());
    }

    /**
     * 查询全部特效
     *
     * @return 特效列表，未初始化时为null
     */
    public synchronized List<EffectFilterInfo> getAll() {
        if (dbHelper == null) {
            return null;
        }
        List<EffectFilterInfo> list = new ArrayList<>();

        // Errors during the query are caught and printed, and the rows gathered so far are still
        // returned, possibly none.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final Cursor cursor = db.query("cameraeffectdata",
                null, null, null, null, null, null);
        try {
            if (cursor != null && !cursor.isClosed()) {
                while (cursor.moveToNext()) {
                    list.add(fromCursor(cursor));
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 保存特效
     *
     * @param filterInfo 特效信息
     * @return -1：failure >=0：OK
     */
    public synchronized long saveEffect(EffectFilterInfo filterInfo) {
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                // Deleting by URL first means that saving the same URL again leaves one row
                // instead of two.
                deleteByUrl(db, filterInfo.getFile());
                final ContentValues values = new ContentValues();
                values.put("_url", filterInfo.getFile());
                values.put("_local", filterInfo.getLocalPath());
                values.put("_name", filterInfo.getName());
                values.put("_timeunix", filterInfo.getUpdatetime());
                values.put("_type", filterInfo.getType());
                values.put("_cover", filterInfo.getCover());
                // replace returns the new row id, or -1 when the write fails. An exception falls
                // through to the final return of -1.
                final long ret = db.replace("cameraeffectdata", "_url" + " =  "
                        + filterInfo.getFile(), values);
                db.close();
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

}
