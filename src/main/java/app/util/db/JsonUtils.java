package app.util.db;

import org.json.JSONObject;

/** Reads values out of JSON objects without throwing for missing keys. */
public final class JsonUtils {

    private JsonUtils() {
    }

    /** The value of {@code key} as text; null when the object has no such key or it is null. */
    public static String getString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) return null;
        return json.optString(key, null);
    }
}
