/*
 * Runs the controller in a Spring Boot context on a random port and drives it end to end with real
 * agent processes, a local HTTP receiver and a TCP relay. The static database hook edits the
 * settings file and starts the receiver; startOnce, on the first test only, configures the
 * controller through its setup endpoints, creates hosts, checks and a notification, writes key
 * files and launches three agents. The ordered tests share static state (hosts, checks, agent A's
 * private key, the relay flags) and depend on the earlier tests' effects. waitFor polls the
 * database for each asynchronous outcome, and stop kills the agents and closes both servers.
 */
package com.renmerix.EndPointMonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidCheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NodeAction;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NotificationSelectionType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NotificationType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.PageCheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.State;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.AndroidJourneyStepsDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckResultDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckAttributeDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedObjectDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.RSAEncryptAndSignResponse;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DashboardGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.DatabaseConnection;
import com.renmerix.EndPointMonitor.DomainTier.NodeActionDAO;
import com.renmerix.EndPointMonitor.DomainTier.NotificationDAO;
import com.renmerix.EndPointMonitor.DomainTier.WebJourneyStepsDAO;
import com.renmerix.EndPointMonitor.PresentationTier.SpringBootWebApplication;
import com.renmerix.EndPointMonitor.ServiceTier.AgentEncryptionService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckHostService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

import stubs.AppiumStandIn;

/**
 * The controller (this test's Spring context, set up through the setup endpoints) and real agent programs started
 * from agent/target as separate processes: agent A with a key file for a host made on the controller, reaching it
 * through a relay that the test can cut; agent B registering itself with the auto-registration key; agent C, an
 * ANDROID host, driving the Appium stand-in (stubs.AppiumStandIn) on port 4723, where AndroidCheckService looks for it.
 */
@SpringBootTest(classes = SpringBootWebApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "epm.test=agentRoundTrip")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AgentRoundTripTest {

    /**
     * Appended to the controller's settings and handed to agent B; post deliberately sends a
     * different value on /register so that call is refused.
     */
    private static final String REGISTRATION_KEY = "round-trip-registration-key";
    /**
     * Absolute because each agent process runs with its own subdirectory as working directory, and
     * key-file paths written into its settings must still resolve.
     */
    private static final Path DIR = Path.of("target", "agent-round-trip").toAbsolutePath();

    /**
     * Filled in launch order a, b, c; the self-registration test relies on index 1 being agent B.
     */
    private static final List<Process> agents = new ArrayList<>();
    /**
     * Written by the receiver's handler thread and read by the test thread, hence the concurrent
     * list.
     */
    private static final List<String> alertTitles = new CopyOnWriteArrayList<>();
    /**
     * Read by the relay acceptor for each new connection; the /slow handler clears it and the
     * backlog test sets it again.
     */
    private static final AtomicBoolean relayOpen = new AtomicBoolean(true);
    /**
     * Both sockets of every live relayed connection, so the /slow handler can close them all at
     * once; pump removes entries as connections end.
     */
    private static final List<Socket> relayed = new CopyOnWriteArrayList<>();
    /**
     * compareAndSet on this makes only the first request to /slow cut the relay, even if the agent
     * retries.
     */
    private static final AtomicBoolean slowHit = new AtomicBoolean(false);
    private static HttpServer receiver;
    private static ServerSocket relay;
    /**
     * JUnit makes a new test instance per method, so this and the fields below are static to
     * survive between tests and keep startOnce to a single run.
     */
    private static boolean started;
    private static CheckHostDTO hostA;
    private static CheckHostDTO hostC;
    private static String agentAPrivateKey;
    private static CheckDTO urlCheck;
    private static CheckDTO socketCheck;
    private static CheckDTO slowCheck;

    @LocalServerPort int port;
    @Autowired TestRestTemplate http;
    @Autowired CheckDAO checkDao;
    @Autowired CheckGroupDAO checkGroupDao;
    @Autowired CheckHostDAO checkHostDao;
    @Autowired CheckHostService checkHostService;
    @Autowired CheckResultDAO checkResultDao;
    @Autowired DashboardGroupDAO dashboardGroupDao;
    @Autowired NodeActionDAO nodeActionDao;
    @Autowired NotificationDAO notificationDao;
    @Autowired WebJourneyStepsDAO webJourneyStepsDao;
    @Autowired AndroidJourneyStepsDAO androidJourneyStepsDao;

    @BeforeAll
    static void database() throws Exception {
        TestDatabase.prepare();
        // Set up as a new controller is: setup mode, then the setup endpoints (which make the controller's key pair).
        Path settings = Path.of(System.getProperty("epm.config"));
        // Appends rather than overwrites, so whatever TestDatabase.prepare left in the file is
        // kept.
        Files.writeString(settings, Files.readString(settings) + "setupMode=true\nautoRegistrationKey=" + REGISTRATION_KEY + "\n");
        Files.createDirectories(DIR);

        // Stands in for AlertCentral: records the title of each alert the controller delivers.
        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/api/alerts", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // (?s) lets the pattern span line breaks; the group captures the title's value, so
            // {"title":"Check Failed: X"} gives "Check Failed: X". With no title field, or an
            // escaped quote in it, replaceAll returns the body unchanged or cut short, and the
            // later contains check does not match.
            alertTitles.add(body.replaceAll("(?s).*\"title\"\\s*:\\s*\"([^\"]*)\".*", "$1"));
            answer(exchange, "{}");
        });
        // The slow check's target: cuts the relay (the controller goes away) while the agent runs it.
        receiver.createContext("/slow", exchange -> {
            // Only the first hit cuts; later hits just answer normally.
            if (slowHit.compareAndSet(false, true)) {
                relayOpen.set(false);
                // Closing these ends each pump's transferTo with an exception, and its finally
                // closes the partner socket too, so the agent sees every connection to the
                // controller drop.
                for (Socket socket : relayed) socket.close();
            }
            answer(exchange, "slow");
        });
        receiver.createContext("/page.html", exchange -> {
            byte[] page = "<html><head><link rel=\"icon\" href=\"data:,\"></head><body><h1>Agent page</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            // The declared length must equal the byte count sent; page.length is the UTF-8 byte
            // length, not the character count.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        receiver.start();
    }

    @BeforeEach
    void startOnce() throws Exception {
        // Every test runs this, but only the first does the work; later tests reuse the static
        // state it set.
        if (started) return;
        started = true;
        // Agent A talks to the controller only through this relay, which is what lets the backlog
        // test cut it off without touching the others.
        relay = startRelay(port);

        // The setup page's calls: database settings, database, then the check that makes the key pair.
        HttpHeaders json = new HttpHeaders();
        json.setContentType(MediaType.APPLICATION_JSON);
        // Same order as the setup page: store the database settings first, since databaseSetup and
        // checkSetup rely on them.
        http.postForObject("/config/updateDatabaseConfig", new HttpEntity<>("{\"databaseHost\":\"127.0.0.1\",\"databasePort\":\"3306\","
                + "\"databaseName\":\"" + TestDatabase.NAME + "\",\"databaseUser\":\"root\",\"databasePassword\":\"\"}", json), String.class);
        HttpHeaders form = new HttpHeaders();
        form.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        http.exchange("/config/databaseSetup", org.springframework.http.HttpMethod.GET, new HttpEntity<>(form), String.class);
        String setup = http.exchange("/config/checkSetup", org.springframework.http.HttpMethod.GET, new HttpEntity<>(form), String.class).getBody();
        // No (?s) here, so a body with line breaks around the key would not match and the whole
        // body would come back; the assertion below then fails rather than passing a wrong key on
        // to the agents.
        String controllerPublicKey = setup.replaceAll(".*\"controllerPublicKey\":\"([^\"]+)\".*", "$1");
        assertEquals(ApplicationConfiguration.getControllerPublicKey(), controllerPublicKey);
        // Read from the controller's own key file so the agents' key files carry the same value.
        String globalConfigKey = GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "globalConfigKey");

        // Agent A: a host made on the controller with a key pair as /config/checkHosts/generateKeyPair hands it out.
        Map<String, String> keys = checkHostService.generateAgentKeyPair();
        // Kept statically because the signed-call test needs it to sign requests and decrypt the
        // controller's answers as agent A.
        agentAPrivateKey = keys.get("privateKey");
        hostA = CheckHostDTO.builder().hostname("round-trip-agent-a").description("Agent A").enabled(true)
                .hostType(HostType.AGENT).maxConcurrentWebJourneyChecks(1).publicKey(keys.get("publicKey"))
                .autoRegistered(false).agentSendFiles(true).lastCheckInTimestamp(new Date(0)).build();
        checkHostService.registerAgent(hostA);
        // Re-read so hostA carries the database id, which checks, node actions and the check-in
        // assertion use.
        hostA = checkHostDao.getByHostnameAndType("round-trip-agent-a", HostType.AGENT);

        DashboardGroupDTO dashboardGroup = dashboardGroupDao.createDashboardGroup(
                DashboardGroupDTO.builder().name("Agents").description("Agents").lastUpdateUserId(0).build());
        CheckGroupDTO checkGroup = checkGroupDao.createCheckGroup(CheckGroupDTO.builder().name("Agent checks")
                .description("Agent checks").dashboardGroup(dashboardGroup).lastUpdateUserId(0).build());
        // Points at the controller's own /version endpoint, so it is expected to end OK.
        urlCheck = check(checkGroup, CheckType.URL, 30, new CheckAttributeDTO("checkUrl", ConfigurationValueType.STRING,
                "http://127.0.0.1:" + port + "/version"));
        // closedPort returns a port that was free a moment ago and has nothing listening, so this
        // check is expected to FAIL and raise an alert.
        socketCheck = check(checkGroup, CheckType.SOCKET, 30, new CheckAttributeDTO("tcpPort", ConfigurationValueType.INTEGER,
                closedPort()));
        NotificationDTO notification = NotificationDTO.builder().name("AlertCentral").description("AlertCentral")
                .enabled(true).type(NotificationType.ALERTCENTRAL_ALERT).preAlertWarnings(false).repeatNotifications(false)
                .sendResolved(true).lastUpdateUserId(0).lastUpdateTime(new Date()).build();
        notification.setCheckSelection(NotificationSelectionType.ALL);
        // Sends alerts to the local receiver, whose /api/alerts handler records each title for the
        // first test.
        notification.getConfig().setAlertCentralUrl("http://127.0.0.1:" + receiver.getAddress().getPort());
        notification.getConfig().setAlertCentralKey("round-trip");
        notificationDao.create(notification);

        // Agent A gets its private key from a pair the controller already holds the public half
        // of, so it can sign calls from the start.
        Files.writeString(DIR.resolve("a.keys"), "controllerPublicKey=" + controllerPublicKey + "\nglobalConfigKey="
                + globalConfigKey + "\nagentPrivateKey=" + agentAPrivateKey + "\n");
        // controllerUrl points at the relay's port, not the controller's.
        startAgent("a", "controllerUrl=http://127.0.0.1:" + relay.getLocalPort() + "\nhostname=round-trip-agent-a\nkeyFile="
                + DIR.resolve("a.keys") + "\n");

        // Agent B: registers itself with the auto-registration key, needing only the controller's public key.
        Files.writeString(DIR.resolve("b.keys"), "controllerPublicKey=" + controllerPublicKey + "\nglobalConfigKey=" + globalConfigKey + "\n");
        startAgent("b", "controllerUrl=http://127.0.0.1:" + port + "\nhostname=round-trip-agent-b\nkeyFile=" + DIR.resolve("b.keys")
                + "\nautoRegister=true\nautoRegistrationKey=" + REGISTRATION_KEY + "\n");

        // Agent C: an ANDROID host, for Android journeys.
        keys = checkHostService.generateAgentKeyPair();
        checkHostService.registerAgent(CheckHostDTO.builder().hostname("round-trip-android").description("Agent C").enabled(true)
                .hostType(HostType.ANDROID).maxConcurrentWebJourneyChecks(1).publicKey(keys.get("publicKey"))
                .autoRegistered(false).agentSendFiles(true).lastCheckInTimestamp(new Date(0)).build());
        // Re-read so hostC has its id; check() assigns Android journeys to this host.
        hostC = checkHostDao.getByHostnameAndType("round-trip-android", HostType.ANDROID);
        Files.writeString(DIR.resolve("c.keys"), "controllerPublicKey=" + controllerPublicKey + "\nglobalConfigKey="
                + globalConfigKey + "\nagentPrivateKey=" + keys.get("privateKey") + "\n");
        // agentHostType=ANDROID makes this agent run as the ANDROID host registered above rather
        // than as an AGENT.
        startAgent("c", "controllerUrl=http://127.0.0.1:" + port + "\nhostname=round-trip-android\nagentHostType=ANDROID\nkeyFile="
                + DIR.resolve("c.keys") + "\n");
    }

    @AfterAll
    static void stop() throws Exception {
        for (Process agent : agents) {
            // Forced kill, then up to 30 s for each to end; agent B was already stopped by its
            // test.
            agent.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
        }
        // relay stays null if startOnce never ran.
        if (Objects.nonNull(relay)) relay.close();
        receiver.stop(0);
    }

    @Test
    @Order(1)
    void agentWithKeyFileRunsItsChecksAndTheControllerDeliversTheirAlerts() throws Exception {
        // Polls the checks' last response columns; both must have been run by agent A and reported
        // through the relay before the result rows are read.
        waitFor(120, () -> status(urlCheck) == CheckStatus.OK && status(socketCheck) == CheckStatus.FAILED);
        assertEquals(CheckStatus.OK, checkResultDao.getLastCheckResultByCheckId(urlCheck.getId()).getCheckStatus());
        assertEquals(CheckStatus.FAILED, checkResultDao.getLastCheckResultByCheckId(socketCheck.getId()).getCheckStatus());
        // The title is built from the check's name, here "Check Failed: SOCKET check 30", so this
        // proves the failure went through the notification to the receiver.
        waitFor(30, () -> alertTitles.contains("Check Failed: " + socketCheck.getName()));
        // hostA was created with the epoch as its check-in time; any later value means agent A's
        // calls were accepted.
        assertTrue(checkHostDao.getById(hostA.getId()).getLastCheckInTimestamp().after(new Date(0)));
    }

    @Test
    @Order(2)
    void nodeActionsQueuedForTheAgentAreStartedAndCompleted() throws Exception {
        // REPLACE_CACHE is the one action that takes a parameter, PROXY_HOSTS; the other two get
        // null.
        for (NodeAction action : List.of(NodeAction.REFRESH_CONFIGURATION, NodeAction.UPDATE_HOST, NodeAction.REPLACE_CACHE)) {
            nodeActionDao.create(NodeActionDTO.builder().action(action).checkHost(hostA).started(false).lastUpdateTime(new Date())
                    .parameters(action == NodeAction.REPLACE_CACHE ? "PROXY_HOSTS" : null).build());
        }
        // Completion is measured as every queued row for host A having been removed from the
        // table, not as a status flag.
        waitFor(90, () -> count("SELECT COUNT(*) FROM EPM_NODEACTIONS WHERE checkHostId = " + hostA.getId()) == 0);
    }

    @Test
    @Order(3)
    void selfRegisteredAgentRunsAndIsUnregisteredWhenStopped() throws Exception {
        // Host B exists only once the agent has registered itself with the registration key.
        waitFor(120, () -> Objects.nonNull(checkHostDao.getByHostnameAndType("round-trip-agent-b", HostType.AGENT)));
        CheckHostDTO hostB = checkHostDao.getByHostnameAndType("round-trip-agent-b", HostType.AGENT);
        assertTrue(hostB.getAutoRegistered());
        // Captured so the next wait can see a newer check-in than the registration itself.
        Date registered = hostB.getLastCheckInTimestamp();
        // After registering it loads its configuration and keeps polling, each signed call a check-in.
        waitFor(60, () -> checkHostDao.getById(hostB.getId()).getLastCheckInTimestamp().after(registered));

        Process agentB = agents.get(1);
        // destroy asks for normal termination rather than a forced kill, so the agent's shutdown
        // handling gets to run; the null lookup below depends on it removing its own host.
        agentB.destroy();
        assertTrue(agentB.waitFor(60, TimeUnit.SECONDS));
        assertNull(checkHostDao.getByHostnameAndType("round-trip-agent-b", HostType.AGENT));
    }

    @Test
    @Order(4)
    void resultSentWhileTheControllerWasAwayArrivesFromTheBacklog() throws Exception {
        // An hourly check runs once here; its only target is /slow, whose handler cuts the relay
        // mid-run.
        slowCheck = check(checkGroupDao.getCheckGroupById(urlCheck.getCheckGroup().getId()), CheckType.URL, 3600,
                new CheckAttributeDTO("checkUrl", ConfigurationValueType.STRING, "http://127.0.0.1:" + receiver.getAddress().getPort() + "/slow"));
        // slowHit turns true when the agent fetches /slow, at which point the relay is already
        // closed.
        waitFor(60, slowHit::get);
        // Gives the agent time to try and fail to deliver the result, so the null assertion below
        // shows that nothing got through.
        Thread.sleep(3000);
        assertNull(checkResultDao.getLastCheckResultByCheckId(slowCheck.getId()));
        // Lets new connections through again; the agent can now send its backlog.
        relayOpen.set(true);
        // Run once an hour: a result now can only be the one sent while the relay was cut.
        waitFor(60, () -> Objects.nonNull(checkResultDao.getLastCheckResultByCheckId(slowCheck.getId())));
        assertEquals(CheckStatus.OK, checkResultDao.getLastCheckResultByCheckId(slowCheck.getId()).getCheckStatus());
    }

    @Test
    @Order(5)
    void controllerRefusesUnsignedTamperedUnknownAndUnregisteredCalls() throws Exception {
        // A fresh 32-character body key; encryptKey encrypts it for the controller's public key
        // and signs it with agent A's private key, as an agent does for each call.
        String key = GenericFunctions.getRandomString(32);
        RSAEncryptAndSignResponse signed = AgentEncryptionService.encryptKey(key, ApplicationConfiguration.getControllerPublicKey(), agentAPrivateKey);
        // The body is masked with the same key, so only a receiver that can decrypt the key can
        // read it.
        String body = GenericFunctions.maskString("{\"hostname\":\"round-trip-agent-a\"}", key);

        HttpResponse<String> ok = post("/controller/getGlobalConfig", "round-trip-agent-a", signed.getEncryptedString(), signed.getSignature(), body);
        assertEquals(200, ok.statusCode());
        // The response carries its own key and signature headers; decrypting with agent A's
        // private key and verifying with the controller's public key proves the answer came from
        // the controller.
        String answerKey = AgentEncryptionService.decryptKey(ok.headers().firstValue("bodyKey").get(), ok.headers().firstValue("signature").get(),
                agentAPrivateKey, ApplicationConfiguration.getControllerPublicKey());
        assertTrue(GenericFunctions.unmaskString(ok.body(), answerKey).contains("\"controllerPublicKey\""));

        // Changes the single character at index 10 to 'B' if it was 'A', otherwise to 'A', so the
        // signature keeps its length but no longer verifies.
        String tampered = signed.getSignature().substring(0, 10) + (signed.getSignature().charAt(10) == 'A' ? 'B' : 'A') + signed.getSignature().substring(11);
        // Bad signature gives 401.
        assertEquals(401, post("/controller/getGlobalConfig", "round-trip-agent-a", signed.getEncryptedString(), tampered, body).statusCode());
        // A hostname with no registered host gives 403 even with a valid signature.
        assertEquals(403, post("/controller/getGlobalConfig", "nobody", signed.getEncryptedString(), signed.getSignature(), body).statusCode());
        // post sends no key or signature headers when bodyKey is null, so this is an unsigned
        // call, refused with 401.
        assertEquals(401, post("/controller/getGlobalConfig", "round-trip-agent-a", null, null, body).statusCode());
        // post adds a wrong AUTO_REGISTER_KEY on /register paths, so registration is refused with
        // 403 and no host may be created.
        assertEquals(403, post("/controller/agent/register", "round-trip-agent-c", null, null, "{\"hostname\":\"round-trip-agent-c\"}").statusCode());
        assertNull(checkHostDao.getByHostnameAndType("round-trip-agent-c", HostType.AGENT));
    }

    @Test
    @Order(6)
    void webJourneyRunsOnTheAgentAndItsResultAndFilesReachTheController() throws Exception {
        // Starts on the receiver's /page.html; the hourly frequency keeps it to a single run
        // during the test.
        CheckDTO journey = check(checkGroupDao.getCheckGroupById(urlCheck.getCheckGroup().getId()), CheckType.WEB_JOURNEY, 3600,
                new CheckAttributeDTO("startUrl", ConfigurationValueType.STRING, "http://127.0.0.1:" + receiver.getAddress().getPort() + "/page.html"));
        // One step whose only page check expects the text "Agent page", which the page's h1
        // contains.
        WebJourneyStepDTO step = WebJourneyStepDTO.builder().step(1).name("Page").waitTime(1000).alertPageLoadTime(20000L)
                .warningPageLoadTime(15000L).pageChecks(new ArrayList<>(List.of(PageCheckDTO.builder().description("text").type(PageCheckType.TEXT_ON_PAGE)
                        .warningOnly(false).expectedPageObject(ExpectedObjectDTO.builder().searchString("Agent page").state(State.PRESENT).build()).build())))
                .suppressions(new ArrayList<>()).webPageInteractions(new ArrayList<>()).build();
        step.setLastUpdateUserId(0);
        step.setLastUpdateTime(new Date());
        webJourneyStepsDao.createWebJourneyStep(step, journey);
        // The page checks are stored in a separate call after the step exists, since the step must
        // be saved first.
        webJourneyStepsDao.setWebJourneyStepPageChecks(step.getPageChecks(), step, false);

        waitFor(90, () -> Objects.nonNull(checkResultDao.getLastCheckResultByCheckId(journey.getId())));
        CheckResultDTO result = checkResultDao.getLastCheckResultByCheckId(journey.getId());
        // The failure reasons are the assertion message, so a failed journey shows why.
        assertEquals(CheckStatus.OK, result.getCheckStatus(), String.valueOf(result.getFailureReasons()));
        CheckStepResultDTO stepResult = checkResultDao.getJourneyStepResultsByCheckResultId(result.getId()).get(0);
        // Step files arrive after the result, so this waits for at least one non-empty file on the
        // first step.
        waitFor(30, () -> checkResultDao.getJourneyStepResultFiles(stepResult.getId()).stream().anyMatch(file -> file.getFile().length() > 0));
    }

    @Test
    @Order(7)
    void androidJourneyRunsOnTheAndroidAgentWithTheApkFromTheController() throws Exception {
        Path extractor = Path.of("/opt/extractApkManifest.sh");
        // The controller side uses this script to read the APK's manifest; the stub copy is
        // installed only when no executable one is there.
        if (!Files.isExecutable(extractor)) {
            Files.copy(Path.of("../stubs/extractApkManifest.sh"), extractor, StandardCopyOption.REPLACE_EXISTING);
            extractor.toFile().setExecutable(true);
        }
        Path screen = Files.writeString(DIR.resolve("screen.xml"), "<hierarchy rotation='0'><android.widget.FrameLayout content-desc='root' "
                + "text='' bounds='[0,0][1080,1920]'><android.widget.TextView text='Sign in' content-desc='title' bounds='[0,0][1080,200]'/>"
                + "</android.widget.FrameLayout></hierarchy>");
        // Port 4723 is where the Android service looks for the server, as noted on the class.
        AppiumStandIn appium = new AppiumStandIn(4723, screen.toFile());
        appium.start();
        try {
            // A minimal APK: a zip with only AndroidManifest.xml, taking its content from
            // AndroidJourneyCheckTest.
            File apk = Files.createTempFile(DIR, "app", ".apk").toFile();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(AndroidJourneyCheckTest.MANIFEST.getBytes(StandardCharsets.UTF_8));
            }
            // The checksum is taken before the move; the two override attributes are stored as
            // null.
            CheckDTO journey = check(checkGroupDao.getCheckGroupById(urlCheck.getCheckGroup().getId()), CheckType.ANDROID_JOURNEY, 3600,
                    new CheckAttributeDTO("apkChecksum", ConfigurationValueType.STRING, GenericFunctions.getFileHash(apk)),
                    new CheckAttributeDTO("initialScreenOrientation", ConfigurationValueType.STRING, "PORTRAIT"),
                    new CheckAttributeDTO("overrideApkPackage", ConfigurationValueType.STRING, null),
                    new CheckAttributeDTO("overrideApkMainActivity", ConfigurationValueType.STRING, null));
            // The controller keeps the APK under its apk directory as <checkId>.apk, for example
            // 42.apk for check 42.
            Files.move(apk.toPath(), Path.of(ApplicationConfiguration.getApkDirectory(), journey.getId() + ".apk"), StandardCopyOption.REPLACE_EXISTING);
            AndroidJourneyStepDTO step = AndroidJourneyStepDTO.builder().step(1).name("Sign in").waitTime(100).interactions(new ArrayList<>())
                    .stepChecks(new ArrayList<>(List.of(AndroidStepCheckDTO.builder().description("text").type(AndroidCheckType.CHECK_FOR_TEXT).warningOnly(false)
                            .expectedPageObject(ExpectedObjectDTO.builder().searchString("Sign in").state(State.PRESENT).build()).build()))).build();
            step.setLastUpdateUserId(0);
            step.setLastUpdateTime(new Date());
            androidJourneyStepsDao.createStep(step, journey);

            waitFor(90, () -> Objects.nonNull(checkResultDao.getLastCheckResultByCheckId(journey.getId())));
            CheckResultDTO result = checkResultDao.getLastCheckResultByCheckId(journey.getId());
            assertEquals(CheckStatus.OK, result.getCheckStatus(), String.valueOf(result.getFailureReasons()));
            String apkName = journey.getId() + ".apk";
            // The bytes must match the copy under agent C's working directory, showing the agent
            // downloaded the APK from the controller.
            assertTrue(Arrays.equals(Files.readAllBytes(Path.of(ApplicationConfiguration.getApkDirectory(), apkName)),
                    Files.readAllBytes(DIR.resolve("c").resolve(ApplicationConfiguration.getApkDirectory()).resolve(apkName))));
            CheckStepResultDTO stepResult = checkResultDao.getJourneyStepResultsByCheckResultId(result.getId()).get(0);
            waitFor(30, () -> checkResultDao.getJourneyStepResultFiles(stepResult.getId()).stream().anyMatch(file -> file.getFile().length() > 0));
        } finally {
            // In finally so port 4723 is freed even when an assertion fails.
            appium.stop();
        }
    }

    @Test
    void maskedValuesOpenOnlyWithTheirKey() {
        String value = "{\"name\":\"Prüfung – ünïcödé\"}";
        String masked = GenericFunctions.maskString(value, "key-one");
        assertEquals(value, GenericFunctions.unmaskString(masked, "key-one"));
        // Masking the same value twice gives different output, so masking is not a fixed mapping.
        assertTrue(!masked.equals(GenericFunctions.maskString(value, "key-one")));
        // Unmasking with the wrong key throws rather than returning garbage.
        assertThrows(IllegalStateException.class, () -> GenericFunctions.unmaskString(masked, "key-two"));
    }

    private CheckDTO check(CheckGroupDTO group, CheckType type, int frequency, CheckAttributeDTO... attributes) throws Exception {
        // The name is built from type and frequency, e.g. "URL check 30"; Android journeys go to
        // host C and everything else to host A. Epoch timestamps and an alert count of 1 make a
        // single failure enough to alert.
        CheckDTO check = checkDao.createCheck(CheckDTO.builder().name(type + " check " + frequency).description("Agent " + type)
                .checkType(type).enabled(true).hostname("127.0.0.1").checkFrequency(frequency).alertFailureCount(1)
                .maintenanceOverride(false).lastCheckTimestamp(new Date(0)).lastScheduledTime(new Date(0)).checkGroup(group)
                .resultRetentionDays(1).checkHost(type == CheckType.ANDROID_JOURNEY ? hostC : hostA).lastUpdateUserId(0).lastUpdateTime(new Date()).build());
        // Attributes are stored after creation because they are keyed by the new check's id.
        checkDao.setCheckAttributes(List.of(attributes), check.getId());
        return check;
    }

    private CheckStatus status(CheckDTO check) throws Exception {
        CheckDTO current = checkDao.getCheckById(check.getId());
        // Null until the check has run; otherwise the stored text must be a CheckStatus constant
        // name or valueOf throws.
        return Objects.isNull(current.getLastResponse()) ? null : CheckStatus.valueOf(current.getLastResponse());
    }

    private static long count(String query) throws Exception {
        try (Connection connection = DatabaseConnection.getConnection(); ResultSet result = connection.createStatement().executeQuery(query)) {
            // Meant for single-value COUNT queries: reads the first column of the first row.
            result.next();
            return result.getLong(1);
        }
    }

    private HttpResponse<String> post(String path, String hostname, String bodyKey, String signature, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Content-Type", "application/json").header("agentHostname", hostname)
                .POST(HttpRequest.BodyPublishers.ofString(body));
        // Only signed calls get the key and signature headers; null produces an unsigned request.
        if (Objects.nonNull(bodyKey)) request.header("bodyKey", bodyKey).header("signature", signature);
        // Every registration attempt from the test uses a wrong key, so it must be refused.
        if (path.endsWith("/register")) request.header("AUTO_REGISTER_KEY", "wrong-key");
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static void startAgent(String name, String settings) throws Exception {
        // Each agent gets its own directory as working directory, holding its settings and log and
        // any files it writes with relative paths.
        Path dir = Files.createDirectories(DIR.resolve(name));
        Files.writeString(dir.resolve("agent.properties"), settings);
        Path agentTarget = Path.of("..", "agent", "target").toAbsolutePath().normalize();
        // The class path is agent/target/classes plus the dependency path listed in
        // agent.classpath, so the agent module must have been built first.
        String classPath = agentTarget.resolve("classes") + File.pathSeparator + Files.readString(agentTarget.resolve("agent.classpath")).trim();
        Process agent = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Depm.config=" + dir.resolve("agent.properties"), "-cp", classPath, "com.renmerix.EndPointMonitor.Agent.Application")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("agent.log").toFile()).start();
        agents.add(agent);
        // Kills the agent if the test JVM exits without reaching the AfterAll hook.
        Runtime.getRuntime().addShutdownHook(new Thread(agent::destroyForcibly));
    }

    /** A TCP relay to the controller that refuses every connection while relayOpen is false (the slow check cuts the open ones). */
    private static ServerSocket startRelay(int controllerPort) throws IOException {
        // Binds a free port; agent A's controllerUrl uses it.
        ServerSocket server = new ServerSocket(0);
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    // Blocks until a connection arrives; after the server is closed it throws, and
                    // the loop ends.
                    Socket in = server.accept();
                    // While cut, connections are accepted and closed at once, so the agent sees a
                    // failed call instead of a hang.
                    if (!relayOpen.get()) {
                        in.close();
                        continue;
                    }
                    // A fresh connection to the controller for each accepted one.
                    Socket out = new Socket("127.0.0.1", controllerPort);
                    relayed.add(in);
                    relayed.add(out);
                    // One pump per direction, each on its own thread, so both sides flow at once.
                    pump(in, out);
                    pump(out, in);
                } catch (IOException e) {
                    // closed
                }
            }
        });
        // Daemon so the acceptor never keeps the JVM alive.
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    private static void pump(Socket from, Socket to) {
        Thread thread = new Thread(() -> {
            try (InputStream input = from.getInputStream(); OutputStream output = to.getOutputStream()) {
                // Copies until end of stream or until either socket is closed.
                input.transferTo(output);
            } catch (IOException e) {
                // connection ended
            } finally {
                // Closing both sockets ends the opposite pump as well, and that pump removes the
                // other socket from relayed.
                try { from.close(); to.close(); } catch (IOException e) { /* already closed */ }
                relayed.remove(from);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static int closedPort() throws IOException {
        // The socket is closed on return, so the port is free with nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // Always 200, with the exact UTF-8 byte length as content length.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void waitFor(int seconds, Check condition) throws Exception {
        // seconds * 1000L is a long multiplication, so large timeouts cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is tested before the deadline, so one met at the last moment still passes;
        // an exception from it ends the wait at once.
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met within " + seconds + " s; see the agent logs under " + DIR);
            }
            // Polls twice a second, e.g. up to about 240 tries for 120 s.
            Thread.sleep(500);
        }
    }

    /**
     * Like BooleanSupplier, but allowed to throw checked exceptions from database calls.
     */
    private interface Check {
        boolean met() throws Exception;
    }
}
