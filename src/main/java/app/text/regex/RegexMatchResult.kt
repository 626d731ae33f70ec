/*
 * Adapts a Matcher to the MatchResult interface without copying: value and every group are read
 * from the matcher whenever they are accessed, so the matcher's current state decides what they
 * return.
 */
package app.text.regex

import java.util.regex.Matcher

/**
 * [Matcher] の一致結果を [MatchResult] として提供します。
 */
internal class RegexMatchResult(private val matcher: Matcher, private val input: CharSequence) : MatchResult {
    override val value: String
        get() = matchResult.group()

    private val groups: MatchGroupCollection = object : AbstractCollection<MatchGroup?>(), MatchGroupCollection {
        // 暗黙のオーバーライドを避ける
        override operator fun contains(element: MatchGroup?): Boolean = super.contains(element)

        // Group 0, the whole match, is counted on top of groupCount().
        override val size: Int
            get() = matchResult.groupCount() + 1

        override fun isEmpty(): Boolean = false

        override fun iterator(): Iterator<MatchGroup?> = indices.asSequence().map { get(it) }.iterator()

        override fun get(index: Int): MatchGroup? {
            val group = matchResult.groupRange(index)
            // A negative start is treated as a group that did not match, and it yields null.
            if (group.start >= 0) {
                val group_r = matchResult.group(index)
                return MatchGroup(group_r, group)
            } else {
                return null
            }
        }
    }

    private val matchResult: java.util.regex.MatchResult
        get() = matcher
}
