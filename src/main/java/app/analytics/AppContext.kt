/*
 * Keeps a Context passed to init and uses it to report whether the active network has
 * capabilities; init must run first, because reading the unset lateinit field throws.
 */
package app.analytics

import android.content.Context
import android.net.ConnectivityManager

class AppContext {
    companion object {

        private lateinit var appContext: Context

        fun init(context: Context) {
            appContext = context
        }

        fun isNetworkConnected(): Boolean {
            val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork
            val net = connectivityManager.getNetworkCapabilities(network)
            return net != null
        }
    }
}
