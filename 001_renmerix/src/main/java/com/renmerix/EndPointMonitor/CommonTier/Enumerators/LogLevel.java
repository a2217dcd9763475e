/*
 * Lists log levels, including ANY, each holding a string identical to its constant name, with
 * lookup from that string.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum LogLevel {
    SEVERE("SEVERE"),
    WARNING("WARNING"),
    INFO("INFO"),
    ANY("ANY");

    private String logLevel;
    LogLevel(String logLevel){
        this.logLevel = logLevel;
    }
    /**
     * Returns the stored string rather than Enum.name(), though the two are equal for every
     * constant.
     */
    public  String getName(){
        return this.logLevel;
    }

    public static LogLevel findByValue(String logLevel){
        for(LogLevel each:LogLevel.values()){
            if(each.getName().equals(logLevel)){
                return each;
            }
        }
        return null;
    }
}
