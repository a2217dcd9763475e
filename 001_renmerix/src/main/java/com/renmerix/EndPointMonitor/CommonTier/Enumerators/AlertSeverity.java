/*
 * Five alert severity levels, declared in order from CRITICAL to OTHER.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum AlertSeverity {
    CRITICAL,
    ALERT,
    WARNING,
    INFO,
    OTHER

}
