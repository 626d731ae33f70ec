/*
 * Base for reward screens that reach their RewardRootActivity host.
 */
package app.velvevo

import jp.co.selvibex.wespo.activity.RewardRootActivity
import serviceinfo.BaseFragment

abstract class RewardBaseFragment : BaseFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Throws when detached or hosted by another activity type.
     */
    protected fun requireRewardRootActivity(): RewardRootActivity = findRewardRootActivity()!!

    protected fun findRewardRootActivity(): RewardRootActivity? = activity as? RewardRootActivity
}
