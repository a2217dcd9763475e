/*
 * Runs web journey checks end to end against pages served by a small local HTTP server. Each test
 * builds a web journey check and its steps through the DAOs, using the step, act, text and byId
 * helpers. It runs the check directly through CheckExecutionService, or in the last test through
 * the scheduler's normal and priority schedules. It then waits for the stored CheckResultDTO and
 * reads back step results, files, console logs, network requests and a report. As the expected
 * texts show, each step's page checks see the page as the previous step's interactions left it. So
 * the START page's button, iframe, popup and script feed checks in later steps. The page server
 * and its base URL are static and shared by all tests; the scheduler test changes the host's
 * concurrency limit and restores it when done.
 */
package com.renmerix.EndPointMonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.Comparator;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.LogLevel;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.PageCheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.State;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.WebPageInteraction;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckResultDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckScheduleDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConfigurationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.MonitorDomainDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedConsoleMessageDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedNetworkRequestDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedObjectDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.FileDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckSuppressionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageInteractionDTO;
import com.renmerix.EndPointMonitor.DomainTier.WebJourneyStepsDAO;
import com.renmerix.EndPointMonitor.PresentationTier.ReportsController;
import com.renmerix.EndPointMonitor.PresentationTier.SpringBootWebApplication;
import com.renmerix.EndPointMonitor.ServiceTier.CheckExecutionService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckHostService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckOrchestrationService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Web journeys run by the controller in headless Chromium against pages this test serves: handed over by
 * CheckExecutionService (or the scheduler's priority queue), stored through CheckResultDAO and read back.
 */
@SpringBootTest(classes = SpringBootWebApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WebJourneyCheckTest {

    /**
     * Local page server, started once for the class and stopped after all tests.
     */
    static HttpServer pages;
    /**
     * Root URL of the page server, with the port it was given; every journey's startUrl is built
     * from it.
     */
    static String base;

    @Autowired CheckDAO checkDao;
    @Autowired CheckGroupDAO checkGroupDao;
    @Autowired CheckResultDAO checkResultDao;
    @Autowired CheckScheduleDAO checkScheduleDao;
    @Autowired WebJourneyStepsDAO stepsDao;
    @Autowired CheckExecutionService checkExecutionService;
    @Autowired CheckHostService checkHostService;
    @Autowired ReportsController reportsController;

    /**
     * Clicking #go writes "Hello", the user box text, the selected colour value and the password
     * length into #out. The 3000px spacer puts #bottom out of view for the scroll step. The iframe
     * and the #open button give the frame and window switches something to act on. The script logs
     * a marker and an error and requests /api/data (answered 200) and /missing.js (answered 404).
     */
    static final String START = "<html><head><title>Start</title></head><body><h1>Welcome</h1>"
            + "<input id='user'><input id='pass' type='password'><select id='colour'><option value='r'>red</option><option value='g'>green</option></select>"
            + "<button id='go' onclick=\"document.getElementById('out').textContent='Hello '+user.value+' '+colour.value+' '+pass.value.length\">Go</button>"
            + "<p id='out'></p><div style='height:3000px'></div><p id='bottom'>Bottom</p>"
            + "<iframe id='frame' src='/frame.html'></iframe><button id='open' onclick=\"window.open('/popup.html')\">Open</button>"
            + "<script>console.log('ready-marker'); console.error('noisy error'); fetch('/api/data'); fetch('/missing.js');</script>"
            + "</body></html>";

    /** A context started for an earlier test class knows this host from the database that test made. */
    @BeforeEach
    void registerThisHost() throws Exception {
        checkHostService.registerCheckHost();
    }

    @BeforeAll
    static void setUp() throws Exception {
        TestDatabase.prepare();
        // Port 0 lets the system pick a free port, which is read back when base is built.
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /slow.html is held 1500 ms before answering, longer than the 1000 ms alert time the
            // slow request test sets.
            if (path.equals("/slow.html")) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            String body = switch (path) {
                case "/start.html" -> START;
                case "/frame.html" -> "<html><body><p>Inside frame</p></body></html>";
                case "/popup.html" -> "<html><head><title>Popup</title></head><body><p>Popup page</p><p>Don't panic</p></body></html>";
                case "/slow.html" -> "<html><head><title>Slow</title></head><body><p>Slow page</p></body></html>";
                case "/api/data", "/favicon.ico" -> "{}";
                default -> null;
            };
            // Paths not listed get a 404 with the body "not found"; /missing.js on the start page
            // takes this path.
            byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            // Only paths ending in .html are sent as HTML; /api/data and /favicon.ico go out as
            // plain text.
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".html") ? "text/html" : "text/plain");
            // The status follows whether a body was found, and the exact byte count is sent as the
            // fixed response length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        pages.start();
        base = "http://127.0.0.1:" + pages.getAddress().getPort();
    }

    @AfterAll
    static void tearDown() {
        pages.stop(0);
    }

    private static ExpectedObjectDTO byId(String id) {
        // Finds an element by its id and expects it to be present.
        return ExpectedObjectDTO.builder().elementId(id).state(State.PRESENT).build();
    }

    private static PageCheckDTO text(String text) {
        // Text checks are not warning-only, so a missing text fails the step rather than warning.
        return PageCheckDTO.builder().description("text " + text).type(PageCheckType.TEXT_ON_PAGE).warningOnly(false)
                .expectedPageObject(ExpectedObjectDTO.builder().searchString(text).state(State.PRESENT).build()).build();
    }

    private static WebPageInteractionDTO act(WebPageInteraction action, ExpectedObjectDTO object) {
        // Every interaction built here is marked always required and is described by its action
        // name.
        return WebPageInteractionDTO.builder().description(action.name()).action(action).interactionObject(object).alwaysRequired(true).build();
    }

    private WebJourneyStepDTO step(CheckDTO check, int number, List<PageCheckDTO> pageChecks, List<PageCheckSuppressionDTO> suppressions,
            List<WebPageInteractionDTO> interactions) throws Exception {
        // The first step waits 1500 ms and later steps 300 ms. The load-time thresholds of 20000
        // and 15000 ms are high enough that only the slow request test, which lowers them, trips
        // one.
        WebJourneyStepDTO step = WebJourneyStepDTO.builder().step(number).name("Step " + number).waitTime(number == 1 ? 1500 : 300)
                .alertPageLoadTime(20000L).warningPageLoadTime(15000L).pageChecks(pageChecks).suppressions(suppressions)
                .webPageInteractions(interactions).build();
        // Interactions are numbered from 1 in list order, so their order in the list is the order
        // they run in.
        for (int i = 0; i < interactions.size(); i++) {
            interactions.get(i).setSequence(i + 1);
        }
        step.setLastUpdateUserId(0);
        step.setLastUpdateTime(new Date());
        // The step is created first, so it exists before its page checks, suppressions and
        // interactions are attached to it.
        stepsDao.createWebJourneyStep(step, check);
        stepsDao.setWebJourneyStepPageChecks(pageChecks, step, false);
        stepsDao.setWebJourneyStepSuppressions(suppressions, step, false);
        stepsDao.setWebJourneyPageInteractions(interactions, step, false);
        return step;
    }

    private CheckDTO journey(int group, String name) throws Exception {
        return journey(group, name, "/start.html");
    }

    private CheckDTO journey(int group, String name, String page) throws Exception {
        return JourneyTestSupport.createCheck(checkDao, checkGroupDao, group, name, CheckType.WEB_JOURNEY, "127.0.0.1", 1,
                Map.of("startUrl", base + page));
    }

    /** Job 1 and 2: a journey of several steps passes, and its result, steps, files, console logs and requests are stored and read back. */
    @Test
    void journeyOfSeveralStepsPassesAndIsStored() throws Exception {
        CheckDTO check = journey(JourneyTestSupport.checkGroupId(), "Web journey");
        check.setDomainsToMonitor(List.of(MonitorDomainDTO.builder().domain("127.0.0.1").checkSubDomains(false).build()));
        // The local server's host is stored as a monitored domain for this check, as in the slow
        // request test, whose check reads request timings.
        checkDao.setMonitorDomains(check);
        // A check secret key is only made when none exists yet, masked with the globalConfigKey
        // entry of the key file.
        if (ApplicationConfiguration.getCheckSecretKey() == null) {
            // As the setup check (SetupCheckService) makes it
            ApplicationConfiguration.setGlobalConfigValue(ConfigurationDTO.builder().name("checkSecretKey").type(ConfigurationValueType.STRING).secure(true)
                    .stringValue(GenericFunctions.maskString("journey-secret", GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "globalConfigKey"))).build());
        }
        // The password is stored masked with the check secret key. The journey must type the plain
        // six-character value, because step 2 expects the password length 6 in its text.
        String password = GenericFunctions.maskString("secret", ApplicationConfiguration.getCheckSecretKey());

        WebPageInteractionDTO passwordInput = act(WebPageInteraction.PASSWORD_INPUT, byId("pass"));
        passwordInput.setInputPassword(password);
        WebPageInteractionDTO textInput = act(WebPageInteraction.TEXT_INPUT, byId("user"));
        textInput.setInputText("alice");
        WebPageInteractionDTO select = act(WebPageInteraction.SELECT_OPTION, byId("colour"));
        select.setSelectOptionValue("g");
        WebPageInteractionDTO wait = act(WebPageInteraction.WAIT, null);
        wait.setWaitTime(100L);
        WebPageInteractionDTO script = act(WebPageInteraction.RUN_JAVASCRIPT, null);
        script.setJavascript("document.title = 'Scripted';");
        PageCheckDTO url = PageCheckDTO.builder().description("url").type(PageCheckType.CURRENT_URL).warningOnly(false)
                .expectedPageObject(ExpectedObjectDTO.builder().url("/start.html").comparator(Comparator.ENDS_WITH).build()).build();
        PageCheckDTO element = PageCheckDTO.builder().description("user box").type(PageCheckType.OBJECT_ON_PAGE).warningOnly(false)
                .expectedPageObject(byId("user")).build();
        PageCheckDTO console = PageCheckDTO.builder().description("console").type(PageCheckType.CONSOLE_MESSAGE).warningOnly(false)
                .consoleMessage(ExpectedConsoleMessageDTO.builder().message("ready-marker").comparator(Comparator.CONTAINS).logLevel(LogLevel.INFO).build()).build();
        PageCheckDTO request = PageCheckDTO.builder().description("api call").type(PageCheckType.NETWORK_CALL).warningOnly(false)
                .networkRequest(ExpectedNetworkRequestDTO.builder().url("/api/data").comparator(Comparator.ENDS_WITH).build()).build();
        // The page's own console error and the 404 for /missing.js are listed as suppressions, so
        // they do not stop step 1 from passing.
        List<PageCheckSuppressionDTO> suppressions = new ArrayList<>(List.of(
                PageCheckSuppressionDTO.builder().description("noise").type(PageCheckType.CONSOLE_MESSAGE)
                        .consoleMessage(ExpectedConsoleMessageDTO.builder().message("noisy error").comparator(Comparator.CONTAINS).logLevel(LogLevel.ANY).build()).build(),
                PageCheckSuppressionDTO.builder().description("missing").type(PageCheckType.NETWORK_CALL)
                        .networkRequest(ExpectedNetworkRequestDTO.builder().url("/missing.js").comparator(Comparator.CONTAINS).build()).build()));

        // Step 1 checks the untouched start page, then in order types the user name and password,
        // selects option g, clicks #go, waits 100 ms, retitles the page by script and scrolls to
        // #bottom.
        step(check, 1, new ArrayList<>(List.of(text("Welcome"), element, url, console, request)), suppressions,
                new ArrayList<>(List.of(textInput, passwordInput, select, act(WebPageInteraction.CLICK, byId("go")), wait, script,
                        act(WebPageInteraction.SCROLL_TO_ELEMENT, byId("bottom")))));
        WebPageInteractionDTO frame = act(WebPageInteraction.CHANGE_FRAME_BY_XPATH, null);
        frame.setIframeXpath("//iframe[@id='frame']");
        // Step 2 expects "Hello alice g 6", written by step 1's click: the typed name, option
        // value g and the six-character password's length. Its own interaction then moves into the
        // iframe.
        step(check, 2, new ArrayList<>(List.of(text("Hello alice g 6"))), new ArrayList<>(), new ArrayList<>(List.of(frame)));
        WebPageInteractionDTO top = act(WebPageInteraction.CHANGE_FRAME_BY_INDEX, null);
        top.setIframeId(0);
        WebPageInteractionDTO window = act(WebPageInteraction.CHANGE_WINDOW_BY_TITLE, null);
        window.setWindowTitle("Popup");
        // Step 3's check finds the frame text, since step 2 moved into the frame. It then switches
        // frame by index 0, clicks #open, which calls window.open, and switches to the window
        // titled Popup.
        step(check, 3, new ArrayList<>(List.of(text("Inside frame"))), new ArrayList<>(),
                new ArrayList<>(List.of(top, act(WebPageInteraction.CLICK, byId("open")), window)));
        PageCheckDTO popupUrl = PageCheckDTO.builder().description("popup url").type(PageCheckType.CURRENT_URL).warningOnly(false)
                .expectedPageObject(ExpectedObjectDTO.builder().url("/popup.html").comparator(Comparator.ENDS_WITH).build()).build();
        // Step 4 has no interactions; its checks find the popup's text and URL, left in place by
        // step 3.
        step(check, 4, new ArrayList<>(List.of(text("Popup page"), popupUrl)), new ArrayList<>(), new ArrayList<>());

        // Each direct runCheck call in this class first raises the shared running-checks counter,
        // the same counter the scheduler test samples.
        CheckOrchestrationService.runningChecksCount.incrementAndGet();
        checkExecutionService.runCheck(checkDao.getCheckById(check.getId()));
        CheckResultDTO result = JourneyTestSupport.awaitResult(checkResultDao, check.getId(), 60);

        assertEquals(CheckStatus.OK, result.getCheckStatus(), String.valueOf(result.getFailureReasons()));
        List<CheckStepResultDTO> steps = checkResultDao.getJourneyStepResultsByCheckResultId(result.getId());
        assertEquals(4, steps.size());
        for (CheckStepResultDTO step : steps) {
            assertEquals(CheckStatus.OK, step.getStatus(), step.getFailureReasons().toString());
            List<FileDTO> files = checkResultDao.getJourneyStepResultFiles(step.getId());
            // Each step result stores two files, and each must be a non-empty file on disk.
            assertEquals(2, files.size());
            files.forEach(file -> assertTrue(file.getFile().length() > 0, file.getFile().getPath()));
        }
        assertTrue(checkResultDao.getWebJourneyStepConsoleLogs(steps.get(0).getId()).stream().anyMatch(log -> log.getMessage().contains("ready-marker")));
        // Network requests are looked up by the check result id and the step definition's id, not
        // the step result id.
        assertTrue(checkResultDao.getWebJourneyStepNetworkRequests(result.getId(), Long.valueOf(steps.get(0).getWebJourneyStep().getId())).stream()
                .anyMatch(r -> r.getUrl().endsWith("/api/data") && r.getStatus() == 200));

        // The report window runs from 600000 ms (ten minutes) before now to ten minutes after, so
        // it takes in the result just stored.
        String json = reportsController.getWebJourneyStepResults(String.format("{\"id\":%d,\"periodStart\":\"%s\",\"periodEnd\":\"%s\"}", check.getId(),
                ApplicationConfiguration.jsonTimestampArgumentFormat.format(new Date(System.currentTimeMillis() - 600000)),
                ApplicationConfiguration.jsonTimestampArgumentFormat.format(new Date(System.currentTimeMillis() + 600000))));
        assertTrue(json.contains("\"Step 4\"") && json.contains("\"statusName\":\"OK\""), json);
    }

    /** A missing text fails its step with the reason, and the failed step stops the journey. */
    @Test
    void missingTextFailsTheStepAndStopsTheJourney() throws Exception {
        CheckDTO check = journey(JourneyTestSupport.checkGroupId(), "Failing journey");
        step(check, 1, new ArrayList<>(List.of(text("Not on the page"))), new ArrayList<>(), new ArrayList<>());
        // Step 2 would pass on its own, but step 1's missing text stops the journey, so only one
        // step result is stored.
        step(check, 2, new ArrayList<>(List.of(text("Welcome"))), new ArrayList<>(), new ArrayList<>());

        CheckOrchestrationService.runningChecksCount.incrementAndGet();
        checkExecutionService.runCheck(checkDao.getCheckById(check.getId()));
        CheckResultDTO result = JourneyTestSupport.awaitResult(checkResultDao, check.getId(), 60);

        assertEquals(CheckStatus.FAILED, result.getCheckStatus());
        List<CheckStepResultDTO> steps = checkResultDao.getJourneyStepResultsByCheckResultId(result.getId());
        assertEquals(1, steps.size());
        assertTrue(steps.get(0).getFailureReasons().get(CheckStatus.FAILED).contains("The page did not contain the expected text of Not on the page."));
        // The failure is also recorded on the check itself as a non-empty last failure message.
        assertFalse(checkDao.getCheckById(check.getId()).getLastFailureMessage().isEmpty());
    }

    /** A search text with an apostrophe is found on the page. */
    @Test
    void textWithApostropheIsFound() throws Exception {
        CheckDTO check = journey(JourneyTestSupport.checkGroupId(), "Apostrophe journey", "/popup.html");
        // The popup page contains this apostrophe text, so the step passes only if a search string
        // holding a quote is matched as written.
        step(check, 1, new ArrayList<>(List.of(text("Don't panic"))), new ArrayList<>(), new ArrayList<>());

        CheckOrchestrationService.runningChecksCount.incrementAndGet();
        checkExecutionService.runCheck(checkDao.getCheckById(check.getId()));
        CheckResultDTO result = JourneyTestSupport.awaitResult(checkResultDao, check.getId(), 60);

        assertEquals(CheckStatus.OK, result.getCheckStatus(), String.valueOf(result.getFailureReasons()));
    }

    /** A request slower than the step's alert page load time fails the step, naming that threshold in ms. */
    @Test
    void slowRequestFailsAgainstTheStepsAlertTime() throws Exception {
        CheckDTO check = journey(JourneyTestSupport.checkGroupId(), "Slow journey", "/slow.html");
        check.setDomainsToMonitor(List.of(MonitorDomainDTO.builder().domain("127.0.0.1").checkSubDomains(false).build()));
        checkDao.setMonitorDomains(check);
        WebJourneyStepDTO step = step(check, 1, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        // The step is saved first with the defaults and then updated. Its 4000 ms wait outlasts
        // the server's 1500 ms delay, and the 1000 ms alert time falls below it, so the request
        // response time fails the step.
        step.setWaitTime(4000);
        step.setAlertPageLoadTime(1000L);
        step.setWarningPageLoadTime(500L);
        stepsDao.updateWebJourneyStep(step);

        CheckOrchestrationService.runningChecksCount.incrementAndGet();
        checkExecutionService.runCheck(checkDao.getCheckById(check.getId()));
        CheckResultDTO result = JourneyTestSupport.awaitResult(checkResultDao, check.getId(), 60);

        assertEquals(CheckStatus.FAILED, result.getCheckStatus());
        List<String> reasons = checkResultDao.getJourneyStepResultsByCheckResultId(result.getId()).get(0).getFailureReasons().get(CheckStatus.FAILED);
        // The measured time sits between the fixed prefix and suffix; only the threshold of 1000
        // ms is known in advance.
        assertTrue(reasons.stream().anyMatch(reason -> reason.startsWith("Response time for URL " + base + "/slow.html was ")
                && reason.endsWith("ms. Highest allowed response time is 1000ms.")), reasons.toString());
    }

    /** Job 3: the scheduler runs the priority queue first and no more web journeys at once than the host allows. */
    @Test
    void schedulerRunsPriorityFirstWithinTheHostLimit() throws Exception {
        int group = JourneyTestSupport.checkGroupId();
        CheckDTO scheduled = journey(group, "Scheduled journey");
        CheckDTO priority = journey(group, "Priority journey");
        for (CheckDTO check : List.of(scheduled, priority)) {
            step(check, 1, new ArrayList<>(List.of(text("Welcome"))), new ArrayList<>(), new ArrayList<>());
        }
        // The host's own limit is saved and set to 1, then restored in the finally block, so later
        // tests see the original value even if an assertion fails.
        Integer limit = ApplicationConfiguration.thisHost.getMaxConcurrentWebJourneyChecks();
        ApplicationConfiguration.thisHost.setMaxConcurrentWebJourneyChecks(1);
        try {
            // The scheduled check goes on the normal schedule and the other on the priority
            // schedule; the priority one is expected to be stored first.
            checkScheduleDao.addCheckSchedule(checkDao.getCheckById(scheduled.getId()));
            checkScheduleDao.addPrioritySchedule(checkDao.getCheckById(priority.getId()));
            int mostRunning = 0;
            long priorityStored = 0;
            long end = System.currentTimeMillis() + 60000;
            // Polls every 50 ms for up to 60000 ms until the scheduled check has a result. It
            // records the highest running count seen and the first moment the priority result
            // appeared.
            while (System.currentTimeMillis() < end && checkResultDao.getLastCheckResultByCheckId(scheduled.getId()) == null) {
                mostRunning = Math.max(mostRunning, CheckOrchestrationService.runningChecksCount.get());
                if (priorityStored == 0 && checkResultDao.getLastCheckResultByCheckId(priority.getId()) != null) {
                    priorityStored = System.currentTimeMillis();
                }
                Thread.sleep(50);
            }
            // The loop has already waited for this result, so a short wait is enough here.
            CheckResultDTO scheduledResult = JourneyTestSupport.awaitResult(checkResultDao, scheduled.getId(), 1);
            assertTrue(priorityStored > 0, "the priority check ran first");
            // The allowance of 1000 ms covers how late the loop may see the stored priority
            // result; if it saw it at time T, the scheduled check time must be at least T minus
            // 1000.
            assertTrue(scheduledResult.getCheckTime().getTime() >= priorityStored - 1000, "the scheduled check started after the priority check ended");
            // With the limit at 1, the sampled running count must peak at exactly 1: some check
            // ran, but never two at once.
            assertEquals(1, mostRunning);
        } finally {
            ApplicationConfiguration.thisHost.setMaxConcurrentWebJourneyChecks(limit);
        }
    }
}
