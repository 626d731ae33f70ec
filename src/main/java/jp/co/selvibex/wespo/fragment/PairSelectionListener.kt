/*
 * A (Pair<Int, Int>) -> Unit callback that ignores the pair's second value and keeps no state.
 */
package jp.co.selvibex.wespo.fragment

import app.viewmodel.TopicsViewModel

/**
 * 選択結果の first の値でブックマーク情報を取得する。
 */
internal class PairSelectionListener(
    private val topicsViewModel: TopicsViewModel
) : (Pair<Int, Int>) -> Unit {

    override fun invoke(result: Pair<Int, Int>) {
        topicsViewModel.fetchBookmarkInfo(result.first)
    }
}
