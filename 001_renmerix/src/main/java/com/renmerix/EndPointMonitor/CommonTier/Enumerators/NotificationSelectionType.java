/*
 * Three choices for which notifications apply: none, all or selected ones.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum NotificationSelectionType {

    NONE,
    ALL,
    SELECTED
}
