/*
 * Orders RetainedRewardItem entries newest acquisition first, because acquisitionAt is compared
 * with the arguments swapped.
 */
package app.viewmodel

import java.util.Comparator

import jp.co.selvibex.wespo.model.data.RetainedRewardList.RetainedRewardItem

class AcquisitionDescItemComparator<T> : Comparator<T> {
    override fun compare(o: T, o2: T): Int =
        compareValues((o2 as RetainedRewardItem).acquisitionAt, (o as RetainedRewardItem).acquisitionAt)
}
