/*
 * Wraps the account API calls: sign-in with a one-time password, the login and logout URLs,
 * withdrawal, member registration and the registration status and reward lookups. Each suspend
 * method builds a new API object for its call and returns that object's result unchanged, so the
 * repository keeps no state between calls. Local state lives only in AppPrefs: the stored access
 * token is cleared, and the terminal id is written and read. The companion object holds codes that
 * ApiResultFactory.codeOf derives from ApiStatus values.
 */
package app.repository

import android.net.Uri
import app.api.AuthOnetimePasswordApi
import app.api.GetOnetimePasswordStatusApi
import app.api.GetRegisterRewardInfoApi
import app.api.GetRegisteredUserInfoApi
import app.api.IssueOneTimePasswordApi
import app.api.LoginApi
import app.api.LogoutApi
import app.api.PayoutWesterLinkerApi
import app.api.RegisterWesterUserInfoApi
import app.api.UpdateWespoAccountApi
import app.api.WithdrawAccountApi
import app.network.ApiResultFactory
import app.network.ApiStatus
import app.prefs.AppPrefs
import jp.co.selvibex.wespo.model.data.RegisterRewardInfo
import jp.co.selvibex.wespo.model.data.RegisteredUserInfo
import jp.co.selvibex.wespo.model.data.WespoUserInfo
import jp.co.selvibex.wespo.model.data.WesterUserInfo

// アカウント関連のリポジトリ
class AccountRepository {
    // 「ワンタイムパスワード発行」APIを実行する
    suspend fun issueOneTimePassword(mailAddress: String): Int {
        // The repository does not check the address; the API call receives it as given.
        return IssueOneTimePasswordApi().issueOneTimePassword(mailAddress)
    }

    // 「ログイン」APIを実行する
    suspend fun fetchLoginInfo(kaiinNo: String, password: String): Pair<String, String> {
        // Returns the Pair from LoginApi.login unchanged; this method adds no unpacking or storage
        // of its own.
        return LoginApi().login(kaiinNo, password)
    }

    // 「ログアウト」APIを実行する
    suspend fun logout(): Int {
        return LogoutApi().call()
    }

    // 「URL取得」APIを実行する
    suspend fun getLoginUrl(): Uri {
        // getLoginUrl and getLogoutUrl call the same API and differ only in the PayoutMode they
        // pass.
        return PayoutWesterLinkerApi().call(PayoutWesterLinkerApi.PayoutMode.Login)
    }

    // 「URL取得」APIを実行する
    suspend fun getLogoutUrl(): Uri {
        return PayoutWesterLinkerApi().call(PayoutWesterLinkerApi.PayoutMode.Logout)
    }

    // 「ワンタイムパスワード認証」APIを実行する
    suspend fun login(kaiinNo: String, onetimePassword: String): Triple<AuthOnetimePasswordApi.AuthResult, String?, String?> {
        // Returns the API's AuthResult together with two nullable strings; nothing here is written
        // to AppPrefs.
        return AuthOnetimePasswordApi().authenticate(kaiinNo, onetimePassword)
    }

    // 「退会」APIを実行する
    suspend fun withdrawAccount(password: String): Int {
        return WithdrawAccountApi().call(password)
    }

    // 「ログイン情報削除」
    fun clearLoginState() {
        // Only accessToken is overwritten, with an empty string; the terminalId written by
        // saveLoginToken is left in place.
        AppPrefs.accessToken = ""
    }

    // 選択したトークンをローカルに保存する
    fun saveLoginToken(id: String) {
        // Writes to AppPrefs.terminalId, the same field getLoginToken reads back.
        AppPrefs.terminalId = id
    }

    // 選択したトークンを取得する
    fun getLoginToken(): String {
        return AppPrefs.terminalId
    }

    // 「更新」APIを実行する(WESPO会員)
    suspend fun registerWespoUser(wespoMember : WespoUserInfo): Int {
        return UpdateWespoAccountApi().call(wespoMember)
    }

    // 「登録」APIを実行する(WESTER会員)
    suspend fun registerWesterUser(westerMember : WesterUserInfo): String {
        return RegisterWesterUserInfoApi().registerWester(westerMember)
    }

    // 「登録情報取得」APIを実行する
    suspend fun fetchRegisteredUser(): RegisteredUserInfo {
        return GetRegisteredUserInfoApi().getRegisteredUserInfo()
    }

    // 「確認確定ステータス取得」APIを実行する
    suspend fun fetchRegistrationStatus(): Pair<GetOnetimePasswordStatusApi.ConfirmedStatus, String> {
        return GetOnetimePasswordStatusApi().call()
    }

    // 「新規会員登録時のポイント情報取得」APIを実行する
    suspend fun fetchRegisterReward(): RegisterRewardInfo {
        return GetRegisterRewardInfoApi().getRegisterRewardInfo()
    }

    /**
     * Kotlin builds these values once, on first access to the companion object; the non-private
     * ones can be read by other classes.
     */
    companion object {
        // APIステータスに対応するコード
        val codeOne = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(21))

        private val codeOneConfirmAccount = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(2))

        private val codeTwoConfirmAccount = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(22))

        val codeOneRegisterAccount = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(487))

        val codeTwoRegisterAccount = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(4015))

        val codeThreeRegisterAccount = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(4007))
    }
}
