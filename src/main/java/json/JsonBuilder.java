/*
 * Holds a JSON object as a mutable HashMap. The constructor parses text with org.json, turning
 * nested objects recursively into JsonBuilders and JSON null into Java null, and toString rebuilds
 * an org.json tree the opposite way. Arrays stay as org.json values inside the map.
 */
package json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSON object held as a HashMap; nested objects are JsonBuilders. Parsing and printing hand on
 * to org.json.
 */
public final class JsonBuilder {
    public final HashMap<String, Object> map = new HashMap<>();

    public JsonBuilder() {
    }

    public JsonBuilder(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            // A nested object is re-parsed from its text, so each level becomes its own
            // JsonBuilder.
            map.put(key, value instanceof JSONObject ? new JsonBuilder(value.toString())
                    : value == JSONObject.NULL ? null : value);
        }
    }

    public JsonBuilder put(Object value, String key) {
        map.put(key, value);
        return this;
    }

    public String optString(String key, String fallback) {
        Object value = map.get(key);
        // Any non-null value is turned into text, so a number 5 gives "5". A missing key and a
        // stored null both give fallback.
        return value == null ? fallback : value.toString();
    }

    public JsonBuilder optObject(String key) {
        Object value = map.get(key);
        return value instanceof JsonBuilder ? (JsonBuilder) value : null;
    }

    public boolean optBoolean(String key, boolean fallback) {
        Object value = map.get(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof String) {
            // Strings match case-insensitively, so "TRUE" gives true. Any other string, such as
            // "yes", gives fallback.
            if ("true".equalsIgnoreCase((String) value)) return true;
            if ("false".equalsIgnoreCase((String) value)) return false;
        }
        return fallback;
    }

    private JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            object.put(entry.getKey(), value instanceof JsonBuilder ? ((JsonBuilder) value).toJson()
                    : value == null ? JSONObject.NULL : value);
        }
        return object;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            // On a JSONException an empty object is printed instead of throwing.
            return "{}";
        }
    }
}
