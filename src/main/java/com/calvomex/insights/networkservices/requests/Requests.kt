/*
 * Request bodies the SDK sends to the server: batches of events under an API key and device,
 * attribute values, the device's push token with its permission state, and device identification
 * with or without a unique identity for login.
 */
package com.calvomex.insights.networkservices.requests

data class EventProperty(val id: Int, val value: String?)

data class Event(
    val eventId: Int,
    val properties: List<EventProperty>,
    val sessionId: String,
    val campaignCustomerInstanceId: String?,
    val campaignId: String?,
    val name: String?
)

/**
 * RecordEventDao stores whole instances of this as Gson JSON to resend later.
 */
data class EventRequest(val apiKey: String, val deviceId: String?, val events: List<Event>)

data class AttributeRequest(val brandId: String, val attributeId: String, val value: String, val attributeList: List<Any?>)

data class AppPushToken(val token: String)

data class AppDeviceTokenRequest(
    val deviceId: String?,
    val isNotificationGranted: Boolean,
    val platform: String,
    val firebaseToken: AppPushToken
)

data class SetIdentificationRequest(val deviceId: String?, val osAndVersion: String)

data class SetIdentificationRequestForLogin(val deviceId: String?, val osAndVersion: String, val uniqueIdentity: String)
