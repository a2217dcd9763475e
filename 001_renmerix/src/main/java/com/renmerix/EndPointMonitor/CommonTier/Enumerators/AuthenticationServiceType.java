/*
 * Maps each authentication service kind to a fixed integer code from 1 to 3, and maps a code back
 * to its kind by a linear search.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum AuthenticationServiceType {

    LDAP(1),
    LOCAL(2),
    GOOGLE_OAUTH(3);

    private Integer authenticationServiceType;
    AuthenticationServiceType(Integer authenticationServiceType){
        this.authenticationServiceType = authenticationServiceType;
    }

    public Integer getIntegerValue(){
        return this.authenticationServiceType;
    }

    /**
     * Returns the constant whose code equals the argument, so 3 gives GOOGLE_OAUTH, while an
     * unknown code such as 4, or null, gives null.
     */
    public static AuthenticationServiceType findByValue(Integer authenticationServiceType){
        for(AuthenticationServiceType value: AuthenticationServiceType.values()){
            if(value.getIntegerValue().equals(authenticationServiceType)){
                return value;
            }
        }
        return null;
    }
}
