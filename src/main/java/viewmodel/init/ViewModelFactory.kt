/*
 * Builds a ViewModel by scanning every registered Initializer for the requested class and calling
 * the matching one with the extras. An unregistered class raises IllegalArgumentException.
 */
package viewmodel.init

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * 登録された初期化関数でViewModelを生成するFactory
 */
class ViewModelFactory(
    private vararg val initializers: Initializer<*>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: Extras
    ): T {
        var candidate: ViewModel? = null
        // 同じクラスが複数登録されている場合は最後の初期化関数の結果が使われる
        initializers.forEach { initializer ->
            if (initializer.modelClass == modelClass) {
                // Every match runs its initializer, so with duplicates the earlier ones still
                // execute before the last result is kept.
                candidate = initializer.initializer(extras) as? ViewModel
            }
        }
        return candidate?.let {
            return it as T
        }
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
