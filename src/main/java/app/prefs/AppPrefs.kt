/*
 * Keeps the app's persisted settings in Android SharedPreferences and exposes each one as a
 * property or setter on the companion object. Every accessor names a PrefGroup, which selects a
 * separate preferences file, and a PrefKey inside that file, then calls a private read or write
 * helper for String, Boolean or Int. All helpers use the application context stored by initialize,
 * so initialize must run before any other member is touched; it also loads the Env group's values
 * from an XML resource. Lists are stored as comma-terminated strings, and a few setters filter or
 * merge a value before writing it.
 */
package app.prefs

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.preference.PreferenceManager
import app.analytics.AccountType
import kotlin.text.split
import kotlin.text.toIntOrNull
import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.selvibex.wespo.R

/** 設定の永続化用 領域です */
class AppPrefs {

    /** 設定やストレージへのアクセス口 */
    companion object {
        /**
         * Assigned in initialize and used by every helper below; reading any property before that
         * throws UninitializedPropertyAccessException, because this is a lateinit property.
         */
        private lateinit var appContext: Context

        private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)

        /** バージョンの管理記号 */
        var envVersion: Int
            get() = readInt(PrefGroup.EnvVersion, PrefKey.EnvVersion, -1)
            set(value) {
                // initialize writes 7 here after applying the Env defaults; the getter's -1 means
                // the store has never been initialized.
                writeInt(PrefGroup.EnvVersion, PrefKey.EnvVersion, value)
            }

        /** APIのホスト */
        val apiHost: String
            get() = readString(PrefGroup.Env, PrefKey.ApiHost)

        /** WespoTOSのURL */
        val wespoTosUrl: String
            get() = readString(PrefGroup.Env, PrefKey.WespoTosUrl)

        /** Wespoお問い合わせ先のURL */
        val wespoContactUrl: String
            get() = readString(PrefGroup.Env, PrefKey.WespoContactUrl)

        /** Wespoによくあるご質問・ヘルプ先のURL */
        val wespoFaqUrl: String
            get() = readString(PrefGroup.Env, PrefKey.WespoFaqUrl)

        /** Wespoとは先のURL */
        val whatWespoUrl: String
            get() = readString(PrefGroup.Env, PrefKey.WhatWespoUrl)

        /** シェアされるときの先のベースURL */
        val shareBaseUrl: String
            get() = readString(PrefGroup.Env, PrefKey.ShareBaseUrl)

        /** iosのバンドルID */
        val iosBundleId: String
            get() = readString(PrefGroup.Env, PrefKey.IosBundleId)

        /** ios側のApp id */
        val iosAppStoreId: String
            get() = readString(PrefGroup.Env, PrefKey.IosAppStoreId)

        /** 利用規約とプライバシーポリシーのバージョン */
        var termsVersion: Int
            get() = readInt(PrefGroup.TermsOfService, PrefKey.TermsVersion, 0)
            set(value) {
                // Reads 0 until written; the terms version, the integration flag and the agreement
                // flag all live in the one TermsOfService file.
                writeInt(PrefGroup.TermsOfService, PrefKey.TermsVersion, value)
            }

        /** ウェスター統合の有無 */
        var isWesterIntegrated: Boolean
            get() = readBoolean(PrefGroup.TermsOfService, PrefKey.WesterIntegrated, false)
            set(value) {
                writeBoolean(PrefGroup.TermsOfService, PrefKey.WesterIntegrated, value)
            }

        /** ToSの同意有無 */
        var isAgreedToTos: Boolean
            get() = readBoolean(PrefGroup.TermsOfService, PrefKey.AgreesTos, false)
            set(value) {
                // False until the user's agreement is recorded, because false is the read default.
                writeBoolean(PrefGroup.TermsOfService, PrefKey.AgreesTos, value)
            }

        /**
         * Reads back an empty string until written; the Token group keeps this value and
         * terminalId in the same file.
         */
        var accessToken: String
            get() = readString(PrefGroup.Token, PrefKey.AccessToken, "")
            set(value) {
                writeString(PrefGroup.Token, PrefKey.AccessToken, value)
            }

        /**
         * No default is passed, so readString's empty-string default applies, the same result as
         * accessToken gives when unset.
         */
        var terminalId: String
            get() = readString(PrefGroup.Token, PrefKey.TerminalId)
            set(value) {
                writeString(PrefGroup.Token, PrefKey.TerminalId, value)
            }

        /**
         * The raw key text is spelled as it is stored on disk, so correcting its spelling would
         * hide values already saved; it reads 0 when unset.
         */
        var walkThroughVersion: Int
            get() = readInt(PrefGroup.WalkThrough, PrefKey.WalkTroughVersion, 0)
            set(value) {
                writeInt(PrefGroup.WalkThrough, PrefKey.WalkTroughVersion, value)
            }

        /**
         * This object offers no reader for this flag; the value is only put into the Flag group
         * file for other code to read.
         */
        fun setReachesHome(value: Boolean) {
            writeBoolean(PrefGroup.Flag, PrefKey.ReachesHome, value)
        }

        /**
         * Write-only like setReachesHome, with its own key in the same Flag file.
         */
        fun setReachesHomeAfterInitialCardRegistration(value: Boolean) {
            writeBoolean(PrefGroup.Flag, PrefKey.ReachesHomeAfterInitialCardRegistration, value)
        }

        fun setReachesLoginHome(value: Boolean) {
            writeBoolean(PrefGroup.Flag, PrefKey.ReachesLoginHome, value)
        }

        var isFromAccountCreate: Boolean
            get() = readBoolean(PrefGroup.Flag, PrefKey.FromAccountCreate, false)
            set(value) {
                writeBoolean(PrefGroup.Flag, PrefKey.FromAccountCreate, value)
            }

        /**
         * Write-only flag; nothing in this object reads UserInfoMigrated back.
         */
        fun setUserInfoMigrated(value: Boolean) {
            writeBoolean(PrefGroup.Flag, PrefKey.UserInfoMigrated, value)
        }

        /**
         * False when never set; stored in the ServiceInfo file with serviceInfoId and
         * readNoticeIds.
         */
        var isPushEnabled: Boolean
            get() = readBoolean(PrefGroup.ServiceInfo, PrefKey.PushEnable, false)
            set(value) {
                writeBoolean(PrefGroup.ServiceInfo, PrefKey.PushEnable, value)
            }

        /**
         * Read-only here and written through setServiceInfoId; an empty string means no id was
         * ever saved.
         */
        val serviceInfoId: String
            get() = readString(PrefGroup.ServiceInfo, PrefKey.ServiceInfoId, "")

        fun setServiceInfoId(serviceId: String) {
            writeString(PrefGroup.ServiceInfo, PrefKey.ServiceInfoId, serviceId)
        }

        /**
         * Expression-bodied setter; the empty string is both the default and what an unset topic
         * looks like, as it is for topicsUrl.
         */
        var topicsId: String
            get() = readString(PrefGroup.TopicsInfo, PrefKey.TopicsId, "")
            set(newValue) = writeString(PrefGroup.TopicsInfo, PrefKey.TopicsId, newValue)

        var topicsUrl: String
            get() = readString(PrefGroup.TopicsInfo, PrefKey.TopicsUrl, "")
            set(newValue) = writeString(PrefGroup.TopicsInfo, PrefKey.TopicsUrl, newValue)

        /**
         * A null list removes the key and reads back as null, while an empty list is stored as ""
         * and reads back as an empty list, so callers can tell "never saved" from "saved empty".
         */
        var readNoticeIds: List<Int>?
            get() {
                // Entries that don't parse as Int are dropped. Example: stored "3,7," splits into
                // "3", "7" and "", and mapNotNull keeps [3, 7]; stored "" gives [""] and then an
                // empty list.
                return readStringOrNull(PrefGroup.ServiceInfo, PrefKey.ReadNoticeIds)?.split(",")?.mapNotNull { it.toIntOrNull() }
            }
            set(newValue) {
                // Each id is appended with a trailing comma, so [3, 7] becomes "3,7,"; the getter
                // relies on dropping the empty piece after the last comma.
                val unified: String? = newValue?.fold(StringBuilder(), { acc, i -> acc.append("$i,"); acc })?.toString()
                writeStringOrNull(PrefGroup.ServiceInfo, PrefKey.ReadNoticeIds, unified)
            }

        var recentlyUsedTags: List<String>?
            get() {
                // Empty pieces are filtered out, so ["a", "b"] saved as "a,b," reads back as [a,
                // b]; a tag that itself contains a comma comes back as separate tags.
                return readStringOrNull(PrefGroup.TopicsInfo, PrefKey.RecentlyUsedTags)?.split(",")?.filter { it.isNotEmpty() }
            }
            set(newValue) {
                val unified: String? = newValue?.fold(StringBuilder(), { acc, i -> acc.append("$i,"); acc })?.toString()
                writeStringOrNull(PrefGroup.TopicsInfo, PrefKey.RecentlyUsedTags, unified)
            }

        /**
         * Nullable string: assigning null goes through writeStringOrNull, which clears the key, so
         * the getter then returns null again.
         */
        var sharedCouponUrl: String?
            get() = readStringOrNull(PrefGroup.Coupon, PrefKey.SharedCouponUrl)
            set(newValue) = writeStringOrNull(PrefGroup.Coupon, PrefKey.SharedCouponUrl, newValue)

        /**
         * Non-null form with "" as the default; it shares the Coupon file with sharedCouponUrl.
         */
        var couponId: String
            get() = readString(PrefGroup.Coupon, PrefKey.CouponId, "")
            set(newValue) = writeString(PrefGroup.Coupon, PrefKey.CouponId, newValue)

        /**
         * Read-only property with a separate setter below; like the url and title, it reads as an
         * empty string when unset.
         */
        val lateOpenQuestionnaireId: String
            get() = readString(PrefGroup.Questionnaire, PrefKey.LateOpenQuestionnaireId)

        fun setLateOpenQuestionnaireId(questionnaireId: String) {
            writeString(PrefGroup.Questionnaire, PrefKey.LateOpenQuestionnaireId, questionnaireId)
        }

        val lateOpenQuestionnaireUrl: String
            get() = readString(PrefGroup.Questionnaire, PrefKey.LateOpenQuestionnaireUrl)

        fun setLateOpenQuestionnaireUrl(questionnaireUrl: String) {
            writeString(PrefGroup.Questionnaire, PrefKey.LateOpenQuestionnaireUrl, questionnaireUrl)
        }

        val lateOpenQuestionnaireTitle: String
            get() = readString(PrefGroup.Questionnaire, PrefKey.LateOpenQuestionnaireTitle)

        fun setLateOpenQuestionnaireTitle(questionnaireTitle: String) {
            writeString(PrefGroup.Questionnaire, PrefKey.LateOpenQuestionnaireTitle, questionnaireTitle)
        }

        /**
         * Stored in the TopicsInfo file next to topicsId, topicsUrl and the recent tags.
         */
        var sharedTopicsUrl: String?
            get() = readStringOrNull(PrefGroup.TopicsInfo, PrefKey.SharedTopicsUrl)
            set(newValue) = writeStringOrNull(PrefGroup.TopicsInfo, PrefKey.SharedTopicsUrl, newValue)

        /**
         * This and the four properties after it share the Campaign file, and each reads null until
         * written.
         */
        var campaignLinkUrl: String?
            get() = readStringOrNull(PrefGroup.Campaign, PrefKey.CampaignLinkUrl)
            set(newValue) = writeStringOrNull(PrefGroup.Campaign, PrefKey.CampaignLinkUrl, newValue)

        var campaignLinkOriginatorId: String?
            get() = readStringOrNull(PrefGroup.Campaign, PrefKey.CampaignLinkOriginatorId)
            set(newValue) = writeStringOrNull(PrefGroup.Campaign, PrefKey.CampaignLinkOriginatorId, newValue)

        var campaignLinkTitle: String?
            get() = readStringOrNull(PrefGroup.Campaign, PrefKey.CampaignLinkTitle)
            set(newValue) = writeStringOrNull(PrefGroup.Campaign, PrefKey.CampaignLinkTitle, newValue)

        var campaignId: String?
            get() = readStringOrNull(PrefGroup.Campaign, PrefKey.CampaignId)
            set(newValue) = writeStringOrNull(PrefGroup.Campaign, PrefKey.CampaignId, newValue)

        var campaignQuestionnaireId: String?
            get() = readStringOrNull(PrefGroup.Campaign, PrefKey.CampaignQuestionnaireId)
            set(newValue) = writeStringOrNull(PrefGroup.Campaign, PrefKey.CampaignQuestionnaireId, newValue)

        /**
         * The stored Int code is turned into an AccountType by AccountType.fromCode; when nothing
         * is stored, -1 is passed to it.
         */
        var appUsedState: AccountType
            get() = AccountType.fromCode(readAppUsedState())
            set(value) {
                // The new type is not written as given: it is merged with the currently stored
                // state through AccountType.merge, and only the merged code is saved.
                writeAppUsedState(value.merge(appUsedState).code)
            }

        /**
         * Private pair around the raw Int so that the merge in the setter above is the only path
         * for writing this key.
         */
        private fun readAppUsedState() = readInt(PrefGroup.AppStatus, PrefKey.AppUsedState, -1)

        private fun writeAppUsedState(state: Int) = writeInt(PrefGroup.AppStatus, PrefKey.AppUsedState, state)

        /**
         * Unlike most flags here this one defaults to true, so it reads true until false is
         * explicitly saved.
         */
        var haveUserNickname: Boolean
            get() = readBoolean(PrefGroup.AppStatus, PrefKey.HaveUserNickname, true)
            set(value) {
                writeBoolean(PrefGroup.AppStatus, PrefKey.HaveUserNickname, value)
            }

        // ホーム画面関連
        fun setShowHomeWesterCoopApealDialog(value: Boolean) {
            // The raw key carries a suffix; giving it different text would make every install
            // start again from an unset value.
            writeBoolean(PrefGroup.HomeSettings, PrefKey.ShowHomeWesterCoopApealDialog, value)
        }

        var isShowHomeAddCardDialog: Boolean
            get() = readBoolean(PrefGroup.HomeSettings, PrefKey.ShowHomeAddCardDialog, false)
            set(value) {
                // Assigning false is ignored, so through this setter the stored flag can go from
                // false to true but never back.
                if (!value)
                    return
                writeBoolean(PrefGroup.HomeSettings, PrefKey.ShowHomeAddCardDialog, value)
            }

        var isShowHomeCoachingUI: Boolean
            get() = readBoolean(PrefGroup.HomeSettings, PrefKey.ShowHomeCoachingUI, false)
            set(value) {
                // Same one-way rule as the add-card dialog flag: only true is ever written.
                if (!value)
                    return
                writeBoolean(PrefGroup.HomeSettings, PrefKey.ShowHomeCoachingUI, value)
            }

        /**
         * Plain read and write with a false default; both true and false are saved.
         */
        var isHiddenToolTips: Boolean
            get() = readBoolean(PrefGroup.HomeSettings, PrefKey.HiddenToolTips, false)
            set(value) {
                writeBoolean(PrefGroup.HomeSettings, PrefKey.HiddenToolTips, value)
            }

        /** The announcement on the home change screen, once closed, stays hidden. */
        var isBannerHidden: Boolean
            get() = readBoolean(PrefGroup.HomeSettings, PrefKey.BannerHidden, false)
            set(value) {
                writeBoolean(PrefGroup.HomeSettings, PrefKey.BannerHidden, value)
            }

        /**
         * Kept in the Home group file, not HomeSettings, so moving it would lose saved values.
         */
        var isShowGoodDealDialog: Boolean
            get() = readBoolean(PrefGroup.Home, PrefKey.IsShowGoodDealDialog, false)
            set(value) {
                writeBoolean(PrefGroup.Home, PrefKey.IsShowGoodDealDialog, value)
            }

        /**
         * Defaults to true, unlike the other coaching flags in the Flag group.
         */
        var isShowTopicsReactionCoaching: Boolean
            get() = readBoolean(PrefGroup.Flag, PrefKey.IsShowTopicsReactionCoaching, true)
            set(value) {
                writeBoolean(PrefGroup.Flag, PrefKey.IsShowTopicsReactionCoaching, value)
            }

        var isShowMyPageRewardCoaching: Boolean
            get() = readBoolean(PrefGroup.Flag, PrefKey.IsShowMyPageRewardCoaching, false)
            set(value) {
                writeBoolean(PrefGroup.Flag, PrefKey.IsShowMyPageRewardCoaching, value)
            }

        var isShowMyPageRewardHelp: Boolean
            get() = readBoolean(PrefGroup.Flag, PrefKey.IsShowMyPageRewardHelp, false)
            set(value) {
                writeBoolean(PrefGroup.Flag, PrefKey.IsShowMyPageRewardHelp, value)
            }

        /**
         * The raw key text differs from the enum name; what is on disk is the raw text, so that
         * text must stay unchanged.
         */
        var isShowHomeRewardCoaching: Boolean
            get() = readBoolean(PrefGroup.Flag, PrefKey.IsShowHomeRewardCoaching, false)
            set(value) {
                writeBoolean(PrefGroup.Flag, PrefKey.IsShowHomeRewardCoaching, value)
            }

        /**
         * Same pattern: the enum name and its raw key text differ, and the raw text is the stored
         * key.
         */
        var isShowHomeMyPageCoaching: Boolean
            get() = readBoolean(PrefGroup.Flag, PrefKey.IsShowHomeMyPageCoaching, false)
            set(value) {
                writeBoolean(PrefGroup.Flag, PrefKey.IsShowHomeMyPageCoaching, value)
            }

        /**
         * False until written; stored in the Flag file with the location prompt flag below.
         */
        var isShowPushNotificationPromoteDialog: Boolean
            get() =  readBoolean(PrefGroup.Flag, PrefKey.IsShowPushNotificationPromoteDialog, false)
            set(value) {
                writeBoolean(PrefGroup.Flag, PrefKey.IsShowPushNotificationPromoteDialog, value)
            }

        var isShowLocationPermissionPromoteDialog: Boolean
            get() =  readBoolean(PrefGroup.Flag, PrefKey.IsShowLocationPermissionPromoteDialog, false)
            set(value) {
                writeBoolean(PrefGroup.Flag, PrefKey.IsShowLocationPermissionPromoteDialog, value)
            }

        /** ホーム画面用の発行者ID保存用の領域 */
        var homeOriginatorId: Int
            get() = readInt(PrefGroup.Home, PrefKey.HomeOriginatorId, -1)
            set(value) {
                writeInt(PrefGroup.Home, PrefKey.HomeOriginatorId, value)
            }

        /** 設定の項目群を定義します。 項目名やグループは変更しないで下さい。*/
        private enum class PrefGroup(val raw: String) {
            /**
             * Each raw value is the name of a separate SharedPreferences file; renaming one makes
             * its saved values unreachable.
             */
            EnvVersion("EnvVersion"),
            Env("Env"),
            TermsOfService("TermsOfService"),
            Token("Token"),
            WalkThrough("WalkThrough"),
            Flag("Flag"),
            ServiceInfo("ServiceInfo"),
            TopicsInfo("TopicsInfo"),
            Home("Home"),
            Coupon("Coupon"),
            Campaign("Campaign"),
            AppStatus("AppStatus"),
            HomeSettings("HomeSettings"),
            /**
             * The raw file name is lowercase, unlike the other groups, and must stay exactly as
             * stored.
             */
            Questionnaire("questionnaire")
        }

        /** 設定の項目群を定義します。 項目名やグループは変更しないで下さい。*/
        private enum class PrefKey(val raw: String) {
            /**
             * The raw text is the key written inside a group file; the Kotlin name can change, but
             * the raw text cannot without losing stored data.
             */
            EnvVersion("EnvVersion"),
            ApiHost("apiHost"),
            /**
             * Several raw keys carry numeric suffixes; they are stored exactly as written here and
             * should not be normalized.
             */
            WespoTosUrl("wespoTosUrl2"),
            WespoContactUrl("wespoContactUrl"),
            WespoFaqUrl("wespoFaqUrl"),
            WhatWespoUrl("whatWespoUrl3"),
            AppsFlyerDevKey("appsFlyerDevKey"),
            ShareBaseUrl("shareBaseUrl"),
            IosBundleId("iosBundleId2"),
            IosAppStoreId("iosAppStoreId2"),
            TermsVersion("termsVersion"),
            WesterIntegrated("westerIntegrated"),
            AgreesTos("agreesTos"),
            AccessToken("accessToken"),
            TerminalId("terminalId"),
            WalkTroughVersion("walkTroughVersion"),
            ReadsWalkThrough("readsWalkThrough"),
            ReachesHome("reachesHome"),
            ReachesHomeAfterInitialCardRegistration("reachesHomeAfterInitialCardRegistration"),
            ReachesLoginHome("reachesLoginHome"),
            IsShowNonMemberDialog("isShowNonMemberDialog"),
            IsShowProcedureGuide("isShowProcedureGuide"),
            IsOpenRegistrationCardArea("isOpenRegistrationCardArea"),
            FromAccountCreate("fromAccountCreate"),
            UserInfoMigrated("userInfoMigrated"),
            IsShowPushNotificationPromoteDialog("isShowPushNotificationPromoteDialog"),
            IsShowLocationPermissionPromoteDialog("isShowLocationPermissionPromoteDialog"),
            ServiceInfoId("ServiceInfoId"),
            TopicsId("TopicsId"),
            TopicsUrl("TopicsUrl"),
            PushEnable("PushEnable"),
            ReadNoticeIds("ReadNoticeIds"),
            OriginatorSetting("OriginatorSetting"),
            RecentlyUsedTags("RecentlyUsedTags"),
            BannerHidden("BannerHidden"),
            HomeOriginatorId("HomeOriginatorId"),
            HomeFavoriteOriginatorIds("HomeFavoriteOriginatorIds"),
            SharedCouponUrl("SharedCouponUrl"),
            CouponId("CouponId"),
            SharedTopicsUrl("SharedTopicsUrl"),
            CampaignLinkUrl("CampaignLinkUrl"),
            CampaignLinkOriginatorId("CampaignLinkOriginatorId"),
            CampaignLinkTitle("CampaignLinkTitle"),
            CampaignId("CampaignId"),
            AppUsedState("AppUsedState"),
            HaveUserNickname("HaveUserNickname"),
            ShowHomeWesterCoopApealDialog("ShowHomeWesterCoopApealDialog4"),
            ShowHomeAddCardDialog("ShowHomeAddCardDialog"),
            ShowHomeCoachingUI("ShowHomeCoachingUI"),
            HiddenToolTips("HiddenToolTips"),
            IsShowGoodDealDialog("isShowGoodDealDialog"),
            IsShowTopicsReactionCoaching("isShowTopicsReactionCoaching"),
            IsShowMyPageRewardCoaching("isShowMyPageRewardCoaching"),
            IsShowMyPageRewardHelp("isShowMyPageRewardHelp"),
            IsShowHomeRewardCoaching("isShowHomeRewardHelp"),
            IsShowHomeMyPageCoaching("isShowHomeMyPageHelp"),
            LateOpenQuestionnaireId("lateOpenQuestionnaireId"),
            LateOpenQuestionnaireUrl("lateOpenQuestionnaireUrl"),
            LateOpenQuestionnaireTitle("LateOpenQuestionnaireTitle"),
            CampaignQuestionnaireId("CampaignQuestionnaireId")
        }

        /** 指定のキーに記録された文字列値を取得します。 */
        private fun readString(g: PrefGroup, key: PrefKey, default: String = "") =
                readStringOrNull(g, key, default)!!

        /** 指定のキーに記録された文字列値を取得します。 */
        private fun readStringOrNull(g: PrefGroup, key: PrefKey, default: String? = null): String? {
            // Each helper looks up the group file by name; the platform returns the same
            // SharedPreferences instance for a name within a process, so repeated lookups are
            // cheap.
            val sp = appContext.getSharedPreferences(g.raw, MODE_PRIVATE)
            // getString returns the default only when the key is absent; readString passes a
            // non-null default, which its !! relies on.
            return sp.getString(key.raw, default)
        }

        /** 指定のキーに対して文字列値を記録します。 */
        private fun writeString(g: PrefGroup, key: PrefKey, value: String) {
            val sp = appContext.getSharedPreferences(g.raw, MODE_PRIVATE)
            // apply updates the in-memory values at once and writes to disk asynchronously, so a
            // read right after the write already sees the new value.
            sp.edit().putString(key.raw, value).apply()
        }

        /** 指定のキーに対して文字列値を記録します。 */
        private fun writeStringOrNull(g: PrefGroup, key: PrefKey, value: String?) {
            val sp = appContext.getSharedPreferences(g.raw, MODE_PRIVATE)
            // Passing null to putString is documented as equivalent to removing the key, so later
            // reads fall back to their default.
            sp.edit().putString(key.raw, value).apply()
        }

        /** 指定のキーに記録されたブール値を取得します。 */
        private fun readBoolean(g: PrefGroup, key: PrefKey, default: Boolean = false): Boolean {
            val sp = appContext.getSharedPreferences(g.raw, MODE_PRIVATE)
            // getBoolean throws ClassCastException if the key holds a non-boolean value, so each
            // key must always be written with the same type.
            return sp.getBoolean(key.raw, default)
        }

        /** 指定のキーに対してブール値を記録します。 */
        private fun writeBoolean(g: PrefGroup, key: PrefKey, value: Boolean) {
            val sp = appContext.getSharedPreferences(g.raw, MODE_PRIVATE)
            sp.edit().putBoolean(key.raw, value).apply()
        }

        /** 指定のキーに記録された整数値値を取得します。 */
        private fun readInt(g: PrefGroup, key: PrefKey, default: Int = 0): Int {
            val sp = appContext.getSharedPreferences(g.raw, MODE_PRIVATE)
            // The same type rule applies: an Int read on a key stored as another type throws.
            return sp.getInt(key.raw, default)
        }

        /** 指定のキーに対して整数値を記録します。 */
        private fun writeInt(g: PrefGroup, key: PrefKey, value: Int) {
            val sp = appContext.getSharedPreferences(g.raw, MODE_PRIVATE)
            // Written asynchronously with apply, like the other write helpers.
            sp.edit().putInt(key.raw, value).apply()
        }

        /** 環境変数を構築します。 */
        fun initialize(context: Context) {
            // The application context is kept instead of the passed one, so holding it in a static
            // field does not keep an Activity alive.
            appContext = context.applicationContext
            // Loads defaults from R.xml.env into the Env file. The last argument asks for a
            // re-read whenever the stored version is not 7, for example -1 on first run; keys that
            // already have values are not overwritten.
            PreferenceManager.setDefaultValues(appContext, PrefGroup.Env.raw, MODE_PRIVATE, R.xml.env, envVersion != 7)
            // This must come after the call above, which reads envVersion to decide on the
            // re-read.
            envVersion = 7
        }

        /** The settings themselves, as callers reach them (AppPrefs.settings.terminalId). */
        val settings get() = this
    }
}
