/*
 * Fetches point data and rank data. The point request takes the user's card kg codes, which are
 * read from a new LocalRepository on each call. The rank request uses the kg code and member
 * number the caller gives. Both methods can return null, passed straight through from the API
 * objects.
 */
package app.repository

import app.api.GetRankInfoApi
import app.api.GetWesterInfoApi
import app.network.ApiResultFactory
import app.network.ApiStatus
import jp.co.selvibex.wespo.model.data.CardResourceInfoWithRank
import jp.co.selvibex.wespo.model.data.WesterInfo

// ポイント関連のリポジトリ
class PointRepository {
    // 「ポイント情報取得」APIを実行する
    suspend fun fetchWesterInfo(): WesterInfo? {
        // The card list is read fresh for each request, so cards changed locally are sent on the
        // next call.
        return GetWesterInfoApi().fetchWesterInfo(
            kgCardNoList = LocalRepository().getCardKgCdList(),
        )
    }

    // 「ランク関連情報取得」APIを実行する
    suspend fun fetchCardResourceInfo(kgCd: String, kaiinNo: String): CardResourceInfoWithRank? {
        // Calls the API object's invoke operator with the two ids.
        return GetRankInfoApi()(kgCd, kaiinNo)
    }

    /**
     * codeNine is the only code here that other classes can read.
     */
    companion object {
        // APIステータスに対応するコード
        private val codeOne = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(10))

        private val codeTwo = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(16))

        private val codeThree = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(30))

        private val codeFour = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(17))

        private val codeFive = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(18))

        private val codeSix = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(31))

        private val codeSeven = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(27))

        private val codeEight = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(14))

        val codeNine = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(4012))
    }
}
