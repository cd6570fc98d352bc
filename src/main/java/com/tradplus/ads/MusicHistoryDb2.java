/*
 * Keeps one lazily created instance. close releases the DatabaseHelper and clears that instance,
 * so the next getInstance builds a new one.
 */
package com.tradplus.ads;

import android.database.sqlite.SQLiteDatabase;

public class MusicHistoryDb2 {
    private DatabaseHelper database;
    private static MusicHistoryDb2 my = null;

    private MusicHistoryDb2() {
    }

    /**
     * Drops and recreates music_history, losing its rows. _localpath is the primary key, so each
     * path appears only once, and SQL errors are printed and swallowed.
     */
    public static void recreateTable(SQLiteDatabase database) {
        try {
            database.execSQL("DROP TABLE IF EXISTS music_history");
            database.execSQL("CREATE TABLE music_history (_m_id LONG ,_musicname TEXT ,_duration LONG DEFAULT  0, _localpath text  PRIMARY KEY)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MusicHistoryDb2 getInstance() {
        if (my == null) {
            my = new MusicHistoryDb2();
        }
        return my;
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        my = null;
    }
}
