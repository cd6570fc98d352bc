/*
 * Opens one SQLite database file shared by two tables, and has each table's owner create its own
 * table when the file is first made.
 */
package com.tradplus.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the camera: the downloaded effects (CameraEffectDao) and the liked items
 * (LikeDataManager).
 */
public class CameraEffectDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "cameraeffect.db";
    private static final int DB_VERSION = 1;

    public CameraEffectDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CameraEffectDao.createTable(db);
        LikeDataManager.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is dropped or migrated here; an upgrade only reruns both createTable calls.
        onCreate(db);
    }
}
