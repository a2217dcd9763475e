package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Enumerator defining the types of interactions that you can perform as part of a web journey
    As this is all done by the agent at a very early stage this is just retrieved as a string and matched to
    one of these options to determine the action to take
 */
public enum WebPageInteraction {
    /**
     * The strings are lowercase snake case of each name, e.g. CHANGE_FRAME_BY_XPATH is
     * "change_frame_by_xpath".
     */
    CLICK("click"),
    DOUBLE_CLICK("double_click"),
    RIGHT_CLICK("right_click"),
    TEXT_INPUT("text_input"),
    PASSWORD_INPUT("password_input"),
    CHANGE_WINDOW_BY_INDEX("change_window_by_index"),
    CHANGE_WINDOW_BY_TITLE("change_window_by_title"),
    NAVIGATE_URL("navigate_url"),
    WAIT("wait"),
    CLOSE_WINDOW("close_window"),
    REFRESH_PAGE("refresh_page"),
    CHANGE_FRAME_BY_INDEX("change_frame_by_index"),
    CHANGE_FRAME_BY_XPATH("change_frame_by_xpath"),
    SCROLL_TO_ELEMENT("scroll_to_element"),
    SCREENSHOT("screenshot"),
    SAVE_DOM("save_dom"),
    SELECT_OPTION("select_option"),
    RUN_JAVASCRIPT("run_javascript");

    private String webPageInteraction;

    WebPageInteraction(String webPageInteraction){
        this.webPageInteraction = webPageInteraction;
    }

    public String getStringValue(){
        return this.webPageInteraction;
    }

    /**
     * Scans all constants on each call and returns null when nothing matches, including null or
     * differently cased input. A switch on that null result throws NullPointerException.
     */
    public static WebPageInteraction findByValue(String webPageInteraction){
        for (WebPageInteraction value : WebPageInteraction.values()){
            if (value.getStringValue().equals(webPageInteraction)){
                return value;
            }
        }
        return null;
    }
}
