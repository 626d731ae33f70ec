/*
 * Maps CardInfo objects to and from rows of the card_info table through one RoomDatabase handle.
 * The constructor builds statement objects that bind a card's ten fields to positions 1 to 10 in a
 * fixed column order. Write methods acquire one of these statements and run it between
 * beginTransaction and endTransaction, marking success only after the statement returns. Read
 * methods acquire a RoomSQLiteQuery, look up each column index by name, rebuild CardInfo objects
 * row by row with null checks, and close the cursor in finally. observeAll hands its query to the
 * invalidation tracker, so the list is re-read whenever card_info changes.
 */
package app.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.selvibex.wespo.model.data.OfflineCardInfoList;
import jp.co.selvibex.wespo.model.entity.CardInfo;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Every method works through the single RoomDatabase passed to the constructor, and the statement
 * fields are created once and reused across calls.
 */
public final class CardInfoDaoImpl implements CardInfoDao {
  /**
   * Supplies the transactions, queries and invalidation tracker used by every method; most
   * blocking methods first check that no suspending transaction is open on it.
   */
  private final RoomDatabase __db;

  /**
   * The OR IGNORE variant skips a row whose insert would break a constraint, where the abort
   * variant would throw.
   */
  private final EntityInsertionAdapter<CardInfo> __insertIgnoreAdapterOfCardInfo;

  /**
   * insertCards uses this adapter, so a constraint clash throws and the surrounding transaction is
   * rolled back instead of committed.
   */
  private final EntityInsertionAdapter<CardInfo> __insertAbortAdapterOfCardInfo;

  /**
   * Rewrites every column of the row whose kg_cd equals the entity's own kgCode, which is bound
   * twice: once as a new value and once as the WHERE key.
   */
  private final EntityDeletionOrUpdateAdapter<CardInfo> __updateAdapterOfCardInfo;

  /**
   * Shared by calls to updateCardDetails; each acquire must be matched by a release so that the
   * cached statement can be handed out again.
   */
  private final SharedSQLiteStatement __updateRankStatement;

  /**
   * Shared statement that empties card_info, used only by deleteAll.
   */
  private final SharedSQLiteStatement __deleteAllStatement;

  /**
   * Only builds the statement objects; no SQL runs here.
   */
  public CardInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertIgnoreAdapterOfCardInfo = new EntityInsertionAdapter<CardInfo>(__db) {
      @Override
      public String createQuery() {
        // The column order in this list fixes bind positions 1 to 10 in bind below, so changing
        // one means changing the other.
        return "INSERT OR IGNORE INTO `card_info` (`kg_cd`,`card_number`,`card_status`,`card_name`,`is_wester`,`card_rank`,`card_image_path`,`jwest_status`,`originator_ids`,`level`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CardInfo value) {
        // A null string goes through bindNull because bindString needs a non-null value.
        if (value.getKgCode() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getKgCode());
        }
        if (value.getCardNumber() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getCardNumber());
        }
        // card_status is a primitive int, so it is bound with no null check.
        statement.bindLong(3, value.getCardStatus());
        if (value.getCardName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getCardName());
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0, which matches the !=
        // 0 test used when rows are read back.
        final int _tmp = value.isWester() ? 1 : 0;
        statement.bindLong(5, _tmp);
        if (value.getCardRank() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getCardRank());
        }
        if (value.getCardImagePath() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getCardImagePath());
        }
        // jwest_status is a boxed Integer, so a null stays NULL in the row rather than becoming 0.
        if (value.getJWestStatus() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, value.getJWestStatus());
        }
        if (value.getOriginatorIdsString() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getOriginatorIdsString());
        }
        // level is nullable in the same way as jwest_status.
        if (value.getLevel() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, value.getLevel());
        }
      }
    };
    // Binds exactly as the ignore adapter does; only the conflict clause in the SQL differs.
    this.__insertAbortAdapterOfCardInfo = new EntityInsertionAdapter<CardInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `card_info` (`kg_cd`,`card_number`,`card_status`,`card_name`,`is_wester`,`card_rank`,`card_image_path`,`jwest_status`,`originator_ids`,`level`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CardInfo value) {
        if (value.getKgCode() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getKgCode());
        }
        if (value.getCardNumber() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getCardNumber());
        }
        statement.bindLong(3, value.getCardStatus());
        if (value.getCardName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getCardName());
        }
        final int _tmp = value.isWester() ? 1 : 0;
        statement.bindLong(5, _tmp);
        if (value.getCardRank() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getCardRank());
        }
        if (value.getCardImagePath() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getCardImagePath());
        }
        if (value.getJWestStatus() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, value.getJWestStatus());
        }
        if (value.getOriginatorIdsString() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getOriginatorIdsString());
        }
        if (value.getLevel() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, value.getLevel());
        }
      }
    };
    this.__updateAdapterOfCardInfo = new EntityDeletionOrUpdateAdapter<CardInfo>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause uses the entity's current kgCode, so a row is found only by the value
        // the entity holds at the moment of the update.
        return "UPDATE OR ABORT `card_info` SET `kg_cd` = ?,`card_number` = ?,`card_status` = ?,`card_name` = ?,`is_wester` = ?,`card_rank` = ?,`card_image_path` = ?,`jwest_status` = ?,`originator_ids` = ?,`level` = ? WHERE `kg_cd` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CardInfo value) {
        if (value.getKgCode() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getKgCode());
        }
        if (value.getCardNumber() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getCardNumber());
        }
        statement.bindLong(3, value.getCardStatus());
        if (value.getCardName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getCardName());
        }
        final int _tmp = value.isWester() ? 1 : 0;
        statement.bindLong(5, _tmp);
        if (value.getCardRank() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getCardRank());
        }
        if (value.getCardImagePath() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getCardImagePath());
        }
        if (value.getJWestStatus() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, value.getJWestStatus());
        }
        if (value.getOriginatorIdsString() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getOriginatorIdsString());
        }
        if (value.getLevel() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, value.getLevel());
        }
        // Position 11 is the WHERE key; a null kgCode binds NULL, which equals nothing, so no row
        // is updated.
        if (value.getKgCode() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getKgCode());
        }
      }
    };
    this.__updateRankStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Touches only three columns; card_number, card_status, card_name, is_wester, jwest_status
        // and originator_ids keep their stored values.
        final String _query = "update card_info set card_rank = ?, card_image_path = ?, level = ? where kg_cd = ?";
        return _query;
      }
    };
    this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row in the table.
        final String _query = "delete from card_info";
        return _query;
      }
    };
  }

  /**
   * The argument order differs from the column order. rank goes to card_rank, imagePath to
   * card_image_path and level to level, and kgCd is matched against kg_cd.
   */
  @Override
  public void updateCardDetails(String kgCd, String rank, String imagePath, Integer level) {
    // Throws if a suspending transaction is in progress, because this method blocks and opens its
    // own transaction.
    __db.assertNotSuspendingTransaction();
    // The shared statement handed out here goes back through release in the finally block, whether
    // or not execution throws.
    final SupportSQLiteStatement _stmt = __updateRankStatement.acquire();
    if (rank == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, rank);
    }
    if (imagePath == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, imagePath);
    }
    if (level == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindLong(3, level);
    }
    // A null kgCd binds NULL, which matches no row, so the call then changes nothing.
    if (kgCd == null) {
      _stmt.bindNull(4);
    } else {
      _stmt.bindString(4, kgCd);
    }
    // setTransactionSuccessful is reached only if executeUpdateDelete returns; on an exception,
    // endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so a call that matches zero rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction returns the statement to the shared slot on every path,
      // including failure.
      __updateRankStatement.release(_stmt);
    }
  }

  @Override
  public void insertCards(CardInfo... infos) {
    __db.assertNotSuspendingTransaction();
    // All cards in the varargs array are inserted in one transaction; an empty array commits a
    // transaction that writes nothing.
    __db.beginTransaction();
    try {
      // One conflicting card throws here, skipping setTransactionSuccessful, so cards already
      // inserted earlier in the same call are rolled back as well.
      __insertAbortAdapterOfCardInfo.insert(infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<CardInfo>> observeAll() {
    final String _sql = "select * from card_info";
    // Acquired once and reused by every run of call(), so it is not released in call's finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Returns at once; the Callable runs later whenever the LiveData is active and card_info has
    // been invalidated, and each run re-reads the whole table. The false flag means that re-read
    // runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"card_info"}, false, new Callable<List<CardInfo>>() {
      @Override
      public List<CardInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are looked up by name because select * fixes no column order; a missing column
          // throws rather than filling the wrong field.
          final int _cursorIndexOfKgCode = CursorUtil.getColumnIndexOrThrow(_cursor, "kg_cd");
          final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "card_number");
          final int _cursorIndexOfCardStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "card_status");
          final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "card_name");
          final int _cursorIndexOfIsWester = CursorUtil.getColumnIndexOrThrow(_cursor, "is_wester");
          final int _cursorIndexOfCardRank = CursorUtil.getColumnIndexOrThrow(_cursor, "card_rank");
          final int _cursorIndexOfCardImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "card_image_path");
          final int _cursorIndexOfJWestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "jwest_status");
          final int _cursorIndexOfOriginatorIdsString = CursorUtil.getColumnIndexOrThrow(_cursor, "originator_ids");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          // getCount sizes the list up front; an empty table yields an empty list, not null.
          final List<CardInfo> _result = new ArrayList<CardInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CardInfo _item;
            final String _tmpKgCode;
            if (_cursor.isNull(_cursorIndexOfKgCode)) {
              _tmpKgCode = null;
            } else {
              _tmpKgCode = _cursor.getString(_cursorIndexOfKgCode);
            }
            final String _tmpCardNumber;
            if (_cursor.isNull(_cursorIndexOfCardNumber)) {
              _tmpCardNumber = null;
            } else {
              _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
            }
            final int _tmpCardStatus;
            // card_status is read with no null check, so a NULL stored in that column would come
            // back as 0.
            _tmpCardStatus = _cursor.getInt(_cursorIndexOfCardStatus);
            final String _tmpCardName;
            if (_cursor.isNull(_cursorIndexOfCardName)) {
              _tmpCardName = null;
            } else {
              _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
            }
            final boolean _tmpIsWester;
            final int _tmp;
            // Any nonzero value counts as true, so a stored 2 still reads as true.
            _tmp = _cursor.getInt(_cursorIndexOfIsWester);
            _tmpIsWester = _tmp != 0;
            final String _tmpCardRank;
            if (_cursor.isNull(_cursorIndexOfCardRank)) {
              _tmpCardRank = null;
            } else {
              _tmpCardRank = _cursor.getString(_cursorIndexOfCardRank);
            }
            final String _tmpCardImagePath;
            if (_cursor.isNull(_cursorIndexOfCardImagePath)) {
              _tmpCardImagePath = null;
            } else {
              _tmpCardImagePath = _cursor.getString(_cursorIndexOfCardImagePath);
            }
            final Integer _tmpJWestStatus;
            if (_cursor.isNull(_cursorIndexOfJWestStatus)) {
              _tmpJWestStatus = null;
            } else {
              // A boxed Integer keeps NULL as null here, unlike the primitive card_status.
              _tmpJWestStatus = _cursor.getInt(_cursorIndexOfJWestStatus);
            }
            final String _tmpOriginatorIdsString;
            if (_cursor.isNull(_cursorIndexOfOriginatorIdsString)) {
              _tmpOriginatorIdsString = null;
            } else {
              _tmpOriginatorIdsString = _cursor.getString(_cursorIndexOfOriginatorIdsString);
            }
            final Integer _tmpLevel;
            if (_cursor.isNull(_cursorIndexOfLevel)) {
              _tmpLevel = null;
            } else {
              _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            }
            // The ten values are passed by position, so their order must match CardInfo's
            // constructor.
            _item = new CardInfo(_tmpKgCode,_tmpCardNumber,_tmpCardStatus,_tmpCardName,_tmpIsWester,_tmpCardRank,_tmpCardImagePath,_tmpJWestStatus,_tmpOriginatorIdsString,_tmpLevel);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even if mapping a row throws.
          _cursor.close();
        }
      }

      // The query outlives a single call, so it is released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<CardInfo> getNonEmptyCards() {
    // Rows with a NULL kg_cd are excluded as well, because a != comparison against NULL is never
    // true in SQL.
    final String _sql = "select * from card_info as info where info.kg_cd != \"\"";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used as returned rather than copied first; null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKgCode = CursorUtil.getColumnIndexOrThrow(_cursor, "kg_cd");
      final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "card_number");
      final int _cursorIndexOfCardStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "card_status");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "card_name");
      final int _cursorIndexOfIsWester = CursorUtil.getColumnIndexOrThrow(_cursor, "is_wester");
      final int _cursorIndexOfCardRank = CursorUtil.getColumnIndexOrThrow(_cursor, "card_rank");
      final int _cursorIndexOfCardImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "card_image_path");
      final int _cursorIndexOfJWestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "jwest_status");
      final int _cursorIndexOfOriginatorIdsString = CursorUtil.getColumnIndexOrThrow(_cursor, "originator_ids");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final List<CardInfo> _result = new ArrayList<CardInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CardInfo _item;
        final String _tmpKgCode;
        if (_cursor.isNull(_cursorIndexOfKgCode)) {
          _tmpKgCode = null;
        } else {
          _tmpKgCode = _cursor.getString(_cursorIndexOfKgCode);
        }
        final String _tmpCardNumber;
        if (_cursor.isNull(_cursorIndexOfCardNumber)) {
          _tmpCardNumber = null;
        } else {
          _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
        }
        final int _tmpCardStatus;
        _tmpCardStatus = _cursor.getInt(_cursorIndexOfCardStatus);
        final String _tmpCardName;
        if (_cursor.isNull(_cursorIndexOfCardName)) {
          _tmpCardName = null;
        } else {
          _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
        }
        final boolean _tmpIsWester;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWester);
        _tmpIsWester = _tmp != 0;
        final String _tmpCardRank;
        if (_cursor.isNull(_cursorIndexOfCardRank)) {
          _tmpCardRank = null;
        } else {
          _tmpCardRank = _cursor.getString(_cursorIndexOfCardRank);
        }
        final String _tmpCardImagePath;
        if (_cursor.isNull(_cursorIndexOfCardImagePath)) {
          _tmpCardImagePath = null;
        } else {
          _tmpCardImagePath = _cursor.getString(_cursorIndexOfCardImagePath);
        }
        final Integer _tmpJWestStatus;
        if (_cursor.isNull(_cursorIndexOfJWestStatus)) {
          _tmpJWestStatus = null;
        } else {
          _tmpJWestStatus = _cursor.getInt(_cursorIndexOfJWestStatus);
        }
        final String _tmpOriginatorIdsString;
        if (_cursor.isNull(_cursorIndexOfOriginatorIdsString)) {
          _tmpOriginatorIdsString = null;
        } else {
          _tmpOriginatorIdsString = _cursor.getString(_cursorIndexOfOriginatorIdsString);
        }
        final Integer _tmpLevel;
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        }
        _item = new CardInfo(_tmpKgCode,_tmpCardNumber,_tmpCardStatus,_tmpCardName,_tmpIsWester,_tmpCardRank,_tmpCardImagePath,_tmpJWestStatus,_tmpOriginatorIdsString,_tmpLevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike in observeAll, the query here serves one call only, so it is released as soon as
      // the cursor is closed.
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    // Emptying card_info inside a transaction lets Room's invalidation tracker see the table
    // change, which makes observeAll re-query.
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
  public CardInfo getWesterCard() {
    // With no ORDER BY, if several rows have is_wester = 1, which one comes back is not fixed.
    final String _sql = "select * from card_info where is_wester = 1 limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKgCode = CursorUtil.getColumnIndexOrThrow(_cursor, "kg_cd");
      final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "card_number");
      final int _cursorIndexOfCardStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "card_status");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "card_name");
      final int _cursorIndexOfIsWester = CursorUtil.getColumnIndexOrThrow(_cursor, "is_wester");
      final int _cursorIndexOfCardRank = CursorUtil.getColumnIndexOrThrow(_cursor, "card_rank");
      final int _cursorIndexOfCardImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "card_image_path");
      final int _cursorIndexOfJWestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "jwest_status");
      final int _cursorIndexOfOriginatorIdsString = CursorUtil.getColumnIndexOrThrow(_cursor, "originator_ids");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final CardInfo _result;
      // moveToFirst is false on an empty result, so the method returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpKgCode;
        if (_cursor.isNull(_cursorIndexOfKgCode)) {
          _tmpKgCode = null;
        } else {
          _tmpKgCode = _cursor.getString(_cursorIndexOfKgCode);
        }
        final String _tmpCardNumber;
        if (_cursor.isNull(_cursorIndexOfCardNumber)) {
          _tmpCardNumber = null;
        } else {
          _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
        }
        final int _tmpCardStatus;
        _tmpCardStatus = _cursor.getInt(_cursorIndexOfCardStatus);
        final String _tmpCardName;
        if (_cursor.isNull(_cursorIndexOfCardName)) {
          _tmpCardName = null;
        } else {
          _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
        }
        final boolean _tmpIsWester;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWester);
        _tmpIsWester = _tmp != 0;
        final String _tmpCardRank;
        if (_cursor.isNull(_cursorIndexOfCardRank)) {
          _tmpCardRank = null;
        } else {
          _tmpCardRank = _cursor.getString(_cursorIndexOfCardRank);
        }
        final String _tmpCardImagePath;
        if (_cursor.isNull(_cursorIndexOfCardImagePath)) {
          _tmpCardImagePath = null;
        } else {
          _tmpCardImagePath = _cursor.getString(_cursorIndexOfCardImagePath);
        }
        final Integer _tmpJWestStatus;
        if (_cursor.isNull(_cursorIndexOfJWestStatus)) {
          _tmpJWestStatus = null;
        } else {
          _tmpJWestStatus = _cursor.getInt(_cursorIndexOfJWestStatus);
        }
        final String _tmpOriginatorIdsString;
        if (_cursor.isNull(_cursorIndexOfOriginatorIdsString)) {
          _tmpOriginatorIdsString = null;
        } else {
          _tmpOriginatorIdsString = _cursor.getString(_cursorIndexOfOriginatorIdsString);
        }
        final Integer _tmpLevel;
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        }
        _result = new CardInfo(_tmpKgCode,_tmpCardNumber,_tmpCardStatus,_tmpCardName,_tmpIsWester,_tmpCardRank,_tmpCardImagePath,_tmpJWestStatus,_tmpOriginatorIdsString,_tmpLevel);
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
  public void updateRanks(OfflineCardInfoList.OfflineCardRankInfo... infos) {
    // Runs the interface's default body, passing this so that any DAO calls it makes come back to
    // this instance; unlike saveCards, no transaction is opened here.
    CardInfoDao.DefaultImpls.updateRanks(this, infos);
  }

  @Override
  public List<CardInfo> getAll() {
    // Does the same mapping as observeAll, but runs on the caller's thread and returns one
    // snapshot.
    final String _sql = "select * from card_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKgCode = CursorUtil.getColumnIndexOrThrow(_cursor, "kg_cd");
      final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "card_number");
      final int _cursorIndexOfCardStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "card_status");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "card_name");
      final int _cursorIndexOfIsWester = CursorUtil.getColumnIndexOrThrow(_cursor, "is_wester");
      final int _cursorIndexOfCardRank = CursorUtil.getColumnIndexOrThrow(_cursor, "card_rank");
      final int _cursorIndexOfCardImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "card_image_path");
      final int _cursorIndexOfJWestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "jwest_status");
      final int _cursorIndexOfOriginatorIdsString = CursorUtil.getColumnIndexOrThrow(_cursor, "originator_ids");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final List<CardInfo> _result = new ArrayList<CardInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CardInfo _item;
        final String _tmpKgCode;
        if (_cursor.isNull(_cursorIndexOfKgCode)) {
          _tmpKgCode = null;
        } else {
          _tmpKgCode = _cursor.getString(_cursorIndexOfKgCode);
        }
        final String _tmpCardNumber;
        if (_cursor.isNull(_cursorIndexOfCardNumber)) {
          _tmpCardNumber = null;
        } else {
          _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
        }
        final int _tmpCardStatus;
        _tmpCardStatus = _cursor.getInt(_cursorIndexOfCardStatus);
        final String _tmpCardName;
        if (_cursor.isNull(_cursorIndexOfCardName)) {
          _tmpCardName = null;
        } else {
          _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
        }
        final boolean _tmpIsWester;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWester);
        _tmpIsWester = _tmp != 0;
        final String _tmpCardRank;
        if (_cursor.isNull(_cursorIndexOfCardRank)) {
          _tmpCardRank = null;
        } else {
          _tmpCardRank = _cursor.getString(_cursorIndexOfCardRank);
        }
        final String _tmpCardImagePath;
        if (_cursor.isNull(_cursorIndexOfCardImagePath)) {
          _tmpCardImagePath = null;
        } else {
          _tmpCardImagePath = _cursor.getString(_cursorIndexOfCardImagePath);
        }
        final Integer _tmpJWestStatus;
        if (_cursor.isNull(_cursorIndexOfJWestStatus)) {
          _tmpJWestStatus = null;
        } else {
          _tmpJWestStatus = _cursor.getInt(_cursorIndexOfJWestStatus);
        }
        final String _tmpOriginatorIdsString;
        if (_cursor.isNull(_cursorIndexOfOriginatorIdsString)) {
          _tmpOriginatorIdsString = null;
        } else {
          _tmpOriginatorIdsString = _cursor.getString(_cursorIndexOfOriginatorIdsString);
        }
        final Integer _tmpLevel;
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        }
        _item = new CardInfo(_tmpKgCode,_tmpCardNumber,_tmpCardStatus,_tmpCardName,_tmpIsWester,_tmpCardRank,_tmpCardImagePath,_tmpJWestStatus,_tmpOriginatorIdsString,_tmpLevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void saveCards(CardInfo... infos) {
    // The delegated default body runs inside one transaction; nested beginTransaction calls from
    // DAO methods it invokes join this one, so a failure anywhere keeps none of its writes.
    __db.beginTransaction();
    try {
      CardInfoDao.DefaultImpls.saveCards(this, infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<String> getAllKgCodes() {
    // Selects only kg_cd, so each value is read by column position 0.
    final String _sql = "select info.kg_cd from card_info as info where info.kg_cd != \"\"";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Unlike the other reads, this one runs inside a transaction, and setTransactionSuccessful is
    // reached only after every row has been copied.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<String> _result = new ArrayList<String>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final String _item;
          // The != filter already drops rows with a NULL kg_cd, so this branch does not yield null
          // for them.
          if (_cursor.isNull(0)) {
            _item = null;
          } else {
            _item = _cursor.getString(0);
          }
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // Cursor and query are released before the outer finally ends the transaction.
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CardInfo findByKgCd(String kgCd) {
    final String _sql = "select * from card_info where kg_cd = ?";
    // The 1 declares one bind argument for the single ? placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null kgCd binds NULL, and kg_cd = NULL matches no row, so the method then returns null.
    if (kgCd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, kgCd);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKgCode = CursorUtil.getColumnIndexOrThrow(_cursor, "kg_cd");
      final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "card_number");
      final int _cursorIndexOfCardStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "card_status");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "card_name");
      final int _cursorIndexOfIsWester = CursorUtil.getColumnIndexOrThrow(_cursor, "is_wester");
      final int _cursorIndexOfCardRank = CursorUtil.getColumnIndexOrThrow(_cursor, "card_rank");
      final int _cursorIndexOfCardImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "card_image_path");
      final int _cursorIndexOfJWestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "jwest_status");
      final int _cursorIndexOfOriginatorIdsString = CursorUtil.getColumnIndexOrThrow(_cursor, "originator_ids");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final CardInfo _result;
      // Only the first matching row is mapped; with no match the result is null.
      if(_cursor.moveToFirst()) {
        final String _tmpKgCode;
        if (_cursor.isNull(_cursorIndexOfKgCode)) {
          _tmpKgCode = null;
        } else {
          _tmpKgCode = _cursor.getString(_cursorIndexOfKgCode);
        }
        final String _tmpCardNumber;
        if (_cursor.isNull(_cursorIndexOfCardNumber)) {
          _tmpCardNumber = null;
        } else {
          _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
        }
        final int _tmpCardStatus;
        _tmpCardStatus = _cursor.getInt(_cursorIndexOfCardStatus);
        final String _tmpCardName;
        if (_cursor.isNull(_cursorIndexOfCardName)) {
          _tmpCardName = null;
        } else {
          _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
        }
        final boolean _tmpIsWester;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWester);
        _tmpIsWester = _tmp != 0;
        final String _tmpCardRank;
        if (_cursor.isNull(_cursorIndexOfCardRank)) {
          _tmpCardRank = null;
        } else {
          _tmpCardRank = _cursor.getString(_cursorIndexOfCardRank);
        }
        final String _tmpCardImagePath;
        if (_cursor.isNull(_cursorIndexOfCardImagePath)) {
          _tmpCardImagePath = null;
        } else {
          _tmpCardImagePath = _cursor.getString(_cursorIndexOfCardImagePath);
        }
        final Integer _tmpJWestStatus;
        if (_cursor.isNull(_cursorIndexOfJWestStatus)) {
          _tmpJWestStatus = null;
        } else {
          _tmpJWestStatus = _cursor.getInt(_cursorIndexOfJWestStatus);
        }
        final String _tmpOriginatorIdsString;
        if (_cursor.isNull(_cursorIndexOfOriginatorIdsString)) {
          _tmpOriginatorIdsString = null;
        } else {
          _tmpOriginatorIdsString = _cursor.getString(_cursorIndexOfOriginatorIdsString);
        }
        final Integer _tmpLevel;
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        }
        _result = new CardInfo(_tmpKgCode,_tmpCardNumber,_tmpCardStatus,_tmpCardName,_tmpIsWester,_tmpCardRank,_tmpCardImagePath,_tmpJWestStatus,_tmpOriginatorIdsString,_tmpLevel);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The empty list means no custom type converters are involved: every column maps directly to a
   * String, int, Integer or boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
