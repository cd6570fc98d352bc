/*
 * Stores and reads MUserBean rows in the userList table, each a userId plus a text payload held in
 * the userBeanData column. Writes run inside a transaction on __db through an insertion adapter,
 * an update adapter or a pooled delete statement. Reads acquire a RoomSQLiteQuery, copy cursor
 * rows into new beans, then close the cursor and release the query in finally. The table name's
 * case differs between statements, but SQLite resolves userlist and userList to the same table.
 */
package com.ve.demo.dbhelper;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ve.demo.model.MUserBean;

import java.util.ArrayList;
import java.util.List;

public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMUserBean;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMUserBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBeanById;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMUserBean = new EntityInsertionAdapter<MUserBean>(__db) {
      @Override
      public String createQuery() {
        // No nullif here: userId is written as given, and OR REPLACE overwrites a row that
        // conflicts with it on a unique constraint.
        return "INSERT OR REPLACE INTO `userList`(`userId`,`userBeanData`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MUserBean value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        // The bean's userBeanText property is stored in the userBeanData column.
        if (value.getUserBeanText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserBeanText());
        }
      }
    };
    this.__updateAdapterOfMUserBean = new EntityDeletionOrUpdateAdapter<MUserBean>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `userList` SET `userId` = ?,`userBeanData` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MUserBean value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getUserBeanText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserBeanText());
        }
        // Parameter 3 feeds WHERE userId = ?; for a null userId that comparison is NULL in SQL, so
        // no row matches and update returns 0.
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
      }
    };
    this.__preparedStmtOfDeleteBeanById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM userList where userId=?";
        return _query;
      }
    };
  }

  /**
   * Returns the row id from insertAndReturnId; an exception skips setTransactionSuccessful, so the
   * insert rolls back.
   */
  @Override
  public Long insert(final MUserBean bean) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMUserBean.insertAndReturnId(bean);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final MUserBean bean) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfMUserBean.handle(bean);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes rows whose userId equals the argument and returns the count; a null argument binds
   * NULL, which matches no row, so 0 comes back. The statement returns to the pool in finally
   * after the transaction ends.
   */
  @Override
  public int deleteBeanById(final String userid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBeanById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (userid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userid);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBeanById.release(_stmt);
    }
  }

  @Override
  public List<MUserBean> getAll() {
    // No ORDER BY, so rows come back in whatever order SQLite produces.
    final String _sql = "SELECT * FROM userlist";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfUserBeanText = _cursor.getColumnIndexOrThrow("userBeanData");
      final List<MUserBean> _result = new ArrayList<MUserBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MUserBean _item;
        _item = new MUserBean();
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpUserBeanText;
        _tmpUserBeanText = _cursor.getString(_cursorIndexOfUserBeanText);
        _item.setUserBeanText(_tmpUserBeanText);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LIKE matches ASCII letters without regard to case and treats % and _ in userid as wildcards.
   * Only the first matching row is read, and null is returned when nothing matches, including for
   * a null userid.
   */
  @Override
  public MUserBean getByUserId(final String userid) {
    final String _sql = "SELECT * FROM userlist where userId like? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfUserBeanText = _cursor.getColumnIndexOrThrow("userBeanData");
      final MUserBean _result;
      // If several rows match, which one comes first is not fixed, since the query has no ORDER
      // BY.
      if(_cursor.moveToFirst()) {
        _result = new MUserBean();
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpUserBeanText;
        _tmpUserBeanText = _cursor.getString(_cursorIndexOfUserBeanText);
        _result.setUserBeanText(_tmpUserBeanText);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
