/*
 * Lists page interactions, such as clicks, text and password entry, window and frame switching,
 * waits and screenshots, each keyed by a snake_case string. Lookup turns a stored key back into
 * its constant.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum WebPageInteraction {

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
    SELECT_OPTION("select_option");
    private String webPageInteraction;

    WebPageInteraction(String webPageInteraction){
        this.webPageInteraction = webPageInteraction;
    }

    public String getStringValue(){
        return this.webPageInteraction;
    }

    /**
     * Scans all seventeen constants in order, so double_click gives DOUBLE_CLICK, while a
     * hyphenated or upper-case form such as double-click returns null.
     */
    public static WebPageInteraction findByValue(String webPageInteraction){

        for(WebPageInteraction each: WebPageInteraction.values()){
            if(each.getStringValue().equals(webPageInteraction)){
                return each;
            }
        }

        return null;
    }
}
