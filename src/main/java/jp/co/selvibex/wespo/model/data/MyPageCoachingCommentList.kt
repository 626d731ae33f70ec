/*
 * API response with the coaching comment strings for the my page screen, empty when the key is
 * absent.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

/**
 * マイページ画面のコーチングコメント情報を持ったモデルクラス
 */
class MyPageCoachingCommentList : ApiResponseBase() {
    @SerializedName("coaching_comment_list") var coachingCommentList: List<String> = emptyList()
}
