/*
 * Five priority levels, P1 to P5, that carry no extra data.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum OpsGeniePriorities {

    P1,
    P2,
    P3,
    P4,
    P5
}
