package util

import json.JsonArray
import json.JsonArrayApi
import json.JsonObject
import json.JsonObjectApi
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtil {
    /** The JSON object a String holds, or null. */
    @JvmStatic
    fun optJsonObject(value: Any?): JsonObjectApi? =
        (value as? String)?.let { try { JsonObject(JSONObject(it)) } catch (e: JSONException) { null } }

    /** The JSON array a String holds, or null. */
    @JvmStatic
    fun optJsonArray(value: Any?): JsonArrayApi? =
        (value as? String)?.let { try { JsonArray(JSONArray(it)) } catch (e: JSONException) { null } }
}
