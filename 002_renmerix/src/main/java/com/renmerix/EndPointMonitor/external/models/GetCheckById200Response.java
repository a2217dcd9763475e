package com.renmerix.EndPointMonitor.external.models;

/**
 * Represents a check in the EndPointMonitor system.
 */
public interface GetCheckById200Response {
}
