package jp.co.selvibex.wespo.model.data

import java.io.Serializable

// リセットパスワードデータ
class ResetPasswordData : Serializable {

    // 会員番号
    var kaiinNo: String = ""

    // 新しいパスワード
    var newPassword: String = ""

    // 誕生日
    var birthday: String? = ""

    // ニックネーム
    var nickname: String = ""

    // 新しいパスワード(確認用)
    var newPasswordConfirm: String = ""

}
