/*
 * Pairs each cache with the string name it is known by, and resolves a name back to its constant.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum CacheName {


    SCHEDULED_MAINTENANCE("scheduledMaintenance"),
    PROXY_HOSTS("proxyHosts");

    private String cacheName;

    CacheName(String cacheName){
        this.cacheName = cacheName;
    }

    public String getValue(){
        return this.cacheName;
    }

    /**
     * The match is exact and case-sensitive: proxyHosts gives PROXY_HOSTS, while ProxyHosts or
     * null gives null.
     */
    public static CacheName findByValue(String cacheName){

        for(CacheName each: CacheName.values()){
            if(each.getValue().equals(cacheName)){
                return each;
            }
        }

        return null;
    }

}
