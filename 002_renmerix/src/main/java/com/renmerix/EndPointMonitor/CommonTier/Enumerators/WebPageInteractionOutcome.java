package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Enumerator defining the types of outcomes that you can check for performing an interactions as part of a web journey
    As this is all done by the agent at a very early stage this is just retrieved as a string and matched to
    one of these options to determine the action to take
 */
public enum WebPageInteractionOutcome {
    /**
     * The strings drop the _CHECK suffix and are shortened, e.g. EXPECTED_OBJECTS_CHECK is the
     * singular "expected_object".
     */
    NEW_PAGE_CHECK("new_page"),
    EXPECTED_OBJECTS_CHECK("expected_object"),
    EXPECTED_NETWORK_CALLS_CHECK("expected_network");

    private String webPageInteractionOutcome;

    WebPageInteractionOutcome(String webPageInteractionOutcome){
        this.webPageInteractionOutcome = webPageInteractionOutcome;
    }

    public String getStringValue(){
        return this.webPageInteractionOutcome;
    }

    /**
     * Returns null unless the input equals one of the three strings exactly.
     */
    public static WebPageInteractionOutcome findByValue(String webPageInteractionOutcome){
        for (WebPageInteractionOutcome value : WebPageInteractionOutcome.values()){
            if (value.getStringValue().equals(webPageInteractionOutcome)){
                return value;
            }
        }
        return null;
    }
}
