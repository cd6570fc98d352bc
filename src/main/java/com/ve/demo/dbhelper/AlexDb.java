/*
 * Defines the Room database stored in jwr.db, with its three DAOs and the migrations for older
 * files. Room chains the registered steps in order, so a version-1 file runs 1→13, then 13→14,
 * then 14→15.
 */
package com.ve.demo.dbhelper;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class AlexDb extends RoomDatabase {
    public static AlexDb create(Context context) {
        // Each call builds a separate database object over the same file. A file at a version with
        // no registered path, such as 5, is dropped and recreated empty instead of failing to
        // open.
        return Room.databaseBuilder(context, AlexDb.class, "jwr.db")
                .addMigrations(MIGRATION_1_13)
                .addMigrations(MIGRATION_13_14)
                .addMigrations(MIGRATION_14_15)
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }

    public abstract VideoDao videoDao();

    public abstract BeanDao beanDao();

    public abstract UserDao userDao();

    public static final Migration MIGRATION_1_13 = new Migration(1, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // These columns match what the final schema checks for beanList and userList, so later
            // steps leave both tables as they are.
            database.execSQL("CREATE TABLE  `beanList` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `categoryName` TEXT, `materialId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `isMaterial` INTEGER NOT NULL, `url` TEXT, `cover` TEXT, `name` TEXT, `enName` TEXT, `updateTime` INTEGER NOT NULL, `localPath` TEXT, `duration` INTEGER NOT NULL)");
            database.execSQL("CREATE TABLE   `userList` (`userId` TEXT NOT NULL, `userBeanData` TEXT, PRIMARY KEY(`userId`))");
        }
    };

    public static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The DEFAULT 0 gives existing rows a duration, and SQLite refuses to add a NOT NULL
            // column without a default.
            database.execSQL("ALTER TABLE    `videoList`  ADD COLUMN    `duration`  INTEGER  NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE    `videoList`  ADD COLUMN    `mType`  TEXT  ");
        }
    };
}
