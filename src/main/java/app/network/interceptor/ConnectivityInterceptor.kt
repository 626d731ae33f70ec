/*
 * OkHttp interceptor that throws NoConnectivityException when AppContext reports no network, and
 * otherwise forwards the request unchanged.
 */
package app.network.interceptor

import app.analytics.AppContext
import app.validation.NoConnectivityException
import okhttp3.Interceptor
import okhttp3.Response

class ConnectivityInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!AppContext.isNetworkConnected()) {
            throw NoConnectivityException()
        }

        val builder = chain.request().newBuilder()
        return chain.proceed(builder.build())
    }

}
