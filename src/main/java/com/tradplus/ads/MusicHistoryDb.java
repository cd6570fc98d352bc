/*
 * Lazily created singleton with a static table-creation helper; close releases the held database
 * helper, if any, and clears the singleton so the next getInstance builds a new one.
 */
package com.tradplus.ads;

import android.database.sqlite.SQLiteDatabase;

public class MusicHistoryDb {
    private DatabaseHelper database;
    private static MusicHistoryDb instance = null;

    private MusicHistoryDb() {
    }

    public static void createTable(SQLiteDatabase db) {
        try {
            // Dropping first means every call discards existing rows; any exception is printed and
            // swallowed.
            db.execSQL("DROP TABLE IF EXISTS music_history_cloud");
            db.execSQL("CREATE TABLE music_history_cloud (_m_id LONG ,_musicname TEXT ,_duration LONG DEFAULT  0, _localpath text  PRIMARY KEY)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MusicHistoryDb getInstance() {
        if (instance == null) {
            instance = new MusicHistoryDb();
        }
        return instance;
    }

    public void close() {
        if (this.database != null) {
            this.database.close();
            this.database = null;
        }
        instance = null;
    }
}
