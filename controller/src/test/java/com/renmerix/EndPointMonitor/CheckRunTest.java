/*
 * Runs the whole controller end to end: a Spring Boot context on a random port, the MySQL test
 * database set up by TestDatabase, and local targets started once before all tests. Those targets
 * are a plain HTTP server, an HTTPS server using a localhost certificate made by keytool, and a
 * port with nothing bound to it. Tests create checks through the check helper and get results in
 * one of two ways: the scheduler runs them, or run calls CheckExecutionService.runCheck and then
 * polls the database until the result row exists and the check row is updated. The tests then
 * assert on stored results, reporting endpoints, STOMP messages, webhook bodies and received mail.
 * Console requests go through signedIn, which logs in the setup user on first use and keeps its
 * session cookie and CSRF token in static fields for all later tests. The sql and count helpers
 * seed and inspect tables directly over JDBC.
 */
package com.renmerix.EndPointMonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.Comparator;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NodeAction;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckResultDAO;
import com.renmerix.EndPointMonitor.DomainTier.NodeActionDAO;
import com.renmerix.EndPointMonitor.DomainTier.WebJourneyStepsDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckAttributeDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStringDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConfigurationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.JourneyCheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageNetworkRequestDTO;
import com.renmerix.EndPointMonitor.PresentationTier.SpringBootWebApplication;
import com.renmerix.EndPointMonitor.ServiceTier.CheckAuxiliaryService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckExecutionService;
import com.renmerix.EndPointMonitor.ServiceTier.HousekeepingService;
import com.renmerix.EndPointMonitor.ServiceTier.NodeActionService;
import com.renmerix.EndPointMonitor.ServiceTier.UserManagementService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.messaging.converter.StringMessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.util.MimeTypeUtils;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

/**
 * Checks run by the controller against targets on this machine: an HTTP server, an HTTPS server with a certificate
 * made for localhost by keytool, an open and a closed port, and localhost itself.
 */
@SpringBootTest(classes = SpringBootWebApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "epm.test=checkRun")
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_CLASS)
class CheckRunTest {

    /**
     * Answers 200 for the path "/" and 404 for any other path, for example /missing. The body
     * holds a version string and echoes the X-Test request header, which is the text "null" when
     * the header is absent.
     */
    static HttpServer http;
    static HttpsServer https;
    /**
     * A port taken from a ServerSocket that has already been closed, so nothing in this class
     * listens on it; socket checks aimed at it fail to connect.
     */
    static int closedPort;
    /**
     * Request bodies the HTTPS server received under /webhook. The server's handler thread appends
     * while the test thread reads through await, hence a list that allows concurrent access.
     */
    static final List<String> webhookCalls = new CopyOnWriteArrayList<>();
    /**
     * The JVM-wide SSL defaults from before targets replaced them; stop puts them back.
     */
    static SSLContext originalContext;
    static SSLSocketFactory originalFactory;

    @Autowired TestRestTemplate rest;
    /**
     * The random port the controller listens on, used to build the websocket URL.
     */
    @LocalServerPort int port;
    @Autowired CheckDAO checkDao;
    @Autowired CheckGroupDAO checkGroupDao;
    @Autowired CheckResultDAO checkResultDao;
    @Autowired CheckAuxiliaryService checkAuxService;
    @Autowired CheckExecutionService checkExecutionService;
    @Autowired HousekeepingService housekeepingService;
    @Autowired NodeActionDAO nodeActionDao;
    @Autowired NodeActionService nodeActionService;
    @Autowired UserManagementService userManagementService;
    @Autowired WebJourneyStepsDAO webJourneyStepsDao;

    @BeforeAll
    static void targets() throws Exception {
        // The database is prepared before these rows are inserted. The helper check attaches every
        // check to check group 1, and the names Dashboard and Group show up in the alert webhook
        // and mail assertions.
        TestDatabase.prepare();
        sql("INSERT INTO EPM_DASHBOARDGROUPS (id, name, lastUpdateUserId) VALUES (1, 'Dashboard', 0)",
                "INSERT INTO EPM_CHECKGROUPS (id, name, dashboardGroupId, lastUpdateUserId) VALUES (1, 'Group', 1, 0)");

        // Binding to loopback on port 0 lets the OS pick a free port, which the tests read back
        // with getAddress().getPort().
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body starts with "<html>", not "Hello", so the STARTS_WITH rule in
        // urlStatusFromExpectedCodeAndStrings fails while CONTAINS "Hello" passes.
        http.createContext("/", exchange -> answer(exchange, exchange.getRequestURI().getPath().equals("/") ? 200 : 404,
                "<html>Hello EPM version: 1.2.3 " + exchange.getRequestHeaders().getFirst("X-Test") + "</html>"));
        http.start();
        // The port number stays known after try-with-resources closes the socket and frees the
        // port.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        // A certificate for localhost, valid 20 days, trusted by this JVM for the test
        Path keystore = Files.createDirectories(Path.of("target", "test-tls")).resolve("localhost.p12");
        // Removes the keystore left by an earlier run, because keytool -genkeypair refuses an
        // alias that already exists in the store.
        Files.deleteIfExists(keystore);
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-validity", "20", "-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", "changeit")
                .inheritIO().start();
        // inheritIO sends keytool's output to the test log; a non-zero exit code stops setup here.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore.toFile())) {
            store.load(in, "changeit".toCharArray());
        }
        // One keystore supplies both the key the server presents and the certificate clients
        // accept, so this single context serves both ends of the connection.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // The old defaults are saved first, then the new context is installed. HTTPS clients in
        // this JVM that use the defaults, such as HttpsURLConnection, then accept the local
        // certificate.
        originalContext = SSLContext.getDefault();
        originalFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        // Every path gets 200 with "{}". Bodies under /webhook are read and recorded before answer
        // closes the exchange.
        https.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/webhook")) {
                webhookCalls.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            answer(exchange, 200, "{}");
        });
        https.start();
    }

    @AfterAll
    static void stop() {
        // A delay of 0 stops the servers at once instead of waiting for exchanges still running.
        http.stop(0);
        https.stop(0);
        SSLContext.setDefault(originalContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(originalFactory);
    }

    // Job 1: enabled checks of each type run on schedule, store results and update the check; runNow runs one at once
    @Test
    void scheduledChecksOfEachTypeStoreTheirResults() throws Exception {
        // Passing true assigns the check to this host, and the test relies on that for the
        // scheduler to run it. The remaining checks are created with false and run only through
        // run.
        CheckDTO url = check("url", CheckType.URL, true, attribute("checkUrl", "http://localhost:" + http.getAddress().getPort() + "/"),
                attribute("requestMethod", "GET"), attribute("expectedResponseCode", 200));
        // Aimed at the closed port, so this check is expected to fail.
        CheckDTO socket = check("socket", CheckType.SOCKET, true, attribute("tcpPort", closedPort));
        CheckDTO ping = check("ping", CheckType.PING, true, attribute("timeout", 2000));
        CheckDTO dns = check("dns", CheckType.DNS, true);
        // The regex group captures 1.2.3 from the body "Hello EPM version: 1.2.3 null".
        CheckDTO version = check("version", CheckType.VERSION, true, attribute("checkUrl", "http://localhost:" + http.getAddress().getPort() + "/"),
                attribute("versionRegexPattern", "version: ([0-9.]+)"), attribute("expectedVersion", "1.2.3"));
        // With 19 days remaining, 19 is below the 30 warning days but above the 5 alert days, so
        // WARNING is expected.
        CheckDTO tls = check("tls", CheckType.TLS_CERTIFICATE, true, attribute("checkUrl", "https://localhost:" + https.getAddress().getPort() + "/"),
                attribute("certificateWarningDays", 30), attribute("certificateAlertDays", 5));

        // Waits for at least one stored result per check; each wait may take up to 30 seconds.
        for (CheckDTO check : List.of(url, socket, ping, dns, version, tls)) {
            await(() -> lastResult(check) != null);
        }
        assertEquals(CheckStatus.OK, lastResult(url).getCheckStatus());
        assertEquals(200, lastResult(url).getResponseCode());
        assertEquals(CheckStatus.OK, lastResult(ping).getCheckStatus());
        assertEquals(CheckStatus.OK, lastResult(dns).getCheckStatus());
        assertEquals("1.2.3", lastResult(version).getVersion());
        assertEquals(CheckStatus.WARNING, lastResult(tls).getCheckStatus());
        assertEquals(19, lastResult(tls).getDaysRemaining());
        CheckResultDTO socketResult = lastResult(socket);
        assertEquals(CheckStatus.FAILED, socketResult.getCheckStatus());
        assertTrue(socketResult.getFailureReasons().get(CheckStatus.FAILED).get(0).contains("Unable to connect"));
        // The check row is awaited separately from the result row, since lastResult being present
        // does not show that the check itself has been updated.
        await(() -> CheckStatus.FAILED.equals(load(socket).getCheckStatus()));
        assertTrue(load(socket).getLastFailureMessage().contains("Unable to connect"));
        // One failure so far, below the alertFailureCount of 2 that the helper sets.
        assertEquals(1, load(socket).getCurrentFailureCount());

        // Run now: a second result at once, long before the hour the check waits between runs
        String body = "{\"id\":" + url.getId() + "}";
        // checkFrequency is 3600 seconds, so the scheduler does not run this check again during
        // the test; the second result can therefore only come from runNow. The reply body is
        // expected to contain "true".
        assertTrue(rest.postForObject("/config/check/runNow", signedIn(body), String.class).contains("true"));
        await(() -> resultCount(url) == 2);
    }

    // Job 2: a check that fails past its threshold submits an alert and resolves it when it passes again
    @Test
    void failingCheckSubmitsAndResolvesAlerts() throws Exception {
        // Points at the HTTPS server's /webhook path, which records bodies into webhookCalls.
        String webhook = "https://localhost:" + https.getAddress().getPort() + "/webhook";
        // Both notifications reach the check through its check group, as loaded with the check for the run
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        ApplicationConfiguration.setGlobalConfigValue(ConfigurationDTO.builder().name("smtpHost").type(ConfigurationValueType.STRING).stringValue("127.0.0.1").build());
        ApplicationConfiguration.setGlobalConfigValue(ConfigurationDTO.builder().name("smtpPort").type(ConfigurationValueType.INTEGER).integerValue(smtp.getSmtp().getPort()).build());
        // Notification 1 is a webhook and notification 2 is an email; both are set to send on
        // resolve. With the failure body template, the expected body is "Check Failed:
        // alerting|Group|<correlationId>"; the resolved template leaves out the group.
        sql("INSERT INTO EPM_NOTIFICATIONS (id, name, type, sendResolved) VALUES (1, 'hook', 'GENERIC_WEBHOOK', true), (2, 'mail', 'EMAIL_ALERT', true)",
                "INSERT INTO EPM_NOTIFICATIONGROUPS VALUES (1, 1), (2, 1)", "INSERT INTO EPM_NOTIFICATIONEMAILADDRESSES VALUES (2, 'ops@shop.test')",
                "INSERT INTO EPM_NOTIFICATIONCONFIG VALUES (2, 'emailSubject', 'string', 'Shop %severity%', NULL), (2, 'emailBodyMessage', 'string', 'Look', NULL), "
                        + "(1, 'genericWebhookUrl', 'string', '" + webhook + "', NULL), "
                        + "(1, 'genericWebhookMethod', 'string', 'POST', NULL), (1, 'genericWebhookBody', 'string', '%title%|%checkGroup%|%correlationId%', NULL), "
                        + "(1, 'genericWebhookResolvedUrl', 'string', '" + webhook + "', NULL), (1, 'genericWebhookResolvedMethod', 'string', 'POST', NULL), "
                        + "(1, 'genericWebhookResolvedBody', 'string', '%title%|%correlationId%', NULL)");
        // The finally block removes the notification rows even when an assertion fails, because
        // those rows stay linked to check group 1, which every check in this class uses.
        try {
            // alertFailureCount is 2, so the second run reaches the threshold.
            CheckDTO check = check("alerting", CheckType.SOCKET, false, attribute("tcpPort", closedPort));
            run(check);
            run(check);
            // Read after the two failing runs, once the check row holds the correlation id that
            // both alert bodies must carry.
            String correlationId = load(check).getCorrelationId().toString();
            await(() -> webhookCalls.contains("Check Failed: alerting|Group|" + correlationId));
            await(() -> Arrays.stream(smtp.getReceivedMessages()).anyMatch(m -> GreenMailUtil.getBody(m).contains("alerting")
                    && GreenMailUtil.getBody(m).contains("FAILED in Dashboard")));

            // Adds the HTTP server's port, which accepts connections. The row holding closedPort
            // is then deleted, so only the open port remains and the next run passes.
            checkDao.setCheckAttributes(List.of(attribute("tcpPort", http.getAddress().getPort())), check.getId());
            sql("DELETE FROM EPM_CHECKATTRIBUTES WHERE checkId = " + check.getId() + " AND integerValue = " + closedPort);
            run(check);
            await(() -> webhookCalls.contains("Check Resolved: alerting|" + correlationId));
        } finally {
            smtp.stop();
            sql("DELETE FROM EPM_NOTIFICATIONCONFIG", "DELETE FROM EPM_NOTIFICATIONGROUPS", "DELETE FROM EPM_NOTIFICATIONEMAILADDRESSES", "DELETE FROM EPM_NOTIFICATIONS");
        }
    }

    // Job 3: the reports answer from stored results
    @Test
    void reportsAnswerFromStoredResults() throws Exception {
        // /missing returns 404 against an expected 200, so the one stored result is FAILED. Its
        // response-time thresholds of 3000 and 5000 come back in the report row.
        CheckDTO url = check("reported", CheckType.URL, false, attribute("checkUrl", "http://localhost:" + http.getAddress().getPort() + "/missing"),
                attribute("expectedResponseCode", 200), attribute("warningResponseTime", 3000), attribute("alertResponseTime", 5000));
        run(url);
        // Completes the JSON object begun by report with a period wide enough to include every
        // stored result.
        String period = ",\"periodStart\":\"2000-01-01 00:00:00\",\"periodEnd\":\"2100-01-01 00:00:00\"}";
        // Expects exactly one row of four numbers whose last two are the warning and alert
        // thresholds.
        assertTrue(report("getCheckResponseTimes", url, period).matches("\\[\\[\\d+,\\d+,3000,5000\\]\\]"));
        assertEquals("[[\"OK\",0],[\"WARNING\",0],[\"FAILED\",1]]", report("checkStatusPercentages", url, period));

        // A web journey result as an agent sends it: one step with two network requests, one failed
        CheckDTO journey = check("journey", CheckType.WEB_JOURNEY, false);
        // The step definition row is inserted directly, with 5000 alert and 3000 warning page-load
        // times, so the journey has a step 1 for the result to refer to.
        sql("INSERT INTO EPM_WEBJOURNEYSTEPS (checkId, stepNo, name, waitTime, alertPageLoadTime, warningPageLoadTime) VALUES ("
                + journey.getId() + ", 1, 'Home', 0, 5000, 3000)");
        JourneyCheckResultDTO result = new JourneyCheckResultDTO(journey);
        CheckStepResultDTO step = new CheckStepResultDTO(webJourneyStepsDao.getWebJourneyStepsByCheckId(journey).get(0), false);
        step.setTimestamp(new Date());
        // The format argument fills %s, giving "Request to /missing failed.", which the steps
        // report must contain.
        step.addFailureReasonAndStatus(CheckStatus.FAILED, "Request to %s failed.", "/missing");
        step.getNetworkRequests().add(request("http://localhost/", 200, 40L));
        step.getNetworkRequests().add(request("http://localhost/missing", 404, 60L));
        result.getStepResults().add(step);
        // Merges the step's status and reasons into the journey result before saving.
        result.mergeCheckStepResult(step);
        result.setMaintenanceMode(false);
        // Saved the way an agent's journey result is saved, so the reports read it like any agent
        // result.
        checkAuxService.saveAgentWebJourneyCheckResult(result);

        assertTrue(report("getWebPageCheckNetworkRequestCounts", journey, period).contains("2"));
        assertTrue(report("getWebPageCheckNetworkRequestTimes", journey, period).contains("60"));
        String steps = report("getWebJourneyStepResults", journey, period);
        assertTrue(steps.contains("Home") && steps.contains("Request to /missing failed."), steps);
        String statuses = report("getWebJourneyNetworkStatusCounts", journey, period);
        assertTrue(statuses.contains("404") && statuses.contains("200"), statuses);
        String failed = report("getWebJourneyCommonFailedNetworkRequests", journey, period);
        assertTrue(failed.contains("http://localhost/missing") && !failed.contains("\"http://localhost/\""), failed);
    }

    // Job 4: a STOMP client on /notifications-websocket receives the failed checks
    @Test
    void stompClientReceivesFailedChecks() throws Exception {
        // A failed check gives both the failed-checks answer and the pushed notification something
        // to report.
        CheckDTO check = check("pushed", CheckType.SOCKET, false, attribute("tcpPort", closedPort));
        run(check);

        WebSocketStompClient client = new WebSocketStompClient(new StandardWebSocketClient());
        // Adding application/json lets JSON frames be converted to String, the payload type the
        // frame handlers declare.
        client.setMessageConverter(new StringMessageConverter() {
            {
                addSupportedMimeTypes(MimeTypeUtils.APPLICATION_JSON);
            }
        });
        WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
        // Sends the signed-in session's cookie and CSRF token with the websocket handshake.
        headers.putAll(signedIn("").getHeaders());
        // Fails the test if the STOMP session is not connected within 10 seconds.
        StompSession session = client.connectAsync("ws://localhost:" + port + "/notifications-websocket", headers,
                new StompSessionHandlerAdapter() { }).get(10, TimeUnit.SECONDS);
        BlockingQueue<String> failedChecks = new LinkedBlockingQueue<>();
        BlockingQueue<String> pushed = new LinkedBlockingQueue<>();
        session.subscribe("/topic/notifications", handler(failedChecks));
        session.subscribe("/topic/notifications/alerts", handler(pushed));
        // Gives the subscriptions time to register on the server before the request, so the answer
        // cannot be published before anyone is listening.
        Thread.sleep(500);
        // An empty message to /app/notifications asks the controller for the current failed
        // checks.
        session.send("/app/notifications", "");
        // NotificationsController answers on /topic/notifications (InformationService takes ten seconds over it)
        String answer = failedChecks.poll(25, TimeUnit.SECONDS);
        assertNotNull(answer);
        assertTrue(answer.startsWith("["), answer);

        // PushNotificationService publishes the notifications stored since its last run (every 30 seconds)
        long end = System.currentTimeMillis() + 40000;
        String notification = "";
        while (!notification.contains("\"name\":\"pushed\"") && System.currentTimeMillis() < end) {
            notification = String.valueOf(pushed.poll(1, TimeUnit.SECONDS));
        }
        assertTrue(notification.contains("Unable to connect"), notification);
        session.disconnect();
    }

    // Job 5: housekeeping deletes old results; node actions queued for this host are carried out
    @Test
    void housekeepingAndNodeActions() throws Exception {
        // Two runs give two stored results for the check.
        CheckDTO check = check("housekept", CheckType.DNS, false);
        run(check);
        run(check);
        // The second entry of the first page has its timestamp moved 8 days back, past the 7
        // retention days the helper sets, so housekeeping removes exactly that one.
        sql("UPDATE EPM_CHECKRESULTS SET checkTimestamp = DATE_SUB(NOW(), INTERVAL 8 DAY) WHERE id = "
                + checkResultDao.getCheckResultsById(check.getId(), 0, 10).get(1).getId());
        housekeepingService.runCheckResultHousekeeping();
        assertEquals(1, resultCount(check));

        // A maintenance period for a failing check, taken into the cache by a node action
        CheckDTO failing = check("maintained", CheckType.SOCKET, false, attribute("tcpPort", closedPort));
        // An enabled period covering the whole day for the failing check. A changed sessionTimeout
        // shows whether REFRESH_CONFIGURATION reloaded the config, and a 400-day-old audit entry
        // is the target for auditLogs housekeeping.
        sql("INSERT INTO EPM_MAINTENANCEPERIODS (id, description, enabled, startTime, endTime, dayOfWeek, lastUpdateUserId) VALUES (1, 'all day', true, '00:00:00', '23:59:59', 7, 0)",
                "INSERT INTO EPM_MAINTENANCEPERIODCHECKS VALUES (1, " + failing.getId() + ")",
                "UPDATE EPM_CONFIG SET integerValue = 1234 WHERE name = 'sessionTimeout'",
                "INSERT INTO EPM_AUDITLOGENTRIES (timestamp, userId, message) VALUES (DATE_SUB(NOW(), INTERVAL 400 DAY), 0, 'old')");
        // Kept to show that UPDATE_HOST reloads this host's data without changing its id.
        Integer hostId = ApplicationConfiguration.thisHost.getId();
        // Queues four unstarted actions for this host. The second element of each pair is stored
        // as the action's parameters, and null means none.
        for (String[] action : new String[][] { { "REPLACE_CACHE", "SCHEDULED_MAINTENANCE" }, { "REFRESH_CONFIGURATION", null },
                { "RUN_HOUSEKEEPING", "auditLogs" }, { "UPDATE_HOST", null } }) {
            nodeActionDao.create(NodeActionDTO.builder().action(NodeAction.valueOf(action[0])).parameters(action[1])
                    .checkHost(ApplicationConfiguration.thisHost).lastUpdateTime(new Date()).started(false).build());
        }
        // UPDATE_HOST is expected to overwrite this description, which the assertion below checks.
        ApplicationConfiguration.thisHost.setDescription("stale");
        nodeActionService.checkForNewActions();

        assertTrue(nodeActionDao.getNotStartedByCheckHost(ApplicationConfiguration.thisHost).isEmpty());
        assertEquals(1234, ApplicationConfiguration.getSessionTimeout());
        assertEquals(hostId, ApplicationConfiguration.thisHost.getId());
        assertFalse("stale".equals(ApplicationConfiguration.thisHost.getDescription()));
        // Audit-log housekeeping is awaited rather than asserted at once, so it may finish after
        // checkForNewActions returns.
        await(() -> count("EPM_AUDITLOGENTRIES WHERE message = 'old'") == 0);
        // The cached maintenance period applies, so the result keeps its FAILED status but is
        // flagged as maintenance and leaves the failure count at 0.
        CheckResultDTO result = run(failing);
        assertTrue(result.getMaintenanceMode());
        assertEquals(CheckStatus.FAILED, result.getCheckStatus());
        assertEquals(0, load(failing).getCurrentFailureCount());
    }

    // Rules: status from the expected response code and the response strings
    @Test
    void urlStatusFromExpectedCodeAndStrings() throws Exception {
        String base = "http://localhost:" + http.getAddress().getPort();
        CheckDTO ok = check("strings", CheckType.URL, false, attribute("checkUrl", base + "/"), attribute("expectedResponseCode", 200));
        // Three string rules build up on the same DTO: CONTAINS "Hello" passes, STARTS_WITH
        // "Hello" fails against "<html>", and the X-Test header value "sent" is echoed back, so
        // CONTAINS "sent" passes. That leaves exactly one failure reason.
        checkString(ok, "Hello", Comparator.CONTAINS);
        checkString(ok, "Hello", Comparator.STARTS_WITH);
        sql("INSERT INTO EPM_CHECKREQUESTHEADERS (checkId, name, value) VALUES (" + ok.getId() + ", 'X-Test', 'sent')");
        checkString(ok, "sent", Comparator.CONTAINS);
        CheckResultDTO result = run(ok);
        assertEquals(CheckStatus.FAILED, result.getCheckStatus());
        assertEquals(List.of("The response body check failed: the body was expected to start with \"Hello\"."),
                result.getFailureReasons().get(CheckStatus.FAILED));

        // /missing returns 404. DOES_NOT_CONTAIN "Goodbye" passes, so the only failure reason is
        // the response code.
        CheckDTO wrongCode = check("code", CheckType.URL, false, attribute("checkUrl", base + "/missing"), attribute("expectedResponseCode", 200));
        checkString(wrongCode, "Goodbye", Comparator.DOES_NOT_CONTAIN);
        result = run(wrongCode);
        assertEquals(List.of("The response code was 404, but 200 was expected."), result.getFailureReasons().get(CheckStatus.FAILED));
    }

    // Rules: DNS addresses against the expected ones
    @Test
    void dnsAddressesAgainstExpected() throws Exception {
        CheckDTO expected = check("dnsExpected", CheckType.DNS, false);
        // Both the IPv4 and IPv6 loopback addresses are listed, so either address localhost
        // resolves to matches.
        checkDao.setCheckExpectedAddresses(List.of("127.0.0.1", "::1"), expected.getId());
        assertEquals(CheckStatus.OK, run(expected).getCheckStatus());

        CheckDTO unexpected = check("dnsUnexpected", CheckType.DNS, false);
        // Not a loopback address, so whatever localhost resolves to fails the comparison.
        checkDao.setCheckExpectedAddresses(List.of("10.1.2.3"), unexpected.getId());
        CheckResultDTO result = run(unexpected);
        assertEquals(CheckStatus.FAILED, result.getCheckStatus());
        assertTrue(result.getFailureReasons().get(CheckStatus.FAILED).get(0).contains("not one of the expected addresses"));

        CheckDTO unknown = check("dnsUnknown", CheckType.DNS, false);
        // Names under the reserved .invalid domain do not resolve. updateCheck stores the new
        // hostname so the loaded check uses it.
        unknown.setHostname("no-such-host.invalid");
        checkDao.updateCheck(unknown);
        assertEquals(List.of("Unable to resolve hostname no-such-host.invalid."), run(unknown).getFailureReasons().get(CheckStatus.FAILED));
    }

    // Rules: certificate days remaining against the warning and alert days, and the trust check
    @Test
    void certificateDaysRemaining() throws Exception {
        String url = "https://localhost:" + https.getAddress().getPort() + "/";
        // Remaining days equal the 19 alert days here, and the expected FAILED shows that equality
        // counts as an alert.
        CheckDTO alert = check("tlsAlert", CheckType.TLS_CERTIFICATE, false, attribute("checkUrl", url),
                attribute("certificateWarningDays", 30), attribute("certificateAlertDays", 19));
        CheckResultDTO result = run(alert);
        assertEquals(19, result.getDaysRemaining());
        assertEquals(CheckStatus.FAILED, result.getCheckStatus());

        CheckDTO fine = check("tlsFine", CheckType.TLS_CERTIFICATE, false, attribute("checkUrl", url),
                attribute("certificateWarningDays", 10), attribute("certificateAlertDays", 5));
        // 19 remaining days is above both 10 and 5, so OK.
        assertEquals(CheckStatus.OK, run(fine).getCheckStatus());

        // Served under a name the certificate is not for: only the trust check fails it
        CheckDTO wrongName = check("tlsName", CheckType.TLS_CERTIFICATE, false, attribute("checkUrl", url.replace("localhost", "127.0.0.1")),
                attribute("certificateWarningDays", 10), attribute("certificateAlertDays", 5));
        assertEquals(CheckStatus.FAILED, run(wrongName).getCheckStatus());
        // A BOOLEAN attribute is built directly, because attribute maps only Integer to INTEGER
        // and everything else to STRING. With it set, only the dates are judged, so the check
        // passes.
        checkDao.setCheckAttributes(List.of(new CheckAttributeDTO("certificateDateOnly", ConfigurationValueType.BOOLEAN, true)), wrongName.getId());
        assertEquals(CheckStatus.OK, run(wrongName).getCheckStatus());
    }

    // Rules: failure count and correlation id across OK, FAILED and WARNING, on the controller and for an agent's results
    @Test
    void failureCountAndCorrelation() throws Exception {
        CheckDTO check = check("counted", CheckType.SOCKET, false, attribute("tcpPort", closedPort));
        // Two failing runs raise the count to 2 and set a correlation id.
        run(check);
        run(check);
        CheckDTO failed = load(check);
        assertEquals(CheckStatus.FAILED, failed.getCheckStatus());
        assertEquals(2, failed.getCurrentFailureCount());
        assertNotNull(failed.getCorrelationId());

        // An agent's WARNING after FAILED starts the count again under the same correlation id
        CheckResultDTO warning = new CheckResultDTO(load(check));
        // Dated two seconds ahead of now, so this result is later than the one the controller has
        // just stored.
        warning.setCheckTime(new Date(System.currentTimeMillis() + 2000));
        warning.addFailureReasonAndStatus(CheckStatus.WARNING, "Slow.");
        checkAuxService.saveAgentCheckResult(warning);
        CheckDTO warned = load(check);
        assertEquals(CheckStatus.WARNING, warned.getCheckStatus());
        assertEquals(1, warned.getCurrentFailureCount());
        assertEquals(failed.getCorrelationId(), warned.getCorrelationId());

        // Moves the check to the open HTTP port and drops the closed-port row, so the next run
        // returns OK.
        checkDao.setCheckAttributes(List.of(attribute("tcpPort", http.getAddress().getPort())), check.getId());
        sql("DELETE FROM EPM_CHECKATTRIBUTES WHERE checkId = " + check.getId() + " AND integerValue = " + closedPort);
        // Waits out the agent result's two-second lead so the controller's run is the later
        // result.
        Thread.sleep(2000);
        run(check);
        CheckDTO ok = load(check);
        assertEquals(CheckStatus.OK, ok.getCheckStatus());
        assertEquals(0, ok.getCurrentFailureCount());
        // An OK result sets the count back to 0 and clears the correlation id.
        assertNull(ok.getCorrelationId());

        // An agent's first result for a check that has never run
        CheckDTO fresh = check("agentFirst", CheckType.PING, false);
        // A null lastCheckTimestamp makes the check look as if it had never run before the agent's
        // first result arrives.
        sql("UPDATE EPM_CHECKS SET lastCheckTimestamp = NULL WHERE id = " + fresh.getId());
        CheckResultDTO first = new CheckResultDTO(load(fresh));
        first.addFailureReasonAndStatus(CheckStatus.FAILED, "Down.");
        checkAuxService.saveAgentCheckResult(first);
        assertEquals(1, load(fresh).getCurrentFailureCount());
    }

    // Rules: a check whose maintenance is overridden on stores its result in maintenance mode, uncounted
    @Test
    void maintenanceOverride() throws Exception {
        CheckDTO check = check("override", CheckType.SOCKET, false, attribute("tcpPort", closedPort));
        // Overriding maintenance stores the result with maintenance mode on, so the FAILED status
        // is recorded but not counted.
        checkDao.setCheckMaintenanceOverride(check.getId(), true);
        CheckResultDTO result = run(check);
        assertTrue(result.getMaintenanceMode());
        assertEquals(CheckStatus.FAILED, load(check).getCheckStatus());
        assertEquals(0, load(check).getCurrentFailureCount());
    }

    //<editor-fold desc="Helpers">
    private CheckDTO check(String name, CheckType type, boolean scheduled, CheckAttributeDTO... attributes) throws Exception {
        // Defaults used by every test: hostname localhost, hourly frequency, an alert after 2
        // failures, 7 retention days, and epoch timestamps. Only scheduled checks get this host as
        // checkHost; the rest have none.
        CheckDTO check = CheckDTO.builder().name(name).description(name).checkType(type).enabled(true).hostname("localhost")
                .checkFrequency(3600).alertFailureCount(2).currentFailureCount(0).maintenanceOverride(false)
                .lastCheckTimestamp(new Date(0)).lastScheduledTime(new Date(0)).checkGroup(checkGroupDao.getCheckGroupById(1))
                .resultRetentionDays(7).lastUpdateUserId(0).lastUpdateTime(new Date())
                .checkHost(scheduled ? ApplicationConfiguration.thisHost : null).build();
        // createCheck returns the check with its id, which attributes need. The reload then
        // returns the check as the DAO reads it back, attributes included.
        check = checkDao.createCheck(check);
        checkDao.setCheckAttributes(List.of(attributes), check.getId());
        return load(check);
    }

    private CheckDTO load(CheckDTO check) throws Exception {
        return checkDao.getCheckById(check.getId());
    }

    private static CheckAttributeDTO attribute(String name, Object value) {
        // Integer values are typed INTEGER and all others STRING, so a Boolean attribute has to be
        // built directly.
        return new CheckAttributeDTO(name, value instanceof Integer ? ConfigurationValueType.INTEGER : ConfigurationValueType.STRING, value);
    }

    private void checkString(CheckDTO check, String string, Comparator comparator) throws Exception {
        // Appends to the DTO's own list and stores that whole list, so repeated calls on one DTO
        // build up all the rules given so far.
        check.getCheckStrings().add(CheckStringDTO.builder().string(string).comparator(comparator).build());
        checkDao.setCheckStrings(check);
    }

    private static WebPageNetworkRequestDTO request(String url, int status, long loadTime) {
        WebPageNetworkRequestDTO request = new WebPageNetworkRequestDTO(url, loadTime, new Date());
        request.setStatus(status);
        request.setRequestType("Document");
        return request;
    }

    /** Runs the check as the scheduler does and waits until the check is brought up to date with its result. */
    private CheckResultDTO run(CheckDTO check) throws Exception {
        // Takes the result count and the last check timestamp before the run, so both waits below
        // can detect a change.
        int before = resultCount(check);
        Date lastCheck = load(check).getLastCheckTimestamp();
        checkExecutionService.runCheck(load(check));
        // Waits first for a new result row, then for the check row to be updated: either a changed
        // timestamp or a stored last response. The extra 300 ms gives any later writes time before
        // the result is read.
        await(() -> resultCount(check) > before);
        await(() -> !load(check).getLastCheckTimestamp().equals(lastCheck) || load(check).getLastResponse() != null);
        Thread.sleep(300);
        return lastResult(check);
    }

    private CheckResultDTO lastResult(CheckDTO check) throws Exception {
        return checkResultDao.getLastCheckResultByCheckId(check.getId());
    }

    private int resultCount(CheckDTO check) throws Exception {
        // Counts at most 100 results from offset 0, which is more than any test here creates for
        // one check.
        return checkResultDao.getCheckResultsById(check.getId(), 0, 100).size();
    }

    private String report(String name, CheckDTO check, String period) {
        // The id opens the JSON object and the period string closes it.
        return rest.postForObject("/reporting/" + name + ".json", signedIn("{\"id\":" + check.getId() + period), String.class);
    }

    private static String cookie;
    private static String token;

    /** A console request signed in as the initial setup user (made as /config/checkSetup makes it). */
    private HttpEntity<String> signedIn(String body) {
        // Only the first call logs in. The static cookie and token are reused by later calls and
        // later tests.
        if (token == null) {
            try {
                // The setup user is made while the controller is in setup mode
                Field setupEnabled = ApplicationConfiguration.class.getDeclaredField("setupEnabled");
                setupEnabled.setAccessible(true);
                setupEnabled.set(null, true);
                userManagementService.createSetupUser();
                ApplicationConfiguration.disableSetupMode();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            HttpHeaders json = new HttpHeaders();
            json.setContentType(MediaType.APPLICATION_JSON);
            // The setup user's initial password is changed first, then the new password is used
            // for the login that returns the session.
            rest.postForEntity("/login/setPassword", new HttpEntity<>("{\"username\":\"setup\",\"password\":\"password\",\"newPassword\":\"Test-Passw0rd!\"}", json), String.class);
            var login = rest.postForEntity("/login", new HttpEntity<>("{\"username\":\"setup\",\"password\":\"Test-Passw0rd!\"}", json), Map.class);
            // Keeps only the name=value part of Set-Cookie, dropping attributes such as path.
            cookie = login.getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0];
            // The token from the login body is sent back as the x-csrf-token header.
            token = (String) login.getBody().get("token");
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add(HttpHeaders.COOKIE, cookie);
        headers.add("x-csrf-token", token);
        return new HttpEntity<>(body, headers);
    }

    private static StompFrameHandler handler(BlockingQueue<String> queue) {
        // Puts each frame, already converted to String, on the queue the test polls.
        return new StompFrameHandler() {
            @Override
            public Type getPayloadType(StompHeaders headers) {
                return String.class;
            }

            @Override
            public void handleFrame(StompHeaders headers, Object payload) {
                queue.add((String) payload);
            }
        };
    }

    /**
     * met may throw checked exceptions, so lambdas can call the DAO methods directly.
     */
    interface Condition {
        boolean met() throws Exception;
    }

    /**
     * The condition is tested before the deadline, so a condition that already holds returns at
     * once. Otherwise it is polled every 200 ms and the test fails after about 30 seconds.
     */
    private static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.met()) {
            assertTrue(System.currentTimeMillis() < end, "Timed out waiting");
            Thread.sleep(200);
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The exact byte length is sent as the content length, and closing the exchange ends the
        // response.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * from is the rest of the query after FROM, for example "EPM_AUDITLOGENTRIES WHERE message =
     * 'old'". Each call opens its own connection, separate from the application's.
     */
    static int count(String from) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + TestDatabase.NAME, "root", "");
             Statement statement = connection.createStatement(); ResultSet result = statement.executeQuery("SELECT COUNT(*) FROM " + from)) {
            result.next();
            return result.getInt(1);
        }
    }

    /**
     * Runs the statements in order on one connection. JDBC's default auto-commit makes each take
     * effect before the next runs.
     */
    static void sql(String... statements) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + TestDatabase.NAME, "root", "");
             Statement statement = connection.createStatement()) {
            for (String query : statements) {
                statement.execute(query);
            }
        }
    }
    //</editor-fold>
}
