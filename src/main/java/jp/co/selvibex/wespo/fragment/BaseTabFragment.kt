package jp.co.selvibex.wespo.fragment

import jp.co.selvibex.wespo.activity.RootActivity

/**
 * A page of RootActivity's tab pager. It reaches the root screen that hosts the pager for covers,
 * paddings and back handling.
 */
abstract class BaseTabFragment : BaseFragment() {

    protected fun mainScreen(): RootActivity = rootActivity()
}
