/*
 * Shows a swipeable series of walk-through image pages with a tab-strip page indicator and
 * Skip/Close and Next/Start buttons, then sends the user on when the series is finished or
 * skipped. onCreate builds the pager adapter first so pageCount is known, then creates one custom
 * indicator tab per page, wires the page and button listeners, and observes HomeViewModel streams.
 * proceedAfterWalkThrough picks the exit: close when opened from the menu, otherwise terms of
 * service, the top screen, or an offline-info load whose chain (offlineLoadTriggerView, then
 * loadHomeInfo, then homeInfoView) ends in goToRoot. Back presses step to the previous page rather
 * than leaving at once.
 */
package jp.co.selvibex.wespo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TableLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.adapter.FragmentListPagerAdapter
import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import app.prefs.AppPrefs
import app.repository.RenderingInfoRepository
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.HomeViewModel
import com.google.android.material.tabs.TabLayout
import jp.co.selvibex.wespo.R
import serviceinfo.WalkThroughFragment

class WalkThroughActivity : BaseActivity() {
    companion object {
        /**
         * Does nothing when context is null; the flag is stored under the "isFromMenu" extra key.
         */
        fun start(context: Context?, isFromMenu: Boolean) {
            context ?: return
            val intent = Intent(context, WalkThroughActivity::class.java)
            intent.putExtra("isFromMenu", isFromMenu)
            context.startActivity(intent)
        }
    }

    private lateinit var homeViewModel: HomeViewModel
    /**
     * Set only by setupAdapter and stays 0 until then, so it must run before the tab loop and the
     * listeners use it: 4 pages when opened from the menu, otherwise 5.
     */
    private var pageCount: Int = 0
    private val fromMenuDelegate = ActivityExtraDelegate<Boolean>()
    private val isFromMenu by fromMenuDelegate

    /**
     * Runs first on every exit path, then routes. For example, not from the menu, terms agreed and
     * logged in: loadOfflineInfo is called and the activity stays open until an observer in
     * onCreate calls goToRoot.
     */
    private fun proceedAfterWalkThrough() {
        RenderingInfoRepository().setDisplayMode(6)
        if (isFromMenu) {
            finish()
            overridePendingTransition(R.anim.activity_slide_in_bottom,  R.anim.activity_slide_out_bottom)
        } else if (AppPrefs.isAgreedToTos) {
            if (!homeViewModel.getIsLoggedIn()) {
                TopActivity.start(this)
                overridePendingTransition(
                    R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
                finish()
            } else {
                homeViewModel.loadOfflineInfo()
            }
        } else {
            TermsOfServiceActivity.start(this, false)
            overridePendingTransition(
                R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
            finish()
        }
    }

    /**
     * The initial label is set here because onPageSelected is not called for the page that is
     * shown first.
     */
    private fun setupPagerAndButtons() {
        if (isFromMenu) {
            findViewById<TextView>(R.id.skipOrCloseButton).text = resources.getString(R.string.text_close)
        } else {
            findViewById<TextView>(R.id.skipOrCloseButton).text = resources.getString(R.string.text_skip)
        }
        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Last page check: with 5 pages, position 4 hides Skip/Close and relabels Next as
                // Start or Close.
                if (position == pageCount - 1) {
                    findViewById<TextView>(R.id.skipOrCloseButton).visibility = View.INVISIBLE
                    if (isFromMenu) {
                        findViewById<TextView>(R.id.nextOrStartButton).text = resources.getString(R.string.text_close)
                    } else {
                        findViewById<TextView>(R.id.nextOrStartButton).text = resources.getString(R.string.text_start)
                    }
                } else {
                    // Leaving the last page restores the visibility and labels that the branch
                    // above changed.
                    findViewById<TextView>(R.id.skipOrCloseButton).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.nextOrStartButton).text = resources.getString(R.string.text_next)
                    if (isFromMenu) {
                        findViewById<TextView>(R.id.skipOrCloseButton).text = resources.getString(R.string.text_close)
                    } else {
                        findViewById<TextView>(R.id.skipOrCloseButton).text = resources.getString(R.string.text_skip)
                    }
                }
            }
        })
        findViewById<TextView>(R.id.skipOrCloseButton).setOnClickListener {
            proceedAfterWalkThrough()
        }
        findViewById<TextView>(R.id.nextOrStartButton).setOnClickListener {
            val pager = findViewById<ViewPager>(R.id.pager)
            // Next moves one page forward; on the last page it exits the same way Skip/Close does.
            if (pager.currentItem != pageCount - 1) {
                pager.currentItem = pager.currentItem + 1
            } else {
                proceedAfterWalkThrough()
            }
        }
    }

    /**
     * From the menu the first image is left out, so the pager holds 4 pages. pageCount is read
     * only after every fragment has been added.
     */
    private fun setupAdapter() {
        val adapter = FragmentListPagerAdapter(supportFragmentManager)
        if (!isFromMenu) {
            adapter.addFragment(WalkThroughFragment.newInstance(R.drawable.walk_through1))
        }
        adapter.addFragment(WalkThroughFragment.newInstance(R.drawable.walk_through2))
        adapter.addFragment(WalkThroughFragment.newInstance(R.drawable.walk_through3))
        adapter.addFragment(WalkThroughFragment.newInstance(R.drawable.walk_through4))
        adapter.addFragment(WalkThroughFragment.newInstance(R.drawable.walk_through5))
        findViewById<ViewPager>(R.id.pager).adapter = adapter
        pageCount = adapter.count
    }

    /**
     * Switches the two indicator views inside a tab's custom view; tabs without a custom view are
     * ignored.
     */
    private class TabIndicatorListener: TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {}

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab ?: return
            val customView = tab.customView ?: return
            customView.findViewById<View>(R.id.activeIndicator).visibility = View.INVISIBLE
            customView.findViewById<View>(R.id.inactiveIndicator).visibility = View.VISIBLE
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab ?: return
            val customView = tab.customView ?: return
            customView.findViewById<View>(R.id.activeIndicator).visibility = View.VISIBLE
            customView.findViewById<View>(R.id.inactiveIndicator).visibility = View.INVISIBLE
        }
    }

    /**
     * Finishes this activity after starting RootActivity.
     */
    private fun goToRoot() {
        AnalyticsLogger.syncCardStatusAsync()
        RootActivity.start(this)
        overridePendingTransition(
            R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
        finish()
    }

    /**
     * Always returns true. On page 0 the activity finishes itself; otherwise back moves one page
     * earlier with animation.
     */
    override fun shouldBlockFinish(): Boolean {
        val pager = findViewById<ViewPager>(R.id.pager)
        if (pager.currentItem == 0) {
            finish()
        } else {
            pager.setCurrentItem(pager.currentItem - 1, true)
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walk_through)
        homeViewModel = HomeViewModel.getInstanceFromActivity(this)
        setupAdapter()
        val tabLayout: TabLayout = findViewById(R.id.indicator)
        tabLayout.setupWithViewPager(findViewById(R.id.pager))
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // One custom tab view per page. Tab 0 is marked active by hand because the first selection
        // happens during setupWithViewPager, before TabIndicatorListener is attached.
        for (i in 0 until pageCount) {
            tabLayout.getTabAt(i)?.let { tab ->
                val tabView = inflater.inflate(R.layout.view_walk_through_tab, null)
                tabView.layoutParams =
                    TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT
                    )
                if (i == 0) {
                    tabView.findViewById<View>(R.id.activeIndicator).visibility = View.VISIBLE
                    tabView.findViewById<View>(R.id.inactiveIndicator).visibility = View.INVISIBLE
                }
                tab.customView = tabView
            }
        }
        tabLayout.addOnTabSelectedListener(TabIndicatorListener())
        setupPagerAndButtons()
        // An offline-load trigger leads to loadHomeInfo, and its result on homeInfoView leads to
        // goToRoot.
        homeViewModel.offlineLoadTriggerView.observe(this) {
            homeViewModel.loadHomeInfo()
        }
        homeViewModel.homeInfoView.observe(this) {
            goToRoot()
        }
        // One-time password info also ends in goToRoot.
        homeViewModel.getOnetimePasswordInfo().observe(this) {
            goToRoot()
        }
        // ホーム情報取得系エラーは共通処理
        homeViewModel.observeLoadStateInActivity(this) { state ->
            when (state) {
                null -> return@observeLoadStateInActivity
                LoadState.Loading -> showLoading()
                LoadState.Success -> hideProgress()
                is LoadState.LoadFailure -> super.handleCommonError(state.cause)
                else -> {}
            }
        }
    }

    /**
     * When a dialog's request code equals HomeViewModel.getDefaultPageSize(), the positive button
     * reloads home info; any other code goes to the base handler.
     */
    override fun onPositiveClick(requestCode: Int) {
        when (requestCode) {
            HomeViewModel.getDefaultPageSize() -> {
                homeViewModel.loadHomeInfo()
            }
            else -> super.onPositiveClick(requestCode)
        }
    }
}
