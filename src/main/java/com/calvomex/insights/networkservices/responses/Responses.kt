/*
 * Response bodies read from the server: flags and messages for writes, plus the lists of events,
 * attributes and feature switches that the SDK stores locally.
 */
package com.calvomex.insights.networkservices.responses

/** data: the brand id for the brand check, the customer id for an identification. */
data class BrandVerificationResponse(val data: String?)

data class AddEventResponse(val success: Boolean, val message: String?)

data class PostAttributeResponse(val success: Boolean)

data class AddDeviceTokenResponse(val message: String?)

/**
 * data and each item's properties may be null, and EventListTask then stores nothing for them.
 */
data class EventListResponse(val data: List<EventItem>?) {
    data class EventItem(val id: Int, val name: String, val properties: List<PropertyItem>?)
    data class PropertyItem(val id: Int, val name: String)
}

data class AttributeListResponse(val data: List<AttributeItem>?) {
    data class AttributeItem(val id: String, val name: String)
}

data class FeatureResponse(val data: List<Feature>?) {
    data class Feature(val name: String, val status: Boolean)
}
