/*
 * Supplies a ViewPager with fragments by position from a list that only grows through addFragment.
 * The page count is the number of fragments added, and pages appear in the order they were added.
 */
package app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import serviceinfo.BaseFragment

/**
 * フラグメントをリストで受け取るPagerAdapter
 */

class FragmentListPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragmentList: ArrayList<BaseFragment> = arrayListOf()

    override fun getCount(): Int = fragmentList.size

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    fun addFragment(fragment: BaseFragment) {
        fragmentList.add(fragment)
    }
}
