/*
 * Lists the data types a configuration value may hold, each keyed by a lower-case string, and
 * resolves such a key back to its constant.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum ConfigurationValueType {

    STRING("string"),
    INTEGER("integer"),
    DOUBLE("double"),
    BOOLEAN("boolean"),
    TIMESTAMP("timestamp"),
    TIME("time"),
    DATE("date");

    private String configurationValueType;

    ConfigurationValueType(String configurationValueType) {
        this.configurationValueType = configurationValueType;
    }

    public String getStringValue() {
        return this.configurationValueType;
    }


    /**
     * Scans the constants in declaration order and returns the first whose key equals the
     * argument, so integer gives INTEGER, while INTEGER or null gives null.
     */
    public static ConfigurationValueType findByValue(String configurationValueType) {

        for (ConfigurationValueType each : ConfigurationValueType.values()) {
            if (each.getStringValue().equals(configurationValueType)) {
                return each;
            }
        }

        return null;
    }


}
