/*
 * Builds one shared OkHttpClient on first use and runs requests through it. Every call gets
 * 30-second timeouts and passes through the connectivity and auth-header interceptors.
 */
package app.network

import app.network.interceptor.AuthHeaderInterceptor
import app.network.interceptor.ConnectivityInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

object HttpClient {

	fun getClient(): OkHttpClient = lazyClient.value

	/**
	 * Blocks the calling thread until the response arrives. It returns the status code and the
	 * full body text, with null when there is no body.
	 */
	suspend fun execute(request: Request): Pair<Int,String?> {
		val response = lazyClient.value.newCall(request).execute()
		val code = response.code
		val json = response.body?.string()
		return code to json
	}

	/**
	 * The default lazy is synchronized, so one client is built on first use and shared by
	 * getClient and execute.
	 */
	private val lazyClient = lazy(ClientFactory)

	private object ClientFactory : () -> OkHttpClient {
		override fun invoke(): OkHttpClient {
			val builder = OkHttpClient.Builder()
			builder.connectTimeout(30, TimeUnit.SECONDS)
			builder.readTimeout(30, TimeUnit.SECONDS)
			builder.writeTimeout(30, TimeUnit.SECONDS)
			builder.callTimeout(30, TimeUnit.SECONDS)
			// With retries off, a failed connection is raised to the caller instead of being
			// retried silently.
			builder.retryOnConnectionFailure(false)
			// Application interceptors run in the order they are added, so the connectivity check
			// runs before the auth header is applied.
			builder.addInterceptor(ConnectivityInterceptor())
			builder.addInterceptor(AuthHeaderInterceptor())
			return builder.build()
		}
	}
}
