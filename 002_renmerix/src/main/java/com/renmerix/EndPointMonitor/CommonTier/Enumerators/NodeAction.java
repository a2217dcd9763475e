package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    The actions a node can be advised to perform, such as replacing caches or refreshing configuration
 */
public enum NodeAction {
    /**
     * Plain constants, each identified solely by its name.
     */
    REPLACE_CACHE,
    RUN_HOUSEKEEPING,
    REFRESH_AUTHENTICATION,
    REFRESH_CONFIGURATION,
    UPDATE_HOST
}
