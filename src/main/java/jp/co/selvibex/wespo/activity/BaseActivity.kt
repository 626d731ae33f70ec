/*
 * Gives each screen a shared shell: its layout is wrapped in a common root holding a progress
 * overlay that blocks touches, a snackbar and a root layout. Back handling, keyboard detection,
 * dialog callbacks and error routing are wired around those views. setContentView must run before
 * any focus or pause event, because it creates the measurement view and popup that
 * onWindowFocusChanged reads. Keyboard state flows from a full-height popup, through a layout
 * listener bound while the window has focus, into checkKeyboardHeight and then the onKeyboardShown
 * and onKeyboardHidden hooks. Failures go to handleCommonError, which picks a dialog, a task
 * restart or a debug toast by exception type and status, then hides the progress overlay.
 */
package jp.co.selvibex.wespo.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView

import app.dialog.BaseDialogFragment
import app.dialog.MaintenanceDialog
import app.dialog.OfflineDialogFragment
import app.dialog.SimpleDialogFragment

import app.analytics.AnalyticsLogger
import app.analytics.ResponseDialogFactory
import app.analytics.ShortcutHelper

import jp.co.selvibex.wespo.BuildConfig
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.ApiResponseBase
import jp.co.selvibex.wespo.view.BrightnessToggleView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import app.util.Logger

import app.network.ApiResultFactory
import app.network.ApiStatus

import app.prefs.AppPrefs

import app.repository.LocalRepository

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

import app.validation.ApiException
import app.validation.AppException
import app.validation.NoConnectivityException as OfflineException

/**
 * Subclasses may override shouldBlockFinish, the keyboard hooks, onDismissed and the dialog click
 * handlers. Request codes not matched here fall through to a log and toast that only debug builds
 * show.
 */
abstract class BaseActivity : AppCompatActivity(),
    BaseDialogFragment.ActionListener,
    BaseDialogFragment.DismissListener,
    MaintenanceDialog.OnMaintenanceListener,
    BrightnessToggleView.ToggleListener {

  /**
   * Assigned in initBaseViews, so calling hideKeyboard before setContentView throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var inputMethodManager: InputMethodManager
  /**
   * Content of the measuring popup; checkKeyboardHeight compares its laid-out height with the root
   * layout's height.
   */
  private lateinit var measurementView: View
  private lateinit var keyboardHeightProvider: KeyboardHeightProvider
  /**
   * Latch so that onKeyboardShown fires once per opening rather than on every layout pass. It is
   * cleared on pause and whenever the two heights match.
   */
  private var isKeyboardShown = false

  private val playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.app"

  /**
   * Enabled from creation, so it receives back presses sent through the dispatcher, including
   * those from the final onBackPressed below.
   */
  private val backPressedCallback = object : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
      // Back is ignored while the progress overlay is shown
      if (findViewById<FrameLayout>(ViewIds.overlay).visibility == View.VISIBLE) {
        return
      }
      if (shouldBlockFinish()) {
        return
      }
      finish()
    }
  }
  /**
   * Inside the lambda, this refers to the activity. The listener is kept in a field so the same
   * instance can be removed in onWindowFocusChanged.
   */
  private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboardHeight(this) }

  /**
   * Inflates the shared shell and nests the screen layout inside subActivityContainer. It then
   * passes the shell to setContentView(View), so initBaseViews runs with both trees attached.
   */
  override fun setContentView(layoutResId: Int) {
    val inflater = LayoutInflater.from(this)
    // Inflated with a null parent, and the screen layout is added with addView, so
    // subActivityContainer gives it default layout params.
    val rootView = inflater.inflate(R.layout.activity_base, null)
    val subActivityContainer = rootView.findViewById<ViewGroup>(R.id.subActivityContainer)
    val innerView = inflater.inflate(layoutResId, null)
    subActivityContainer.addView(innerView)
    // Calls the View overload below rather than super, so initBaseViews runs.
    setContentView(rootView)
  }

  /**
   * initBaseViews runs on every call, so each call re-registers the back callback and replaces the
   * measurement view.
   */
  override fun setContentView(view: View?) {
    super.setContentView(view)
    initBaseViews()
  }

  /**
   * Wraps the context with Calligraphy before the activity uses it, so views inflated later go
   * through its wrapped inflater.
   */
  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
  }

  fun focusRootLayout() {
    findViewById<ConstraintLayout>(ViewIds.rootLayout).requestFocus()
  }

  /**
   * Return true to make back presses do nothing. It is only asked once the overlay check has
   * passed.
   */
  open fun shouldBlockFinish(): Boolean {
    return false
  }

  /**
   * Final so that subclasses cannot bypass the dispatcher; a direct call still ends in
   * backPressedCallback or any other registered callback.
   */
  final override fun onBackPressed() {
    onBackPressedDispatcher.onBackPressed()
  }

  /**
   * Resets the latch and reports hidden on every pause. A keyboard left open while leaving the
   * screen then counts as closed, and the next layout with a height gap reports shown again.
   */
  override fun onPause() {
    super.onPause()
    isKeyboardShown = false
    onKeyboardHidden()
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)

    // bind/unbind event.
    val vto = measurementView.viewTreeObserver
    // The listener and the popup both follow focus: they are added when focus is gained and
    // removed or dismissed when it is lost.
    if (hasFocus) {
      vto.addOnGlobalLayoutListener(globalLayoutListener)
    } else {
      vto.removeOnGlobalLayoutListener(globalLayoutListener)
    }
    // showAtLocation needs the root layout attached to a window, which holds by the time the
    // window gains focus.
    keyboardHeightProvider.updatePopupVisibility(hasFocus)
  }

  /**
   * Returns the top edge of the window's visible display frame, that is, the space taken above the
   * visible area.
   */
  fun getStatusBarHeight(): Int {
    val rect = Rect()
    window.decorView.getWindowVisibleDisplayFrame(rect)
    return rect.top
  }

  /**
   * Uri.parse does not validate, so a malformed url is passed to the custom tab as is.
   */
  fun openUrl(url: String) {
    val uri = Uri.parse(url)
    openCustomTab(uri)
  }

  fun openCustomTab(uri: Uri) {
    // customtabs
    // See if Chrome Custom Tabs available
    val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder()
        .setStartAnimations(this, R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
        .setExitAnimations(this, R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
        .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
        .build()

    val chromePackageName = getCustomTabsPackageName()
    // When no package is found, the intent is left unpinned and the system chooses any handler for
    // the VIEW intent.
    if (chromePackageName != null) {
      customTabsIntent.intent.setPackage(chromePackageName)
    }
    customTabsIntent.launchUrl(this, uri)
  }

  /**
   * Returns the activities that match the intent, keeping only those whose package also resolves
   * the Custom Tabs service action, in the package manager's order. On API 33 and above the flags
   * go through ResolveInfoFlags; below that they use the deprecated int overload.
   */
  private fun queryCustomTabsServices(intent: Intent, flags: Int): List<ResolveInfo> {
    val resolveInfos = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(flags.toLong()))

    } else {
      @Suppress("DEPRECATION")
      packageManager.queryIntentActivities(intent, flags)
    }

    val mutableList = mutableListOf<ResolveInfo>()
    for (resolveInfo in resolveInfos) {
      // Each package is checked on its own by pinning the service intent to it; a null
      // resolveService result means the package has no Custom Tabs support.
      val serviceIntent = Intent()
      serviceIntent.setAction("android.support.customtabs.action.CustomTabsService")
      serviceIntent.setPackage(resolveInfo.activityInfo.packageName)

      val serviceResolveInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager.resolveService(serviceIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL.toLong()))

      } else {
        @Suppress("DEPRECATION")
        packageManager.resolveService(serviceIntent, 0)
      }

      // Keep only browsers that provide a Custom Tabs service
      val customTabsBrowser: ResolveInfo? = if (serviceResolveInfo == null) {
        null
      } else {
        resolveInfo
      }

      customTabsBrowser?.let { mutableList.add(it) }
    }

    // Returns a read-only copy, which is empty when no browser qualifies.
    return mutableList.toList()
  }

  private fun getCustomTabsPackageName(): String? {
    val browserIntent = Intent()
    browserIntent.setAction("android.intent.action.VIEW")
    browserIntent.addCategory("android.intent.category.BROWSABLE")
    // An https URI with an empty scheme-specific part matches browsers in general rather than an
    // app bound to a particular host.
    browserIntent.data = Uri.fromParts("https", "", null)

    // MATCH_DEFAULT_ONLY limits this first query to activities accepting CATEGORY_DEFAULT, and the
    // first supporting result is taken as is.
    val list = queryCustomTabsServices(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
    val first: ResolveInfo? = list.firstOrNull()
    val packageName: String? = first?.activityInfo?.packageName

    // Package names of Chrome builds, in order of preference
    val mainPackageNames = arrayOf(
        "com.android.chrome",
        "com.chrome.beta",
        "com.chrome.dev",
        "com.chrome.canary",
        "com.google.android.apps.chrome"
    )

    if (packageName != null) return packageName

    // No default browser supports Custom Tabs: prefer a Chrome build, then any other supporting browser.
    val customTabsBrowsers = queryCustomTabsServices(browserIntent, PackageManager.MATCH_ALL)
    // Example: if only com.chrome.beta and one unlisted browser support Custom Tabs, next is
    // com.chrome.beta. If none of the listed packages qualifies, the first supporting browser is
    // used.
    val next = mainPackageNames.firstOrNull { s ->
      customTabsBrowsers.any { it.activityInfo.packageName == s }
    }
    return if (next != null) return next // Browser with custom tabs
    else if (customTabsBrowsers.isNotEmpty()) customTabsBrowsers.first().activityInfo.packageName
    else null
    // ^ If there is no browser that supports custom tabs, `null` is returned.
  }

  /**
   * Open so that subclasses can add setup, but an override must call super, because the lateinit
   * fields, the popup and the back callback are created here.
   */
  open fun initBaseViews() {
    // The overlay and snackbar touch listeners below return true, so every touch is consumed and
    // taps never reach the views beneath them.
    inputMethodManager = (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)

    // click event of root view
    findViewById<FrameLayout>(ViewIds.overlay).setOnTouchListener { _, _ -> true }
    // click event of snackbar view
    findViewById<TextView>(ViewIds.snackbar).setOnTouchListener { _, _ -> true }

    measurementView = layoutInflater.inflate(R.layout.view_keyboard_measurement, null)
    // The heights compared later come from layout passes inside the popup, not from this measure
    // call.
    measurementView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    // Must come after measurementView is assigned, because the popup's init reads it as its
    // content view.
    keyboardHeightProvider = KeyboardHeightProvider()

    // Registered with this activity as the lifecycle owner, so the dispatcher drops the callback
    // when the activity is destroyed.
    onBackPressedDispatcher.addCallback(this, backPressedCallback)
  }

  /**
   * A screenBrightness of 1.0 forces full brightness, and a negative value goes back to the user's
   * setting. Assigning window.attributes back to itself pushes the change to the window.
   */
  override fun onToggled(isBright: Boolean, shouldLog: Boolean) {
    if (shouldLog) {
      AnalyticsLogger.logBrightnessToggle()
    }
    if (isBright) {
      window.attributes.screenBrightness = 1.0f
    } else {
      window.attributes.screenBrightness = -1.0f
    }
    window.attributes = window.attributes
  }

  override fun onNegativeClick(requestCode: Int) {
    // A negative click on the Status200Code11 dialog opens the offline barcode screen, while its
    // positive click in onPositiveClick opens the store page.
    when (requestCode) {
      ApiResultFactory.codeOf(ApiStatus.Status200Code11) -> {
        OfflineBarcodeActivity.start(this)
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
      }
      else -> {
        // Debug builds flag every other code unless its decimal text ends in 408. For example,
        // 12408 passes silently, while 12409 is logged and toasted.
        if (BuildConfig.BUILD_TYPE == "debug") {
          if (!requestCode.toString().endsWith("408")) {
            val message = "onSimpleDialogNegativeClick requestCode:${requestCode} must handle individually"
            Logger.error(message)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
          }
        }
      }
    }
  }

  override fun onDismissed() {
    // override me
  }

  /**
   * Also reached from onPositiveClick for Status200Code10.
   */
  override fun onOfflineBarcodeRequested() {
    OfflineBarcodeActivity.start(this)
    overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
  }

  override fun onPositiveClick(requestCode: Int) {
    when (requestCode) {
      // Each of these statuses sends the user to the contact URL from AppPrefs, opened by whatever
      // app handles VIEW.
      ApiResultFactory.codeOf(ApiStatus.Status404Code0),
      ApiResultFactory.codeOf(ApiStatus.Status200Code31),
      ApiResultFactory.codeOf(ApiStatus.Status200Code2101),
      ApiResultFactory.codeOf(ApiStatus.Status200Code4001),
      ApiResultFactory.codeOf(ApiStatus.Status200Code4002) -> {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AppPrefs.wespoContactUrl))
        startActivity(intent)
      }
      ApiResultFactory.codeOf(ApiStatus.Status200Code11) -> {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl))
        startActivity(intent)
      }
      ApiResultFactory.codeOf(ApiStatus.Status200Code10) -> {
        onOfflineBarcodeRequested()
      }
      else -> {
        if (BuildConfig.BUILD_TYPE == "debug") {
          if (!requestCode.toString().endsWith("408")) {
            val message = "onSimpleDialogPositiveClick requestCode:${requestCode} must handle individually"
            Logger.error(message)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
          }
        }
      }
    }
  }

  /**
   * Called with the height gap first and the popup height second. For example, a root of 2000 and
   * a popup of 1200 give 800 and 1200.
   */
  open fun onKeyboardShown(rootViewHeight: Int, rootVisibleHeight: Int) {
  }

  /**
   * Called on every layout pass that finds no gap, not only on transitions, and on every pause, so
   * overrides must tolerate repeated calls.
   */
  open fun onKeyboardHidden() {
  }

  /**
   * Sets the text and a background chosen by state on the shared snackbar, then hands off to the
   * animator, which hides it again.
   */
  open fun showSnackbar(state: SnackbarState, text: String) {
    val snackbar = findViewById<TextView>(ViewIds.snackbar)
    snackbar.visibility = View.VISIBLE
    snackbar.text = text

    @DrawableRes val background: Int = when (state) {
      SnackbarState.Positive -> R.drawable.bg_positive_snackbar
      SnackbarState.Negative -> R.drawable.bg_negative_snackbar
    }
    snackbar.setBackgroundResource(background)

    val animation = createSnackbarAnimator()
    animation.start()
  }

  /**
   * One repeat in REVERSE mode fades in over 1375 ms and back out over 1375 ms, about 2.75 s in
   * total, after which onAnimationEnd sets the snackbar to GONE.
   */
  private fun createSnackbarAnimator(): Animator {
    val animator = ObjectAnimator.ofFloat(findViewById<TextView>(ViewIds.snackbar), "alpha", 0.0f, 1.0f)
        .setDuration(1375L)
    // A factor of 3 makes the ease-out steeper than the default of 1, so most of each fade happens
    // early.
    animator.interpolator = DecelerateInterpolator(3.0f)
    animator.repeatMode = ValueAnimator.REVERSE
    animator.repeatCount = 1
    animator.addListener(object : Animator.AnimatorListener {
      override fun onAnimationStart(animation: Animator) {
        Logger.debug("onStart::" + System.currentTimeMillis())
      }

      override fun onAnimationEnd(animation: Animator) {
        Logger.debug("onEnd::" + System.currentTimeMillis())
        findViewById<TextView>(ViewIds.snackbar).visibility = View.GONE
      }

      override fun onAnimationRepeat(animation: Animator) {
        Logger.debug("onRepeat::" + System.currentTimeMillis())
      }

      override fun onAnimationCancel(animation: Animator) {
        Logger.debug("onCancel::" + System.currentTimeMillis())
        val snackbar = findViewById<TextView>(ViewIds.snackbar)
        snackbar.alpha = 0.0f
        // 非表示に設定
        snackbar.visibility = View.GONE
      }
    })
    return animator
  }

  /**
   * Hides the keyboard and moves focus to the root first, so no text field keeps focus under the
   * overlay. The overlay then blocks touches and back presses until hideProgress.
   */
  open fun showLoading() {
    hideKeyboard()
    focusRootLayout()
    findViewById<FrameLayout>(ViewIds.overlay).visibility = View.VISIBLE
    findViewById<LottieAnimationView>(ViewIds.loadingAnimation).playAnimation()
  }

  /**
   * Rewinds the loading animation to its start for the next showLoading.
   */
  open fun hideProgress() {
    findViewById<FrameLayout>(ViewIds.overlay).visibility = View.GONE
    findViewById<LottieAnimationView>(ViewIds.loadingAnimation).progress = 0f
  }

  fun hideKeyboard() {
    // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
    inputMethodManager.hideSoftInputFromWindow(findViewById<ConstraintLayout>(ViewIds.rootLayout).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
  }

  /**
   * Checks run in this order: offline first, then API statuses, then AppException, then everything
   * else. The overlay is hidden after the chosen branch so the screen is unblocked.
   */
  fun handleCommonError(cause: Throwable) {
    if (cause is OfflineException) {
      OfflineDialogFragment.newInstance().show(supportFragmentManager, "FullScreenDialogBaseFragment")
    } else if (cause is ApiException) {
      val errorStatus: ApiStatus = cause.status
      when (errorStatus) {
        ApiStatus.Status200Code10 -> {
          // Clears the task and restarts the app from the splash screen.
          val intent = Intent(this, SplashActivity::class.java)
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          startActivity(intent)
          @Suppress("DEPRECATION")
          overridePendingTransition(R.anim.activity_slide_in_top, R.anim.activity_slide_out_top)
        }
        ApiStatus.Status401Code0 -> {
          // In debug builds, a toast prompts the user to log in.
          if (BuildConfig.BUILD_TYPE == "debug") {
            Toast.makeText(this, "ログインしてください", Toast.LENGTH_LONG).show()
          } else {
            IllegalStateException(cause)
          }
        }
        ApiStatus.Status403Code0 -> {
          // Deletion runs in a new IO scope that is not tied to this activity, so it outlives the
          // task clear below, and navigation does not wait for it.
          CoroutineScope(Dispatchers.IO + SupervisorJob()).launch { LocalRepository().deleteAllData() }
          ShortcutHelper.addShortcut(this, ShortcutHelper.ShortcutType.SplashBarcodeShortcut)
          val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
          notificationManager.cancelAll()

          val intent = Intent(this, TopActivity::class.java)
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
// TopActivityを開く
          startActivity(intent)
          @Suppress("DEPRECATION")
          overridePendingTransition(R.anim.activity_slide_in_top, R.anim.activity_slide_out_top)
        }
        is ApiStatus.Unexpected -> {
          showGenericError(cause)
        }
        else -> {
          // Any other status goes to a dialog built by the factory, or to a debug toast when the
          // factory has none.
          showErrorFragment(cause.status, cause.code, cause.resultInfo?.contacts)
        }
      }
    } else {
      if (cause is AppException) {
        showDebugError(cause.code)
      } else {
        showGenericError(cause)
      }
    }
    hideProgress()
  }

  /**
   * Open for screens to override. For causes that are not API errors, release builds show nothing.
   */
  open fun showGenericError(cause: Throwable) {
    when (cause) {
      is ApiException -> showErrorFragment(cause.status, cause.code, cause.resultInfo?.contacts)
      else -> {
        if (BuildConfig.BUILD_TYPE == "debug") {
          Toast.makeText(this, "Unexpected Error: ${cause.message}", Toast.LENGTH_LONG).show()
        }
      }
    }
  }

  // とくにcodeに合わせた分岐の無いエラーは個別のハンドリングではなくダイアログ出す
  private fun showErrorFragment(apiStatus: ApiStatus, requestCode: Int, contacts: List<ApiResponseBase.Contact>?) {
    val dialogFragment = ResponseDialogFactory.createDialog(apiStatus, requestCode, contacts)
    // A null result from the factory means the status has no dialog; release builds then show
    // nothing at all.
    if (dialogFragment != null) {
      // show
      dialogFragment.show(supportFragmentManager, "FullScreenDialogBaseFragment")
    } else if (BuildConfig.BUILD_TYPE == "debug") {
      val message = "WespoResponseCode.${ApiResultFactory.simpleNameOf(apiStatus)} must handle individually"
      Logger.error(message)
      Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
  }

  private fun showDebugError(code: Int) {
    // Release builds do nothing here; debug builds toast the code.
    if (BuildConfig.BUILD_TYPE == "debug") {
      SimpleDialogFragment.newInstance(code, "えらー", "")
      Toast.makeText(this, "Unexpected Error: $code", Toast.LENGTH_LONG).show()
    }
  }

  // The measurement popup shrinks with the keyboard; a height difference means the keyboard is shown
  private fun checkKeyboardHeight(activity: BaseActivity) {
    // Example: a root of 2000 px and a popup of 1200 px give a heightDiff of 800, so the first
    // such layout reports shown. A later 2000 and 2000 give 0 and report hidden, and a negative
    // gap also counts as hidden.
    val rootHeight = activity.findViewById<ConstraintLayout>(ViewIds.rootLayout).height
    val measureHeight = activity.measurementView.height
    val heightDiff = rootHeight - measureHeight
    Logger.debug("rootHeight:" + rootHeight + " measureHeight:" + measureHeight + " heightDiff:" + heightDiff)
    if (heightDiff > 0) {
      if (!activity.isKeyboardShown) {
        activity.isKeyboardShown = true
        activity.onKeyboardShown(heightDiff, measureHeight)
      }
    } else {
      // Hidden is reported on every layout pass with no gap, unlike shown, which is latched.
      activity.isKeyboardShown = false
      activity.onKeyboardHidden()
    }

  }

  /**
   * Inner so that it can reach measurementView and findViewById. Zero width keeps it off screen,
   * while MATCH_PARENT height with ADJUST_RESIZE lets it resize with the keyboard.
   * INPUT_METHOD_NEEDED lets it sit alongside the soft input.
   */
  inner class KeyboardHeightProvider : PopupWindow() {
    init {
      contentView = measurementView
      width = 0
      height = WindowManager.LayoutParams.MATCH_PARENT
      softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
          WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
      inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
    }

    fun updatePopupVisibility(show: Boolean) {
      if (show) {
        showPopup()
      } else {
        dismiss()
      }
    }

    fun showPopup() {
      // NO_GRAVITY with offsets of 0 and 0 places the popup at the top-left of the root layout's
      // window.
      showAtLocation(findViewById<ConstraintLayout>(ViewIds.rootLayout), Gravity.NO_GRAVITY, 0, 0)
    }
  }

  companion object {
    /**
     * Picks the snackbar background in showSnackbar.
     */
    enum class SnackbarState {
      Positive,
      Negative
    }
  }

}
