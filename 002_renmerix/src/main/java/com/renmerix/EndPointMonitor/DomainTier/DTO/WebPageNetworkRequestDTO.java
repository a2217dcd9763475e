/*
 * Holds the measurements for one network request made by a monitored web page: its URL, timing,
 * HTTP status, TLS details and response headers. Objects come from the builder, from one of
 * several constructors that each fill a different subset of fields, or from setters. Header lists
 * can be replaced wholesale, appended from a JSON object or added one by one. Derived queries
 * (host name, header lookup, client or server error) read the stored fields on demand and are
 * excluded from JSON output.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@SuperBuilder
public class WebPageNetworkRequestDTO {
    @Setter(AccessLevel.PUBLIC)
    @Getter(AccessLevel.PUBLIC)
    private Long id;

    @Setter(AccessLevel.PUBLIC)
    @Getter(AccessLevel.PUBLIC)
    private String url;

    @Setter(AccessLevel.PUBLIC)
    @Getter(AccessLevel.PUBLIC)
    private Date requestTime;

    @Setter(AccessLevel.PUBLIC)
    @Getter(AccessLevel.PUBLIC)
    private String requestType;

    @Setter(AccessLevel.PUBLIC)
    @Getter(AccessLevel.PUBLIC)
    private Integer status;

    @Setter(AccessLevel.PUBLIC)
    @Getter(AccessLevel.PUBLIC)
    private Long loadTime;

    @Setter(AccessLevel.PUBLIC)
    @Getter(AccessLevel.PUBLIC)
    private Long dnsResponseTime;

    @Setter(AccessLevel.PUBLIC)
    @Getter(AccessLevel.PUBLIC)
    private Long sslResponseTime;

    @Setter(AccessLevel.PUBLIC)
    @Getter(AccessLevel.PUBLIC)
    private String sslStatus;

    /**
     * Objects made through the builder leave this list null, because the initializer is not marked
     * as a builder default, so the add methods create the list when it is missing.
     */
    @Getter(AccessLevel.PUBLIC)
    private List<ResponseHeaderDTO> responseHeaders = new ArrayList<>();

    @Setter(AccessLevel.PUBLIC)
    @Getter(AccessLevel.PUBLIC)
    private Date timestamp;

    /**
     * Sets every measured field except the header list and timestamp.
     */
    public WebPageNetworkRequestDTO(Long id, String url,
                                    Date requestTime,
                                    String requestType, Integer status,
                                    Long loadTime, Long dnsResponseTime,
                                    Long sslResponseTime,
                                    String sslStatus) {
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
     * Same as the full constructor but leaves requestTime and timestamp null.
     */
    public WebPageNetworkRequestDTO(Long id, String url, String requestType,
                                    Integer status, Long loadTime, Long dnsResponseTime,
                                    Long sslResponseTime, String sslStatus) {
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
     * Fills placeholders for a request with no details yet: type "unknown", status 0, and a
     * timestamp taken from the current clock.
     */
    public WebPageNetworkRequestDTO(String url, Date requestTime) {
        this.url = url;
        this.requestTime = requestTime;
        this.requestType = "unknown";
        this.status = 0;
        this.timestamp = new Date();
    }

    /**
     * Status stays null here, so isClientError and isServerError both return false.
     */
    public WebPageNetworkRequestDTO(String url, Long loadTime, Date timestamp) {
        this.url = url;
        this.loadTime = loadTime;
        this.timestamp = timestamp;
        this.requestType = "unknown";
    }

    /**
     * All other fields, including the header list's replacement, stay at their defaults.
     */
    public WebPageNetworkRequestDTO(String url, Integer status) {
        this.url = url;
        this.status = status;
    }

    public WebPageNetworkRequestDTO() {

    }

    @JsonIgnore
    public String getDomain() throws MalformedURLException {
        if (url.startsWith("data:")) {
            return "";
        }

        if (url.startsWith("urn:")
                || url.startsWith("blob:")
                || url.startsWith("data:"))
            return this.url;

        URL fullUrl = new URL(url);
        return fullUrl.getHost();
    }

    public void setResponseHeaders(List<ResponseHeaderDTO> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    @JsonIgnore
    public void setResponseHeaders(JsonObject jsonResponseHeaders) {
        if (this.responseHeaders == null) {
            this.responseHeaders = new ArrayList<>();
        }
        for (Map.Entry<String, JsonValue> jsonResponseHeader : jsonResponseHeaders.entrySet()) {
            JsonValue headerValue = jsonResponseHeader.getValue();
            this.responseHeaders.add(new ResponseHeaderDTO(jsonResponseHeader.getKey(),
                    headerValue instanceof JsonString
                            ? ((JsonString) headerValue).getString()
                            : headerValue.toString()));
        }
    }

    @JsonIgnore
    public ResponseHeaderDTO getResponseHeaderByName(String name) {
        for (ResponseHeaderDTO responseHeader : this.responseHeaders) {
            if (responseHeader.getName().equals(name)) {
                return responseHeader;
            }
        }

        return null;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void addResponseHeader(ResponseHeaderDTO responseHeader) {
        if (this.responseHeaders == null) {
            this.responseHeaders = new ArrayList<>();
        }
        this.responseHeaders.add(responseHeader);
    }

    @JsonIgnore
    public Boolean isClientError() {
        return (Objects.nonNull(status) && status > 399 && status < 500);
    }

    @JsonIgnore
    public Boolean isServerError() {
        return (Objects.nonNull(status) && status > 499 && status < 600);
    }
}
