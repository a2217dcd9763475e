package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Screen orientation values
 */
public enum AndroidScreenRotation {
    /**
     * Only two orientations exist, and the constant name is the only value held.
     */
    PORTRAIT,
    LANDSCAPE
}
