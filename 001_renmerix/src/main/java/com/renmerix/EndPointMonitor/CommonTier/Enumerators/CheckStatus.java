/*
 * Gives each check outcome an integer code from 0 to 2 and a display noun, and looks up the
 * constant from its code.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum CheckStatus {
    OK(0, "OK"),
    WARNING(1, "Warning"),
    FAILED(2, "Failure");

    private Integer checkStatus;
    private String noun;

    CheckStatus(Integer checkStatus, String noun){
        this.checkStatus = checkStatus;
        this.noun = noun;
    }

    public Integer getIntegerValue(){
        return this.checkStatus;
    }

    public String getNoun(){
        return this.noun;
    }

    /**
     * Matches on the code only, so 2 gives FAILED, whose noun is Failure; a code outside 0 to 2,
     * or null, returns null.
     */
    public static CheckStatus findByValue(Integer checkStatus){
        for(CheckStatus value: CheckStatus.values()){
            if(value.getIntegerValue().equals(checkStatus)){
                return value;
            }
        }
        return null;
    }
}
