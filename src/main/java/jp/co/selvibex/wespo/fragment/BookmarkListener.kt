/*
 * A plain (BookmarkInfo) -> Unit function that can be passed as a callback. It acts only on the
 * view model and HomeFragment it was built with and keeps no state of its own.
 */
package jp.co.selvibex.wespo.fragment

import app.viewmodel.TopicsViewModel
import jp.co.selvibex.wespo.model.data.BookmarkInfo

/**
 * ブックマーク情報取得時のリスナー。
 * ブックマークが存在する場合はリアクションを取得、存在しない場合は保留 URL をクリアする。
 */
internal class BookmarkListener(
    private val topicsViewModel: TopicsViewModel,
    private val fragment: HomeFragment
) : (BookmarkInfo) -> Unit {

    override fun invoke(bookmarkInfo: BookmarkInfo) {
        val bookmark = bookmarkInfo.bookmark
        if (bookmark != null) {
            // The whole bookmark is passed along with its topicsId.
            topicsViewModel.fetchTopicsReaction(bookmark.topicsId, bookmark)
        } else {
            fragment.setPendingTopicsUrl(null)
        }
    }
}
