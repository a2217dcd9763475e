/*
 * Holds what was measured for one network request made while loading a web page: its URL, when and
 * what kind of request it was, HTTP status, load, DNS and SSL timings, SSL status and response
 * headers. Several constructors each fill a different subset of fields and leave the rest null.
 * The helpers derive a host name from the URL, add or look up headers, and sort the status into
 * the 4xx or 5xx range.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Getter
@Setter
@SuperBuilder
public class WebPageNetworkRequestDTO {

  private Long id;
  private String url;
  private Date requestTime;
  private String requestType;
  private Integer status;
  private Long loadTime;
  private Long dnsResponseTime;
  private Long sslResponseTime;
  private String sslStatus;
  /**
   * Each constructor starts this as an empty list. setResponseHeaders(List) puts the caller's list
   * object in its place, while addResponseHeader and the JsonObject overload append to whichever
   * list is held at the time.
   */
  private List<ResponseHeaderDTO> responseHeaders = new ArrayList<>();
  private Date timestamp;

  public WebPageNetworkRequestDTO(Long id, String url, Date requestTime, String requestType, Integer status, Long loadTime, Long dnsResponseTime, Long sslResponseTime, String sslStatus) {
    this.id = id;
    this.url = url;
    this.status = status;
    this.loadTime = loadTime;
    this.requestTime = requestTime;
    this.requestType = requestType;
    this.dnsResponseTime = dnsResponseTime;
    this.sslResponseTime = sslResponseTime;
    this.sslStatus = sslStatus;
  }

  /**
   * Takes the same arguments as the constructor above except requestTime, so requestTime and
   * timestamp both stay null.
   */
  public WebPageNetworkRequestDTO(Long id, String url, String requestType, Integer status, Long loadTime, Long dnsResponseTime, Long sslResponseTime, String sslStatus) {
    this.id = id;
    this.url = url;
    this.requestType = requestType;
    this.status = status;
    this.loadTime = loadTime;
    this.dnsResponseTime = dnsResponseTime;
    this.sslResponseTime = sslResponseTime;
    this.sslStatus = sslStatus;
  }

  /**
   * For a request known only by URL and time: the type becomes "unknown", status becomes 0 (which
   * neither error check counts), and timestamp is the moment of construction.
   */
  public WebPageNetworkRequestDTO(String url, Date requestTime) {
    this.url = url;
    this.requestTime = requestTime;
    this.requestType = "unknown";
    this.status = 0;
    this.timestamp = new Date();
  }

  /**
   * Status is left null here, so isClientError and isServerError both return false for such an
   * object.
   */
  public WebPageNetworkRequestDTO(String url, Long loadTime, Date timestamp) {
    this.url = url;
    this.loadTime = loadTime;
    this.timestamp = timestamp;
    this.requestType = "unknown";
  }
  
  public WebPageNetworkRequestDTO(String url, Integer status) {
    this.url = url;
    this.status = status;
  }

  public WebPageNetworkRequestDTO() {
  }

  @JsonIgnore
  public String getDomain() throws MalformedURLException {
    // Data URLs have no host, so they give an empty domain. url must be non-null, or startsWith
    // fails.
    if (url.startsWith("data:")) {
      return "";
    }
    
    // urn: and blob: URLs come back whole instead of going to java.net.URL.
    if (url.startsWith("urn:") || url.startsWith("blob:") || url.startsWith("data:")) {
      return url;
    }
    
    return new URL(url).getHost();
  }

  public void setResponseHeaders(List<ResponseHeaderDTO> responseHeaders) {
    this.responseHeaders = responseHeaders;
  }
  
  public void addResponseHeader(ResponseHeaderDTO responseHeader) {
    responseHeaders.add(responseHeader);
  }
  
  @JsonIgnore
  public void setResponseHeaders(JsonObject jsonResponseHeaders) {
    // Appends one header per JSON member and never clears existing entries. String values are
    // unwrapped to their plain text; numbers, booleans, null, arrays and objects keep their JSON
    // text, so 3 becomes "3".
    for (Map.Entry<String, JsonValue> jsonResponseHeader : jsonResponseHeaders.entrySet()) {
      responseHeaders.add(
        new ResponseHeaderDTO(
          jsonResponseHeader.getKey(),
          jsonResponseHeader.getValue() instanceof JsonString
            ? ((JsonString) jsonResponseHeader.getValue()).getString()
            : jsonResponseHeader.getValue().toString()));
    }
  }

  @JsonIgnore
  public ResponseHeaderDTO getResponseHeaderByName(String name) {
    // Linear scan that returns the first header whose name equals the argument. Any later headers
    // with the same name are never reached, and null comes back when nothing matches.
    for (ResponseHeaderDTO responseHeader : responseHeaders) {
      if (responseHeader.getName().equals(name)) {
        return responseHeader;
      }
    }
    
    return null;
  }

  @JsonIgnore
  public Boolean isClientError() {
    // True for 400 through 499 inclusive. A null status gives false, because the nonNull check
    // runs before the comparisons would unbox it.
    return Objects.nonNull(status) && status > 399 && status < 500;
  }
  
  @JsonIgnore
  public Boolean isServerError() {
    // True for 500 through 599 inclusive; a null status again gives false.
    return Objects.nonNull(status) && status > 499 && status < 600;
  }
}
