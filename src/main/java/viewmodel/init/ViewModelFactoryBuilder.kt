/*
 * Collects initializers in call order and hands them to a ViewModelFactory. Since the factory
 * keeps the last match, a later addInitializer for the same class overrides an earlier one.
 */
package viewmodel.init

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class ViewModelFactoryBuilder {
    private val initializers: MutableList<Initializer<*>> = mutableListOf()

    /** 初期化用関数追加 */
    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: (extras: Extras) -> T
    ) {
        initializers.add(Initializer(clazz.java,initializer))
    }

    /**factory作成*/
    fun build(): ViewModelProvider.Factory {
        // build copies the list into an array, so initializers added afterwards do not reach a
        // factory that is already built.
        return ViewModelFactory(*initializers.toTypedArray())
    }
}
