/*
 * Implements AlexDb's schema handling and DAO access on Room's runtime. createOpenHelper wires a
 * RoomOpenHelper whose delegate builds the version-15 tables in a new file and drops them for
 * destructive fallback. After migrations, the delegate checks each table against its expected
 * columns. The invalidation tracker and clearAllTables cover the same three tables. Each DAO is
 * created on its first request and then reused.
 */
package com.ve.demo.dbhelper;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class AlexDb_Impl extends AlexDb {
  private volatile VideoDao _videoDao;

  private volatile BeanDao _beanDao;

  private volatile UserDao _userDao;

  @NonNull
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // Version 15 is the level these tables describe and where MIGRATION_14_15 ends. RoomOpenHelper
    // compares the two hash strings passed below with the hash that createAllTables stores in
    // room_master_table, to confirm the file holds this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(15) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Called for a brand-new file and after dropAllTables, so it writes the final shape
        // directly, including duration and mType, rather than replaying migrations.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `videoList` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mPath` TEXT, `createTime` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `mType` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `beanList` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `categoryName` TEXT, `materialId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `isMaterial` INTEGER NOT NULL, `url` TEXT, `cover` TEXT, `name` TEXT, `enName` TEXT, `updateTime` INTEGER NOT NULL, `localPath` TEXT, `duration` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `userList` (`userId` TEXT NOT NULL, `userBeanData` TEXT, PRIMARY KEY(`userId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e9bf3e187ea90b72914adddb1f8b3242\")");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Used by destructive fallback: the three tables are dropped and then rebuilt empty.
        // room_master_table is kept, and the INSERT OR REPLACE in createAllTables overwrites its
        // hash row.
        _db.execSQL("DROP TABLE IF EXISTS `videoList`");
        _db.execSQL("DROP TABLE IF EXISTS `beanList`");
        _db.execSQL("DROP TABLE IF EXISTS `userList`");
      }

      @Override
      protected void onCreate(@NonNull SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // The connection is stored and invalidation tracking is set up before any callback runs,
        // so a query made inside a callback goes through an initialised database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(@NonNull SupportSQLiteDatabase _db) {
        // Runs after migrations. Each table's real schema is read with TableInfo.read and compared
        // with the expected columns, foreign keys and indices. The first mismatch throws with both
        // descriptions, so a migration that left mType as INTEGER would stop the open.
        final HashMap<String, TableInfo.Column> _columnsVideoList = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, declared type, NOT NULL flag and primary-key position, where
        // 1 marks the first key column and 0 a non-key column. So duration must be INTEGER NOT
        // NULL, as MIGRATION_13_14 adds it.
        _columnsVideoList.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1));
        _columnsVideoList.put("mPath", new TableInfo.Column("mPath", "TEXT", false, 0));
        _columnsVideoList.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsVideoList.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsVideoList.put("mType", new TableInfo.Column("mType", "TEXT", false, 0));
        // No foreign keys or indices are expected, so a migration that adds one fails this check
        // unless these sets are changed too.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoList = new TableInfo("videoList", _columnsVideoList, _foreignKeysVideoList, _indicesVideoList);
        final TableInfo _existingVideoList = TableInfo.read(_db, "videoList");
        if (!_infoVideoList.equals(_existingVideoList)) {
          throw new IllegalStateException("Migration didn't properly handle videoList(com.ve.demo.model.VideoInfo).\n"
                  + " Expected:\n" + _infoVideoList + "\n"
                  + " Found:\n" + _existingVideoList);
        }
        final HashMap<String, TableInfo.Column> _columnsBeanList = new HashMap<String, TableInfo.Column>(13);
        _columnsBeanList.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1));
        _columnsBeanList.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0));
        _columnsBeanList.put("categoryName", new TableInfo.Column("categoryName", "TEXT", false, 0));
        _columnsBeanList.put("materialId", new TableInfo.Column("materialId", "INTEGER", true, 0));
        _columnsBeanList.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsBeanList.put("isMaterial", new TableInfo.Column("isMaterial", "INTEGER", true, 0));
        _columnsBeanList.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsBeanList.put("cover", new TableInfo.Column("cover", "TEXT", false, 0));
        _columnsBeanList.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsBeanList.put("enName", new TableInfo.Column("enName", "TEXT", false, 0));
        _columnsBeanList.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsBeanList.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0));
        _columnsBeanList.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBeanList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBeanList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBeanList = new TableInfo("beanList", _columnsBeanList, _foreignKeysBeanList, _indicesBeanList);
        final TableInfo _existingBeanList = TableInfo.read(_db, "beanList");
        if (!_infoBeanList.equals(_existingBeanList)) {
          throw new IllegalStateException("Migration didn't properly handle beanList(com.ve.demo.model.MBean).\n"
                  + " Expected:\n" + _infoBeanList + "\n"
                  + " Found:\n" + _existingBeanList);
        }
        final HashMap<String, TableInfo.Column> _columnsUserList = new HashMap<String, TableInfo.Column>(2);
        _columnsUserList.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        _columnsUserList.put("userBeanData", new TableInfo.Column("userBeanData", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserList = new TableInfo("userList", _columnsUserList, _foreignKeysUserList, _indicesUserList);
        final TableInfo _existingUserList = TableInfo.read(_db, "userList");
        if (!_infoUserList.equals(_existingUserList)) {
          throw new IllegalStateException("Migration didn't properly handle userList(com.ve.demo.model.MUserBean).\n"
                  + " Expected:\n" + _infoUserList + "\n"
                  + " Found:\n" + _existingUserList);
        }
      }
    }, "e9bf3e187ea90b72914adddb1f8b3242", "ace95b2f8c8760c06cbeab39a9a6adf2");
    // Passes the builder's file name (jwr.db through AlexDb.create) and the callback above to the
    // helper factory carried by the configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @NonNull
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to these named tables are what notify observers, so a table left off this list would
    // never trigger refreshes.
    return new InvalidationTracker(this, "videoList","beanList","userList");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three DELETEs share one transaction. If one throws, setTransactionSuccessful is
      // skipped and endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `videoList`");
      _db.execSQL("DELETE FROM `beanList`");
      _db.execSQL("DELETE FROM `userList`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction closes, a FULL checkpoint copies the WAL into the main file; the
      // cursor is closed at once because only the side effect matters. VACUUM then shrinks the
      // file, but it is skipped while an outer transaction is open, since SQLite rejects VACUUM
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VideoDao videoDao() {
    // The unlocked read is the fast path, and volatile means a thread that sees a non-null field
    // sees a fully built DAO. The second check under the lock stops two threads from each creating
    // an instance.
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          _videoDao = new VideoDao_Impl(this);
        }
        return _videoDao;
      }
    }
  }

  @Override
  public BeanDao beanDao() {
    if (_beanDao != null) {
      return _beanDao;
    } else {
      synchronized(this) {
        if(_beanDao == null) {
          _beanDao = new BeanDao_Impl(this);
        }
        return _beanDao;
      }
    }
  }

  /**
   * Same pattern as videoDao with the same lock on this instance, so creating one DAO briefly
   * blocks the first creation of the others.
   */
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
