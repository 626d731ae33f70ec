/*
 * Property delegate for a Fragment that reads the argument stored under the property's name on the
 * first get, then serves the cached value.
 */
package app.analytics

import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

class BundleProperty<T> {
    private var cachedValue: Any? = Uninitialized

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        if (cachedValue == Uninitialized) {
            // A missing argument is cached as null and is not read again; setValue replaces the
            // cache without writing to the arguments.
            cachedValue = thisRef.arguments?.get(property.name)
        }

        return cachedValue as T
    }

    operator fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        cachedValue = value
    }
}
