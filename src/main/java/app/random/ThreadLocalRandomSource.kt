/*
 * Supplies random numbers from the calling thread's own ThreadLocalRandom, so threads never share
 * a single generator's state.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import util.random.RandomBase

class ThreadLocalRandomSource: RandomBase() {

  override fun getRandom(): Random {
    return ThreadLocalRandom.current()
  }

  override fun nextInt(from: Int, until: Int): Int {
    // until is exclusive, so nextInt(0, 3) yields 0, 1 or 2; from >= until throws
    // IllegalArgumentException.
    return ThreadLocalRandom.current().nextInt(from, until)
  }

}
