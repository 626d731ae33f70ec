/*
 * Lists the user's retention cards and opens the mail magazine detail screen for the card that is
 * tapped. Tapping a card asks the view model for that card's settings. The observer receives a
 * pair of kgCd and info, looks up the card name and starts the detail screen with request code
 * 3000. When that screen returns RESULT_OK, its boolean extra picks a success or failure snackbar.
 * Loading states drive the progress indicator and common error handling.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.RetentionCardAdapter
import app.analytics.ActivityExtraDelegate
import app.base.ScrollingToolbarActivity
import app.viewmodel.BaseViewModel
import app.viewmodel.MailMagazineDetailViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.model.data.RetentionCardList
import kotlinx.android.synthetic.main.activity_mail_magazine_setting.*

/**
 * メールマガジン設定画面
 */
class MailMagazineSettingActivity : ScrollingToolbarActivity() {

    companion object {
        fun start(context: Context?, retentionCardList: RetentionCardList) {
            // A null context starts nothing.
            context?.run {
                val intent = Intent(context, MailMagazineSettingActivity::class.java).apply {
                    putExtra("retentionCardList", retentionCardList)
                }
                startActivity(intent)
            }
        }
    }

    private lateinit var mailMagazineDetailViewModel: MailMagazineDetailViewModel
    private val retentionCardListDelegate = ActivityExtraDelegate<RetentionCardList>()
    private val retentionCardList by retentionCardListDelegate

    private fun setupList() {
        setToolbarNavIcon(2131230986)
        setToolbarTitleRes(R.string.magazine_setting_title)
        cardRecyclerView.apply {
            adapter = RetentionCardAdapter(retentionCardList)
                .apply {
                    setListener(object : RetentionCardAdapter.CardSelectListener {
                        override fun onCardSelected(item: RetentionCardList.CardData) {
                            // Cards without a kgCd are ignored, so no request is made for them.
                            item.kgCd?.let {
                                mailMagazineDetailViewModel.getMailMagazineDetailInfo(it)
                            }
                        }
                    })
                }
            layoutManager = LinearLayoutManager(this@MailMagazineSettingActivity)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.activity_slide_in_right,
            R.anim.activity_slide_out_right
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 3000 must match the request code passed when the detail screen starts. A cancelled
        // result, such as leaving with back, shows no snackbar.
        if (requestCode == 3000 &&
            resultCode == Activity.RESULT_OK
        ) {
            // Missing data or a missing extra defaults to false and shows the failure message.
            if (data?.getBooleanExtra("magazine_setting_result", false) == true) {
                showSnackbar(BaseActivity.Companion.SnackbarState.Positive, getString(R.string.magazine_update_success))
            } else {
                showSnackbar(BaseActivity.Companion.SnackbarState.Negative, getString(R.string.magazine_update_failed))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail_magazine_setting)

        mailMagazineDetailViewModel = MailMagazineDetailViewModel.of(this).apply {
            observeMailMagazineInfo(this@MailMagazineSettingActivity) {
                // The card name is empty when no listed card has the returned kgCd.
                MailMagazineDetailSettingActivity.start(
                    activity = this@MailMagazineSettingActivity,
                    requestCode = 3000,
                    kgCd = it.first,
                    cardName = retentionCardList.cardDataList
                        .firstOrNull { card -> card.kgCd == it.first }
                        ?.cardName ?: "",
                    magazineInfo = it.second
                )
                // The slide-left entry pairs with the slide-right exit that the detail screen
                // plays in its finish.
                overridePendingTransition(
                    R.anim.activity_slide_in_left,
                    R.anim.activity_slide_out_left
                )
            }
            // Same mapping as the detail screen: Loading shows progress, Success hides it, and
            // LoadFailure hides it and hands the cause to common error handling.
            observeLoadStateInActivity(this@MailMagazineSettingActivity) { state ->
                if (state == BaseViewModel.LoadState.Loading) {
                    showLoading()
                } else if (state == BaseViewModel.LoadState.Success) {
                    hideProgress()
                } else if (state is BaseViewModel.LoadState.LoadFailure) {
                    hideProgress()
                    handleCommonError(state.cause)
                }
            }
        }
        // Runs after the view model is assigned, because card taps call into it.
        setupList()
    }
}
