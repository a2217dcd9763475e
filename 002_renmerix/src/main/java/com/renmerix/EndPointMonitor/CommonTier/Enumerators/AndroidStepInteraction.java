package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Enumerator defining the types of interactions that you can perform as part of an Android Journey
    As this is all done by the agent at a very early stage this is just retrieved as a string and matched to
    one of these options to determine the action to take
 */
public enum AndroidStepInteraction {
    /**
     * The strings are lowercase snake case. CLICK maps to "click", so an input of "CLICK" finds
     * nothing.
     */
    CLICK("click"),
    TEXT_INPUT("text_input"),
    PASSWORD_INPUT("password_input"),
    WAIT("wait"),
    ROTATE("rotate"),
    SAVE_PAGE_SOURCE("save_page_source"),
    SCREENSHOT("screenshot"),
    SCROLL_TO_ELEMENT("scroll_to_element"),
    SELECT_SPINNER_VALUE("select_spinner_value"),
    SWIPE("swipe");

    private String stepInteraction;

    AndroidStepInteraction(String stepInteraction){
        this.stepInteraction = stepInteraction;
    }

    public String getStringValue(){
        return this.stepInteraction;
    }

    /**
     * Linear, case-sensitive scan that returns null for an unknown or null string. Callers must
     * check for null before switching on the result, since a switch on null throws
     * NullPointerException.
     */
    public static AndroidStepInteraction findByValue(String stepInteraction){
        for (AndroidStepInteraction value : AndroidStepInteraction.values()){
            if (value.getStringValue().equals(stepInteraction)){
                return value;
            }
        }
        return null;
    }
}
