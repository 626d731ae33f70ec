/*
 * Forwards coupon operations to their API objects: display-order setup and updates, category and
 * coupon list fetches, detail, bookmark, usage, hashtag and store-code flag lookups. Each method
 * makes a new API object per call. The coupon list fetch and the coupon detail fetch also read the
 * user's card data from a new LocalRepository before the request. The class holds no state.
 */
package app.repository

import app.api.GetCouponCategoryListApi
import app.api.GetCouponHashTagApi
import app.api.GetCouponInfoApi
import app.api.GetCouponListApi
import app.api.GetCouponStoreCodeApi
import app.api.InitializeCouponDispSettingsApi
import app.api.UpdateCouponBookmarkApi
import app.api.UpdateCouponDispSettingsApi
import app.api.UpdateCouponUsageStatusApi
import jp.co.selvibex.wespo.model.data.CouponCategoryList
import jp.co.selvibex.wespo.model.data.CouponInfo
import jp.co.selvibex.wespo.model.data.CouponList
import jp.co.selvibex.wespo.model.data.CouponListSearchCondition
import jp.co.selvibex.wespo.model.data.CouponStoreCodeFlag
import jp.co.selvibex.wespo.model.data.HashTagInfo
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.model.data.ScList
import jp.co.selvibex.wespo.model.data.UpdateCouponBookmark

// クーポン関連のリポジトリ
class CouponRepository {
    // 「表示順取得」APIを実行する
    suspend fun initializeCouponDispSettings(): Int {
        // The second pair of parentheses calls the API object's invoke operator on the instance
        // just built.
        return InitializeCouponDispSettingsApi()()
    }

    // 「並び順更新」APIを実行する
    suspend fun updateCouponScList(scList: List<ScList.SC>): Int {
        return UpdateCouponDispSettingsApi().call(scList)
    }

    // 「クーポンカテゴリーリスト取得」APIを実行する
    suspend fun fetchCouponCategories(scId: Int?): CouponCategoryList {
        // A null id is forwarded as null; no default is chosen here.
        return GetCouponCategoryListApi().fetchCouponCategoryList(scId)
    }

    // 「クーポンリスト取得」APIを実行する
    suspend fun fetchCouponList(searchCondition: CouponListSearchCondition): CouponList {
        // ユニークIDを追加し、クーポンリストを取得する
        val uniqueId = searchCondition.scId
        // The enum's rawValue is sent, not the enum itself.
        val dispSetFlag = searchCondition.requestScreenType.rawValue
        // This reads the card info list. fetchCouponInfo reads the kg code list instead, a
        // different LocalRepository getter.
        val cardKgInfoList = LocalRepository().getCardKgInfoList()

        // scId is passed on its own and also inside condition. toMutableList makes a new list, so
        // changes the API makes to cards do not reach the list LocalRepository returned.
        return GetCouponListApi().fetchCouponList(
            scId = uniqueId,
            condition = searchCondition,
            requestScreenType = dispSetFlag,
            cards = cardKgInfoList.toMutableList(),
        )
    }

    // 「クーポン詳細データ取得」APIを実行する
    suspend fun fetchCouponInfo(couponId: Int, couponViewStatus: ReadTriggerType): CouponInfo {
        // The card kg codes are read again on every detail fetch; none are cached here.
        val cardKgCdList = LocalRepository().getCardKgCdList()
        return GetCouponInfoApi().fetchCouponInfo(
            couponId = couponId,
            type = couponViewStatus,
            kgCardNoList = cardKgCdList,
        )
    }

    // 「クーポンブックマーク更新」APIを実行する
    suspend fun updateCouponBookmark(couponId: Int, bkmkFlg: Boolean): UpdateCouponBookmark {
        // The bookmark flag goes out as given, and the API's response object is returned
        // unchanged.
        return UpdateCouponBookmarkApi().call(couponId, bkmkFlg)
    }

    // 「クーポン利用済み更新」APIを実行する
    suspend fun markCouponRead(couponTappedId: Int, openSource: ReadTriggerType, storeCode: String?): Int {
        // A null storeCode is passed on as null.
        return UpdateCouponUsageStatusApi().call(
            couponId = couponTappedId,
            type = openSource,
            storeCode = storeCode,
        )
    }
    // 「クーポン分析クリック」ハッシュタグAPIを実行する
    suspend fun fetchHashTags(): HashTagInfo {
        // No arguments are sent; the result comes straight from the API object.
        return GetCouponHashTagApi().fetchCouponHashTag()
    }

    // 「クーポン店舗コードフラグ取得」APIを実行する
    suspend fun fetchCouponStoreCodeFlag(couponId: Int, storeCode: String): CouponStoreCodeFlag {
        // Uses the invoke operator, like initializeCouponDispSettings, with the coupon id and
        // store code as arguments.
        return GetCouponStoreCodeApi()(couponId, storeCode)
    }
}
