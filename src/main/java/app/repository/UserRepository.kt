/*
 * Forwards user-profile requests for nickname options, point list, nickname send and change, and
 * password reset and change, each to a new API object per call. Two methods, sendNickname and
 * resetPassword, return nothing and drop whatever their API calls produce. The companion object
 * holds codes derived from ApiStatus and one raw ApiStatus value.
 */
package app.repository

import app.api.GetNickNameApi
import app.api.GetPointListApi
import app.api.SendNicknameApi
import app.api.UpdateNicknameApi
import app.api.UpdatePasswordApi
import app.api.ResetPasswordApi
import app.network.ApiResultFactory
import app.network.ApiStatus
import jp.co.selvibex.wespo.model.data.NickName
import jp.co.selvibex.wespo.model.data.ResetPasswordData
import jp.co.selvibex.wespo.model.data.VanishingPointInfo

// ユーザー関連のリポジトリ
class UserRepository {
    // 「ニックネームの選択肢情報を取得する」APIを実行する
    suspend fun fetchNickName(): NickName {
        // The NickName from the API is returned unchanged.
        return GetNickNameApi().fetchNickName()
    }

    // 「ポイントリスト取得」APIを実行する
    suspend fun fetchVanishingPointInfo(): VanishingPointInfo {
        // This is the only method here that fetches point data.
        return GetPointListApi().fetchPointList()
    }

    // 「ニックネーム送信」APIを実行する
    suspend fun sendNickname(email: String, birthday: String?) {
        // The birthday may be null and is passed on as null.
        SendNicknameApi().sendNickname(email, birthday)
    }

    // 「パスワード再設定」APIを実行する
    suspend fun resetPassword(resetData: ResetPasswordData) {
        // orEmpty turns a null birthday into an empty string before the call; the other fields of
        // resetData are passed unchanged.
        ResetPasswordApi().resetPassword(
            kaiinNo = resetData.kaiinNo,
            nickName = resetData.nickname,
            birthday = resetData.birthday.orEmpty(),
            newPassword = resetData.newPassword,
            newPasswordConfirm = resetData.newPasswordConfirm,
        )
    }

    // 「ニックネーム変更」APIを実行する
    suspend fun updateNickname(nickname: String): NickName {
        // Returns the NickName object the API gives back after the change.
        return UpdateNicknameApi().updateNickname(nickname)
    }

    // 「パスワード変更」APIを実行する
    suspend fun updatePassword(
        currentPassword: String,
        newPassword: String,
        confirmPassword: String,
    ): Pair<Int, String> {
        // Calls the invoke operator with all three password strings; this method does not compare
        // them. The API's Pair is returned as is.
        return UpdatePasswordApi()(currentPassword, newPassword, confirmPassword)
    }

    /**
     * codeOne, codeTwo and codeSix are readable from other classes. unknownError is kept as an
     * ApiStatus, not run through codeOf.
     */
    companion object {
        // APIステータスに対応するコード
        val codeOne = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(11))

        val codeTwo = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(19))

        private val codeThree = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(6))

        private val codeFour = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(45))

        private val codeFive = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(29))

        val codeSix = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(20))

        // 想定外エラー
        private val unknownError = ApiStatus.RequestTimeout(63)
    }
}
