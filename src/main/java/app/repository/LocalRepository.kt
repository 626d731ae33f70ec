/*
 * Keeps the app's user, card and home records in the local database, fills them from the
 * offline-info, rank-list and dummy-ID payout APIs, and mirrors dummy-ID tokens to a backup
 * client. Most database methods switch to the IO dispatcher and turn any exception into an
 * AppException with its own numeric code. Data from the APIs is saved to the database first; only
 * after that is the access token stored and, for dummy-ID members, backed up. Backup writes and
 * reads are asynchronous and report through success and failure listeners. The restore path hands
 * its outcome back through a caller-supplied callback instead of suspending.
 */
package app.repository

import androidx.lifecycle.LiveData
import app.analytics.MembershipType
import app.analytics.MembershipType.DummyId
import app.analytics.MembershipType.DummyIdRegisteredBirthday
import app.api.GetOfflineInfoApi
import app.api.GetRankListApi
import app.api.PayoutDummyIdApi
import app.backup.BackupClientFactory
import app.backup.BackupRequest
import app.coroutines.AppDispatchers
import app.util.Logger
import app.network.ApiResultFactory
import app.network.ApiStatus
import app.prefs.AppPrefs
import app.validation.AppException
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.OfflineCardInfoList
import jp.co.selvibex.wespo.model.data.OfflineInfo
import jp.co.selvibex.wespo.model.entity.CardInfo
import jp.co.selvibex.wespo.model.entity.HomeInfo
import jp.co.selvibex.wespo.model.entity.UserInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocalRepository {

    companion object {
        private val restoreErrorCode = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(487))
        /**
         * Exposed through getErrorCode so callers can compare against this code.
         */
        private val errorCode = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(4006))

        fun getErrorCode() = errorCode
    }

    /**
     * Runs in a fixed order: rows are deleted first, and only if that succeeds is the backup
     * cleared and the preferences reset. A database failure throws before the backup or the
     * preferences are touched.
     */
    suspend fun deleteAllData() = withContext(AppDispatchers.io()) {
        try {
            WespoApplication.database.run {
                userInfoDao.deleteAll()
                homeInfoDao.deleteAll()
                cardInfoDao.deleteAll()
            }
        } catch (e: Exception) {
            throw AppException(40000001)
        }
        clearBackupDummyIdToken()
        AppPrefs.settings.apply {
            accessToken = ""
            haveUserNickname = true
            setShowHomeWesterCoopApealDialog(false)
        }
    }

    suspend fun getOfflineInfo(): OfflineInfo {
        val offlineInfo = GetOfflineInfoApi().call()
        // Cards and member status are stored before the token is handled. saveUserStatus sends a
        // request to clear the backup for any status other than DummyId. For
        // DummyIdRegisteredBirthday, that clear request goes out first and a new backup request
        // follows below.
        saveCardList(offlineInfo.convertCardInfoWithOriginatorsList())
        saveUserStatus(offlineInfo.memberStatus)
        // A null token skips the token steps entirely. An empty token returns early, so the stored
        // token and the backup stay as they are.
        offlineInfo.accessToken?.let { accessToken ->
            if (accessToken.isEmpty()) {
                return offlineInfo
            }
            setAccessToken(accessToken)
            if (MembershipType.fromCode(offlineInfo.memberStatus).run { this == DummyId || this == DummyIdRegisteredBirthday }) {
                backupDummyIdToken(accessToken, AppPrefs.settings.terminalId)
            }
        }
        return offlineInfo
    }

    private suspend fun saveCardList(cardInfoList: List<CardInfo>) = withContext(AppDispatchers.io()) {
        try {
            // The list is spread into the DAO's vararg parameter; an empty list passes zero cards.
            WespoApplication.database.cardInfoDao.saveCards(*cardInfoList.toTypedArray())
        } catch (e: Exception) {
            throw AppException(40000107)
        }
    }

    private suspend fun saveUserStatus(userStatus: Int) = withContext(AppDispatchers.io()) {
        try {
            if (userStatus != DummyId.code) {
                clearBackupDummyIdToken()
            }
            WespoApplication.database.userInfoDao.insertStatus(userStatus)
        } catch (e: Exception) {
            throw AppException(40000305)
        }
    }

    private suspend fun saveCardRanks(cardInfoList: List<OfflineCardInfoList.OfflineCardRankInfo>) = withContext(AppDispatchers.io()) {
        try {
            // Writes only rank data onto existing card rows, using the same spread-to-vararg call
            // as saveCardList.
            WespoApplication.database.cardInfoDao.updateRanks(*cardInfoList.toTypedArray())
        } catch (e: Exception) {
            throw AppException(40000107)
        }
    }

    suspend fun getOfflineCardInfoList(): OfflineCardInfoList {
        val offlineCardInfoList = GetRankListApi()()
        saveCardRanks(offlineCardInfoList.cardList)
        return offlineCardInfoList
    }

    suspend fun getCardList(): List<CardInfo> = withContext(AppDispatchers.io()) {
        try {
            WespoApplication.database.cardInfoDao.getAll()
        } catch (e: Exception) {
            throw AppException(40000101)
        }
    }

    /**
     * Returns the DAO's observable directly, with no dispatcher switch or exception mapping.
     */
    fun getCardListLiveData(): LiveData<List<CardInfo>> = WespoApplication.database.cardInfoDao.observeAll()

    suspend fun getCardInfoByOriginatorId(originatorId: Int): CardInfo? = withContext(AppDispatchers.io()) {
        try {
            // Loads every card and scans it in memory, returning the first card whose
            // originatorIds contains the id, or null if no card matches.
            WespoApplication.database.cardInfoDao.getAll().find {
                it.originatorIds.contains(originatorId)
            }
        } catch (e: Exception) {
            throw AppException(40000104)
        }
    }

    suspend fun getCardInfoByKgCd(cardKgCd: String): CardInfo? = withContext(AppDispatchers.io()) {
        try {
            WespoApplication.database.cardInfoDao.findByKgCd(cardKgCd)
        } catch (e: Exception) {
            throw AppException(40000103)
        }
    }

    suspend fun getCardKgCdList(): List<String> = withContext(AppDispatchers.io()) {
        try {
            WespoApplication.database.cardInfoDao.getAllKgCodes()
        } catch (e: Exception) {
            throw AppException(40000102)
        }
    }

    suspend fun getCardKgInfoList(): List<CardInfo> = withContext(AppDispatchers.io()) {
        try {
            WespoApplication.database.cardInfoDao.getNonEmptyCards()
        } catch (e: Exception) {
            throw AppException(40000102)
        }
    }

    suspend fun getCardStatusByOriginatorId(originatorId: Int): Int? = withContext(AppDispatchers.io()) {
        try {
            // Uses the same in-memory scan as getCardInfoByOriginatorId, returning null both when
            // no card matches and when the matching card's status is null.
            WespoApplication.database.cardInfoDao.getAll().find {
                it.originatorIds.contains(originatorId)
            }?.cardStatus
        } catch (e: Exception) {
            throw AppException(40000105)
        }
    }

    suspend fun getWesterCardInfo(): CardInfo? = withContext(AppDispatchers.io()) {
        try {
            WespoApplication.database.cardInfoDao.getWesterCard()
        } catch (e: Exception) {
            throw AppException(40000106)
        }
    }

    suspend fun setAccessToken(accessToken: String) = withContext(AppDispatchers.io()) {
        try {
            WespoApplication.database.userInfoDao.run {
                // The current status is read before the row is replaced, with DummyId's code used
                // when none is stored. The apply block runs after the new UserInfo has been built
                // and before saveUser is called.
                saveUser(UserInfo(getUserStatus() ?: DummyId.code, accessToken).apply {
                    deleteAll()
                })
            }
        } catch (e: Exception) {
            throw AppException(40000304)
        }
    }

    suspend fun getAccessToken(): String = withContext(AppDispatchers.io()) {
        try {
            // A missing token is reported as an empty string rather than null.
            WespoApplication.database.userInfoDao.getAccessToken() ?: ""
        } catch (e: Exception) {
            throw AppException(40000301)
        }
    }

    suspend fun setUserInfo(userInfo: UserInfo) = withContext(AppDispatchers.io()) {
        try {
            // Any status other than DummyId sends a clear request for the backed-up token before
            // the user row is saved.
            if (userInfo.userStatus != DummyId.code) {
                clearBackupDummyIdToken()
            }
            WespoApplication.database.userInfoDao.saveUser(userInfo)
        } catch (e: Exception) {
            throw AppException(40000303)
        }
    }

    suspend fun getUserStatus(): Int? = withContext(AppDispatchers.io()) {
        try {
            WespoApplication.database.userInfoDao.getUserStatus()
        } catch (e: Exception) {
            throw AppException(40000302)
        }
    }

    /**
     * The return type is Any? because it yields the saved HomeInfo when one is given, and
     * otherwise the Unit result of resetHomeInfo.
     */
    suspend fun setHomeInfo(homeInfo: HomeInfo?): Any? = withContext(AppDispatchers.io()) {
        try {
            homeInfo?.let {
                // データ更新
                WespoApplication.database.homeInfoDao.save(it)
                it
            } ?: SetHomeInfoEmptyCallback.resetHomeInfo()
        } catch (e: Exception) {
            throw AppException(40000203)
        }
    }

    suspend fun getHomeInfo(): HomeInfo? = withContext(AppDispatchers.io()) {
        try {
            WespoApplication.database.homeInfoDao.get()
        } catch (e: Exception) {
            throw AppException(40000201)
        }
    }

    suspend fun getHomeOriginatorId(): Int? = withContext(AppDispatchers.io()) {
        try {
            WespoApplication.database.homeInfoDao.getOriginatorId()
        } catch (e: Exception) {
            throw AppException(40000202)
        }
    }

    private object SetHomeInfoEmptyCallback {
        fun resetHomeInfo() { // HomeInfoが無い場合は削除
            WespoApplication.database.homeInfoDao.deleteAll()
        }
    }

    /**
     * DummyIdを払い出して保存し、バックアップを行う
     */

    suspend fun payoutDummyId() = withContext(AppDispatchers.io()) {
        // The new user is saved with DummyId's code, so setUserInfo sends no clear request. The
        // backup is written afterwards with the token and the terminal id.
        val (dummyId, terminalId) = PayoutDummyIdApi().call()
        setUserInfo(UserInfo(MembershipType.DummyId.code, dummyId))
        terminalId?.let {
            AppPrefs.settings.terminalId = it
        }
        // With a null terminalId, the preference keeps its old value and the backup stores it.
        backupDummyIdToken(dummyId, AppPrefs.settings.terminalId)
    }

    /**
     * accessTokenとterminalIdのバックアップを行う
     */

    private fun backupDummyIdToken(
        token: String,
        terminalId: String?
    ) {
        // Sends the request without waiting for it; the listeners only log the stored size or the
        // error.
        val backupClient = BackupClientFactory.getClient(WespoApplication.getAppContext())
        val terminalIdString = terminalId ?: ""
        // 文字列にしてByteArrayにして格納
        val tokenAndTerminalId = "$token,$terminalIdString"
        val tokenByte = tokenAndTerminalId.toByteArray()
        val request = BackupRequest.Builder().setBytes(tokenByte).setFlag(true).build()
        backupClient.call(request)
                .addOnSuccessListener(::logBackupSize)
                .addOnFailureListener(::logBackupError)
    }

    private fun logBackupSize(size: Int) {
        Logger.info("backupDummyIdToken stored: $size bytes.")
    }

    private fun logBackupError(e: Exception) {
        Logger.error(e)
    }

    /**
     * accessTokenのバックアップをクリアする
     * terminalIdも削除
     */

    private fun clearBackupDummyIdToken() {
        // Stores an empty byte array and, unlike backupDummyIdToken, does not call setFlag(true).
        // No listeners are attached, so the outcome is not observed.
        val backupClient = BackupClientFactory.getClient(WespoApplication.getAppContext())
        val request = BackupRequest.Builder().setBytes(byteArrayOf()).build()
        backupClient.call(request)
    }

    /**
     * DummyIdのバックアップを復元する
     */

    fun restoreDummyIdToken(endListener: () -> Unit) {
        // endListener is called directly on read failure or when no token is found. When a token
        // is restored, it is called after setAccessToken finishes in a new IO coroutine.
        val backupClient = BackupClientFactory.getClient(WespoApplication.getAppContext())
        /**
         * トークンの書き戻し処理
         */
        backupClient.getData()
            .addOnSuccessListener { onDummyIdTokenRestored(endListener, it) }
            .addOnFailureListener { onDummyIdRestoreFailed(endListener, it) }
    }

    /**
     * DummyIdの復元に失敗
     */

    private fun onDummyIdRestoreFailed(
        endListener: () -> Unit,
        e: Exception
    ) {
        // The exception is not logged; the caller is only told that the restore has finished.
        endListener()
    }

    /**
     * DummyIdの復元に成功
     */

    private fun onDummyIdTokenRestored(
        endListener: () -> Unit,
        restoredBytes: ByteArray
    ) {
        // 復元したバイト列をトークンとTerminalIdに分割
        val restoredTokenAndTerminalIdString = String(restoredBytes)
        // Example: "abc,T1" splits into token "abc" and terminal id "T1". Cleared backup bytes
        // become "", which splits into [""], so the token is empty and the terminal id is null.
        val split = restoredTokenAndTerminalIdString.split(",")
        val restoredToken = split.getOrNull(0)
        val restoredTerminalId = split.getOrNull(1)
        Logger.info("restoreDummyIdToken token: $restoredToken, terminalId: $restoredTerminalId")
        // A trailing comma, as in "abc,", yields a non-null empty terminal id, and that empty
        // value overwrites the stored preference.
        restoredTerminalId?.also {
            // TerminalIdをupdate
            AppPrefs.settings.terminalId = it
        }
        // An empty or missing token leaves the stored access token unchanged.
        if (restoredToken.isNullOrEmpty()) {
            endListener()
        } else { // 復元成功
            CoroutineScope(AppDispatchers.io()).launch {
                setAccessToken(restoredToken)
                endListener()
            }
        }
    }

}
