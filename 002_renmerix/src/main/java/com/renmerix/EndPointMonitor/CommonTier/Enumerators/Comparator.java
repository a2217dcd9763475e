package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Comparator Enumerator
    This enum is used with web journeys and Android journeys and contains the mechanisms used for checking that Page and text
    result values are as they should be
 */
public enum Comparator {
    EQUALS("equals"),
    /**
     * The string "doesNotEqual" does not follow the constant name NOT_EQUAL.
     */
    NOT_EQUAL("doesNotEqual"),
    STARTS_WITH("startsWith"),
    ENDS_WITH("endsWith"),
    CONTAINS("contains"),
    DOES_NOT_CONTAIN("doesNotContain")
    ;

    private String comparator;

    Comparator(String comparator){
        this.comparator = comparator;
    }

    public String getValue(){
        return this.comparator;
    }

    /**
     * Matches the camelCase strings exactly. "equals" finds EQUALS, while "EQUALS" finds null.
     */
    public static Comparator findByValue( String comparator){
        for (Comparator value: Comparator.values()){
            if (value.getValue().equals(comparator)){
                return value;
            }
        }
        return null;
    }
}
