package com.renmerix.AlertCentral.client.invoker.auth;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

/**
 * An interface to be implemented by all types that will provide authentication
 */
public interface Authentication {

    /**
     * Apply the authentication to the request
     *
     * @param queryParams Query parameters object
     * @param headerParams Header parameters object
     * @param cookieParams Cookie parameters object
     */
    void applyToParams(MultiValueMap<String, String> queryParams, HttpHeaders headerParams,
                       MultiValueMap<String, String> cookieParams);
}
