package com.renmerix.EndPointMonitor.CommonTier;

import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.Objects;

/**
 * Helper to avoid long JSON coding chains if there is a high chance of a null value impacting the JSON generation.
 */
public class JsonHelper {
    /**
     * One factory with default configuration is shared by every helper call.
     */
    private static final JsonBuilderFactory json = Json.createBuilderFactory(null);

    /**
     * Returns the named JSON String property if it is not null, and JSON Null value if it is.
     * @param name Name of the JSON String property.
     * @param value Potentially null String to test and add to the JSON object.
     * @return JSON object fragment with either the String or Null property.
     */
    public static JsonObjectBuilder nullString(String name, String value) {
        // The result is a one-property fragment meant to be merged with addAll, as
        // createErrorResponse does. Only the value may be null; a null name still throws.
        if (Objects.isNull(value)) {
            return json.createObjectBuilder().add(name, JsonValue.NULL);
        } else {
            return json.createObjectBuilder().add(name, value);
        }
    }

    /**
     * Returns the named JSON Integer property if it is not null, and JSON Null value if it is.
     * @param name Name of the JSON Integer property.
     * @param value Potentially null Integer to test and add to the JSON object.
     * @return JSON object fragment with either the Integer or Null property.
     */
    public static JsonObjectBuilder nullInt(String name, Integer value) {
        if (Objects.isNull(value)) {
            return json.createObjectBuilder().add(name, JsonValue.NULL);
        } else {
            return json.createObjectBuilder().add(name, value);
        }
    }

    /**
     * Returns the named JSON Long property if it is not null, and JSON Null value if it is.
     * @param name Name of the JSON Long property.
     * @param value Potentially null Long to test and add to the JSON object.
     * @return JSON object fragment with either the Long or Null property.
     */
    public static JsonObjectBuilder nullLong(String name, Long value) {
        if (Objects.isNull(value)) {
            return json.createObjectBuilder().add(name, JsonValue.NULL);
        } else {
            return json.createObjectBuilder().add(name, value);
        }
    }
}
