/*
 * Gives each housekeeping group a string key, so a name like "auditLogs" can be turned back into
 * its constant through findByValue.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Groups of housekeeping/daily tasks
 */
public enum HousekeepingGroup {
    AUDIT_LOGS("auditLogs");

    private String housekeepingGroups;

    HousekeepingGroup(String housekeepingGroups){
        this.housekeepingGroups = housekeepingGroups;
    }

    public String getValue(){
        return this.housekeepingGroups;
    }

    public static HousekeepingGroup findByValue(String housekeepingGroups){
        for (HousekeepingGroup value : HousekeepingGroup.values()){
            if (value.getValue().equals(housekeepingGroups)){
                return value;
            }
        }
        // Returned for null or unmatched input, including "AuditLogs", since the match is
        // case-sensitive.
        return null;
    }
}
