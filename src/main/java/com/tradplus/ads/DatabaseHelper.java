package com.tradplus.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the editor: sticker and word styles, collected stickers, the music history and the
 * drafts, each table made by the createTable of the class that reads it; the font, effect and
 * transition lists make theirs when they first open it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "editor.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StickerDatabase.createTable(db);
        WordStyleDao.createTable(db);
        MusicHistoryDb.createTable(db);
        MusicHistoryDb2.recreateTable(db);
        StickerDatabase2.createTable(db);
        DraftDatabase.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
