/*
 * Gives screens one place to load and update content: most methods build a fresh API object on
 * each call and return its result unchanged. Several calls first read locally stored card data
 * from LocalRepository (the kg code list, the kg info list or a card status) and send it along
 * with the request. checkHomeVersion and getHomeInfo share the home info that LocalRepository
 * stores: the first compares the server's home version with it and can clear it, and the second
 * fetches new home info and saves it. A few setters write straight into AppPrefs. The companion
 * object holds result codes made by ApiResultFactory from RequestTimeout statuses.
 */
package app.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import app.analytics.ValidityStatus
import app.api.GetBannerListApi
import app.api.GetCampaignEncryptionInfoApi
import app.api.GetHashTagApi
import app.api.GetModalInfoApi
import app.api.GetNoticeDetailApi
import app.api.GetNoticeHeaderListApi
import app.api.GetOriginatorGroupListApi
import app.api.GetOriginatorListApi
import app.api.GetScGroupListApi
import app.api.GetScListApi
import app.api.GetStaffStartInfoApi
import app.api.GetTabBarInfoApi
import app.api.GetTagSuggestApi
import app.api.GetTopicsCategoryListApi
import app.api.GetTopicsListApi
import app.api.GetTopicsReactionApi
import app.api.GetTopicsShareInfoApi
import app.api.HomeInfoApi
import app.api.HomeVersionApi
import app.api.MyPageCoachingCommentApi
import app.api.MyPageTopicsListApi
import app.api.PortacubeDialogStatusApi
import app.api.ServiceListApi
import app.api.ServiceTermApi
import app.api.TopicsBookmarkApi
import app.api.UpdateFrequentlyScApi
import app.api.UpdateReadFlagForTopicApi
import app.api.UpdateTopicsReactionApi
import app.api.ZipCloudApi
import app.network.ApiResultFactory
import app.network.ApiStatus
import app.prefs.AppPrefs

import jp.co.selvibex.wespo.model.data.BannerList
import jp.co.selvibex.wespo.model.data.BookmarkInfo
import jp.co.selvibex.wespo.model.data.CampaignEncryptionInfo
import jp.co.selvibex.wespo.model.data.HashTagInfo
import jp.co.selvibex.wespo.model.data.HomeVersionInfo
import jp.co.selvibex.wespo.model.data.ModalInfo
import jp.co.selvibex.wespo.model.data.MyPageCoachingCommentList
import jp.co.selvibex.wespo.model.data.MyPageTopicsList
import jp.co.selvibex.wespo.model.data.NoticeDetail
import jp.co.selvibex.wespo.model.data.NoticeHeaderList
import jp.co.selvibex.wespo.model.data.OriginatorGroupList
import jp.co.selvibex.wespo.model.data.OriginatorList
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.model.data.ScGroupList
import jp.co.selvibex.wespo.model.data.ScList
import jp.co.selvibex.wespo.model.data.ServiceList
import jp.co.selvibex.wespo.model.data.StaffStartInfo
import jp.co.selvibex.wespo.model.data.SuggestTagList
import jp.co.selvibex.wespo.model.data.TabBarInfo
import jp.co.selvibex.wespo.model.data.TopicsCategoryList
import jp.co.selvibex.wespo.model.data.TopicsList
import jp.co.selvibex.wespo.model.data.TopicsReactionInfo
import jp.co.selvibex.wespo.model.data.TopicsSearchCondition
import jp.co.selvibex.wespo.model.data.TopicsShareInfo
import jp.co.selvibex.wespo.model.data.UpdateScInfo
import jp.co.selvibex.wespo.model.data.ZipCloudResponse
import jp.co.selvibex.wespo.model.entity.HomeInfo

/**
 * Has no fields, so every call creates its own API objects and LocalRepository instances. Only
 * methods wrapped in withContext(Dispatchers.IO) switch threads; the others run on the caller's
 * dispatcher.
 */
class RenderingInfoRepository {
    suspend fun fetchStaffStartInfo(shopId: Int): StaffStartInfo {
        return GetStaffStartInfoApi().fetchStaffStartInfo(shopId)
    }


    suspend fun fetchSuggestTags(usids: String): SuggestTagList {
        return GetTagSuggestApi().call(usids)
    }

    suspend fun fetchTabBarInfo(): TabBarInfo {
        return GetTabBarInfoApi().call()
    }

    suspend fun fetchTopicsCategories(categoryId: Int?): TopicsCategoryList {
        return GetTopicsCategoryListApi().call(categoryId)
    }

    suspend fun searchTopics(condition: TopicsSearchCondition): TopicsList {
        return GetTopicsListApi().call(condition)
    }


    suspend fun fetchTopicsReaction(topicsId: Int): TopicsReactionInfo {
        return GetTopicsReactionApi().call(topicsId)
    }

    suspend fun fetchTopicsShare(topicId: Int): TopicsShareInfo {
        return GetTopicsShareInfoApi().call(topicId)
    }

    /**
     * Writes the flag into AppPrefs.isAgreedToTos; this is the only preference it changes.
     */
    fun setRenderingFlag(flag: Boolean) {
        AppPrefs.isAgreedToTos = flag
    }


    /**
     * Stores the given value into AppPrefs.termsVersion as is, with no range check.
     */
    fun setRefreshInterval(interval: Int) {
        AppPrefs.termsVersion = interval
    }

    /**
     * Stores the given value into AppPrefs.walkThroughVersion as is.
     */
    fun setDisplayMode(mode: Int) {
        AppPrefs.walkThroughVersion = mode
    }

    /**
     * Every bookmark request carries the card kg code list read from LocalRepository at call time.
     * A null isBookmark is passed to the API unchanged.
     */
    suspend fun topicsBookmark(topicId: Int, isBookmark: Boolean?): BookmarkInfo {
        return TopicsBookmarkApi().call(
            topicId, isBookmark, LocalRepository().getCardKgCdList()
        )
    }

    suspend fun updateScList(originatorId: Int, scList: List<UpdateScInfo>): Int {
        return UpdateFrequentlyScApi().updateFrequentlySc(originatorId, scList)
    }


    /**
     * A null status is forwarded as null, and the API's Int result is returned without being
     * checked.
     */
    suspend fun readTrigger(topicsId: Int, type: ReadTriggerType, status: Int?): Int {
        return UpdateReadFlagForTopicApi().updateReadFlag(topicsId, type, status)
    }


    suspend fun updateTopicsReaction(topicsId: Int): Int {
        return UpdateTopicsReactionApi().call(topicsId)
    }



    // Returns (update needed, home removed, originators to reset).
    suspend fun checkHomeVersion(): Triple<Boolean, Boolean, List<HomeVersionInfo.ResettingOriginatorList>?> =
        withContext(Dispatchers.IO) {
            // The server version is fetched before the local home info is read. Both are compared
            // only inside this call.
            val homeVersionInfo = HomeVersionApi().fetchHomeVersion()
            val homeInfo = LocalRepository().getHomeInfo()

            var isUpdateNeeded = false
            var isHomeRemoved = false
            var resettingOriginatorList: List<HomeVersionInfo.ResettingOriginatorList>? = null

            // Only the first matching branch runs. When the server reports originatorId 0, update
            // needed stays false even if no home info is stored locally.
            when {
                // Example: originatorId 0 with isEnabled false gives (false, true, server reset
                // list). originatorId 0 with isEnabled true gives (false, false, null).
                homeVersionInfo.originatorId == 0 -> {
                    isHomeRemoved = !homeVersionInfo.isEnabled
                    resettingOriginatorList = if (isHomeRemoved) {
                        homeVersionInfo.resettingOriginatorList
                    } else {
                        null
                    }
                    // Stored home info is cleared whenever originatorId is 0, whether or not the
                    // home is reported as removed.
                    LocalRepository().setHomeInfo(null)
                }

                // Example: the server sends originatorId 5 while the local home info holds 5 with
                // a different lastUpdateAt, so the result is (true, false, null). getHomeInfo can
                // then save fresh home info.
                homeInfo == null
                        || homeVersionInfo.originatorId != homeInfo.originatorId
                        || homeVersionInfo.lastUpdateAt != homeInfo.lastUpdateAt -> {
                    isUpdateNeeded = true
                }
            }

            // When no branch matches (same originator and same lastUpdateAt), the result is
            // (false, false, null) and local data is untouched.
            return@withContext Triple(isUpdateNeeded, isHomeRemoved, resettingOriginatorList)
        }

    suspend fun searchZipCloudAddress(zipcode: String): List<ZipCloudResponse.Address>? {
        return ZipCloudApi().searchByZipcode(zipcode)
    }

    suspend fun getBannerList(originatorId: Int): BannerList =
        withContext(Dispatchers.IO) {
            // The card status is looked up from local storage for this originator and turned into
            // a ValidityStatus before the request is made.
            val status = ValidityStatus.fromValue(
                LocalRepository().getCardStatusByOriginatorId(originatorId)
            )
            val list = LocalRepository().getCardKgInfoList()
            GetBannerListApi().call(originatorId, status, list)
        }

    /**
     * Same request as the overload above, but with null for both the originator and the status, so
     * only the local card kg info list narrows the banners.
     */
    suspend fun getBannerList(): BannerList =
        withContext(Dispatchers.IO) {
            val list = LocalRepository().getCardKgInfoList()
            GetBannerListApi().call(null, null, list)
        }

    suspend fun getCampaignEncryptionInfo(
        originatorId: Int,
        useFallbackData: Boolean
    ): CampaignEncryptionInfo {
        // The card kg code list is read locally on every call. useFallbackData is passed through
        // to the API.
        return GetCampaignEncryptionInfoApi().call(
            originatorId, LocalRepository().getCardKgCdList(), useFallbackData
        )
    }

    suspend fun getHashTagInfo(originatorId: Int?): HashTagInfo {
        return GetHashTagApi().call(originatorId)
    }

    suspend fun getHomeHashTagInfo(): HashTagInfo {
        // Uses the home originator id saved locally. When none is stored, null is sent, the same
        // as getHashTagInfo(null).
        return GetHashTagApi().call(LocalRepository().getHomeOriginatorId())
    }

    suspend fun getHomeInfo(): HomeInfo? =
        withContext(Dispatchers.IO) {
            // Home info is always fetched from the server; any stored home info is not used as a
            // cache here.
            val homeInfo = HomeInfoApi().fetchHomeInfo()

            var result: HomeInfo? = null
            // When homeOriginatorInfo is present, one converted copy is returned and a second
            // conversion is saved through LocalRepository.
            homeInfo.homeOriginatorInfo?.let {
                result = HomeInfo.fromHomeOriginatorInfo(it)
                LocalRepository().setHomeInfo(
                    HomeInfo.fromHomeOriginatorInfo(it)
                )
            }
            // When the server sends no homeOriginatorInfo, the result is null and the stored home
            // info stays as it was, unlike checkHomeVersion, which clears it.
            return@withContext result
        }

    suspend fun getHomeScList(
        isFrequency: Boolean? = null,
        isHome: Boolean? = null
    ): ScList =
        withContext(Dispatchers.IO) {
            // Sends null as the first argument and the stored home originator id converted to a
            // String (null when none is stored). The two optional flags follow it by position.
            return@withContext GetScListApi().call(
                null,
                LocalRepository().getHomeOriginatorId()?.toString(),
                isFrequency,
                isHome
            )
        }

    suspend fun fetchPortacubeDialogStatus(): Boolean {
        return PortacubeDialogStatusApi().fetchPortacubeDialogStatus()
    }

    suspend fun getModalInfo(callerType: GetModalInfoApi.CallerType): ModalInfo {
        // Always sends the card kg code list from local storage along with the caller type.
        return GetModalInfoApi().call(
            callerType = callerType, LocalRepository().getCardKgCdList()
        )
    }

    suspend fun getMyPageCoachingMessage(): MyPageCoachingCommentList {
        // Sends the card kg info list from local storage; no originator is given.
        return MyPageCoachingCommentApi().fetchCoachingComments(LocalRepository().getCardKgInfoList())
    }

    suspend fun getMyPageTopics(originatorId: Int): MyPageTopicsList {
        return MyPageTopicsListApi().fetchTopicsList(originatorId)
    }

    suspend fun getNoticeDetail(
        noticeId: Int,
        readTriggerType: ReadTriggerType
    ): Pair<Int, NoticeDetail> {
        // Returns the API's Pair unchanged, including its Int part.
        return GetNoticeDetailApi().fetchNoticeDetail(noticeId, readTriggerType)
    }

    suspend fun getNoticeHeaders(): NoticeHeaderList {
        return GetNoticeHeaderListApi().call()
    }


    suspend fun getOriginatorGroups(): OriginatorGroupList {
        return GetOriginatorGroupListApi().call()
    }

    /**
     * Every filter defaults to null, so calling it with no arguments requests the list without
     * filters.
     */
    suspend fun getOriginatorList(
        parentGroupId: Int? = null,
        childGroupId: String? = null,
        remainingStockOnly: Boolean? = null,
        pointUsableOnly: Boolean? = null
    ): OriginatorList {
        return GetOriginatorListApi().call(
            parentGroupId,
            childGroupId,
            remainingStockOnly,
            pointUsableOnly
        )
    }

    suspend fun getScGroupList(): ScGroupList {
        return GetScGroupListApi().call()
    }

    suspend fun getScList(
        kgCd: String? = null,
        originatorId: String? = null,
        isPush: Boolean? = null,
        isFrequentlyFacility: Boolean? = null,
        withCast: Boolean? = null,
        checkSubEnableToGetStartMessage: Boolean? = null
    ): ScList {
        // Forwards all six optional values in the same order, with nulls kept as null.
        return GetScListApi().call(
            kgCd, originatorId, isPush, isFrequentlyFacility, withCast, checkSubEnableToGetStartMessage
        )
    }

    /**
     * Returns the service term version string from ServiceTermApi without changing it.
     */
    suspend fun fetchString(): String {
        return ServiceTermApi().fetchServiceTermVersion()
    }

    suspend fun getServiceList(originatorId: Int): ServiceList =
        withContext(Dispatchers.IO) {
            // As in getBannerList, the locally stored card status for the originator is turned
            // into a ValidityStatus before the request.
            val status = ValidityStatus.fromValue(
                LocalRepository().getCardStatusByOriginatorId(originatorId)
            )
            return@withContext ServiceListApi().fetchServiceList(originatorId, status)
        }

    companion object {
        /**
         * The companion's values are built once, when the companion object is first used. Each one
         * is ApiResultFactory.codeOf applied to a RequestTimeout status with the number shown.
         */
        val codeB = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(4003))

        val ERROR_CODE_201 = ApiResultFactory.codeOf(
            ApiStatus.RequestTimeout(
                201
            )
        )

        val ERROR_CODE_1 = ApiResultFactory.codeOf(
            ApiStatus.RequestTimeout(
                1
            )
        )

        val ERROR_CODE_9 = ApiResultFactory.codeOf(
            ApiStatus.RequestTimeout(
                9
            )
        )

        val ERROR_CODE_8 = ApiResultFactory.codeOf(
            ApiStatus.RequestTimeout(
                8
            )
        )

        val ERROR_CODE_33 = ApiResultFactory.codeOf(
            ApiStatus.RequestTimeout(
                33
            )
        )

        val ERROR_CODE_32 = ApiResultFactory.codeOf(
            ApiStatus.RequestTimeout(
                32
            )
        )

        val ERROR_CODE_38 = ApiResultFactory.codeOf(
            ApiStatus.RequestTimeout(
                38
            )
        )

        val ERROR_CODE_34 = ApiResultFactory.codeOf(
            ApiStatus.RequestTimeout(
                34
            )
        )

        val ERROR_CODE_35 = ApiResultFactory.codeOf(
            ApiStatus.RequestTimeout(
                35
            )
        )

        val ERROR_CODE_39 = ApiResultFactory.codeOf(
            ApiStatus.RequestTimeout(
                39
            )
        )

        val ERROR_CODE_40 = ApiResultFactory.codeOf(
            ApiStatus.RequestTimeout(
                40
            )
        )

        val ERROR_CODE_37 = ApiResultFactory.codeOf(
            ApiStatus.RequestTimeout(
                37
            )
        )

        val ERROR_CODE_90 = ApiResultFactory.codeOf(
            ApiStatus.RequestTimeout(
                90
            )
        )

        val ERROR_CODE_4020 = ApiResultFactory.codeOf(
            ApiStatus.RequestTimeout(
                4020
            )
        )
    }

}
