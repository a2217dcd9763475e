package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Alert severities; enumerator for matching a value with the severity
 */
public enum AlertSeverity {
    /**
     * No explicit values are held, so the constant name is the only identifier valueOf() can
     * match.
     */
    CRITICAL,
    ALERT,
    WARNING,
    INFO,
    OTHER
}
