/*
 * Declares the backend endpoints for Retrofit as paths relative to the base URL that APICalls
 * configures. Every method takes its headers as a map, which apiHeaders() fills with the JSON
 * content type and the stored API key. The POST methods send their request object as the JSON
 * body. Each returns an unstarted Call that APICalls enqueues.
 */
package api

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
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/** The backend's paths, for Retrofit. */
interface ApiService {
    /**
     * Answers with the same response type as both identification posts.
     */
    @GET("brand/verify")
    fun getData(@HeaderMap headers: Map<String, String>): Call<BrandVerificationResponse>

    /**
     * Shares its response type with the login variant below; only the body type differs.
     */
    @POST("device/identify")
    fun postIdentification(@HeaderMap headers: Map<String, String>, @Body request: SetIdentificationRequest): Call<BrandVerificationResponse>

    /**
     * The login form of identification, with its own body type and path.
     */
    @POST("device/login")
    fun postIdentificationForLogin(
        @HeaderMap headers: Map<String, String>,
        @Body request: SetIdentificationRequestForLogin
    ): Call<BrandVerificationResponse>

    /**
     * The GET lists take no body; only the headers identify the caller.
     */
    @GET("events")
    fun getEventList(@HeaderMap headers: Map<String, String>): Call<EventListResponse>

    @GET("attributes")
    fun getAttributeList(@HeaderMap headers: Map<String, String>): Call<AttributeListResponse>

    @GET("features")
    fun getFeatures(@HeaderMap headers: Map<String, String>): Call<FeatureResponse>

    /**
     * Reached from sendNamedEvent through APICalls.postEvent with a request built by
     * toEventRequest.
     */
    @POST("events/record")
    fun postEvent(@HeaderMap headers: Map<String, String>, @Body request: EventRequest): Call<AddEventResponse>

    @POST("attributes/record")
    fun postAttribute(@HeaderMap headers: Map<String, String>, @Body request: AttributeRequest): Call<PostAttributeResponse>

    /**
     * Sends the device's push token in an AppDeviceTokenRequest body.
     */
    @POST("device/token")
    fun postDeviceToken(@HeaderMap headers: Map<String, String>, @Body request: AppDeviceTokenRequest): Call<AddDeviceTokenResponse>
}
