package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    These are the PagerDuty severities for notifications; the values reflect those used by PagerDuty
 */
public enum PagerDutySeverity {
    /**
     * The names are lowercase, so name() yields the severity text directly, e.g. "critical".
     */
    critical,
    error,
    info,
    warning
}
