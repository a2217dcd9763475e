/*
 * Pairs each log level with a name equal to its constant name, and findByValue scans the constants
 * for an exact match.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum LogLevel {
    SEVERE("SEVERE"),
    WARNING("WARNING"),
    INFO("INFO"),
    ANY("ANY");


    private String logLevel;

    LogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public String getName() {
        return this.logLevel;
    }

    public static LogLevel findByValue(String logLevel) {
        for (LogLevel value : LogLevel.values()) {
            if (value.getName().equals(logLevel)) {
                return value;
            }
        }
        // Returned for null or unknown input, such as "severe".
        return null;
    }
}
