/*
 * Nests each subclass layout inside a scrolling container and base frame, then drives the toolbar
 * from the scroll position. Views are looked up by id through findViewCached, which remembers each
 * found view in viewCache. On the first scroll event, state-list animators are loaded onto the
 * toolbar, title and icon. Every later event sets their activated state against two thresholds,
 * which the animators react to, and reaching the bottom calls the onScrollEnd hook.
 */
package app.base

import android.animation.AnimatorInflater
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.core.widget.NestedScrollView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.BaseActivity
import jp.co.selvibex.wespo.view.WespoToolbar

/**
 * 内部で NestedScrollView を使用しており、表示内容より画面が狭いときにスクロールするツールバー付きのアクティビティ
 *
 * ## スクロール量による処理の切り替え
 *
 * スクロール量に応じて数種類の処理を切り替える
 *
 * - トリガーとなるタイミング
 *   - [スクロール終了][onScrollEnd]
 *   - [ツールバーに影を付ける閾値到達][toolbarThreshold]
 *   - ツールバーのアイコンとテキストをフェードイン/フェードアウトさせる閾値到達
 */
@SuppressLint("Registered")
abstract class ScrollingToolbarActivity : BaseActivity(), WespoToolbar.OnToolbarActionListener {

  /**
   * A found view is stored on its first lookup and never evicted; a missed id stores nothing, so
   * it is searched again on the next call.
   */
  val viewCache = mutableMapOf<Int, View>()

  private var animationsReady = false

  /**
   * At 1 the toolbar activates as soon as the content leaves the top, for example at scrollY 1.
   */
  private var toolbarThreshold = 1

  /**
   * These getters cast the lookup result to a non-null type, so they throw if the id is missing
   * from the built layout.
   */
  private val requireToolbar: WespoToolbar
    get() = findViewCached(ViewIds.toolbar) as WespoToolbar

  private val requireTitle: TextView
    get() = findViewCached(ViewIds.toolbarTitle) as TextView

  private val requireIcon: ImageView
    get() = findViewCached(ViewIds.toolbarIcon) as ImageView

  private val requireScrollView: NestedScrollView
    get() = findViewCached(ViewIds.scrollView) as NestedScrollView

  override fun initBaseViews() {
    super.initBaseViews()

    // ツールバーの高さより少し手前でタイトルとアイコンを切り替える
    val contentThreshold = resources.getDimensionPixelSize(R.dimen.height_toolbar) -
        resources.getDimensionPixelSize(R.dimen.margin_8dp)
    // For example, a 168px toolbar height and a 24px margin switch the title and icon at scrollY
    // 144.
    requireScrollView.apply {
      setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->

        if (!animationsReady) {
          // The animators are attached on the first scroll event, before the first change to the
          // activated states.
          setupToolbarAnimators()
          animationsReady = true
        }

        requireToolbar.isActivated = scrollY >= toolbarThreshold
        requireTitle.isActivated = scrollY >= contentThreshold
        requireIcon.isActivated = scrollY >= contentThreshold

        // This runs on every scroll event while the view is at the bottom, so onScrollEnd can fire
        // repeatedly.
        if (!canScrollVertically(1)) {
          // 下端に到着
          onScrollEnd()
        }
      })
    }

    requireToolbar.setListener(this)
  }

  @CallSuper
  @SuppressLint("InflateParams")
  override fun setContentView(layoutResId: Int) {
    val inflater = LayoutInflater.from(this)

    // The layouts are inflated without a parent, so each root's own layout params are not applied.
    val scrollingLayout = inflater.inflate(R.layout.activity_base_scrolling, null)
    scrollingLayout
        .findViewById<ViewGroup>(R.id.scrollingViewContainer)
        .addView(inflater.inflate(layoutResId, null))

    val frameLayout = inflater.inflate(R.layout.activity_base, null)
    frameLayout
        .findViewById<ViewGroup>(R.id.subActivityContainer)
        .addView(scrollingLayout)

    super.setContentView(frameLayout)
  }

  fun findViewCached(id: Int): View? = viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }

  override fun onNavClick() {
    finish()
  }

  override fun onActTextClick() {
    // override if needed
  }

  open fun onScrollEnd() {
    // override if needed
  }

  private fun setupToolbarAnimators() {
    requireToolbar.stateListAnimator =
        AnimatorInflater.loadStateListAnimator(this, R.animator.toolbar_elevation)

    requireTitle.stateListAnimator =
        AnimatorInflater.loadStateListAnimator(this, R.animator.toolbar_contents_alpha)

    requireIcon.stateListAnimator =
        AnimatorInflater.loadStateListAnimator(this, R.animator.toolbar_contents_alpha)
  }


  /**
   * Moves relative to the current offset, while scrollContentTo sets an absolute one; either
   * change fires the scroll listener above.
   */
  fun scrollContentBy(x: Int, y: Int) {
    requireScrollView.scrollBy(x, y)
  }

  fun scrollContentTo(x: Int, y: Int) {
    requireScrollView.scrollTo(x, y)
  }

  fun setToolbarNavIcon(resId: Int) {
    requireToolbar.setNavIcon(resId)
  }

  fun setToolbarTitleRes(resId: Int) {
    requireToolbar.setTitle(getString(resId))
  }

  fun setToolbarTitle(title: String) {
    requireToolbar.setTitle(title)
  }
}
