/*
 * Persists MBean rows in the beanList table of a Room database and reads them back. The
 * constructor builds one reusable object per write: an adapter or shared statement that pairs an
 * SQL string with a bind routine copying bean getters into numbered parameters. The public write
 * methods run these inside a transaction on the shared __db. The three read methods each acquire a
 * pooled RoomSQLiteQuery, bind any filters, copy cursor rows into new MBean objects through the
 * setters, and close the cursor and release the query in finally. Column order in each SQL string
 * and parameter numbers in its bind method must stay in step.
 */
package com.ve.demo.dbhelper;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ve.demo.model.MBean;

import java.util.ArrayList;
import java.util.List;

public final class BeanDao_Impl implements BeanDao {
  /**
   * Database that every adapter, statement and query in this class runs against; the adapters are
   * built with it, and each method opens its transactions and cursors on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes one MBean with INSERT OR REPLACE and reports its row id; only insert uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMBean;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMBean;

  /**
   * Rewrites every column of the row whose Id equals the bean's Id; update and both updateAll
   * overloads share it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMBean;

  /**
   * Pooled DELETE-by-Id statement reused across deleteBeanById calls; each caller must acquire it
   * and later release it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBeanById;

  public BeanDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMBean = new EntityInsertionAdapter<MBean>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an Id of 0 into NULL, so a bean without an Id lets the table pick the key
        // when Id is its integer primary key. Any other Id is written as given, e.g. Id 7 replaces
        // an existing row 7 through OR REPLACE instead of failing.
        return "INSERT OR REPLACE INTO `beanList`(`Id`,`categoryId`,`categoryName`,`materialId`,`type`,`isMaterial`,`url`,`cover`,`name`,`enName`,`updateTime`,`localPath`,`duration`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MBean value) {
        // Parameter numbers follow the column list in createQuery, from 1 for Id to 13 for
        // duration, so a column added or moved there must be moved here too.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCategoryId());
        // Nullable text fields go through bindNull so bindString is not given null; int and long
        // fields go straight to bindLong.
        if (value.getCategoryName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCategoryName());
        }
        stmt.bindLong(4, value.getMaterialId());
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getIsMaterial());
        if (value.getUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrl());
        }
        if (value.getCover() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCover());
        }
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        if (value.getEnName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEnName());
        }
        stmt.bindLong(11, value.getUpdateTime());
        if (value.getLocalPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLocalPath());
        }
        stmt.bindLong(13, value.getDuration());
      }
    };
    this.__deletionAdapterOfMBean = new EntityDeletionOrUpdateAdapter<MBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `beanList` WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MBean value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMBean = new EntityDeletionOrUpdateAdapter<MBean>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes any constraint conflict stop this statement with an exception, which the
        // calling method lets through, so its transaction is not marked successful.
        return "UPDATE OR ABORT `beanList` SET `Id` = ?,`categoryId` = ?,`categoryName` = ?,`materialId` = ?,`type` = ?,`isMaterial` = ?,`url` = ?,`cover` = ?,`name` = ?,`enName` = ?,`updateTime` = ?,`localPath` = ?,`duration` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MBean value) {
        // Parameters 1 to 13 mirror the insert binding; SET also writes Id, but with the same
        // value the WHERE clause matches, so the row keeps its key.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCategoryId());
        if (value.getCategoryName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCategoryName());
        }
        stmt.bindLong(4, value.getMaterialId());
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getIsMaterial());
        if (value.getUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrl());
        }
        if (value.getCover() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCover());
        }
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        if (value.getEnName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEnName());
        }
        stmt.bindLong(11, value.getUpdateTime());
        if (value.getLocalPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLocalPath());
        }
        stmt.bindLong(13, value.getDuration());
        // Parameter 14 feeds WHERE Id = ? and selects the row to rewrite; a bean whose Id matches
        // no row changes nothing and yields 0.
        stmt.bindLong(14, value.getId());
      }
    };
    // Pooled statement for deleteBeanById; it lives as long as this DAO and is handed out through
    // acquire and returned through release.
    this.__preparedStmtOfDeleteBeanById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM beanList where Id=?";
        return _query;
      }
    };
  }

  /**
   * Inserts one bean inside its own transaction and returns the row id SQLite reports. If
   * insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in finally
   * rolls the insert back.
   */
  @Override
  public Long insert(final MBean bean) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMBean.insertAndReturnId(bean);
      // Must come after the write and before endTransaction; without it the finally block would
      // roll the insert back even though the call succeeded.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose Id equals bean.getId() and returns how many rows went, 0 when none
   * matched; no other bean field is read.
   */
  @Override
  public int delete(final MBean bean) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfMBean.handle(bean);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the stored row matching the bean's Id with all its fields and returns the number of
   * rows changed, 0 if no row has that Id; it does not insert.
   */
  @Override
  public int update(final MBean bean) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfMBean.handle(bean);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates every bean in one transaction and sums the rows each one changed; if any update
   * throws, the whole batch rolls back. An empty array returns 0, and three beans of which only
   * two Ids exist return 2.
   */
  @Override
  public int updateAll(final MBean... users) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfMBean.handleMultiple(users);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same as the varargs overload but takes a List; an empty list returns 0.
   */
  @Override
  public int updateAll(final List<MBean> users) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfMBean.handleMultiple(users);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by raw Id without needing an MBean and returns the count removed. The statement is
   * acquired before the transaction and released in finally after endTransaction, so it goes back
   * to the pool even when executeUpdateDelete throws.
   */
  @Override
  public int deleteBeanById(final int userid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBeanById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The int is widened to a long for binding; an Id absent from the table deletes nothing and
      // returns 0.
      _stmt.bindLong(_argIndex, userid);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBeanById.release(_stmt);
    }
  }

  /**
   * Reads every row, highest Id first, into new MBean objects; an empty table gives an empty list,
   * not null.
   */
  @Override
  public List<MBean> getAll() {
    final String _sql = "SELECT * FROM beanList order by Id DESC";
    // Pooled query with no arguments; release in finally returns it to the pool, so it must not be
    // touched after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks any of these names.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfCategoryName = _cursor.getColumnIndexOrThrow("categoryName");
      final int _cursorIndexOfMaterialId = _cursor.getColumnIndexOrThrow("materialId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfIsMaterial = _cursor.getColumnIndexOrThrow("isMaterial");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfEnName = _cursor.getColumnIndexOrThrow("enName");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      // Sized from the cursor's row count so the list does not regrow while filling.
      final List<MBean> _result = new ArrayList<MBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MBean _item;
        _item = new MBean();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpCategoryName;
        // getString yields null for a NULL column, so nullable text fields come back as null
        // rather than empty strings.
        _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
        _item.setCategoryName(_tmpCategoryName);
        final int _tmpMaterialId;
        _tmpMaterialId = _cursor.getInt(_cursorIndexOfMaterialId);
        _item.setMaterialId(_tmpMaterialId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpIsMaterial;
        _tmpIsMaterial = _cursor.getInt(_cursorIndexOfIsMaterial);
        _item.setIsMaterial(_tmpIsMaterial);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.setCover(_tmpCover);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpEnName;
        _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
        _item.setEnName(_tmpEnName);
        final long _tmpUpdateTime;
        // updateTime is the only column read as a long; the other numeric columns are read with
        // getInt.
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both steps run even when mapping
      // throws partway through.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose type matches the argument, highest Id first.
   */
  @Override
  public List<MBean> getAllByType(final int type) {
    // LIKE compares the text forms of the column and the bound integer. An integer's text holds no
    // % or _ wildcards, so only rows whose type text equals it are kept, e.g. type 3 keeps rows
    // with 3 but not 13 or 30.
    final String _sql = "SELECT * FROM beanList where type like? order by Id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfCategoryName = _cursor.getColumnIndexOrThrow("categoryName");
      final int _cursorIndexOfMaterialId = _cursor.getColumnIndexOrThrow("materialId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfIsMaterial = _cursor.getColumnIndexOrThrow("isMaterial");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfEnName = _cursor.getColumnIndexOrThrow("enName");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final List<MBean> _result = new ArrayList<MBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MBean _item;
        _item = new MBean();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpCategoryName;
        _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
        _item.setCategoryName(_tmpCategoryName);
        final int _tmpMaterialId;
        _tmpMaterialId = _cursor.getInt(_cursorIndexOfMaterialId);
        _item.setMaterialId(_tmpMaterialId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpIsMaterial;
        _tmpIsMaterial = _cursor.getInt(_cursorIndexOfIsMaterial);
        _item.setIsMaterial(_tmpIsMaterial);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.setCover(_tmpCover);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpEnName;
        _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
        _item.setEnName(_tmpEnName);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Filters on both type and isMaterial, each with the same text LIKE comparison, and returns
   * matching rows highest Id first.
   */
  @Override
  public List<MBean> getAllByType(final int type, final int isMaterial) {
    final String _sql = "SELECT * FROM beanList where type like?  and isMaterial like? order by Id DESC";
    // Two placeholders, filled in SQL order: 1 takes type and 2 takes isMaterial, so (2, 1) keeps
    // only rows with type 2 and isMaterial 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    _statement.bindLong(_argIndex, isMaterial);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfCategoryName = _cursor.getColumnIndexOrThrow("categoryName");
      final int _cursorIndexOfMaterialId = _cursor.getColumnIndexOrThrow("materialId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfIsMaterial = _cursor.getColumnIndexOrThrow("isMaterial");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfEnName = _cursor.getColumnIndexOrThrow("enName");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final List<MBean> _result = new ArrayList<MBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MBean _item;
        _item = new MBean();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpCategoryName;
        _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
        _item.setCategoryName(_tmpCategoryName);
        final int _tmpMaterialId;
        _tmpMaterialId = _cursor.getInt(_cursorIndexOfMaterialId);
        _item.setMaterialId(_tmpMaterialId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpIsMaterial;
        _tmpIsMaterial = _cursor.getInt(_cursorIndexOfIsMaterial);
        _item.setIsMaterial(_tmpIsMaterial);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.setCover(_tmpCover);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpEnName;
        _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
        _item.setEnName(_tmpEnName);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Same cleanup order as getAll: close, then release.
      _cursor.close();
      _statement.release();
    }
  }
}
