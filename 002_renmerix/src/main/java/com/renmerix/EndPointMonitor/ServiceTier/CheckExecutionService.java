/*
 * Runs a single monitoring check and turns its outcome into a stored result and alert state.
 * runCheck hands journey checks straight to their own services and returns. For every other type
 * it builds a fresh OK result and lets a type-specific runner add failure reasons, then passes the
 * result to processCheckResult. The runners share helpers: getProxyHost and resolveHostname run
 * first and may already fail the result, sendRequest makes the HTTP call for URL and version
 * checks, and the attribute getters supply defaults. processCheckResult refreshes the check, saves
 * the result and drives the failure counter and correlation id that tie alerts of one failure
 * episode together.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.CachedObjects;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AlertSeverity;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckAttributeDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStringDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.RequestHeaderDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.AndroidJourneyStepsDAOInterface;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.CheckDAOInterface;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.PushNotificationsDAOInterface;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.WebJourneyStepsDAOInterface;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.http.HttpClient;
import java.net.http.HttpConnectTimeoutException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Service;

/**
 * Runs one check on this host (controller or agent), by its type: URL, SOCKET, PING, DNS, VERSION and
 * TLS_CERTIFICATE here; WEB_JOURNEY and ANDROID_JOURNEY are handed to WebsiteCheckService and
 * AndroidCheckService, which store their own results and raise their own alerts.
 * The result is stored through CheckAuxiliaryService.saveCheckResult (CheckResultDAO store*CheckResult), the
 * check's status, failure count and correlation id are updated through CheckAuxiliaryService.setLastCheckInfo
 * and alerts are raised or resolved through AlertSubmissionService, in the same way as the journey checks do.
 * Only DAO interfaces are used: on an agent the agent editions relay all of it to the controller.
 */
@Service
@Log4j2
@EnableAsync
public class CheckExecutionService {

    // Milliseconds allowed to connect when a check type has no timeout attribute
    private static final int DEFAULT_TIMEOUT = 10000;
    // Length of EPM_CHECKRESULTS.resolvedAddress
    private static final int MAX_ADDRESS_LENGTH = 255;

    /**
     * Alerts for failures and run errors go out through submitAlert; a recovery closes its episode
     * through resolveAlert.
     */
    @Autowired
    AlertSubmissionService alertService;

    @Autowired
    AndroidCheckService androidCheckService;

    /**
     * Looks up maintenance mode, saves each result and persists the check's status, failure count
     * and correlation id after every processed run.
     */
    @Autowired
    CheckAuxiliaryService checkAuxService;

    @Autowired
    WebsiteCheckService webCheckService;

    @Autowired
    AndroidJourneyStepsDAOInterface androidJourneyStepsDao;

    /**
     * Used here only to refresh the check's status information before a result is counted.
     */
    @Autowired
    CheckDAOInterface checkDao;

    /**
     * Gets a notification for every WARNING or FAILED result, including results taken in
     * maintenance mode.
     */
    @Autowired
    PushNotificationsDAOInterface pushNotificationsDao;

    @Autowired
    WebJourneyStepsDAOInterface webJourneyStepsDao;

    /**
     * Runs the given check in the background, stores its result and raises or resolves its alerts.
     * The callers count a web or Android journey as running once this returns; the journey services count it
     * down when they finish, and so does this method when the journey cannot be handed over.
     *
     * @param check The check to run (with its attributes, request headers, check strings and expected addresses)
     */
    @Async
    public void runCheck(CheckDTO check) {
        // This first switch only intercepts the two journey types; every other type breaks out to
        // the shared path below.
        switch (check.getCheckType()) {
            case WEB_JOURNEY:
                try {
                    // Steps are loaded only when the check arrives without them, and an empty list
                    // counts as missing.
                    if (Objects.isNull(check.getWebJourneySteps()) || check.getWebJourneySteps().isEmpty()) {
                        check.setWebJourneySteps(webJourneyStepsDao.getWebJourneyStepsByCheckId(check));
                    }
                    webCheckService.runWebPageCheck(check);
                } catch (Exception e) {
                    // A failure in the step lookup also lands here, so the running count drops
                    // even though the journey service never started.
                    CheckOrchestrationService.runningChecksCount.decrementAndGet();
                    reportRunError(check, e);
                }
                // Returning keeps journey checks off the shared path, whose processCheckResult
                // would otherwise store a second result for the same run.
                return;
            case ANDROID_JOURNEY:
                try {
                    if (Objects.isNull(check.getAndroidJourneySteps()) || check.getAndroidJourneySteps().isEmpty()) {
                        check.setAndroidJourneySteps(androidJourneyStepsDao.getStepsByCheck(check));
                    }
                    androidCheckService.run(check);
                } catch (Exception e) {
                    CheckOrchestrationService.runningChecksCount.decrementAndGet();
                    reportRunError(check, e);
                }
                return;
            default:
                break;
        }

        log.debug("Running {} check {} ({}).", check.getCheckType(), check.getName(), check.getId());
        // The status before this run, for the failure count and the severity of a resolve
        CheckStatus previousStatus = check.getCheckStatus();
        // Provisional timestamp; processCheckResult later replaces it with the result's own
        // checkTime.
        check.setLastCheckTimestamp(new Date());
        // The result starts as OK with an empty reason map, and a runner that records no failure
        // reason leaves it OK.
        CheckResultDTO checkResult = newCheckResult(check);

        try {
            switch (check.getCheckType()) {
                case URL:
                    runUrlCheck(check, checkResult);
                    break;
                case SOCKET:
                    runSocketCheck(check, checkResult);
                    break;
                case PING:
                    runPingCheck(check, checkResult);
                    break;
                case DNS:
                    getDNSCheckResponse(check, checkResult);
                    break;
                case VERSION:
                    runVersionCheck(check, checkResult);
                    break;
                case TLS_CERTIFICATE:
                    runTlsCheck(check, checkResult);
                    break;
                default:
                    log.warn("Check {} ({}) has check type {}, which cannot be run here.", check.getName(), check.getId(), check.getCheckType());
                    // Returning here skips processCheckResult, so nothing is stored and the
                    // check's status and failure count stay as they were.
                    return;
            }
        } catch (Exception e) {
            log.error("The following exception occurred when running check {} ({}): {}", check.getName(), check.getId(), e.getMessage(), e);
            // Any runner exception not handled inside the runner (a malformed URL, an invalid
            // regex, an interrupted request) becomes a FAILED result, so it is still stored and
            // alerted on like any other failure.
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "An unexpected error occurred when running the check. The error was: %s.", e.getMessage());
        }

        // Reached for every supported type, whether the runner finished normally or threw.
        processCheckResult(check, checkResult, previousStatus);
    }

    /**
     * Resolves the check's hostname and, where the check has expected addresses, compares the addresses found
     * with them. A name that cannot be resolved, or an address that is not expected, fails the result.
     *
     * @param check The check whose hostname is looked up
     * @param checkResult The result to record the outcome on, or null for a new result (not joined to the check,
     *                    so that the check's own status is left as it is)
     * @return The result, with the resolved addresses and response time (milliseconds) set
     */
    public static CheckResultDTO getDNSCheckResponse(CheckDTO check, CheckResultDTO checkResult) {
        // A result built with no check, for a lookup made outside a full run.
        if (Objects.isNull(checkResult)) {
            checkResult = newCheckResult(null);
        }

        String hostname = check.getHostname();
        // Fails before any lookup, with no addresses or response time recorded.
        if (Objects.isNull(hostname) || hostname.isBlank()) {
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "The check has no hostname to resolve.");
            return checkResult;
        }

        long startTime = System.currentTimeMillis();
        try {
            // A name can resolve to several IPv4 and IPv6 addresses; distinct drops repeats while
            // keeping the order in which they were returned.
            List<String> addresses = Arrays.stream(InetAddress.getAllByName(hostname))
                    .map(InetAddress::getHostAddress)
                    .distinct()
                    .collect(Collectors.toList());
            // Measures only the lookup; URL and version checks later overwrite this with the
            // request time.
            checkResult.setResponseTime(System.currentTimeMillis() - startTime);
            // The joined list is cut to the column length, e.g. many IPv6 addresses may end
            // mid-address, but the comparison below still uses the full list.
            checkResult.setAddress(trim(String.join(",", addresses), MAX_ADDRESS_LENGTH));

            List<String> expectedAddresses = check.getExpectedAddresses();
            // With no expected addresses any successful resolution passes.
            if (Objects.nonNull(expectedAddresses) && !expectedAddresses.isEmpty()) {
                for (String address : addresses) {
                    if (expectedAddresses.stream().noneMatch(expected -> expected.trim().equalsIgnoreCase(address))) {
                        checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Hostname %s resolved to %s, which is not one of the expected addresses (%s).",
                                hostname, address, String.join(", ", expectedAddresses));
                    }
                }
            }
        } catch (UnknownHostException e) {
            // The time spent failing is still recorded, so a slow failed lookup is visible.
            checkResult.setResponseTime(System.currentTimeMillis() - startTime);
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Unable to resolve hostname %s.", hostname);
        }
        return checkResult;
    }

    /**
     * Calls the check URL with the check's method, body, request headers and proxy, then compares the response
     * code, response time and body with the check's expected values.
     */
    private void runUrlCheck(CheckDTO check, CheckResultDTO checkResult) throws Exception {
        // Runs first, because an unknown proxy id fails the result and the status test below then
        // stops the check before any network call.
        ProxyHostDTO proxyHost = getProxyHost(check, checkResult);
        // With a proxy the local lookup is skipped, since the proxy resolves the name. Without
        // one, a lookup failure or an unexpected address ends the check here.
        if (checkResult.getCheckStatus().equals(CheckStatus.FAILED) || !resolveHostname(check, checkResult, proxyHost)) {
            return;
        }

        // A missing timeout means 10000 ms; missing thresholds and expected code stay null and are
        // then not checked at all.
        Integer timeout = getIntegerAttribute(check, "timeout", DEFAULT_TIMEOUT);
        Integer warningResponseTime = getIntegerAttribute(check, "warningResponseTime", null);
        Integer alertResponseTime = getIntegerAttribute(check, "alertResponseTime", null);
        Integer expectedResponseCode = getIntegerAttribute(check, "expectedResponseCode", null);
        // Redirects are off by default, so a 3xx is the response compared with
        // expectedResponseCode.
        Boolean allowRedirects = getBooleanAttribute(check, "allowRedirects", false);

        HttpResponse<String> response = sendRequest(check, checkResult, proxyHost, timeout, allowRedirects);
        if (Objects.isNull(response)) {
            return;
        }

        // The Integer is unboxed, so this is a numeric comparison. With no expected code set, any
        // status, 500 included, passes.
        if (Objects.nonNull(expectedResponseCode) && expectedResponseCode != response.statusCode()) {
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "The response code was %s, but %s was expected.", response.statusCode(), expectedResponseCode);
        }

        // The alert threshold is tested first and the warning one only otherwise, so one reason is
        // added. Example: alert 2000, warning 1000: 1500 ms gives WARNING, 2500 ms gives only the
        // FAILED reason and 1000 ms exactly passes (strictly greater).
        if (Objects.nonNull(alertResponseTime) && checkResult.getResponseTime() > alertResponseTime) {
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "The response time was %sms, which exceeds the maximum %sms allowed.", checkResult.getResponseTime(), alertResponseTime);
        } else if (Objects.nonNull(warningResponseTime) && checkResult.getResponseTime() > warningResponseTime) {
            checkResult.addFailureReasonAndStatus(CheckStatus.WARNING, "The response time was %sms, which exceeds the warning threshold of %sms.", checkResult.getResponseTime(), warningResponseTime);
        }

        // A null body is compared as an empty string.
        String body = Objects.isNull(response.body()) ? "" : response.body();
        boolean bodyFound = true;
        // Check strings are tested independently: each mismatch adds its own reason, and bodyFound
        // stays true when there are no check strings.
        if (Objects.nonNull(check.getCheckStrings())) {
            for (CheckStringDTO checkString : check.getCheckStrings()) {
                if (!isStringMatch(checkString, body)) {
                    bodyFound = false;
                    checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "The response body check failed: the body was expected to %s \"%s\".",
                            describeComparator(checkString), checkString.getString());
                }
            }
        }
        checkResult.setBodyFound(bodyFound);
    }

    /**
     * Calls the check URL and finds the version in the response with the check's regular expression (its first
     * group, or the whole match if it has none), then compares it with the expected version if one is set.
     */
    private void runVersionCheck(CheckDTO check, CheckResultDTO checkResult) throws Exception {
        ProxyHostDTO proxyHost = getProxyHost(check, checkResult);
        if (checkResult.getCheckStatus().equals(CheckStatus.FAILED) || !resolveHostname(check, checkResult, proxyHost)) {
            return;
        }

        // Unlike the URL check, the timeout is always the default and redirects are always
        // followed.
        HttpResponse<String> response = sendRequest(check, checkResult, proxyHost, DEFAULT_TIMEOUT, true);
        if (Objects.isNull(response)) {
            return;
        }

        // Both read only after a response arrived, so a missing pattern is reported only when the
        // request itself succeeded.
        String versionPattern = getStringAttribute(check, "versionRegexPattern");
        String expectedVersion = getStringAttribute(check, "expectedVersion");
        if (Objects.isNull(versionPattern) || versionPattern.isEmpty()) {
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "The check has no version pattern to look for.");
            return;
        }

        // MULTILINE lets ^ and $ anchor at each line of the body.
        Matcher matcher = Pattern.compile(versionPattern, Pattern.MULTILINE).matcher(Objects.isNull(response.body()) ? "" : response.body());
        // Only the first match is used; later matches are ignored.
        if (!matcher.find()) {
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "No version matching the pattern %s was found in the response (response code %s).", versionPattern, response.statusCode());
            return;
        }

        // Example: pattern version: (\d+\.\d+) on version: 2.4 gives 2.4 from group 1; pattern
        // \d+\.\d+ has no group and gives 2.4 as the whole match. A group that took no part in the
        // match also falls back to the whole match.
        String version = matcher.groupCount() > 0 && Objects.nonNull(matcher.group(1)) ? matcher.group(1) : matcher.group();
        // Surrounding whitespace removed, then cut to 255 characters.
        checkResult.setVersion(trim(version.trim(), 255));
        // Exact, case-sensitive comparison with the stored, possibly cut, version; an empty
        // expected version accepts any version found.
        if (Objects.nonNull(expectedVersion) && !expectedVersion.isEmpty() && !expectedVersion.equals(checkResult.getVersion())) {
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Version %s was found, but version %s was expected.", checkResult.getVersion(), expectedVersion);
        }
    }

    /**
     * Opens a TCP connection to the check's hostname and port.
     */
    private void runSocketCheck(CheckDTO check, CheckResultDTO checkResult) {
        // Socket checks always resolve locally; a proxy attribute is not consulted.
        if (!resolveHostname(check, checkResult, null)) {
            return;
        }

        // There is no default port, so a missing tcpPort fails the check.
        Integer port = getIntegerAttribute(check, "tcpPort", null);
        if (Objects.isNull(port)) {
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "The check has no port to connect to.");
            return;
        }

        long startTime = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            // The connect timeout is always the default. The socket is closed as soon as it
            // connects and nothing is sent, so only reachability of the port is tested.
            socket.connect(new InetSocketAddress(check.getHostname(), port), DEFAULT_TIMEOUT);
            // Set only on success; a failed connect leaves the lookup time in the result.
            checkResult.setResponseTime(System.currentTimeMillis() - startTime);
        } catch (SocketTimeoutException e) {
            // Caught before IOException because SocketTimeoutException is a subclass of it.
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Unable to connect to %s:%s within %sms.", check.getHostname(), port, DEFAULT_TIMEOUT);
        } catch (IOException e) {
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Unable to connect to %s:%s. The error was: %s.", check.getHostname(), port, e.getMessage());
        }
    }

    /**
     * Pings the check's hostname (ICMP where allowed, else the TCP echo port) and compares the response time
     * with the check's warning threshold.
     */
    private void runPingCheck(CheckDTO check, CheckResultDTO checkResult) throws IOException {
        if (!resolveHostname(check, checkResult, null)) {
            return;
        }

        // Here the timeout attribute bounds the reachability test itself.
        Integer timeout = getIntegerAttribute(check, "timeout", DEFAULT_TIMEOUT);
        Integer warningResponseTime = getIntegerAttribute(check, "warningResponseTime", null);

        long startTime = System.currentTimeMillis();
        // An IOException from isReachable is not caught here and becomes a FAILED result in
        // runCheck.
        boolean reachable = InetAddress.getByName(check.getHostname()).isReachable(timeout);
        checkResult.setResponseTime(System.currentTimeMillis() - startTime);

        // Unreachable fails; there is no alert threshold, only a warning one, compared strictly
        // greater.
        if (!reachable) {
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Host %s did not respond within %sms.", check.getHostname(), timeout);
        } else if (Objects.nonNull(warningResponseTime) && checkResult.getResponseTime() > warningResponseTime) {
            checkResult.addFailureReasonAndStatus(CheckStatus.WARNING, "The response time was %sms, which exceeds the warning threshold of %sms.", checkResult.getResponseTime(), warningResponseTime);
        }
    }

    /**
     * Reads the server certificate of the check URL and counts the days left until it (or, with
     * fullChainValidation, the first certificate of its chain) expires. Unless certificateDateOnly is set, the
     * certificate must also be trusted and match the host name.
     */
    private void runTlsCheck(CheckDTO check, CheckResultDTO checkResult) throws Exception {
        ProxyHostDTO proxyHost = getProxyHost(check, checkResult);
        if (checkResult.getCheckStatus().equals(CheckStatus.FAILED) || !resolveHostname(check, checkResult, proxyHost)) {
            return;
        }

        // The URL is not null-checked; a missing checkUrl makes URI.create throw, which runCheck
        // turns into a FAILED result.
        String checkUrl = getStringAttribute(check, "checkUrl");
        Boolean dateOnly = getBooleanAttribute(check, "certificateDateOnly", false);
        Boolean fullChain = getBooleanAttribute(check, "fullChainValidation", false);
        Integer warningDays = getIntegerAttribute(check, "certificateWarningDays", null);
        Integer alertDays = getIntegerAttribute(check, "certificateAlertDays", null);

        URL url = URI.create(checkUrl).toURL();
        // An http URL fails, since no certificate can be read from it.
        if (!"https".equalsIgnoreCase(url.getProtocol())) {
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "%s is not an https URL, so it has no certificate to check.", checkUrl);
            return;
        }
        checkResult.setLastUrl(checkUrl);
        // NO_PROXY forces a direct connection; a configured proxy is used as an HTTP proxy for the
        // TLS tunnel.
        Proxy proxy = Objects.isNull(proxyHost) ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost.getHostname(), proxyHost.getPort()));
        Authenticator authenticator = getProxyAuthenticator(proxyHost);

        // Read the certificates whatever their validity
        List<X509Certificate> certificates = new ArrayList<>();
        // This first connection accepts every certificate and, below, every host name, so that
        // expired, self-signed or mismatched certificates can still be read and reported on.
        SSLContext trustAllContext = SSLContext.getInstance("TLS");
        trustAllContext.init(null, new TrustManager[] { new TrustAllManager() }, null);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection(proxy);
        connection.setSSLSocketFactory(trustAllContext.getSocketFactory());
        connection.setHostnameVerifier((hostname, session) -> true);
        connection.setConnectTimeout(DEFAULT_TIMEOUT);
        connection.setReadTimeout(DEFAULT_TIMEOUT);
        if (Objects.nonNull(authenticator)) {
            connection.setAuthenticator(authenticator);
        }
        long startTime = System.currentTimeMillis();
        try {
            connection.connect();
            // The server's chain is returned with its own certificate first; non-X.509 entries are
            // skipped.
            for (Certificate certificate : connection.getServerCertificates()) {
                if (certificate instanceof X509Certificate) {
                    certificates.add((X509Certificate) certificate);
                }
            }
        } catch (IOException e) {
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Unable to read the certificate from %s. The error was: %s.", checkUrl, e.getMessage());
            return;
        } finally {
            // Runs on the early return above too, so the first connection is always released.
            connection.disconnect();
        }
        // Covers the connect and handshake of this first connection only.
        checkResult.setResponseTime(System.currentTimeMillis() - startTime);

        if (certificates.isEmpty()) {
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "%s did not present a certificate.", checkUrl);
            return;
        }

        // Dates: the server certificate, or every certificate of the chain
        Date now = new Date();
        Integer daysRemaining = null;
        // Without fullChain only the first (server) certificate is examined.
        for (X509Certificate certificate : fullChain ? certificates : certificates.subList(0, 1)) {
            String subject = certificate.getSubjectX500Principal().getName();
            if (certificate.getNotBefore().after(now)) {
                checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "The certificate %s is not valid until %s.", subject, certificate.getNotBefore());
            }
            // floorDiv of the milliseconds by one day rounds toward negative infinity. Example:
            // expiry 36 hours ahead gives 1, while 12 hours in the past gives -1, not 0.
            long days = Math.floorDiv(certificate.getNotAfter().getTime() - now.getTime(), 86400000L);
            if (certificate.getNotAfter().before(now)) {
                checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "The certificate %s expired on %s.", subject, certificate.getNotAfter());
            }
            // Across a chain the smallest count is kept, so the soonest-expiring certificate
            // decides.
            if (Objects.isNull(daysRemaining) || days < daysRemaining) {
                daysRemaining = (int) days;
            }
        }
        checkResult.setDaysRemaining(daysRemaining);

        // Thresholds apply only to certificates not yet expired, which already have their own
        // expiry reason. Example: alert 7, warning 30: 20 days gives WARNING, 5 gives FAILED, and
        // 0 (expires within a day) counts as within the alert threshold, the bounds being
        // inclusive.
        if (daysRemaining >= 0) {
            if (Objects.nonNull(alertDays) && daysRemaining <= alertDays) {
                checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "The certificate expires in %s days, which is within the alert threshold of %s days.", daysRemaining, alertDays);
            } else if (Objects.nonNull(warningDays) && daysRemaining <= warningDays) {
                checkResult.addFailureReasonAndStatus(CheckStatus.WARNING, "The certificate expires in %s days, which is within the warning threshold of %s days.", daysRemaining, warningDays);
            }
        }

        // Trust and host name, checked by a normal TLS connection
        if (!dateOnly) {
            // The second connection keeps the default trust manager and host name verifier, so the
            // handshake itself tests the certificate.
            HttpsURLConnection validation = (HttpsURLConnection) url.openConnection(proxy);
            validation.setConnectTimeout(DEFAULT_TIMEOUT);
            validation.setReadTimeout(DEFAULT_TIMEOUT);
            if (Objects.nonNull(authenticator)) {
                validation.setAuthenticator(authenticator);
            }
            try {
                // Handshake failures here add reasons even when the dates above passed.
                validation.connect();
            } catch (SSLException e) {
                checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "The certificate of %s is not valid. The error was: %s.", checkUrl, e.getMessage());
            } catch (IOException e) {
                // Includes a certificate that does not match the host name
                checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Unable to validate the certificate of %s. The error was: %s.", checkUrl, e.getMessage());
            } finally {
                validation.disconnect();
            }
        }
    }

    /**
     * Stores the result, updates the check's status, failure count and correlation id, and raises or resolves
     * alerts: the same rules as the web and Android journey checks.
     */
    private void processCheckResult(CheckDTO check, CheckResultDTO checkResult, CheckStatus previousStatus) {
        try {
            // Refreshed before the counts below are read, so they reflect what
            // refreshCheckStatusInformation loads into the check rather than the values it was
            // scheduled with.
            checkDao.refreshCheckStatusInformation(check);
            // A missing failure count starts at 0, and a missing alertFailureCount of 1 raises a
            // full alert on the first failure.
            Integer currentFailureCount = Objects.isNull(check.getCurrentFailureCount()) ? 0 : check.getCurrentFailureCount();
            Integer alertFailureCount = Objects.isNull(check.getAlertFailureCount()) ? 1 : check.getAlertFailureCount();

            // Set before saving, so the stored result carries the maintenance flag.
            checkResult.setMaintenanceMode(checkAuxService.isCheckInMaintenanceMode(check));
            checkAuxService.saveCheckResult(checkResult);

            // Overwrites the provisional timestamp set in runCheck.
            check.setLastCheckTimestamp(checkResult.getCheckTime());
            check.setCheckStatus(checkResult.getCheckStatus());
            check.setLastResponse(checkResult.getCheckStatus().name());

            switch (checkResult.getCheckStatus()) {
                case OK:
                    // Only a run that follows an open failure episode resolves anything. The
                    // resolve uses WARNING severity if the previous run was a warning, else ALERT,
                    // and is marked pre-alert when the count never reached the alert level.
                    if (Objects.nonNull(check.getCorrelationId())) {
                        AlertDTO alert = AlertDTO.builder()
                                .alertSeverity(CheckStatus.WARNING.equals(previousStatus) ? AlertSeverity.WARNING : AlertSeverity.ALERT)
                                .check(check)
                                .checkResult(checkResult)
                                .title("Check Resolved: " + check.getName())
                                .message(checkResult.getConsolidatedFailureReasons())
                                .correlationId(check.getCorrelationId())
                                .preAlertWarning(currentFailureCount < alertFailureCount)
                                .build();
                        alertService.resolveAlert(alert);
                        // Cleared so that the next failure opens a new episode with a new id.
                        check.clearCorrelationId();
                    }
                    // The count is reset after reading it for preAlertWarning above.
                    check.setCurrentFailureCount(0);
                    checkAuxService.setLastCheckInfo(check);
                    break;
                case WARNING:
                case FAILED:
                    // A change of status restarts the count. Example: WARNING, WARNING, FAILED
                    // counts 1, 2, then back to 1; OK to FAILED also starts at 1.
                    if (!checkResult.getCheckStatus().equals(previousStatus)) {
                        currentFailureCount = 0;
                    }
                    // Kept while failures continue, so every alert of one episode, even across
                    // WARNING and FAILED changes, shares the same id.
                    if (Objects.isNull(check.getCorrelationId())) {
                        check.setCorrelationId(UUID.randomUUID());
                    }
                    pushNotificationsDao.createNotification(checkResult, check);
                    // In maintenance mode the count is not raised and no alert is sent, but the
                    // count and message are still stored below.
                    if (!checkResult.getMaintenanceMode()) {
                        currentFailureCount++;
                        // Example with alertFailureCount 3 and three FAILED runs: counts 1 and 2
                        // send WARNING pre-alert warnings titled Check Warning (repeat false, then
                        // true); count 3 sends an ALERT titled Check Failed with repeat false, and
                        // count 4 repeats it. A WARNING status always sends WARNING severity, even
                        // at the alert level.
                        boolean alertLevel = currentFailureCount >= alertFailureCount;
                        boolean failed = checkResult.getCheckStatus().equals(CheckStatus.FAILED);
                        AlertDTO alert = AlertDTO.builder()
                                .alertSeverity(failed && alertLevel ? AlertSeverity.ALERT : AlertSeverity.WARNING)
                                .check(check)
                                .checkResult(checkResult)
                                .title((failed && alertLevel ? "Check Failed: " : "Check Warning: ") + check.getName())
                                .message(checkResult.getConsolidatedFailureReasons())
                                .repeat(alertLevel ? currentFailureCount > alertFailureCount : currentFailureCount > 1)
                                .preAlertWarning(!alertLevel)
                                .correlationId(check.getCorrelationId())
                                .build();
                        alertService.submitAlert(alert);
                    }
                    check.setCurrentFailureCount(currentFailureCount);
                    check.setLastFailureMessage(checkResult.getConsolidatedFailureReasons());
                    checkAuxService.setLastCheckInfo(check);
                    break;
            }
        } catch (Exception e) {
            log.error("The following exception occurred when attempting to save a check result for check {}: {}.", check.getName(), e.getMessage(), e);
            // On an agent a processing failure is only logged; no alert is sent from here.
            if (!ApplicationConfiguration.isAgent) {
                AlertDTO alert = AlertDTO.builder()
                        .alertSeverity(AlertSeverity.ALERT)
                        .check(check)
                        .checkResult(checkResult)
                        .title("Error running check: " + check.getName())
                        .message("The following exception occurred when attempting to save a check result for check " + check.getName() + ": " + e.getMessage())
                        .correlationId(check.getCorrelationId())
                        .build();
                alertService.submitAlert(alert);
            }
        }
    }

    /**
     * Logs and reports a journey check that could not be handed to its service.
     */
    private void reportRunError(CheckDTO check, Exception e) {
        // Gives a WARNING alert with no check result and no correlation id, so it is not tied to
        // any failure episode.
        log.error("An error occurred starting {} check {} ({}). The error was: {}", check.getCheckType(), check.getName(), check.getId(), e.getMessage(), e);
        AlertDTO alert = AlertDTO.builder()
                .alertSeverity(AlertSeverity.WARNING)
                .check(check)
                .title("Check Initialisation Warning: " + check.getName())
                .message(String.format("A problem occurred initiating a run of check %s on host %s.\r\n\r\nThe error message was: %s",
                        check.getName(), ApplicationConfiguration.thisHost.getHostname(), e.getMessage()))
                .repeat(false)
                .build();
        alertService.submitAlert(alert);
    }

    /**
     * Sends the check's request (checkUrl, requestMethod, requestBody, request headers) and records the
     * response code, response time and final URL.
     *
     * @return The response, or null when no response came (the result then holds the reason)
     */
    private HttpResponse<String> sendRequest(CheckDTO check, CheckResultDTO checkResult, ProxyHostDTO proxyHost,
            Integer timeout, Boolean allowRedirects) throws Exception {
        String checkUrl = getStringAttribute(check, "checkUrl");
        String requestMethod = getStringAttribute(check, "requestMethod");
        String requestBody = getStringAttribute(check, "requestBody");
        // The URL is checked before anything is built, so a missing one fails without a request.
        if (Objects.isNull(checkUrl) || checkUrl.isBlank()) {
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "The check has no URL to call.");
            return null;
        }
        // Recorded before sending so a failed request still shows the URL; after a response it is
        // replaced by the final URI, which differs when redirects were followed.
        checkResult.setLastUrl(checkUrl);

        // A new client is built per call, and the same timeout bounds both connecting and waiting
        // for the response.
        HttpClient.Builder clientBuilder = HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(timeout))
                .followRedirects(allowRedirects ? HttpClient.Redirect.ALWAYS : HttpClient.Redirect.NEVER);
        if (Objects.nonNull(proxyHost)) {
            // ProxySelector.of routes every request of this client through the one proxy.
            clientBuilder.proxy(ProxySelector.of(new InetSocketAddress(proxyHost.getHostname(), proxyHost.getPort())));
            Authenticator authenticator = getProxyAuthenticator(proxyHost);
            if (Objects.nonNull(authenticator)) {
                clientBuilder.authenticator(authenticator);
            }
        }

        HttpRequest.Builder requestBuilder = HttpRequest.newBuilder()
                .uri(URI.create(checkUrl))
                .timeout(Duration.ofMillis(timeout))
                .method(Objects.isNull(requestMethod) || requestMethod.isBlank() ? "GET" : requestMethod.toUpperCase(),
                        Objects.isNull(requestBody) ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(requestBody));
        if (Objects.nonNull(check.getRequestHeaders())) {
            for (RequestHeaderDTO header : check.getRequestHeaders()) {
                try {
                    // The HTTP client rejects restricted or malformed headers (Host or
                    // Content-Length, for example) with IllegalArgumentException, so one bad
                    // header is skipped rather than failing the check.
                    requestBuilder.header(header.getName(), header.getValue());
                } catch (IllegalArgumentException e) {
                    log.warn("Request header {} of check {} ({}) cannot be sent and is skipped: {}", header.getName(), check.getName(), check.getId(), e.getMessage());
                }
            }
        }

        long startTime = System.currentTimeMillis();
        try {
            // Reads the whole body into a string, using the charset of the Content-Type header. An
            // InterruptedException is not caught here and reaches runCheck.
            HttpResponse<String> response = clientBuilder.build().send(requestBuilder.build(), HttpResponse.BodyHandlers.ofString());
            checkResult.setResponseTime(System.currentTimeMillis() - startTime);
            checkResult.setResponseCode(response.statusCode());
            checkResult.setLastUrl(response.uri().toString());
            return response;
        } catch (HttpConnectTimeoutException e) {
            checkResult.setResponseTime(System.currentTimeMillis() - startTime);
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Unable to connect to %s within %sms.", checkUrl, timeout);
        } catch (HttpTimeoutException e) {
            checkResult.setResponseTime(System.currentTimeMillis() - startTime);
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "No response was received from %s within %sms.", checkUrl, timeout);
        } catch (IOException e) {
            checkResult.setResponseTime(System.currentTimeMillis() - startTime);
            // Some I/O exceptions carry no message, so the exception's class name is reported
            // instead.
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "The request to %s failed. The error was: %s.", checkUrl,
                    Objects.isNull(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage());
        }
        return null;
    }

    /**
     * Looks the check's host name up before connecting (unless a proxy does that), so that a name which does not
     * resolve fails the check with that reason.
     *
     * @return false if the name could not be resolved
     */
    private boolean resolveHostname(CheckDTO check, CheckResultDTO checkResult, ProxyHostDTO proxyHost) {
        // With a proxy the name is resolved by the proxy, so a local failure would not mean the
        // check fails.
        if (Objects.nonNull(proxyHost)) {
            return true;
        }
        // The full DNS check runs, so expected addresses also apply to URL, version, socket, ping
        // and TLS checks, and the resolved addresses end up on the result.
        getDNSCheckResponse(check, checkResult);
        // Tests the whole result, so a reason already recorded as FAILED before this call also
        // returns false.
        return !checkResult.getCheckStatus().equals(CheckStatus.FAILED);
    }

    /**
     * @return The proxy host of the check (attribute proxyHostId) from the cached proxy hosts, or null if the
     *         check has none. A proxy that is no longer configured fails the result.
     */
    private ProxyHostDTO getProxyHost(CheckDTO check, CheckResultDTO checkResult) {
        Integer proxyHostId = getIntegerAttribute(check, "proxyHostId", null);
        if (Objects.isNull(proxyHostId)) {
            return null;
        }
        // The first cached proxy with the same id is used.
        Optional<ProxyHostDTO> proxyHost = CachedObjects.proxyHosts.stream().filter(proxy -> proxy.getId().equals(proxyHostId)).findFirst();
        if (proxyHost.isEmpty()) {
            // Returns null like the no-proxy case; callers must test the result status to tell the
            // two apart.
            checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "The proxy host configured for the check (id %s) was not found.", proxyHostId);
            return null;
        }
        log.debug("Check {} ({}) is using proxy http://{}:{}", check.getName(), check.getId(), proxyHost.get().getHostname(), proxyHost.get().getPort());
        return proxyHost.get();
    }

    /**
     * @return An authenticator with the proxy's user name and (unmasked) password, or null if it has no user name
     *         or its password cannot be unmasked on this host.
     */
    private static Authenticator getProxyAuthenticator(ProxyHostDTO proxyHost) {
        // No user name means the proxy is used without authentication.
        if (Objects.isNull(proxyHost) || Objects.isNull(proxyHost.getUserName()) || proxyHost.getUserName().isBlank()) {
            return null;
        }
        final String password;
        try {
            // A null stored password becomes an empty one; otherwise it is unmasked with the
            // proxyKey entry of this host's key file.
            password = Objects.isNull(proxyHost.getEncryptedPassword()) ? "" : GenericFunctions.unmaskString(proxyHost.getEncryptedPassword(),
                    GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "proxyKey"));
        } catch (Exception e) {
            // Failing to unmask does not fail the check; it goes ahead through the proxy without
            // credentials.
            log.warn("Unable to unmask the password of proxy host {}; connecting without proxy authentication. The error was: {}", proxyHost.getName(), e.getMessage());
            return null;
        }
        return new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Credentials are given only for proxy challenges; a challenge from the target
                // server gets null, so they are never sent to it.
                if (getRequestorType() == RequestorType.PROXY) {
                    return new PasswordAuthentication(proxyHost.getUserName(), password.toCharArray());
                }
                return null;
            }
        };
    }

    /**
     * Each result gets its own LinkedHashMap, so failure reasons keep the order in which the
     * runners added them. The check is null only for a standalone DNS lookup.
     */
    private static CheckResultDTO newCheckResult(CheckDTO check) {
        return CheckResultDTO.builder()
                .check(check)
                .checkTime(new Date())
                .checkStatus(CheckStatus.OK)
                .maintenanceMode(false)
                .failureReasons(new LinkedHashMap<>())
                .build();
    }

    private static boolean isStringMatch(CheckStringDTO checkString, String body) {
        // A null string is compared as empty, so CONTAINS always matches and DOES_NOT_CONTAIN
        // never does. Every comparison is case-sensitive.
        String string = Objects.isNull(checkString.getString()) ? "" : checkString.getString();
        switch (checkString.getComparator()) {
            case EQUALS:
                return body.equals(string);
            case NOT_EQUAL:
                return !body.equals(string);
            case STARTS_WITH:
                return body.startsWith(string);
            case ENDS_WITH:
                return body.endsWith(string);
            case CONTAINS:
                return body.contains(string);
            case DOES_NOT_CONTAIN:
                return !body.contains(string);
            // An unknown comparator never matches, so it always fails the body check.
            default:
                return false;
        }
    }

    /**
     * Fills the phrase expected to ... in the failure reason, e.g. expected to not contain
     * "error".
     */
    private static String describeComparator(CheckStringDTO checkString) {
        switch (checkString.getComparator()) {
            case EQUALS:
                return "equal";
            case NOT_EQUAL:
                return "not equal";
            case STARTS_WITH:
                return "start with";
            case ENDS_WITH:
                return "end with";
            case CONTAINS:
                return "contain";
            case DOES_NOT_CONTAIN:
                return "not contain";
            default:
                // Other comparators are described by their own value.
                return checkString.getComparator().getValue();
        }
    }

    /**
     * A missing attribute and an attribute without an integer value both give the default.
     */
    private static Integer getIntegerAttribute(CheckDTO check, String name, Integer defaultValue) {
        CheckAttributeDTO attribute = check.getCheckAttributeByName(name);
        return Objects.isNull(attribute) || Objects.isNull(attribute.getIntegerValue()) ? defaultValue : attribute.getIntegerValue();
    }

    private static Boolean getBooleanAttribute(CheckDTO check, String name, Boolean defaultValue) {
        CheckAttributeDTO attribute = check.getCheckAttributeByName(name);
        return Objects.isNull(attribute) || Objects.isNull(attribute.getBooleanValue()) ? defaultValue : attribute.getBooleanValue();
    }

    /**
     * There is no default here: a missing attribute gives null, and a present one gives its string
     * value, which may itself be null.
     */
    private static String getStringAttribute(CheckDTO check, String name) {
        CheckAttributeDTO attribute = check.getCheckAttributeByName(name);
        return Objects.isNull(attribute) ? null : attribute.getStringValue();
    }

    /**
     * Keeps the first maxLength characters, so a 300-character value becomes its first 255; null
     * and shorter values are returned as they are.
     */
    private static String trim(String value, int maxLength) {
        return Objects.isNull(value) || value.length() <= maxLength ? value : value.substring(0, maxLength);
    }

    /**
     * Accepts every certificate, so that the certificate check can read (and report on) certificates that are
     * expired or not trusted.
     */
    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array means no issuers are listed.
            return new X509Certificate[0];
        }
    }
}
