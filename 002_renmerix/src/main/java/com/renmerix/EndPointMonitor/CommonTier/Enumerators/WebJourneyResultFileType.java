package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Enumerator defining the types of result files that can be produced as part of a web journey
    These are retrieved as a string and matched to one of these options
 */
public enum WebJourneyResultFileType {
    /**
     * The strings are the lowercase forms of the names: "screenshot" and "dom".
     */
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
     * Exact match only, so "DOM" or null gives null.
     */
    public static WebJourneyResultFileType findByValue(String webJourneyResultFileType){
        for (WebJourneyResultFileType value : WebJourneyResultFileType.values()){
            if (value.getValue().equals(webJourneyResultFileType)){
                return value;
            }
        }
        return null;
    }
}
