/*
 * Names two result file kinds, screenshot and DOM, each keyed by a lower-case string, with lookup
 * back to the constant.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum WebJourneyResultFileType {

    SCREENSHOT("screenshot"),
    DOM("dom");

    private String webJourneyResultFileType;

    WebJourneyResultFileType(String webJourneyResultFileType){
        this.webJourneyResultFileType = webJourneyResultFileType;
    }

    public String getValue(){
        return this.webJourneyResultFileType;
    }

    /**
     * The match is case-sensitive and compares keys, not names, so dom gives DOM, while DOM or
     * null gives null.
     */
    public static WebJourneyResultFileType findByValue(String webJourneyResultFileType){
        for(WebJourneyResultFileType each: WebJourneyResultFileType.values()){
            if(each.getValue().equals(webJourneyResultFileType)){
                return each;
            }
        }

        return null;
    }

}
