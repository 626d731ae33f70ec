/*
 * Lets the user enter a new nickname, checks it locally, and passes it to UpdateNicknameViewModel,
 * then reports the outcome to the caller as an activity result. The caller opens the screen with
 * start and passes the current nickname, which is shown as read-only text. The update button is
 * enabled only while the input is not empty. On click, the text runs through FieldCoordinator and
 * ValidateManager before the view model is called. The view model's activity-result and load-state
 * observers then end the screen. Success finishes with a positive snackbar message, and most
 * failures finish with a negative one. An ApiError with status Status200Code21 shows a dialog and
 * leaves the screen open.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView
import app.validation.ApiException as ApiError
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.BaseActivity.Companion.SnackbarState
import jp.co.selvibex.wespo.view.ValidationEditText
import app.network.ApiStatus
import app.analytics.ActivityExtraDelegate
import app.analytics.ResponseDialogFactory
import app.validation.FieldCoordinator
import app.validation.ValidateManager
import app.validation.ValidationRuleList as ValidationHandler
import app.viewmodel.BaseViewModel
import app.viewmodel.UpdateNicknameViewModel

class UpdateNicknameActivity : BaseActivity() {
    companion object {
        /**
         * If activity is null, nothing is launched. The extra key "nickName" is the same as the
         * name of the delegated nickName property below.
         */
        fun start(activity: Activity?, nickName: String?, requestCode: Int) {
            activity?.run {
                val intent = Intent(this, UpdateNicknameActivity::class.java).apply {
                    putExtra("nickName", nickName)
                }
                startActivityForResult(intent, requestCode)
            }
        }
    }
    private lateinit var updateNicknameViewModel: UpdateNicknameViewModel
    private lateinit var validateManager: ValidateManager
    private var validationHandler: ValidationHandler = ValidationHandler()
    /**
     * Assigned in setupCoordinator. validateNickname dereferences it, so it must not run before
     * onCreate.
     */
    private lateinit var nicknameCoordinator: FieldCoordinator

    private val nickNameDelegate = ActivityExtraDelegate<String>()
    /**
     * Declared as a non-null String and first read in onCreate.
     */
    private val nickName: String by nickNameDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_nickname)

        updateNicknameViewModel = UpdateNicknameViewModel.obtain(this)
        validateManager = ValidateManager()

        // setupListeners runs before setupCoordinator. This order is fine because the click
        // listener that uses nicknameCoordinator can only fire after onCreate returns.
        setupListeners()
        setupCoordinator()
        findViewById<TextView>(ViewIds.currentNicknameText).text = nickName

        // アクティビティの結果
        updateNicknameViewModel.observeActivityResult(this) {
            // Null emissions are ignored. Any non-null value ends the screen with the success
            // result.
            if (it == null) return@observeActivityResult
            finishActivity()
        }

        // LoadState
        updateNicknameViewModel.observeLoadStateInActivity(this) {
            if (it == null) return@observeLoadStateInActivity
            // On failure, the error is handled before the progress is hidden. Idle and any other
            // state fall into else and change nothing.
            when (it) {
                BaseViewModel.LoadState.Loading -> showLoading()
                BaseViewModel.LoadState.Success -> hideProgress()
                is BaseViewModel.LoadState.LoadFailure -> {
                    showError(it.cause)
                    hideProgress()
                }
                else -> { }
            }
        }
    }

    private fun setupCoordinator() {
        nicknameCoordinator = FieldCoordinator(findViewById(ViewIds.newNicknameInput))
    }

    private fun setupListeners() {
        // 戻るボタン
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            finish()
        }

        // TextWatcher
        findViewById<ValidationEditText>(ViewIds.newNicknameInput).addTextWatcher(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only emptiness is checked here. For example, a single space enables the button,
                // and real validation waits for the click.
                findViewById<TextView>(ViewIds.nicknameUpdateButton).isEnabled = s.isNotEmpty()
            }
        })

        // ニックネーム更新ボタン
        findViewById<TextView>(ViewIds.nicknameUpdateButton).setOnClickListener {
            // If local validation fails, the listener returns without calling the view model.
            if (!validateNickname(findViewById<ValidationEditText>(ViewIds.newNicknameInput).text.toString())) {
                return@setOnClickListener
            }
            updateNicknameViewModel.updateNickname(findViewById<ValidationEditText>(ViewIds.newNicknameInput).text.toString())
        }
    }

    private fun showError(e: Throwable) {
        if (e is ApiError) {
            // Status200Code21 builds a dialog from the status and code. createDialog may return
            // null, and then nothing is shown, but the screen stays open either way. Every other
            // ApiError status, and every other Throwable, sets the error result and finishes.
            when (e.status) {
                is ApiStatus.Status200Code21 -> {
                    val dialog = ResponseDialogFactory.createDialog(e.status, e.code, null)
                    dialog?.show(supportFragmentManager, "SimpleDialogFragment")
                }
                else -> {
                    setErrorResult()
                    finish()
                }
            }
        } else {
            setErrorResult()
            finish()
        }
    }

    private fun finishActivity() {
        // The success path uses RESULT_OK. The caller reads the message and the Positive state
        // from the two extras.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("extra_snackbar_msg", getString(R.string.snackbar_msg_update_nickname))
            putExtra("extra_snackbar_state", SnackbarState.Positive)
        })
        finish()
    }

    private fun setErrorResult() {
        // Errors also return RESULT_OK, so the caller can tell the outcome only from the Negative
        // snackbar state. This method does not finish the activity; showError does that right
        // after calling it.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("extra_snackbar_msg", getString(R.string.snackbar_msg_update_error_nickname))
            putExtra("extra_snackbar_state", SnackbarState.Negative)
        })
    }

    override fun finish() {
        super.finish()
        // Applies the slide-right transition on every exit, including the back button and both
        // result paths.
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    private fun validateNickname(nickname: String): Boolean {
        // The value is set on the coordinator before validation runs. The first element of the
        // result pair is the pass/fail flag.
        nicknameCoordinator.primaryValue = nickname
        validateManager.validate(nicknameCoordinator, validationHandler)
        val result = validateManager.result()
        return result.first
    }
}
