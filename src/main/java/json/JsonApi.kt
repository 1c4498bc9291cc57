package json

import org.json.JSONArray
import org.json.JSONObject

interface JsonObjectApi {
    fun toPrettyString(): String
}

interface JsonArrayApi {
    fun toPrettyString(): String
}

/** A JSON object, printed indented by two spaces with "\/" turned back into "/". */
class JsonObject(@JvmField val jsonObject: JSONObject) : JsonObjectApi {
    override fun toPrettyString(): String = jsonObject.toString(2).replace("\\/", "/")
}

/** A JSON array, printed like JsonObject. */
class JsonArray(@JvmField val jsonArray: JSONArray) : JsonArrayApi {
    override fun toPrettyString(): String = jsonArray.toString(2).replace("\\/", "/")
}
