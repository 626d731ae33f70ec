/*
 * Posts a QR-reward lookup directly through OkHttp, without the BaseApi request path, and turns
 * the HTTP status and result_code into either a QrReadResult or a thrown exception. One in-flight
 * Call is kept in companion state. That lets cancelRequest stop it and lets fetchQrResult skip a
 * second post while one is executing. The finally block clears that state once the call ends.
 * Validation errors, exchange-reward errors and other statuses each map to their own exception
 * type.
 */
package app.api

import app.analytics.GsonProvider
import app.util.Logger
import app.network.ApiStatus
import app.network.HttpClient
import app.network.value
import app.config.ApiConfig
import app.repository.AccountRepository
import app.validation.ApiErrorResponse
import app.validation.ApiException
import app.validation.ExchangeRewardApiException as ApiExchangeRewardException
import app.validation.InputError as InvalidForm
import jp.co.selvibex.wespo.model.data.ApiResponseBase
import jp.co.selvibex.wespo.model.data.QrReadResult
import jp.co.selvibex.wespo.model.data.ServerValidationError
import jp.co.selvibex.wespo.model.data.convertValidationErrorToInvalidForm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class GetQrResultApi  {
    companion object {
        /**
         * Runs on the IO dispatcher because call.execute() blocks the thread until the reply
         * arrives.
         */
        suspend fun fetchQrResult(kaiinInfoRewardId: Int): QrReadResult? = withContext<QrReadResult?>(Dispatchers.IO) {

            var result: QrReadResult? = null
            // サーバーへPOSTする
            if (activeCall == null || !activeCall!!.isExecuted()) {

                val json = JSONObject()
                // パラメータ
                json.put("version", "5.4.1")
                json.put("os", "1")
                // The terminal_id field carries the login token read from a fresh
                // AccountRepository.
                json.put("terminal_id", AccountRepository().getLoginToken())
                json.put("kaiin_info_reward_id", kaiinInfoRewardId)

                // POST
                val request = Request.Builder()
                        .url(ApiConfig.baseUrl + "/api/get_qr_result")
                        .post(json.toString().toRequestBody(BaseApi.getJsonMediaType()))
                        .build()


                val call = HttpClient.getClient().newCall(request)
                // Stored before execute so that cancelRequest can reach this call while it blocks.
                activeCall = call

                val responsePair = try {
                    val response = call.execute()
                    Pair(response.code, response.body?.string())
                } catch (e: Exception) {
                    // Timeout and interruption failures are reported as an ApiException with HTTP
                    // status 408 and the service-stop code; any other exception is rethrown
                    // unchanged.
                    if (e is java.net.SocketTimeoutException || e is okhttp3.internal.http2.ConnectionShutdownException || e is java.io.InterruptedIOException) {
                        Logger.log(e)
                        Logger.log("InterruptedIOException may be timeout")
                        throw ApiException(ApiStatus.value(408, serviceStopErrorCode), serviceStopErrorCode)
                    } else throw e

                } finally {
                    // Cleared once the call ends, so the next fetch can post again.
                    if (activeCall === call) activeCall = null
                }
                val status = responsePair.first
                val resultJson = responsePair.second

                when (status) {
                    200 -> {
                        val jsonObject = JSONObject(resultJson ?: "")
                        val apiStatus = ApiStatus.value(status, jsonObject.optInt("result_code"))
                        val resultInfo =
                                jsonObject.optJSONObject("result_info")
                        when (apiStatus) {
                            // These result codes all count as a readable reply; they go on to the
                            // validation check below and, if that passes, are parsed as a
                            // QrReadResult.
                            ApiStatus.Status200Code0,
                            ApiStatus.Status200Code20,
                            ApiStatus.Status200Code37,
                            ApiStatus.Status200Code4006,
                            ApiStatus.Status200Code4005,
                            ApiStatus.Status200Code4010-> {
                                // A missing errors key is treated as an empty array, so a reply
                                // without it goes straight to the code-20 check.
                                val errorArray = jsonObject.optJSONArray("errors") ?: JSONArray()
                                val errors: MutableList<InvalidForm> = run {
                                    val invalidForms = ArrayList<InvalidForm>()
                                    for (i in 0 until errorArray.length()) {
                                        val jsonObj = errorArray.getJSONObject(i)

                                        // getInt and getString throw if an error entry lacks
                                        // input_id, error_code or error_message.
                                        val inputId = jsonObj.getInt("input_id")
                                        val errorCode = jsonObj.getInt("error_code")
                                        val errorMessage = jsonObj.getString("error_message")
                                        val error = ServerValidationError()
                                        error.inputId = inputId
                                        error.errorCode = errorCode
                                        error.errorMessage = errorMessage

                                        invalidForms.add(convertValidationErrorToInvalidForm(error))
                                    }
                                    invalidForms
                                }
                                // Any server validation error wins over the result code and is
                                // thrown as ApiErrorResponse carrying the converted forms.
                                if (!errors.isEmpty()) {
                                    throw ApiErrorResponse(errors)
                                }
                                // Code 20 fails even with no errors listed: result_code 20 and an
                                // empty errors array throws ApiErrorResponse with an empty list.
                                if(apiStatus == ApiStatus.Status200Code20){
                                    throw ApiErrorResponse(emptyList())
                                }

                                // Only this path sets result, so a normal return is non-null
                                // unless Gson itself yields null.
                                result = GsonProvider.gsonInstance.fromJson(jsonObject.toString(), QrReadResult::class.java)
                            }

                            // Codes 4100 to 4103 carry exchange_reward_error; result_info and that
                            // object are both parsed and thrown together as an exchange-reward
                            // exception.
                            ApiStatus.Status200Code4100,
                            ApiStatus.Status200Code4101,
                            ApiStatus.Status200Code4102,
                            ApiStatus.Status200Code4103-> {
                                val resultInfoModel =
                                        GsonProvider.gsonInstance.fromJson(resultInfo?.toString() ?: "", ApiResponseBase.ResultInfo::class.java)
                                val exchangeRewardErrorData = jsonObject.optJSONObject("exchange_reward_error")
                                val exchangeRewardError = GsonProvider.gsonInstance.fromJson(exchangeRewardErrorData?.toString() ?: "", ApiExchangeRewardException.ExchangeRewardError::class.java)
                                Logger.log("resultInfo:$resultInfoModel")
                                throw ApiExchangeRewardException(
                                        apiStatus,
                                        serviceStopErrorCode,
                                        resultInfoModel,
                                        exchangeRewardError

                                )
                            }
                            else -> {
                                // Any other 200 result code is thrown as an ApiException with the
                                // parsed result_info attached.
                                val resultInfoModel =
                                        GsonProvider.gsonInstance.fromJson(resultInfo?.toString() ?: "", ApiResponseBase.ResultInfo::class.java)
                                Logger.log("resultInfo:$resultInfoModel")
                                throw ApiException(apiStatus, serviceStopErrorCode, resultInfoModel)
                            }
                        }
                    }

                    // Unlike the timeout path, a 408 reply is thrown without the separate
                    // service-stop argument.
                    408 ->
                        throw ApiException(ApiStatus.value(408, serviceStopErrorCode))

                    else ->
                        throw ApiException(ApiStatus.value(status, serviceStopErrorCode))
                }
            }
            // Reaches here with null only when the post was skipped.
            return@withContext result
        }

        /**
         * Cancels the stored call, if any, and clears the slot at once so that a following fetch
         * may post.
         */
        fun cancelRequest() {
            activeCall?.cancel()
            activeCall = null
        }

        /**
         * Shared by every caller of the companion; it holds only the most recently started call.
         */
        private var activeCall: Call? = null

        /**
         * Passed as the code for timeout and non-200 statuses and as the extra argument to every
         * ApiException built here.
         */
        private val serviceStopErrorCode = BaseApi.ApiError.ServiceStopError.code
    }
}
