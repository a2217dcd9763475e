package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    OpsGenie severities for notifications; the values reflect those used by OpsGenie
 */
public enum OpsGeniePriorities {
    /**
     * The names follow the P1 to P5 form, so name() gives e.g. "P3".
     */
    P1,
    P2,
    P3,
    P4,
    P5
}
