package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Cache names; enumerator for matching a string with the cache name
 */
public enum CacheName {
    /**
     * Holds no string value, so the constant name is the only identifier.
     */
    CONTROLLER_PERMISSIONS,
    PROXY_HOSTS,
    SCHEDULED_MAINTENANCE
}
