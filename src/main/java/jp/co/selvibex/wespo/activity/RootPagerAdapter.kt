/*
 * Supplies the five pages of the root pager: home, coupon list, a ViewCacheFragment at position 2,
 * my page and good deals.
 */
package jp.co.selvibex.wespo.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import jp.co.selvibex.wespo.fragment.CouponListFragment
import jp.co.selvibex.wespo.fragment.HomeFragment
import serviceinfo.GoodDealFragment
import serviceinfo.MyPageFragment

class RootPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int = 5

    /**
     * Builds a new fragment for each position; any position outside 0 to 4 also gets a
     * ViewCacheFragment.
     */
    override fun getItem(position: Int): androidx.fragment.app.Fragment {
        return when (position) {
            0 -> HomeFragment.newInstance()
            1 -> CouponListFragment()
            2 -> RootActivity.ViewCacheFragment()
            3 -> MyPageFragment.newInstance()
            4 -> GoodDealFragment.newInstance()
            else -> RootActivity.ViewCacheFragment()
        }
    }
}
