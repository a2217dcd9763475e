package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
   The type of authentication service being used
 */
public enum AuthenticationServiceType {
    /**
     * No string mapping is held, so only the constant names identify each type.
     */
    GOOGLE_OAUTH,
    KEYCLOAK,
    LDAP,
    LOCAL
}
