/*
 * Writable Extras. Construction copies another instance's map; set then stores values, and get
 * casts them back to the key's type.
 */
package viewmodel.init

class MutableExtras(
    initialExtras: Extras = Extras.Empty
) : Extras() {

    init {
        this.map.putAll(initialExtras.map)
    }

    override operator fun <T> get(key: Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    operator fun <T> set(key: Key<T>, value: T) {
        map[key] = value
    }
}
