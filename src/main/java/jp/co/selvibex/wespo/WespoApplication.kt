/*
 * Sets up process-wide state when the app process starts. It opens the Room database, first
 * converting a plain database file from earlier installs to SQLCipher, and starts analytics,
 * fonts, emoji, preferences and the beacon SDK. It reconciles the stored push setting with the OS
 * notification setting and registers local-broadcast receivers for detail-screen intents. The
 * companion object holds the context, the database and a data-ready flag that onCreate or other
 * code sets. A process lifecycle observer records the OS notification state when the app leaves
 * the foreground. On return, it re-registers or clears the server-side push token if that state
 * changed, and on each resume it tries to earn the daily reward.
 */
package jp.co.selvibex.wespo

import android.content.Context
import android.content.IntentFilter
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.analytics.AnalyticsLogger
import app.analytics.AppContext
import app.analytics.SqlCipherUtils
import app.util.Logger
import app.prefs.AppPrefs
import app.push.PushReceiver
import app.repository.MailMagazineRepository
import app.repository.RewardRepository
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import jp.co.bradavio.AIBeaconSDK.AIBeaconApplication
import jp.co.bradavio.AIBeaconSDK.AIBeaconManager
import jp.co.selvibex.wespo.model.WespoDatabase
import jp.co.selvibex.wespo.receiver.CouponReceiver
import jp.co.selvibex.wespo.receiver.QuestionnaireReceiver
import jp.co.selvibex.wespo.receiver.TopicsInfoReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory
import kotlinx.coroutines.Dispatchers
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

/**
 * Order in onCreate matters: syncPushState reads and writes AppPrefs, so it must run after
 * AppPrefs.initialize, and the companion fields must be set before anything reads them.
 */
class WespoApplication : AIBeaconApplication() {

    private var pushEnabled = false
    /**
     * The receivers are held as fields so the instance registered in onCreate is the same one
     * passed to unregisterReceiver, as onTerminate does for serviceInfoReceiver.
     */
    private val serviceInfoReceiver = PushReceiver()
    private val topicsReceiver = TopicsInfoReceiver()

    private val couponReceiver = CouponReceiver()

    private val questionnaireReceiver = QuestionnaireReceiver()

    companion object {

        // Reading this before onCreate assigns it throws UninitializedPropertyAccessException, as
        // do the other lateinit fields.
        lateinit var appContext: Context
            private set
        lateinit var database: WespoDatabase
        // Starts false, and only setDataReady changes it; while it is false, onPause and onStop
        // record no push state.
        private var dataReady: Boolean = false
        private lateinit var application: WespoApplication

        // The property getter already takes the JVM name getAppContext, so this function needs a
        // different JVM name to avoid a signature clash; Java callers see requireAppContext.
        @JvmName("requireAppContext") fun getAppContext(): Context = appContext

        fun getApplication(): WespoApplication = application

        fun isDataReady(): Boolean = dataReady

        fun setDataReady(isReady: Boolean) {
            dataReady = isReady
        }
    }

    fun setPushEnabled(enabled: Boolean) {
        pushEnabled = enabled
    }

    override fun onCreate() {
        super.onCreate()
        // FirebaseInitProvider has done this on a device (it then returns that app); a host that
        // installs no content providers, as Robolectric, starts Firebase here.
        FirebaseApp.initializeApp(this)
        appContext = applicationContext
        application = this
        // Adds a nullable level column to card_info; Room chains migrations, so a version 1 file
        // runs this one and then 2 to 3.
        val migration1to2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE card_info ADD COLUMN level Integer DEFAULT NULL")
            }
        }
        // Adds twelve nullable text colour columns to home_info; existing rows get NULL, so no
        // data has to be rewritten.
        val migration2to3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE home_info ADD COLUMN staff_start_title_color Text DEFAULT NULL")
                database.execSQL("ALTER TABLE home_info ADD COLUMN staff_start_url_color Text DEFAULT NULL")
                database.execSQL("ALTER TABLE home_info ADD COLUMN staff_start_shadow_color Text DEFAULT NULL")
                database.execSQL("ALTER TABLE home_info ADD COLUMN staff_start_new_icon_bg_color Text DEFAULT NULL")
                database.execSQL("ALTER TABLE home_info ADD COLUMN staff_start_new_icon_text_color Text DEFAULT NULL")
                database.execSQL("ALTER TABLE home_info ADD COLUMN staff_start_new_icon_border_color Text DEFAULT NULL")
                database.execSQL("ALTER TABLE home_info ADD COLUMN staff_start_sc_tag_bg_color Text DEFAULT NULL")
                database.execSQL("ALTER TABLE home_info ADD COLUMN staff_start_sc_tag_text_color Text DEFAULT NULL")
                database.execSQL("ALTER TABLE home_info ADD COLUMN staff_start_sc_tag_border_color Text DEFAULT NULL")
                database.execSQL("ALTER TABLE home_info ADD COLUMN staff_start_publish_date_text_color Text DEFAULT NULL")
                database.execSQL("ALTER TABLE home_info ADD COLUMN reward_card_border_color Text DEFAULT NULL")
                database.execSQL("ALTER TABLE home_info ADD COLUMN reward_card_shadow_color Text DEFAULT NULL")
            }
        }
        // The encryption helper and the Room builder must use the same name, so that the file
        // converted here is the one Room opens.
        val databaseName = "wespo_database"
        val password = "DATABASE_PASSPHRASE"

        // アップデート前のユーザーの DB 暗号化
        val encryptState = SqlCipherUtils.getEncryptionState(applicationContext, databaseName)
        // The encryption runs before Room opens the file, so an existing plain database is
        // converted in place first. A failure is logged, and the plain file is then opened
        // without the cipher for this launch; the conversion is tried again on the next launch.
        var useCipher = true
        // Only the Unencrypted state triggers a conversion; any other state goes straight to Room
        // with the cipher factory.
        if (encryptState == SqlCipherUtils.DatabaseState.Unencrypted) {
            try {
                // The passphrase is turned into bytes the same way as for SupportFactory below;
                // the two must match or the converted file would not open.
                SqlCipherUtils.encryptDatabaseByName(applicationContext, databaseName, SQLiteDatabase.getBytes(password.toCharArray()))
            } catch (e: Exception) {
                Logger.logError(e)
                useCipher = false
            }
        }

        // DBインスタンスを作成
        database = Room.databaseBuilder(
            applicationContext,
            WespoDatabase::class.java,
            databaseName,
        )
            .apply {
                // useCipher is false only when the conversion threw during this launch.
                if (useCipher) {
                    // DB の暗号化は SQLCipher を使用し、 passphrase (パスワードではない) を ASCII 文字列で与える
                    openHelperFactory(SupportFactory(SQLiteDatabase.getBytes(password.toCharArray())))
                }
            }
            .addMigrations(migration1to2)
            .addMigrations(migration2to3)
            .build()

        // ProcessLifecycleOwner sends ON_START when the first activity starts, and ON_STOP shortly
        // after the last one stops, so the observer sees foreground and background changes for the
        // whole app.
        ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationLifecycle())

        AnalyticsLogger.initialize(this)

        // Sets the default font for inflated text views; a view's fontPath attribute overrides it.
        CalligraphyConfig.initDefault(
            CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/NotoSansCJKjp-Regular.otf")
                .setFontAttrId(R.attr.fontPath)
                .disablePrivateFactoryInjection()
                .build(),
        )
        // Uses the emoji font bundled in the APK, so no font download is needed.
        androidx.emoji.text.EmojiCompat.init(androidx.emoji.bundled.BundledEmojiCompatConfig(appContext))

        AppPrefs.initialize(appContext)

        AppContext.init(appContext)

        syncPushState()

        initAIBeacon()

        // LocalBroadcastManager delivers only broadcasts sent inside this process whose action
        // matches the filter.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(
            serviceInfoReceiver,
            IntentFilter("OPEN_SERVICE_INFO_DETAIL"),
        )

        LocalBroadcastManager.getInstance(appContext).registerReceiver(
            topicsReceiver,
            IntentFilter("OPEN_SERVICE_TOPICS_DETAIL"),
        )

        LocalBroadcastManager.getInstance(appContext).registerReceiver(
            couponReceiver,
            IntentFilter("OPEN_COUPON_DETAIL")
        )
        
        LocalBroadcastManager.getInstance(appContext).registerReceiver(
            questionnaireReceiver,
            IntentFilter("OPEN_QUESTIONNAIRE")
        )
    }

    /**
     * Empties the stored service info id.
     */
    override fun onTerminate() {
        super.onTerminate()

        // push 情報破棄
        AppPrefs.setServiceInfoId("")
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(serviceInfoReceiver)
    }

    /**
     * The app id and key come from string resources, with an empty options map; registerService is
     * called on the shared instance that init sets up.
     */
    private fun initAIBeacon() {
        AIBeaconManager.init(
            appContext,
            getString(R.string.ai_beacon_app_id),
            getString(R.string.ai_beacon_api_key),
            mutableMapOf(),
        )
        AIBeaconManager.sharedInstance().registerService()
    }

    /**
     * The stored push flag can only be turned off here. For example, stored true with OS
     * notifications off becomes false, while stored false stays false even when the OS allows
     * notifications.
     */
    private fun syncPushState() {
        val appPrefs = AppPrefs

        val appPushEnable = appPrefs.isPushEnabled
        val osPushEnabled = NotificationManagerCompat.from(appContext).areNotificationsEnabled()

        Logger.log("pushEnable(app): $appPushEnable")
        Logger.log("pushEnable(OS): $osPushEnabled")

        appPrefs.isPushEnabled = appPushEnable && osPushEnabled
        Logger.log("updated pushEnable(app): ${appPrefs.isPushEnabled}")

        // The token is fetched asynchronously; only success is handled, so a failed fetch leaves
        // the server unchanged.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { firebaseToken ->
            sendFirebaseToken(firebaseToken)
        }
    }

    private fun sendFirebaseToken(token: String) {
        Logger.log("FirebaseToken: $token")
        // The repository receives the push flag, not the token, which is only logged.
        MailMagazineRepository().setPushEnabled(AppPrefs.isPushEnabled)
    }

    private class ApplicationLifecycle : DefaultLifecycleObserver {

        /**
         * Holds the OS notification state seen when the app went to the background; null means no
         * comparison is pending.
         */
        private var pendingPushState: Boolean? = null

        override fun onCreate(owner: LifecycleOwner) {
            Logger.log("[Application Lifecycle] onCreate")
        }

        override fun onStart(owner: LifecycleOwner) {
            Logger.log("[Application Lifecycle] onStart")
            refreshPushToken()
        }

        override fun onResume(owner: LifecycleOwner) {
            Logger.log("[Application Lifecycle] onResume")
            refreshPushToken()
            launchEarnDailyReward()
        }

        override fun onPause(owner: LifecycleOwner) {
            Logger.log("[Application Lifecycle] onPause")
            if (isDataReady() && AppPrefs.isPushEnabled) {
                pendingPushState = NotificationManagerCompat
                    .from(getAppContext())
                    .areNotificationsEnabled()
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            Logger.log("[Application Lifecycle] onStop")
            // Records the state only if onPause did not already record it, so the earlier reading
            // is kept.
            if (pendingPushState == null) {
                if (isDataReady() && AppPrefs.isPushEnabled) {
                    pendingPushState = NotificationManagerCompat
                        .from(getAppContext())
                        .areNotificationsEnabled()
                }
            }
        }

        override fun onDestroy(owner: LifecycleOwner) {
            Logger.log("[Application Lifecycle] onDestroy")
        }

        /**
         * The pending state is cleared before the comparison, so an onStart followed by onResume
         * acts only once. For example, if true was recorded and the user then turned notifications
         * off in settings, the OS now reports false and an empty token is registered; a change
         * from false to true fetches a fresh token instead.
         */
        private fun refreshPushToken() {
            val isEnabled = pendingPushState ?: return
            pendingPushState = null

            val osPushEnabled = NotificationManagerCompat
                .from(getAppContext())
                .areNotificationsEnabled()
            if (isEnabled != osPushEnabled) {
                if (osPushEnabled) {
                    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                        onPushTokenTask(task)
                    }
                } else {
                    // Each call creates a new scope with its own SupervisorJob that no lifecycle
                    // cancels, so the request runs to completion even if the app goes to the
                    // background.
                    CoroutineScope(Dispatchers.Main.plus(SupervisorJob())).launch {
                        MailMagazineRepository().registerPushToken("")
                    }
                }
            }
        }

        private fun onPushTokenTask(task: Task<String>) {
            // A failed token task registers nothing, and the pending state is already gone, so the
            // change is not retried until the next background and foreground cycle.
            if (!task.isSuccessful) return
            CoroutineScope(Dispatchers.Main.plus(SupervisorJob())).launch {
                MailMagazineRepository().registerPushToken(task.result)
            }
        }

        // アプリ起動でデイリーポイント獲得
        private fun launchEarnDailyReward() {
            // The token is read on the IO dispatcher because Room rejects queries on the main
            // thread by default; with no token, no reward is requested. This runs on every resume.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val token = database.userInfoDao.getAccessToken()
                    if (token.isNullOrEmpty()) {
                        return@launch
                    }
                    // runCatching swallows any failure of the reward call inside this inner
                    // coroutine; the outer catch covers only the token read.
                    CoroutineScope(Dispatchers.Main.plus(SupervisorJob())).launch {
                        // デイリーポイントを獲得 (失敗は無視する)
                        runCatching { RewardRepository().earnDailyLoginBonus() }
                    }
                } catch (e: Exception) {
                    Logger.logWarning(e)
                }
            }
        }
    }

}
