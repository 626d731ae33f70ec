/*
 * Builds the web page URL for a banner by appending campaign encryption info, fetched from the
 * repository, to a base URL, and publishes the result through url while loadState tracks the
 * request. Callers start getCampaignCryptInfo and observe url. On failure url keeps its previous
 * value. Separately, updateReadQuestionnaire reports a questionnaire as answered and only logs
 * errors.
 */
package app.viewmodel

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.util.Logger
import app.repository.QuestionnaireRepository
import app.repository.RenderingInfoRepository
import app.analytics.OpenSource
import kotlinx.coroutines.launch

class BannerWebSiteViewModel : BaseViewModel() {

    companion object {
        /**
         * Scoped to the activity, so every fragment of that activity gets the same instance and
         * url.
         */
        fun getInstance(owner: FragmentActivity) =
            ViewModelProviders.of(owner).get(BannerWebSiteViewModel::class.java)
    }

    private val campaignRepository = RenderingInfoRepository()
    private val questionnaireRepository = QuestionnaireRepository()

    private val urlData = MutableLiveData<String>()

    /**
     * The same object as urlData, exposed read-only so only this class can set it.
     */
    val url = urlData as LiveData<String>

    fun getCampaignCryptInfo(baseUrl: String) = launch {
        loadState.value = LoadState.Loading
        runCatching {
            // INFO キャンペーンからURLに追加する暗号化情報を取得
            campaignRepository.getCampaignEncryptionInfo(0, useFallbackData = false)
        }.onSuccess {
            loadState.value = LoadState.Success
            // A null or empty info leaves baseUrl unchanged. Otherwise info is appended as one
            // encoded path segment without re-encoding; for example base path "/banner" with info
            // "x1" becomes "/banner/x1".
            val updateUrl: String = it.encryptionInfo?.takeIf { str -> str.isNotEmpty() }?.let { info ->
                Uri.parse(baseUrl)
                    .buildUpon()
                    .appendEncodedPath(info)
                    .build()
                    .toString()
            } ?: baseUrl
            urlData.value = updateUrl
        }.onFailure {
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    /**
     * Never touches loadState, so it shows no loading or error state.
     */
    fun updateReadQuestionnaire(id: Int, type: OpenSource) = launch {
        runCatching {
            questionnaireRepository.answerQuestionnaire(id, type)
        }.onSuccess {
        }.onFailure {
            Logger.d(it)
        }
    }
}
