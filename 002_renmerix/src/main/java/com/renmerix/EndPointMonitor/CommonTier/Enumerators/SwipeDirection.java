package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Direction values for swipe
 */
public enum SwipeDirection {
    /**
     * Four directions, identified only by their constant names.
     */
    UP,
    DOWN,
    LEFT,
    RIGHT
}
