package com.renmerix.AlertCentral.client.invoker.auth;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

/**
 * Implementations add their credentials to whichever of the query, header or cookie collections
 * they need.
 */
public interface Authentication {
    /**
     * Apply authentication settings to header and query params.
     */
    void applyToParams(MultiValueMap<String, String> queryParams, HttpHeaders headerParams,
					   MultiValueMap<String, String> cookieParams);
}
