/*
 * Stand-in for the app's server (not reachable here). This file holds the JSON helpers the stand-in
 * uses to read request bodies and the data files and to write its answers, all through Moshi's
 * Map/List adapter.
 */
package stubs.server;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Parses and writes plain JSON trees (Map, List, String, Number, Boolean, null). */
final class Json {
    private static final JsonAdapter<Object> ADAPTER =
            new Moshi.Builder().build().adapter(Object.class).serializeNulls();

    private Json() {
    }

    /** Any JSON value; throws on text that is not one complete JSON document. */
    static Object parse(String text) throws java.io.IOException {
        return ADAPTER.fromJson(text);
    }

    /** Writes a tree; map entries keep their insertion order and nulls are written. */
    static String write(Object value) {
        return ADAPTER.toJson(value);
    }

    /** A LinkedHashMap built from alternating keys and values, for answers with a fixed key order. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    // ---- reading typed fields; a wrong or missing field is a 400 ----

    static String string(Map<String, Object> map, String key, boolean required) {
        Object value = map.get(key);
        if (value == null) {
            if (required) {
                throw ApiError.badRequest("missing \"" + key + "\"");
            }
            return null;
        }
        if (!(value instanceof String)) {
            throw ApiError.badRequest("\"" + key + "\" must be a string");
        }
        return (String) value;
    }

    /** A whole number (12 and 12.0 both pass, 12.5 does not); null when absent and not required. */
    static Long integer(Map<String, Object> map, String key, boolean required) {
        Object value = map.get(key);
        if (value == null) {
            if (required) {
                throw ApiError.badRequest("missing \"" + key + "\"");
            }
            return null;
        }
        Long result = asLong(value);
        if (result == null) {
            throw ApiError.badRequest("\"" + key + "\" must be a whole number");
        }
        return result;
    }

    static Boolean bool(Map<String, Object> map, String key, boolean required) {
        Object value = map.get(key);
        if (value == null) {
            if (required) {
                throw ApiError.badRequest("missing \"" + key + "\"");
            }
            return null;
        }
        if (!(value instanceof Boolean)) {
            throw ApiError.badRequest("\"" + key + "\" must be true or false");
        }
        return (Boolean) value;
    }

    static Long asLong(Object value) {
        if (!(value instanceof Number)) {
            return null;
        }
        double d = ((Number) value).doubleValue();
        if (Double.isNaN(d) || Double.isInfinite(d) || d != Math.rint(d) || Math.abs(d) > 9.0e15) {
            return null;
        }
        return (long) d;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asObject(Object value, String what) {
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException(what + " must be a JSON object");
        }
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    static List<Object> asList(Object value, String what) {
        if (!(value instanceof List)) {
            throw new IllegalArgumentException(what + " must be a JSON array");
        }
        return (List<Object>) value;
    }
}
