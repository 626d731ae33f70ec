package app.api


class ResetPasswordApi : BaseApi() {

    override val apiId: Int
        get() = 19

    override val path: String
        get() = "/api/reset_password"

    /**
     * [クライアント] パスワード再発行APIを呼び出す
     * @param kaiinNo 会員番号
     * @param nickName ニックネーム
     * @param birthday 誕生日
     * @param newPassword 新しいパスワード
     * @param newPasswordConfirm 新しいパスワード（再）
     * @return 結果ステータスコード
     */
    suspend fun resetPassword(
        kaiinNo: String,
        nickName: String,
        birthday: String,
        newPassword: String,
        newPasswordConfirm: String
    ): Int {
        requestJson.put("kaiin_no", kaiinNo)
        requestJson.put("nickname", nickName)
        requestJson.put("birthday", birthday)
        requestJson.put("new_password", newPassword)
        // Both passwords are sent; no match check between them is made here.
        requestJson.put("confirm_password", newPasswordConfirm)
        val response = post()
        // getInt throws JSONException if result_code is missing or not numeric.
        return response.second.getInt("result_code")
    }

}
