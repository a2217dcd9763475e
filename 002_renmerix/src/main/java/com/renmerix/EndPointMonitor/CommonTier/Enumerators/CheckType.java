package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Check type Enumerator
    Contains the check types in use with SMoNT
    Used for identifying the correct method of check to run
 */


public enum CheckType {
    /**
     * Each string equals its constant name, so findByValue agrees with valueOf() except that it
     * returns null instead of throwing.
     */
    URL("URL"),
    SOCKET("SOCKET"),
    PING("PING"),
    DNS("DNS"),
    VERSION("VERSION"),
    WEB_JOURNEY("WEB_JOURNEY"),
    TLS_CERTIFICATE("TLS_CERTIFICATE"),
    ANDROID_JOURNEY("ANDROID_JOURNEY"),
    ;

    private String checkType;

    CheckType(String checkType){
        this.checkType = checkType;
    }

    public String getValue() {
        return this.checkType;
    }

    /**
     * Case-sensitive, so "url" gives null.
     */
    public static CheckType findByValue( String checkType ) {
        for (CheckType value : CheckType.values()) {
            if (value.getValue().equals( checkType) ) {
                return value;
            }
        }
        return null;
    }
}
