package com.renmerix.AlertCentral.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Invoker for the AlertCentral API: sends the requests that the generated api classes (AlertsApi) build to the
 * configured base path with Spring's RestTemplate, (de)serialising bodies as JSON with Jackson.
 * The AlertCentral API key is the source key, sent in the "source-key" header.
 */
public class ApiClient {

    private static final String SOURCE_KEY_HEADER = "source-key";

    private String basePath = "http://localhost";

    private String apiKey;

    private final RestTemplate restTemplate;

    public ApiClient() {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(30000);
        requestFactory.setReadTimeout(30000);
        // Buffered so that each request body goes with a Content-Length rather than chunked
        this.restTemplate = new RestTemplate(new BufferingClientHttpRequestFactory(requestFactory));
    }

    /**
     * Set the base path, which should include the host (e.g. http://alertcentral.example:8080)
     * @param basePath the base path
     * @return ApiClient this client
     */
    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    /**
     * Set the API key (the AlertCentral source key), sent in the "source-key" header of each request that
     * doesn't set that header itself.
     * @param apiKey the API key
     */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Format the given parameter object into string.
     * @param param the object to convert
     * @return String the parameter represented as a String
     */
    public String parameterToString(Object param) {
        if (param == null) {
            return "";
        } else if (param instanceof Collection) {
            List<String> values = new ArrayList<>();
            for (Object o : (Collection<?>) param) {
                values.add(String.valueOf(o));
            }
            return String.join(",", values);
        } else {
            return String.valueOf(param);
        }
    }

    /**
     * Select the Accept header's value from the given accepts array:
     *     if JSON exists in the given array, use it;
     *     otherwise use all of them.
     * @param accepts The accepts array to select from
     * @return List the list of MediaTypes to use for the Accept header, null if none
     */
    public List<MediaType> selectHeaderAccept(String[] accepts) {
        if (accepts.length == 0) {
            return null;
        }
        for (String accept : accepts) {
            MediaType mediaType = MediaType.parseMediaType(accept);
            if (isJsonMime(mediaType)) {
                return List.of(mediaType);
            }
        }
        return MediaType.parseMediaTypes(String.join(",", accepts));
    }

    /**
     * Select the Content-Type header's value from the given array:
     *     if JSON exists in the given array, use it;
     *     otherwise use the first one of the array.
     * @param contentTypes The Content-Type array to select from
     * @return MediaType The Content-Type header to use (JSON if the array is empty)
     */
    public MediaType selectHeaderContentType(String[] contentTypes) {
        if (contentTypes.length == 0) {
            return MediaType.APPLICATION_JSON;
        }
        for (String contentType : contentTypes) {
            MediaType mediaType = MediaType.parseMediaType(contentType);
            if (isJsonMime(mediaType)) {
                return mediaType;
            }
        }
        return MediaType.parseMediaType(contentTypes[0]);
    }

    private boolean isJsonMime(MediaType mediaType) {
        return mediaType != null && (MediaType.APPLICATION_JSON.isCompatibleWith(mediaType)
                || mediaType.getSubtype().matches("^.*\\+json[;]?\\s*$"));
    }

    /**
     * Invoke API by sending HTTP request with the given options.
     *
     * @param <T> the return type to use
     * @param path The sub-path of the HTTP URL
     * @param method The request method
     * @param queryParams The query parameters
     * @param body The request body object
     * @param headerParams The header parameters
     * @param formParams The form parameters
     * @param accept The request's Accept header
     * @param contentType The request's Content-Type header
     * @param authNames The authentications to apply (AlertCentral's calls name none)
     * @param returnType The return type into which to deserialize the response
     * @return The response body in chosen type
     * @throws RestClientException if the request fails or the server answers with an error status
     */
    public <T> T invokeAPI(String path, HttpMethod method, MultiValueMap<String, String> queryParams, Object body,
                           HttpHeaders headerParams, MultiValueMap<String, String> formParams, List<MediaType> accept,
                           MediaType contentType, String[] authNames, ParameterizedTypeReference<T> returnType)
            throws RestClientException {

        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(basePath).path(path);
        if (queryParams != null) {
            builder.queryParams(queryParams);
        }

        HttpHeaders headers = new HttpHeaders();
        if (headerParams != null) {
            headers.addAll(headerParams);
        }
        if (apiKey != null && !headers.containsKey(SOURCE_KEY_HEADER)) {
            headers.add(SOURCE_KEY_HEADER, apiKey);
        }
        if (accept != null) {
            headers.setAccept(accept);
        }

        Object requestBody = body;
        if (formParams != null && !formParams.isEmpty()) {
            requestBody = formParams;
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        } else if (contentType != null) {
            headers.setContentType(contentType);
        }

        RequestEntity<Object> requestEntity = new RequestEntity<>(requestBody, headers, method,
                builder.encode().build().toUri());

        ResponseEntity<T> responseEntity = restTemplate.exchange(requestEntity, returnType);

        if (responseEntity.getStatusCode().is2xxSuccessful()) {
            return responseEntity.getBody();
        }
        throw new RestClientException("API returned " + responseEntity.getStatusCode()
                + " and it wasn't handled by the RestTemplate error handler");
    }
}
