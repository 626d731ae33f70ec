/*
 * Turns app actions into named analytics events and hands each one, with an optional Bundle of
 * string parameters, to one FirebaseAnalytics instance through logFirebaseEvent, which in debug
 * builds also writes a readable copy to Logger. initialize must run before any event is sent,
 * because that instance is a lateinit property. There are three kinds of entry point. Plain
 * functions build the bundle and hand it to logEvent on the caller's thread. Suspend functions
 * first read the stored status or card number from a new LocalRepository. Fire-and-forget
 * functions launch a main-dispatcher coroutine, read the member type on Dispatchers.IO and then
 * send. Stored status codes pass through MembershipType.fromCode and then MemberType.converter or
 * UserStatus.converter, while the small nested enums supply the short code strings written into
 * parameters.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import app.repository.LocalRepository
import app.util.Logger
import com.google.firebase.analytics.FirebaseAnalytics
import jp.co.selvibex.wespo.BuildConfig
import jp.co.selvibex.wespo.model.data.CouponStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Singleton holding one FirebaseAnalytics instance. Calls that need the member type, user status
 * or card number return at once and send their event later from a coroutine. All other calls send
 * synchronously on the calling thread.
 *
 * Every event fetches member or user data before sending, and packs its fields into one string
 * joined by "-". A value that itself contains "-" makes the fields impossible to split apart.
 *
 * Sends analytics events built from the locally stored membership status.
 */
object AnalyticsLogger {
    /**
     * Reads the card info through a new LocalRepository on the caller's dispatcher and never
     * returns null: missing card info and a missing card number both fall back to the empty
     * string. suspendGetUserId differs on both points, since it returns null and switches to
     * Dispatchers.IO.
     */
    suspend fun getWesterCardNumber(): String {
        return LocalRepository().getWesterCardInfo()?.cardNumber ?: ""
    }

    /**
     * Works on the raw MembershipType rather than MemberType or UserStatus, and sends nothing when
     * fromCode gives null. Only MembershipType.DummyId yields the leading 0;
     * DummyIdRegisteredBirthday is not equal to it and so yields 1. Trace: a Wespo member with
     * isChangeNotificationReceived = true gives "1-0", and a DummyId member with the flag false
     * gives "0-1". No withContext wraps the repository read, so it runs on the caller's
     * dispatcher.
     */
    suspend fun homeSettingUpdateHome(isChangeNotificationReceived: Boolean) {
        val memberType = LocalRepository().getUserStatus().let { MembershipType.fromCode(it) } ?: return
        // "<0 for a dummy-ID member, else 1>-<1 when the flag is off, else 0>"
        val info = "${if (memberType == MembershipType.DummyId) 0 else 1}-${if (!isChangeNotificationReceived) 1 else 0}"
        logFirebaseEvent(
            EventName.HomeSettingUpdateHome,
            bundleOf("info" to info)
        )
    }

    /**
     * getUserStatus returns null only when the stored code maps to no MembershipType, and then no
     * event is sent. Otherwise user_status carries one of the codes UserStatus.converter can
     * produce: "3" for DummyId, "4" for Wespo or "5" for Wester. refreshStatusAsync sends the same
     * HomeTapBanner name under a member_type key with a MemberType code, so this event name
     * arrives with two parameter layouts.
     */
    suspend fun homeTapBanner() {
        val memberType = getUserStatus() ?: return
        logFirebaseEvent(
            EventName.HomeTapBanner,
            bundleOf(
                "user_status" to memberType.value
            )
        )
    }

    /**
     * The info value always ends in a fixed "-0", so a Wester user sends "5-0".
     * trackHomeTapService sends the same event name with a member_type key built from MemberType
     * instead.
     */
    suspend fun homeTapService() {
        val memberType = getUserStatus() ?: return
        logFirebaseEvent(
            EventName.HomeTapService,
            bundleOf(
                "info" to "${memberType.value}-0"
            )
        )
    }

    /**
     * The card number is read before the status check, so it is fetched even when the event is
     * then dropped for a null status. A string template writes a null card number as the text
     * null: noticeId 42, no card and status Wespo give "42-null-4". syncTopicsAsync sends the same
     * event name with separate topics_id and member_type keys.
     */
    suspend fun homeTapTopic(noticeId: Int) {
        val userId = suspendGetUserId()
        val memberType = getUserStatus() ?: return
        logFirebaseEvent(
            EventName.HomeTapTopic,
            bundleOf(
                "user_status" to "$noticeId-$userId-${memberType.value}"
            )
        )
    }

    /**
     * Sends nothing when the status is null. trackHomeTapTopicFilter sends the same event name in
     * every case, with a member_type key.
     */
    suspend fun homeTapTopicFilter() {
        val memberType = getUserStatus() ?: return
        logFirebaseEvent(
            EventName.HomeTapTopicFilter,
            bundleOf(
                "user_status" to memberType.value
            )
        )
    }

    /**
     * Follows the same pattern as homeTapTopicFilter. fetchPendingAsync also sends
     * HomeTopicCategoryChange, with member_type taken from MemberType.
     */
    suspend fun homeTopicCategoryChange() {
        val memberType = getUserStatus() ?: return
        logFirebaseEvent(
            EventName.HomeTopicCategoryChange,
            bundleOf(
                "user_status" to memberType.value
            )
        )
    }

    /**
     * Uses loadMemberType, which never yields null, so unlike the getUserStatus callers this
     * always sends. A user with no known status maps to MemberType.NonMember, so placement
     * ConfiguredRightUp then gives "2-0". The lookup runs on Dispatchers.IO and the send resumes
     * on the caller's dispatcher.
     */
    suspend fun homeTransitionHomeSetting(placement: ButtonPlacement) {
        val memberType = loadMemberType()
        logFirebaseEvent(
            EventName.HomeTransitionHomeSetting,
            bundleOf(
                "info" to "${placement.value}-${memberType.value}"
            )
        )
    }

    /**
     * Sends the stored card number itself as member_id, and sends nothing when there is no card
     * info or the number is null. syncCardStatusAsync sends the same event name but keeps a null
     * number in the bundle instead of skipping.
     */
    suspend fun login() {
        val westerCardInfo = LocalRepository().getWesterCardInfo()
        val westerCardNumber = westerCardInfo?.cardNumber.takeIf { it != null } ?: return
        logFirebaseEvent(
            EventName.StartAppMemberId,
            bundleOf(
                "member_id" to westerCardNumber
            )
        )
    }

    /**
     * Has no status check, so the event is always sent. A missing card number becomes the text
     * null: noticeId 7 gives "7-null". syncNoticeAsync also sends TapNewsDetail, with separate
     * notice_id and member_type keys.
     */
    suspend fun noticeDetail(noticeId: Int) {
        val userId = suspendGetUserId()
        logFirebaseEvent(
            EventName.TapNewsDetail,
            bundleOf(
                "notice_id" to "$noticeId-${userId}"
            )
        )
    }

    /**
     * The status is checked before the card number is read, so a null status skips both the lookup
     * and the event. id 15 with status DummyId gives "15-<card number>-3". syncCouponListAsync
     * sends this event name with info holding only the id.
     */
    suspend fun openUseRewardDetail(id: Int) {
        val memberType = getUserStatus() ?: return
        val userId = suspendGetUserId()
        logFirebaseEvent(
            EventName.OpenUseRewardDetail,
            bundleOf(
                "info" to "$id-${userId}-${memberType.value}"
            )
        )
    }

    /**
     * Uses the same id-card-status layout as openUseRewardDetail under a different event name.
     * syncCouponDetailAsync is the fire-and-forget variant, with a member_type key.
     */
    suspend fun openExchangeRewardDetail(id: Int) {
        val memberType = getUserStatus() ?: return
        val userId = suspendGetUserId()
        logFirebaseEvent(
            EventName.OpenExchangeRewardDetail,
            bundleOf(
                "info" to "$id-${userId}-${memberType.value}"
            )
        )
    }

    /**
     * Joins three codes: the ButtonKind, the MemberType, and 0 when enabled or 2 when not, so the
     * last field is never 1 here. Trace: tab Wespo, status NonMember and disabled give "2-0-2".
     * updateButtonStateAsync sends AttentionBarTap with a different info layout plus a member_type
     * key.
     */
    suspend fun attentionBarTap(tab: ButtonKind, isEnabled: Boolean) {
        val status = loadMemberType()
        val bundle = Bundle().apply {
            putString("info", "${tab.value}-${status.value}-${if (isEnabled) 0 else 2}")
        }
        logFirebaseEvent(EventName.AttentionBarTap, bundle)
    }

    /**
     * Reads the status, then the card number, then sends, and a null status drops the event.
     * syncCouponUsageAsync sends the same event name with info holding only the id, plus a
     * member_type key.
     */
    suspend fun tapMyPageQuestionnaireAnswerLink(targetId: Int) {
        val userStatus = getUserStatus() ?: return
        val userId = suspendGetUserId()
        val bundle = Bundle().apply {
            putString("info", "${targetId}-${userId}-${userStatus.value}")
        }
        logFirebaseEvent(EventName.TapMyPageQuestionnaireAnswerLink, bundle)
    }

    /**
     * Uses the same targetId-card-status layout. syncCouponCountAsync also sends
     * TapExchangeReward, with the id alone and a member_type key.
     */
    suspend fun tapExchangeReward(targetId: Int) {
        val userStatus = getUserStatus() ?: return
        val userId = suspendGetUserId()
        val bundle = Bundle().apply {
            putString("info", "${targetId}-${userId}-${userStatus.value}")
        }
        logFirebaseEvent(EventName.TapExchangeReward, bundle)
    }

    /**
     * Sends only the UserStatus code. refreshMemberAsync sends the same event name with a
     * MemberType code under member_type, and the two enums number their constants differently: "3"
     * is DummyId in UserStatus but BirthdayUnregisteredMember in MemberType.
     */
    suspend fun tapMyPageExchangeReward() {
        val userStatus = getUserStatus() ?: return
        val bundle = Bundle().apply {
            putString("user_status", userStatus.value)
        }
        logFirebaseEvent(EventName.TapMyPageExchangeReward, bundle)
    }

    /**
     * Dropped when the status is null. recordTopicsIdAsync sends UseReward with the id alone plus
     * a member_type key.
     */
    suspend fun useReward(targetId: Int) {
        val userStatus = getUserStatus() ?: return
        val userId = suspendGetUserId()
        val bundle = Bundle().apply {
            putString("info", "${targetId}-${userId}-${userStatus.value}")
        }
        logFirebaseEvent(EventName.UseReward, bundle)
    }

    /**
     * Takes a CouponUsageStatus that is already converted, so callers must run
     * CouponUsageStatus.convert and handle its null themselves; updateCouponUsageAsync does both
     * internally. There is no status check, so the event always goes out: targetId 9, no card and
     * Expired give "9-null-2".
     */
    suspend fun couponListTapUnusable(targetId: Int, status: CouponUsageStatus) {
        val userId = suspendGetUserId()
        val bundle = Bundle().apply {
            putString("unusable_status", "$targetId-$userId-${status.value}")
        }
        logFirebaseEvent(EventName.CouponListTapUnusableStatus, bundle)
    }

    /**
     * Always sends, using the MemberType code. trackUpdateCouponCount sends TapCouponDetailShare
     * too, but splits the id and the member type into separate info and member_type keys.
     */
    suspend fun tapCouponDetailShare(
        targetId: Int,
    ) {
        val memberType = loadMemberType()
        val bundle = Bundle().apply {
            putString("info", "$targetId-${memberType.value}")
        }
        logFirebaseEvent(EventName.TapCouponDetailShare, bundle)
    }

    /**
     * Needs no member lookup, only the card number. Trace: targetId 4, action Use and no card give
     * "4-null-1". updateRewardUseAsync sends this event name as "<couponId>-<action>" plus
     * member_type.
     */
    suspend fun couponDetailDialogSelect(targetId: Int, action: RewardUseAction) {
        val userId = suspendGetUserId()
        val bundle = Bundle().apply {
            putString("info", "${targetId}-${userId}-${action.value}")
        }
        logFirebaseEvent(EventName.CouponDetailDialogSelect, bundle)
    }

    /**
     * Puts the BannerSource code first and the MemberType code second, so HomeBanner for a user
     * with an unknown status gives "1-0".
     */
    suspend fun transitionCouponList(
        button: BannerSource,
    ) {
        val status = loadMemberType()
        val bundle = Bundle().apply {
            putString("info", "${button.value}-${status.value}")
        }
        logFirebaseEvent(EventName.TransitionCouponList, bundle)
    }

    /**
     * Non-suspending wrapper for callers outside a coroutine. It returns at once and runs
     * transitionCouponList in a new main-dispatcher scope. The scope is kept nowhere, so the
     * caller cannot cancel or await it, and no CoroutineExceptionHandler is installed on it.
     */
    fun logCouponListTransition(button: BannerSource) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            transitionCouponList(button)
        }
    }

    /**
     * Uses the same status-then-card layout as the other MyPage links. syncCouponAsync sends this
     * event name with the coupon id alone and a member_type key.
     */
    suspend fun tapMyPageCouponDetailLink(
        targetId: Int,
    ) {
        val userStatus = getUserStatus() ?: return
        val userId = suspendGetUserId()
        val bundle = Bundle().apply {
            putString("info", "$targetId-$userId-${userStatus.value}")
        }
        logFirebaseEvent(EventName.TapMyPageCouponDetailLink, bundle)
    }

    /**
     * Sends nothing when the status is null, while saveTabKindAsync sends the same event name with
     * a null user_status. Trace: TabKind MyPage for a Wester user gives "8-5".
     */
    suspend fun tabTap(
        tab: TabKind,
    ) {
        val status = getUserStatus() ?: return
        val bundle = Bundle().apply {
            putString("info", "${tab.value}-${status.value}")
        }
        logFirebaseEvent(EventName.TabTapWithUserStatus, bundle)
    }

    /**
     * The status is checked first, so a null status skips the card lookup. The card number is read
     * inside the Bundle apply block, which still runs within this suspend function.
     * syncCardCountAsync also sends ExecExchangeReward.
     */
    suspend fun execExchangeReward(targetId: Int) {
        val user = getUserStatus() ?: return

        val params = Bundle().apply {
            // Single "targetId-userId-status" string, e.g. targetId = 3 gives
            // "3-<user id>-<status value>".
            putString("info", "$targetId-${suspendGetUserId()}-${user.value}")
        }

        logFirebaseEvent(EventName.ExecExchangeReward, params)
    }

    /**
     * Chains the stored code through MembershipType.fromCode and then MemberType.converter. A code
     * that fromCode does not recognise becomes null and then MemberType.NonMember, so the result
     * is never null. This runs on the caller's dispatcher; loadMemberType is the wrapper that
     * moves it to Dispatchers.IO.
     */
    private suspend fun getRegistrationStatus(): MemberType {
        return LocalRepository()
            .getUserStatus()
            .let(MembershipType::fromCode)
            .let(MemberType.converter::convert)
    }

    /**
     * Uses the same chain with UserStatus.converter, which keeps the null. Callers in this object
     * either return early and drop the event, or, through loadUserStatus, write the null into the
     * bundle. The suspend event functions call this directly, on their own dispatcher.
     */
    private suspend fun getUserStatus(): UserStatus? {
        return LocalRepository()
            .getUserStatus()
            .let(MembershipType::fromCode)
            .let(UserStatus.converter::convert)
    }

    /**
     * Assigned only by initialize and read by logFirebaseEvent for every event, so any event sent
     * before initialize throws UninitializedPropertyAccessException. A second initialize call just
     * reassigns it.
     */
    private lateinit var analytics: FirebaseAnalytics

    /**
     * Must have run before any synchronous call and before any launched coroutine reaches
     * logFirebaseEvent, because each of them reads analytics at that point.
     */
    fun initialize(context: Context) {
        analytics = FirebaseAnalytics.getInstance(context)
    }

    /**
     * Keeps constants that no method sends without warnings.
     */
    @Suppress("SameParameterValue", "unused")
    private enum class EventName(
        val value: String
    ) {
        /**
         * logEvent receives the value string, not the constant name. Renaming a constant changes
         * nothing that is sent, but editing a value sends under a new event name. The early values
         * mix camel and snake case.
         */
        StartAppMemberId        ("start_app_memberId"),
        SearchTagName           ("search_Tag_Name"),
        TapTagName              ("tap_From_Topics_Detail_Topics_Id"),
        TapTopicsDetailShare    ("tap_Topics_Detail_Share"),
        TapTopicsBookmark       ("tap_Topics_Bookmark"),
        TapNewsList             ("tap_News_List"),
        TapNewsDetail           ("tap_News_Detail"),
        TapNewsDetailHere       ("tap_News_Detail_Here"),
        TapNewsCategory         ("tap_news_category"),
        TapNewsDisplaySetting   ("tap_news_display_setting"),
        SwitchNoticeDisplaySetting("switch_notice_display_setting"),
        ModalDialogClose        ("tap_close_modal_dialog"),
        ModalDialogShowMore     ("tap_show_detail_modal_dialog"),
        /**
         * Shared by trackScSelectClose and trackScSelectConfirm, which differ only in the
         * parameter key they use: close or confirm.
         */
        ScSelect                ("sc_Select"),

        TransitionAccountRegister("transition_account_register"),

        /**
         * Sent by tabTap with one joined info value, and by saveTabKindAsync with separate type
         * and user_status keys.
         */
        TabTapWithUserStatus("tab_tap_with_user_status"),

        HomeTapCard("home_tap_card"),
        HomePointFailed("home_point_failed"),
        HomePointReload("home_point_reload"),
        MyCardTapCard("my_card_tap_card"),
        MyCardTapReload("my_card_tap_reload"),
        HomeTapService("home_tap_service"),
        HomeTapBanner("home_tap_banner"),
        HomeTapFrequentlyScSetting("home_tap_frequently_sc_setting"),
        HomeTopicCategoryChange("home_topic_category_change"),
        HomeTapTopicFilter("home_tap_topic_filter"),
        HomeTapTopic("home_tap_topic"),
        HomeTapTopicMore("home_tap_topic_more"),
        HomeTapToTop("home_tap_to_top"),
        HomeTapExpiringBalloon("home_tap_expiring_balloon"),
        HomeTransitionHomeSetting("home_transition_home_setting"),
        HomeSettingUpdateHome("home_setting_update_home"),
        HomeSettingUpdateFavorite("home_setting_update_favorite"),
        HomeSettingTapKeyword("home_setting_tap_keyword"),
        HomeSettingUpdateHomeKeyword("home_setting_update_home_keyword"),
        HomeSettingUpdateFavoriteKeyword("home_setting_update_favorite_keyword"),
        HomeSettingTapArea("home_setting_tap_area"),
        HomeSettingTapAnchor("home_setting_tap_anchor"),
        HomeSettingAnnounceClose("home_setting_announce_close"),
        HomeSettingDialogUpdateHome("home_setting_dialog_update_home"),
        HomeSettingDialogClose("home_setting_dialog_close"),
        HomeSettingDialogUpdateFavorite("home_setting_dialog_update_favorite"),

        PushSettingUpdateOverall("push_setting_update_overall"),
        PushSettingUpdateIndividual("push_setting_update_individual"),
        PushSettingTapKeyword("push_setting_tap_keyword"),
        PushSettingUpdateIndividualKeyword("push_setting_update_individual_keyword"),
        PushSettingTapArea("push_setting_tap_area"),
        PushSettingTapAnchor("push_setting_tap_anchor"),
        PushSettingDialogUpdateIndividual("push_setting_dialog_update_individual"),

        CardInfoLuminanceChange("card_info_luminance_change"),
        CardInfoTapMembership("card_info_tap_membership"),
        CardInfoTapBanner("card_info_tap_banner"),
        CardInfoTapFacility("card_info_tap_facility"),
        SelectCardTypeDialogTapDigital("select_card_type_dialog_tap_digital"),
        CompCardRegisterDigital("comp_card_register_digital"),

        AttentionBarTap("attention_bar_tap"),
        TransitionCardSelect("transition_card_select"),

        TransitionCouponList("transition_coupon_list"),
        CouponListCategoryChange("coupon_list_category_change"),
        CouponListTapUnusableStatus("coupon_list_tap_unusable_status"),
        SortCouponDisplaySetting("sort_coupon_display_setting"),
        SwitchCouponDisplaySetting("switch_coupon_display_setting"),
        TapCouponBarcodeButton("tap_coupon_barcode_button"),
        TapCouponToTopButton("tap_coupon_to_top_button"),
        TransitionCouponDetail("transition_coupon_detail"),
        TapCouponScTab("tap_coupon_sc_tab"),
        SearchCouponTagSelect("search_coupon_tag_select"),
        SearchCouponTagInput("search_coupon_tag_input"),
        TapCouponDetailShare("tap_coupon_detail_share"),
        TapCouponDetailBookmark("tap_coupon_detail_bookmark"),
        TapCouponDetailTag("tap_coupon_detail_tag"),
        CouponDetailDialogSelect("coupon_detail_dialog_select"),
        TapCouponDisplaySetting("tap_coupon_display_setting"),
        CouponList("coupon_list"),

        PointIntegrateAnnounceTap("point_integrate_announce_tap"),

        TermsOfServiceTap("terms_of_service_tap"),
        TermsOfServiceConfirm("terms_of_service_confirm"),

        CardRegisterAppeal("card_register_appeal"),
        WesterIdRegisterAppealTap("westerid_regist_appeal_tap"),

        HomeRewardDetailTap("home_reward_detail_tap"),
        RewardDetailLoginTap("reward_detail_login_tap"),
        RewardDetailExplanationTap("reward_detail_explanation_tap"),

        RewardDetailSettingTap("reward_detail_setting_tap"),
        RewardDetailCloseTap("reward_detail_close_tap"),
        RewardDetailAcquisitionTap("reward_detail_acquisition_tap"),

        WesterDetailLoginTap("wester_detail_login_tap"),

        MailAddressInputLoginTap("mail_address_input_login_tap"),
        MailAddressInputExplanationTap("mail_address_input_explanation_tap"),
        MailAddressInputSendTap("mail_address_input_send_tap"),
        MailAddressInputCertificationTap("mail_address_input_certification_tap"),

        UserDetailInputLoginTopTap("user_detail_input_login_top_tap"),
        UserDetailInputExplanationTopTap("user_detail_input_explanation_top_tap"),
        UserDetailInputLoginBottomTap("user_detail_input_login_bottom_tap"),
        UserDetailInputExplanationBottomTap("user_detail_input_explanation_bottom_tap"),
        UserDetailInputRegisterTap("user_detail_input_register_tap"),
        UserDetailInputWesterIdCopyTap("user_detail_input_westerid_copy_tap"),

        NonMemberTopLoginSelectTap("non_member_top_login_select_tap"),
        NonMemberTopWespoLoginTap("non_member_top_wespo_login_tap"),
        NonMemberTopWesterLoginTap("non_member_top_wester_login_tap"),
        NonMemberTopNewTap("non_member_top_new_tap"),
        NonMemberTopWithdrawalTap("non_member_top_withdrawal_tap"),

        LoginSelectionNonWesterTap("login_selection_non_wester_tap"),
        LoginSelectionWesterTap("login_selection_wester_tap"),
        LoginSelectionExplanationTap("login_selection_explanation_tap"),

        CardRegisterPushChange("card_regist_push_change"),
        CardRegisterHomeSettingChange("card_regist_homesetting_change"),
        CardRegisterPriorityScChange("card_regist_priority_sc_change"),

        AccountInfoWithdrawTap("account_info_withdraw_tap"),

        MailMagazineScCountFromAddCard("mail_magazine_sc_count_from_add_card"),
        MailMagazineScCountFromAccount("mail_magazine_sc_count_from_account"),

        OtokuChargeTap("otoku_charge_tap"),
        OtokuUseTap("otoku_use_tap"),
        OtokuCampaignCategoryTap("otoku_campaign_category_tap"),
        TapOtokuNiGoHeaderBar("tap_otoku_ni_go_header_bar"),
        TapOtokuNiGoToTop("tap_otoku_ni_go_to_top"),
        TapOtokuNiGoScrollingBarcodeButton("tap_otoku_ni_go_scrolling_barcode_button"),

        TapHomeRewordDetailButton("tap_home_reword_detail_button"),
        TapHomeEarnedRewardsButton("tap_home_earned_rewards_button"),

        TapHomeStaffStartListLink("tap_home_staff_start_list_link"),
        TapHomeStaffStartDetailLink("tap_home_staff_start_detail_link"),

        TapMyPageExchangeReward("tap_mypage_exchange_reward"),
        TapMyPageEarnedRewards("tap_mypage_earned_rewards"),
        TapMyPageCouponListLink("tap_mypage_coupon_list_link"),
        TapMyPageCouponDetailLink("tap_mypage_coupon_detail_link"),
        TapMyPageQuestionnaireListLink("tap_mypage_questionnaire_list_link"),
        TapMyPageQuestionnaireAnswerLink("tap_mypage_questionnaire_answer_link"),
        TapMyPageCoachingBar("tap_mypage_coachingbar"),
        TapMyPageDrawerMenu("tap_mypage_drawer_menu"),
        TapMyPageNotice("tap_mypage_notice"),
        TapMyPageRewardHelp("tap_mypage_reward_help"),
        TapMyPageScrollingBarcodeButton("tap_mypage_scrolling_barcode_button"),
        TapMyPageToTop("tap_mypage_to_top"),

        OpenExchangeRewardDetail("open_exchange_reward_detail"),
        TapExchangeReward("tap_exchange_reward"),
        ExecExchangeReward("exec_exchange_reward"),
        TapExchangeRewardToList("tap_exchange_reward_to_list"),
        TapExchangeRewardToContinue("tap_exchange_reward_to_continue"),
        OpenUseRewardDetail("open_use_reward_detail"),

        OpenUseRewardDialog("open_use_reward_dialog"),
        UseReward("use_reward"),

        OpenUsedReward("open_used_reward"),
        OpenUsedRewardDetail("open_used_reward_detail"),

        TapTopicsReaction("tap_topics_reaction"),
        OpenQuestionnaire("open_questionnaire"),
        ChangeQuestionnaireCategory("change_questionnaire_category"),
        ChangeQuestionnaireSort("change_questionnaire_sort"),
        StartQuestionnaire("start_questionnaire"),
        CompleteQuestionnaire("complete_questionnaire")
    }

    /**
     * Supplies the from_screen parameter of trackAccountRegisterTransition. Its codes run from "0"
     * to "6" in declaration order.
     */
    enum class ScreenName(
        val value: String
    ) {
        NonMemberTop("0"),
        Home("1"),
        NonMemberCardInfo("2"),
        Account("3"),
        Login("4"),
        InputOnetimePassword("5"),
        RewardDialog("6")
    }

    /**
     * Codes written into the info and member_type parameters by the callers of loadMemberType.
     * converter.convert returns only NonMember, Member, UnregisteredMember and
     * BirthdayUnregisteredMember, so the other six constants never come from the stored status.
     */
    enum class MemberType(
        val value: String
    ) {
        NonMember("0"),
        Member("1"),
        UnregisteredMember("2"),
        BirthdayUnregisteredMember("3"),
        WespoUnregisteredInfo("4"),
        WespoUnregisteredBirthday("5"),
        Wespo("6"),
        DummyId("7"),
        WesterUnregisteredBirthday("8"),
        Wester("9");

        /**
         * The companion is named, so calls read MemberType.converter.convert and
         * getRegistrationStatus can pass MemberType.converter::convert as a function reference.
         */
        companion object converter {
            /**
             * The when has no else branch, so it must name every MembershipType constant, and
             * adding a constant to MembershipType stops compilation until it is mapped here. Wespo
             * and Wester both become Member ("1"). A null input and both dummy types become
             * NonMember ("0"). Both birthday-unregistered types become BirthdayUnregisteredMember
             * ("3").
             */
            fun convert(membershipType: MembershipType?): MemberType {
                if (membershipType == null)
                    return NonMember
                return when (membershipType) {
                    MembershipType.Wespo,
                    MembershipType.Wester                     -> Member
                    MembershipType.WesterUnregisteredBirthday -> BirthdayUnregisteredMember
                    MembershipType.DummyId,
                    MembershipType.DummyIdRegisteredBirthday  -> NonMember
                    MembershipType.WespoUnregisteredPersonal  -> UnregisteredMember
                    MembershipType.WespoUnregisteredBirthday  -> BirthdayUnregisteredMember
                }
            }
        }
    }

    /**
     * converter.convert produces only DummyId, Wespo and Wester, or null, so NonMember, Member and
     * MemberHaveCard never come from the stored status.
     */
    enum class UserStatus(
        val value: String
    ) {
        NonMember("0"),
        Member("1"),
        MemberHaveCard("2"),
        DummyId("3"),
        Wespo("4"),
        Wester("5");

        companion object converter {
            /**
             * A null input stays null instead of mapping to NonMember, and that null is what lets
             * getUserStatus callers drop events for an unknown status. All three Wespo variants
             * give "4", both Wester variants give "5" and both dummy variants give "3". As in
             * MemberType, there is no else branch, so a new MembershipType constant must be mapped
             * here too.
             */
            fun convert(membershipType: MembershipType?): UserStatus? {
                if (membershipType == null)
                    return null
                return when (membershipType) {
                    MembershipType.WespoUnregisteredPersonal,
                    MembershipType.WespoUnregisteredBirthday,
                    MembershipType.Wespo                      -> Wespo
                    MembershipType.Wester,
                    MembershipType.WesterUnregisteredBirthday -> Wester
                    MembershipType.DummyId,
                    MembershipType.DummyIdRegisteredBirthday  -> DummyId
                }
            }
        }
    }

    /**
     * Declared out of numeric order. The codes in use are 0, 1, 3, 4, 5, 6, 7 and 8, and no
     * constant has "2".
     */
    enum class TabKind(
        val value: String
    ) {
        Home    ("0"),
        Wester  ("5"),
        Coupon  ("6"),
        GoGoodDeal("7"),
        MyPage  ("8"),

        MyCard  ("3"),
        Account ("4"),
        Discover("1")
    }

    /**
     * Written first in the info value of transitionCouponList, and alone as info in
     * trackWesterIdRegisterAppealTap.
     */
    enum class BannerSource(
        val value: String
    ) {
        HomeServices("0"),
        HomeBanner("1"),
        CardInfoBanner("2"),

        Account("3")
    }

    /**
     * Sent as the type parameter of trackHomeTopicMoreTap.
     */
    enum class SettingFrequency(
        val value: String
    ) {
        Frequently("0"),
        Other("1")
    }

    /**
     * Sent as the type parameter of trackCouponDetailTransition.
     */
    enum class OpportunityType(
        val value: String
    ) {
        Push("0"),
        ExternalBrowser("1"),
        CouponList("2")
    }

    /**
     * Sent as the second field of the info value in trackCardSelectTransition.
     */
    enum class CardSelectSource(
        val value: String
    ) {
        Home("0"),
        MyCardList("1"),
        MyCardRightUp("2"),
        WesterInfo("3")
    }

    /**
     * Codes written as the last field of the unusable-coupon events. The codes differ from
     * CouponStatus names: for example, CountOver is reported as Used, "0".
     */
    enum class CouponUsageStatus(
        val value: String
    ) {
        Used("0"),
        BeforeStart("1"),
        Expired("2"),
        WespoMemberOnly("3"),
        NotHaveCard("4"),
        WesterMemberOnly("5");

        companion object {
            /**
             * Maps six CouponStatus values one to one and returns null for every other, which
             * updateCouponUsageAsync treats as nothing to log. For example, CouponStatus.NotLogin
             * becomes WespoMemberOnly, "3". Because of the else branch, a new CouponStatus
             * constant maps to null instead of failing to compile.
             */
            fun convert(status: CouponStatus): CouponUsageStatus? {
                return when (status) {
                    CouponStatus.CountOver       -> Used
                    CouponStatus.BeforeStart     -> BeforeStart
                    CouponStatus.Expired         -> Expired
                    CouponStatus.NotLogin        -> WespoMemberOnly
                    CouponStatus.NotHaveCard     -> NotHaveCard
                    CouponStatus.WesterNotMigrated -> WesterMemberOnly
                    else                         -> null
                }
            }
        }
    }

    /**
     * Supplies the placement code for homeTransitionHomeSetting and the type key of
     * updateOpportunityAsync.
     */
    enum class ButtonPlacement(
        val value: String
    ) {
        NotSetCenter("0"),
        NotSetRightUp("1"),
        ConfiguredRightUp("2")
    }

    /**
     * The second field of the info value in trackNoticeDisplayStatusSwitch and
     * trackCouponDisplayStatusSwitch.
     */
    enum class DisplayStatus(
        val value: String
    ) {
        Off("0"),
        On("1");

        companion object converter {
            /**
             * Maps true to On ("1") and false to Off ("0").
             */
            fun fromBoolean(isDisplayed: Boolean): DisplayStatus {
                return if (isDisplayed) On else Off
            }
        }
    }

    /**
     * Sent as the tap_info parameter of trackCouponDisplaySettingTap.
     */
    enum class TransitionSource(
        val value: String
    ) {
        DisplaySetting("0"),
        CouponNoting("1")
    }

    /**
     * The last field in couponDetailDialogSelect but the second field in updateRewardUseAsync.
     */
    enum class RewardUseAction(
        val value: String
    ) {
        Close("0"),
        Use("1")
    }

    /**
     * Placed first in the info value of attentionBarTap but last in updateButtonStateAsync, so the
     * same kind appears in different positions under the same event name.
     */
    enum class ButtonKind(
        val value: String
    ) {
        Setting("0"),
        Wester("1"),
        Wespo("2")
    }

    enum class ChargeType(
        val value: String
    ) {
        Charge("0"),
        Use("1");

        companion object converter {
            /**
             * Compares the decimal text of the position with each value, so 0 gives Charge and 1
             * gives Use. Any other number, such as 2 or -1, falls through the loop to the Charge
             * default.
             */
            fun fromPosition(value: Int): ChargeType {
                for (type in values()) {
                    if (value.toString() == type.value)
                        return type
                }
                return Charge
            }
        }
    }

    /**
     * The first field of the info value in trackOtokuChargeTap.
     */
    enum class ChargeContentKind(
        val value: String
    ) {
        ServiceCharge("0"),
        MoreCharge("1"),
        Campaign("2")
    }

    /**
     * The first field of the info value in trackOtokuUseTap.
     */
    enum class GoodDealCategory(
        val value: String
    ) {
        DailyService("0"),
        TrainAndTravel("1"),
        ExchangeItem("2")
    }

    /**
     * Its codes start at "1", not "0". The value is sent as the type parameter of
     * trackQuestionnaireCategoryChange.
     */
    enum class QuestionnaireCategory(
        val value: String
    ) {
        All("1"),
        NoAnswer("2")
    }

    enum class QuestionnaireSort(
        val value: String
    ) {
        New("1"),
        DeadLine("2");

        companion object {
            /**
             * Only 0 maps to New, and every other number, negative ones included, maps to
             * DeadLine. The input is a position, not a code: convert(0) gives New, whose value is
             * "1", and convert(1) gives DeadLine, whose value is "2".
             */
            fun convert(value: Int): QuestionnaireSort =
                if (value == 0) {
                    New
                } else {
                    DeadLine
                }
        }
    }

    /**
     * Runs the repository read on Dispatchers.IO and resumes on the caller's dispatcher. So the
     * functions launched on Dispatchers.Main build their bundle and call logFirebaseEvent on the
     * main thread. The result is never null.
     */
    private suspend fun loadMemberType(): MemberType =
        withContext(Dispatchers.IO) { getRegistrationStatus() }

    /**
     * The IO-dispatched form of getUserStatus. Its null passes through to saveTabKindAsync.
     */
    private suspend fun loadUserStatus(): UserStatus? =
        withContext(Dispatchers.IO) { getUserStatus() }

    /**
     * Returns the card number, read on Dispatchers.IO, or null when there is no card info or
     * number. Callers either put it in a string template, which writes null as the four letters
     * null, or pass it to putString, which stores the key with a null value.
     */
    private suspend fun suspendGetUserId(): String? =
        withContext(Dispatchers.IO) { LocalRepository().getWesterCardInfo()?.cardNumber }

    /**
     * Every event passes through here. The debug copy is written only when BuildConfig.BUILD_TYPE
     * equals "debug", while the event itself is handed to logEvent in every build type. A null
     * bundle sends an event without parameters.
     */
    private fun logFirebaseEvent(eventName: EventName, bundle: Bundle?) {
        if (BuildConfig.BUILD_TYPE == "debug") {
            val buff = StringBuilder()
            buff.append("Firebase SendEvent{ event: ").append(eventName.value).append(", param: [")
            // Only entries whose getString result is non-null are printed. A key stored with a
            // null value, such as a missing member_id, is still sent but does not show in the log.
            bundle?.let { bundle ->
                val list = bundle.keySet().toList()
                // k counts every key, printed or not, so whether a separator follows an entry
                // depends on the key's index in the list, not on how many entries were printed.
                // With two string entries, the first is followed by ", " and the last is not.
                var k = 0
                for (key in list) {
                    bundle.getString(key)?.let {
                        buff.append("$key: $it")
                        if (k != list.size - 1)
                            buff.append(", ")
                    }
                    k++
                }
            }
            buff.append("] }")
            Logger.log(buff.toString())
        }
        // Reads the lateinit analytics property. Before initialize this line throws, after the
        // debug copy has already been written.
        analytics.logEvent(eventName.value, bundle)
    }

    /**
     * Fire-and-forget twin of login. It returns at once, and the coroutine later sends
     * StartAppMemberId even when there is no card number.
     */
    fun syncCardStatusAsync() {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            // suspendGetUserId() may yield null, and putString then stores the key with a null value.
            bundle.putString("member_id", suspendGetUserId())
            logFirebaseEvent(EventName.StartAppMemberId, bundle)
        }
    }

    /**
     * Synchronous: the bundle is built and handed to logEvent on the caller's thread, with no
     * member lookup and the tag text as given.
     */
    fun trackSearchTagName(hashTag: String) {
        val bundle = Bundle()
        bundle.putString("hash_tag", hashTag)
        logFirebaseEvent(EventName.SearchTagName, bundle)
    }

    /**
     * Uses the same hash_tag key as trackSearchTagName, but under the TapTagName event.
     */
    fun trackTopicsHashTag(hashTag: String) {
        val bundle = Bundle()
        bundle.putString("hash_tag", hashTag)
        logFirebaseEvent(EventName.TapTagName, bundle)
    }

    /**
     * Numbers are put in as decimal text, as in every function here, so the debug log in
     * logFirebaseEvent, which reads values with getString, prints them.
     */
    fun trackTopicsDetailShare(topicsId: Int) {
        val bundle = Bundle()
        bundle.putString("topics_id", topicsId.toString())
        logFirebaseEvent(EventName.TapTopicsDetailShare, bundle)
    }

    fun trackTopicsBookmarkTap() {
        logFirebaseEvent(EventName.TapTopicsBookmark, null)
    }

    /**
     * Sends the id alone under info.
     */
    fun trackTopicsReaction(memberTopicsId: Int) {
        val bundle = Bundle()
        bundle.putString("info", memberTopicsId.toString())
        logFirebaseEvent(EventName.TapTopicsReaction, bundle)
    }

    fun trackOpenQuestionnaire() {
        logFirebaseEvent(EventName.OpenQuestionnaire, null)
    }

    /**
     * Sends the QuestionnaireCategory code, "1" or "2", under type.
     */
    fun trackQuestionnaireCategoryChange(type: QuestionnaireCategory) {
        val bundle = Bundle()
        bundle.putString("type", type.value)
        logFirebaseEvent(EventName.ChangeQuestionnaireCategory, bundle)
    }

    /**
     * Sends the QuestionnaireSort code, not a position: New is "1".
     */
    fun trackQuestionnaireSortChange(type: QuestionnaireSort) {
        val bundle = Bundle()
        bundle.putString("type", type.value)
        logFirebaseEvent(EventName.ChangeQuestionnaireSort, bundle)
    }

    /**
     * trackQuestionnaireCompleted below uses the same info key with a different event name.
     */
    fun trackStartQuestionnaire(questionnaireId: Int) {
        val bundle = Bundle()
        bundle.putString("info", questionnaireId.toString())
        logFirebaseEvent(EventName.StartQuestionnaire, bundle)
    }

    fun trackQuestionnaireCompleted(questionnaireId: Int) {
        val bundle = Bundle()
        bundle.putString("info", questionnaireId.toString())
        logFirebaseEvent(EventName.CompleteQuestionnaire, bundle)
    }

    /**
     * Reuses the notice_id key of the TapNewsDetail events, under its own event name.
     */
    fun trackNewsDetailHereTap(newsId: Int) {
        val bundle = Bundle()
        bundle.putString("notice_id", newsId.toString())
        logFirebaseEvent(EventName.TapNewsDetailHere, bundle)
    }

    fun trackNewsCategoryTap(categoryId: Int) {
        val bundle = Bundle()
        bundle.putString("category_id", categoryId.toString())
        logFirebaseEvent(EventName.TapNewsCategory, bundle)
    }

    fun trackNewsDisplaySettingTap() {
        logFirebaseEvent(EventName.TapNewsDisplaySetting, null)
    }

    /**
     * Joins the id and the display code, so noticeId 12 shown gives "12-1".
     */
    fun trackNoticeDisplayStatusSwitch(noticeId: Int, displayStatus: DisplayStatus) {
        val bundle = Bundle()
        bundle.putString("info", noticeId.toString() + "-" + displayStatus.value)
        logFirebaseEvent(EventName.SwitchNoticeDisplaySetting, bundle)
    }

    /**
     * trackModalDialogShowMore below sends the same modal_id key under a different event name.
     */
    fun trackModalDialogClose(noticeId: Int) {
        val bundle = Bundle()
        bundle.putString("modal_id", noticeId.toString())
        logFirebaseEvent(EventName.ModalDialogClose, bundle)
    }

    fun trackModalDialogShowMore(noticeId: Int) {
        val bundle = Bundle()
        bundle.putString("modal_id", noticeId.toString())
        logFirebaseEvent(EventName.ModalDialogShowMore, bundle)
    }

    /**
     * Sends TapNewsDetail with two separate keys, whereas noticeDetail sends it with one joined
     * notice_id value. The member type here is a MemberType code, read on Dispatchers.IO.
     */
    fun syncNoticeAsync(noticeId: Int) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("notice_id", noticeId.toString())
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.TapNewsDetail, bundle)
        }
    }

    /**
     * Shares the ScSelect event with trackScSelectConfirm; the key close is what tells the two
     * apart.
     */
    fun trackScSelectClose(noticeId: Int) {
        val bundle = Bundle()
        bundle.putString("close", noticeId.toString())
        logFirebaseEvent(EventName.ScSelect, bundle)
    }

    /**
     * The key confirm is what separates this from trackScSelectClose.
     */
    fun trackScSelectConfirm(noticeId: Int) {
        val bundle = Bundle()
        bundle.putString("confirm", noticeId.toString())
        logFirebaseEvent(EventName.ScSelect, bundle)
    }

    /**
     * Sends the ScreenName code of the screen the transition starts from.
     */
    fun trackAccountRegisterTransition(screen: ScreenName) {
        val bundle = Bundle()
        bundle.putString("from_screen", screen.value)
        logFirebaseEvent(EventName.TransitionAccountRegister, bundle)
    }

    /**
     * Unlike tabTap, a null status does not stop the event: putString stores user_status with a
     * null value, which the debug log then omits. Here type and user_status are separate keys,
     * while tabTap joins them in info.
     */
    fun saveTabKindAsync(tabKind: TabKind) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("type", tabKind.value)
            bundle.putString("user_status", loadUserStatus()?.value)
            logFirebaseEvent(EventName.TabTapWithUserStatus, bundle)
        }
    }

    fun trackHomeTapCard() {
        logFirebaseEvent(EventName.HomeTapCard, null)
    }


    /**
     * Sends HomePointFailed; the function name and the event name differ.
     */
    fun trackRankInfoUnavailable() {
        logFirebaseEvent(EventName.HomePointFailed, null)
    }

    fun trackHomePointReload() {
        logFirebaseEvent(EventName.HomePointReload, null)
    }


    fun trackMyCardTapCard() {
        logFirebaseEvent(EventName.MyCardTapCard, null)
    }

    fun trackMyCardTapReload() {
        logFirebaseEvent(EventName.MyCardTapReload, null)
    }

    /**
     * Asynchronous despite its name. It returns before the member type is read, and later sends
     * HomeTapService with only a member_type key.
     */
    fun trackHomeTapService() {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.HomeTapService, bundle)
        }
    }

    /**
     * Its only effect is to send HomeTapBanner with a MemberType code under member_type. This is
     * the same event name that homeTapBanner sends with a UserStatus code under user_status.
     */
    fun refreshStatusAsync() {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.HomeTapBanner, bundle)
        }
    }

    fun trackHomeTapFrequentlyScSetting() {
        logFirebaseEvent(EventName.HomeTapFrequentlyScSetting, null)
    }

    /**
     * Its only effect is a HomeTopicCategoryChange event carrying member_type; the stored status
     * is the only thing read.
     */
    fun fetchPendingAsync() {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.HomeTopicCategoryChange, bundle)
        }
    }

    /**
     * Asynchronous despite its name, and it sends the same event name as homeTapTopicFilter, but
     * without the null-status check.
     */
    fun trackHomeTapTopicFilter() {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.HomeTapTopicFilter, bundle)
        }
    }

    /**
     * Sends HomeTapTopic with the id and the MemberType code as separate keys, while homeTapTopic
     * joins them with the card number and a UserStatus code.
     */
    fun syncTopicsAsync(topicsId: Int) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("topics_id", topicsId.toString())
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.HomeTapTopic, bundle)
        }
    }

    /**
     * Sends the SettingFrequency code under type.
     */
    fun trackHomeTopicMoreTap(type: SettingFrequency) {
        val bundle = Bundle()
        bundle.putString("type", type.value)
        logFirebaseEvent(EventName.HomeTapTopicMore, bundle)
    }

    fun trackHomeTapToTop() {
        logFirebaseEvent(EventName.HomeTapToTop, null)
    }

    /**
     * Sends HomeTapExpiringBalloon; the function name and the event name differ.
     */
    fun logExpiringPointTap() {
        logFirebaseEvent(EventName.HomeTapExpiringBalloon, null)
    }

    fun trackHomeSettingAnnounceClose() {
        logFirebaseEvent(EventName.HomeSettingAnnounceClose, null)
    }

    /**
     * Sends HomeTransitionHomeSetting with separate type and member_type keys, where
     * homeTransitionHomeSetting joins the same two codes in info.
     */
    fun updateOpportunityAsync(opportunity: ButtonPlacement) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("type", opportunity.value)
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.HomeTransitionHomeSetting, bundle)
        }
    }

    /**
     * home_status is inverted relative to the flag: true sends "0" and false sends "1".
     * updateHomeSettingAsync and trackHomeSettingHomeKeywordUpdate follow the same convention,
     * while the favorite and push functions send "1" for true.
     */
    fun trackHomeSettingDialogHomeUpdate(value: Boolean) {
        val bundle = Bundle()
        bundle.putString("home_status", if (value) "0" else "1")
        logFirebaseEvent(EventName.HomeSettingDialogUpdateHome, bundle)
    }

    fun trackHomeSettingDialogClose() {
        logFirebaseEvent(EventName.HomeSettingDialogClose, null)
    }

    /**
     * Unlike home_status, favorite sends "1" for true.
     */
    fun trackHomeSettingDialogFavoriteUpdate(value: Boolean) {
        val bundle = Bundle()
        bundle.putString("favorite", if (value) "1" else "0")
        logFirebaseEvent(EventName.HomeSettingDialogUpdateFavorite, bundle)
    }

    /**
     * Async counterpart of homeSettingUpdateHome under the same event name. Here home_status is
     * inverted from the flag and member_type comes from MemberType, so value true with status
     * NonMember sends home_status "0" and member_type "0".
     */
    fun updateHomeSettingAsync(value: Boolean) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("home_status", if (value) "0" else "1")
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.HomeSettingUpdateHome, bundle)
        }
    }

    /**
     * favorite sends "1" for true, the opposite of the home_status functions.
     */
    fun trackHomeSettingFavoriteUpdate(value: Boolean) {
        val bundle = Bundle()
        bundle.putString("favorite", if (value) "1" else "0")
        logFirebaseEvent(EventName.HomeSettingUpdateFavorite, bundle)
    }

    fun trackHomeSettingKeywordTap() {
        logFirebaseEvent(EventName.HomeSettingTapKeyword, null)
    }

    /**
     * Uses the inverted home_status convention: true sends "0".
     */
    fun trackHomeSettingHomeKeywordUpdate(value: Boolean) {
        val bundle = Bundle()
        bundle.putString("home_status", if (value) "0" else "1")
        logFirebaseEvent(EventName.HomeSettingUpdateHomeKeyword, bundle)
    }

    /**
     * favorite sends "1" for true.
     */
    fun trackHomeSettingFavoriteKeywordUpdate(value: Boolean) {
        val bundle = Bundle()
        bundle.putString("favorite", if (value) "1" else "0")
        logFirebaseEvent(EventName.HomeSettingUpdateFavoriteKeyword, bundle)
    }

    /**
     * open_close sends "1" when the area opens.
     */
    fun trackHomeSettingAreaTap(isOpen: Boolean) {
        val bundle = Bundle()
        bundle.putString("open_close", if (isOpen) "1" else "0")
        logFirebaseEvent(EventName.HomeSettingTapArea, bundle)
    }

    /**
     * Sends the anchor text as given, with no length or content check.
     */
    fun trackHomeSettingAnchorTap(anchorText: String) {
        val bundle = Bundle()
        bundle.putString("anchor", anchorText)
        logFirebaseEvent(EventName.HomeSettingTapAnchor, bundle)
    }


    /**
     * push_status sends "1" for true, as do the other push setting functions.
     */
    fun trackPushSettingOverallUpdate(value: Boolean) {
        val bundle = Bundle()
        bundle.putString("push_status", if (value) "1" else "0")
        logFirebaseEvent(EventName.PushSettingUpdateOverall, bundle)
    }

    fun trackPushSettingIndividualUpdate(value: Boolean) {
        val bundle = Bundle()
        bundle.putString("push_status", if (value) "1" else "0")
        logFirebaseEvent(EventName.PushSettingUpdateIndividual, bundle)
    }

    fun trackPushSettingKeywordTap() {
        logFirebaseEvent(EventName.PushSettingTapKeyword, null)
    }

    fun trackPushSettingIndividualKeywordUpdate(value: Boolean) {
        val bundle = Bundle()
        bundle.putString("push_status", if (value) "1" else "0")
        logFirebaseEvent(EventName.PushSettingUpdateIndividualKeyword, bundle)
    }

    /**
     * open_close sends "1" when the area opens, matching trackHomeSettingAreaTap.
     */
    fun trackPushSettingAreaTap(isOpen: Boolean) {
        val bundle = Bundle()
        bundle.putString("open_close", if (isOpen) "1" else "0")
        logFirebaseEvent(EventName.PushSettingTapArea, bundle)
    }

    /**
     * Sends the anchor text as given.
     */
    fun trackPushSettingAnchorTap(anchorText: String) {
        val bundle = Bundle()
        bundle.putString("anchor", anchorText)
        logFirebaseEvent(EventName.PushSettingTapAnchor, bundle)
    }

    fun trackPushSettingDialogIndividualUpdate(value: Boolean) {
        val bundle = Bundle()
        bundle.putString("push_status", if (value) "1" else "0")
        logFirebaseEvent(EventName.PushSettingDialogUpdateIndividual, bundle)
    }


    /**
     * Sends CardInfoLuminanceChange with no parameters.
     */
    fun logBrightnessToggle() {
        logFirebaseEvent(EventName.CardInfoLuminanceChange, null)
    }

    fun trackCardInfoMembershipTap() {
        logFirebaseEvent(EventName.CardInfoTapMembership, null)
    }

    fun trackCardInfoBannerTap() {
        logFirebaseEvent(EventName.CardInfoTapBanner, null)
    }

    fun trackCardInfoFacilityTap() {
        logFirebaseEvent(EventName.CardInfoTapFacility, null)
    }

    fun trackSelectCardTypeDigitalTap() {
        logFirebaseEvent(EventName.SelectCardTypeDialogTapDigital, null)
    }

    fun trackCompCardRegisterDigital() {
        logFirebaseEvent(EventName.CompCardRegisterDigital, null)
    }

    /**
     * info is "<1 if campaign else 0>-<ButtonKind>", the reverse of attentionBarTap, which puts
     * ButtonKind first. Trace: isCampaign true with kind Wester gives "1-1", plus member_type.
     */
    fun updateButtonStateAsync(isCampaign: Boolean, kind: ButtonKind) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("info", (if (isCampaign) 1 else 0).toString() + "-" + kind.value)
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.AttentionBarTap, bundle)
        }
    }

    /**
     * Its only effect is a TapCouponDetailShare event, with the coupon id as info and the
     * MemberType code as member_type.
     */
    fun trackUpdateCouponCount(couponId: Int) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("info", couponId.toString())
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.TapCouponDetailShare, bundle)
        }
    }

    /**
     * Its only effect is a TapExchangeReward event, with the id as info and a member_type key.
     */
    fun syncCouponCountAsync(rewardId: Int) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("info", rewardId.toString())
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.TapExchangeReward, bundle)
        }
    }

    fun trackExchangeRewardToContinueTap() {
        logFirebaseEvent(EventName.TapExchangeRewardToContinue, null)
    }

    fun trackExchangeRewardToListTap() {
        logFirebaseEvent(EventName.TapExchangeRewardToList, null)
    }

    /**
     * Its only effect is an ExecExchangeReward event, with the id as info and a member_type key.
     */
    fun syncCardCountAsync(rewardId: Int) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("info", rewardId.toString())
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.ExecExchangeReward, bundle)
        }
    }

    /**
     * Its only effect is a TapMyPageExchangeReward event carrying a MemberType code.
     */
    fun refreshMemberAsync() {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.TapMyPageExchangeReward, bundle)
        }
    }

    /**
     * Its only effect is a TapMyPageCouponDetailLink event, with the coupon id as info and a
     * member_type key.
     */
    fun syncCouponAsync(couponId: Int) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("info", couponId.toString())
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.TapMyPageCouponDetailLink, bundle)
        }
    }

    /**
     * Its only effect is a TapMyPageQuestionnaireAnswerLink event, with the id as info and a
     * member_type key.
     */
    fun syncCouponUsageAsync(questionnaireId: Int) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("info", questionnaireId.toString())
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.TapMyPageQuestionnaireAnswerLink, bundle)
        }
    }

    /**
     * Its only effect is an OpenUseRewardDetail event, with the id as info and a member_type key.
     */
    fun syncCouponListAsync(rewardId: Int) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("info", rewardId.toString())
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.OpenUseRewardDetail, bundle)
        }
    }

    /**
     * Its only effect is an OpenExchangeRewardDetail event, with the id as info and a member_type
     * key.
     */
    fun syncCouponDetailAsync(rewardId: Int) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("info", rewardId.toString())
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.OpenExchangeRewardDetail, bundle)
        }
    }

    /**
     * Sends CouponDetailDialogSelect with "<couponId>-<action>" in info, so couponId 4 with Close
     * gives "4-0", plus member_type.
     */
    fun updateRewardUseAsync(couponId: Int, type: RewardUseAction) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("info", couponId.toString() + "-" + type.value)
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.CouponDetailDialogSelect, bundle)
        }
    }

    /**
     * Its only effect is a UseReward event, with the id as info and a member_type key.
     */
    fun recordTopicsIdAsync(couponId: Int) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("info", couponId.toString())
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.UseReward, bundle)
        }
    }

    /**
     * The status is converted before any coroutine starts, so an unmapped CouponStatus returns at
     * once and nothing is launched. Trace: couponId 20 with CouponStatus.Expired gives info
     * "20-2". couponListTapUnusable sends the same event name with the card number in the middle.
     */
    fun updateCouponUsageAsync(couponId: Int, couponStatus: CouponStatus) {
        val usageStatus = CouponUsageStatus.convert(couponStatus)
        if (usageStatus == null) return

        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("info", couponId.toString() + "-" + usageStatus.value)
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.CouponListTapUnusableStatus, bundle)
        }
    }

    fun trackCouponToTopTap() {
        logFirebaseEvent(EventName.TapCouponToTopButton, null)
    }

    fun trackOpenUsedRewardDetail() {
        logFirebaseEvent(EventName.OpenUsedRewardDetail, null)
    }

    /**
     * Asynchronous despite its name. It sends the BannerSource code as info and the MemberType
     * code as member_type.
     */
    fun trackWesterIdRegisterAppealTap(screen: BannerSource) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val bundle = Bundle()
            bundle.putString("info", screen.value)
            bundle.putString("member_type", loadMemberType().value)
            logFirebaseEvent(EventName.WesterIdRegisterAppealTap, bundle)
        }
    }

    fun trackPointIntegrateAnnounceTap() {
        logFirebaseEvent(EventName.PointIntegrateAnnounceTap, null)
    }

    /**
     * Sends the url text as given under url.
     */
    fun trackTermsOfServiceTap(url: String) {
        val bundle = Bundle()
        bundle.putString("url", url)
        logFirebaseEvent(EventName.TermsOfServiceTap, bundle)
    }

    fun trackTermsOfServiceConfirm() {
        logFirebaseEvent(EventName.TermsOfServiceConfirm, null)
    }

    fun trackWesterDetailLoginTap() {
        logFirebaseEvent(EventName.WesterDetailLoginTap, null)
    }

    fun trackMailAddressLoginTap() {
        logFirebaseEvent(EventName.MailAddressInputLoginTap, null)
    }

    fun trackMailAddressExplanationTap() {
        logFirebaseEvent(EventName.MailAddressInputExplanationTap, null)
    }

    fun trackMailAddressSendTap() {
        logFirebaseEvent(EventName.MailAddressInputSendTap, null)
    }

    fun trackMailAddressCertificationTap() {
        logFirebaseEvent(EventName.MailAddressInputCertificationTap, null)
    }

    fun trackUserDetailInputLoginTopTap() {
        logFirebaseEvent(EventName.UserDetailInputLoginTopTap, null)
    }

    fun trackUserDetailInputExplanationTopTap() {
        logFirebaseEvent(EventName.UserDetailInputExplanationTopTap, null)
    }

    fun trackUserDetailInputLoginBottomTap() {
        logFirebaseEvent(EventName.UserDetailInputLoginBottomTap, null)
    }

    fun trackUserDetailInputExplanationBottomTap() {
        logFirebaseEvent(EventName.UserDetailInputExplanationBottomTap, null)
    }

    /**
     * check sends "1" when the user agreed and "0" otherwise.
     */
    fun trackUserDetailInputRegisterTap(isAgreed: Boolean) {
        val bundle = Bundle()
        bundle.putString("check", if (isAgreed) "1" else "0")
        logFirebaseEvent(EventName.UserDetailInputRegisterTap, bundle)
    }

    fun trackUserDetailInputWesterIdCopyTap() {
        logFirebaseEvent(EventName.UserDetailInputWesterIdCopyTap, null)
    }

    fun trackNonMemberLoginSelectTap() {
        logFirebaseEvent(EventName.NonMemberTopLoginSelectTap, null)
    }

    fun trackNonMemberWespoLoginTap() {
        logFirebaseEvent(EventName.NonMemberTopWespoLoginTap, null)
    }

    fun trackNonMemberWesterLoginTap() {
        logFirebaseEvent(EventName.NonMemberTopWesterLoginTap, null)
    }

    fun trackNonMemberNewTap() {
        logFirebaseEvent(EventName.NonMemberTopNewTap, null)
    }

    fun trackNonMemberWithdrawalTap() {
        logFirebaseEvent(EventName.NonMemberTopWithdrawalTap, null)
    }

    fun trackLoginSelectionNonWesterTap() {
        logFirebaseEvent(EventName.LoginSelectionNonWesterTap, null)
    }

    fun trackLoginSelectionWesterTap() {
        logFirebaseEvent(EventName.LoginSelectionWesterTap, null)
    }

    fun trackLoginSelectionExplanationTap() {
        logFirebaseEvent(EventName.LoginSelectionExplanationTap, null)
    }

    fun trackCardRegisterPushChange() {
        logFirebaseEvent(EventName.CardRegisterPushChange, null)
    }

    fun trackCardRegisterHomeSettingChange() {
        logFirebaseEvent(EventName.CardRegisterHomeSettingChange, null)
    }

    fun trackCardRegisterPriorityScChange() {
        logFirebaseEvent(EventName.CardRegisterPriorityScChange, null)
    }

    fun trackAccountInfoWithdrawTap() {
        logFirebaseEvent(EventName.AccountInfoWithdrawTap, null)
    }

    /**
     * Sends the count alone as info; trackMailMagazineCountFromAccount differs only in its event
     * name.
     */
    fun trackMailMagazineCountFromAddCard(scCount: Int) {
        val bundle = Bundle()
        bundle.putString("info", scCount.toString())
        logFirebaseEvent(EventName.MailMagazineScCountFromAddCard, bundle)
    }

    fun trackMailMagazineCountFromAccount(scCount: Int) {
        val bundle = Bundle()
        bundle.putString("info", scCount.toString())
        logFirebaseEvent(EventName.MailMagazineScCountFromAccount, bundle)
    }

    /**
     * Puts the content code first and the number second. Trace: Campaign with 3 gives "2-3";
     * adding an Int to a String appends its decimal text.
     */
    fun trackOtokuChargeTap(content: ChargeContentKind, value: Int) {
        val bundle = Bundle()
        bundle.putString("info", content.value + "-" + value)
        logFirebaseEvent(EventName.OtokuChargeTap, bundle)
    }

    /**
     * Puts the category code first and the number second, so ExchangeItem with 5 gives "2-5".
     */
    fun trackOtokuUseTap(content: GoodDealCategory, value: Int) {
        val bundle = Bundle()
        bundle.putString("info", content.value + "-" + value)
        logFirebaseEvent(EventName.OtokuUseTap, bundle)
    }

    /**
     * A null category is sent as "0", so null and a real id 0 look the same.
     */
    fun trackOtokuCampaignCategoryTap(categoryId: Int?) {
        val bundle = Bundle()
        bundle.putString("info", (categoryId ?: 0).toString())
        logFirebaseEvent(EventName.OtokuCampaignCategoryTap, bundle)
    }

    /**
     * Sends the ChargeType code under type.
     */
    fun trackOtokuNiGoHeaderTap(tabType: ChargeType) {
        val bundle = Bundle()
        bundle.putString("type", tabType.value)
        logFirebaseEvent(EventName.TapOtokuNiGoHeaderBar, bundle)
    }

    fun trackOtokuNiGoToTop() {
        logFirebaseEvent(EventName.TapOtokuNiGoToTop, null)
    }

    /**
     * Sends TapOtokuNiGoScrollingBarcodeButton with no parameters.
     */
    fun logFabTapOnGoGoodDeal() {
        logFirebaseEvent(EventName.TapOtokuNiGoScrollingBarcodeButton, null)
    }

    fun trackHomeRewardDetailTap() {
        logFirebaseEvent(EventName.TapHomeRewordDetailButton, null)
    }

    fun trackHomeEarnedRewardsTap() {
        logFirebaseEvent(EventName.TapHomeEarnedRewardsButton, null)
    }

    /**
     * Sends the number alone as info. trackHomeStaffDetailLinkTap uses the same layout with a
     * different event name.
     */
    fun trackHomeStaffListLinkTap(scCount: Int) {
        val bundle = Bundle()
        bundle.putString("info", scCount.toString())
        logFirebaseEvent(EventName.TapHomeStaffStartListLink, bundle)
    }

    fun trackHomeStaffDetailLinkTap(scCount: Int) {
        val bundle = Bundle()
        bundle.putString("info", scCount.toString())
        logFirebaseEvent(EventName.TapHomeStaffStartDetailLink, bundle)
    }

    fun trackMyPageEarnedRewardsTap() {
        logFirebaseEvent(EventName.TapMyPageEarnedRewards, null)
    }

    fun trackMyPageCouponListLinkTap() {
        logFirebaseEvent(EventName.TapMyPageCouponListLink, null)
    }

    fun trackMyPageQuestionnaireListLinkTap() {
        logFirebaseEvent(EventName.TapMyPageQuestionnaireListLink, null)
    }

    fun trackMyPageCoachingBarTap() {
        logFirebaseEvent(EventName.TapMyPageCoachingBar, null)
    }

    fun trackMyPageDrawerMenuTap() {
        logFirebaseEvent(EventName.TapMyPageDrawerMenu, null)
    }

    fun trackMyPageNoticeTap() {
        logFirebaseEvent(EventName.TapMyPageNotice, null)
    }

    fun trackMyPageRewardHelpTap() {
        logFirebaseEvent(EventName.TapMyPageRewardHelp, null)
    }

    /**
     * Sends TapMyPageScrollingBarcodeButton with no parameters.
     */
    fun logFabTapOnMyPage() {
        logFirebaseEvent(EventName.TapMyPageScrollingBarcodeButton, null)
    }

    fun trackMyPageToTopTap() {
        logFirebaseEvent(EventName.TapMyPageToTop, null)
    }

    fun trackOpenUseRewardDialog() {
        logFirebaseEvent(EventName.OpenUseRewardDialog, null)
    }

    /**
     * info sends "1" when isRegister is true and "0" otherwise.
     */
    fun trackCardRegisterAppeal(isRegister: Boolean) {
        val bundle = Bundle()
        bundle.putString("info", if (isRegister) "1" else "0")
        logFirebaseEvent(EventName.CardRegisterAppeal, bundle)
    }

    /**
     * Returns before building anything when the tag has no characters. A null couponId is written
     * as 0, so null and a real id 0 give the same value: couponId null with tag "sale" gives
     * "0-sale".
     */
    fun trackCouponTagInput(couponId: Int?, tag: String) {
        if (tag.isEmpty())
            return

        val bundle = Bundle()
        bundle.putString("tag_info", (couponId ?: 0).toString() + '-' + tag)
        logFirebaseEvent(EventName.SearchCouponTagInput, bundle)
    }

    /**
     * Sends one event per list entry, in list order. An empty list sends nothing, repeated tags
     * send repeated events, and entries are not filtered the way trackCouponTagInput filters its
     * single tag.
     */
    fun trackCouponTagSelect(couponId: Int?, tags: List<String>) {
        for (tag in tags) {
            val bundle = Bundle()
            bundle.putString("tag_info", (couponId ?: 0).toString() + '-' + tag)
            logFirebaseEvent(EventName.SearchCouponTagSelect, bundle)
        }
    }

    /**
     * Sends the id alone as info.
     */
    fun trackCouponScTabTap(statusId: Int) {
        val bundle = Bundle()
        bundle.putString("info", statusId.toString())
        logFirebaseEvent(EventName.TapCouponScTab, bundle)
    }

    /**
     * Sends the OpportunityType code under type.
     */
    fun trackCouponDetailTransition(opportunity: OpportunityType) {
        val bundle = Bundle()
        bundle.putString("type", opportunity.value)
        logFirebaseEvent(EventName.TransitionCouponDetail, bundle)
    }

    /**
     * Reuses the hash_tag key of the topic tag events, under TapCouponDetailTag.
     */
    fun trackCouponDetailTagTap(tag: String) {
        val bundle = Bundle()
        bundle.putString("hash_tag", tag)
        logFirebaseEvent(EventName.TapCouponDetailTag, bundle)
    }

    /**
     * Joins the id and the flag, so couponId 8 bookmarked gives "8-1".
     */
    fun trackCouponDetailBookmarkTap(couponId: Int, value: Boolean) {
        val bundle = Bundle()
        bundle.putString("info", couponId.toString() + "-" + (if (value) "1" else "0"))
        logFirebaseEvent(EventName.TapCouponDetailBookmark, bundle)
    }

    fun trackOpenUsedReward() {
        logFirebaseEvent(EventName.OpenUsedReward, null)
    }

    /**
     * Puts the flag first and the source code second. Trace: value true with MyCardRightUp gives
     * "1-2".
     */
    fun trackCardSelectTransition(value: Boolean, screen: CardSelectSource) {
        val bundle = Bundle()
        bundle.putString("info", (if (value) 1 else 0).toString() + '-' + screen.value)
        logFirebaseEvent(EventName.TransitionCardSelect, bundle)
    }

    /**
     * Uses the same id-display layout as trackNoticeDisplayStatusSwitch, under
     * SwitchCouponDisplaySetting.
     */
    fun trackCouponDisplayStatusSwitch(statusId: Int, displayStatus: DisplayStatus) {
        val bundle = Bundle()
        bundle.putString("info", statusId.toString() + "-" + displayStatus.value)
        logFirebaseEvent(EventName.SwitchCouponDisplaySetting, bundle)
    }

    fun trackCouponDisplaySortSetting() {
        logFirebaseEvent(EventName.SortCouponDisplaySetting, null)
    }

    /**
     * A null category becomes 0. Trace: null with value 2 gives "0-2".
     */
    fun trackCouponListCategoryChange(categoryId: Int?, value: Int) {
        val bundle = Bundle()
        bundle.putString("info", (categoryId ?: 0).toString() + '-' + value)
        logFirebaseEvent(EventName.CouponListCategoryChange, bundle)
    }


    /**
     * Sends the TransitionSource code under the tap_info key.
     */
    fun trackCouponDisplaySettingTap(transitionSource: TransitionSource) {
        val bundle = Bundle()
        bundle.putString("tap_info", transitionSource.value)
        logFirebaseEvent(EventName.TapCouponDisplaySetting, bundle)
    }

    /**
     * Sends the CouponList event with no parameters.
     */
    fun logCouponTabSelected() {
        logFirebaseEvent(EventName.CouponList, null)
    }

    /**
     * Sends TapCouponBarcodeButton with no parameters.
     */
    fun logFabTapOnCoupon() {
        logFirebaseEvent(EventName.TapCouponBarcodeButton, null)
    }
}
