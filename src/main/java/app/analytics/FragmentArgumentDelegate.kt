package app.analytics

import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

class FragmentArgumentDelegate<T> {
  /**
   * Uninitialized separates "not read yet" from null, so an absent argument is cached once.
   */
  private var value: Any? = Uninitialized

  // Reads the fragment argument named after the property on first access.
  operator fun getValue(fragment: Fragment, property: KProperty<*>): T {
    if (value == Uninitialized) {
      value = fragment.arguments?.get(property.name)
    }
    return value as T
  }

  /**
   * Only replaces the cached value. Fragment arguments are never written back.
   */
  operator fun setValue(fragment: Fragment, property: KProperty<*>, value: T) {
    this.value = value
  }

}
