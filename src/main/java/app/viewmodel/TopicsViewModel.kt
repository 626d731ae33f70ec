/*
 * Holds the data for topic screens. Each public fetch or update call launches a coroutine that
 * asks RenderingInfoRepository or CouponRepository for data and posts the result into a LiveData
 * field. Most calls report progress through the inherited loadState: they post Loading first, then
 * Success or LoadFailure, and the payload goes to a separate LiveData for that feature. Screens
 * read results either through the public LiveData views or by registering callbacks with the
 * observe methods, which wrap the private fields. Each call launches on its own and uses
 * postValue, so results of overlapping calls arrive in the order they finish. Values posted before
 * the main thread runs can be merged, so only the last one is delivered.
 */
package app.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.SurveyType
import app.repository.CouponRepository
import app.repository.RenderingInfoRepository
import jp.co.selvibex.wespo.model.data.BookmarkInfo
import jp.co.selvibex.wespo.model.data.CampaignEncryptionInfo
import jp.co.selvibex.wespo.model.data.CouponInfo
import jp.co.selvibex.wespo.model.data.HashTagInfo
import jp.co.selvibex.wespo.model.data.OriginatorInfo
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.model.data.SuggestTagList
import jp.co.selvibex.wespo.model.data.TopicsCategoryList
import jp.co.selvibex.wespo.model.data.TopicsList
import jp.co.selvibex.wespo.model.data.TopicsReactionInfo
import jp.co.selvibex.wespo.model.data.TopicsSearchCondition
import jp.co.selvibex.wespo.model.data.TopicsShareInfo
import jp.co.selvibex.wespo.model.data.UpdateScInfo
import kotlinx.coroutines.launch
import app.util.Logger

/**
 * loadState and the receiver of launch are not declared here, so both come from BaseViewModel, and
 * every request below runs in the scope it supplies.
 */
class TopicsViewModel : BaseViewModel() {

    companion object {

        /**
         * Scopes the instance to the fragment: it is created on the first request, shared by later
         * calls with the same fragment, and cleared with it, and it is a different object from the
         * one fromActivity returns.
         */
        fun fromFragment(owner: Fragment): TopicsViewModel =
            ViewModelProviders.of(owner).get(TopicsViewModel::class.java)

        /**
         * Returns the activity-scoped instance, which every fragment of that activity also gets
         * through this method, so they share the same LiveData values.
         */
        fun fromActivity(owner: FragmentActivity): TopicsViewModel =
            ViewModelProviders.of(owner).get(TopicsViewModel::class.java)
    }

    /**
     * Campaign Encryption Infoを取得する前後の情報を保持するクラス
     */
    data class CampaignCryptInfo(
        val campaignURL: String,
        val title: String?,
        val campaignEncryptionInfo: CampaignEncryptionInfo?,
        val campaignId: String?
    )

    /**
     * Each view model instance builds its own repositories, and every request below goes through
     * one of these two.
     */
    private val topicsRepository = RenderingInfoRepository()
    private val couponRepository = CouponRepository()
    // トピックス一覧
    private val topicsList = MutableLiveData<TopicsList>()
    // 認証者
    private val originator = MutableLiveData<OriginatorInfo.Originator>()
    // 認証者リスト
    private val originatorList = MutableLiveData<List<OriginatorInfo.Originator>>()
    // HashTagリスト
    private val hashTagList = MutableLiveData<List<HashTagInfo.HashTag>>()
    // Suggestタグ
    private val suggestTags = MutableLiveData<Pair<String, List<SuggestTagList.SuggestTag>>>()
    // 既読フラグ
    private val readFlags = MutableLiveData<Pair<Int, Int>>()
    // ブックマーク情報
    private val bookmarkInfo = MutableLiveData<BookmarkInfo>()
    // 更新後の情報
    private val updatedBookmarkInfo = MutableLiveData<BookmarkInfo>()
    // トピックス表示時のリアクション数
    private val mutableTopicsReaction = MutableLiveData<Pair<BookmarkInfo.Bookmark, TopicsReactionInfo>>()
    /**
     * The cast keeps the same object, so observers see every post to mutableTopicsReaction while
     * outside code gets no setter unless it casts back.
     */
    val topicsReaction = mutableTopicsReaction as LiveData<Pair<BookmarkInfo.Bookmark, TopicsReactionInfo>>
    // カテゴリ・スペシャルカテゴリ一覧
    private val mutableCategoryList = MediatorLiveData<TopicsCategoryList>()
    /**
     * categoryList, frequentlyScCount, campaignInfo and topicsShare are backed by
     * MediatorLiveData, but here they are only set through postValue and so behave as holders of
     * the latest result.
     */
    val categoryList = mutableCategoryList as LiveData<TopicsCategoryList>
    // スペシャルカテゴリ使用頻度の更新結果
    private val mutableFrequentlyScCount = MediatorLiveData<Int>()
    val frequentlyScCount = mutableFrequentlyScCount as LiveData<Int>
    // アンケート取得情報
    private val mutableCampaignInfo = MediatorLiveData<CampaignCryptInfo>()
    val campaignInfo = mutableCampaignInfo as LiveData<CampaignCryptInfo>
    // トピックス共有情報
    private val mutableTopicsShare = MediatorLiveData<Pair<String, TopicsShareInfo?>>()
    val topicsShare = mutableTopicsShare as LiveData<Pair<String, TopicsShareInfo?>>
    // クーポン情報
    private val mutableCoupon = MutableLiveData<Pair<Int, CouponInfo>?>()
    /**
     * Nullable so that a failed coupon fetch can post null, which replaces the last successful
     * pair seen by observers.
     */
    val coupon: LiveData<Pair<Int, CouponInfo>?> = mutableCoupon

    /**
     * ブックマーク情報を取得する
     */
    fun fetchBookmarkInfo(
        info: Int
    ) = launch {
        // Loading is posted before the request, but postValue keeps only the latest pending value,
        // so an observer may never see Loading if the request finishes before the main thread
        // runs.
        loadState.postValue(LoadState.Loading)
        runCatching {
            // Passes null where updateBookmarkInfo passes its flag, and posts to bookmarkInfo, so
            // observers of plain fetches and of updates receive separate streams.
            topicsRepository.topicsBookmark(info, null)
        }.fold(
            onSuccess = { bmInfo ->
                loadState.postValue(LoadState.Success)
                bookmarkInfo.postValue(bmInfo)
            },
            onFailure = { e ->
                Logger.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    /**
     * アンケートの情報を取得する
     */
    fun getCampaignCryptInfo(
        connectId: Int,
        campaignUrl: String,
        title: String?,
        campaignId: String?
    ) = launch {
        // No loadState is posted in this method, so this call never shows or clears a loading
        // indicator.
        runCatching {
            // The second argument is true whenever campaignId differs from
            // SurveyType.Questionnaire.value. The caller's URL, title and ID are wrapped with the
            // result so the observer gets all of them in one value, and a failure still posts them
            // with null encryption info.
            topicsRepository.getCampaignEncryptionInfo(
                connectId,
                campaignId != SurveyType.Questionnaire.value
            )
        }.fold(
            onSuccess = { info ->
                mutableCampaignInfo.postValue(
                    CampaignCryptInfo(
                        campaignUrl,
                        title,
                        info,
                        campaignId
                    )
                )
            },
            onFailure = { e ->
                // ここではエラー通知は行わない
                Logger.d(e)
                mutableCampaignInfo.postValue(
                    CampaignCryptInfo(
                        campaignUrl,
                        title,
                        null,
                        campaignId
                    )
                )
            }
        )
    }

    /**
     * クーポン取得情報を取得する
     */
    fun fetchCouponInfo(
        topicsId: Int
    ) = launch {
        loadState.postValue(LoadState.Loading)
        runCatching {
            // On failure, null is posted before LoadFailure, so the coupon observer learns of the
            // failure too. On success, the pair carries topicsId so an observer can match the
            // coupon to the topic it asked for.
            couponRepository.fetchCouponInfo(
                topicsId,
                ReadTriggerType.TopicsDetail
            )
        }.fold(
            onSuccess = { info ->
                loadState.postValue(LoadState.Success)
                mutableCoupon.postValue(Pair(topicsId, info))
            },
            onFailure = { e ->
                Logger.d(e)
                mutableCoupon.postValue(null)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    /**
     * マイタグのタグ情報を取得する
     */
    fun fetchHashTagInfo(
        topicsId: Int?
    ) = launch {
        loadState.postValue(
            LoadState.Loading
        )
        runCatching {
            // Shares hashTagList with getHomeHashTagInfo, so an observer receives whichever of the
            // two finished last and cannot tell them apart.
            topicsRepository.getHashTagInfo(topicsId)
        }.fold(
            onSuccess = { taglist ->
                loadState.postValue(LoadState.Success)
                hashTagList.postValue(taglist.tagInfoList)
            },
            onFailure = { e ->
                Logger.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    /**
     * Homeに表示されるマイタグのタグ情報を取得する
     */
    fun getHomeHashTagInfo() = launch {
        loadState.postValue(LoadState.Loading)
        runCatching {
            // Same flow as fetchHashTagInfo but with no topic ID, and its list replaces any list
            // posted by that method.
            topicsRepository.getHomeHashTagInfo()
        }.fold(
            onSuccess = { taglist ->
                loadState.postValue(LoadState.Success)
                hashTagList.postValue(taglist.tagInfoList)
            },
            onFailure = { e ->
                Logger.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    /**
     * タグ入力時にサジェストされる一覧を取得する
     */
    fun fetchSuggestTag(
        inputTag: String
    ) = launch {
        loadState.postValue(LoadState.Loading)
        runCatching {
            // Each input launches its own request and replies can finish out of order. The input
            // text is paired with its suggestions so the observer can discard results for text no
            // longer entered.
            topicsRepository.fetchSuggestTags(inputTag)
        }.fold(
            onSuccess = { taglist ->
                loadState.postValue(LoadState.Success)
                suggestTags.postValue(inputTag to taglist.suggests)
            },
            onFailure = { e ->
                Logger.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    /**
     * トピックスカテゴリ一覧を取得する
     */
    fun fetchTopicsCategoryList(
        topicsId: Int? = null,
        showLoading: Boolean = true
    ) = launch {
        // With showLoading false no Loading is posted, yet Success or LoadFailure still is, so a
        // refresh updates the load state without first showing progress.
        if (showLoading) {
            loadState.postValue(LoadState.Loading)
        }
        runCatching {
            // topicsId defaults to null and is passed to the repository as is.
            topicsRepository.fetchTopicsCategories(topicsId)
        }.fold(
            onSuccess = { list ->
                loadState.postValue(LoadState.Success)
                mutableCategoryList.postValue(list)
            },
            onFailure = { e ->
                Logger.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    /**
     * トピックス一覧を検索し、フェッチする
     */
    fun fetchTopicsList(
        searchCondition: TopicsSearchCondition,
        showLoading: Boolean = true
    ) = launch {
        // Same showLoading rule as fetchTopicsCategoryList.
        if (showLoading) {
            loadState.postValue(LoadState.Loading)
        }
        runCatching {
            // Every finished search replaces topicsList whole, and with overlapping searches the
            // last one to finish wins.
            topicsRepository.searchTopics(searchCondition)
        }.fold(
            onSuccess = { list ->
                loadState.postValue(LoadState.Success)
                topicsList.postValue(list)
            },
            onFailure = { e ->
                Logger.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    /**
     * トピックスの表示数、リアクション検索数の取得
     */
    fun fetchTopicsReaction(
        id: Int,
        bookmark: BookmarkInfo.Bookmark
    ) = launch {
        loadState.postValue(LoadState.Loading)
        runCatching {
            // The bookmark is not sent with the request. It is only carried into the posted pair
            // so the observer knows which item the counts belong to.
            topicsRepository.fetchTopicsReaction(id)
        }.fold(
            onSuccess = { info ->
                loadState.postValue(LoadState.Success)
                mutableTopicsReaction.postValue(Pair(bookmark, info))
            },
            onFailure = { e ->
                Logger.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    /**
     * トピックス共有情報を取得する
     */
    fun fetchTopicsShareInfo(
        id: Int,
        topicsUrl: String
    ) = launch {
        loadState.postValue(LoadState.Loading)
        runCatching {
            // A failure still posts the URL, paired with null share info, before LoadFailure, so
            // the observer always receives the URL it passed in.
            topicsRepository.fetchTopicsShare(id)
        }.fold(
            onSuccess = { info ->
                loadState.postValue(LoadState.Success)
                mutableTopicsShare.postValue(Pair(topicsUrl, info))
            },
            onFailure = { e ->
                Logger.d(e)
                mutableTopicsShare.postValue(Pair(topicsUrl, null))
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    /**
     * ブックマーク情報を取得した場合に通知を行う
     */
    fun observeBookmarkInfo(
        owner: LifecycleOwner,
        callee: (BookmarkInfo) -> Unit
    ) {
        // Each call adds another observer. Once its owner is started, a new observer is given the
        // latest stored value, so a late registration still sees an earlier fetch.
        bookmarkInfo.observe(owner) { callee(it) }
    }

    /**
     * マイタグのタグ情報を取得した場合に通知を行う
     */
    fun observeHashTagList(
        owner: Fragment,
        callee: (List<HashTagInfo.HashTag>) -> Unit
    ) {
        // The fragment itself is the owner, so the callback stays registered until the fragment is
        // destroyed rather than its view.
        hashTagList.observe(owner) { callee(it) }
    }

    /**
     * サジェストされるタグをオブザーブする
     */
    fun observeSuggestTags(
        owner: Fragment,
        callee: (Pair<String, List<SuggestTagList.SuggestTag>>) -> Unit
    ) {
        suggestTags.observe(owner) { callee(it) }
    }

    /**
     * トピックスリストの取得通知を行う
     */
    fun observeTopicsList(
        owner: Fragment,
        callee: (TopicsList) -> Unit
    ) {
        topicsList.observe(owner) { callee(it) }
    }

    /**
     * 更新したブックマーク情報だけを取得した場合に通知を行う
     */
    fun observeUpdatedBookmarkInfo(
        owner: FragmentActivity,
        callee: (BookmarkInfo) -> Unit
    ) {
        // Takes an activity as owner, so the callback receives update results for as long as that
        // activity lives, across its fragments.
        updatedBookmarkInfo.observe(owner) { callee(it) }
    }

    /**
     * 既読フラグの取得通知を行う
     */
    fun observeReadFlags(
        owner: LifecycleOwner,
        callee: (Pair<Int, Int>) -> Unit
    ) {
        // Delivers the topic ID with the Int returned by readTrigger, as posted by
        // updateTopicsReadFlag.
        readFlags.observe(owner) { callee(it) }
    }

    /**
     * ブックマーク状態を更新する
     */
    fun updateBookmarkInfo(
        id: Int,
        flag: Boolean
    ) = launch {
        loadState.postValue(LoadState.Loading)
        runCatching {
            // Results go to updatedBookmarkInfo, which observeUpdatedBookmarkInfo exposes
            // separately from the plain fetch in fetchBookmarkInfo.
            topicsRepository.topicsBookmark(
                id,
                flag
            )
        }.fold(
            onSuccess = { info ->
                loadState.postValue(LoadState.Success)
                updatedBookmarkInfo.postValue(info)
            },
            onFailure = { e ->
                Logger.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    /**
     *  スペシャルカテゴリ使用頻度の更新API
     */
    fun updateFrequentlyScInfo(
        topicsId: Int,
        scList: List<UpdateScInfo>
    ) = launch {
        loadState.postValue(LoadState.Loading)
        runCatching {
            // The repository returns an Int count, which is posted to frequentlyScCount for
            // observers of that public LiveData.
            topicsRepository.updateScList(topicsId, scList)
        }.fold(
            onSuccess = { count ->
                loadState.postValue(LoadState.Success)
                mutableFrequentlyScCount.postValue(count)
            },
            onFailure = { e ->
                Logger.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    /**
     * トピックス閲覧時のエンゲージメント数を更新する
     */
    fun updateTopicsReaction(
        id: Int
    ) = launch {
        loadState.postValue(LoadState.Loading)
        runCatching {
            // The repository's result is ignored and only loadState changes, so the caller learns
            // nothing beyond success or failure.
            topicsRepository.updateTopicsReaction(id)
        }.fold(
            onSuccess = {
                loadState.postValue(LoadState.Success)
            },
            onFailure = { e ->
                Logger.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    /**
     * 既読フラグを更新する
     */
    fun updateTopicsReadFlag(
        rTID: Int,
        triggerType: ReadTriggerType,
        buttonCategoryId: Int?
    ) = launch {
        loadState.postValue(LoadState.Loading)
        runCatching {
            // readFlags is shared by all topics, so the ID is paired with the returned flag; for
            // example, rTID 12 with flag 1 posts the pair (12, 1), telling the observer which
            // topic changed.
            topicsRepository.readTrigger(
                rTID,
                triggerType,
                buttonCategoryId
            )
        }.fold(
            onSuccess = { flag ->
                loadState.postValue(LoadState.Success)
                readFlags.postValue(rTID to flag)
            },
            onFailure = { e ->
                Logger.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }
}
