/*
 * Four severity levels, declared in lower case with no other attached data.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum PagerDutySeverity {

    critical,
    error,
    info,
    warning
}
