/*
 * Base for the JSON POST endpoints: each subclass supplies a path and an apiId, adds its fields to
 * the shared request JSON, then calls post. post serializes that JSON and sends it to
 * ApiConfig.baseUrl plus the path through HttpClient on the IO dispatcher. It then maps the HTTP
 * status and result_code into an ApiStatus. Only a short set of 200 statuses returns the parsed
 * body. Every other outcome is thrown as an exception carrying server validation errors,
 * exchange-reward details or result_info.
 */
package app.api

import app.analytics.GsonProvider
import app.config.ApiConfig
import app.util.Logger
import app.network.ApiStatus
import app.network.HttpClient
import app.network.resultFor
import app.repository.AccountRepository
import app.validation.ApiErrorResponse
import app.validation.ApiException as ApiResponseException
import app.validation.ExchangeRewardApiException
import app.validation.InputError as FormValidatorError
import jp.co.selvibex.wespo.model.data.ApiResponseBase
import jp.co.selvibex.wespo.model.data.ServerValidationError
import jp.co.selvibex.wespo.model.data.convertValidationErrorToInvalidForm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http2.ConnectionShutdownException
import org.json.JSONArray
import org.json.JSONObject
import java.io.InterruptedIOException
import java.net.SocketTimeoutException

abstract class BaseApi {
    private val requestBuilder = Request.Builder()
    /**
     * Every request starts with version, os and the stored login token under terminal_id. Subclass
     * methods put their keys into this same object, so keys set by earlier calls on one instance
     * stay in later bodies.
     */
    @JvmField protected val requestJson = JSONObject().apply {
        put("version", "5.4.1")
        put("os", "1")
        put("terminal_id", AccountRepository().getLoginToken())
    }

    abstract val path: String

    abstract val apiId: Int

    /**
     * Returns the field itself, so callers mutate it in place before calling post.
     */
    fun getRequestJson(): JSONObject {
        return requestJson
    }

    /**
     * The body is built from the request JSON at call time, so every put must happen before post.
     */
    suspend fun post(): Pair<ApiStatus, JSONObject> {
        val json: String = getRequestJson().toString()
        val request: Request = requestBuilder
            .url(ApiConfig.baseUrl + path)
            .post(json.toRequestBody(getJsonMediaType()))
            .build()
        return execute(request)
    }

    private suspend fun execute(request: Request): Pair<ApiStatus, JSONObject> = withContext(Dispatchers.IO) {
        val rawResponse = try {
            HttpClient.execute(request)
        } catch (e: Exception) {
            // Timeouts, shut-down connections and interrupted I/O are all reported as a 408 status
            // for this apiId. Any other exception propagates unchanged.
            if (e is SocketTimeoutException ||
                e is ConnectionShutdownException ||
                e is InterruptedIOException) {
                Logger.error(e)
                Logger.debug("InterruptedIOException may be timeout")
                throw ApiResponseException(resultFor(408, apiId), apiId)
            }
            throw e
        }
        val httpStatusCode: Int = rawResponse.first
        val responseString = rawResponse.second
        Logger.debug("for debug breakpoint httpStatusCode:" + httpStatusCode)
        when (httpStatusCode) {
            200 -> {
                // A 200 body must be a JSON object with an integer result_code, otherwise parsing
                // throws JSONException.
                val jsonObject = JSONObject(responseString)
                val resultCode = jsonObject.getInt("result_code")
                // resultInfoがない場合の対処
                val resultInfoJson = jsonObject.optJSONObject("result_info")
                // resultFor combines the HTTP status and result_code into the ApiStatus that the
                // branches below test.
                val apiStatus = resultFor(httpStatusCode, resultCode)
                // These six statuses are the accepted ones. Entries in errors are converted to
                // form errors and thrown. Otherwise the body is returned, except for
                // Status200Code20, which throws with an empty list.
                if (apiStatus == ApiStatus.Status200Code0 || apiStatus == ApiStatus.Status200Code20 ||
                    apiStatus == ApiStatus.Status200Code37 || apiStatus == ApiStatus.Status200Code4006 ||
                    apiStatus == ApiStatus.Status200Code4005 || apiStatus == ApiStatus.Status200Code4010) {
                    var validationError = mutableListOf<FormValidatorError>()
                    // A missing errors array counts as empty. Each entry must have an integer
                    // input_id, an integer error_code and a string error_message, or the loop
                    // throws.
                    val errors = jsonObject.optJSONArray("errors") ?: JSONArray()
                    for (i in 0 until errors.length()) {
                        val error = errors.getJSONObject(i)
                        val inputId = error.getInt("input_id")
                        val errorCode = error.getInt("error_code")
                        val errorMessage = error.getString("error_message")
                        validationError.add(convertValidationErrorToInvalidForm(ServerValidationError().apply {
                            this.inputId = inputId
                            this.errorCode = errorCode
                            this.errorMessage = errorMessage
                        }))
                    }

                    // Validation errors are checked first, so a Status200Code20 reply that carries
                    // errors throws with that list instead of an empty one.
                    if (validationError.isNotEmpty())
                        throw ApiErrorResponse(validationError)

                    if (apiStatus == ApiStatus.Status200Code20)
                        throw ApiErrorResponse(emptyList())

                    return@withContext Pair(
                        apiStatus,
                        jsonObject
                    )
                }
                // These four statuses throw ExchangeRewardApiException carrying both result_info
                // and the separate exchange_reward_error object, each parsed with Gson.
                if (apiStatus == ApiStatus.Status200Code4100 || apiStatus == ApiStatus.Status200Code4101 ||
                    apiStatus == ApiStatus.Status200Code4102 || apiStatus == ApiStatus.Status200Code4103
                ) {
                    val gson = GsonProvider.createGson()
                    val resultInfo =
                        gson.fromJson(
                            resultInfoJson?.toString() ?: "",
                            ApiResponseBase.ResultInfo::class.java
                        )
                    // exchange_reward_errorを別でパースさせる
                    var exchangeReward = jsonObject.optJSONObject("exchange_reward_error")?.toString() ?: ""
                    val exchangeRewardError =
                        GsonProvider.createGson().fromJson(exchangeReward, ExchangeRewardApiException.ExchangeRewardError::class.java)
                    Logger.debug("resultInfo:" + resultInfo)
                    throw ExchangeRewardApiException(apiStatus, apiId, resultInfo, exchangeRewardError)
                }
                // Any other 200 status throws the general exception with result_info parsed from
                // the body.
                val gson = GsonProvider.createGson()
                val resultInfo =
                    gson.fromJson(
                        resultInfoJson?.toString() ?: "",
                        ApiResponseBase.ResultInfo::class.java
                    )
                Logger.debug("resultInfo:" + resultInfo)
                throw ApiResponseException(apiStatus, apiId, resultInfo)
            }
            // A 408 reply is mapped with apiId, the same way as a caught timeout.
            408 -> {
                val status = resultFor(408, apiId)
                throw ApiResponseException(status, apiId)
            }
            else -> {
                // Other HTTP codes are mapped by status alone, without passing apiId to resultFor.
                val status = resultFor(httpStatusCode)
                throw ApiResponseException(status, apiId)
            }
        }
    }

    companion object {
        /**
         * Parsed once in the companion and shared by every request.
         */
        private val jsonMediaType = "application/json; charset=utf-8".toMediaType()
        fun getJsonMediaType(): MediaType {
            return jsonMediaType
        }
    }

    /**
     * Sealed set of three error objects, each fixing its numeric code at construction.
     */
    sealed class ApiError(val code: Int) {
        object GeneralError : ApiError(5000)
        object MaintenanceError : ApiError(5300)
        object ServiceStopError : ApiError(5301)
    }
}
