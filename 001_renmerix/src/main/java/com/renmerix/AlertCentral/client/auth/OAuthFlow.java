/*
 * Declares four OAuth flow constants; their ordinals follow declaration order.
 */
package com.renmerix.AlertCentral.client.auth;

public enum OAuthFlow {
    accessCode, implicit, password, application
}
