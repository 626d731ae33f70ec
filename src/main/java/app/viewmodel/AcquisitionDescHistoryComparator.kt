/*
 * Orders RetainedRewardHistory entries newest acquisition first by passing acquisitionAt to
 * compareValues with the arguments swapped.
 */
package app.viewmodel

import java.util.Comparator

import jp.co.selvibex.wespo.model.data.RetainedRewardHistoryList.RetainedRewardHistory

class AcquisitionDescHistoryComparator<T> : Comparator<T> {
    override fun compare(o: T, o2: T): Int =
        compareValues((o2 as RetainedRewardHistory).acquisitionAt, (o as RetainedRewardHistory).acquisitionAt)
}
