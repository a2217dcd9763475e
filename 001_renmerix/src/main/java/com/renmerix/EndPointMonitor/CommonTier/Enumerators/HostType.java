/*
 * Assigns integer identifiers to the two host roles, Controller as 1 and Agent as 2, and looks up
 * a role from its identifier.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum HostType {
    Controller(1),
    Agent(2);

    private Integer hostType;

    HostType(Integer hostType){
        this.hostType = hostType;
    }

    public Integer intValue(){
        return this.hostType;
    }

    /**
     * Unknown identifiers such as 0, or null, return null.
     */
    public static HostType findByValue(Integer id){
        for(HostType value: HostType.values()){
            if(value.intValue().equals(id)){
                return value;
            }
        }

        return null;
    }

}
