/*
 * Implements the Room database behind the abstract WespoDatabase for three tables: user_info,
 * card_info and home_info. The three DAO getters each build one implementation on first use, under
 * a lock on this instance, and hand it this database. createOpenHelper builds a RoomOpenHelper
 * whose delegate creates, drops and checks the schema, and passes open, create and
 * destructive-migration events on to mCallbacks. The CREATE statements and the maps in
 * onValidateSchema must agree column for column, or validation rejects the database.
 * clearAllTables empties all three tables in one transaction and refuses to run on the main
 * thread.
 */
package jp.co.selvibex.wespo.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import app.dao.CardInfoDao;
import app.dao.CardInfoDaoImpl;
import app.dao.HomeInfoDao;
import app.dao.HomeInfoDaoImpl;
import app.dao.UserInfoDao;
import app.dao.UserInfoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class WespoDatabase_Impl extends WespoDatabase {
  /**
   * Null until the first getHomeInfoDao call. volatile lets the unlocked first read in the getter
   * see a fully built instance once another thread has published it.
   */
  private volatile HomeInfoDao homeInfoDao;

  /**
   * Null until the first getUserInfoDao call, and volatile for the same unlocked read in that
   * getter.
   */
  private volatile UserInfoDao userInfoDao;

  /**
   * Null until the first getCardInfoDao call, and volatile for the same unlocked read in that
   * getter.
   */
  private volatile CardInfoDao cardInfoDao;

  /**
   * Double-checked lazy creation. Threads A and B both see null on the fast path, A takes the lock
   * and builds the DAO, then B takes the lock, sees it set and returns A's instance, so only one
   * CardInfoDaoImpl ever exists.
   */
  @Override
  public CardInfoDao getCardInfoDao() {
    // Fast path: once the field is set, no lock is taken.
    if (cardInfoDao != null) {
      return cardInfoDao;
    } else {
      synchronized(this) {
        // The second check inside the lock is what stops a thread that waited on the lock from
        // building a second instance.
        if(cardInfoDao == null) {
          cardInfoDao = new CardInfoDaoImpl(this);
        }
        return cardInfoDao;
      }
    }
  }

  /**
   * All three getters lock on this, so the first creation of one DAO briefly blocks a concurrent
   * first creation of another.
   */
  @Override
  public HomeInfoDao getHomeInfoDao() {
    // Same double-checked pattern, guarding homeInfoDao.
    if (homeInfoDao != null) {
      return homeInfoDao;
    } else {
      synchronized(this) {
        if(homeInfoDao == null) {
          homeInfoDao = new HomeInfoDaoImpl(this);
        }
        return homeInfoDao;
      }
    }
  }

  /**
   * Lazily creates and caches the user DAO with the same locking on this as the other two getters.
   */
  @Override
  public UserInfoDao getUserInfoDao() {
    if (userInfoDao != null) {
      return userInfoDao;
    } else {
      synchronized(this) {
        if(userInfoDao == null) {
          userInfoDao = new UserInfoDaoImpl(this);
        }
        return userInfoDao;
      }
    }
  }

  /**
   * Room's abstract member: empties the three tables in one transaction.
   */
  @Override
  public void clearAllTables() {
    // Fails fast when called from the main thread, so the three deletes never block it.
    super.assertNotMainThread();
    // Getting the writable database may open the file, which can run the open helper's create,
    // migrate and validate steps before any delete.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is started through the database class rather than on _db directly, so
      // Room's own bookkeeping around transactions runs for these deletes.
      super.beginTransaction();
      // The order of the deletes does not matter: the validation maps declare no foreign keys, so
      // no table depends on another.
      _db.execSQL("DELETE FROM `user_info`");
      _db.execSQL("DELETE FROM `card_info`");
      _db.execSQL("DELETE FROM `home_info`");
      // This is reached only after all three deletes succeed. If, say, the card_info delete
      // throws, endTransaction runs without the success mark and the user_info delete is rolled
      // back too.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs on both success and failure, so the transaction is never left open.
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because the schema has no FTS tables, so there are no shadow tables to map.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema defines no views.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the tables named here are watched. A new table created in createAllTables must be added
    // here too, or observers are not told when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_info","card_info","home_info");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate is built for schema version 3. The first string passed after it must equal the
    // value that createAllTables writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run on a file that already holds the table without failing. Each
        // column's NOT NULL and PRIMARY KEY must match the expected map in onValidateSchema(), or
        // the check there rejects the database.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`user_status` INTEGER NOT NULL, `access_token` TEXT NOT NULL, PRIMARY KEY(`access_token`))");
        // card_info is keyed by kg_cd, so there is at most one row per kg_cd. Only the first five
        // columns are NOT NULL; card_rank through level may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `card_info` (`kg_cd` TEXT NOT NULL, `card_number` TEXT NOT NULL, `card_status` INTEGER NOT NULL, `card_name` TEXT NOT NULL, `is_wester` INTEGER NOT NULL, `card_rank` TEXT, `card_image_path` TEXT, `jwest_status` INTEGER, `originator_ids` TEXT, `level` INTEGER, PRIMARY KEY(`kg_cd`))");
        // home_info is keyed by originator_id, so there is one row per originator. Only
        // last_update_at, originator_id, has_multi_sc and loading_icon_color_type are NOT NULL;
        // every other column may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `home_info` (`last_update_at` TEXT NOT NULL, `originator_id` INTEGER NOT NULL, `has_multi_sc` INTEGER NOT NULL, `bg_img_path` TEXT, `hd_img_path` TEXT, `hamburger_icon_img_path` TEXT, `hamburger_icon_with_badge_img_path` TEXT, `brand_logo_img_path` TEXT, `originator_toggle_img_path` TEXT, `originator_toggle_text_color` TEXT, `originator_toggle_shadow_color` TEXT, `rank_bar_bg_img_path` TEXT, `rank_bar_text_color` TEXT, `rank_bar_info_img_path` TEXT, `rank_bar_next_img_path` TEXT, `banner_shadow_color` TEXT, `topics_title_color` TEXT, `topics_category_bg_color` TEXT, `topics_category_border_color` TEXT, `topics_category_text_color` TEXT, `topics_category_shadow_color` TEXT, `topics_category_unselected_bg_color` TEXT, `topics_category_unselected_border_color` TEXT, `topics_category_unselected_text_color` TEXT, `topics_category_unselected_shadow_color` TEXT, `topics_category_filter_on_img_path` TEXT, `topics_category_filter_off_img_path` TEXT, `topics_category_bookmark_on_img_path` TEXT, `topics_category_bookmark_off_img_path` TEXT, `topics_search_bar_bg_color` TEXT, `topics_search_tag_bg_color` TEXT, `topics_search_tag_text_color` TEXT, `topics_search_tag_border_color` TEXT, `topics_search_tag_close_img_path` TEXT, `topics_article_new_icon_bg_color` TEXT, `topics_article_new_icon_border_color` TEXT, `topics_article_new_icon_text_color` TEXT, `topics_article_sc_tag_bg_color` TEXT, `topics_article_sc_tag_border_color` TEXT, `topics_article_sc_tag_text_color` TEXT, `topics_article_title_text_color` TEXT, `topics_article_date_text_color` TEXT, `topics_empty_img_path` TEXT, `topics_empty_title_text_color` TEXT, `topics_empty_message_text_color` TEXT, `topics_more_button_bg_color` TEXT, `topics_more_button_border_color` TEXT, `topics_more_button_shadow_color` TEXT, `topics_more_button_text_color` TEXT, `etc_text_color` TEXT, `loading_icon_color_type` INTEGER NOT NULL, `service_open_img_path` TEXT, `service_close_img_path` TEXT, `staff_start_title_color` TEXT, `staff_start_url_color` TEXT, `staff_start_shadow_color` TEXT, `staff_start_new_icon_bg_color` TEXT, `staff_start_new_icon_text_color` TEXT, `staff_start_new_icon_border_color` TEXT, `staff_start_sc_tag_bg_color` TEXT, `staff_start_sc_tag_text_color` TEXT, `staff_start_sc_tag_border_color` TEXT, `staff_start_publish_date_text_color` TEXT, `reward_card_border_color` TEXT, `reward_card_shadow_color` TEXT, PRIMARY KEY(`originator_id`))");
        // room_master_table holds Room's record of which schema created this file, in a single
        // row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites the row with id 42 on a rerun instead of failing on its
        // primary key. The hash here must match the first string given to RoomOpenHelper, which
        // Room compares when it opens the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c831c7cd01cfecd9e711d1870b7b354')");
      }

      // RoomOpenHelper calls this when it falls back to a destructive migration, and recreates the
      // tables with createAllTables afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // All three tables are dropped before the entries of mCallbacks are told. Each listener then sees
        // the database with the tables already removed.
        _db.execSQL("DROP TABLE IF EXISTS `user_info`");
        _db.execSQL("DROP TABLE IF EXISTS `card_info`");
        _db.execSQL("DROP TABLE IF EXISTS `home_info`");
        // mCallbacks may be null, in which case there is no one to notify. The size is read once, so
        // entries added during the loop are not visited.
        if (WespoDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = WespoDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            WespoDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs for a brand-new file after createAllTables. It does no table work itself and only
      // notifies listeners.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Same null-guarded pass over mCallbacks, calling onCreate() on each entry instead of onDestructiveMigration().
        if (WespoDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = WespoDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            WespoDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before internalInitInvalidationTracker(_db) and before the mCallbacks entries run. Anything that reads mDatabase during
        // those steps then already sees this connection.
        WespoDatabase_Impl.this.mDatabase = _db;
        // Sets up the invalidation tracker on this connection before the listeners run, so changes
        // made from their onOpen are tracked.
        WespoDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (WespoDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = WespoDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            WespoDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Left empty: onPreMigrate removes nothing that needs putting back for these tables.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before a migration runs. The tables created here define
        // no triggers, so the call finds none to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each column is given its name, declared type, NOT NULL flag, primary-key position and
        // default value. Position 0 means the column is not in the key and 1 means it is the first
        // key column.
        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(2);
        // user_status is NOT NULL and not part of the key, matching INTEGER NOT NULL in the CREATE
        // statement.
        _columnsUserInfo.put("user_status", new TableInfo.Column("user_status", "INTEGER", true, 0, null, 1));
        // access_token has key position 1 because it is the only column in PRIMARY
        // KEY(access_token).
        _columnsUserInfo.put("access_token", new TableInfo.Column("access_token", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfo = new TableInfo("user_info", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final TableInfo _existingUserInfo = TableInfo.read(_db, "user_info");
        // Any difference in the column set, a column's type, its NOT NULL flag or its key position
        // makes the tables unequal.
        if (!_infoUserInfo.equals(_existingUserInfo)) {
          // A false result makes RoomOpenHelper fail the open with this text. The text names the
          // table and its entity class, then gives the expected and found descriptions for
          // comparison.
          return new RoomOpenHelper.ValidationResult(false, "user_info(jp.co.selvibex.wespo.model.entity.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        // The capacity of 10 equals the number of columns in card_info.
        final HashMap<String, TableInfo.Column> _columnsCardInfo = new HashMap<String, TableInfo.Column>(10);
        // kg_cd has key position 1, matching PRIMARY KEY(kg_cd); every other card_info column has
        // position 0.
        _columnsCardInfo.put("kg_cd", new TableInfo.Column("kg_cd", "TEXT", true, 1, null, 1));
        _columnsCardInfo.put("card_number", new TableInfo.Column("card_number", "TEXT", true, 0, null, 1));
        _columnsCardInfo.put("card_status", new TableInfo.Column("card_status", "INTEGER", true, 0, null, 1));
        _columnsCardInfo.put("card_name", new TableInfo.Column("card_name", "TEXT", true, 0, null, 1));
        _columnsCardInfo.put("is_wester", new TableInfo.Column("is_wester", "INTEGER", true, 0, null, 1));
        // From card_rank on, the NOT NULL flag is false, matching the nullable columns in the
        // CREATE statement.
        _columnsCardInfo.put("card_rank", new TableInfo.Column("card_rank", "TEXT", false, 0, null, 1));
        _columnsCardInfo.put("card_image_path", new TableInfo.Column("card_image_path", "TEXT", false, 0, null, 1));
        _columnsCardInfo.put("jwest_status", new TableInfo.Column("jwest_status", "INTEGER", false, 0, null, 1));
        _columnsCardInfo.put("originator_ids", new TableInfo.Column("originator_ids", "TEXT", false, 0, null, 1));
        _columnsCardInfo.put("level", new TableInfo.Column("level", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCardInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCardInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCardInfo = new TableInfo("card_info", _columnsCardInfo, _foreignKeysCardInfo, _indicesCardInfo);
        // If the table is missing from the file, what is read back has no columns, so the
        // comparison fails and the message shows the empty result.
        final TableInfo _existingCardInfo = TableInfo.read(_db, "card_info");
        if (!_infoCardInfo.equals(_existingCardInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "card_info(jp.co.selvibex.wespo.model.entity.CardInfo).\n"
                  + " Expected:\n" + _infoCardInfo + "\n"
                  + " Found:\n" + _existingCardInfo);
        }
        // The capacity of 65 equals the number of home_info columns listed below and in the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsHomeInfo = new HashMap<String, TableInfo.Column>(65);
        _columnsHomeInfo.put("last_update_at", new TableInfo.Column("last_update_at", "TEXT", true, 0, null, 1));
        // originator_id is the single key column, so its position is 1.
        _columnsHomeInfo.put("originator_id", new TableInfo.Column("originator_id", "INTEGER", true, 1, null, 1));
        _columnsHomeInfo.put("has_multi_sc", new TableInfo.Column("has_multi_sc", "INTEGER", true, 0, null, 1));
        _columnsHomeInfo.put("bg_img_path", new TableInfo.Column("bg_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("hd_img_path", new TableInfo.Column("hd_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("hamburger_icon_img_path", new TableInfo.Column("hamburger_icon_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("hamburger_icon_with_badge_img_path", new TableInfo.Column("hamburger_icon_with_badge_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("brand_logo_img_path", new TableInfo.Column("brand_logo_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("originator_toggle_img_path", new TableInfo.Column("originator_toggle_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("originator_toggle_text_color", new TableInfo.Column("originator_toggle_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("originator_toggle_shadow_color", new TableInfo.Column("originator_toggle_shadow_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("rank_bar_bg_img_path", new TableInfo.Column("rank_bar_bg_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("rank_bar_text_color", new TableInfo.Column("rank_bar_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("rank_bar_info_img_path", new TableInfo.Column("rank_bar_info_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("rank_bar_next_img_path", new TableInfo.Column("rank_bar_next_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("banner_shadow_color", new TableInfo.Column("banner_shadow_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_title_color", new TableInfo.Column("topics_title_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_bg_color", new TableInfo.Column("topics_category_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_border_color", new TableInfo.Column("topics_category_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_text_color", new TableInfo.Column("topics_category_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_shadow_color", new TableInfo.Column("topics_category_shadow_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_unselected_bg_color", new TableInfo.Column("topics_category_unselected_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_unselected_border_color", new TableInfo.Column("topics_category_unselected_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_unselected_text_color", new TableInfo.Column("topics_category_unselected_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_unselected_shadow_color", new TableInfo.Column("topics_category_unselected_shadow_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_filter_on_img_path", new TableInfo.Column("topics_category_filter_on_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_filter_off_img_path", new TableInfo.Column("topics_category_filter_off_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_bookmark_on_img_path", new TableInfo.Column("topics_category_bookmark_on_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_bookmark_off_img_path", new TableInfo.Column("topics_category_bookmark_off_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_search_bar_bg_color", new TableInfo.Column("topics_search_bar_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_search_tag_bg_color", new TableInfo.Column("topics_search_tag_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_search_tag_text_color", new TableInfo.Column("topics_search_tag_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_search_tag_border_color", new TableInfo.Column("topics_search_tag_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_search_tag_close_img_path", new TableInfo.Column("topics_search_tag_close_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_new_icon_bg_color", new TableInfo.Column("topics_article_new_icon_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_new_icon_border_color", new TableInfo.Column("topics_article_new_icon_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_new_icon_text_color", new TableInfo.Column("topics_article_new_icon_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_sc_tag_bg_color", new TableInfo.Column("topics_article_sc_tag_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_sc_tag_border_color", new TableInfo.Column("topics_article_sc_tag_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_sc_tag_text_color", new TableInfo.Column("topics_article_sc_tag_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_title_text_color", new TableInfo.Column("topics_article_title_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_date_text_color", new TableInfo.Column("topics_article_date_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_empty_img_path", new TableInfo.Column("topics_empty_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_empty_title_text_color", new TableInfo.Column("topics_empty_title_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_empty_message_text_color", new TableInfo.Column("topics_empty_message_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_more_button_bg_color", new TableInfo.Column("topics_more_button_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_more_button_border_color", new TableInfo.Column("topics_more_button_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_more_button_shadow_color", new TableInfo.Column("topics_more_button_shadow_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_more_button_text_color", new TableInfo.Column("topics_more_button_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("etc_text_color", new TableInfo.Column("etc_text_color", "TEXT", false, 0, null, 1));
        // Among the columns after has_multi_sc, this is the only NOT NULL one. Changing its flag
        // here without changing the CREATE statement would fail validation.
        _columnsHomeInfo.put("loading_icon_color_type", new TableInfo.Column("loading_icon_color_type", "INTEGER", true, 0, null, 1));
        _columnsHomeInfo.put("service_open_img_path", new TableInfo.Column("service_open_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("service_close_img_path", new TableInfo.Column("service_close_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_title_color", new TableInfo.Column("staff_start_title_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_url_color", new TableInfo.Column("staff_start_url_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_shadow_color", new TableInfo.Column("staff_start_shadow_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_new_icon_bg_color", new TableInfo.Column("staff_start_new_icon_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_new_icon_text_color", new TableInfo.Column("staff_start_new_icon_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_new_icon_border_color", new TableInfo.Column("staff_start_new_icon_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_sc_tag_bg_color", new TableInfo.Column("staff_start_sc_tag_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_sc_tag_text_color", new TableInfo.Column("staff_start_sc_tag_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_sc_tag_border_color", new TableInfo.Column("staff_start_sc_tag_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_publish_date_text_color", new TableInfo.Column("staff_start_publish_date_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("reward_card_border_color", new TableInfo.Column("reward_card_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("reward_card_shadow_color", new TableInfo.Column("reward_card_shadow_color", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHomeInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeInfo = new TableInfo("home_info", _columnsHomeInfo, _foreignKeysHomeInfo, _indicesHomeInfo);
        // home_info is read last, so it is reached only when user_info and card_info both matched.
        final TableInfo _existingHomeInfo = TableInfo.read(_db, "home_info");
        if (!_infoHomeInfo.equals(_existingHomeInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "home_info(jp.co.selvibex.wespo.model.entity.HomeInfo).\n"
                  + " Expected:\n" + _infoHomeInfo + "\n"
                  + " Found:\n" + _existingHomeInfo);
        }
        // Reached only after all three tables match; a true result with no message lets the open
        // go ahead.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5c831c7cd01cfecd9e711d1870b7b354", "4515fd6d7772b90b91ba9330d8da88e2");
    // The open callback built above is wired into the helper configuration along with config.context and
    // config.name. The helper itself comes from the factory in config.sqliteOpenHelperFactory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory from the configuration decides which SupportSQLiteOpenHelper implementation
    // wraps the callback built above.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * No automatic migrations are declared, so this returns an empty list whatever specs are passed
   * in.
   */
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  /**
   * The set is empty, matching the lack of automatic migrations, so no AutoMigrationSpec instances
   * have to be supplied.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _specsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _specsSet;
  }

  /**
   * Room uses this map to check that every converter class a DAO needs was supplied to the
   * database builder.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keys are the DAO interfaces, values come from each implementation.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(HomeInfoDao.class, HomeInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserInfoDao.class, UserInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CardInfoDao.class, CardInfoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
