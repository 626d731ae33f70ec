/*
 * Persists HomeInfo records in the SQLite table home_info through the Room runtime and reads one
 * back. Writes go through two entity adapters that bind the record's 65 fields to positional
 * placeholders, and through two shared delete statements. Reads use pooled queries whose cursors
 * are mapped back by column name. Every write method opens its own transaction on the single
 * RoomDatabase given to the constructor, and endTransaction in a finally block either commits it
 * or rolls it back. The bind order in both adapters and the argument order of the HomeInfo
 * constructor call in get must stay aligned with the column lists in the SQL strings.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import jp.co.selvibex.wespo.model.entity.HomeInfo;

/**
 * Implements HomeInfoDao with explicit SQL against the Room runtime. The constructor builds all
 * four write statements once, and each public method either runs one of them inside a transaction
 * or issues a read query. Every field is final and set in the constructor, so all changing state
 * lives in the database itself.
 */
public final class HomeInfoDaoImpl implements HomeInfoDao {
    /**
     * The database every method runs against. It supplies the transactions, the
     * suspending-transaction guard and the connection on which the adapters, the shared statements
     * and the read queries execute.
     */
    private final RoomDatabase database;

    /**
     * Inserts one HomeInfo row with INSERT OR IGNORE. A row that would break a uniqueness or
     * primary-key constraint is skipped without an exception, and the existing row is left
     * unchanged.
     */
    private final EntityInsertionAdapter<HomeInfo> insertAdapter;

    /**
     * Rewrites every column of the rows whose originator_id equals the entity's own originator id.
     * Because of UPDATE OR ABORT, a constraint violation throws and undoes that one statement.
     */
    private final EntityDeletionOrUpdateAdapter<HomeInfo> updateAdapter;

    /**
     * Compiled once and reused. It deletes every row whose originator_id differs from the bound
     * argument, which keeps only the rows belonging to that one originator.
     */
    private final SharedSQLiteStatement deleteExceptOriginatorStatement;

    /**
     * Compiled once and reused. It removes every row of home_info with no condition.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Builds the four write statements once per DAO instance, each bound to the given database.
     * The methods below only acquire, bind and execute them, so the SQL text is fixed for the life
     * of this object.
     */
    public HomeInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        // The anonymous adapter pairs a fixed INSERT statement with a bind method. The bind method
        // copies each HomeInfo getter into the placeholder at the matching position.
        this.insertAdapter = new EntityInsertionAdapter<HomeInfo>(database) {
            @Override
            public String createQuery() {
                // The statement has sixty-five columns and sixty-five placeholders. The n-th
                // column in this list receives the value bound at index n in bind below, so
                // adding, removing or reordering a column must be done in both places. OR IGNORE
                // means a conflicting insert raises no error and changes nothing.
                return "INSERT OR IGNORE INTO `home_info` (`last_update_at`,`originator_id`,`has_multi_sc`,`bg_img_path`,`hd_img_path`,`hamburger_icon_img_path`,`hamburger_icon_with_badge_img_path`,`brand_logo_img_path`,`originator_toggle_img_path`,`originator_toggle_text_color`,`originator_toggle_shadow_color`,`rank_bar_bg_img_path`,`rank_bar_text_color`,`rank_bar_info_img_path`,`rank_bar_next_img_path`,`banner_shadow_color`,`topics_title_color`,`topics_category_bg_color`,`topics_category_border_color`,`topics_category_text_color`,`topics_category_shadow_color`,`topics_category_unselected_bg_color`,`topics_category_unselected_border_color`,`topics_category_unselected_text_color`,`topics_category_unselected_shadow_color`,`topics_category_filter_on_img_path`,`topics_category_filter_off_img_path`,`topics_category_bookmark_on_img_path`,`topics_category_bookmark_off_img_path`,`topics_search_bar_bg_color`,`topics_search_tag_bg_color`,`topics_search_tag_text_color`,`topics_search_tag_border_color`,`topics_search_tag_close_img_path`,`topics_article_new_icon_bg_color`,`topics_article_new_icon_border_color`,`topics_article_new_icon_text_color`,`topics_article_sc_tag_bg_color`,`topics_article_sc_tag_border_color`,`topics_article_sc_tag_text_color`,`topics_article_title_text_color`,`topics_article_date_text_color`,`topics_empty_img_path`,`topics_empty_title_text_color`,`topics_empty_message_text_color`,`topics_more_button_bg_color`,`topics_more_button_border_color`,`topics_more_button_shadow_color`,`topics_more_button_text_color`,`etc_text_color`,`loading_icon_color_type`,`service_open_img_path`,`service_close_img_path`,`staff_start_title_color`,`staff_start_url_color`,`staff_start_shadow_color`,`staff_start_new_icon_bg_color`,`staff_start_new_icon_text_color`,`staff_start_new_icon_border_color`,`staff_start_sc_tag_bg_color`,`staff_start_sc_tag_text_color`,`staff_start_sc_tag_border_color`,`staff_start_publish_date_text_color`,`reward_card_border_color`,`reward_card_shadow_color`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Copies a HomeInfo into the statement by position, at indices 1 through 65, in the
            // column order of the INSERT. Each string getter is checked first, so a null value is
            // written with bindNull and stored as SQL NULL instead of being passed to bindString.
            @Override()
            public void bind(SupportSQLiteStatement stmt, HomeInfo value) {
                // last_update_at is the first column, so it goes to index 1. A null value is
                // stored as SQL NULL, not as an empty string.
                if (value.getLastUpdateAt() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getLastUpdateAt());
                }
                // originator_id is bound as a number without any null check, unlike the string
                // columns. The update adapter later binds this same value a second time to find
                // the row it rewrites.
                stmt.bindLong(2, value.getOriginatorId());
                // SQLite has no boolean type, so has_multi_sc is stored as an integer: true
                // becomes 1 and false becomes 0. The get method turns any nonzero value back into
                // true.
                final int tmp = (value.getHasMultiSc() ? 1 : 0);
                stmt.bindLong(3, tmp);
                // From here on, each string field follows the same null-or-string pattern at the
                // next index. For example, bg_img_path is the fourth column and binds at 4, and
                // hd_img_path binds at 5.
                if (value.getBgImgPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBgImgPath());
                }
                if (value.getHdImgPath() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getHdImgPath());
                }
                if (value.getHamburgerIconImgPath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getHamburgerIconImgPath());
                }
                if (value.getHamburgerIconWithBadgeImgPath() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getHamburgerIconWithBadgeImgPath());
                }
                if (value.getBrandLogoImgPath() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getBrandLogoImgPath());
                }
                if (value.getOriginatorToggleImgPath() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getOriginatorToggleImgPath());
                }
                if (value.getOriginatorToggleTextColor() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getOriginatorToggleTextColor());
                }
                if (value.getOriginatorToggleShadowColor() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getOriginatorToggleShadowColor());
                }
                // rank_bar_bg_img_path is the twelfth column in the INSERT list. The four rank bar
                // values occupy indices 12 to 15, in the same order as their columns.
                if (value.getRankBarBgImgPath() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getRankBarBgImgPath());
                }
                if (value.getRankBarTextColor() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getRankBarTextColor());
                }
                if (value.getRankBarInfoImgPath() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getRankBarInfoImgPath());
                }
                if (value.getRankBarNextImgPath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getRankBarNextImgPath());
                }
                if (value.getBannerShadowColor() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getBannerShadowColor());
                }
                // The topics values start here at index 17 and run through index 49 with
                // topics_more_button_text_color. They follow the column list in exactly the order
                // of the INSERT string.
                if (value.getTopicsTitleColor() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getTopicsTitleColor());
                }
                if (value.getTopicsCategoryBgColor() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getTopicsCategoryBgColor());
                }
                if (value.getTopicsCategoryBorderColor() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getTopicsCategoryBorderColor());
                }
                if (value.getTopicsCategoryTextColor() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getTopicsCategoryTextColor());
                }
                if (value.getTopicsCategoryShadowColor() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getTopicsCategoryShadowColor());
                }
                if (value.getTopicsCategoryUnselectedBgColor() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getTopicsCategoryUnselectedBgColor());
                }
                if (value.getTopicsCategoryUnselectedBorderColor() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getTopicsCategoryUnselectedBorderColor());
                }
                if (value.getTopicsCategoryUnselectedTextColor() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getTopicsCategoryUnselectedTextColor());
                }
                if (value.getTopicsCategoryUnselectedShadowColor() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.getTopicsCategoryUnselectedShadowColor());
                }
                // The filter and bookmark image paths occupy indices 26 to 29, which are columns
                // 26 to 29 of the INSERT list.
                if (value.getTopicsCategoryFilterOnImgPath() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getTopicsCategoryFilterOnImgPath());
                }
                if (value.getTopicsCategoryFilterOffImgPath() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getTopicsCategoryFilterOffImgPath());
                }
                if (value.getTopicsCategoryBookmarkOnImgPath() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.getTopicsCategoryBookmarkOnImgPath());
                }
                if (value.getTopicsCategoryBookmarkOffImgPath() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getTopicsCategoryBookmarkOffImgPath());
                }
                if (value.getTopicsSearchBarBgColor() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, value.getTopicsSearchBarBgColor());
                }
                if (value.getTopicsSearchTagBgColor() == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, value.getTopicsSearchTagBgColor());
                }
                if (value.getTopicsSearchTagTextColor() == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindString(32, value.getTopicsSearchTagTextColor());
                }
                if (value.getTopicsSearchTagBorderColor() == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindString(33, value.getTopicsSearchTagBorderColor());
                }
                if (value.getTopicsSearchTagCloseImgPath() == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, value.getTopicsSearchTagCloseImgPath());
                }
                if (value.getTopicsArticleNewIconBgColor() == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindString(35, value.getTopicsArticleNewIconBgColor());
                }
                if (value.getTopicsArticleNewIconBorderColor() == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindString(36, value.getTopicsArticleNewIconBorderColor());
                }
                if (value.getTopicsArticleNewIconTextColor() == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindString(37, value.getTopicsArticleNewIconTextColor());
                }
                if (value.getTopicsArticleScTagBgColor() == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindString(38, value.getTopicsArticleScTagBgColor());
                }
                if (value.getTopicsArticleScTagBorderColor() == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindString(39, value.getTopicsArticleScTagBorderColor());
                }
                if (value.getTopicsArticleScTagTextColor() == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, value.getTopicsArticleScTagTextColor());
                }
                if (value.getTopicsArticleTitleTextColor() == null) {
                    stmt.bindNull(41);
                } else {
                    stmt.bindString(41, value.getTopicsArticleTitleTextColor());
                }
                if (value.getTopicsArticleDateTextColor() == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindString(42, value.getTopicsArticleDateTextColor());
                }
                if (value.getTopicsEmptyImgPath() == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindString(43, value.getTopicsEmptyImgPath());
                }
                if (value.getTopicsEmptyTitleTextColor() == null) {
                    stmt.bindNull(44);
                } else {
                    stmt.bindString(44, value.getTopicsEmptyTitleTextColor());
                }
                if (value.getTopicsEmptyMessageTextColor() == null) {
                    stmt.bindNull(45);
                } else {
                    stmt.bindString(45, value.getTopicsEmptyMessageTextColor());
                }
                if (value.getTopicsMoreButtonBgColor() == null) {
                    stmt.bindNull(46);
                } else {
                    stmt.bindString(46, value.getTopicsMoreButtonBgColor());
                }
                if (value.getTopicsMoreButtonBorderColor() == null) {
                    stmt.bindNull(47);
                } else {
                    stmt.bindString(47, value.getTopicsMoreButtonBorderColor());
                }
                if (value.getTopicsMoreButtonShadowColor() == null) {
                    stmt.bindNull(48);
                } else {
                    stmt.bindString(48, value.getTopicsMoreButtonShadowColor());
                }
                if (value.getTopicsMoreButtonTextColor() == null) {
                    stmt.bindNull(49);
                } else {
                    stmt.bindString(49, value.getTopicsMoreButtonTextColor());
                }
                // etc_text_color sits at index 50. It is the last string before the one numeric
                // column in the middle of the list.
                if (value.getEtcTextColor() == null) {
                    stmt.bindNull(50);
                } else {
                    stmt.bindString(50, value.getEtcTextColor());
                }
                // loading_icon_color_type at index 51 is bound as a number with no null check,
                // like originator_id. It is the third and last non-string value in the record; the
                // other two are at indices 2 and 3.
                stmt.bindLong(51, value.getLoadingIconColorType());
                if (value.getServiceOpenImgPath() == null) {
                    stmt.bindNull(52);
                } else {
                    stmt.bindString(52, value.getServiceOpenImgPath());
                }
                if (value.getServiceCloseImgPath() == null) {
                    stmt.bindNull(53);
                } else {
                    stmt.bindString(53, value.getServiceCloseImgPath());
                }
                // The staff_start values fill indices 54 to 63, matching the column order in the
                // INSERT.
                if (value.getStaffStartTitleColor() == null) {
                    stmt.bindNull(54);
                } else {
                    stmt.bindString(54, value.getStaffStartTitleColor());
                }
                if (value.getStaffStartUrlColor() == null) {
                    stmt.bindNull(55);
                } else {
                    stmt.bindString(55, value.getStaffStartUrlColor());
                }
                if (value.getStaffStartShadowColor() == null) {
                    stmt.bindNull(56);
                } else {
                    stmt.bindString(56, value.getStaffStartShadowColor());
                }
                if (value.getStaffStartNewIconBgColor() == null) {
                    stmt.bindNull(57);
                } else {
                    stmt.bindString(57, value.getStaffStartNewIconBgColor());
                }
                if (value.getStaffStartNewIconTextColor() == null) {
                    stmt.bindNull(58);
                } else {
                    stmt.bindString(58, value.getStaffStartNewIconTextColor());
                }
                if (value.getStaffStartNewIconBorderColor() == null) {
                    stmt.bindNull(59);
                } else {
                    stmt.bindString(59, value.getStaffStartNewIconBorderColor());
                }
                if (value.getStaffStartScTagBgColor() == null) {
                    stmt.bindNull(60);
                } else {
                    stmt.bindString(60, value.getStaffStartScTagBgColor());
                }
                if (value.getStaffStartScTagTextColor() == null) {
                    stmt.bindNull(61);
                } else {
                    stmt.bindString(61, value.getStaffStartScTagTextColor());
                }
                if (value.getStaffStartScTagBorderColor() == null) {
                    stmt.bindNull(62);
                } else {
                    stmt.bindString(62, value.getStaffStartScTagBorderColor());
                }
                if (value.getStaffStartPublishDateTextColor() == null) {
                    stmt.bindNull(63);
                } else {
                    stmt.bindString(63, value.getStaffStartPublishDateTextColor());
                }
                // The two reward_card colors are the last columns, at indices 64 and 65. Index 65
                // must remain the final placeholder because the statement lists exactly 65 of
                // them; binding a higher index would not match any placeholder.
                if (value.getRewardCardBorderColor() == null) {
                    stmt.bindNull(64);
                } else {
                    stmt.bindString(64, value.getRewardCardBorderColor());
                }
                if (value.getRewardCardShadowColor() == null) {
                    stmt.bindNull(65);
                } else {
                    stmt.bindString(65, value.getRewardCardShadowColor());
                }
            }
        };
        // The update adapter reuses the insert adapter's positional layout for indices 1 to 65. It
        // adds index 66 for the WHERE clause, so the two bind methods must change together
        // whenever a column changes.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<HomeInfo>(database) {
            @Override
            public String createQuery() {
                // Every column is set, including originator_id itself, and the row is matched by
                // originator_id = ?. Both placeholders receive the same value, so update cannot
                // move a row to a new originator. For example, an entity with originator id 7
                // rewrites the rows already holding 7 and changes nothing if there are none. OR
                // ABORT rolls back only this statement on a constraint violation and raises an
                // exception.
                return "UPDATE OR ABORT `home_info` SET `last_update_at` = ?,`originator_id` = ?,`has_multi_sc` = ?,`bg_img_path` = ?,`hd_img_path` = ?,`hamburger_icon_img_path` = ?,`hamburger_icon_with_badge_img_path` = ?,`brand_logo_img_path` = ?,`originator_toggle_img_path` = ?,`originator_toggle_text_color` = ?,`originator_toggle_shadow_color` = ?,`rank_bar_bg_img_path` = ?,`rank_bar_text_color` = ?,`rank_bar_info_img_path` = ?,`rank_bar_next_img_path` = ?,`banner_shadow_color` = ?,`topics_title_color` = ?,`topics_category_bg_color` = ?,`topics_category_border_color` = ?,`topics_category_text_color` = ?,`topics_category_shadow_color` = ?,`topics_category_unselected_bg_color` = ?,`topics_category_unselected_border_color` = ?,`topics_category_unselected_text_color` = ?,`topics_category_unselected_shadow_color` = ?,`topics_category_filter_on_img_path` = ?,`topics_category_filter_off_img_path` = ?,`topics_category_bookmark_on_img_path` = ?,`topics_category_bookmark_off_img_path` = ?,`topics_search_bar_bg_color` = ?,`topics_search_tag_bg_color` = ?,`topics_search_tag_text_color` = ?,`topics_search_tag_border_color` = ?,`topics_search_tag_close_img_path` = ?,`topics_article_new_icon_bg_color` = ?,`topics_article_new_icon_border_color` = ?,`topics_article_new_icon_text_color` = ?,`topics_article_sc_tag_bg_color` = ?,`topics_article_sc_tag_border_color` = ?,`topics_article_sc_tag_text_color` = ?,`topics_article_title_text_color` = ?,`topics_article_date_text_color` = ?,`topics_empty_img_path` = ?,`topics_empty_title_text_color` = ?,`topics_empty_message_text_color` = ?,`topics_more_button_bg_color` = ?,`topics_more_button_border_color` = ?,`topics_more_button_shadow_color` = ?,`topics_more_button_text_color` = ?,`etc_text_color` = ?,`loading_icon_color_type` = ?,`service_open_img_path` = ?,`service_close_img_path` = ?,`staff_start_title_color` = ?,`staff_start_url_color` = ?,`staff_start_shadow_color` = ?,`staff_start_new_icon_bg_color` = ?,`staff_start_new_icon_text_color` = ?,`staff_start_new_icon_border_color` = ?,`staff_start_sc_tag_bg_color` = ?,`staff_start_sc_tag_text_color` = ?,`staff_start_sc_tag_border_color` = ?,`staff_start_publish_date_text_color` = ?,`reward_card_border_color` = ?,`reward_card_shadow_color` = ? WHERE `originator_id` = ?";
            }

            // Binds the SET values at 1 to 65 with the same order and null handling as the insert
            // bind. It then binds the key for the WHERE clause as the last step.
            @Override()
            public void bind(SupportSQLiteStatement stmt, HomeInfo value) {
                if (value.getLastUpdateAt() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getLastUpdateAt());
                }
                // Index 2 sets originator_id to the entity's id. The same value is bound again at
                // 66 as the match key, so the key column is effectively left as it was.
                stmt.bindLong(2, value.getOriginatorId());
                // Uses the same 1/0 encoding as on insert, so an updated row reads back the same
                // way as an inserted one.
                final int tmp = (value.getHasMultiSc() ? 1 : 0);
                stmt.bindLong(3, tmp);
                if (value.getBgImgPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBgImgPath());
                }
                if (value.getHdImgPath() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getHdImgPath());
                }
                if (value.getHamburgerIconImgPath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getHamburgerIconImgPath());
                }
                if (value.getHamburgerIconWithBadgeImgPath() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getHamburgerIconWithBadgeImgPath());
                }
                if (value.getBrandLogoImgPath() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getBrandLogoImgPath());
                }
                if (value.getOriginatorToggleImgPath() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getOriginatorToggleImgPath());
                }
                if (value.getOriginatorToggleTextColor() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getOriginatorToggleTextColor());
                }
                if (value.getOriginatorToggleShadowColor() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getOriginatorToggleShadowColor());
                }
                if (value.getRankBarBgImgPath() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getRankBarBgImgPath());
                }
                if (value.getRankBarTextColor() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getRankBarTextColor());
                }
                if (value.getRankBarInfoImgPath() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getRankBarInfoImgPath());
                }
                if (value.getRankBarNextImgPath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getRankBarNextImgPath());
                }
                if (value.getBannerShadowColor() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getBannerShadowColor());
                }
                if (value.getTopicsTitleColor() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getTopicsTitleColor());
                }
                if (value.getTopicsCategoryBgColor() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getTopicsCategoryBgColor());
                }
                if (value.getTopicsCategoryBorderColor() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getTopicsCategoryBorderColor());
                }
                if (value.getTopicsCategoryTextColor() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getTopicsCategoryTextColor());
                }
                if (value.getTopicsCategoryShadowColor() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getTopicsCategoryShadowColor());
                }
                if (value.getTopicsCategoryUnselectedBgColor() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getTopicsCategoryUnselectedBgColor());
                }
                if (value.getTopicsCategoryUnselectedBorderColor() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getTopicsCategoryUnselectedBorderColor());
                }
                if (value.getTopicsCategoryUnselectedTextColor() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getTopicsCategoryUnselectedTextColor());
                }
                if (value.getTopicsCategoryUnselectedShadowColor() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.getTopicsCategoryUnselectedShadowColor());
                }
                if (value.getTopicsCategoryFilterOnImgPath() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getTopicsCategoryFilterOnImgPath());
                }
                if (value.getTopicsCategoryFilterOffImgPath() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getTopicsCategoryFilterOffImgPath());
                }
                if (value.getTopicsCategoryBookmarkOnImgPath() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.getTopicsCategoryBookmarkOnImgPath());
                }
                if (value.getTopicsCategoryBookmarkOffImgPath() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getTopicsCategoryBookmarkOffImgPath());
                }
                if (value.getTopicsSearchBarBgColor() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, value.getTopicsSearchBarBgColor());
                }
                if (value.getTopicsSearchTagBgColor() == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, value.getTopicsSearchTagBgColor());
                }
                if (value.getTopicsSearchTagTextColor() == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindString(32, value.getTopicsSearchTagTextColor());
                }
                if (value.getTopicsSearchTagBorderColor() == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindString(33, value.getTopicsSearchTagBorderColor());
                }
                if (value.getTopicsSearchTagCloseImgPath() == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, value.getTopicsSearchTagCloseImgPath());
                }
                if (value.getTopicsArticleNewIconBgColor() == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindString(35, value.getTopicsArticleNewIconBgColor());
                }
                if (value.getTopicsArticleNewIconBorderColor() == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindString(36, value.getTopicsArticleNewIconBorderColor());
                }
                if (value.getTopicsArticleNewIconTextColor() == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindString(37, value.getTopicsArticleNewIconTextColor());
                }
                if (value.getTopicsArticleScTagBgColor() == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindString(38, value.getTopicsArticleScTagBgColor());
                }
                if (value.getTopicsArticleScTagBorderColor() == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindString(39, value.getTopicsArticleScTagBorderColor());
                }
                if (value.getTopicsArticleScTagTextColor() == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, value.getTopicsArticleScTagTextColor());
                }
                if (value.getTopicsArticleTitleTextColor() == null) {
                    stmt.bindNull(41);
                } else {
                    stmt.bindString(41, value.getTopicsArticleTitleTextColor());
                }
                if (value.getTopicsArticleDateTextColor() == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindString(42, value.getTopicsArticleDateTextColor());
                }
                if (value.getTopicsEmptyImgPath() == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindString(43, value.getTopicsEmptyImgPath());
                }
                if (value.getTopicsEmptyTitleTextColor() == null) {
                    stmt.bindNull(44);
                } else {
                    stmt.bindString(44, value.getTopicsEmptyTitleTextColor());
                }
                if (value.getTopicsEmptyMessageTextColor() == null) {
                    stmt.bindNull(45);
                } else {
                    stmt.bindString(45, value.getTopicsEmptyMessageTextColor());
                }
                if (value.getTopicsMoreButtonBgColor() == null) {
                    stmt.bindNull(46);
                } else {
                    stmt.bindString(46, value.getTopicsMoreButtonBgColor());
                }
                if (value.getTopicsMoreButtonBorderColor() == null) {
                    stmt.bindNull(47);
                } else {
                    stmt.bindString(47, value.getTopicsMoreButtonBorderColor());
                }
                if (value.getTopicsMoreButtonShadowColor() == null) {
                    stmt.bindNull(48);
                } else {
                    stmt.bindString(48, value.getTopicsMoreButtonShadowColor());
                }
                if (value.getTopicsMoreButtonTextColor() == null) {
                    stmt.bindNull(49);
                } else {
                    stmt.bindString(49, value.getTopicsMoreButtonTextColor());
                }
                if (value.getEtcTextColor() == null) {
                    stmt.bindNull(50);
                } else {
                    stmt.bindString(50, value.getEtcTextColor());
                }
                // The numeric column is bound at index 51, as on insert, again without a null
                // check.
                stmt.bindLong(51, value.getLoadingIconColorType());
                if (value.getServiceOpenImgPath() == null) {
                    stmt.bindNull(52);
                } else {
                    stmt.bindString(52, value.getServiceOpenImgPath());
                }
                if (value.getServiceCloseImgPath() == null) {
                    stmt.bindNull(53);
                } else {
                    stmt.bindString(53, value.getServiceCloseImgPath());
                }
                if (value.getStaffStartTitleColor() == null) {
                    stmt.bindNull(54);
                } else {
                    stmt.bindString(54, value.getStaffStartTitleColor());
                }
                if (value.getStaffStartUrlColor() == null) {
                    stmt.bindNull(55);
                } else {
                    stmt.bindString(55, value.getStaffStartUrlColor());
                }
                if (value.getStaffStartShadowColor() == null) {
                    stmt.bindNull(56);
                } else {
                    stmt.bindString(56, value.getStaffStartShadowColor());
                }
                if (value.getStaffStartNewIconBgColor() == null) {
                    stmt.bindNull(57);
                } else {
                    stmt.bindString(57, value.getStaffStartNewIconBgColor());
                }
                if (value.getStaffStartNewIconTextColor() == null) {
                    stmt.bindNull(58);
                } else {
                    stmt.bindString(58, value.getStaffStartNewIconTextColor());
                }
                if (value.getStaffStartNewIconBorderColor() == null) {
                    stmt.bindNull(59);
                } else {
                    stmt.bindString(59, value.getStaffStartNewIconBorderColor());
                }
                if (value.getStaffStartScTagBgColor() == null) {
                    stmt.bindNull(60);
                } else {
                    stmt.bindString(60, value.getStaffStartScTagBgColor());
                }
                if (value.getStaffStartScTagTextColor() == null) {
                    stmt.bindNull(61);
                } else {
                    stmt.bindString(61, value.getStaffStartScTagTextColor());
                }
                if (value.getStaffStartScTagBorderColor() == null) {
                    stmt.bindNull(62);
                } else {
                    stmt.bindString(62, value.getStaffStartScTagBorderColor());
                }
                if (value.getStaffStartPublishDateTextColor() == null) {
                    stmt.bindNull(63);
                } else {
                    stmt.bindString(63, value.getStaffStartPublishDateTextColor());
                }
                if (value.getRewardCardBorderColor() == null) {
                    stmt.bindNull(64);
                } else {
                    stmt.bindString(64, value.getRewardCardBorderColor());
                }
                if (value.getRewardCardShadowColor() == null) {
                    stmt.bindNull(65);
                } else {
                    stmt.bindString(65, value.getRewardCardShadowColor());
                }
                // Index 66 is the WHERE originator_id = ? placeholder, the sixty-sixth and final
                // one in the UPDATE string. Binding the entity's id both here and at index 2 means
                // the update never changes which originator a row belongs to.
                stmt.bindLong(66, value.getOriginatorId());
            }
        };
        // A shared delete statement with a single argument, bound on each call by
        // deleteExceptOriginator.
        this.deleteExceptOriginatorStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Under SQL comparison rules, a row whose originator_id is NULL makes != yield
                // NULL, so that row is not deleted. With argument 3, rows holding 1 and 5 are
                // removed and rows holding 3 stay.
                final String _query = "delete from home_info where originator_id != ?";
                return _query;
            }
        };
        // A shared statement without arguments; each call of deleteAll reuses it.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so the table is emptied. Running it on an already
                // empty table is not an error and simply removes nothing.
                final String _query = "delete from home_info";
                return _query;
            }
        };
    }

    /**
     * Reports the type converters this DAO relies on. The list is empty because every column is
     * read and written as a plain string, an integer, or a boolean stored as an integer.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Inserts one record inside its own transaction. A conflicting row is skipped silently by the
     * OR IGNORE statement, and if binding or execution throws, nothing is committed.
     */
    @Override
    public void insert(HomeInfo info) {
        // Throws if the calling thread is inside a suspending transaction of this database, where
        // this blocking call is not allowed to run.
        this.database.assertNotSuspendingTransaction();
        // Opening a transaction here makes the insert atomic. If an outer transaction is already
        // open on this thread, this one nests inside it, and the final commit is left to the outer
        // one.
        this.database.beginTransaction();
        try {
            // The adapter acquires its compiled INSERT, binds info through the bind method above,
            // executes it and hands the statement back for reuse.
            this.insertAdapter.insert(info);
            // Marks the work for commit. This line is reached only when insert returned normally,
            // so an exception skips it and endTransaction rolls back.
            this.database.setTransactionSuccessful();
        } finally {
            // Runs on every path, committing when the success flag was set and rolling back
            // otherwise. Without it, the transaction would stay open on the connection after the
            // method returns.
            this.database.endTransaction();
        }
    }

    /**
     * Rewrites the stored record whose originator_id matches info's id, inside its own
     * transaction. An unmatched id makes this a no-op, and callers get no indication of it because
     * the affected-row count is not returned.
     */
    @Override
    public void update(HomeInfo info) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle binds info at indices 1 to 66 and runs the UPDATE. The count of changed rows
            // that it returns is dropped here.
            this.updateAdapter.handle(info);
            // As in insert, this is reached only without an exception, so a failed or aborted
            // UPDATE is rolled back by the finally block.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes every row except those whose originator_id equals the argument, inside one
     * transaction. Calling it with an id that is not stored removes every row with a non-null
     * originator_id.
     */
    @Override
    public void deleteExceptOriginator(int originatorId) {
        this.database.assertNotSuspendingTransaction();
        // acquire takes the shared compiled DELETE, and the matching release in the finally block
        // hands it back. Acquiring before beginTransaction means a failure here leaves no
        // transaction open.
        final SupportSQLiteStatement _stmt = this.deleteExceptOriginatorStatement.acquire();
        int _argIndex = 1;
        // The statement has one placeholder, at index 1, which receives the originator id to keep.
        // The int is widened to the long that bindLong takes.
        _stmt.bindLong(_argIndex, originatorId);
        // The transaction is opened after binding. The delete then runs atomically and commits
        // only when it finishes without an exception.
        this.database.beginTransaction();
        try {
            // executeUpdateDelete returns how many rows were removed; that count is not used.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // Ends the transaction before the statement is released, committing or rolling back
            // depending on whether the success flag was set.
            this.database.endTransaction();
            // Releasing in finally returns the statement even when the delete threw, so later
            // calls can reuse it.
            this.deleteExceptOriginatorStatement.release(_stmt);
        }
    }

    /**
     * Empties home_info inside one transaction, using the shared DELETE that takes no arguments.
     */
    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // Nothing is bound, because the statement has no placeholders.
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        // The transaction begins only after the statement was acquired, so a failing acquire
        // leaves no transaction to end.
        this.database.beginTransaction();
        try {
            // Removes all rows; the returned count of deleted rows is ignored.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Hands the shared statement back whether or not the delete succeeded.
            this.deleteAllStatement.release(_stmt);
        }
    }

    /**
     * Wraps the interface's own save logic so that every database call it makes either commits
     * together or, if it throws, is undone together.
     */
    @Override
    public void save(HomeInfo info) {
        // If the default implementation calls insert, update or the delete methods of this DAO,
        // their own transactions nest inside this one. Their work therefore becomes permanent only
        // when this outer transaction commits.
        this.database.beginTransaction();
        try {
            // runs the interface's default implementation within a single transaction
            HomeInfoDao.DefaultImpls.save(this, info);
            // Reached only if the default implementation returned normally. An exception leaves
            // the flag unset, so everything done inside is rolled back.
            this.database.setTransactionSuccessful();
        } finally {
            // Always closes the outer transaction, committing or rolling back as flagged.
            this.database.endTransaction();
        }
    }

    /**
     * Reads the first row of home_info into a HomeInfo, or returns null when the table is empty.
     * Columns are located by name, and each string column becomes null when the stored value is
     * NULL.
     */
    @Override
    public HomeInfo get() {
        // The query has no WHERE or ORDER BY clause. When several rows are stored, SQL does not
        // specify which one comes first, and only that first row is mapped.
        final String _sql = "select * from home_info";
        // Takes a pooled query object that has zero bound arguments. It goes back to the pool
        // through release in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The same guard as the writes: this blocking read is refused inside a suspending
        // transaction.
        this.database.assertNotSuspendingTransaction();
        // Runs the query directly. The false argument asks for no in-memory copy of the cursor and
        // null means no cancellation signal, so the live cursor must be closed below.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Each index is looked up by column name, and getColumnIndexOrThrow throws if the name
            // is missing. A table lacking any of the 65 columns therefore fails here, before any
            // row is read. The order in which select * returns columns does not matter.
            final int _cursorIndexOfLastUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_at");
            final int _cursorIndexOfOriginatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "originator_id");
            final int _cursorIndexOfHasMultiSc = CursorUtil.getColumnIndexOrThrow(_cursor, "has_multi_sc");
            final int _cursorIndexOfBgImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "bg_img_path");
            final int _cursorIndexOfHdImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "hd_img_path");
            final int _cursorIndexOfHamburgerIconImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_icon_img_path");
            final int _cursorIndexOfHamburgerIconWithBadgeImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_icon_with_badge_img_path");
            final int _cursorIndexOfBrandLogoImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "brand_logo_img_path");
            final int _cursorIndexOfOriginatorToggleImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "originator_toggle_img_path");
            final int _cursorIndexOfOriginatorToggleTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "originator_toggle_text_color");
            final int _cursorIndexOfOriginatorToggleShadowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "originator_toggle_shadow_color");
            final int _cursorIndexOfRankBarBgImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rank_bar_bg_img_path");
            final int _cursorIndexOfRankBarTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "rank_bar_text_color");
            final int _cursorIndexOfRankBarInfoImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rank_bar_info_img_path");
            final int _cursorIndexOfRankBarNextImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rank_bar_next_img_path");
            final int _cursorIndexOfBannerShadowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_shadow_color");
            final int _cursorIndexOfTopicsTitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_title_color");
            final int _cursorIndexOfTopicsCategoryBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_category_bg_color");
            final int _cursorIndexOfTopicsCategoryBorderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_category_border_color");
            final int _cursorIndexOfTopicsCategoryTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_category_text_color");
            final int _cursorIndexOfTopicsCategoryShadowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_category_shadow_color");
            final int _cursorIndexOfTopicsCategoryUnselectedBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_category_unselected_bg_color");
            final int _cursorIndexOfTopicsCategoryUnselectedBorderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_category_unselected_border_color");
            final int _cursorIndexOfTopicsCategoryUnselectedTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_category_unselected_text_color");
            final int _cursorIndexOfTopicsCategoryUnselectedShadowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_category_unselected_shadow_color");
            final int _cursorIndexOfTopicsCategoryFilterOnImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_category_filter_on_img_path");
            final int _cursorIndexOfTopicsCategoryFilterOffImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_category_filter_off_img_path");
            final int _cursorIndexOfTopicsCategoryBookmarkOnImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_category_bookmark_on_img_path");
            final int _cursorIndexOfTopicsCategoryBookmarkOffImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_category_bookmark_off_img_path");
            final int _cursorIndexOfTopicsSearchBarBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_search_bar_bg_color");
            final int _cursorIndexOfTopicsSearchTagBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_search_tag_bg_color");
            final int _cursorIndexOfTopicsSearchTagTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_search_tag_text_color");
            final int _cursorIndexOfTopicsSearchTagBorderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_search_tag_border_color");
            final int _cursorIndexOfTopicsSearchTagCloseImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_search_tag_close_img_path");
            final int _cursorIndexOfTopicsArticleNewIconBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_article_new_icon_bg_color");
            final int _cursorIndexOfTopicsArticleNewIconBorderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_article_new_icon_border_color");
            final int _cursorIndexOfTopicsArticleNewIconTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_article_new_icon_text_color");
            final int _cursorIndexOfTopicsArticleScTagBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_article_sc_tag_bg_color");
            final int _cursorIndexOfTopicsArticleScTagBorderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_article_sc_tag_border_color");
            final int _cursorIndexOfTopicsArticleScTagTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_article_sc_tag_text_color");
            final int _cursorIndexOfTopicsArticleTitleTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_article_title_text_color");
            final int _cursorIndexOfTopicsArticleDateTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_article_date_text_color");
            final int _cursorIndexOfTopicsEmptyImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_empty_img_path");
            final int _cursorIndexOfTopicsEmptyTitleTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_empty_title_text_color");
            final int _cursorIndexOfTopicsEmptyMessageTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_empty_message_text_color");
            final int _cursorIndexOfTopicsMoreButtonBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_more_button_bg_color");
            final int _cursorIndexOfTopicsMoreButtonBorderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_more_button_border_color");
            final int _cursorIndexOfTopicsMoreButtonShadowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_more_button_shadow_color");
            final int _cursorIndexOfTopicsMoreButtonTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "topics_more_button_text_color");
            final int _cursorIndexOfEtcTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "etc_text_color");
            // Looked up like the others. This column and originator_id are read with getInt, and
            // has_multi_sc is read with getInt and then compared to zero.
            final int _cursorIndexOfLoadingIconColorType = CursorUtil.getColumnIndexOrThrow(_cursor, "loading_icon_color_type");
            final int _cursorIndexOfServiceOpenImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "service_open_img_path");
            final int _cursorIndexOfServiceCloseImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "service_close_img_path");
            final int _cursorIndexOfStaffStartTitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "staff_start_title_color");
            final int _cursorIndexOfStaffStartUrlColor = CursorUtil.getColumnIndexOrThrow(_cursor, "staff_start_url_color");
            final int _cursorIndexOfStaffStartShadowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "staff_start_shadow_color");
            final int _cursorIndexOfStaffStartNewIconBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "staff_start_new_icon_bg_color");
            final int _cursorIndexOfStaffStartNewIconTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "staff_start_new_icon_text_color");
            final int _cursorIndexOfStaffStartNewIconBorderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "staff_start_new_icon_border_color");
            final int _cursorIndexOfStaffStartScTagBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "staff_start_sc_tag_bg_color");
            final int _cursorIndexOfStaffStartScTagTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "staff_start_sc_tag_text_color");
            final int _cursorIndexOfStaffStartScTagBorderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "staff_start_sc_tag_border_color");
            final int _cursorIndexOfStaffStartPublishDateTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "staff_start_publish_date_text_color");
            final int _cursorIndexOfRewardCardBorderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "reward_card_border_color");
            // The last of the 65 lookups. All indices are resolved once, before the cursor is
            // moved.
            final int _cursorIndexOfRewardCardShadowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "reward_card_shadow_color");
            final HomeInfo _result;
            // moveToFirst returns false on an empty result, which leads to the null return below.
            // Any rows after the first are never visited.
            if (_cursor.moveToFirst()) {
                final String _tmpLastUpdateAt;
                // For each string column, isNull is checked before getString, so a stored NULL
                // becomes a Java null instead of depending on what the cursor returns for NULL.
                if (_cursor.isNull(_cursorIndexOfLastUpdateAt)) {
                    _tmpLastUpdateAt = null;
                } else {
                    _tmpLastUpdateAt = _cursor.getString(_cursorIndexOfLastUpdateAt);
                }
                final int _tmpOriginatorId;
                // Read without a null check, so a NULL in originator_id is not reported as null
                // here, unlike in getOriginatorId.
                _tmpOriginatorId = _cursor.getInt(_cursorIndexOfOriginatorId);
                final boolean _tmpHasMultiSc;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHasMultiSc);
                // Reverses the 1/0 encoding from bind: 1 gives true and 0 gives false. Any other
                // nonzero integer, such as 2, also reads as true.
                _tmpHasMultiSc = _tmp != 0;
                final String _tmpBgImgPath;
                if (_cursor.isNull(_cursorIndexOfBgImgPath)) {
                    _tmpBgImgPath = null;
                } else {
                    _tmpBgImgPath = _cursor.getString(_cursorIndexOfBgImgPath);
                }
                final String _tmpHdImgPath;
                if (_cursor.isNull(_cursorIndexOfHdImgPath)) {
                    _tmpHdImgPath = null;
                } else {
                    _tmpHdImgPath = _cursor.getString(_cursorIndexOfHdImgPath);
                }
                final String _tmpHamburgerIconImgPath;
                if (_cursor.isNull(_cursorIndexOfHamburgerIconImgPath)) {
                    _tmpHamburgerIconImgPath = null;
                } else {
                    _tmpHamburgerIconImgPath = _cursor.getString(_cursorIndexOfHamburgerIconImgPath);
                }
                final String _tmpHamburgerIconWithBadgeImgPath;
                if (_cursor.isNull(_cursorIndexOfHamburgerIconWithBadgeImgPath)) {
                    _tmpHamburgerIconWithBadgeImgPath = null;
                } else {
                    _tmpHamburgerIconWithBadgeImgPath = _cursor.getString(_cursorIndexOfHamburgerIconWithBadgeImgPath);
                }
                final String _tmpBrandLogoImgPath;
                if (_cursor.isNull(_cursorIndexOfBrandLogoImgPath)) {
                    _tmpBrandLogoImgPath = null;
                } else {
                    _tmpBrandLogoImgPath = _cursor.getString(_cursorIndexOfBrandLogoImgPath);
                }
                final String _tmpOriginatorToggleImgPath;
                if (_cursor.isNull(_cursorIndexOfOriginatorToggleImgPath)) {
                    _tmpOriginatorToggleImgPath = null;
                } else {
                    _tmpOriginatorToggleImgPath = _cursor.getString(_cursorIndexOfOriginatorToggleImgPath);
                }
                final String _tmpOriginatorToggleTextColor;
                if (_cursor.isNull(_cursorIndexOfOriginatorToggleTextColor)) {
                    _tmpOriginatorToggleTextColor = null;
                } else {
                    _tmpOriginatorToggleTextColor = _cursor.getString(_cursorIndexOfOriginatorToggleTextColor);
                }
                final String _tmpOriginatorToggleShadowColor;
                if (_cursor.isNull(_cursorIndexOfOriginatorToggleShadowColor)) {
                    _tmpOriginatorToggleShadowColor = null;
                } else {
                    _tmpOriginatorToggleShadowColor = _cursor.getString(_cursorIndexOfOriginatorToggleShadowColor);
                }
                final String _tmpRankBarBgImgPath;
                if (_cursor.isNull(_cursorIndexOfRankBarBgImgPath)) {
                    _tmpRankBarBgImgPath = null;
                } else {
                    _tmpRankBarBgImgPath = _cursor.getString(_cursorIndexOfRankBarBgImgPath);
                }
                final String _tmpRankBarTextColor;
                if (_cursor.isNull(_cursorIndexOfRankBarTextColor)) {
                    _tmpRankBarTextColor = null;
                } else {
                    _tmpRankBarTextColor = _cursor.getString(_cursorIndexOfRankBarTextColor);
                }
                final String _tmpRankBarInfoImgPath;
                if (_cursor.isNull(_cursorIndexOfRankBarInfoImgPath)) {
                    _tmpRankBarInfoImgPath = null;
                } else {
                    _tmpRankBarInfoImgPath = _cursor.getString(_cursorIndexOfRankBarInfoImgPath);
                }
                final String _tmpRankBarNextImgPath;
                if (_cursor.isNull(_cursorIndexOfRankBarNextImgPath)) {
                    _tmpRankBarNextImgPath = null;
                } else {
                    _tmpRankBarNextImgPath = _cursor.getString(_cursorIndexOfRankBarNextImgPath);
                }
                final String _tmpBannerShadowColor;
                if (_cursor.isNull(_cursorIndexOfBannerShadowColor)) {
                    _tmpBannerShadowColor = null;
                } else {
                    _tmpBannerShadowColor = _cursor.getString(_cursorIndexOfBannerShadowColor);
                }
                final String _tmpTopicsTitleColor;
                if (_cursor.isNull(_cursorIndexOfTopicsTitleColor)) {
                    _tmpTopicsTitleColor = null;
                } else {
                    _tmpTopicsTitleColor = _cursor.getString(_cursorIndexOfTopicsTitleColor);
                }
                final String _tmpTopicsCategoryBgColor;
                if (_cursor.isNull(_cursorIndexOfTopicsCategoryBgColor)) {
                    _tmpTopicsCategoryBgColor = null;
                } else {
                    _tmpTopicsCategoryBgColor = _cursor.getString(_cursorIndexOfTopicsCategoryBgColor);
                }
                final String _tmpTopicsCategoryBorderColor;
                if (_cursor.isNull(_cursorIndexOfTopicsCategoryBorderColor)) {
                    _tmpTopicsCategoryBorderColor = null;
                } else {
                    _tmpTopicsCategoryBorderColor = _cursor.getString(_cursorIndexOfTopicsCategoryBorderColor);
                }
                final String _tmpTopicsCategoryTextColor;
                if (_cursor.isNull(_cursorIndexOfTopicsCategoryTextColor)) {
                    _tmpTopicsCategoryTextColor = null;
                } else {
                    _tmpTopicsCategoryTextColor = _cursor.getString(_cursorIndexOfTopicsCategoryTextColor);
                }
                final String _tmpTopicsCategoryShadowColor;
                if (_cursor.isNull(_cursorIndexOfTopicsCategoryShadowColor)) {
                    _tmpTopicsCategoryShadowColor = null;
                } else {
                    _tmpTopicsCategoryShadowColor = _cursor.getString(_cursorIndexOfTopicsCategoryShadowColor);
                }
                final String _tmpTopicsCategoryUnselectedBgColor;
                if (_cursor.isNull(_cursorIndexOfTopicsCategoryUnselectedBgColor)) {
                    _tmpTopicsCategoryUnselectedBgColor = null;
                } else {
                    _tmpTopicsCategoryUnselectedBgColor = _cursor.getString(_cursorIndexOfTopicsCategoryUnselectedBgColor);
                }
                final String _tmpTopicsCategoryUnselectedBorderColor;
                if (_cursor.isNull(_cursorIndexOfTopicsCategoryUnselectedBorderColor)) {
                    _tmpTopicsCategoryUnselectedBorderColor = null;
                } else {
                    _tmpTopicsCategoryUnselectedBorderColor = _cursor.getString(_cursorIndexOfTopicsCategoryUnselectedBorderColor);
                }
                final String _tmpTopicsCategoryUnselectedTextColor;
                if (_cursor.isNull(_cursorIndexOfTopicsCategoryUnselectedTextColor)) {
                    _tmpTopicsCategoryUnselectedTextColor = null;
                } else {
                    _tmpTopicsCategoryUnselectedTextColor = _cursor.getString(_cursorIndexOfTopicsCategoryUnselectedTextColor);
                }
                final String _tmpTopicsCategoryUnselectedShadowColor;
                if (_cursor.isNull(_cursorIndexOfTopicsCategoryUnselectedShadowColor)) {
                    _tmpTopicsCategoryUnselectedShadowColor = null;
                } else {
                    _tmpTopicsCategoryUnselectedShadowColor = _cursor.getString(_cursorIndexOfTopicsCategoryUnselectedShadowColor);
                }
                final String _tmpTopicsCategoryFilterOnImgPath;
                if (_cursor.isNull(_cursorIndexOfTopicsCategoryFilterOnImgPath)) {
                    _tmpTopicsCategoryFilterOnImgPath = null;
                } else {
                    _tmpTopicsCategoryFilterOnImgPath = _cursor.getString(_cursorIndexOfTopicsCategoryFilterOnImgPath);
                }
                final String _tmpTopicsCategoryFilterOffImgPath;
                if (_cursor.isNull(_cursorIndexOfTopicsCategoryFilterOffImgPath)) {
                    _tmpTopicsCategoryFilterOffImgPath = null;
                } else {
                    _tmpTopicsCategoryFilterOffImgPath = _cursor.getString(_cursorIndexOfTopicsCategoryFilterOffImgPath);
                }
                final String _tmpTopicsCategoryBookmarkOnImgPath;
                if (_cursor.isNull(_cursorIndexOfTopicsCategoryBookmarkOnImgPath)) {
                    _tmpTopicsCategoryBookmarkOnImgPath = null;
                } else {
                    _tmpTopicsCategoryBookmarkOnImgPath = _cursor.getString(_cursorIndexOfTopicsCategoryBookmarkOnImgPath);
                }
                final String _tmpTopicsCategoryBookmarkOffImgPath;
                if (_cursor.isNull(_cursorIndexOfTopicsCategoryBookmarkOffImgPath)) {
                    _tmpTopicsCategoryBookmarkOffImgPath = null;
                } else {
                    _tmpTopicsCategoryBookmarkOffImgPath = _cursor.getString(_cursorIndexOfTopicsCategoryBookmarkOffImgPath);
                }
                final String _tmpTopicsSearchBarBgColor;
                if (_cursor.isNull(_cursorIndexOfTopicsSearchBarBgColor)) {
                    _tmpTopicsSearchBarBgColor = null;
                } else {
                    _tmpTopicsSearchBarBgColor = _cursor.getString(_cursorIndexOfTopicsSearchBarBgColor);
                }
                final String _tmpTopicsSearchTagBgColor;
                if (_cursor.isNull(_cursorIndexOfTopicsSearchTagBgColor)) {
                    _tmpTopicsSearchTagBgColor = null;
                } else {
                    _tmpTopicsSearchTagBgColor = _cursor.getString(_cursorIndexOfTopicsSearchTagBgColor);
                }
                final String _tmpTopicsSearchTagTextColor;
                if (_cursor.isNull(_cursorIndexOfTopicsSearchTagTextColor)) {
                    _tmpTopicsSearchTagTextColor = null;
                } else {
                    _tmpTopicsSearchTagTextColor = _cursor.getString(_cursorIndexOfTopicsSearchTagTextColor);
                }
                final String _tmpTopicsSearchTagBorderColor;
                if (_cursor.isNull(_cursorIndexOfTopicsSearchTagBorderColor)) {
                    _tmpTopicsSearchTagBorderColor = null;
                } else {
                    _tmpTopicsSearchTagBorderColor = _cursor.getString(_cursorIndexOfTopicsSearchTagBorderColor);
                }
                final String _tmpTopicsSearchTagCloseImgPath;
                if (_cursor.isNull(_cursorIndexOfTopicsSearchTagCloseImgPath)) {
                    _tmpTopicsSearchTagCloseImgPath = null;
                } else {
                    _tmpTopicsSearchTagCloseImgPath = _cursor.getString(_cursorIndexOfTopicsSearchTagCloseImgPath);
                }
                final String _tmpTopicsArticleNewIconBgColor;
                if (_cursor.isNull(_cursorIndexOfTopicsArticleNewIconBgColor)) {
                    _tmpTopicsArticleNewIconBgColor = null;
                } else {
                    _tmpTopicsArticleNewIconBgColor = _cursor.getString(_cursorIndexOfTopicsArticleNewIconBgColor);
                }
                final String _tmpTopicsArticleNewIconBorderColor;
                if (_cursor.isNull(_cursorIndexOfTopicsArticleNewIconBorderColor)) {
                    _tmpTopicsArticleNewIconBorderColor = null;
                } else {
                    _tmpTopicsArticleNewIconBorderColor = _cursor.getString(_cursorIndexOfTopicsArticleNewIconBorderColor);
                }
                final String _tmpTopicsArticleNewIconTextColor;
                if (_cursor.isNull(_cursorIndexOfTopicsArticleNewIconTextColor)) {
                    _tmpTopicsArticleNewIconTextColor = null;
                } else {
                    _tmpTopicsArticleNewIconTextColor = _cursor.getString(_cursorIndexOfTopicsArticleNewIconTextColor);
                }
                final String _tmpTopicsArticleScTagBgColor;
                if (_cursor.isNull(_cursorIndexOfTopicsArticleScTagBgColor)) {
                    _tmpTopicsArticleScTagBgColor = null;
                } else {
                    _tmpTopicsArticleScTagBgColor = _cursor.getString(_cursorIndexOfTopicsArticleScTagBgColor);
                }
                final String _tmpTopicsArticleScTagBorderColor;
                if (_cursor.isNull(_cursorIndexOfTopicsArticleScTagBorderColor)) {
                    _tmpTopicsArticleScTagBorderColor = null;
                } else {
                    _tmpTopicsArticleScTagBorderColor = _cursor.getString(_cursorIndexOfTopicsArticleScTagBorderColor);
                }
                final String _tmpTopicsArticleScTagTextColor;
                if (_cursor.isNull(_cursorIndexOfTopicsArticleScTagTextColor)) {
                    _tmpTopicsArticleScTagTextColor = null;
                } else {
                    _tmpTopicsArticleScTagTextColor = _cursor.getString(_cursorIndexOfTopicsArticleScTagTextColor);
                }
                final String _tmpTopicsArticleTitleTextColor;
                if (_cursor.isNull(_cursorIndexOfTopicsArticleTitleTextColor)) {
                    _tmpTopicsArticleTitleTextColor = null;
                } else {
                    _tmpTopicsArticleTitleTextColor = _cursor.getString(_cursorIndexOfTopicsArticleTitleTextColor);
                }
                final String _tmpTopicsArticleDateTextColor;
                if (_cursor.isNull(_cursorIndexOfTopicsArticleDateTextColor)) {
                    _tmpTopicsArticleDateTextColor = null;
                } else {
                    _tmpTopicsArticleDateTextColor = _cursor.getString(_cursorIndexOfTopicsArticleDateTextColor);
                }
                final String _tmpTopicsEmptyImgPath;
                if (_cursor.isNull(_cursorIndexOfTopicsEmptyImgPath)) {
                    _tmpTopicsEmptyImgPath = null;
                } else {
                    _tmpTopicsEmptyImgPath = _cursor.getString(_cursorIndexOfTopicsEmptyImgPath);
                }
                final String _tmpTopicsEmptyTitleTextColor;
                if (_cursor.isNull(_cursorIndexOfTopicsEmptyTitleTextColor)) {
                    _tmpTopicsEmptyTitleTextColor = null;
                } else {
                    _tmpTopicsEmptyTitleTextColor = _cursor.getString(_cursorIndexOfTopicsEmptyTitleTextColor);
                }
                final String _tmpTopicsEmptyMessageTextColor;
                if (_cursor.isNull(_cursorIndexOfTopicsEmptyMessageTextColor)) {
                    _tmpTopicsEmptyMessageTextColor = null;
                } else {
                    _tmpTopicsEmptyMessageTextColor = _cursor.getString(_cursorIndexOfTopicsEmptyMessageTextColor);
                }
                final String _tmpTopicsMoreButtonBgColor;
                if (_cursor.isNull(_cursorIndexOfTopicsMoreButtonBgColor)) {
                    _tmpTopicsMoreButtonBgColor = null;
                } else {
                    _tmpTopicsMoreButtonBgColor = _cursor.getString(_cursorIndexOfTopicsMoreButtonBgColor);
                }
                final String _tmpTopicsMoreButtonBorderColor;
                if (_cursor.isNull(_cursorIndexOfTopicsMoreButtonBorderColor)) {
                    _tmpTopicsMoreButtonBorderColor = null;
                } else {
                    _tmpTopicsMoreButtonBorderColor = _cursor.getString(_cursorIndexOfTopicsMoreButtonBorderColor);
                }
                final String _tmpTopicsMoreButtonShadowColor;
                if (_cursor.isNull(_cursorIndexOfTopicsMoreButtonShadowColor)) {
                    _tmpTopicsMoreButtonShadowColor = null;
                } else {
                    _tmpTopicsMoreButtonShadowColor = _cursor.getString(_cursorIndexOfTopicsMoreButtonShadowColor);
                }
                final String _tmpTopicsMoreButtonTextColor;
                if (_cursor.isNull(_cursorIndexOfTopicsMoreButtonTextColor)) {
                    _tmpTopicsMoreButtonTextColor = null;
                } else {
                    _tmpTopicsMoreButtonTextColor = _cursor.getString(_cursorIndexOfTopicsMoreButtonTextColor);
                }
                final String _tmpEtcTextColor;
                if (_cursor.isNull(_cursorIndexOfEtcTextColor)) {
                    _tmpEtcTextColor = null;
                } else {
                    _tmpEtcTextColor = _cursor.getString(_cursorIndexOfEtcTextColor);
                }
                final int _tmpLoadingIconColorType;
                // loading_icon_color_type is read as a plain int with no null check, mirroring how
                // it is bound.
                _tmpLoadingIconColorType = _cursor.getInt(_cursorIndexOfLoadingIconColorType);
                final String _tmpServiceOpenImgPath;
                if (_cursor.isNull(_cursorIndexOfServiceOpenImgPath)) {
                    _tmpServiceOpenImgPath = null;
                } else {
                    _tmpServiceOpenImgPath = _cursor.getString(_cursorIndexOfServiceOpenImgPath);
                }
                final String _tmpServiceCloseImgPath;
                if (_cursor.isNull(_cursorIndexOfServiceCloseImgPath)) {
                    _tmpServiceCloseImgPath = null;
                } else {
                    _tmpServiceCloseImgPath = _cursor.getString(_cursorIndexOfServiceCloseImgPath);
                }
                final String _tmpStaffStartTitleColor;
                if (_cursor.isNull(_cursorIndexOfStaffStartTitleColor)) {
                    _tmpStaffStartTitleColor = null;
                } else {
                    _tmpStaffStartTitleColor = _cursor.getString(_cursorIndexOfStaffStartTitleColor);
                }
                final String _tmpStaffStartUrlColor;
                if (_cursor.isNull(_cursorIndexOfStaffStartUrlColor)) {
                    _tmpStaffStartUrlColor = null;
                } else {
                    _tmpStaffStartUrlColor = _cursor.getString(_cursorIndexOfStaffStartUrlColor);
                }
                final String _tmpStaffStartShadowColor;
                if (_cursor.isNull(_cursorIndexOfStaffStartShadowColor)) {
                    _tmpStaffStartShadowColor = null;
                } else {
                    _tmpStaffStartShadowColor = _cursor.getString(_cursorIndexOfStaffStartShadowColor);
                }
                final String _tmpStaffStartNewIconBgColor;
                if (_cursor.isNull(_cursorIndexOfStaffStartNewIconBgColor)) {
                    _tmpStaffStartNewIconBgColor = null;
                } else {
                    _tmpStaffStartNewIconBgColor = _cursor.getString(_cursorIndexOfStaffStartNewIconBgColor);
                }
                final String _tmpStaffStartNewIconTextColor;
                if (_cursor.isNull(_cursorIndexOfStaffStartNewIconTextColor)) {
                    _tmpStaffStartNewIconTextColor = null;
                } else {
                    _tmpStaffStartNewIconTextColor = _cursor.getString(_cursorIndexOfStaffStartNewIconTextColor);
                }
                final String _tmpStaffStartNewIconBorderColor;
                if (_cursor.isNull(_cursorIndexOfStaffStartNewIconBorderColor)) {
                    _tmpStaffStartNewIconBorderColor = null;
                } else {
                    _tmpStaffStartNewIconBorderColor = _cursor.getString(_cursorIndexOfStaffStartNewIconBorderColor);
                }
                final String _tmpStaffStartScTagBgColor;
                if (_cursor.isNull(_cursorIndexOfStaffStartScTagBgColor)) {
                    _tmpStaffStartScTagBgColor = null;
                } else {
                    _tmpStaffStartScTagBgColor = _cursor.getString(_cursorIndexOfStaffStartScTagBgColor);
                }
                final String _tmpStaffStartScTagTextColor;
                if (_cursor.isNull(_cursorIndexOfStaffStartScTagTextColor)) {
                    _tmpStaffStartScTagTextColor = null;
                } else {
                    _tmpStaffStartScTagTextColor = _cursor.getString(_cursorIndexOfStaffStartScTagTextColor);
                }
                final String _tmpStaffStartScTagBorderColor;
                if (_cursor.isNull(_cursorIndexOfStaffStartScTagBorderColor)) {
                    _tmpStaffStartScTagBorderColor = null;
                } else {
                    _tmpStaffStartScTagBorderColor = _cursor.getString(_cursorIndexOfStaffStartScTagBorderColor);
                }
                final String _tmpStaffStartPublishDateTextColor;
                if (_cursor.isNull(_cursorIndexOfStaffStartPublishDateTextColor)) {
                    _tmpStaffStartPublishDateTextColor = null;
                } else {
                    _tmpStaffStartPublishDateTextColor = _cursor.getString(_cursorIndexOfStaffStartPublishDateTextColor);
                }
                final String _tmpRewardCardBorderColor;
                if (_cursor.isNull(_cursorIndexOfRewardCardBorderColor)) {
                    _tmpRewardCardBorderColor = null;
                } else {
                    _tmpRewardCardBorderColor = _cursor.getString(_cursorIndexOfRewardCardBorderColor);
                }
                final String _tmpRewardCardShadowColor;
                if (_cursor.isNull(_cursorIndexOfRewardCardShadowColor)) {
                    _tmpRewardCardShadowColor = null;
                } else {
                    _tmpRewardCardShadowColor = _cursor.getString(_cursorIndexOfRewardCardShadowColor);
                }
                // Passes the 65 values by position, so the argument order must match the HomeInfo
                // constructor's parameter order. Swapping two String arguments would still compile
                // but would silently exchange the values.
                _result = new HomeInfo(_tmpLastUpdateAt,_tmpOriginatorId,_tmpHasMultiSc,_tmpBgImgPath,_tmpHdImgPath,_tmpHamburgerIconImgPath,_tmpHamburgerIconWithBadgeImgPath,_tmpBrandLogoImgPath,_tmpOriginatorToggleImgPath,_tmpOriginatorToggleTextColor,_tmpOriginatorToggleShadowColor,_tmpRankBarBgImgPath,_tmpRankBarTextColor,_tmpRankBarInfoImgPath,_tmpRankBarNextImgPath,_tmpBannerShadowColor,_tmpTopicsTitleColor,_tmpTopicsCategoryBgColor,_tmpTopicsCategoryBorderColor,_tmpTopicsCategoryTextColor,_tmpTopicsCategoryShadowColor,_tmpTopicsCategoryUnselectedBgColor,_tmpTopicsCategoryUnselectedBorderColor,_tmpTopicsCategoryUnselectedTextColor,_tmpTopicsCategoryUnselectedShadowColor,_tmpTopicsCategoryFilterOnImgPath,_tmpTopicsCategoryFilterOffImgPath,_tmpTopicsCategoryBookmarkOnImgPath,_tmpTopicsCategoryBookmarkOffImgPath,_tmpTopicsSearchBarBgColor,_tmpTopicsSearchTagBgColor,_tmpTopicsSearchTagTextColor,_tmpTopicsSearchTagBorderColor,_tmpTopicsSearchTagCloseImgPath,_tmpTopicsArticleNewIconBgColor,_tmpTopicsArticleNewIconBorderColor,_tmpTopicsArticleNewIconTextColor,_tmpTopicsArticleScTagBgColor,_tmpTopicsArticleScTagBorderColor,_tmpTopicsArticleScTagTextColor,_tmpTopicsArticleTitleTextColor,_tmpTopicsArticleDateTextColor,_tmpTopicsEmptyImgPath,_tmpTopicsEmptyTitleTextColor,_tmpTopicsEmptyMessageTextColor,_tmpTopicsMoreButtonBgColor,_tmpTopicsMoreButtonBorderColor,_tmpTopicsMoreButtonShadowColor,_tmpTopicsMoreButtonTextColor,_tmpEtcTextColor,_tmpLoadingIconColorType,_tmpServiceOpenImgPath,_tmpServiceCloseImgPath,_tmpStaffStartTitleColor,_tmpStaffStartUrlColor,_tmpStaffStartShadowColor,_tmpStaffStartNewIconBgColor,_tmpStaffStartNewIconTextColor,_tmpStaffStartNewIconBorderColor,_tmpStaffStartScTagBgColor,_tmpStaffStartScTagTextColor,_tmpStaffStartScTagBorderColor,_tmpStaffStartPublishDateTextColor,_tmpRewardCardBorderColor,_tmpRewardCardShadowColor);
            } else {
                // On an empty table, callers receive null instead of an object filled with default
                // values.
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query in finally frees both, even when a
            // column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the number of rows in home_info. A result of 0 means nothing has been stored yet or
     * every row was deleted.
     */
    @Override
    public int count() {
        // An aggregate without GROUP BY produces exactly one row even for an empty table, and that
        // row holds 0.
        final String _sql = "select count(*) from home_info";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _result;
            // Column 0 holds the count. The else branch is a fallback that yields the same 0 that
            // an empty table reports.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the originator_id of one stored row, or null when the table is empty or that row's
     * originator_id is NULL. The boxed Integer lets callers tell either of those cases apart from
     * a real id.
     */
    @Override
    public Integer getOriginatorId() {
        // limit 1 stops after one row. Without ORDER BY, when rows for several originators are
        // stored, which id comes back is not fixed.
        final String _sql = "select info.originator_id from home_info as info limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // Declared before the try and assigned on every branch, so it is definitely set by the
        // time it is returned.
        final Integer _result;
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Returns false when the table is empty, which leads to the null result.
            if(_cursor.moveToFirst()) {
                // Unlike get, which reads originator_id with a plain getInt, this checks for NULL
                // first and maps it to null.
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getInt(0);
                }
            }else{
                _result = null;
            }
            return _result;
        } finally {
            // The cursor and the pooled query are released on every path, including when getInt
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
