package util.random

import java.io.Serializable
import platform.Platforms

abstract class Random2 {
    abstract fun nextBits(byteCount: Int): Int
    abstract fun nextRaw(): Int
    open fun nextInt(origin: Int, bound: Int): Int {
        RandomUtils.checkRange(origin, bound)
        val size = bound - origin
        var res: Int
        // A range of exactly 2^31 wraps bound - origin to Int.MIN_VALUE, which the power-of-two
        // test also accepts.
        if (size > 0 || size == Int.MIN_VALUE) {
            if ((-size and size) == size) {
                // power-of-two size: take just the needed bits
                res = nextBits(RandomUtils.log2(size))
            } else {
                // retry while the value falls into the incomplete last block
                do {
                    // The shift keeps r in 0..Int.MAX_VALUE; the loop test overflows negative only
                    // when r is in the last partial block.
                    val r = nextRaw().ushr(1)
                    res = r % size
                } while (r - res + (size - 1) < 0)
            }
        } else {
            // the range does not fit into an Int: draw until the value lies inside it
            var r: Int
            // Here size exceeds 2^31, so more than half of all Int values fall inside the range
            // and few draws are expected.
            do {
                r = nextRaw()
            } while (origin > r || r >= bound)
            return r
        }
        return origin + res
    }

    /**
     * The companion lets callers use Random2 itself as a generator, forwarding every call to the
     * platform default.
     */
    companion object DefaultRandom : Random2(), Serializable {
        private val defaultInstance: Random2 = Platforms.current.defaultRandom()
        override fun nextBits(byteCount: Int): Int = defaultInstance.nextBits(byteCount)
        override fun nextRaw(): Int = defaultInstance.nextRaw()
        override fun nextInt(origin: Int, bound: Int): Int =
                defaultInstance.nextInt(origin, bound)
    }
}
