package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    RequestAction Enumerator
    This defines the action to be performed following a request
 */
public enum RequestAction {
    /**
     * Plain constants, so name() and valueOf() use these exact names.
     */
    CREATE,
    UPDATE,
    DELETE
}
