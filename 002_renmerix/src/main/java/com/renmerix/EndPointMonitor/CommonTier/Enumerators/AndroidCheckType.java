package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Enumerator defining the types of checks that you can perform as part of an Android Journey
    As this is all done by the agent at a very early stage this is retrieved as a string and matched to
    one of these options to determine the action to take
 */
public enum AndroidCheckType {
    /**
     * These strings are the form received and matched. They differ from the constant names, so
     * valueOf() cannot be used on them.
     */
    CHECK_FOR_TEXT("displayedText"),
    CHECK_FOR_ELEMENT("appElement");

    private String androidCheckType;

    AndroidCheckType(String androidCheckType){
        this.androidCheckType = androidCheckType;
    }

    public String getValue(){
        return this.androidCheckType;
    }

    /**
     * Exact, case-sensitive match. An unknown or null input returns null rather than throwing.
     */
    public static AndroidCheckType findByValue(String androidCheckType){
        for (AndroidCheckType value: AndroidCheckType.values()){
            if (value.getValue().equals(androidCheckType)){
                return value;
            }
        }
        return null;
    }

}
