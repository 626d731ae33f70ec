/*
 * Typed key-value holder passed to ViewModel initializers; Empty answers every key with null.
 */
package viewmodel.init

/**
 * ViewModel生成時にFactoryへ渡す追加情報
 */
abstract class Extras {
    val map: MutableMap<Key<*>, Any?> = mutableMapOf()

    abstract operator fun <T> get(key: Key<T>): T?

    object Empty : Extras() {
        override fun <T> get(key: Key<T>): T? = null
    }

    interface Key<T>
}
