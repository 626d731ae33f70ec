/*
 * Pairs a ViewModel class with the function that builds it from Extras.
 */
package viewmodel.init

import androidx.lifecycle.ViewModel

class Initializer<T : ViewModel>(
    val modelClass: Class<T>,
    val initializer: (Extras) -> T
)
