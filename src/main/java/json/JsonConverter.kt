/*
 * Each instance holds one Gson. toJsonObject throws if the value does not serialize to a JSON
 * object, for example a String or a number.
 */
package json

import com.google.gson.Gson
import com.google.gson.JsonObject

/** Turns the online game's payloads into JSON and back, through Gson. */
class JsonConverter {
    private val gson = Gson()

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

    fun toJsonObject(value: Any): JsonObject = gson.toJsonTree(value).asJsonObject
}
