/*
 * Stores and reads the user_info table, which the reads treat as a single row by taking the first
 * one with limit 1. Each write runs inside its own transaction and releases its shared statement
 * in finally. insertStatus keeps any access token already stored while writing a new status, and
 * saveUser wraps the UserInfoDao.DefaultImpls body in one transaction.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

import jp.co.selvibex.wespo.model.entity.UserInfo;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class UserInfoDaoImpl implements UserInfoDao {
  private final RoomDatabase __db;

  /**
   * With OR ABORT, an insert that breaks a constraint throws, and insertUser's transaction then
   * rolls back.
   */
  private final EntityInsertionAdapter<UserInfo> __insertAdapterOfUserInfo;

  private final EntityDeletionOrUpdateAdapter<UserInfo> __updateAdapterOfUserInfo;

  private final SharedSQLiteStatement __insertStatusStatement;

  private final SharedSQLiteStatement __deleteAllStatement;

  public UserInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `user_info` (`user_status`,`access_token`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UserInfo value) {
        statement.bindLong(1, value.getUserStatus());
        if (value.getAccessToken() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getAccessToken());
        }
      }
    };
    this.__updateAdapterOfUserInfo = new EntityDeletionOrUpdateAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        // The access token is both the new value and the row key, so the update finds only the row
        // holding the token the object already has.
        return "UPDATE OR ABORT `user_info` SET `user_status` = ?,`access_token` = ? WHERE `access_token` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UserInfo value) {
        statement.bindLong(1, value.getUserStatus());
        if (value.getAccessToken() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getAccessToken());
        }
        if (value.getAccessToken() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getAccessToken());
        }
      }
    };
    this.__insertStatusStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps the stored access token (or an empty one) while replacing the status.
        final String _query = "insert or replace into user_info (user_status, access_token) values (?, coalesce( (select info.access_token from user_info as info limit 1), ''))";
        return _query;
      }
    };
    this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from user_info";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // Throws if a suspending transaction is in progress, because this call blocks.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteAllStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void insertStatus(int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __insertStatusStatement.acquire();
    // Position 1 is user_status; the token comes from the subquery, so there is no second bind.
    _stmt.bindLong(1, status);
    __db.beginTransaction();
    try {
      // The rowid returned by executeInsert is discarded.
      _stmt.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __insertStatusStatement.release(_stmt);
    }
  }

  @Override
  public Integer getUserStatus() {
    final String _sql = "select info.user_status from user_info as info limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // With no row or a NULL user_status, the result is null; the Integer return type keeps that
      // distinct from a stored 0.
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void saveUser(UserInfo info) {
    // The delegated body runs in one transaction; nested DAO calls join it, so if any of them
    // fails, all of them roll back.
    __db.beginTransaction();
    try {
      UserInfoDao.DefaultImpls.saveUser(this, info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public String getAccessToken() {
    // With no ORDER BY and more than one row, the token returned is whichever row SQLite yields
    // first.
    final String _sql = "select info.access_token from user_info as info limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertUser(UserInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfUserInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The empty list means both columns map directly, with no custom type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
