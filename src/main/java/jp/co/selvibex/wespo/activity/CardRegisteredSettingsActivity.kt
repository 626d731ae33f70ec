/*
 * Runs the card's post-registration settings wizard as a stack of step fragments inside one
 * container. Each finished step is reported by the view model through a LiveData, and the
 * observers here pick the next fragment or end the flow. The step order therefore lives in these
 * observer branches: mail magazine, then push settings, then home originator when there are two or
 * more originators. Next comes the frequently used facility step when the chosen originator has
 * multiple SC, then store code when the magazine flag is set, then the completion screen. Step
 * numbers come from the topmost fragment, and back presses pop steps instead of closing the
 * activity.
 */
package jp.co.selvibex.wespo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import app.analytics.ActivityExtraDelegate
import app.dialog.SimpleDialogFragment
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.CardRegisteredSettingsViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.model.data.MailMagazineInfo
import jp.co.selvibex.wespo.model.data.OriginatorList
import serviceinfo.CardRegisteredBaseFragment
import serviceinfo.CardRegisteredInputStoreCodeFragment
import serviceinfo.CardRegisteredMagazineSettingFragment
import serviceinfo.CardRegisteredPushSettingFragment
import serviceinfo.HomeSettingFragment
import serviceinfo.UsedFacilitySettingFragment

class CardRegisteredSettingsActivity : BaseActivity() {
    private lateinit var viewModel: CardRegisteredSettingsViewModel

    /**
     * These are read from the launching intent, and the extra keys written in Launcher.start match
     * these property names.
     */
    private val kgCd: String by ActivityExtraDelegate()
    private val cardNumber: String by ActivityExtraDelegate()
    private val magazineInfo: MailMagazineInfo by ActivityExtraDelegate()
    private val isDigitalCard: Boolean by ActivityExtraDelegate()
    private val isNeedStoreCode: Boolean by ActivityExtraDelegate()

    /**
     * Gives the step number of the topmost fragment, or 1 when there is no fragment or it is not a
     * step fragment; callers add one, so after step 2 the next screen gets 3.
     */
    private val fragmentCount: Int
        get() =
            (supportFragmentManager.fragments.lastOrNull() as? CardRegisteredBaseFragment)
                ?.getStepNumber()
                ?: 1

    /**
     * Only Loading, Success and LoadFailure are acted on; any other state leaves the progress
     * indicator as it is.
     */
    private fun handleEvent(loadState: LoadState) {
        if (loadState is LoadState.Loading) {
            showLoading()
        } else if (loadState is LoadState.Success) {
            hideProgress()
        } else if (loadState is LoadState.LoadFailure) {
            hideProgress()
            super.handleCommonError(loadState.cause)
        }
    }

    private fun setupViewModel() {
        viewModel =
            CardRegisteredSettingsViewModel.create(this, kgCd, cardNumber, magazineInfo, isNeedStoreCode, isDigitalCard)

        // A false result does nothing, so the user stays on the magazine step.
        viewModel.mailMagazineUpdated.observe(this) {
            if (it) {
                viewModel.loadScPushSettings()
            }
        }

        // Any emission opens the system notification settings; the emitted value itself is
        // ignored.
        viewModel.refreshTrigger.observe(this) {
            openNotificationSettings()
        }

        viewModel.scList.observe(this) {
            val fragmentCount = fragmentCount
            showFragment(CardRegisteredPushSettingFragment.newInstance(fragmentCount + 1))
        }

        viewModel.pushUpdated.observe(this) {
            if (it) {
                viewModel.loadOriginatorList()
            }
        }

        viewModel.originatorList.observe(this) { originatorList ->
            if (originatorList.originatorList.size >= 2) {
                val fragmentCount = fragmentCount
                showFragment(HomeSettingFragment.newInstance(fragmentCount + 1))
            } else {
                val firstId = originatorList.originatorList.getOrNull(0)?.id
                viewModel.updateTopOriginator(firstId)
            }
        }

        viewModel.topOriginatorId.observe(this) {
            // Looks up the chosen originator in the loaded list; a null id, no match or no loaded
            // list all give false, which skips the facility step.
            val hasMultipleSc = viewModel.originatorList.value?.originatorList?.firstOrNull { org -> it != null && org.id == it }?.hasMultipleSc ?: false
            if (it != null && hasMultipleSc) {
                viewModel.loadScFrequentlyFacilitySettings(it)
            } else {
                // The store code step appears only when the magazine flag is exactly true; false
                // or unset goes straight to completion.
                if (viewModel.magazineFlag.value == true) {
                    showFragment(CardRegisteredInputStoreCodeFragment.newInstance(fragmentCount + 1))
                } else {
                    startRegistrationComplete()
                }
            }
        }

        viewModel.scFrequentlyFacility.observe(this) {
            showFragment(UsedFacilitySettingFragment.newInstance(fragmentCount + 1))
        }

        // This is the same branch as the single-SC path above, so both routes converge on store
        // code or completion.
        viewModel.scFrequentlyUpdated.observe(this) {
            if (viewModel.magazineFlag.value == true) {
                showFragment(CardRegisteredInputStoreCodeFragment.newInstance(fragmentCount + 1))
            } else {
                startRegistrationComplete()
            }
        }

        viewModel.cardRegistered.observe(this) {
            if (it) {
                startRegistrationComplete()
            } else {
                // On failure the user stays on the store code step and sees an error dialog.
                SimpleDialogFragment.newInstance(
                    title = getString(R.string.card_registered_input_store_code_failed_dialog_title),
                    message = getString(R.string.card_registered_input_store_code_failed_dialog_message)
                ).show(supportFragmentManager, "SimpleDialogFragment")
            }
        }

        viewModel.observeLoadStateInActivity(this) { handleEvent(it) }

        // Starts the chain of loads once every observer above is registered.
        viewModel.loadUserStatus()
    }

    /**
     * A fragment whose screen name matches one already present is dropped, so repeated emissions
     * never stack the same step twice.
     */
    private fun showFragment(fragment: CardRegisteredBaseFragment) {
        // 同じフラグメントが存在する場合は何もしない
        if (supportFragmentManager.fragments.find { (it as? CardRegisteredBaseFragment)?.getScreenName() == fragment.getScreenName() } != null) {
            return
        }

        val fragmentsExist = supportFragmentManager.fragments.isNotEmpty()
        val transaction = supportFragmentManager.beginTransaction()
        // The first step is added without animation or a back stack entry, so it can never be
        // popped; each later step slides in and is back-stacked.
        if (fragmentsExist) {
            transaction?.setCustomAnimations(
                R.anim.fragment_slide_in_left,
                R.anim.fragment_slide_out_right,
                R.anim.fragment_slide_in_left,
                R.anim.fragment_slide_out_right
            )
        }
        transaction
            .add(R.id.fragment_container, fragment)
            .apply {
                if (fragmentsExist) {
                    addToBackStack(null)
                }
            }.commit()
    }

    private fun startRegistrationComplete() {
        CardRegistrationCompleteActivity.start(this, isDigitalCard)
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
    }

    private fun openNotificationSettings() {
        // Targets the system notification settings screen for this app, passing the package under
        // the older app_package and app_uid keys as well as Settings.EXTRA_APP_PACKAGE.
        val intent: Intent =
            Intent().apply {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("app_package", this@CardRegisteredSettingsActivity.packageName)
                putExtra("app_uid", applicationInfo.uid)
                putExtra(Settings.EXTRA_APP_PACKAGE, this@CardRegisteredSettingsActivity.packageName)
            }
        this@CardRegisteredSettingsActivity.startActivity(intent)
    }

    /**
     * Returns true on every path. With more than one fragment, the top step is popped only when it
     * allows going back; otherwise the press does nothing.
     */
    override fun shouldBlockFinish(): Boolean {
        if (supportFragmentManager.fragments.size <= 1) return true
        (supportFragmentManager.fragments.lastOrNull() as? CardRegisteredBaseFragment)?.run {
            if (canGoBack()) {
                supportFragmentManager.popBackStackImmediate()
            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_registered_settings)
        setupViewModel()
        // The magazine step is shown as step 1 only after the view model and its observers are set
        // up.
        showFragment(CardRegisteredMagazineSettingFragment.newInstance(1))
    }

    companion object Launcher {
        fun start(
            base: Context?,
            kgCd: String,
            cardNumber: String,
            magazineInfo: MailMagazineInfo,
            isDigitalCard: Boolean,
            isNeedStoreCode: Boolean
        ) {
            // A null context makes this a silent no-op.
            val intent = base?.let { Intent(it, CardRegisteredSettingsActivity::class.java) } ?: return
            intent.putExtra("kgCd", kgCd)
            intent.putExtra("cardNumber", cardNumber)
            intent.putExtra("magazineInfo", magazineInfo)
            intent.putExtra("isDigitalCard", isDigitalCard)
            intent.putExtra("isNeedStoreCode", isNeedStoreCode)
            base.startActivity(intent)
        }
    }
}
