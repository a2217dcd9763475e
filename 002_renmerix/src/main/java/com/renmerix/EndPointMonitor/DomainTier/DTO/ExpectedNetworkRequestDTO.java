package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.Comparator;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.openqa.selenium.logging.LogEntry;

/**
 * A network request that a web journey step expects (page check) or ignores (suppression)
 * (EPM_EXPECTEDNETWORKREQUESTS).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExpectedNetworkRequestDTO {
    // Chrome reports a failed load as "<url> - Failed to load resource: the server responded with a status of 404 (Not Found)"
    private static final Pattern CONSOLE_STATUS = Pattern.compile("status of (\\d{3})");

    private Integer     id;
    private String      url;
    private Comparator  comparator;
    private Integer     warningResponseTime;
    private Integer     alertResponseTime;
    private Integer     expectedResponseCode;
    private Boolean     anyClientError;
    private Boolean     anyServerError;
    private Boolean     anyInfoResponse;
    private Boolean     anySuccessResponse;
    private Boolean     anyRedirectResponse;

    /**
     * Whether a request recorded during a journey step matches this expected request: its URL compares to the
     * expected URL by the comparator and, where a response code or class of response is set, its status is one
     * of those.
     *
     * @param request The recorded network request
     * @return true when the request matches
     */
    public boolean match(WebPageNetworkRequestDTO request) {
        return Objects.nonNull(request) && urlMatches(request.getUrl()) && statusMatches(request.getStatus());
    }

    /**
     * Whether a browser console entry about a failed resource load matches this expected request. The URL is
     * the first word of the message and the status, where given, follows "status of".
     *
     * @param logEntry The console log entry
     * @return true when the entry matches
     */
    public boolean match(LogEntry logEntry) {
        if (Objects.isNull(logEntry) || Objects.isNull(logEntry.getMessage())) {
            return false;
        }
        String message = logEntry.getMessage();
        Integer status = null;
        Matcher statusMatcher = CONSOLE_STATUS.matcher(message);
        if (statusMatcher.find()) {
            status = Integer.valueOf(statusMatcher.group(1));
        }
        return urlMatches(message.split(" ")[0]) && statusMatches(status);
    }

    private boolean urlMatches(String requestUrl) {
        if (Objects.isNull(requestUrl) || Objects.isNull(url)) {
            return false;
        }
        if (Objects.isNull(comparator)) {
            return requestUrl.equals(url);
        }
        switch (comparator) {
            case NOT_EQUAL:
                return !requestUrl.equals(url);
            case STARTS_WITH:
                return requestUrl.startsWith(url);
            case ENDS_WITH:
                return requestUrl.endsWith(url);
            case CONTAINS:
                return requestUrl.contains(url);
            case DOES_NOT_CONTAIN:
                return !requestUrl.contains(url);
            case EQUALS:
            default:
                return requestUrl.equals(url);
        }
    }

    private boolean statusMatches(Integer status) {
        boolean statusRequired = Objects.nonNull(expectedResponseCode)
                || Boolean.TRUE.equals(anyInfoResponse)
                || Boolean.TRUE.equals(anySuccessResponse)
                || Boolean.TRUE.equals(anyRedirectResponse)
                || Boolean.TRUE.equals(anyClientError)
                || Boolean.TRUE.equals(anyServerError);
        if (!statusRequired) {
            return true;
        }
        if (Objects.isNull(status)) {
            return false;
        }
        return status.equals(expectedResponseCode)
                || (Boolean.TRUE.equals(anyInfoResponse) && status >= 100 && status < 200)
                || (Boolean.TRUE.equals(anySuccessResponse) && status >= 200 && status < 300)
                || (Boolean.TRUE.equals(anyRedirectResponse) && status >= 300 && status < 400)
                || (Boolean.TRUE.equals(anyClientError) && status >= 400 && status < 500)
                || (Boolean.TRUE.equals(anyServerError) && status >= 500 && status < 600);
    }
}
