/*
 * Names the text comparison operators, each tied to a camel-case key string that can be turned
 * back into its constant.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum Comparator {

    EQUALS("equals"),
    NOT_EQUAL("doesNotEqual"),
    STARTS_WITH("startsWith"),
    ENDS_WITH("endsWith"),
    CONTAINS("contains"),
    DOES_NOT_CONTAIN("doesNotContain");
    private String comparator;

    Comparator(String comparator){
        this.comparator = comparator;
    }

    public String getValue(){
        return this.comparator;
    }

    /**
     * Looks up by key, not by constant name: doesNotEqual gives NOT_EQUAL, but NOT_EQUAL itself
     * gives null.
     */
    public static Comparator findByValue(String comparator){
        for(Comparator value: Comparator.values()){
            if(value.getValue().equals(comparator)){
                return value;
            }
        }
        return null;
    }
}
