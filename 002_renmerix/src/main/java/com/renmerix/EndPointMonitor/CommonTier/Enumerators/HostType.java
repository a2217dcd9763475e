package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Host types controlling operation

 */
public enum HostType {
    /**
     * Plain constants, so the name is the only identifier held.
     */
    AGENT,
    ANDROID,
    CONTROLLER
}
