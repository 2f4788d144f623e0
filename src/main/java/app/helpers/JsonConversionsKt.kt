/*
 * Converts a JSON string or a Gson JsonObject to an org.json JSONObject by parsing text.
 */
package app.helpers

import com.google.gson.JsonObject
import org.json.JSONObject

fun String.asJSONObject(): JSONObject = JSONObject(this)

fun JsonObject.asJSONObject(): JSONObject = JSONObject(this.toString())
