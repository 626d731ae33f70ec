package app.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the app's repositories switch to.
 */
object AppDispatchers {
    fun io(): CoroutineDispatcher = Dispatchers.IO
}
