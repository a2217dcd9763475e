/*
 * Lists node actions, each keyed by a camel-case string, and looks up the constant from that
 * string.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum NodeAction {

    CLEAR_CACHE("clearCache"),
    REPLACE_CACHE("replaceCache"),
    RUN_HOUSEKEEPING("runHousekeeping"),
    REFRESH_CONFIGURATION("refreshConfiguration"),
    UPDATE_HOST("updateHost");


    private String nodeAction;
    NodeAction(String nodeAction){
        this.nodeAction = nodeAction;
    }

    public String getValue(){
        return this.nodeAction;
    }

    /**
     * Matches the key exactly, so refreshConfiguration gives REFRESH_CONFIGURATION, while an
     * unmatched string or null gives null.
     */
    public static NodeAction findByValue(String nodeAction){
        for(NodeAction each: NodeAction.values()){
            if(each.getValue().equals(nodeAction)){
                return each;
            }
        }
        return null;
    }



}
