/*
 * Keeps a process-wide store of favourite sticker styles in an SQLite table named stickercollec,
 * reached through one lazily created instance. init must run first to create the helper. Until
 * then save does nothing, queryAll returns an empty list and deleteByCaption returns -1. save
 * turns a StyleInfo into a row, and queryAll rebuilds StyleInfo objects in descending _at order
 * and resolves each one's local image path. release closes the helper and drops the instance.
 */
package com.tradplus.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.CommonStyleUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;

public class StickerDatabase2 {
    /**
     * Column names. _at is the INTEGER PRIMARY KEY, so SQLite fills it with a new rowid whenever
     * an insert leaves it out.
     */
    private static final String stickercollec_id = "_at";
    private static final String stickercollec_index = "_index";
    private static final String stickercollec_code = "_code";
    private static final String stickercollec_caption = "_caption";
    private static final String stickercollec_pid = "_pid";
    private static final String stickercollec_iconStr = "_icon";
    private static final String stickercollec_nTime = "_ntime";
    private static final String stickercollec_category = "_category";
    private static final String stickercollec_resourceId = "_resourceId";
    private static final String stickercollec_local = "_local";

    private static StickerDatabase2 instance = null;
    /**
     * Static helper set by init and cleared by release; each query method copies it into a local
     * first and returns early when it is null.
     */
    private static DatabaseHelper databaseHelper;

    /**
     * Drops any existing stickercollec table before recreating it, so every stored row is lost
     * each time this runs.
     */
    public static void createTable(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS stickercollec");
        sqLiteDatabase.execSQL("CREATE TABLE " + "stickercollec" +
                " (_at INTEGER PRIMARY KEY ,_index INTEGER ,_code TEXT NOT NULL ,_caption TEXT ,_pid INTEGER ,_icon TEXT ,_ntime LONG ,_category TEXT ,_resourceId TEXT ,_local TEXT )"
        );
    }

    private StickerDatabase2() {

    }

    /**
     * Creates the instance lazily, checking again under the class lock before constructing it.
     */
    public static StickerDatabase2 getInstance() {
        if (null == instance) {
            synchronized (StickerDatabase2.class) {
                if (null == instance)
                    instance = new StickerDatabase2();
            }
        }
        return instance;
    }

    /**
     * 添加模板
     *
     * @param styleInfo
     */
    private synchronized void insertStyle(StyleInfo styleInfo, SQLiteDatabase database) {
        if (database == null)
            return;

        ContentValues initialValues = new ContentValues();
        initialValues.put(stickercollec_index, styleInfo.index);
        initialValues.put(stickercollec_code, styleInfo.code);
        initialValues.put(stickercollec_caption, styleInfo.caption);
        initialValues.put(stickercollec_pid, styleInfo.pid);
        initialValues.put(stickercollec_iconStr, styleInfo.icon);
        initialValues.put(stickercollec_nTime, styleInfo.nTime);
        initialValues.put(stickercollec_category, styleInfo.category);
        initialValues.put(stickercollec_resourceId, styleInfo.resourceId);
        if (!TextUtils.isEmpty(styleInfo.mlocalpath))
            initialValues.put(stickercollec_local, styleInfo.mlocalpath);

        database.replace("stickercollec", null, initialValues);

    }

    /**
     * Closes the helper and clears both statics. A later getInstance returns a new object, but
     * init must run again before any read or write works.
     */
    public synchronized void release() {
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
        instance = null;
    }


    /**
     * 根据名字删除
     *
     * @param caption 模板名称
     */
    public synchronized int deleteByCaption(String caption) {
        SQLiteOpenHelper helper = databaseHelper;
        if (helper == null)
            return -1;
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database != null) {
            return database.delete("stickercollec", "" + stickercollec_caption + " = ? ", new String[]{caption});
        }
        return -1;
    }

    /**
     * 获取所有的贴纸模板--收藏
     *
     * @return 结果
     */
    public synchronized ArrayList<StyleInfo> queryAll() {
        ArrayList<StyleInfo> styleInfos = new ArrayList<>();

        SQLiteOpenHelper helper = databaseHelper;
        if (helper == null)
            return styleInfos;

        SQLiteDatabase database = helper.getReadableDatabase();
        if (database != null) {
            // No selection, so all rows come back, largest _at first.
            Cursor cursor = database.query("stickercollec", null, null, null, null, null, stickercollec_id + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StyleInfo styleInfo = new StyleInfo(true, false);
                    styleInfo.index = cursor.getInt(cursor.getColumnIndex(stickercollec_index));

                    styleInfo.code = cursor.getString(cursor.getColumnIndex(stickercollec_code));
                    styleInfo.caption = cursor.getString(cursor.getColumnIndex(stickercollec_caption));
                    // pid is derived from code rather than read from _pid; code is NOT NULL in the
                    // schema, so stored rows always give a string to hash.
                    styleInfo.pid = styleInfo.code.hashCode();
                    styleInfo.icon = cursor.getString(cursor.getColumnIndex(stickercollec_iconStr));
                    styleInfo.nTime = cursor.getLong(cursor.getColumnIndex(stickercollec_nTime));
                    styleInfo.category = cursor.getString(cursor.getColumnIndex(stickercollec_category));
                    styleInfo.resourceId = cursor.getString(cursor.getColumnIndex(stickercollec_resourceId));
                    styleInfo.st = CommonStyleUtils.STYPE.special;
                    //本地文件
                    styleInfo.mlocalpath = cursor.getString(cursor.getColumnIndex(stickercollec_local));
                    // A stored local path that still exists on disk wins: the row is marked
                    // downloaded and the icon lookup is skipped.
                    if (FileUtils.isExist(styleInfo.mlocalpath)) {
                        styleInfo.isdownloaded = true;
                        styleInfos.add(styleInfo);
                        continue;
                    }
                    // Otherwise the icon name is looked up through StickerFileManager. An empty
                    // result marks the style as not downloaded and is still written into
                    // mlocalpath.
                    String path = StickerFileManager.getInstance().findPath(styleInfo.icon);
                    styleInfo.isdownloaded = !TextUtils.isEmpty(path);
                    styleInfo.mlocalpath = path;//存储本地图片的位置

                    styleInfos.add(styleInfo);
                }
                cursor.close();
            }
        }
        return styleInfos;
    }

    /**
     * Uses the application context for the helper, then initialises StickerDatabase with the same
     * context.
     */
    public void init(Context context) {
        databaseHelper = new DatabaseHelper(context.getApplicationContext());
        StickerDatabase.getInstance().init(context);

    }

    /**
     * Opens a writable database, inserts, then closes it; the next getWritableDatabase call on the
     * helper opens it again.
     */
    public synchronized void save(StyleInfo styleInfo) {
        SQLiteOpenHelper helper = databaseHelper;
        if (helper == null)
            return;

        SQLiteDatabase database = helper.getWritableDatabase();
        if (database != null) {
            insertStyle(styleInfo, database);
            database.close();
        }
    }
}
