package model

/** One user attribute to record. */
class AttributeModel(@JvmField val name: String, @JvmField val value: String)
