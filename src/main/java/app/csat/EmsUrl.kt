/*
 * Reads URLs from the ems field of a JSON object by re-parsing it with Gson. Any missing or
 * malformed level throws, and the exception is caught, printed and turned into null.
 */
package app.csat

import com.google.gson.JsonParser
import org.json.JSONObject

private fun JSONObject?.readDefaultActionUrl(): String? {
    return try {
        // On a null receiver, toString gives "null", which parses to a JSON null; its asJsonObject
        // throws, so the result is null.
        val emsString = this?.get("ems").toString()
        val ems = JsonParser.parseString(emsString).asJsonObject
        ems.getAsJsonObject("default_action")
            .getAsJsonObject("payload")
            .get("url").asString
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun JSONObject.getDefaultActionUrl(): String? {
    return readDefaultActionUrl()
}

private fun JSONObject.readFirstActionUrl(): String? {
    return try {
        val emsString = this["ems"].toString()
        val actions = JsonParser.parseString(emsString).
                asJsonObject.
                getAsJsonArray("actions")

        // Only the first action counts, because asString never yields null. A first element
        // without a payload url throws and returns null rather than trying the next one. An empty
        // array also throws.
        actions.firstNotNullOf {
            it.asJsonObject
                .getAsJsonObject("payload")
                .get("url").asString
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun JSONObject.getFirstActionUrl(): String? {
    return readFirstActionUrl()
}

/**
 * Absent keys give null instead of a JSONException.
 */
private fun JSONObject.getStringField(name: String): String? = if (has(name)) getString(name) else null

fun JSONObject.getStringValue(name: String) = getStringField(name)
