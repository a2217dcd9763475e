package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    These are the data types that can be stored in the database for variable use and for application configuration
    parameters.  These help with an interface that is dynamically generated based on the values presented
 */
public enum ConfigurationValueType {
    /**
     * The strings are the lowercase type names, e.g. "timestamp" for TIMESTAMP. These strings, not
     * the constant names, are what findByValue matches.
     */
    STRING("string"),
    INTEGER("integer"),
    DOUBLE("double"),
    BOOLEAN("boolean"),
    TIMESTAMP("timestamp"),
    TIME("time"),
    DATE("date");

    private String configurationValueType;

    ConfigurationValueType(String configurationValueType){
        this.configurationValueType = configurationValueType;
    }

    public String getStringValue(){
        return this.configurationValueType;
    }

    /**
     * Returns null for any string outside these seven, including differently cased ones such as
     * "String".
     */
    public static ConfigurationValueType findByValue(String configurationValueType){
        for (ConfigurationValueType value : ConfigurationValueType.values()){
            if (value.getStringValue().equals(configurationValueType)){
                return value;
            }
        }
        return null;
    }
}
