/*
 * Looks up addresses for a zip code with a plain GET on the IO dispatcher, and turns a failed
 * request, a non-200 status or a non-Ok status in the body into an exception.
 */
package app.api

import app.analytics.GsonProvider
import app.config.ApiConfig
import app.util.Logger
import app.network.HttpClient
import jp.co.selvibex.wespo.model.data.ZipCloudResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

class ZipCloudApi {
    suspend fun searchByZipcode(zipcode: String): List<ZipCloudResponse.Address> {
        return withContext(Dispatchers.IO) {
            val url = "${ApiConfig.zipCloudUrl}?zipcode=${zipcode}"
            val request = Request.Builder()
                .url(url)
                .build()
            // Only failures of the request itself are logged here
            val (statusCode, body) = try {
                HttpClient.execute(request)
            } catch (e: Exception) {
                Logger.e(e, "unexpected error occurred url:${url}")
                // Rethrowing after logging hands the original exception on to the caller.
                throw e
            }
            if (statusCode != 200) {
                throw Exception("httpStatusCode:${statusCode} url:${url}")
            }
            val data = GsonProvider.gson.fromJson(body, ZipCloudResponse::class.java)
            if (data.status != ZipCloudResponse.Companion.Status.Ok.rawValue) {
                throw Exception("status:${data.status} msg:${data.message} url:${url}")
            }
            // A null address list with an Ok status becomes an empty list.
            data.addresses ?: listOf()
        }
    }

    companion object
}
