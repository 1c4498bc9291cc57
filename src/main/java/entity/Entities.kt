package entity

/** A row of `events`. */
class EventEntity(@JvmField val id: Int, @JvmField val name: String)

/** A row of `event_properties`: one property of one event. */
class EventPropertyEntity(@JvmField val id: Int, @JvmField val eventId: Int, @JvmField val name: String)

/** A row of `attributes`. */
class AttributeEntity(@JvmField val id: String, @JvmField val name: String)
