/*
 * Names three outcomes to check after a page interaction, each keyed by a short snake_case string,
 * and looks up the constant from its key.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum WebPageInteractionOutcome {

    NEW_PAGE_CHECK("new_page"),
    EXPECTED_OJECTS_CHECK("expected_object"),
    EXPECTED_NETWORK_CALLS_CHECK("expected_network");

    private String webPageInteractionOutcome;

    WebPageInteractionOutcome(String webPageInteractionOutcome){
        this.webPageInteractionOutcome = webPageInteractionOutcome;
    }

    public String getStringValue(){
        return this.webPageInteractionOutcome;
    }

    /**
     * Keys are shorter than the constant names, so expected_object gives EXPECTED_OJECTS_CHECK,
     * while an unmatched key or null gives null.
     */
    public static WebPageInteractionOutcome findByValue(String webPageInteractionOutcome){
        for(WebPageInteractionOutcome each: WebPageInteractionOutcome.values()){
            if(each.getStringValue().equals(webPageInteractionOutcome)){
                return each;
            }
        }

        return null;
    }
}
