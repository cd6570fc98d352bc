/*
 * Opens the SQLite database file at schema version 9. A fresh install creates every table in
 * onCreate; an existing file runs only the onUpgrade branches whose version range covers the step
 * from old to new. Each table class supplies its own create(db).
 */
package com.tradplus.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作类
 */
public class ProuiDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "prouisdk.db";
    /**
     * Raising this number makes the platform call onUpgrade on existing databases, so a new table
     * needs a line both in onCreate and in a new upgrade branch.
     */
    private static final int DB_VERSION_DATABASE = 9;

    public ProuiDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION_DATABASE);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        MediaTable.create(db);
        SdkEventBus.create(db);
        ClipTable.create(db);
        EffectTable.create(db);
        FilterEventBus.create(db);
        SdkInitializer2.create(db);
        FilterTable.create(db);
        DraftTable.create(db);
        ExportTable.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Branches are checked one after another, not exclusively. For example, going from 4 to 9
        // runs the DraftTable, MediaTable and ExportTable steps and skips the first two.
        if (oldVersion < 3 && newVersion >= 3) {//第三版本的，更新
            MediaTable.create(db);
            SdkEventBus.create(db);
            ClipTable.create(db);
            EffectTable.create(db);
            FilterEventBus.create(db);
            SdkInitializer2.create(db);
        }
        if (oldVersion <= 3 && newVersion >= 4) {
            FilterTable.create(db);
        }
        if (oldVersion <= 4 && newVersion >= 6) {
            DraftTable.create(db);
        }
        if (oldVersion <= 6 && newVersion >= 7) {
            MediaTable.create(db);
        }
        if (oldVersion <= 8 && newVersion >= 9) {
            ExportTable.create(db);
        }
    }

    @Override
    public synchronized void close() {
        super.close();
    }
}
