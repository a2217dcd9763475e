/*
 * Lists the checks that can be made on a web page, each keyed by a camel-case string, with lookup
 * back to the constant.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum PageCheckType {

    TEXT_ON_PAGE("textOnPage"),
    OBJECT_ON_PAGE("pageObject"),
    CURRENT_URL("currentUrl"),
    NETWORK_CALL("networkCall"),
    CONSOLE_MESSAGE("consoleMessage");

    private String pageCheckType;
    PageCheckType(String pageCheckType){
        this.pageCheckType = pageCheckType;
    }

    public String getValue(){
        return this.pageCheckType;
    }

    /**
     * Keys differ from the constant names: pageObject gives OBJECT_ON_PAGE, but objectOnPage gives
     * null.
     */
    public static PageCheckType findByValue(String pageCheckType){
        for(PageCheckType value: PageCheckType.values()){
            if(value.getValue().equals(pageCheckType)){
                return value;
            }
        }
        return null;

    }
}
