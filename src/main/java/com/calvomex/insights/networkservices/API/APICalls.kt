/*
 * Wraps the Retrofit service so every call is queued asynchronously and reports back through an
 * APICallBack. answer() turns Retrofit's response or failure into onSuccess or onError. Callbacks
 * are posted to the main looper's handler, so they run on the main thread. Every instance builds
 * its own service but shares one OkHttp client.
 */
package com.calvomex.insights.networkservices.API

import android.os.Handler
import android.os.Looper
import api.ApiService
import com.calvomex.insights.networkservices.requests.AppDeviceTokenRequest
import com.calvomex.insights.networkservices.requests.AttributeRequest
import com.calvomex.insights.networkservices.requests.EventRequest
import com.calvomex.insights.networkservices.requests.SetIdentificationRequest
import com.calvomex.insights.networkservices.requests.SetIdentificationRequestForLogin
import com.calvomex.insights.networkservices.responses.AddDeviceTokenResponse
import com.calvomex.insights.networkservices.responses.AddEventResponse
import com.calvomex.insights.networkservices.responses.AttributeListResponse
import com.calvomex.insights.networkservices.responses.BrandVerificationResponse
import com.calvomex.insights.networkservices.responses.EventListResponse
import com.calvomex.insights.networkservices.responses.FeatureResponse
import com.calvomex.insights.networkservices.responses.PostAttributeResponse
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend calls. Each answers on the main thread: onSuccess with the parsed body of a 2xx
 * answer, onError with a message for any other answer or a failure. The backend's address is the
 * system property "calvomex.baseUrl" (default http://127.0.0.1:8080/).
 */
class APICalls {
    /**
     * The base URL is read once, when the instance is built; Retrofit rejects a base URL that does
     * not end with "/".
     */
    private val service: ApiService = Retrofit.Builder()
        .baseUrl(System.getProperty("calvomex.baseUrl", "http://127.0.0.1:8080/")!!)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(ApiService::class.java)

    /**
     * Each method only enqueues and returns at once; the answer comes later through the callback.
     */
    fun getData(headers: Map<String, String>, callBack: APICallBack<BrandVerificationResponse>) =
        service.getData(headers).enqueue(answer(callBack))

    fun postIdentification(headers: Map<String, String>, request: SetIdentificationRequest, callBack: APICallBack<BrandVerificationResponse>) =
        service.postIdentification(headers, request).enqueue(answer(callBack))

    fun postIdentificationForLogin(
        headers: Map<String, String>,
        request: SetIdentificationRequestForLogin,
        callBack: APICallBack<BrandVerificationResponse>
    ) = service.postIdentificationForLogin(headers, request).enqueue(answer(callBack))

    fun getEventList(headers: Map<String, String>, callBack: APICallBack<EventListResponse>) =
        service.getEventList(headers).enqueue(answer(callBack))

    fun getAttributeList(headers: Map<String, String>, callBack: APICallBack<AttributeListResponse>) =
        service.getAttributeList(headers).enqueue(answer(callBack))

    fun getFeatures(headers: Map<String, String>, callBack: APICallBack<FeatureResponse>) =
        service.getFeatures(headers).enqueue(answer(callBack))

    fun postEvent(headers: Map<String, String>, request: EventRequest, callBack: APICallBack<AddEventResponse>) =
        service.postEvent(headers, request).enqueue(answer(callBack))

    fun postAttribute(headers: Map<String, String>, request: AttributeRequest, callBack: APICallBack<PostAttributeResponse>) =
        service.postAttribute(headers, request).enqueue(answer(callBack))

    fun postDeviceToken(headers: Map<String, String>, request: AppDeviceTokenRequest, callBack: APICallBack<AddDeviceTokenResponse>) =
        service.postDeviceToken(headers, request).enqueue(answer(callBack))

    /**
     * Each call gets its own adapter around the caller's callback.
     */
    private fun <T> answer(callBack: APICallBack<T>) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // isSuccessful covers codes 200 to 299; a 2xx answer with no body, such as 204, calls
            // onSuccess(null).
            if (response.isSuccessful) {
                callBack.onSuccess(response.body())
            } else {
                // A 401 answer with body "bad key" gives "HTTP 401 bad key"; with no error body
                // the message ends in a space.
                callBack.onError("HTTP ${response.code()} ${response.errorBody()?.string().orEmpty()}")
            }
        }

        // When the throwable has no message, its toString(), which starts with the class name, is
        // used instead.
        override fun onFailure(call: Call<T>, t: Throwable) = callBack.onError(t.message ?: t.toString())
    }

    companion object {
        /**
         * Kept in the companion so all APICalls instances share one client and its connection
         * pool.
         */
        private val client = OkHttpClient()
    }
}
