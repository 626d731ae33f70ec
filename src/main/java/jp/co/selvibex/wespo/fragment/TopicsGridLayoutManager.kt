package jp.co.selvibex.wespo.fragment

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * トピック一覧用の縦2列 StaggeredGridLayoutManager。
 */
class TopicsGridLayoutManager : StaggeredGridLayoutManager(2, VERTICAL)
