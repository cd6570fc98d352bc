/*
 * Keeps video drafts in the SQLite table draftInfo as a singleton. Each row holds an id, an update
 * time, a version and a data string, and rows written here store the draft's base path. init must
 * run before any other call, because without a helper the methods return -1, -1L or null. insert
 * and update also make the info save its own config file through saveToGSONConfig. Reads turn each
 * row back into a ShortVideoInfoImp by version in cursorToInfo. release closes the helper and
 * drops the singleton, so the next getInstance returns an object that needs init again.
 */
package com.tradplus.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.DraftConfigUtils;
import com.pelvovik.utils.ParcelableUtils2;

import java.util.ArrayList;

public class DraftDatabase {

    private static DraftDatabase instance;
    private DatabaseHelper helper;

    /**
     * Drops any existing table first, so calling this discards every stored draft. cursorToInfo
     * reads the columns by position (0 id, 2 version, 3 data), so this column order must stay the
     * same.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS draftInfo");
        db.execSQL("CREATE TABLE draftInfo (" + "_id"
                + " INTEGER PRIMARY KEY,_ctime LONG ,_ver INTEGER  ,_data TEXT " + ")");
    }

    private DraftDatabase() {
    }

    /**
     * 单例
     */
    public static DraftDatabase getInstance() {
        // The object is made lazily. After release sets instance to null, this builds a new one
        // with no helper.
        if (instance == null) {
            instance = new DraftDatabase();
        }
        return instance;
    }

    private int deleteById(SQLiteDatabase db, int id) {
        return db.delete("draftInfo", "_id = ?", new String[]{Integer.toString(id)});
    }

    /**
     * 清空数据库
     */
    public void clearAll() {
        if (helper == null) {
            return;
        }
        // Deletes every row but keeps the table, and does nothing before init.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from draftInfo");
        db.close();
    }


    /**
     * 初始化操作
     */
    public void init(Context context) {
        // Holds the application context instead of the one passed in. Later calls keep the first
        // helper.
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }
    }

    /**
     * 释放数据库
     */
    public void release() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        instance = null;
    }

    /**
     * 增加数据
     */
    public synchronized int insert(ShortVideoInfoImp info) {
        if (helper == null) {
            return -1;
        }
        // No _id is given, so SQLite assigns the INTEGER PRIMARY KEY, and the new row id is cast
        // to int. saveToGSONConfig(true) runs before the insert, so if it throws, -1 is returned
        // and no row is written.
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        try {
            ContentValues values = new ContentValues();
            values.put("_ver", info.getVer());
            values.put("_data", info.getBasePath());
            values.put("_ctime", info.getUpdateTime());
            info.saveToGSONConfig(true);
            id = db.insert("draftInfo", null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return (int) id;
    }

    /**
     * 根据id删除
     */
    public synchronized int delete(int _id) {
        if (helper == null) {
            return -1;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returns the number of rows removed, which is 0 when the id is not present.
        int num = deleteById(db, _id);
        db.close();
        return num;
    }

    /**
     * 获得最新一条的草稿数据
     */
    public ShortVideoInfoImp getLatest() {
        if (helper == null) {
            return null;
        }
        ShortVideoInfoImp info = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        // Sorts newest _ctime first. The limit "0, 1" means offset 0 and count 1, so only the
        // latest row is read.
        Cursor cursor = db.query("draftInfo", null,
                null, null, null, null,
                "_ctime desc",
                "0, 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info = cursorToInfo(cursor);
            }
            cursor.close();
        }
        return info;
    }

    /**
     * 获取全部草稿（按更新时间倒序）
     */
    public synchronized ArrayList<IShortVideoInfo> getAllDrafts() {
        if (helper == null) {
            return null;
        }
        ArrayList<IShortVideoInfo> drafts = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("draftInfo", null, null, null, null, null, "_ctime desc ");
        // Rows that cursorToInfo cannot load come back as null and are skipped. With no rows the
        // result is an empty list, and null is returned only before init.
        if (cursor != null && db.isOpen()) {
            if (cursor.getCount() > 0) {
                while (db.isOpen() && cursor.moveToNext()) {
                    ShortVideoInfoImp info = cursorToInfo(cursor);
                    if (info != null) {
                        drafts.add(info);
                    }
                }
                cursor.close();
            }
        }
        return drafts;
    }

    /**
     * 返回一个info
     */
    public ShortVideoInfoImp getById(int id) {
        if (helper == null) {
            return null;
        }
        ShortVideoInfoImp info = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("draftInfo", null, "_id = ?", new String[]{Integer.toString(id)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info = cursorToInfo(cursor);
            }
            cursor.close();
        }
        return info;
    }

    /**
     * cursor转换成bean
     */
    private ShortVideoInfoImp cursorToInfo(Cursor cursor) {
        ShortVideoInfoImp info;
        String data = cursor.getString(3);
        int ver = cursor.getInt(2);
        // Versions 1 and above load the draft from the stored string through DraftConfigUtils, and
        // version 0 or below unmarshals it as a parcel. Example: ver 2 and ver 1 both take
        // loadDraft.
        if (ver >= 2) {
            info = DraftConfigUtils.loadDraft(data);
        } else {
            if (ver >= 1) {
                info = DraftConfigUtils.loadDraft(data);
            } else {
                info = ParcelableUtils2.unmarshall(data, ShortVideoInfoImp.CREATOR);
            }
        }

        if (info != null) {
            // Copies the row id onto the info, so that a later update or delete targets this row.
            info.setId(cursor.getInt(0));
        }
        return info;
    }

    /**
     * 保存到 文件 并更新数据库中配置文件的信息
     */
    public long save(ShortVideoInfoImp info) {
        // Same as update with autoAdd false.
        return update(info,false);
    }

    public synchronized long update(ShortVideoInfoImp info, boolean autoAdd) {
        if (helper == null) {
            return -1L;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long updated;
        try {
            ContentValues values = new ContentValues();
            values.put("_ver", info.getVer());
            values.put("_data", info.getBasePath());
            values.put("_ctime", info.getUpdateTime());
            info.saveToGSONConfig(autoAdd);
            // Matches the row by info.getId() and never inserts. It returns the number of rows
            // changed, so 0 means the id was absent, and -1 means an exception or no init.
            updated = db.update("draftInfo", values, "_id = ? ", new String[]{Integer.toString(info.getId())});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
        return updated;
    }


}
