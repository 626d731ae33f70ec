/*
 * Orders RetainedRewardItem entries by retainedRewardId descending, because compareValues receives
 * the arguments swapped.
 */
package app.viewmodel

import java.util.Comparator

import jp.co.selvibex.wespo.model.data.RetainedRewardList.RetainedRewardItem

class RewardIdDescComparator<T> : Comparator<T> {
    override fun compare(o: T, o2: T): Int =
        compareValues((o2 as RetainedRewardItem).retainedRewardId, (o as RetainedRewardItem).retainedRewardId)
}
