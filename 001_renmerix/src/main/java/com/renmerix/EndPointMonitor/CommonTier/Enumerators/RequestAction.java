/*
 * The three kinds of change a request can make: create, update or delete.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum RequestAction {

    CREATE,
    UPDATE,
    DELETE
}
