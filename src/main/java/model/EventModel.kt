package model

/** An event as the host names it, with its property values. */
data class EventModel(val name: String, var properties: Map<String, Any?>)
