package app.util

object ListUtils {
    /** The element at [index], or null when [index] is outside the list. */
    fun <T> getOrNull(list: List<T>, index: Int): T? = list.getOrNull(index)

    /** A list holding [item] alone. */
    fun <T> wrap(item: T): List<T> = listOf(item)

    /** A copy that later changes to [list] do not reach. */
    fun <T> copyOf(list: List<T>): List<T> = list.toList()

    @JvmStatic
    fun <T> emptyList(): List<T> = kotlin.collections.emptyList()
}
