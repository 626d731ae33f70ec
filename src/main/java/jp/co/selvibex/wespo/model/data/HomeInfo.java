/*
 * Holds the parsed form of a home-screen JSON response. A HomeInfo wraps one HomeOriginatorInfo
 * under the originator_info key. That object carries a flag, a timestamp string, an integer id and
 * a HomeScreenDesign under screen_design. Gson's SerializedName annotations tie each field to its
 * JSON key, so data flows from the response body into the fields by reflection and reaches callers
 * through plain getters. No method validates, converts or copies anything, and keys absent from
 * the JSON leave Java defaults, except loading_icon_color_type, which the HomeScreenDesign
 * constructor presets to -1.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Its own content is only the originator_info object; whatever ApiResponseBase contributes is
 * inherited as is. Being final, it cannot be subclassed to add further keys, so new response
 * fields must be declared here.
 */
public final class HomeInfo extends ApiResponseBase {
    /**
     * When originator_info is missing or null in the JSON, Gson leaves this field null, so a
     * caller has to check getHomeOriginatorInfo before reaching the screen design.
     */
    @SerializedName("originator_info")
    private HomeOriginatorInfo homeOriginatorInfo;

    /**
     * Returns the stored reference, not a copy, so changes made through the nested setters are
     * seen by every holder of this HomeInfo.
     */
    public final HomeOriginatorInfo getHomeOriginatorInfo() {
        return this.homeOriginatorInfo;
    }

    /**
     * Replaces the nested object wholesale; null is accepted and simply makes the getter return
     * null, just as a response without the key would.
     */
    public final void setHomeOriginatorInfo(HomeOriginatorInfo homeOriginatorInfo) {
        this.homeOriginatorInfo = homeOriginatorInfo;
    }

    /**
     * Being static, it needs no enclosing HomeInfo instance, which lets Gson construct it directly
     * when parsing originator_info. It relies on the implicit no-argument constructor, so every
     * field starts at its Java default until the JSON or a setter fills it.
     */
    public static final class HomeOriginatorInfo {
        /**
         * A primitive boolean, so a missing has_multi_sc reads as false, the same as an explicit
         * false; after parsing the two cases cannot be told apart.
         */
        @SerializedName("has_multi_sc")
        private boolean hasMultiSc;
        /**
         * Kept as the raw text of last_update_at. Nothing in this class parses it, so any date
         * handling and its format rules belong to the caller, and a missing key leaves null.
         */
        @SerializedName("last_update_at")
        private String lastUpdateAt;
        /**
         * A primitive int, so a missing originator_id reads as 0 rather than null. A JSON number
         * outside the int range makes Gson's parse fail instead of wrapping to a smaller value.
         */
        @SerializedName("originator_id")
        private int originatorId;
        /**
         * Holds the design object from screen_design; it stays null when the key is absent, and
         * the getter passes that null straight through.
         */
        @SerializedName("screen_design")
        private HomeScreenDesign screenDesign;

        /**
         * Gson reads and writes the field directly by reflection, not through this getter, so
         * logic added here would not change what parsing produces.
         */
        public final boolean getHasMultiSc() {
            return this.hasMultiSc;
        }

        /**
         * May return null, and otherwise returns the timestamp text exactly as the server sent it.
         */
        public final String getLastUpdateAt() {
            return this.lastUpdateAt;
        }

        /**
         * Returns 0 both for a response without originator_id and for one whose id really is 0.
         */
        public final int getOriginatorId() {
            return this.originatorId;
        }

        /**
         * Returns the shared design instance, not a copy; mutating it through its setters changes
         * what every holder of this object sees.
         */
        public final HomeScreenDesign getScreenDesign() {
            return this.screenDesign;
        }

        /**
         * Gson never calls these setters while parsing, so a check added here would apply only to
         * code that calls them explicitly.
         */
        public final void setHasMultiSc(boolean hasMultiSc) {
            this.hasMultiSc = hasMultiSc;
        }

        /**
         * Accepts any string, including null or text in another format, since no parsing or
         * validation happens here.
         */
        public final void setLastUpdateAt(String lastUpdateAt) {
            this.lastUpdateAt = lastUpdateAt;
        }

        /**
         * Stores any int, zero and negative values included, with no range check.
         */
        public final void setOriginatorId(int originatorId) {
            this.originatorId = originatorId;
        }

        /**
         * Swaps the whole design object; passing null leaves getScreenDesign returning null.
         */
        public final void setScreenDesign(HomeScreenDesign screenDesign) {
            this.screenDesign = screenDesign;
        }

        /**
         * A flat set of theme values for the home screen. Each String is an image path or a colour
         * value copied verbatim from the JSON, and the single int holds a loading icon colour
         * type. It implements Serializable on its own, while its enclosing HomeOriginatorInfo does
         * not declare it; since its fields are only Strings and one int, an instance serializes
         * without extra handling.
         */
        public static final class HomeScreenDesign
        implements Serializable {
            /**
             * The annotation value, not the Java field name, decides the JSON key, so renaming a
             * field here is harmless but editing an annotation string breaks the mapping for that
             * key. Like every String in this class, this one stays null when its key is absent, so
             * a consumer needs its own fallback.
             */
            @SerializedName(value="bg_img_path")
            private String backgroundImagePath;
            /**
             * A colour string only; this class keeps it as text and never turns it into a colour
             * value, so any malformed text is passed on unchanged.
             */
            @SerializedName(value="banner_shadow_color")
            private String bannerShadowColor;
            /**
             * An independent image path; its presence says nothing about whether the header or
             * background paths were sent.
             */
            @SerializedName(value="brand_logo_img_path")
            private String brandLogoImagePath;
            /**
             * The etc_text_color key is mapped as it stands into a single String, with no default
             * when the key is missing.
             */
            @SerializedName(value="etc_text_color")
            private String etcTextColor;
            /**
             * The plain icon and the badged icon come from separate keys, and nothing here tracks
             * a badge state, so choosing which path to show is left to the caller.
             */
            @SerializedName(value="hamburger_icon_img_path")
            private String hamburgerIconImagePath;
            @SerializedName(value="hamburger_icon_with_badge_img_path")
            private String hamburgerIconWithBadgeImagePath;
            /**
             * The JSON key and the field name differ in spelling; only the annotation ties them,
             * so both must keep matching the server's key.
             */
            @SerializedName(value="hd_img_path")
            private String headerImagePath;
            /**
             * The only numeric design value. Gson builds HomeScreenDesign through its no-argument
             * constructor, so the -1 preset survives when loading_icon_color_type is missing, and
             * a present value overwrites it. For example, JSON without the key yields -1, while a
             * value of 2 yields 2.
             */
            @SerializedName(value="loading_icon_color_type")
            private int loadingIconColorType;
            /**
             * Three toggle keys (image, shadow, text colour) arrive independently, so any of them
             * may be null while the others are set.
             */
            @SerializedName(value="originator_toggle_img_path")
            private String originatorToggleImagePath;
            @SerializedName(value="originator_toggle_shadow_color")
            private String originatorToggleShadowColor;
            @SerializedName(value="originator_toggle_text_color")
            private String originatorToggleTextColor;
            /**
             * The rank bar values are separate keys with no link between them; one path may be
             * present while the others stay null.
             */
            @SerializedName(value="rank_bar_bg_img_path")
            private String rankBarBackgroundImagePath;
            @SerializedName(value="rank_bar_info_img_path")
            private String rankBarInfoImagePath;
            @SerializedName(value="rank_bar_next_img_path")
            private String rankBarNextImagePath;
            @SerializedName(value="rank_bar_text_color")
            private String rankBarTextColor;
            /**
             * Border and shadow colours for the reward card are separate keys, and neither falls
             * back to the other.
             */
            @SerializedName(value="reward_card_border_color")
            private String rewardCardBorderColor;
            @SerializedName(value="reward_card_shadow_color")
            private String rewardCardShadowColor;
            /**
             * The open and close images are distinct keys with no fallback between them; if only
             * one is present, the other getter returns null.
             */
            @SerializedName(value="service_close_img_path")
            private String serviceCloseImagePath;
            @SerializedName(value="service_open_img_path")
            private String serviceOpenImagePath;
            /**
             * Ten staff_start_ keys follow, each read into its own field. Their Java names keep Bg
             * where the topics_ fields spell Background; only the annotation strings matter to
             * Gson, so renaming either side in Java needs no change to the JSON.
             */
            @SerializedName(value="staff_start_new_icon_bg_color")
            private String staffStartNewIconBgColor;
            @SerializedName(value="staff_start_new_icon_border_color")
            private String staffStartNewIconBorderColor;
            @SerializedName(value="staff_start_new_icon_text_color")
            private String staffStartNewIconTextColor;
            @SerializedName(value="staff_start_publish_date_text_color")
            private String staffStartPublishDateTextColor;
            @SerializedName(value="staff_start_sc_tag_bg_color")
            private String staffStartScTagBgColor;
            @SerializedName(value="staff_start_sc_tag_border_color")
            private String staffStartScTagBorderColor;
            @SerializedName(value="staff_start_sc_tag_text_color")
            private String staffStartScTagTextColor;
            @SerializedName(value="staff_start_shadow_color")
            private String staffStartShadowColor;
            @SerializedName(value="staff_start_title_color")
            private String staffStartTitleColor;
            @SerializedName(value="staff_start_url_color")
            private String staffStartUrlColor;
            /**
             * Eight topics_article_ keys follow, each read into its own String with no grouping
             * object, so a partial response leaves just the missing ones null.
             */
            @SerializedName(value="topics_article_date_text_color")
            private String topicsArticleDateTextColor;
            @SerializedName(value="topics_article_new_icon_bg_color")
            private String topicsArticleNewIconBackgroundColor;
            @SerializedName(value="topics_article_new_icon_border_color")
            private String topicsArticleNewIconBorderColor;
            @SerializedName(value="topics_article_new_icon_text_color")
            private String topicsArticleNewIconTextColor;
            @SerializedName(value="topics_article_sc_tag_bg_color")
            private String topicsArticleScTagBackgroundColor;
            @SerializedName(value="topics_article_sc_tag_border_color")
            private String topicsArticleScTagBorderColor;
            @SerializedName(value="topics_article_sc_tag_text_color")
            private String topicsArticleScTagTextColor;
            @SerializedName(value="topics_article_title_text_color")
            private String topicsArticleTitleTextColor;
            /**
             * Twelve topics_category_ keys follow, covering the selected look, the bookmark and
             * filter images, and separate unselected colours.
             */
            @SerializedName(value="topics_category_bg_color")
            private String topicsCategoryBackgroundColor;
            /**
             * The bookmark off and on images are separate keys; if only one is sent, the other
             * stays null rather than reusing it.
             */
            @SerializedName(value="topics_category_bookmark_off_img_path")
            private String topicsCategoryBookmarkOffImagePath;
            @SerializedName(value="topics_category_bookmark_on_img_path")
            private String topicsCategoryBookmarkOnImagePath;
            @SerializedName(value="topics_category_border_color")
            private String topicsCategoryBorderColor;
            /**
             * The filter off and on images follow the same rule as the bookmark pair: no fallback
             * between them.
             */
            @SerializedName(value="topics_category_filter_off_img_path")
            private String topicsCategoryFilterOffImagePath;
            @SerializedName(value="topics_category_filter_on_img_path")
            private String topicsCategoryFilterOnImagePath;
            @SerializedName(value="topics_category_shadow_color")
            private String topicsCategoryShadowColor;
            @SerializedName(value="topics_category_text_color")
            private String topicsCategoryTextColor;
            /**
             * The unselected_ keys are distinct from the plain topics_category_ colours above;
             * neither set falls back to the other, so a response supplying only one set leaves the
             * other null.
             */
            @SerializedName(value="topics_category_unselected_bg_color")
            private String topicsCategoryUnselectedBackgroundColor;
            @SerializedName(value="topics_category_unselected_border_color")
            private String topicsCategoryUnselectedBorderColor;
            @SerializedName(value="topics_category_unselected_shadow_color")
            private String topicsCategoryUnselectedShadowColor;
            @SerializedName(value="topics_category_unselected_text_color")
            private String topicsCategoryUnselectedTextColor;
            /**
             * Three topics_empty_ keys follow: one image path and two text colours, each optional
             * on its own.
             */
            @SerializedName(value="topics_empty_img_path")
            private String topicsEmptyImagePath;
            @SerializedName(value="topics_empty_message_text_color")
            private String topicsEmptyMessageTextColor;
            @SerializedName(value="topics_empty_title_text_color")
            private String topicsEmptyTitleTextColor;
            /**
             * The four more-button keys are separate, so a button can receive a background colour
             * with no border, shadow or text colour.
             */
            @SerializedName(value="topics_more_button_bg_color")
            private String topicsMoreButtonBackgroundColor;
            @SerializedName(value="topics_more_button_border_color")
            private String topicsMoreButtonBorderColor;
            @SerializedName(value="topics_more_button_shadow_color")
            private String topicsMoreButtonShadowColor;
            @SerializedName(value="topics_more_button_text_color")
            private String topicsMoreButtonTextColor;
            /**
             * Five search keys follow; the close image for a search tag is an image path, while
             * the rest are colour strings.
             */
            @SerializedName(value="topics_search_bar_bg_color")
            private String topicsSearchBarBackgroundColor;
            @SerializedName(value="topics_search_tag_bg_color")
            private String topicsSearchTagBackgroundColor;
            @SerializedName(value="topics_search_tag_border_color")
            private String topicsSearchTagBorderColor;
            @SerializedName(value="topics_search_tag_close_img_path")
            private String topicsSearchTagCloseImagePath;
            @SerializedName(value="topics_search_tag_text_color")
            private String topicsSearchTagTextColor;
            /**
             * The last mapped key. Any JSON key without a matching annotation in this class is
             * ignored by Gson rather than reported.
             */
            @SerializedName(value="topics_title_color")
            private String topicsTitleColor;

            /**
             * The constructor exists to preset -1. Gson calls it because it takes no arguments;
             * deleting it, or giving it parameters, would let a missing loading_icon_color_type
             * yield 0 instead, and code calling new HomeScreenDesign() would lose the preset as
             * well.
             */
            public HomeScreenDesign() {
                this.loadingIconColorType = -1;
            }

            /**
             * The design getters return stored values untouched; no colour string is parsed or
             * checked, so malformed text reaches the caller as is, and null comes back for any key
             * the response left out.
             */
            public final String getBackgroundImagePath() {
                return this.backgroundImagePath;
            }

            public final String getBannerShadowColor() {
                return this.bannerShadowColor;
            }

            public final String getBrandLogoImagePath() {
                return this.brandLogoImagePath;
            }

            public final String getEtcTextColor() {
                return this.etcTextColor;
            }

            public final String getHamburgerIconImagePath() {
                return this.hamburgerIconImagePath;
            }

            public final String getHamburgerIconWithBadgeImagePath() {
                return this.hamburgerIconWithBadgeImagePath;
            }

            public final String getHeaderImagePath() {
                return this.headerImagePath;
            }

            /**
             * Returns -1 when neither the JSON nor setLoadingIconColorType supplied a value, and
             * otherwise the last int stored, with no range check.
             */
            public final int getLoadingIconColorType() {
                return this.loadingIconColorType;
            }

            public final String getOriginatorToggleImagePath() {
                return this.originatorToggleImagePath;
            }

            public final String getOriginatorToggleShadowColor() {
                return this.originatorToggleShadowColor;
            }

            public final String getOriginatorToggleTextColor() {
                return this.originatorToggleTextColor;
            }

            public final String getRankBarBackgroundImagePath() {
                return this.rankBarBackgroundImagePath;
            }

            public final String getRankBarInfoImagePath() {
                return this.rankBarInfoImagePath;
            }

            public final String getRankBarNextImagePath() {
                return this.rankBarNextImagePath;
            }

            public final String getRankBarTextColor() {
                return this.rankBarTextColor;
            }

            public final String getRewardCardBorderColor() {
                return this.rewardCardBorderColor;
            }

            public final String getRewardCardShadowColor() {
                return this.rewardCardShadowColor;
            }

            public final String getServiceCloseImagePath() {
                return this.serviceCloseImagePath;
            }

            public final String getServiceOpenImagePath() {
                return this.serviceOpenImagePath;
            }

            /**
             * The staff_start_ getters return independent values; a caller that needs a matching
             * set of colours must check each one for null itself.
             */
            public final String getStaffStartNewIconBgColor() {
                return this.staffStartNewIconBgColor;
            }

            public final String getStaffStartNewIconBorderColor() {
                return this.staffStartNewIconBorderColor;
            }

            public final String getStaffStartNewIconTextColor() {
                return this.staffStartNewIconTextColor;
            }

            public final String getStaffStartPublishDateTextColor() {
                return this.staffStartPublishDateTextColor;
            }

            public final String getStaffStartScTagBgColor() {
                return this.staffStartScTagBgColor;
            }

            public final String getStaffStartScTagBorderColor() {
                return this.staffStartScTagBorderColor;
            }

            public final String getStaffStartScTagTextColor() {
                return this.staffStartScTagTextColor;
            }

            public final String getStaffStartShadowColor() {
                return this.staffStartShadowColor;
            }

            public final String getStaffStartTitleColor() {
                return this.staffStartTitleColor;
            }

            public final String getStaffStartUrlColor() {
                return this.staffStartUrlColor;
            }

            /**
             * The topics_article_ getters mirror their keys one to one, with no derived or
             * defaulted values.
             */
            public final String getTopicsArticleDateTextColor() {
                return this.topicsArticleDateTextColor;
            }

            public final String getTopicsArticleNewIconBackgroundColor() {
                return this.topicsArticleNewIconBackgroundColor;
            }

            public final String getTopicsArticleNewIconBorderColor() {
                return this.topicsArticleNewIconBorderColor;
            }

            public final String getTopicsArticleNewIconTextColor() {
                return this.topicsArticleNewIconTextColor;
            }

            public final String getTopicsArticleScTagBackgroundColor() {
                return this.topicsArticleScTagBackgroundColor;
            }

            public final String getTopicsArticleScTagBorderColor() {
                return this.topicsArticleScTagBorderColor;
            }

            public final String getTopicsArticleScTagTextColor() {
                return this.topicsArticleScTagTextColor;
            }

            public final String getTopicsArticleTitleTextColor() {
                return this.topicsArticleTitleTextColor;
            }

            /**
             * Selected and unselected category colours have separate getters, and none of them
             * falls back to another when its value is null.
             */
            public final String getTopicsCategoryBackgroundColor() {
                return this.topicsCategoryBackgroundColor;
            }

            public final String getTopicsCategoryBookmarkOffImagePath() {
                return this.topicsCategoryBookmarkOffImagePath;
            }

            public final String getTopicsCategoryBookmarkOnImagePath() {
                return this.topicsCategoryBookmarkOnImagePath;
            }

            public final String getTopicsCategoryBorderColor() {
                return this.topicsCategoryBorderColor;
            }

            public final String getTopicsCategoryFilterOffImagePath() {
                return this.topicsCategoryFilterOffImagePath;
            }

            public final String getTopicsCategoryFilterOnImagePath() {
                return this.topicsCategoryFilterOnImagePath;
            }

            public final String getTopicsCategoryShadowColor() {
                return this.topicsCategoryShadowColor;
            }

            public final String getTopicsCategoryTextColor() {
                return this.topicsCategoryTextColor;
            }

            public final String getTopicsCategoryUnselectedBackgroundColor() {
                return this.topicsCategoryUnselectedBackgroundColor;
            }

            public final String getTopicsCategoryUnselectedBorderColor() {
                return this.topicsCategoryUnselectedBorderColor;
            }

            public final String getTopicsCategoryUnselectedShadowColor() {
                return this.topicsCategoryUnselectedShadowColor;
            }

            public final String getTopicsCategoryUnselectedTextColor() {
                return this.topicsCategoryUnselectedTextColor;
            }

            /**
             * The empty-state getters return whatever the response held, with null for any of the
             * three that were not sent.
             */
            public final String getTopicsEmptyImagePath() {
                return this.topicsEmptyImagePath;
            }

            public final String getTopicsEmptyMessageTextColor() {
                return this.topicsEmptyMessageTextColor;
            }

            public final String getTopicsEmptyTitleTextColor() {
                return this.topicsEmptyTitleTextColor;
            }

            /**
             * The more-button getters each return one stored value, with no combined style object.
             */
            public final String getTopicsMoreButtonBackgroundColor() {
                return this.topicsMoreButtonBackgroundColor;
            }

            public final String getTopicsMoreButtonBorderColor() {
                return this.topicsMoreButtonBorderColor;
            }

            public final String getTopicsMoreButtonShadowColor() {
                return this.topicsMoreButtonShadowColor;
            }

            public final String getTopicsMoreButtonTextColor() {
                return this.topicsMoreButtonTextColor;
            }

            /**
             * The search getters return four colour strings and one image path, each possibly
             * null.
             */
            public final String getTopicsSearchBarBackgroundColor() {
                return this.topicsSearchBarBackgroundColor;
            }

            public final String getTopicsSearchTagBackgroundColor() {
                return this.topicsSearchTagBackgroundColor;
            }

            public final String getTopicsSearchTagBorderColor() {
                return this.topicsSearchTagBorderColor;
            }

            public final String getTopicsSearchTagCloseImagePath() {
                return this.topicsSearchTagCloseImagePath;
            }

            public final String getTopicsSearchTagTextColor() {
                return this.topicsSearchTagTextColor;
            }

            /**
             * The final getter, with the same null rule as the rest when topics_title_color is
             * missing.
             */
            public final String getTopicsTitleColor() {
                return this.topicsTitleColor;
            }

            /**
             * Like every setter in this class, it takes null without complaint, which makes the
             * matching getter return null just as an absent key would.
             */
            public final void setBackgroundImagePath(String backgroundImagePath) {
                this.backgroundImagePath = backgroundImagePath;
            }

            public final void setBannerShadowColor(String bannerShadowColor) {
                this.bannerShadowColor = bannerShadowColor;
            }

            public final void setBrandLogoImagePath(String brandLogoImagePath) {
                this.brandLogoImagePath = brandLogoImagePath;
            }

            public final void setEtcTextColor(String etcTextColor) {
                this.etcTextColor = etcTextColor;
            }

            public final void setHamburgerIconImagePath(String hamburgerIconImagePath) {
                this.hamburgerIconImagePath = hamburgerIconImagePath;
            }

            public final void setHamburgerIconWithBadgeImagePath(String hamburgerIconWithBadgeImagePath) {
                this.hamburgerIconWithBadgeImagePath = hamburgerIconWithBadgeImagePath;
            }

            public final void setHeaderImagePath(String headerImagePath) {
                this.headerImagePath = headerImagePath;
            }

            /**
             * Any int is stored; setting -1 restores the same state as a response that omitted the
             * key.
             */
            public final void setLoadingIconColorType(int loadingIconColorType) {
                this.loadingIconColorType = loadingIconColorType;
            }

            public final void setOriginatorToggleImagePath(String originatorToggleImagePath) {
                this.originatorToggleImagePath = originatorToggleImagePath;
            }

            public final void setOriginatorToggleShadowColor(String originatorToggleShadowColor) {
                this.originatorToggleShadowColor = originatorToggleShadowColor;
            }

            public final void setOriginatorToggleTextColor(String originatorToggleTextColor) {
                this.originatorToggleTextColor = originatorToggleTextColor;
            }

            public final void setRankBarBackgroundImagePath(String rankBarBackgroundImagePath) {
                this.rankBarBackgroundImagePath = rankBarBackgroundImagePath;
            }

            public final void setRankBarInfoImagePath(String rankBarInfoImagePath) {
                this.rankBarInfoImagePath = rankBarInfoImagePath;
            }

            public final void setRankBarNextImagePath(String rankBarNextImagePath) {
                this.rankBarNextImagePath = rankBarNextImagePath;
            }

            public final void setRankBarTextColor(String rankBarTextColor) {
                this.rankBarTextColor = rankBarTextColor;
            }

            public final void setRewardCardBorderColor(String rewardCardBorderColor) {
                this.rewardCardBorderColor = rewardCardBorderColor;
            }

            public final void setRewardCardShadowColor(String rewardCardShadowColor) {
                this.rewardCardShadowColor = rewardCardShadowColor;
            }

            public final void setServiceCloseImagePath(String serviceCloseImagePath) {
                this.serviceCloseImagePath = serviceCloseImagePath;
            }

            public final void setServiceOpenImagePath(String serviceOpenImagePath) {
                this.serviceOpenImagePath = serviceOpenImagePath;
            }

            /**
             * The staff_start_ setters change one value each and keep no link between related
             * keys, so a border colour can change while the background stays as parsed.
             */
            public final void setStaffStartNewIconBgColor(String staffStartNewIconBgColor) {
                this.staffStartNewIconBgColor = staffStartNewIconBgColor;
            }

            public final void setStaffStartNewIconBorderColor(String staffStartNewIconBorderColor) {
                this.staffStartNewIconBorderColor = staffStartNewIconBorderColor;
            }

            public final void setStaffStartNewIconTextColor(String staffStartNewIconTextColor) {
                this.staffStartNewIconTextColor = staffStartNewIconTextColor;
            }

            public final void setStaffStartPublishDateTextColor(String staffStartPublishDateTextColor) {
                this.staffStartPublishDateTextColor = staffStartPublishDateTextColor;
            }

            public final void setStaffStartScTagBgColor(String staffStartScTagBgColor) {
                this.staffStartScTagBgColor = staffStartScTagBgColor;
            }

            public final void setStaffStartScTagBorderColor(String staffStartScTagBorderColor) {
                this.staffStartScTagBorderColor = staffStartScTagBorderColor;
            }

            public final void setStaffStartScTagTextColor(String staffStartScTagTextColor) {
                this.staffStartScTagTextColor = staffStartScTagTextColor;
            }

            public final void setStaffStartShadowColor(String staffStartShadowColor) {
                this.staffStartShadowColor = staffStartShadowColor;
            }

            public final void setStaffStartTitleColor(String staffStartTitleColor) {
                this.staffStartTitleColor = staffStartTitleColor;
            }

            public final void setStaffStartUrlColor(String staffStartUrlColor) {
                this.staffStartUrlColor = staffStartUrlColor;
            }

            /**
             * Updating a topics_article_ value affects only that field; the other article colours
             * keep what Gson or earlier calls set.
             */
            public final void setTopicsArticleDateTextColor(String topicsArticleDateTextColor) {
                this.topicsArticleDateTextColor = topicsArticleDateTextColor;
            }

            public final void setTopicsArticleNewIconBackgroundColor(String topicsArticleNewIconBackgroundColor) {
                this.topicsArticleNewIconBackgroundColor = topicsArticleNewIconBackgroundColor;
            }

            public final void setTopicsArticleNewIconBorderColor(String topicsArticleNewIconBorderColor) {
                this.topicsArticleNewIconBorderColor = topicsArticleNewIconBorderColor;
            }

            public final void setTopicsArticleNewIconTextColor(String topicsArticleNewIconTextColor) {
                this.topicsArticleNewIconTextColor = topicsArticleNewIconTextColor;
            }

            public final void setTopicsArticleScTagBackgroundColor(String topicsArticleScTagBackgroundColor) {
                this.topicsArticleScTagBackgroundColor = topicsArticleScTagBackgroundColor;
            }

            public final void setTopicsArticleScTagBorderColor(String topicsArticleScTagBorderColor) {
                this.topicsArticleScTagBorderColor = topicsArticleScTagBorderColor;
            }

            public final void setTopicsArticleScTagTextColor(String topicsArticleScTagTextColor) {
                this.topicsArticleScTagTextColor = topicsArticleScTagTextColor;
            }

            public final void setTopicsArticleTitleTextColor(String topicsArticleTitleTextColor) {
                this.topicsArticleTitleTextColor = topicsArticleTitleTextColor;
            }

            /**
             * Category setters overwrite a single value each; the selected and unselected sets can
             * be changed independently.
             */
            public final void setTopicsCategoryBackgroundColor(String topicsCategoryBackgroundColor) {
                this.topicsCategoryBackgroundColor = topicsCategoryBackgroundColor;
            }

            public final void setTopicsCategoryBookmarkOffImagePath(String topicsCategoryBookmarkOffImagePath) {
                this.topicsCategoryBookmarkOffImagePath = topicsCategoryBookmarkOffImagePath;
            }

            public final void setTopicsCategoryBookmarkOnImagePath(String topicsCategoryBookmarkOnImagePath) {
                this.topicsCategoryBookmarkOnImagePath = topicsCategoryBookmarkOnImagePath;
            }

            public final void setTopicsCategoryBorderColor(String topicsCategoryBorderColor) {
                this.topicsCategoryBorderColor = topicsCategoryBorderColor;
            }

            public final void setTopicsCategoryFilterOffImagePath(String topicsCategoryFilterOffImagePath) {
                this.topicsCategoryFilterOffImagePath = topicsCategoryFilterOffImagePath;
            }

            public final void setTopicsCategoryFilterOnImagePath(String topicsCategoryFilterOnImagePath) {
                this.topicsCategoryFilterOnImagePath = topicsCategoryFilterOnImagePath;
            }

            public final void setTopicsCategoryShadowColor(String topicsCategoryShadowColor) {
                this.topicsCategoryShadowColor = topicsCategoryShadowColor;
            }

            public final void setTopicsCategoryTextColor(String topicsCategoryTextColor) {
                this.topicsCategoryTextColor = topicsCategoryTextColor;
            }

            public final void setTopicsCategoryUnselectedBackgroundColor(String topicsCategoryUnselectedBackgroundColor) {
                this.topicsCategoryUnselectedBackgroundColor = topicsCategoryUnselectedBackgroundColor;
            }

            public final void setTopicsCategoryUnselectedBorderColor(String topicsCategoryUnselectedBorderColor) {
                this.topicsCategoryUnselectedBorderColor = topicsCategoryUnselectedBorderColor;
            }

            public final void setTopicsCategoryUnselectedShadowColor(String topicsCategoryUnselectedShadowColor) {
                this.topicsCategoryUnselectedShadowColor = topicsCategoryUnselectedShadowColor;
            }

            public final void setTopicsCategoryUnselectedTextColor(String topicsCategoryUnselectedTextColor) {
                this.topicsCategoryUnselectedTextColor = topicsCategoryUnselectedTextColor;
            }

            /**
             * The empty-state setters store paths and colours as given, with no format check on
             * either kind.
             */
            public final void setTopicsEmptyImagePath(String topicsEmptyImagePath) {
                this.topicsEmptyImagePath = topicsEmptyImagePath;
            }

            public final void setTopicsEmptyMessageTextColor(String topicsEmptyMessageTextColor) {
                this.topicsEmptyMessageTextColor = topicsEmptyMessageTextColor;
            }

            public final void setTopicsEmptyTitleTextColor(String topicsEmptyTitleTextColor) {
                this.topicsEmptyTitleTextColor = topicsEmptyTitleTextColor;
            }

            /**
             * Each more-button setter replaces one value, leaving the other three untouched.
             */
            public final void setTopicsMoreButtonBackgroundColor(String topicsMoreButtonBackgroundColor) {
                this.topicsMoreButtonBackgroundColor = topicsMoreButtonBackgroundColor;
            }

            public final void setTopicsMoreButtonBorderColor(String topicsMoreButtonBorderColor) {
                this.topicsMoreButtonBorderColor = topicsMoreButtonBorderColor;
            }

            public final void setTopicsMoreButtonShadowColor(String topicsMoreButtonShadowColor) {
                this.topicsMoreButtonShadowColor = topicsMoreButtonShadowColor;
            }

            public final void setTopicsMoreButtonTextColor(String topicsMoreButtonTextColor) {
                this.topicsMoreButtonTextColor = topicsMoreButtonTextColor;
            }

            /**
             * The search setters accept any text, including an empty string, which is stored as is
             * rather than turned into null.
             */
            public final void setTopicsSearchBarBackgroundColor(String topicsSearchBarBackgroundColor) {
                this.topicsSearchBarBackgroundColor = topicsSearchBarBackgroundColor;
            }

            public final void setTopicsSearchTagBackgroundColor(String topicsSearchTagBackgroundColor) {
                this.topicsSearchTagBackgroundColor = topicsSearchTagBackgroundColor;
            }

            public final void setTopicsSearchTagBorderColor(String topicsSearchTagBorderColor) {
                this.topicsSearchTagBorderColor = topicsSearchTagBorderColor;
            }

            public final void setTopicsSearchTagCloseImagePath(String topicsSearchTagCloseImagePath) {
                this.topicsSearchTagCloseImagePath = topicsSearchTagCloseImagePath;
            }

            public final void setTopicsSearchTagTextColor(String topicsSearchTagTextColor) {
                this.topicsSearchTagTextColor = topicsSearchTagTextColor;
            }

            /**
             * Every design value can be changed after parsing, so an instance shared between
             * holders reflects whichever setter call ran last.
             */
            public final void setTopicsTitleColor(String topicsTitleColor) {
                this.topicsTitleColor = topicsTitleColor;
            }
        }

    }

}
