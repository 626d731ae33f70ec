/*
 * Requests one page of my-page topics by putting the page number in requestJson, posting it, and
 * letting Gson map the reply onto MyPageTopicsList.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.MyPageTopicsList

class MyPageTopicsListApi : BaseApi() {

    /**
     * The id is taken from the ServiceApiId entry, not from a literal as in the other request
     * classes here.
     */
    override val apiId: Int
        get() = ServiceApiId.MyPageTopicsListApi.code

    override val path: String
        get() = "/api/get_mypage_topics_list"

    /**
     * マイページのトピックリストを取得する
     * @param page ページ
     * @return MyPageTopicsList
     */
    suspend fun fetchTopicsList(
        page: Int
    ): MyPageTopicsList {
        requestJson.put("page", page)
        val response = post()
        return GsonProvider.gson().fromJson<MyPageTopicsList>(
            response.second.toString(),
            MyPageTopicsList::class.java
        )
    }
}
