/*
 * Orders RetainedRewardItem entries by expirationAt ascending, so the earliest expiration comes
 * first.
 */
package app.viewmodel

import java.util.Comparator

import jp.co.selvibex.wespo.model.data.RetainedRewardList.RetainedRewardItem

class ExpirationAscComparator<T> : Comparator<T> {
    override fun compare(o: T, o2: T): Int =
        compareValues((o as RetainedRewardItem).expirationAt, (o2 as RetainedRewardItem).expirationAt)
}
