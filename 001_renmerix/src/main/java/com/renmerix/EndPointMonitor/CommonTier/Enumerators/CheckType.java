/*
 * Names the kinds of check, each carrying a string identical to its constant name, with lookup
 * back from that string.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum CheckType {

    URL("URL"),
    SOCKET("SOCKET"),
    PING("PING"),
    DNS("DNS"),
    VERSION("VERSION"),
    WEB_JOURNEY("WEB_JOURNEY"),
    TLS_CERTIFICATE("TLS_CERTIFICATE");

    private String checkType;
    CheckType(String checkType){
        this.checkType = checkType;
    }

    public String getValue(){
        return this.checkType;
    }

    /**
     * Each value equals its constant name, so this finds the same constant as valueOf, but it
     * returns null instead of throwing when nothing matches.
     */
    public static CheckType findByValue(String checkType){
        for(CheckType value: CheckType.values()){
            if(value.getValue().equals(checkType)){
                return value;
            }
        }
        return null;
    }
}
