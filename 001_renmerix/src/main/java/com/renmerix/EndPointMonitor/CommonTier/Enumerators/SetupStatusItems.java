/*
 * Lists setup stages, each with a human-readable label, and offers no lookup from a label back to
 * its constant.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum SetupStatusItems {

    LOCAL_CONFIGURATION("Local Configuration"),
    DATABASE_CONNECTION("Database Connection"),
    DATABASE_UPGRADE("Database Update"),
    APPLICATION_CONFIGURATION("Application Configuration"),
    OAUTH_CONFIGURATION("OAuth Configuration"),
    HOST_REGISTRATION("Host Registration"),
    CACHED_OBJECTS("Cached Objects");

    private String setupStatusItem;

    SetupStatusItems(String setupStatusItem){
        this.setupStatusItem = setupStatusItem;
    }

    /**
     * DATABASE_UPGRADE reads Database Update here, so a label need not echo its constant name.
     */
    public String friendlyName(){
        return this.setupStatusItem;
    }


}
