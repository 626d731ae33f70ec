/*
 * API response listing topics, reusing TopicsList.Topic for each entry; the list defaults to
 * empty.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

/**
 * マイページ画面のトピックス情報を持ったモデルクラス
 */
class MyPageTopicsList : ApiResponseBase() {
    @SerializedName("topics_list") var topicsList: List<TopicsList.Topic> = emptyList()
}
