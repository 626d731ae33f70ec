/*
 * Wraps d_2 with a step of 1: emptiness means m() is greater than s(), w tests inclusive
 * membership, and equality treats every empty instance as equal.
 */
package k6

class f_2(start: Int, endInclusive: Int) : d_2(start, endInclusive, 1), c_2<Int> {
    companion object a_2 {
        private val i = f_2(1, 0)

        /**
         * Returns the one shared instance built from (1, 0) rather than a new one.
         */
        fun a(): f_2 = i
    }

    fun y(): Int = m()

    fun x(): Int = s()

    fun w(value: Int): Boolean = m() <= value && value <= s()

    override fun isEmpty(): Boolean = m() > s()

    override fun equals(other: Any?): Boolean {
        if (other is f_2) {
            // Two empty instances are equal whatever their bounds.
            return (isEmpty() && other.isEmpty()) ||
            (m().equals(other.m()) && s().equals(other.s()) )
        }
        return false
    }

    /**
     * Every empty instance hashes to -1, matching equals. If m() gives 2 and s() gives 5, the hash
     * is 31*2+5 = 67.
     */
    override fun hashCode(): Int = if (isEmpty()) -1 else (31 * m() + s())

    override fun toString(): String = "${m()}..${s()}"
}
