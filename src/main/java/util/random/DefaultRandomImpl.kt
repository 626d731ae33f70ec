/*
 * Supplies RandomBase with the java.util.Random that ImplStorage.get returns on each access.
 */
package util.random

import java.util.Random

internal class DefaultRandomImpl : RandomBase() {
    private val implStorage = ImplStorage()

    override val impl: Random
        get() = implStorage.get()
}
