/*
 * Orders RetainedRewardItem entries by retainedRewardId ascending, the smallest id first, using
 * compareValues.
 */
package app.viewmodel

import java.util.Comparator

import jp.co.selvibex.wespo.model.data.RetainedRewardList.RetainedRewardItem

class RewardIdAscComparator<T> : Comparator<T> {
    override fun compare(o: T, o2: T): Int =
        compareValues((o as RetainedRewardItem).retainedRewardId, (o2 as RetainedRewardItem).retainedRewardId)
}
