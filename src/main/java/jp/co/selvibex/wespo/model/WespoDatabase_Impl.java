package jp.co.selvibex.wespo.model;

import androidx.room.n_2;
import androidx.room.r_2;

import app.dao.CardInfoDao;
import app.dao.CardInfoDaoImpl;
import app.dao.CouponDao;
import app.dao.HomeInfoDaoImpl;
import app.dao.UserInfoDao;
import app.dao.UserInfoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import s0.c_2;
import s0.f_2;

import v0.g_2;
import v0.h_2;

/**
 * Holds one lazily built instance of each DAO and describes the three tables user_info, card_info
 * and home_info. The table list, the CREATE statements and the expected column maps must all
 * change together.
 */
public final class WespoDatabase_Impl extends WespoDatabase {
  /**
   * Each DAO field is volatile so that a thread reading it outside the lock sees either null or a
   * fully constructed DAO. Without volatile, the unlocked fast path could return a half-built
   * object.
   */
  private volatile CouponDao couponDao;

  private volatile UserInfoDao userInfoDao;

  private volatile CardInfoDao cardInfoDao;

  @Override
  public CardInfoDao getBannerDao() {
    // Double-checked locking. The unlocked read serves every call after the first. The second
    // check under the lock stops two racing threads from each building their own DAO. The lock is
    // this instance, so it is shared with any other synchronized(this) code.
    if (cardInfoDao != null) {
      return cardInfoDao;
    } else {
      synchronized(this) {
        if(cardInfoDao == null) {
          cardInfoDao = new CardInfoDaoImpl(this);
        }
        return cardInfoDao;
      }
    }
  }

  @Override
  public CouponDao getCouponDao() {
    // Same double-checked pattern as above. The field is typed CouponDao and is filled with a
    // HomeInfoDaoImpl.
    if (couponDao != null) {
      return couponDao;
    } else {
      synchronized(this) {
        if(couponDao == null) {
          couponDao = new HomeInfoDaoImpl(this);
        }
        return couponDao;
      }
    }
  }

  @Override
  public UserInfoDao getCardDao() {
    // Same double-checked pattern, guarding userInfoDao.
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

  @Override
  protected n_2 g() {
    // Both maps are empty, so there are no shadow tables and no views. Only the three named tables
    // are passed on.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new n_2(this, _shadowTablesMap, _viewTables, "user_info","card_info","home_info");
  }

  @Override
  protected h_2 h(androidx.room.h_2 config) {
    final r_2 _openCallback = new r_2(config, new r_2.a_2(3) {
      @Override
      public void a(g_2 _db) {
        // IF NOT EXISTS lets this run on a file that already holds the table without failing. Each
        // column's NOT NULL and PRIMARY KEY must match the expected map in g(), or the check there
        // rejects the database.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`user_status` INTEGER NOT NULL, `access_token` TEXT NOT NULL, PRIMARY KEY(`access_token`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `card_info` (`kg_cd` TEXT NOT NULL, `card_number` TEXT NOT NULL, `card_status` INTEGER NOT NULL, `card_name` TEXT NOT NULL, `is_wester` INTEGER NOT NULL, `card_rank` TEXT, `card_image_path` TEXT, `jwest_status` INTEGER, `originator_ids` TEXT, `level` INTEGER, PRIMARY KEY(`kg_cd`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `home_info` (`last_update_at` TEXT NOT NULL, `originator_id` INTEGER NOT NULL, `has_multi_sc` INTEGER NOT NULL, `bg_img_path` TEXT, `hd_img_path` TEXT, `hamburger_icon_img_path` TEXT, `hamburger_icon_with_badge_img_path` TEXT, `brand_logo_img_path` TEXT, `originator_toggle_img_path` TEXT, `originator_toggle_text_color` TEXT, `originator_toggle_shadow_color` TEXT, `rank_bar_bg_img_path` TEXT, `rank_bar_text_color` TEXT, `rank_bar_info_img_path` TEXT, `rank_bar_next_img_path` TEXT, `banner_shadow_color` TEXT, `topics_title_color` TEXT, `topics_category_bg_color` TEXT, `topics_category_border_color` TEXT, `topics_category_text_color` TEXT, `topics_category_shadow_color` TEXT, `topics_category_unselected_bg_color` TEXT, `topics_category_unselected_border_color` TEXT, `topics_category_unselected_text_color` TEXT, `topics_category_unselected_shadow_color` TEXT, `topics_category_filter_on_img_path` TEXT, `topics_category_filter_off_img_path` TEXT, `topics_category_bookmark_on_img_path` TEXT, `topics_category_bookmark_off_img_path` TEXT, `topics_search_bar_bg_color` TEXT, `topics_search_tag_bg_color` TEXT, `topics_search_tag_text_color` TEXT, `topics_search_tag_border_color` TEXT, `topics_search_tag_close_img_path` TEXT, `topics_article_new_icon_bg_color` TEXT, `topics_article_new_icon_border_color` TEXT, `topics_article_new_icon_text_color` TEXT, `topics_article_sc_tag_bg_color` TEXT, `topics_article_sc_tag_border_color` TEXT, `topics_article_sc_tag_text_color` TEXT, `topics_article_title_text_color` TEXT, `topics_article_date_text_color` TEXT, `topics_empty_img_path` TEXT, `topics_empty_title_text_color` TEXT, `topics_empty_message_text_color` TEXT, `topics_more_button_bg_color` TEXT, `topics_more_button_border_color` TEXT, `topics_more_button_shadow_color` TEXT, `topics_more_button_text_color` TEXT, `etc_text_color` TEXT, `loading_icon_color_type` INTEGER NOT NULL, `service_open_img_path` TEXT, `service_close_img_path` TEXT, `staff_start_title_color` TEXT, `staff_start_url_color` TEXT, `staff_start_shadow_color` TEXT, `staff_start_new_icon_bg_color` TEXT, `staff_start_new_icon_text_color` TEXT, `staff_start_new_icon_border_color` TEXT, `staff_start_sc_tag_bg_color` TEXT, `staff_start_sc_tag_text_color` TEXT, `staff_start_sc_tag_border_color` TEXT, `staff_start_publish_date_text_color` TEXT, `reward_card_border_color` TEXT, `reward_card_shadow_color` TEXT, PRIMARY KEY(`originator_id`))");
        // The single fixed id with INSERT OR REPLACE keeps at most one row. Rerunning this
        // overwrites the stored hash instead of adding a second row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal is the same string passed as the first hash after the delegate below.
        // Change one without the other and they no longer agree.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c831c7cd01cfecd9e711d1870b7b354')");
      }

      @Override
      public void b(g_2 _db) {
        // All three tables are dropped before the entries of h are told. Each listener then sees
        // the database with the tables already removed.
        _db.execSQL("DROP TABLE IF EXISTS `user_info`");
        _db.execSQL("DROP TABLE IF EXISTS `card_info`");
        _db.execSQL("DROP TABLE IF EXISTS `home_info`");
        // h may be null, in which case there is no one to notify. The size is read once, so
        // entries added during the loop are not visited.
        if (WespoDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = WespoDatabase_Impl.this.h.size(); _i < _size; _i++) {
            WespoDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(g_2 _db) {
        // Same null-guarded pass over h, calling a() on each entry instead of b().
        if (WespoDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = WespoDatabase_Impl.this.h.size(); _i < _size; _i++) {
            WespoDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        // a is assigned before v(_db) and before the h entries run. Anything that reads a during
        // those steps then already sees this connection.
        WespoDatabase_Impl.this.a = _db;
        WespoDatabase_Impl.this.v(_db);
        if (WespoDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = WespoDatabase_Impl.this.h.size(); _i < _size; _i++) {
            WespoDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public void f(g_2 _db) {
        c_2.a(_db);
      }

      // Compares each table as read from the database with the expected shape, in the order
      // user_info, card_info, home_info. The first mismatch returns false at once, so later tables
      // are not inspected on that pass.
      @Override
      protected r_2.b_2 g(g_2 _db) {
        // The capacity equals the column count: 2 here, 10 for card_info, 65 for home_info.
        final HashMap<String, f_2.a_2> _columnsUserInfo = new HashMap<String, f_2.a_2>(2);
        // Third argument is true exactly on the columns declared NOT NULL. Fourth is 1 only on the
        // PRIMARY KEY column (access_token here) and 0 elsewhere.
        _columnsUserInfo.put("user_status", new f_2.a_2("user_status", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("access_token", new f_2.a_2("access_token", "TEXT", true, 1, null, 1));
        final HashSet<f_2.b_2> _foreignKeysUserInfo = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesUserInfo = new HashSet<f_2.d_2>(0);
        final f_2 _infoUserInfo = new f_2("user_info", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        // The actual table shape is read from _db and compared with equals. Any difference in a
        // column's type, nullability or key position counts as a mismatch.
        final f_2 _existingUserInfo = f_2.a(_db, "user_info");
        if (!_infoUserInfo.equals(_existingUserInfo)) {
          // The message names the table and its entity class, then prints the expected and found
          // descriptions so the differing column can be spotted.
          return new r_2.b_2(false, "user_info(jp.co.selvibex.wespo.model.entity.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        final HashMap<String, f_2.a_2> _columnsCardInfo = new HashMap<String, f_2.a_2>(10);
        // kg_cd is the only column here with key position 1, matching PRIMARY KEY(`kg_cd`).
        _columnsCardInfo.put("kg_cd", new f_2.a_2("kg_cd", "TEXT", true, 1, null, 1));
        _columnsCardInfo.put("card_number", new f_2.a_2("card_number", "TEXT", true, 0, null, 1));
        _columnsCardInfo.put("card_status", new f_2.a_2("card_status", "INTEGER", true, 0, null, 1));
        _columnsCardInfo.put("card_name", new f_2.a_2("card_name", "TEXT", true, 0, null, 1));
        _columnsCardInfo.put("is_wester", new f_2.a_2("is_wester", "INTEGER", true, 0, null, 1));
        // From card_rank onward the columns are nullable, matching the CREATE statement, where
        // they carry no NOT NULL.
        _columnsCardInfo.put("card_rank", new f_2.a_2("card_rank", "TEXT", false, 0, null, 1));
        _columnsCardInfo.put("card_image_path", new f_2.a_2("card_image_path", "TEXT", false, 0, null, 1));
        _columnsCardInfo.put("jwest_status", new f_2.a_2("jwest_status", "INTEGER", false, 0, null, 1));
        _columnsCardInfo.put("originator_ids", new f_2.a_2("originator_ids", "TEXT", false, 0, null, 1));
        _columnsCardInfo.put("level", new f_2.a_2("level", "INTEGER", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysCardInfo = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesCardInfo = new HashSet<f_2.d_2>(0);
        final f_2 _infoCardInfo = new f_2("card_info", _columnsCardInfo, _foreignKeysCardInfo, _indicesCardInfo);
        final f_2 _existingCardInfo = f_2.a(_db, "card_info");
        if (!_infoCardInfo.equals(_existingCardInfo)) {
          return new r_2.b_2(false, "card_info(jp.co.selvibex.wespo.model.entity.CardInfo).\n"
                  + " Expected:\n" + _infoCardInfo + "\n"
                  + " Found:\n" + _existingCardInfo);
        }
        final HashMap<String, f_2.a_2> _columnsHomeInfo = new HashMap<String, f_2.a_2>(65);
        _columnsHomeInfo.put("last_update_at", new f_2.a_2("last_update_at", "TEXT", true, 0, null, 1));
        // originator_id is the key column of home_info, matching PRIMARY KEY(`originator_id`).
        _columnsHomeInfo.put("originator_id", new f_2.a_2("originator_id", "INTEGER", true, 1, null, 1));
        _columnsHomeInfo.put("has_multi_sc", new f_2.a_2("has_multi_sc", "INTEGER", true, 0, null, 1));
        _columnsHomeInfo.put("bg_img_path", new f_2.a_2("bg_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("hd_img_path", new f_2.a_2("hd_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("hamburger_icon_img_path", new f_2.a_2("hamburger_icon_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("hamburger_icon_with_badge_img_path", new f_2.a_2("hamburger_icon_with_badge_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("brand_logo_img_path", new f_2.a_2("brand_logo_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("originator_toggle_img_path", new f_2.a_2("originator_toggle_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("originator_toggle_text_color", new f_2.a_2("originator_toggle_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("originator_toggle_shadow_color", new f_2.a_2("originator_toggle_shadow_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("rank_bar_bg_img_path", new f_2.a_2("rank_bar_bg_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("rank_bar_text_color", new f_2.a_2("rank_bar_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("rank_bar_info_img_path", new f_2.a_2("rank_bar_info_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("rank_bar_next_img_path", new f_2.a_2("rank_bar_next_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("banner_shadow_color", new f_2.a_2("banner_shadow_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_title_color", new f_2.a_2("topics_title_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_bg_color", new f_2.a_2("topics_category_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_border_color", new f_2.a_2("topics_category_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_text_color", new f_2.a_2("topics_category_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_shadow_color", new f_2.a_2("topics_category_shadow_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_unselected_bg_color", new f_2.a_2("topics_category_unselected_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_unselected_border_color", new f_2.a_2("topics_category_unselected_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_unselected_text_color", new f_2.a_2("topics_category_unselected_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_unselected_shadow_color", new f_2.a_2("topics_category_unselected_shadow_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_filter_on_img_path", new f_2.a_2("topics_category_filter_on_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_filter_off_img_path", new f_2.a_2("topics_category_filter_off_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_bookmark_on_img_path", new f_2.a_2("topics_category_bookmark_on_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_category_bookmark_off_img_path", new f_2.a_2("topics_category_bookmark_off_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_search_bar_bg_color", new f_2.a_2("topics_search_bar_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_search_tag_bg_color", new f_2.a_2("topics_search_tag_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_search_tag_text_color", new f_2.a_2("topics_search_tag_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_search_tag_border_color", new f_2.a_2("topics_search_tag_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_search_tag_close_img_path", new f_2.a_2("topics_search_tag_close_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_new_icon_bg_color", new f_2.a_2("topics_article_new_icon_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_new_icon_border_color", new f_2.a_2("topics_article_new_icon_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_new_icon_text_color", new f_2.a_2("topics_article_new_icon_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_sc_tag_bg_color", new f_2.a_2("topics_article_sc_tag_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_sc_tag_border_color", new f_2.a_2("topics_article_sc_tag_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_sc_tag_text_color", new f_2.a_2("topics_article_sc_tag_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_title_text_color", new f_2.a_2("topics_article_title_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_article_date_text_color", new f_2.a_2("topics_article_date_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_empty_img_path", new f_2.a_2("topics_empty_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_empty_title_text_color", new f_2.a_2("topics_empty_title_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_empty_message_text_color", new f_2.a_2("topics_empty_message_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_more_button_bg_color", new f_2.a_2("topics_more_button_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_more_button_border_color", new f_2.a_2("topics_more_button_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_more_button_shadow_color", new f_2.a_2("topics_more_button_shadow_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("topics_more_button_text_color", new f_2.a_2("topics_more_button_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("etc_text_color", new f_2.a_2("etc_text_color", "TEXT", false, 0, null, 1));
        // Besides the key, only last_update_at, has_multi_sc and this column are NOT NULL. Every
        // other home_info column is nullable.
        _columnsHomeInfo.put("loading_icon_color_type", new f_2.a_2("loading_icon_color_type", "INTEGER", true, 0, null, 1));
        _columnsHomeInfo.put("service_open_img_path", new f_2.a_2("service_open_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("service_close_img_path", new f_2.a_2("service_close_img_path", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_title_color", new f_2.a_2("staff_start_title_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_url_color", new f_2.a_2("staff_start_url_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_shadow_color", new f_2.a_2("staff_start_shadow_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_new_icon_bg_color", new f_2.a_2("staff_start_new_icon_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_new_icon_text_color", new f_2.a_2("staff_start_new_icon_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_new_icon_border_color", new f_2.a_2("staff_start_new_icon_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_sc_tag_bg_color", new f_2.a_2("staff_start_sc_tag_bg_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_sc_tag_text_color", new f_2.a_2("staff_start_sc_tag_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_sc_tag_border_color", new f_2.a_2("staff_start_sc_tag_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("staff_start_publish_date_text_color", new f_2.a_2("staff_start_publish_date_text_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("reward_card_border_color", new f_2.a_2("reward_card_border_color", "TEXT", false, 0, null, 1));
        _columnsHomeInfo.put("reward_card_shadow_color", new f_2.a_2("reward_card_shadow_color", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysHomeInfo = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesHomeInfo = new HashSet<f_2.d_2>(0);
        final f_2 _infoHomeInfo = new f_2("home_info", _columnsHomeInfo, _foreignKeysHomeInfo, _indicesHomeInfo);
        final f_2 _existingHomeInfo = f_2.a(_db, "home_info");
        if (!_infoHomeInfo.equals(_existingHomeInfo)) {
          return new r_2.b_2(false, "home_info(jp.co.selvibex.wespo.model.entity.HomeInfo).\n"
                  + " Expected:\n" + _infoHomeInfo + "\n"
                  + " Found:\n" + _existingHomeInfo);
        }
        // Reached only when all three tables matched, so the message is null.
        return new r_2.b_2(true, null);
      }
    }, "5c831c7cd01cfecd9e711d1870b7b354", "4515fd6d7772b90b91ba9330d8da88e2");
    // The open callback built above is wired into the helper configuration along with config.b and
    // config.c. The helper itself comes from the factory in config.a.
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
    final h_2 _helper = config.a.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<r0.b_2> j(
      Map<Class<? extends r0.a_2>, r0.a_2> autoMigrationSpecs) {
    // No entries are returned, whatever autoMigrationSpecs holds. The argument is not read.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends r0.a_2>> o() {
    // Always an empty set.
    final HashSet<Class<? extends r0.a_2>> _specsSet = new HashSet<Class<? extends r0.a_2>>();
    return _specsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    // Keys are the DAO interfaces, values come from each implementation. CouponDao is paired with
    // HomeInfoDaoImpl's converters, consistent with getCouponDao building a HomeInfoDaoImpl.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CouponDao.class, HomeInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserInfoDao.class, UserInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CardInfoDao.class, CardInfoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
