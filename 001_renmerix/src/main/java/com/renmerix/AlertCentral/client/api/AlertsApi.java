package com.renmerix.AlertCentral.client.api;

import com.renmerix.AlertCentral.client.ApiClient;
import com.renmerix.AlertCentral.client.model.ExternalAlert;
import com.renmerix.AlertCentral.client.model.ExternalAlertStatus;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The bean name is the fully qualified class name, so it will not collide with another bean called
 * AlertsApi from a different package.
 */
@Component("com.renmerix.AlertCentral.client.api.AlertsApi")
public class AlertsApi {
  private ApiClient apiClient;

  public AlertsApi() {
    // Outside Spring, this builds its own ApiClient with that class's default settings.
    this(new ApiClient());
  }

  /**
   * Spring uses this constructor and injects the shared ApiClient bean.
   */
  @Autowired
  public AlertsApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return apiClient;
  }

  /**
   * The new client is used by every later call on this instance.
   */
  public void setApiClient(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  
  /**
   * Create new alert
   * 
   * @param body Alert Object
   * @param sourceKey API Key associated with a Source
   * @return ExternalAlertStatus
   * @throws RestClientException if an error occurs while attempting to invoke the API
   */
   public ExternalAlertStatus newAlert(ExternalAlert body, String sourceKey) throws RestClientException {
  
     Object postBody = body;// verify the required parameter 'body' is set
  
     if (body == null) {
        // A missing argument fails locally, before any request is sent, but with the same
        // exception type and status a server 400 would give. Callers cannot tell the two apart by
        // type.
        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "Missing the required parameter 'body' when calling newAlert");
    }
  
     // verify the required parameter 'sourceKey' is set
  
     if (sourceKey == null) {
        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "Missing the required parameter 'sourceKey' when calling newAlert");
    }
    
      // create path and map variables
      final String path = UriComponentsBuilder.fromPath("/api/alerts/new").build().toUriString();

      final MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();
      final HttpHeaders headerParams = new HttpHeaders();
      final MultiValueMap<String, String> formParams = new LinkedMultiValueMap<String, String>();

      // The source key travels only as the "source-key" request header, never in the query or the
      // body.
      if (sourceKey != null)
        headerParams.add("source-key", apiClient.parameterToString(sourceKey));

      final String[] accepts = { 
        "application/json"
       }; 
      // The response is requested as JSON and parsed into ExternalAlertStatus.
      final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
      final String[] contentTypes = { 
        "application/json"
       }; 
      final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

      // No named auth schemes are passed, so only the source-key header identifies the caller.
      String[] authNames = new String[] {  };

    // The anonymous subclass keeps the generic return type at runtime so the response can be
    // deserialised into it.
    ParameterizedTypeReference<ExternalAlertStatus> returnType = new ParameterizedTypeReference<ExternalAlertStatus>() {};
    // Query and form maps are passed empty because invokeAPI takes them in every call. The alert
    // goes out as the JSON request body.
    return apiClient.invokeAPI(path, HttpMethod.POST, queryParams, postBody, headerParams, formParams, accept, contentType, authNames, returnType);
      }
  
  /**
   * Resolve an existing alert
   * 
   * @param body Alert Object
   * @param sourceKey API Key associated with a Source
   * @return ExternalAlertStatus
   * @throws RestClientException if an error occurs while attempting to invoke the API
   */
   public ExternalAlertStatus resolveAlert(ExternalAlert body, String sourceKey) throws RestClientException {
  
     Object postBody = body;// verify the required parameter 'body' is set
  
     if (body == null) {
        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "Missing the required parameter 'body' when calling resolveAlert");
    }
  
     // verify the required parameter 'sourceKey' is set
  
     if (sourceKey == null) {
        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "Missing the required parameter 'sourceKey' when calling resolveAlert");
    }
    
      // create path and map variables
      final String path = UriComponentsBuilder.fromPath("/api/alerts/resolve").build().toUriString();

      final MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();
      final HttpHeaders headerParams = new HttpHeaders();
      final MultiValueMap<String, String> formParams = new LinkedMultiValueMap<String, String>();

      if (sourceKey != null)
        headerParams.add("source-key", apiClient.parameterToString(sourceKey));

      final String[] accepts = { 
        "application/json"
       }; 
      final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
      final String[] contentTypes = { 
        "application/json"
       }; 
      final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

      String[] authNames = new String[] {  };

    ParameterizedTypeReference<ExternalAlertStatus> returnType = new ParameterizedTypeReference<ExternalAlertStatus>() {};
    return apiClient.invokeAPI(path, HttpMethod.POST, queryParams, postBody, headerParams, formParams, accept, contentType, authNames, returnType);
      }
  
  /**
   * Update an existing alert
   * 
   * @param body Alert Object
   * @param sourceKey API Key associated with a Source
   * @return ExternalAlertStatus
   * @throws RestClientException if an error occurs while attempting to invoke the API
   */
   public ExternalAlertStatus updateAlert(ExternalAlert body, String sourceKey) throws RestClientException {
  
     Object postBody = body;// verify the required parameter 'body' is set
  
     if (body == null) {
        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "Missing the required parameter 'body' when calling updateAlert");
    }
  
     // verify the required parameter 'sourceKey' is set
  
     if (sourceKey == null) {
        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "Missing the required parameter 'sourceKey' when calling updateAlert");
    }
    
      // create path and map variables
      final String path = UriComponentsBuilder.fromPath("/api/alerts/update").build().toUriString();

      final MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();
      final HttpHeaders headerParams = new HttpHeaders();
      final MultiValueMap<String, String> formParams = new LinkedMultiValueMap<String, String>();

      if (sourceKey != null)
        headerParams.add("source-key", apiClient.parameterToString(sourceKey));

      final String[] accepts = { 
        "application/json"
       }; 
      final List<MediaType> accept = apiClient.selectHeaderAccept(accepts);
      final String[] contentTypes = { 
        "application/json"
       }; 
      final MediaType contentType = apiClient.selectHeaderContentType(contentTypes);

      String[] authNames = new String[] {  };

    ParameterizedTypeReference<ExternalAlertStatus> returnType = new ParameterizedTypeReference<ExternalAlertStatus>() {};
    return apiClient.invokeAPI(path, HttpMethod.POST, queryParams, postBody, headerParams, formParams, accept, contentType, authNames, returnType);
      }
  }
