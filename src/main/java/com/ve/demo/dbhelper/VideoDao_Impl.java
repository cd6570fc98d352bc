/*
 * Implements the video DAO on Room. The constructor builds three statement adapters once, bound to
 * the shared database: insert-or-replace, delete by Id and update by Id. getAll reads the rows of
 * one type back into VideoInfo objects. Each write method runs its adapter inside its own
 * transaction and marks it successful only after the call returns, so an exception rolls the
 * change back. The column order in each bind method must match the positional placeholders in its
 * query.
 */
package com.ve.demo.dbhelper;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ve.demo.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class VideoDao_Impl implements VideoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VideoInfo> __insertionAdapterOfVideoInfo;

  private final EntityDeletionOrUpdateAdapter<VideoInfo> __deletionAdapterOfVideoInfo;

  private final EntityDeletionOrUpdateAdapter<VideoInfo> __updateAdapterOfVideoInfo;

  public VideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoInfo = new EntityInsertionAdapter<VideoInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an Id of 0 into NULL so SQLite generates the key. For example, a new
        // VideoInfo with Id 0 gets the next generated Id, while an object read back with Id 7
        // replaces row 7 because of OR REPLACE.
        return "INSERT OR REPLACE INTO `videoList`(`Id`,`mPath`,`createTime`,`duration`,`mType`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoInfo entity) {
        stmt.bindLong(1, entity.getId());
        // A null path or type is stored as SQL NULL through bindNull.
        if (entity.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getPath());
        }
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getDuration());
        if (entity.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getType());
        }
      }
    };
    this.__deletionAdapterOfVideoInfo = new EntityDeletionOrUpdateAdapter<VideoInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `videoList` WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoInfo entity) {
        // Only the key is bound, so the other fields of the object play no part in the delete.
        stmt.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfVideoInfo = new EntityDeletionOrUpdateAdapter<VideoInfo>(__db) {
      @Override
      public String createQuery() {
        // Slot 1 rewrites Id with the same value that slot 6 matches in the WHERE clause, so the
        // key never changes. OR ABORT makes a constraint failure throw, which rolls back the
        // caller's transaction.
        return "UPDATE OR ABORT `videoList` SET `Id` = ?,`mPath` = ?,`createTime` = ?,`duration` = ?,`mType` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoInfo entity) {
        stmt.bindLong(1, entity.getId());
        if (entity.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getPath());
        }
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getDuration());
        if (entity.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getType());
        }
        stmt.bindLong(6, entity.getId());
      }
    };
  }

  @Override
  public Long insert(final VideoInfo videoInfo) {
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted or replacing row, for example the generated Id for a new
      // object.
      Long _result = __insertionAdapterOfVideoInfo.insertAndReturnId(videoInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final VideoInfo videoInfo) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Counts rows deleted, which is 0 when no row has this Id.
      _total += __deletionAdapterOfVideoInfo.handle(videoInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final VideoInfo videoInfo) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfVideoInfo.handle(videoInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(final VideoInfo... videoInfo) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Updates each element and sums the affected rows, all in one transaction, so a throw rolls
      // back every update; an empty array returns 0.
      _total += __updateAdapterOfVideoInfo.handleMultiple(videoInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(final List<VideoInfo> videoInfo) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfVideoInfo.handleMultiple(videoInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VideoInfo> getAll(final String type) {
    // Rows come highest Id first. A null type is bound as NULL, and because mType = NULL is never
    // true in SQL, the result is an empty list.
    final String _sql = "SELECT * FROM videoList where mType =(?) order by Id DESC";
    // Takes a pooled query sized for one argument; the finally block hands it back with release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (type == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, type);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the loop, and a missing column throws.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("mPath");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("mType");
      final List<VideoInfo> _result = new ArrayList<VideoInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoInfo _item;
        _item = new VideoInfo();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpMPath;
        _tmpMPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpMPath);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping a row throws, so the cursor is closed and the query released.
      _cursor.close();
      _statement.release();
    }
  }
}
