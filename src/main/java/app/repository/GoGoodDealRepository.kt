/*
 * Fetches three kinds of data, campaign categories, campaigns and contents, each through its own
 * API object. The campaign call is the only one that takes an input, the chosen category ids. No
 * state is kept between calls.
 */
package app.repository

import app.api.gogooddeal.GetCampaignCategoriesApi
import app.api.gogooddeal.GetCampaignsApi
import app.api.gogooddeal.GetContentsApi
import app.network.ApiResultFactory
import app.network.ApiStatus
import jp.co.selvibex.wespo.model.data.GoGoodDealCampaignCategories
import jp.co.selvibex.wespo.model.data.GoGoodDealCampaigns
import jp.co.selvibex.wespo.model.data.GoGoodDealContents

/**
 * The methods are independent, so they can be called in any order.
 */
class GoGoodDealRepository {
    /**
     * A new API object is built for each call.
     */
    suspend fun fetchGoGoodDealCategories(): GoGoodDealCampaignCategories {
        return GetCampaignCategoriesApi().call()
    }

    /**
     * A null id list is passed on as null; an empty list is passed on as empty. This method does
     * not treat either as a special case.
     */
    suspend fun fetchGoGoodDealCampaigns(selectedCategoryIds: List<Int>?): GoGoodDealCampaigns {
        return GetCampaignsApi().call(selectedCategoryIds)
    }

    suspend fun fetchGoGoodDealContents(): GoGoodDealContents {
        return GetContentsApi().call()
    }

    companion object {
        // APIステータスに対応するコード
        private val codeOne = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(430001))

        private val codeTwo = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(430002))

        private val codeThree = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(430003))
    }
}
