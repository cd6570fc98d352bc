package com.tradplus.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the editor: drafts, sticker and word styles, collected stickers and the music
 * history. Each table is made by the createTable of the class that reads it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "editor.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DraftDatabase.createTable(db);
        StickerDatabase.createTable(db);
        StickerDatabase2.createTable(db);
        WordStyleDao.createTable(db);
        MusicHistoryDb.createTable(db);
        MusicHistoryDb2.recreateTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
