package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    How notifications for an application are handled
 */
public enum NotificationSelectionType {
    /**
     * The constant names are the only identifiers, and no string mapping is held.
     */
    NONE,
    ALL,
    SELECTED
}
