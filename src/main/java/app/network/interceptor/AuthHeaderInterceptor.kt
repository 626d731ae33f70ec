/*
 * OkHttp interceptor that adds JSON content headers to each request. When the stored access token
 * is non-empty, it also adds a Bearer Authorization header before forwarding the request.
 */
package app.network.interceptor

import jp.co.selvibex.wespo.WespoApplication
import okhttp3.Interceptor
import okhttp3.Response

class AuthHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.addHeader("Content-Type", "application/json;charset=UTF-8")
        builder.addHeader("Accept", "application/json")

        // The token is read from the database on every request.
        val accessToken = WespoApplication.database.userInfoDao.getAccessToken()
        if (!accessToken.isNullOrEmpty()) {
            builder.addHeader("Authorization", "Bearer $accessToken")
        }

        return chain.proceed(builder.build())
    }

}
