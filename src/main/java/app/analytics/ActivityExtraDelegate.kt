package app.analytics

import android.app.Activity
import kotlin.reflect.KProperty

class ActivityExtraDelegate<T> {
  /**
   * Uninitialized separates "not read yet" from null, so an absent extra is cached once.
   */
  private var value: Any? = Uninitialized

  // Reads the intent extra named after the property on first access.
  operator fun getValue(activity: Activity, property: KProperty<*>): T {
    if (value == Uninitialized) {
      value = activity.intent.extras?.get(property.name)
    }
    return value as T
  }

  /**
   * Only replaces the cached value. The intent extras are never written back.
   */
  operator fun setValue(activity: Activity, property: KProperty<*>, value: T) {
    this.value = value
  }

}
