package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    The name to use, in Keycloak, to convert User Names with
 */
public enum KeycloakUserIdentifier {
    /**
     * Plain constants with no string form beyond their names.
     */
    EMAIL,
    PREFERRED_USERNAME
}
