/*
 * Lets the user edit one card's mail magazine and direct mail settings, then reports the outcome
 * to the screen that opened it. The caller launches it through start, and the values come back
 * through the delegated kgCd, cardName and magazineInfo properties. setupViews seeds the radio
 * buttons and the receive list from magazineInfo, and each radio or list change re-runs
 * updateReceiveViews to show or hide the list and enable the submit button. On submit, the checked
 * options and the selected list values go to the view model. When the update result arrives, the
 * screen returns RESULT_OK with a success flag and finishes. onCreate assigns the view model
 * before setupViews attaches the submit listener.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.MagazineReceiveAdapter
import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import app.api.SelectionModeApi
import app.base.ScrollingToolbarActivity
import app.network.ApiStatus
import app.viewmodel.BaseViewModel
import app.viewmodel.MailMagazineDetailViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.model.data.MailMagazineInfo
import kotlinx.android.synthetic.main.activity_mail_magazine_detail_setting.*
import kotlinx.android.synthetic.main.footer_mail_magazine_detail_setting.*

/**
 * メールマガジン詳細設定画面
 */
class MailMagazineDetailSettingActivity : ScrollingToolbarActivity() {

    companion object {
        fun start(
            activity: Activity?,
            requestCode: Int,
            kgCd: String,
            cardName: String,
            magazineInfo: MailMagazineInfo
        ) {
            // A null activity launches nothing. The result returns to that activity's
            // onActivityResult under requestCode.
            activity?.run {
                val intent = Intent(activity, MailMagazineDetailSettingActivity::class.java).apply {
                    putExtra("kgCd", kgCd)
                    putExtra("cardName", cardName)
                    putExtra("magazineInfo", magazineInfo)
                }
                startActivityForResult(intent, requestCode)
            }
        }
    }

    // Assigned in onCreate before setupViews, so it is set by the time submit can be tapped.
    private lateinit var mailMagazineViewModel: MailMagazineDetailViewModel
    private val kgCdDelegate = ActivityExtraDelegate<String>()
    private val cardNameDelegate = ActivityExtraDelegate<String>()
    private val magazineInfoDelegate = ActivityExtraDelegate<MailMagazineInfo>()
    private val kgCd by kgCdDelegate
    private val cardName by cardNameDelegate
    private val magazineInfo by magazineInfoDelegate

    /**
     * 受信設定に応じて配信先リストの表示と送信ボタンの活性を更新
     */
    private fun updateReceiveViews() {
        // With no receive settings the list is hidden and submit is always allowed. Otherwise, for
        // either mail option, submit needs at least one item marked Send. For example, two items
        // with only one marked Send gives a list of one and enables submit; with none marked it is
        // disabled.
        if (magazineInfo.scMagazineReceiveSettings.isNotEmpty()) {
            val receiveList = getSelectedItemValues()
            if (htmlMailRadioButton.isChecked) {
                // HTML/テキストメール
                receiveSettingLayout.visibility = View.VISIBLE
                submitButton.isEnabled = receiveList.isNotEmpty()
            } else if (textMailRadioButton.isChecked) {
                // テキストメール
                receiveSettingLayout.visibility = View.VISIBLE
                submitButton.isEnabled = receiveList.isNotEmpty()
            } else if (notSendMailRadioButton.isChecked) {
                // 配信停止
                receiveSettingLayout.visibility = View.GONE
                submitButton.isEnabled = true
            } else {
                receiveSettingLayout.visibility = View.GONE
                submitButton.isEnabled = true
            }
        } else {
            receiveSettingLayout.visibility = View.GONE
            submitButton.isEnabled = true
        }
    }

    // Cast relies on setupReceiveList having installed the adapter. Returns the selectItemValue of
    // each item whose isMagazineReceive equals the Send code, and an empty list while stop
    // delivery is checked.
    private fun getSelectedItemValues(): List<Int> {
        return (receiveSettingRecyclerView.adapter as MagazineReceiveAdapter)
            .items
            .filter {
                if (notSendMailRadioButton.isChecked) {
                    false
                } else {
                    it.isMagazineReceive == MailMagazineInfo.MagazineReceiveType.Send.code
                }
            }
            .map { it.selectItemValue }
            .toMutableList()
    }

    /**
     * ダイレクトメール受信設定取得
     */
    private fun getDirectMailSendType() = when {
        // Falls back to NotSend when neither option is checked.
        directMailSendRadioButton.isChecked -> MailMagazineInfo.DirectMailSendType.Send
        directMailNotSendRadioButton.isChecked -> MailMagazineInfo.DirectMailSendType.NotSend
        else -> MailMagazineInfo.DirectMailSendType.NotSend
    }

    /**
     * メールマガジン受信設定取得
     */
    private fun getMailMagazineSendType() = when {
        // Falls back to NotSend when no option is checked.
        htmlMailRadioButton.isChecked -> MailMagazineInfo.MailMagazineSendType.HtmlAndTextMail
        textMailRadioButton.isChecked -> MailMagazineInfo.MailMagazineSendType.TextMail
        notSendMailRadioButton.isChecked -> MailMagazineInfo.MailMagazineSendType.NotSend
        else -> MailMagazineInfo.MailMagazineSendType.NotSend
    }

    /**
     * フォーム種別取得（未設定時はDefault）
     */
    private fun getFormType() = SelectionModeApi.fromValue(
        magazineInfo.formType ?: SelectionModeApi.SelectionMode.Default.value
    )

    private fun setupFooter() {
        // The two-argument inflate attaches the footer to footerContainer. footerLayout and
        // submitButton come from this footer layout, so this must run before anything touches
        // them.
        LayoutInflater.from(this).inflate(
            R.layout.footer_mail_magazine_detail_setting,
            footerContainer
        )
        footerContainer.apply {
            setBackgroundColor(ContextCompat.getColor(this@MailMagazineDetailSettingActivity, R.color.baseWhite))
            elevation = resources.getDimension(R.dimen.elevation_floating_bottom_area_for_top)
        }
        // タップを受け取るだけで、処理はしない
        footerLayout.setOnClickListener { }
    }

    private fun setupReceiveList() {
        receiveSettingRecyclerView.apply {
            // The adapter works on magazineInfo's own receive settings list, and every change it
            // reports re-evaluates the list visibility and the submit state.
            adapter = MagazineReceiveAdapter(magazineInfo.scMagazineReceiveSettings)
                .apply {
                    setOnReceiveChangedListener(object : MagazineReceiveAdapter.OnReceiveChangedListener {
                        override fun onReceiveChanged() {
                            updateReceiveViews()
                        }
                    })
                }
            layoutManager = LinearLayoutManager(this@MailMagazineDetailSettingActivity)
        }
    }

    private fun setupViews() {
        setupFooter()

        setToolbarNavIcon(2131230986)
        setToolbarTitleRes(R.string.magazine_detail_setting_title)
        descriptionTextView.text = getString(R.string.magazine_detail_description_format, cardName)

        setupReceiveList()

        // In EitherOr mode only receive or stop is offered. A stored TextMail value is rewritten
        // to HtmlAndTextMail so that the selection below never lands on the hidden text option.
        when (getFormType()) {
            SelectionModeApi.SelectionMode.EitherOr -> {
                textMailRadioButton.visibility = View.GONE
                htmlMailRadioButton.text = getString(R.string.mail_receive)
                if (magazineInfo.mailMagazineSendType ==
                    MailMagazineInfo.MailMagazineSendType.TextMail.code
                ) {
                    magazineInfo.mailMagazineSendType =
                        MailMagazineInfo.MailMagazineSendType.HtmlAndTextMail.code
                }
            }
            else -> { /* nop */ }
        }

        // Any code other than the two mail types checks stop delivery.
        when (MailMagazineInfo.MailMagazineSendType.fromCode(magazineInfo.mailMagazineSendType)) {
            MailMagazineInfo.MailMagazineSendType.HtmlAndTextMail -> htmlMailRadioButton.isChecked = true
            MailMagazineInfo.MailMagazineSendType.TextMail -> textMailRadioButton.isChecked = true
            else -> notSendMailRadioButton.isChecked = true
        }

        // Called directly because the group listener is not attached yet, so checking a radio
        // above does not trigger it.
        updateReceiveViews()

        when (MailMagazineInfo.DirectMailSendType.fromCode(magazineInfo.directMailSendType)) {
            MailMagazineInfo.DirectMailSendType.Send -> directMailSendRadioButton.isChecked = true
            else -> directMailNotSendRadioButton.isChecked = true
        }

        // Attached after the initial selection so that setup does not fire it. Later user changes
        // refresh the views.
        mailMagazineRadioGroup.setOnCheckedChangeListener { _, _ -> updateReceiveViews() }
        submitButton.setOnClickListener { onSubmitClick(it) }
    }

    private fun onSubmitClick(view: View) {
        val mailMagazineSendType = getMailMagazineSendType()
        val directMailSendType = getDirectMailSendType()
        val selectMagazineReceiveTypes = getSelectedItemValues()

        // The count is logged only when some mail is received. For example, three items marked
        // Send log 3.
        if (mailMagazineSendType != MailMagazineInfo.MailMagazineSendType.NotSend) {
            val count = selectMagazineReceiveTypes.size
            AnalyticsLogger.trackMailMagazineCountFromAccount(count)
        }

        // The outcome is delivered to the observeUpdateResult callback set up in onCreate.
        mailMagazineViewModel.updateMailMagazine(
            kgCd,
            mailMagazineSendType,
            directMailSendType,
            selectMagazineReceiveTypes
        )
    }

    override fun finish() {
        super.finish()
        // Plays the slide-right animations on every exit, including after a finished update.
        overridePendingTransition(
            R.anim.activity_slide_in_right,
            R.anim.activity_slide_out_right
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail_magazine_detail_setting)

        mailMagazineViewModel = MailMagazineDetailViewModel.of(this).apply {
            observeUpdateResult(this@MailMagazineDetailSettingActivity) {
                // RESULT_OK is set for every update result. The boolean carries success, true only
                // for the 200 code-0 status, and the parent reads it under
                // magazine_setting_result.
                setResult(
                    Activity.RESULT_OK,
                    Intent().apply {
                        putExtra(
                            "magazine_setting_result",
                            it == ApiStatus.Status200Code0.code
                        )
                    }
                )
                finish()
            }
            // Loading shows progress and Success hides it. LoadFailure hides progress and passes
            // the cause to common error handling, and other states are ignored.
            observeLoadStateInActivity(this@MailMagazineDetailSettingActivity) { state ->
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
        setupViews()
    }
}
