/*
 * Each suspend method builds a new API object, runs its request and returns that object's result,
 * so the repository keeps no state between calls. Nothing here catches, so whatever an API call
 * throws reaches the caller unchanged. The only local write is setPushEnabled, which changes
 * AppPrefs and calls no server. The companion holds the default mail-magazine settings and one
 * code that ApiResultFactory builds from a RequestTimeout status; these are computed once, when
 * the companion is first used.
 */
package app.repository

import app.api.GetDetailsWesterIdUrlApi
import app.api.GetMailMagazineInfoApi
import app.api.GetWesterFacilityUrlApi
import app.api.GetWesterUserSettingPageApi
import app.api.GetWesterWithdrawUrlApi
import app.api.InitializedPushSettingApi
import app.api.PushTokenApi
import app.api.RetentionCardListApi
import app.api.UpdateBannerCountApi
import app.api.UpdateFavoriteOriginatorApi
import app.api.UpdateMailMagazineInfoApi
import app.api.UpdateNoticeDispSettingApi
import app.api.UpdatePushSettingApi
import app.api.UpdateServiceCountApi
import app.api.UpdateTopOriginatorApi
import app.network.ApiResultFactory
import app.network.ApiStatus
import app.prefs.AppPrefs
import jp.co.selvibex.wespo.model.data.MailMagazineInfo
import jp.co.selvibex.wespo.model.data.RetentionCardList
import jp.co.selvibex.wespo.model.data.UpdateNoticeDispSetting
import jp.co.selvibex.wespo.model.data.UpdatePushSetting

// 通知・メルマガ・お気に入り・表示設定・WESTERページ関連のリポジトリ
class MailMagazineRepository {

    /** Stores whether the user allows push notifications. */
    fun setPushEnabled(enabled: Boolean) {
        // Only the stored preference changes. This method calls no API, so when the server's push
        // settings must change too, the caller also runs updatePushSettings or
        // initializedPushSetting.
        AppPrefs.isPushEnabled = enabled
    }

    // 「プッシュトークン登録」APIを実行する
    suspend fun registerPushToken(token: String?): Int = PushTokenApi().call(token)

    // 「プッシュ設定初期化」APIを実行する
    suspend fun initializedPushSetting(): Int = InitializedPushSettingApi()()

    // 「プッシュ設定更新」APIを実行する
    suspend fun updatePushSettings(scList: List<UpdatePushSetting>): Int = UpdatePushSettingApi()(scList)

    // 「メルマガ情報取得」APIを実行する
    suspend fun getMailMagazineInfo(kgCd: String?): MailMagazineInfo = GetMailMagazineInfoApi().call(kgCd)

    // 「メルマガ情報更新」APIを実行する
    suspend fun updateMailMagazine(
        kgCd: String,
        sendTypeCode: MailMagazineInfo.MailMagazineSendType,
        mailSendType: MailMagazineInfo.DirectMailSendType,
        magaZineReceiveSetting: List<Int>
    ): Int = UpdateMailMagazineInfoApi().updateMailMagazineInfo(kgCd, sendTypeCode, mailSendType, magaZineReceiveSetting)

    // 「保有カード一覧取得」APIを実行する
    suspend fun getRetentionCardList(isNeedAnnounce: Boolean): RetentionCardList =
        RetentionCardListApi().fetchRetentionCardList(isNeedAnnounce)

    // 「お気に入り施設更新」APIを実行する
    suspend fun updateFavorite(originatorId: Int, isFavorite: Boolean): Int =
        UpdateFavoriteOriginatorApi().updateFavoriteOriginator(originatorId, isFavorite)

    // 「トップ施設更新」APIを実行する
    suspend fun updateTopOriginator(originatorId: Int): Int = UpdateTopOriginatorApi().call(originatorId)

    // 「お知らせ表示設定更新」APIを実行する
    suspend fun updateNoticeDispSetting(settings: List<UpdateNoticeDispSetting>): Int =
        UpdateNoticeDispSettingApi().updateNoticeDispSettings(settings)

    // 「バナー表示回数更新」APIを実行する
    suspend fun updateBannerCount(originatorId: Int?, bannerId: Int) = UpdateBannerCountApi().call(originatorId, bannerId)

    // 「サービス利用回数更新」APIを実行する
    suspend fun updateServiceCount(serviceId: Int) = UpdateServiceCountApi().updateServiceCount(serviceId)

    // 「WESTER会員情報設定ページ取得」APIを実行する
    suspend fun getWesterUserSettingUrl(): String = GetWesterUserSettingPageApi().fetchWesterUserSettingPage()

    // 「WESTER退会ページ取得」APIを実行する
    suspend fun getWesterWithdrawUrl(): String = GetWesterWithdrawUrlApi()()

    // 「WESTER施設ページ取得」APIを実行する
    suspend fun getWesterFacilityUrl(): String = GetWesterFacilityUrlApi().fetchWesterFacilityUrl()

    // 「WESTER IDとは」ページのURLを取得する
    suspend fun getDetailWesterId(): String = GetDetailsWesterIdUrlApi()()

    /**
     * Kotlin companion members can be read without a repository instance, so screens can get the
     * defaults before any request runs.
     */
    companion object {
        // Returns the same enum constant on every call, so a stored setting can be compared to it
        // with ==.
        fun getDefaultSendSetting() = MailMagazineInfo.MailMagazineSendType.HtmlAndTextMail

        // Like the send-type default, this is a fixed constant; it is not read from the server or
        // from AppPrefs.
        fun getDefaultDirectSendSetting() = MailMagazineInfo.DirectMailSendType.Send

        // APIステータスに対応するコード
        val codeB = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(42))
    }
}
