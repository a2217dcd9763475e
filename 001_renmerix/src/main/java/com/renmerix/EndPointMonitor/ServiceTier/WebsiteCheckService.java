/*
 * Runs a scripted browser journey against a web page in Chrome through Selenium and turns each
 * configured step into a step result. Each step result holds screenshots, DOM snapshots, console
 * logs and captured network requests, judged against the step's page checks and suppressions.
 * runWebPageCheck drives the whole run on one driver: it walks the steps in order, evaluates
 * console, object, text, URL and network checks, performs page interactions, and merges each step
 * into the journey result, stopping once the journey has failed. Private helpers parse Chrome
 * performance logs into network requests, track window handles, save artefacts and poll document
 * readiness. A finally block persists the result, raises or resolves alerts, and releases the
 * shared running-check counter.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.CachedObjects;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AlertSeverity;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.PageCheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.State;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.WebJourneyResultFileType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.WebPageInteraction;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.WebpageReadyTimeoutException;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckResultDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConsoleLogDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.FileDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.JourneyCheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.MonitorDomainDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckSuppressionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageInteractionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageNetworkRequestDTO;
import com.renmerix.EndPointMonitor.DomainTier.PushNotificationsDAO;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotInteractableException;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.NoSuchWindowException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.PageLoadStrategy;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.logging.LogType;
import org.openqa.selenium.logging.LoggingPreferences;
import org.openqa.selenium.support.ui.Select;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Service;

@Service
@Log4j2
@EnableAsync
public class WebsiteCheckService {

    /**
     * Used only in the finally block of runWebPageCheck, to resolve an open alert on an OK result,
     * to submit warning or failure alerts, and to report errors raised while saving.
     */
    @Autowired
    AlertSubmissionService alertService;

    /**
     * Answers whether the check is in maintenance mode, both before the run and again just before
     * saving, and saves the journey result. The object it returns replaces the local result before
     * step results are stored.
     */
    @Autowired
    CheckAuxiliaryService checkAuxService;

    /**
     * Refreshes the check's status information before the previous status is compared with the new
     * one, and writes the updated last-check information after alerting.
     */
    @Autowired
    CheckDAO checkDao;

    /**
     * Stores every step result against the saved journey result, one call per step, after the
     * journey result itself has been saved.
     */
    @Autowired
    CheckResultDAO checkResultDao;

    /**
     * Creates a push notification for each WARNING or FAILED result, including results produced
     * while the check is in maintenance mode.
     */
    @Autowired
    PushNotificationsDAO pushNotificationsDao;

    @Async
    public void runWebPageCheck(CheckDTO check) throws Exception {
        // Set before the empty-journey guard, so even a skipped check carries the time it was
        // attempted on the DTO.
        check.setLastCheckTimestamp(new Date());
        // A journey with no steps cannot run. The counter is decremented here because this return
        // happens before the try whose finally normally does it; without it the running count
        // would stay raised for good.
        if(check.getWebJourneySteps().isEmpty()) {
            log.warn("Check {} ({}) does not have any web journey steps. Check will be skipped.", check.getName(), check.getId());
            CheckOrchestrationService.runningChecksCount.decrementAndGet();
            return;
        }
        // Only the first step navigates to startUrl and has its load time measured; later steps
        // carry on from whatever page the earlier interactions left open.
        Boolean firstStep = true;
        JourneyCheckResultDTO checkResult = new JourneyCheckResultDTO(check);
        // Presized to the number of steps, since at most one result is added per step.
        checkResult.setStepResults(new ArrayList<>(check.getWebJourneySteps().size()));
        ChromeDriver driver = null;
        // Window handles in the order they were first seen. Index 0 is the original window;
        // CHANGE_WINDOW_BY_INDEX uses positions in this list and CLOSE_WINDOW returns to index 0.
        List<String> windowIndex = new ArrayList<>();
        // Requests seen in a Network.requestWillBeSent event but not yet completed, keyed by
        // Chrome's requestId. The map is shared across steps, so a response that shows up in a
        // later step's performance log can still be matched to its request.
        Map<String, WebPageNetworkRequestDTO> incompleteNetworkRequests = new LinkedHashMap<>();
        WebJourneyStepDTO currentStep = check.getWebJourneySteps().get(0);

        try {
            log.info("CheckId " + check.getId() + " requested. Preparing Chrome WebDriver for check.");
            check.setLastCheckTimestamp(new Date());

            // Maintenance mode is read here for the running result and read again in the finally
            // block just before saving, so the saved flag reflects the state at save time.
            checkResult.setMaintenanceMode(checkAuxService.isCheckInMaintenanceMode(check));
            // A DNS lookup is done only to record the resolved address; its other outcome is not
            // used. Response time starts at zero and grows only by the first step's page-load
            // time.
            CheckResultDTO dnsCheckResult =  CheckExecutionService.getDNSCheckResponse(check, null);
            checkResult.setAddress(dnsCheckResult.getAddress());
            checkResult.setResponseTime(0L);
            // Starts as startUrl so a run that fails before navigating still reports a URL; on
            // normal completion it is overwritten with the browser's final URL.
            checkResult.setLastUrl(check.getCheckAttributeByName("startUrl").getStringValue());

            // Tells Selenium where the chromedriver executable is; it must be set before the
            // ChromeDriver is constructed below.
            System.setProperty("webdriver.chrome.driver", ApplicationConfiguration.chromeWebdriverPath());

            ChromeOptions options = new ChromeOptions();
            // Headless mode is chosen per application configuration, not per check.
            if(ApplicationConfiguration.useHeadlessChecks()) {
                options.addArguments("--headless");
            }
            options.addArguments("enable-automation");
            // Sandbox and /dev/shm use are disabled, which lets Chrome start in restricted or
            // container environments. The remaining flags turn off prefetching, GPU, extensions
            // and side navigation, and allow the driver to connect to the browser's debugging
            // endpoint from any origin.
            options.addArguments("--no-sandbox");
            options.addArguments("--disable-dev-shm-usage");
            options.addArguments("--dns-prefetch-disable");
            options.addArguments("--disable-browser-side-navigation");
            options.addArguments("--disable-gpu");
            options.addArguments("--disable-extensions");
            options.addArguments("--remote-allow-origins=*");
            // With PageLoadStrategy.NONE, navigate() returns without waiting for the load, so the
            // first step measures readiness itself through waitForPageReady.
            options.setPageLoadStrategy(PageLoadStrategy.NONE);

            // proxyHostId is matched against the cached proxy hosts by id. All browser traffic is
            // then routed through that host and port over http, and the application cache is
            // disabled.
            if(check.containsAttributeName("proxyHostId")) {
                Optional<ProxyHostDTO> proxyHostSearch = CachedObjects.proxyHosts.stream().filter(proxy -> proxy.getId().equals(check.getCheckAttributeByName("proxyHostId").getIntegerValue())).findFirst();

                log.debug("The following proxy being used for WebPage checkId " + check.getId() + " :: http://" + proxyHostSearch.get().getHostname() + ":" + proxyHostSearch.get().getPort());
                options.addArguments("--proxy-server=http://" + proxyHostSearch.get().getHostname() + ":" + proxyHostSearch.get().getPort());
                options.addArguments("--disable-application-cache");

            }

            // The performance log supplies the raw network events parsed by
            // captureNetworkRequests, and the browser log supplies console messages.
            // goog:loggingPrefs is the capability name Chrome reads for these settings.
            LoggingPreferences loggingPreferences = new LoggingPreferences();
            loggingPreferences.enable(LogType.PERFORMANCE, Level.ALL);
            loggingPreferences.enable(LogType.BROWSER, Level.ALL);
            options.setCapability("goog:loggingPrefs", loggingPreferences);

            // Applied only when both attributes are present, width first. For example, width 1280
            // and height 720 give the argument window-size=1280,720.
            if(check.containsAttributeName("windowHeight") && check.containsAttributeName("windowWidth")) {
                options.addArguments("window-size=" + check.getCheckAttributeByName("windowWidth").getIntegerValue() + "," + check.getCheckAttributeByName("windowHeight").getIntegerValue());
            }

            // Starting the browser; from here on every path must close and quit the driver, which
            // the catch blocks and the finally block do.
            driver = new ChromeDriver(options);
            // The handle of the first window is recorded so it always sits at index 0 of
            // windowIndex.
            windowIndex.add(driver.getWindowHandle());

            // One Actions instance is reused for every interaction of every step, and it follows
            // the driver's current window and frame.
            Actions action = new Actions(driver);

            for(WebJourneyStepDTO webJourneyStep: check.getWebJourneySteps()) {
                // A step that refers to a common step runs the common definition, but the step
                // number and id of this journey's step are written onto the object returned by
                // getCommonStep, so results line up with this journey's ordering.
                currentStep = webJourneyStep.isCommonStep() ? webJourneyStep.getCommonStep() : webJourneyStep;
                if(webJourneyStep.isCommonStep()) {
                    currentStep.setStep(webJourneyStep.getStep());
                    currentStep.setId(webJourneyStep.getId());
                }
                log.debug("Starting step " + currentStep.getName() + " (" + currentStep.getStep() + ").");

                // The step result is added to the journey before any check runs, so the catch
                // blocks can attach an error to it as the last step result.
                CheckStepResultDTO stepResult = new CheckStepResultDTO(currentStep, check.getMaintenanceOverride());
                checkResult.getStepResults().add(stepResult);

                // The first step sets all three timeouts from its wait time. The implicit wait is
                // set only here, so for the whole session each element lookup waits up to the
                // first step's wait time.
                if(firstStep) {
                    firstStep = false;
                    Date startTime = new Date();
                    driver.manage().timeouts().scriptTimeout(Duration.ofMillis(currentStep.getWaitTime()));
                    driver.manage().timeouts().pageLoadTimeout(Duration.ofMillis(currentStep.getWaitTime()));
                    driver.manage().timeouts().implicitlyWait(Duration.ofMillis(currentStep.getWaitTime()));
                    // Because of the NONE load strategy this returns at once. waitForPageReady
                    // then polls readyState and throws WebpageReadyTimeoutException, handled by
                    // its own catch below, if the page does not finish within the wait time.
                    driver.navigate().to(check.getCheckAttributeByName("startUrl").getStringValue());
                    waitForPageReady(driver, currentStep.getWaitTime());

                    Date endTime = new Date();
                    // The measured time covers navigation plus the readiness polling, to a 100 ms
                    // granularity. With an alert limit of 5000 and a warning limit of 3000, a load
                    // of 4200 ms gives WARNING, 5200 ms gives FAILED, and exactly 3000 ms adds
                    // nothing, since both tests are strict.
                    Long pageLoadTime = endTime.getTime() - startTime.getTime();
                    checkResult.setResponseTime(checkResult.getResponseTime() + pageLoadTime);

                    if (pageLoadTime > currentStep.getAlertPageLoadTime()) {
                        stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Overall page load time was %sms, which exceeds the maximum %sms allowed.", pageLoadTime, currentStep.getAlertPageLoadTime());
                    } else if (pageLoadTime > currentStep.getWarningPageLoadTime()) {
                        stepResult.addFailureReasonAndStatus(CheckStatus.WARNING, "Overall page load time was %sms, which exceeds the warning threshold of %sms.", pageLoadTime, currentStep.getWarningPageLoadTime());
                    }
                } else {
                    // Later steps update only the page-load and script timeouts; the implicit wait
                    // from the first step stays in force.
                    driver.manage().timeouts().pageLoadTimeout(Duration.ofMillis(currentStep.getWaitTime()));
                    driver.manage().timeouts().scriptTimeout(Duration.ofMillis(currentStep.getWaitTime()));
                }

                log.debug("Sleeping check for " + currentStep.getWaitTime() + " seconds to allow for web page to do its stuff.");
                // The wait time is in milliseconds here, as in the Duration.ofMillis calls, and
                // this pause applies to every step, including the first after its readiness wait.
                Thread.sleep(currentStep.getWaitTime());

                // Artefacts are captured after the pause and before any interaction, so they show
                // the page as it stood when checked.
                stepResult.addResultFile(new FileDTO(saveScreenshot(driver, check), WebJourneyResultFileType.SCREENSHOT));
                stepResult.addResultFile(new FileDTO(savePageSource(driver, check), WebJourneyResultFileType.DOM));

                // In ChromeDriver, fetching a log type returns the entries buffered since the
                // previous fetch, so each step sees only the console output produced since the
                // last step.
                List<LogEntry> browserLogs = driver.manage().logs().get("browser").getAll();

                // Expected console messages. Each one matched by a log entry is removed, and
                // whatever is left after the loop is reported as missing.
                List<PageCheckDTO> consolePageChecks = currentStep.getPageChecksByType(PageCheckType.CONSOLE_MESSAGE);
                for(LogEntry logEntry : browserLogs) {
                    log.debug("Check found console log entry: {}: {}", logEntry.getLevel(), logEntry.getMessage());
                    stepResult.addConsoleLog(
                            ConsoleLogDTO.builder()
                                    .timestamp(new Date(logEntry.getTimestamp()))
                                    .level(logEntry.getLevel().getName())
                                    .message(logEntry.getMessage())
                            .build());

                    // Expected messages are matched before the domain and suppression filters
                    // below, so an expected message still counts as found even if its entry is
                    // later skipped.
                    List<PageCheckDTO> pageCheckMatches = consolePageChecks.parallelStream()
                            .filter(
                            pageCheck -> pageCheck.getConsoleMessage().match(logEntry.getMessage(), logEntry.getLevel()))
                            .collect(Collectors.toList());
                    consolePageChecks.removeIf(pageCheck -> pageCheckMatches.contains(pageCheck));

                    // For resource-load failures the first space-separated token of the message is
                    // taken as the URL. When domainsToMonitor is not empty, failures for URLs
                    // outside every monitored domain are skipped entirely; with an empty list, all
                    // of them are considered.
                    if(logEntry.getLevel().equals(Level.SEVERE) && logEntry.getMessage().contains("- Failed to load resource:")) {
                        if (check.getDomainsToMonitor().size() > 0) {
                            String failedUrl = logEntry.getMessage().split(" ")[0];
                            Boolean domainFiltered = false;
                            for (MonitorDomainDTO filterDomain : check.getDomainsToMonitor()) {
                                if (filterDomain.match(failedUrl)) {
                                    domainFiltered = true;
                                }
                            }
                            if (!domainFiltered) {
                                continue;
                            }
                        }
                        // Network-call suppressions are matched against the raw log entry here, so
                        // a suppressed request also silences its console load failure.
                        if (currentStep.getSuppressions().parallelStream()
                                .filter(suppression -> suppression.getType().equals(PageCheckType.NETWORK_CALL))
                                .filter(suppression -> suppression.getNetworkRequest().match(logEntry))
                                .collect(Collectors.toList()).size() > 0) {
                            log.debug(String.format("Console log message %s suppressed as it matched a network call suppression.", logEntry.getMessage()));
                            continue;
                        }
                    }
                    // Console-message suppressions are consulted only for SEVERE and WARNING
                    // entries; other levels go straight to the failure rules, which ignore them
                    // anyway.
                    if(logEntry.getLevel().equals(Level.SEVERE) || logEntry.getLevel().equals(Level.WARNING)) {
                        List<PageCheckSuppressionDTO> suppressions = currentStep.getSuppressions().parallelStream()
                                .filter(suppression -> suppression.getType().equals(PageCheckType.CONSOLE_MESSAGE))
                                .filter(suppression -> suppression.getConsoleMessage().match(logEntry.getMessage(), logEntry.getLevel()))
                                .collect(Collectors.toList());
                        if (suppressions.size() > 0) {
                            log.debug(String.format("Console log %s (%s) matched a suppression.", logEntry.getLevel(), logEntry.getLevel()));
                            continue;
                        }
                    }

                    // maxConsoleFailureLevel defaults to 2 when absent. A value of 0 or less turns
                    // off both unexpected-error and unexpected-warning reporting; otherwise the
                    // value is mapped through CheckStatus.findByValue to the status used for
                    // unexpected SEVERE entries. An entry that satisfied an expected console check
                    // is never reported as unexpected.
                    if(check.getCheckAttributeByNameOrDefault("maxConsoleFailureLevel", 2, ConfigurationValueType.INTEGER).getIntegerValue() > 0) {
                        if (pageCheckMatches.size() == 0 && logEntry.getLevel().equals(Level.SEVERE)) {
                            log.debug(" :::::::::  UNEXPECTED CONSOLE ERROR ::::::::::::: " + logEntry.toString());
                            stepResult.addFailureReasonAndStatus(CheckStatus.findByValue(check.getCheckAttributeByNameOrDefault("maxConsoleFailureLevel", 2, ConfigurationValueType.INTEGER).getIntegerValue()), "The following unexpected console error was thrown: %s", logEntry.getMessage());
                        } else if (pageCheckMatches.size() == 0 && logEntry.getLevel().equals(Level.WARNING)) {
                            stepResult.addFailureReasonAndStatus(CheckStatus.WARNING, "The following unexpected console warning was thrown: %s", logEntry.getMessage());
                        }
                    }
                }

                // Expected console messages never seen in this step fail the step, or only warn
                // when the page check is marked warning-only.
                consolePageChecks.forEach(pageCheck -> {
                    stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED, "The following expected %s console message was not found on the web page: %s", pageCheck.getConsoleMessage().getLogLevel().getName(), pageCheck.getConsoleMessage().getMessage());
                });

                // The label lets the PRESENT branch jump straight to the next object check once
                // its outcome has been decided.
                nextObjectCheck:
                for (PageCheckDTO pageCheck : currentStep.getPageChecksByType(PageCheckType.OBJECT_ON_PAGE)) {
                    // Both stay "unknown" until a locator is chosen, and they feed the failure
                    // messages below.
                    String elementSearchBy = "unknown";
                    String elementIdentifier = "unknown";
                    try {
                        List<WebElement> foundElements = new ArrayList<>();
                        // Locator precedence is xpath, then id, then name. findElements returns an
                        // empty list rather than throwing when nothing matches. A check with no
                        // locator throws a plain Exception, which the NoSuchElementException catch
                        // does not handle, so it reaches the outer catch and fails the journey.
                        if (Objects.nonNull(pageCheck.getExpectedPageObject().getXpath())) {
                            foundElements = driver.findElements(By.xpath(pageCheck.getExpectedPageObject().getXpath()));
                            elementSearchBy = "xpath";
                            elementIdentifier = pageCheck.getExpectedPageObject().getXpath();
                        } else if (Objects.nonNull(pageCheck.getExpectedPageObject().getElementId())) {
                            foundElements = driver.findElements(By.id(pageCheck.getExpectedPageObject().getElementId()));
                            elementSearchBy = "id";
                            elementIdentifier = pageCheck.getExpectedPageObject().getElementId();
                        } else if (Objects.nonNull(pageCheck.getExpectedPageObject().getElementName())) {
                            foundElements = driver.findElements(By.name(pageCheck.getExpectedPageObject().getElementName()));
                            elementSearchBy = "name";
                            elementIdentifier = pageCheck.getExpectedPageObject().getElementName();
                        } else {
                            throw new Exception("Page check did not contain a xpath, id or name entry to identify check object.");
                        }
                        // A PRESENT check passes as soon as one found element satisfies
                        // isElementMatch. With a true default, a check that sets neither content
                        // nor an attribute passes on existence alone.
                        if (pageCheck.getExpectedPageObject().getState().equals(State.PRESENT)) {
                            if (!foundElements.isEmpty()) {
                                Boolean elementFound = false;
                                for (WebElement element : foundElements) {
                                    if (isElementMatch(pageCheck, element, true)) {
                                        elementFound = true;
                                        break;
                                    }
                                }

                                if (!elementFound) {
                                    if (Objects.isNull(pageCheck.getExpectedPageObject().getContent())) {
                                        stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                                "Check %s failed: The element by %s of %s was not found on the page.", pageCheck.getDescription(), elementSearchBy, elementIdentifier);
                                        continue nextObjectCheck;
                                    } else {
                                        stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                                "Check %s failed: The element by %s of %s was not found on the page containing the text %s.", pageCheck.getDescription(), elementSearchBy, elementIdentifier, pageCheck.getExpectedPageObject().getContent());
                                        continue nextObjectCheck;
                                    }
                                } else {
                                    continue nextObjectCheck;
                                }
                            }
                            // Reached only when the locator found no element at all.
                            stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                    "Check %s failed: The element by %s of %s was not found on the page.", pageCheck.getDescription(), elementSearchBy, elementIdentifier);
                        } else {
                            // For any state other than PRESENT, a failure is recorded for the
                            // first found element that satisfies the content or attribute
                            // criteria. isElementMatch returns the false default here when neither
                            // criterion is set.
                            if (!foundElements.isEmpty()) {
                                for (WebElement element : foundElements) {
                                    if (isElementMatch(pageCheck, element, false)) {
                                        stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                                "Check %s failed: The element by %s of %s was found on the page.", pageCheck.getDescription(), elementSearchBy, elementIdentifier);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (NoSuchElementException noElementException) {
                        // A NoSuchElementException raised while examining elements records a
                        // failure for this page check only, and the loop moves on to the next
                        // check.
                        stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                "The page did not contain the expected object by %s of %s (%s).", elementSearchBy, pageCheck.getExpectedPageObject().getXpath(), pageCheck.getDescription());
                    }
                }

                for (PageCheckDTO pageCheck : currentStep.getPageChecksByType(PageCheckType.TEXT_ON_PAGE)) {
                    List<WebElement> foundElements = driver.findElements(By.xpath(String.format("//*[text()[contains(.,%s)]]", toXpathLiteral(String.valueOf(pageCheck.getExpectedPageObject().getSearchString())))));
                    Boolean matchFound = false;
                    log.debug(":::::::::::::: FOUND ELEMENTS ::::::::::::::: " + foundElements.size());
                    if(!foundElements.isEmpty()) {
                        // When an element type is given, only found elements whose tag name equals
                        // it exactly count as a match.
                        if(Objects.nonNull(pageCheck.getExpectedPageObject().getElementType())) {
                            foundElements = foundElements.stream().filter(element -> element.getTagName().equals(pageCheck.getExpectedPageObject().getElementType())).collect(Collectors.toList());
                            if(!foundElements.isEmpty()) {
                                matchFound = true;
                            }
                        } else {
                            matchFound = true;
                        }
                    }
                    // Only PRESENT and ABSENT have effects here; any other state leaves the step
                    // result unchanged.
                    switch (pageCheck.getExpectedPageObject().getState()) {
                        case PRESENT:
                            if(!matchFound) {
                                if(Objects.nonNull(pageCheck.getExpectedPageObject().getElementType())) {
                                    stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                            "The page did not contain the expected element of type %s containing the text %s.", pageCheck.getExpectedPageObject().getElementType(), pageCheck.getExpectedPageObject().getSearchString());
                                } else {
                                    stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                            "The page did not contain the expected text of %s.", pageCheck.getExpectedPageObject().getSearchString());
                                }
                            }
                            break;
                        case ABSENT:
                            if(matchFound) {
                                if(Objects.nonNull(pageCheck.getExpectedPageObject().getElementType())) {
                                    stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                            "The page contained an element of type %s containing the text %s.", pageCheck.getExpectedPageObject().getElementType(), pageCheck.getExpectedPageObject().getSearchString());
                                } else {
                                    stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                            "The page contained the text of %s.", pageCheck.getExpectedPageObject().getSearchString());
                                }
                            }
                            break;
                    }
                }

                // The current URL is read once per page check and compared as a plain string. For
                // example, with an expected value of "abc" and a current URL of "abcdef",
                // STARTS_WITH and CONTAINS pass, while ENDS_WITH and EQUALS fail.
                for (PageCheckDTO pageCheck : currentStep.getPageChecksByType(PageCheckType.CURRENT_URL)) {
                    String currentUrl = driver.getCurrentUrl();
                    switch (pageCheck.getExpectedPageObject().getComparator()) {
                        case EQUALS:
                            if(!currentUrl.equals(pageCheck.getExpectedPageObject().getUrl())) {
                                stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                        "The current URL (%s) does not match the expected value %s.", currentUrl, pageCheck.getExpectedPageObject().getUrl());
                            }
                            break;
                        case NOT_EQUAL:
                            if(currentUrl.equals(pageCheck.getExpectedPageObject().getUrl())) {
                                stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                        "The current URL matches the not allowed value of %s.", currentUrl);
                            }
                            break;
                        case STARTS_WITH:
                            if(!currentUrl.startsWith(pageCheck.getExpectedPageObject().getUrl())) {
                                stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                        "The current URL %s does not start with %s.", currentUrl, pageCheck.getExpectedPageObject().getUrl());
                            }
                            break;
                        case ENDS_WITH:
                            if(!currentUrl.endsWith(pageCheck.getExpectedPageObject().getUrl())) {
                                stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                        "The current URL %s does not end with %s.", currentUrl, pageCheck.getExpectedPageObject().getUrl());
                            }
                            break;
                        case CONTAINS:
                            if(!currentUrl.contains(pageCheck.getExpectedPageObject().getUrl())) {
                                stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                        "The current URL %s does not contain %s.", currentUrl, pageCheck.getExpectedPageObject().getUrl());
                            }
                            break;
                        case DOES_NOT_CONTAIN:
                            if(currentUrl.contains(pageCheck.getExpectedPageObject().getUrl())) {
                                stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED,
                                        "The current URL %s contains %s.", currentUrl, pageCheck.getExpectedPageObject().getUrl());
                            }
                            break;
                    }
                }

                // Turns this step's performance-log events into completed requests on the step
                // result. Requests still waiting for a response stay in the shared map for later
                // steps.
                List<LogEntry> performanceLogs = driver.manage().logs().get("performance").getAll();
                captureNetworkRequests(performanceLogs, stepResult, incompleteNetworkRequests);

                // Required-URL checks. Each one matched by a recorded request is removed, and
                // whatever is left at the end is reported as a request that was never made.
                List<PageCheckDTO> networkPageChecks = currentStep.getPageChecksByType(PageCheckType.NETWORK_CALL);
                for(WebPageNetworkRequestDTO networkRequest : stepResult.getNetworkRequests()) {
                    log.debug("Checking the following recorded URL :: " + networkRequest.getUrl());
                    List<PageCheckDTO> foundMatches = networkPageChecks.parallelStream().filter(networkPageCheck -> networkPageCheck.getNetworkRequest().match(networkRequest)).collect(Collectors.toList());
                    // A request is evaluated only if its domain is monitored or a required-URL
                    // check matched it. With an empty domain list, only matched requests are
                    // evaluated, unlike the console path, where an empty list lets every load
                    // failure through.
                    Boolean domainFiltered = false;
                    for(MonitorDomainDTO filterDomain: check.getDomainsToMonitor()) {
                        if(filterDomain.match(networkRequest.getDomain())) {
                            domainFiltered = true;
                        }
                    }
                    if(!domainFiltered && foundMatches.isEmpty()) {
                        continue;
                    }
                    // Per-check thresholds come first, and the alert limit takes precedence over
                    // the warning limit. For example, with an alert limit of 2000, a warning limit
                    // of 1000 and a load of 1500 ms, the result is WARNING. A request with no load
                    // time is only logged.
                    if(!foundMatches.isEmpty()) {
                        networkPageChecks.removeIf(pageCheck -> foundMatches.contains(pageCheck));
                        foundMatches.forEach(match -> {
                            if(Objects.nonNull(networkRequest.getLoadTime())) {
                                if (Objects.nonNull(match.getNetworkRequest().getAlertResponseTime()) && networkRequest.getLoadTime() > match.getNetworkRequest().getAlertResponseTime()) {
                                    stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Response time for URL %s was %sms. Highest allowed response time is %sms.", networkRequest.getUrl(), networkRequest.getLoadTime(), match.getNetworkRequest().getAlertResponseTime());
                                } else if (Objects.nonNull(match.getNetworkRequest().getWarningResponseTime()) && networkRequest.getLoadTime() > match.getNetworkRequest().getWarningResponseTime()) {
                                    stepResult.addFailureReasonAndStatus(CheckStatus.WARNING, "Response time for URL %s was %sms. Warning threshold is %sms.", networkRequest.getUrl(), networkRequest.getLoadTime(), match.getNetworkRequest().getWarningResponseTime());
                                }
                            } else {
                                log.debug("No load time collected for matched URL " + networkRequest.getUrl());
                            }
                        });
                    }
                    // Suppressions are applied after the per-check thresholds, so they silence
                    // only the status-code and step-level load-time rules below.
                    List<PageCheckSuppressionDTO> suppressions = currentStep.getSuppressions().parallelStream()
                            .filter(suppression -> suppression.getType().equals(PageCheckType.NETWORK_CALL))
                            .filter(suppression -> suppression.getNetworkRequest().match(networkRequest))
                            .collect(Collectors.toList());
                    if(suppressions.size() > 0) {
                        log.debug(String.format("Network Request %s (%s) was suppressed from checks.", networkRequest.getUrl(), networkRequest.getStatus()));
                        continue;
                    }
                    // 4xx responses give WARNING and 5xx responses give FAILED; for example, 404
                    // warns and 503 fails, while 3xx and lower add nothing. A request with no
                    // recorded status is not judged on status.
                    if(Objects.nonNull(networkRequest.getStatus())) {
                        if (networkRequest.getStatus() >= 400 && networkRequest.getStatus() < 500) {
                            stepResult.addFailureReasonAndStatus(CheckStatus.WARNING, "Call to URL %s returned HTTP status code %s.", networkRequest.getUrl(), networkRequest.getStatus());
                        } else if (networkRequest.getStatus() >= 500) {
                            stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Call to URL %s returned HTTP status code %s.", networkRequest.getUrl(), networkRequest.getStatus());
                        }
                    }
                    // Step-level load limits apply to every evaluated request, so a request
                    // matched by a required-URL check can collect both a per-check and a
                    // step-level reason.
                    if(Objects.nonNull(networkRequest.getLoadTime())) {
                        if (networkRequest.getLoadTime() > currentStep.getAlertPageLoadTime()) {
                            stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Response time for URL %s was %sms. Highest allowed response time is %sms.", networkRequest.getUrl(), networkRequest.getLoadTime(), currentStep.getAlertPageLoadTime());
                        } else if (networkRequest.getLoadTime() > currentStep.getWarningPageLoadTime()) {
                            stepResult.addFailureReasonAndStatus(CheckStatus.WARNING, "Response time for URL %s was %sms. Warning response time is %sms.", networkRequest.getUrl(), networkRequest.getLoadTime(), currentStep.getWarningPageLoadTime());
                        }
                    }
                }
                // A required URL that no recorded request matched is reported as missing, with its
                // severity set by the check's warning-only flag.
                networkPageChecks.forEach(pageCheck -> {
                    stepResult.addFailureReasonAndStatus(pageCheck.getWarningOnly() ? CheckStatus.WARNING : CheckStatus.FAILED, "No request was made to required URL %s.", pageCheck.getNetworkRequest().getUrl());
                });

                // Picks up windows the page opened while loading, so index-based switching during
                // the interactions can reach them.
                updateOpenWindows(driver, windowIndex);

                // Interactions run only if the step has not failed, which keeps the failing page
                // as it is for the saved artefacts. The check at the top of the loop stops the
                // remaining interactions once one of them fails the step.
                if(!stepResult.isStatusFailed()) {
                    for (WebPageInteractionDTO webPageInteraction : currentStep.getWebPageInteractions()) {
                        String elementSearchBy = "unknown";
                        String elementIdentifier = "unknown";
                        if (stepResult.isStatusFailed()) {
                            break;
                        }
                        try {
                            WebElement foundElement = null;
                            // Only these actions need a target element; the others use their own
                            // fields, such as the URL, window, frame or script.
                            if (webPageInteraction.getAction().equals(WebPageInteraction.CLICK) ||
                                    webPageInteraction.getAction().equals(WebPageInteraction.TEXT_INPUT) ||
                                    webPageInteraction.getAction().equals(WebPageInteraction.PASSWORD_INPUT) ||
                                    webPageInteraction.getAction().equals(WebPageInteraction.DOUBLE_CLICK) ||
                                    webPageInteraction.getAction().equals(WebPageInteraction.SCROLL_TO_ELEMENT) ||
                                    webPageInteraction.getAction().equals(WebPageInteraction.RIGHT_CLICK)) {
                                List<WebElement> foundElements = new ArrayList<>(0);
                                if (Objects.nonNull(webPageInteraction.getInteractionObject().getXpath())) {
                                    elementSearchBy = "xpath";
                                    elementIdentifier = webPageInteraction.getInteractionObject().getXpath();
                                    foundElements = driver.findElements(By.xpath(webPageInteraction.getInteractionObject().getXpath()));
                                } else if (Objects.nonNull(webPageInteraction.getInteractionObject().getElementId())) {
                                    elementSearchBy = "id";
                                    elementIdentifier = webPageInteraction.getInteractionObject().getElementId();
                                    foundElements = driver.findElements(By.id(webPageInteraction.getInteractionObject().getElementId()));
                                } else if (Objects.nonNull(webPageInteraction.getInteractionObject().getElementName())) {
                                    elementSearchBy = "name";
                                    elementIdentifier = webPageInteraction.getInteractionObject().getElementName();
                                    foundElements = driver.findElements(By.name(webPageInteraction.getInteractionObject().getElementName()));
                                } else if (Objects.nonNull(webPageInteraction.getInteractionObject().getSearchString())) {
                                    // A search-text target matches elements whose
                                    // whitespace-normalised text node equals the string exactly,
                                    // so " Log in " matches "Log in", optionally narrowed to one
                                    // tag name.
                                    elementSearchBy = "search text";
                                    elementIdentifier = webPageInteraction.getInteractionObject().getSearchString();
                                    foundElements = driver.findElements(By.xpath(String.format("//*[normalize-space(text()) = %s]", toXpathLiteral(webPageInteraction.getInteractionObject().getSearchString()))));
                                    if(Objects.nonNull(webPageInteraction.getInteractionObject().getElementType())) {
                                        foundElements = foundElements.parallelStream().filter(element -> element.getTagName().equals(webPageInteraction.getInteractionObject().getElementType())).collect(Collectors.toList());
                                    }
                                } else {
                                    // With no locator defined, the interaction fails the step when
                                    // always required and only warns otherwise. continue skips the
                                    // 200 ms settle pause and the window refresh for this
                                    // iteration.
                                    stepResult.addFailureReasonAndStatus(webPageInteraction.getAlwaysRequired() ? CheckStatus.FAILED : CheckStatus.WARNING, "Page interaction %s failed: No suitable object was defined to interact with.", webPageInteraction.getDescription());
                                    continue;
                                }
                                // When several elements match, the first in document order is
                                // used.
                                if (foundElements.size() > 0) {
                                    foundElement = foundElements.get(0);
                                } else {
                                    // A missing element fails the step only for interactions that
                                    // are always required; optional ones are logged and skipped.
                                    if (webPageInteraction.getAlwaysRequired()) {
                                        stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Page interaction %s failed: No element by %s of %s could be found to interact with.", webPageInteraction.getDescription(), elementSearchBy, elementIdentifier);
                                    } else {
                                        log.info(String.format("Page interaction %s: No element could be found by %s of %s to interact with. Allowed failure.", webPageInteraction.getDescription(), elementSearchBy, elementIdentifier));
                                    }
                                    continue;
                                }
                            }

                            switch (webPageInteraction.getAction()) {
                                case CLICK:
                                    // The pointer is moved over the element first and the click
                                    // lands at the pointer position, which mimics a user's mouse
                                    // action.
                                    action.moveToElement(foundElement).perform();
                                    action.click().build().perform();
                                    break;
                                case DOUBLE_CLICK:
                                    action.moveToElement(foundElement).perform();
                                    action.doubleClick(foundElement).perform();
                                    break;
                                case RIGHT_CLICK:
                                    action.moveToElement(foundElement).perform();
                                    action.contextClick().build().perform();
                                    break;
                                case TEXT_INPUT:
                                    // Actions.sendKeys with an element clicks it to give it focus
                                    // before typing.
                                    action.sendKeys(foundElement, webPageInteraction.getInputText()).build().perform();
                                    break;
                                case PASSWORD_INPUT:
                                    try {
                                        // The stored password is unmasked with the application's
                                        // check secret key just before typing. A failure is
                                        // rethrown as a plain Exception, which the interaction
                                        // catches do not handle, so it ends the journey through
                                        // the outer catch.
                                        action.sendKeys(foundElement, GenericFunctions.unmaskString(webPageInteraction.getInputPassword(), ApplicationConfiguration.getCheckSecretKey())).build().perform();
                                    } catch (Exception e) {
                                        log.error("Failed to decrypt input password: " + e.getMessage(), e);
                                        throw new Exception("Failed to decrypt password to be input during web journey step.");
                                    }
                                    break;
                                case CHANGE_WINDOW_BY_INDEX:
                                    // windowId is a zero-based position in windowIndex. With two
                                    // known handles, windowId 1 switches to the second window, and
                                    // windowId 2 fails the step only when the interaction is
                                    // always required; otherwise the miss is ignored.
                                    if (windowIndex.size() > webPageInteraction.getWindowId()) {
                                        try {
                                            log.debug(String.format("Switching to window handle %s.", windowIndex.get(webPageInteraction.getWindowId())));
                                            driver.switchTo().window(windowIndex.get(webPageInteraction.getWindowId()));
                                        } catch (NoSuchWindowException ex) {
                                            log.debug("The following exception threw when attempting to switch to another window: " + ex.getMessage(), ex);
                                            if (webPageInteraction.getAlwaysRequired()) {
                                                stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Page interaction %s failed: Unable to switch to window number %s as it could no longer be found.", webPageInteraction.getDescription(), webPageInteraction.getWindowId());
                                            }
                                        }
                                    } else {
                                        if (webPageInteraction.getAlwaysRequired()) {
                                            stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Page interaction %s failed: Unable to switch to window number %s as not enough windows have been opened during the course of the journey.", webPageInteraction.getDescription(), webPageInteraction.getWindowId());
                                        }
                                    }
                                    break;
                                case CHANGE_WINDOW_BY_TITLE:
                                    // Each known handle is tried in turn. If no title matches,
                                    // focus stays on the last window tried, and a handle that no
                                    // longer exists adds a failure each time it is hit when the
                                    // interaction is required.
                                    Boolean foundWindow = false;
                                    for (String windowHandle : windowIndex) {
                                        try {
                                            driver.switchTo().window(windowHandle);
                                            if (driver.getTitle().equals(webPageInteraction.getWindowTitle())) {
                                                foundWindow = true;
                                                break;
                                            } else {
                                                continue;
                                            }
                                        } catch (NoSuchWindowException ex) {
                                            log.debug("The following exception threw when attempting to switch to another window: " + ex.getMessage(), ex);
                                            if (webPageInteraction.getAlwaysRequired()) {
                                                stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Page interaction %s failed: Unable to find window with title %s.", webPageInteraction.getDescription(), webPageInteraction.getWindowTitle());
                                            }
                                        }
                                    }
                                    if (!foundWindow) {
                                        if (webPageInteraction.getAlwaysRequired()) {
                                            stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Page interaction %s failed: Unable to find open window with title %s.", webPageInteraction.getDescription(), webPageInteraction.getWindowTitle());
                                        }
                                    }
                                    break;
                                case NAVIGATE_URL:
                                    driver.navigate().to(webPageInteraction.getUrl());
                                    break;
                                case WAIT:
                                    // An extra pause in milliseconds, on top of the 200 ms settle
                                    // pause after every interaction.
                                    Thread.sleep(webPageInteraction.getWaitTime());
                                    break;
                                case REFRESH_PAGE:
                                    driver.navigate().refresh();
                                    break;
                                case CLOSE_WINDOW:
                                    // The closed window's handle stays in windowIndex, so a later
                                    // index-based or title-based switch can hit it and raise
                                    // NoSuchWindowException.
                                    driver.close();
                                    driver.switchTo().window(windowIndex.get(0));
                                    break;
                                case CHANGE_FRAME_BY_INDEX:
                                    // Index 0 returns to the top-level document; frame indexes are otherwise 1-based.
                                    if (webPageInteraction.getIframeId().equals(0)) {
                                        driver.switchTo().defaultContent();
                                    } else {
                                        // For example, iframeId 2 selects frame(1), the second
                                        // frame in the current document.
                                        driver.switchTo().frame(webPageInteraction.getIframeId() - 1);
                                    }
                                    break;
                                case CHANGE_FRAME_BY_XPATH:
                                    // A frame that cannot be found is only logged unless the
                                    // interaction is required; in either case focus stays where it
                                    // was.
                                    WebElement frameElement = null;
                                    try {
                                        frameElement = driver.findElement(By.xpath(webPageInteraction.getIframeXpath()));
                                    } catch (Exception ex) {
                                        log.debug("The following exception threw when attempting to switch to another iframe by xpath: " + ex.getMessage(), ex);
                                        if (webPageInteraction.getAlwaysRequired()) {
                                            stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Page interaction %s failed: Iframe by xpath %s could not be found. Unable to switch focus to it.", webPageInteraction.getDescription(), webPageInteraction.getIframeXpath());
                                        }
                                    }
                                    if (frameElement != null) {
                                        driver.switchTo().frame(frameElement);
                                    }
                                    break;
                                case SCROLL_TO_ELEMENT:
                                    // Moving the pointer to the element scrolls it into view.
                                    action.moveToElement(foundElement).perform();
                                    break;
                                case SCREENSHOT:
                                    // Extra artefacts taken mid-step are appended to the same step
                                    // result as the ones taken before the interactions.
                                    stepResult.addResultFile(new FileDTO(saveScreenshot(driver, check), WebJourneyResultFileType.SCREENSHOT));
                                    break;
                                case SAVE_DOM:
                                    stepResult.addResultFile(new FileDTO(savePageSource(driver, check), WebJourneyResultFileType.DOM));
                                    break;
                                case SELECT_OPTION:
                                    // The select element is located by xpath or id only. The
                                    // option is then chosen by index, visible text or value, in
                                    // that precedence. elementSearchBy is not set for this action,
                                    // so a NoSuchElementException from findElement is reported
                                    // with "unknown" as the locator.
                                    Select selectElement = null;
                                    if(Objects.nonNull(webPageInteraction.getInteractionObject().getXpath())) {
                                        selectElement = new Select(driver.findElement(By.xpath(webPageInteraction.getInteractionObject().getXpath())));
                                    } else if(Objects.nonNull(webPageInteraction.getInteractionObject().getElementId())) {
                                        selectElement = new Select(driver.findElement(By.id(webPageInteraction.getInteractionObject().getElementId())));
                                    } else {
                                        stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Page interaction %s failed: No xpath or id given for selecting an option from a select element.", webPageInteraction.getDescription());
                                        // continue skips the settle pause and the window refresh
                                        // for this iteration.
                                        continue;
                                    }
                                    if(Objects.nonNull(webPageInteraction.getSelectOptionIndex())) {
                                        selectElement.selectByIndex(webPageInteraction.getSelectOptionIndex());
                                    } else if(Objects.nonNull(webPageInteraction.getSelectOptionName())) {
                                        selectElement.selectByVisibleText(webPageInteraction.getSelectOptionName());
                                    } else if(Objects.nonNull(webPageInteraction.getSelectOptionValue())) {
                                        selectElement.selectByValue(webPageInteraction.getSelectOptionValue());
                                    } else {
                                        stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Page interaction %s failed: No Index, Name or Value given to instruct which value to choose from a select element.", webPageInteraction.getDescription());
                                    }
                                    break;
                                case RUN_JAVASCRIPT:
                                    // The script runs in the current window and frame, and its
                                    // return value is discarded.
                                    driver.executeScript(webPageInteraction.getJavascript());
                            }
                            // A short settle pause after each completed interaction lets the page
                            // react before the next one.
                            Thread.sleep(200);
                        } catch (NoSuchElementException e) {
                            log.warn("Page interaction NoSuchElementException: CheckId = " + check.getId() + " (" + check.getName() + "). The error was: " + e.getMessage(), e);
                            stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Page interaction %s failed: No element by %s of %s could be found on the page.", webPageInteraction.getDescription(), elementSearchBy, elementIdentifier);
                        } catch (ElementNotInteractableException e) {
                            log.warn("Page interaction ElementNotInteractableException: CheckId = " + check.getId() + " (" + check.getName() + "). The error was: " + e.getMessage(), e);
                            stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Page interaction %s failed: The element by %s of %s was not interactable.", webPageInteraction.getDescription(), elementSearchBy, elementIdentifier);
                        } catch (TimeoutException e) {
                            log.warn("Page interaction timeout: CheckId = " + check.getId() + " (" + check.getName() + "). The error was: " + e.getMessage(), e);
                            stepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "Page interaction %s failed: Attempt to interact (%s) with element by %s of %s timed out.", webPageInteraction.getDescription(), webPageInteraction.getAction().name(), elementSearchBy, elementIdentifier);
                        }
                        // Picks up windows opened by this interaction.
                        updateOpenWindows(driver, windowIndex);
                    }
                } else {
                    log.info("Check status is already FAILED, so will not attempt interactions in order to try and preserve page state for investigation.");
                }
                // The step result is merged into the journey result. A journey that has failed
                // stops here, while a WARNING result lets the remaining steps run.
                checkResult.mergeCheckStepResult(stepResult);
                if(checkResult.isCheckStatusFailed()) {
                    log.debug("Check has failed already, so will not continue further steps.");
                    break;
                }
            }
            // The final URL is recorded only on normal completion. The driver is closed here, and
            // the finally block closes it again inside its own try, where any error is only
            // logged.
            checkResult.setLastUrl(driver.getCurrentUrl());
            driver.close();
            driver.quit();
        } catch(WebDriverException e) {
            log.error("The following exception occurred when attempting to run Web Journey Check: {}: {}", check.getName(), e.getMessage(), e);
            String error = e.getMessage().split("Build info:")[0];
            if(!checkResult.getStepResults().isEmpty()) {
                CheckStepResultDTO lastStepResult = checkResult.getStepResults().get(checkResult.getStepResults().size() - 1);
                lastStepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "An unexpected error occurred when attempting to run Web Journey check. The error was: %s.", error);
                checkResult.mergeCheckStepResult(lastStepResult);
            } else {
                checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "An unexpected error occurred when attempting to run Web Journey check. The error was: %s.", error);
            }
            if(Objects.nonNull(driver)) {
                driver.quit();
            }
        } catch(WebpageReadyTimeoutException e) {
            log.error(String.format("The WebJourney check %s (%s) timed out waiting for the target document to become ready to interact with.", check.getName(), check.getId()));
            CheckStepResultDTO lastStepResult;
            lastStepResult = checkResult.getStepResults().get(checkResult.getStepResults().size() - 1);
            lastStepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "An unexpected error occurred when attempting to run web page check. The error was: %s.", e.getMessage());

            checkResult.mergeCheckStepResult(lastStepResult);

            try {
                lastStepResult.addResultFile(new FileDTO(saveScreenshot(driver, check), WebJourneyResultFileType.SCREENSHOT));
                lastStepResult.addResultFile(new FileDTO(savePageSource(driver, check), WebJourneyResultFileType.DOM));
            } catch (IOException ie) {
                log.error("Failed to capture page source or screenshot for web journey check. The error was: " + ie.getMessage());
            }

            driver.close();
            driver.quit();

        } catch(Error | Exception e) {
            log.error("The following exception occurred when attempting to run Web Journey Check: {}: {} - {}", check.getName(), e.getClass(), e.getMessage(), e);

            if(checkResult.getStepResults().size() > 0) {
                CheckStepResultDTO lastStepResult = checkResult.getStepResults().get(checkResult.getStepResults().size() - 1);
                lastStepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "An unexpected error occurred when attempting to run Web Journey check. The error was: %s.", e.getMessage());
                checkResult.mergeCheckStepResult(lastStepResult);
            } else {
                checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "An unexpected error occurred when attempting to run Web Journey check. The error was: %s.", e.getMessage());
            }

            if(driver != null) {
                driver.close();
                driver.quit();
            }
        } finally {
            // Persist the result, then raise or resolve alerts according to the final status.
            try {
                // Called before the check's stored status and correlation id are read below, where
                // the previous status is compared with this result.
                checkDao.refreshCheckStatusInformation(check);
                checkResult.setMaintenanceMode(checkAuxService.isCheckInMaintenanceMode(check));
                // The returned result, not the local one, is used from here on, and each step
                // result is stored against it.
                checkResult = checkAuxService.saveCheckResult(checkResult);
                for (CheckStepResultDTO stepResult : checkResult.getStepResults()) {
                    checkResultDao.storeJourneyStepResult(stepResult, checkResult);
                }
                // OK resolves any open incident; WARNING and FAILED count failures and alert. Any
                // other status leaves alerts and check info untouched.
                switch (checkResult.getCheckStatus()) {
                    case OK:
                        // A resolution is sent only when a correlation id marks an open incident.
                        // Its severity follows the check's previous status, and it is flagged
                        // pre-alert when the failure count never reached the alert threshold.
                        if (Objects.nonNull(checkResult.getCheck().getCorrelationId())) {
                            AlertDTO alert = AlertDTO.builder()
                                    .alertSeverity(check.getCheckStatus().equals(CheckStatus.WARNING) ? AlertSeverity.WARNING : AlertSeverity.ALERT)
                                    .check(checkResult.getCheck())
                                    .journeyCheckResult(checkResult)
                                    .title("Check Resolved: " + check.getName())
                                    .message(checkResult.getConsolidatedFailureReasons())
                                    .correlationId(check.getCorrelationId())
                                    .preAlertWarning(checkResult.getCheck().getCurrentFailureCount() < check.getAlertFailureCount())
                                    .build();
                            alertService.resolveAlert(alert);
                            checkResult.getCheck().clearCorrelationId();
                        }
                        // The correlation id is cleared and the consecutive failure count reset,
                        // so the next failure opens a new incident.
                        checkResult.getCheck().setCurrentFailureCount(0);
                        log.debug("*****************  CHECK STATUS *************** " + check.toString());
                        checkResult.mergeCheck(checkResult.getCheck());
                        checkDao.setLastCheckInfo(checkResult.getCheck());
                        break;
                    case WARNING:
                    case FAILED:
                        // A change between WARNING and FAILED restarts the count. For example, a
                        // check at WARNING with a count of 3 that now fails goes to 0 here and
                        // then to 1 below.
                        if (!check.getCheckStatus().equals(checkResult.getCheckStatus())) {
                            checkResult.getCheck().setCurrentFailureCount(0);
                        }
                        // The first non-OK result opens an incident, and the same new id goes on
                        // both the check and the result's check so later alerts and the eventual
                        // resolution share it.
                        if (Objects.isNull(check.getCorrelationId())) {
                            check.setCorrelationId(UUID.randomUUID());
                            checkResult.getCheck().setCorrelationId(check.getCorrelationId());
                        }
                        pushNotificationsDao.createNotification(checkResult, checkResult.getCheck());
                        // During maintenance a notification is still created, but the failure
                        // count is not incremented and no alert is sent.
                        if (!checkResult.getMaintenanceMode()) {
                            // With an alertFailureCount of 3, successive failures with counts 1,
                            // 2, 3 and 4 give repeat flags of false, true, false, true and
                            // pre-alert flags of true, true, false, false. For FAILED results the
                            // severity is WARNING at counts 1 and 2 and ALERT from 3 onwards, with
                            // the title changing to "Check Failed".
                            checkResult.getCheck().setCurrentFailureCount(checkResult.getCheck().getCurrentFailureCount() + 1);
                            if (checkResult.getCheckStatus().equals(CheckStatus.WARNING)) {
                                // On this branch the status is WARNING, so the severity expression
                                // always yields WARNING, whatever the count.
                                AlertDTO alert = AlertDTO.builder()
                                        .alertSeverity(checkResult.getCheckStatus().equals(CheckStatus.WARNING) ? AlertSeverity.WARNING : AlertSeverity.ALERT)
                                        .check(checkResult.getCheck())
                                        .journeyCheckResult(checkResult)
                                        .title("Check Warning: " + check.getName())
                                        .message(checkResult.getConsolidatedFailureReasons())
                                        .repeat(checkResult.getCheck().getCurrentFailureCount() >= check.getAlertFailureCount() ? checkResult.getCheck().getCurrentFailureCount() > check.getAlertFailureCount() : checkResult.getCheck().getCurrentFailureCount() > 1)
                                        .preAlertWarning(checkResult.getCheck().getCurrentFailureCount() < check.getAlertFailureCount())
                                        .correlationId(check.getCorrelationId())
                                        .build();
                                alertService.submitAlert(alert);
                            } else {
                                AlertDTO alert = AlertDTO.builder()
                                        .alertSeverity(checkResult.getCheck().getCurrentFailureCount() >= check.getAlertFailureCount() ? AlertSeverity.ALERT : AlertSeverity.WARNING)
                                        .check(checkResult.getCheck())
                                        .journeyCheckResult(checkResult)
                                        .title(checkResult.getCheck().getCurrentFailureCount() >= check.getAlertFailureCount() ? "Check Failed: " + check.getName() : "Check Warning: " + check.getName())
                                        .message(checkResult.getConsolidatedFailureReasons())
                                        .repeat(checkResult.getCheck().getCurrentFailureCount() >= check.getAlertFailureCount() ? checkResult.getCheck().getCurrentFailureCount() > check.getAlertFailureCount() : checkResult.getCheck().getCurrentFailureCount() > 1)
                                        .preAlertWarning(checkResult.getCheck().getCurrentFailureCount() < check.getAlertFailureCount())
                                        .correlationId(check.getCorrelationId())
                                        .build();
                                alertService.submitAlert(alert);
                            }
                        }
                        // The failure text and the updated counters are copied back into the check
                        // and written out for both WARNING and FAILED.
                        checkResult.getCheck().setLastFailureMessage(checkResult.getConsolidatedFailureReasons());
                        checkResult.mergeCheck(checkResult.getCheck());
                        checkDao.setLastCheckInfo(checkResult.getCheck());
                        break;
                }
            } catch(Exception e) {
                // If saving or alerting fails, an error alert is raised only when this instance is
                // not running as an agent.
                log.error("The following exception occurred when attempting to save a web page check result for check " + check.getName() + ": " + e.getMessage() + ".", e);
                if(!ApplicationConfiguration.isAgent) {
                    AlertDTO alert = AlertDTO.builder()
                            .alertSeverity(AlertSeverity.ALERT)
                            .check(check)
                            .journeyCheckResult(checkResult)
                            .title("Error running check: " + check.getName())
                            .message("The following exception occurred when attempting to save a web page check result for check " + check.getName() + ": " + e.getMessage())
                            .correlationId(check.getCorrelationId())
                            .build();
                    alertService.submitAlert(alert);
                }
            } finally {
                // The counter is released in the inner finally, so even a failure while saving or
                // alerting frees the running-check slot.
                CheckOrchestrationService.runningChecksCount.decrementAndGet();
            }
            // Last attempt to end the browser on every path, with any error from an already-ended
            // session only logged.
            if (driver != null) {
                try {
                    driver.close();
                    driver.quit();
                } catch (Exception e) {
                    log.warn("An error occurred mopping up open browsers: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Each performance-log message wraps the devtools event in a "message" object holding a method
     * and params. Events with a requestId are handled only when they open a request or when the id
     * is still pending, so events for requests already completed, in this step or an earlier one,
     * are skipped. The event timestamp is in seconds and is multiplied by 1000; for example,
     * 100.250 s sent and 100.730 s received give a load time of 480 ms.
     */
    private void captureNetworkRequests(List<LogEntry> performanceLogs, CheckStepResultDTO stepResult, Map<String, WebPageNetworkRequestDTO> incompleteNetworkRequests) throws Exception {
        for(LogEntry logEntry: performanceLogs) {
            JsonObject jsonLog = Json.createReader(new StringReader(logEntry.getMessage())).readObject().getJsonObject("message");

            if(jsonLog.getJsonObject("params").containsKey("requestId")) {
                if (incompleteNetworkRequests.containsKey(jsonLog.getJsonObject("params").getString("requestId")) || jsonLog.getString("method").equals("Network.requestWillBeSent")) {
                    if (jsonLog.getString("method").equals("Network.requestWillBeSent")) {
                        Double requestStartTime = jsonLog.getJsonObject("params").getJsonNumber("timestamp").doubleValue() * 1000;

                        // URLs of 64000 bytes or more are not stored, so the later events for that
                        // requestId find no pending entry and are skipped as already processed.
                        if (jsonLog.getJsonObject("params").getJsonObject("request").getString("url").getBytes().length < 64000) {
                            WebPageNetworkRequestDTO networkRequest = new WebPageNetworkRequestDTO(jsonLog.getJsonObject("params").getJsonObject("request").getString("url"), new Date(requestStartTime.longValue()));
                            incompleteNetworkRequests.put(jsonLog.getJsonObject("params").getString("requestId"), networkRequest);
                        } else {
                            log.warn("Unable to store the following URL as it is too large: " + jsonLog.getJsonObject("params").getJsonObject("request").getString("url"));
                        }
                    } else if (jsonLog.getString("method").equals("Network.responseReceived")) {
                        // A response fills in the status, headers, security state and resource
                        // type. DNS and SSL times are differences of the truncated timing values;
                        // for example, a dnsStart of 1.2 and a dnsEnd of 15.8 give 14. The request
                        // then leaves the pending map, so a following Network.loadingFinished for
                        // it is skipped, and the load time reflects the time until the response
                        // arrived.
                        WebPageNetworkRequestDTO networkRequest = incompleteNetworkRequests.get(jsonLog.getJsonObject("params").getString("requestId"));
                        networkRequest.setStatus(jsonLog.getJsonObject("params").getJsonObject("response").getInt("status"));
                        networkRequest.setResponseHeaders(jsonLog.getJsonObject("params").getJsonObject("response").getJsonObject("headers"));
                        networkRequest.setSslStatus(jsonLog.getJsonObject("params").getJsonObject("response").getString("securityState"));
                        networkRequest.setRequestType(jsonLog.getJsonObject("params").getString("type"));
                        if (jsonLog.getJsonObject("params").getJsonObject("response").containsKey("responseTime")) {
                            networkRequest.setTimestamp(new Date(jsonLog.getJsonObject("params").getJsonObject("response").getJsonNumber("responseTime").longValue()));
                        }
                        if (jsonLog.getJsonObject("params").getJsonObject("response").containsKey("timing")) {
                            Double dnsStart = jsonLog.getJsonObject("params").getJsonObject("response").getJsonObject("timing").getJsonNumber("dnsStart").doubleValue();
                            Double dnsEnd = jsonLog.getJsonObject("params").getJsonObject("response").getJsonObject("timing").getJsonNumber("dnsEnd").doubleValue();
                            Double sslStart = jsonLog.getJsonObject("params").getJsonObject("response").getJsonObject("timing").getJsonNumber("sslStart").doubleValue();
                            Double sslEnd = jsonLog.getJsonObject("params").getJsonObject("response").getJsonObject("timing").getJsonNumber("sslEnd").doubleValue();

                            networkRequest.setDnsResponseTime(dnsEnd.longValue() - dnsStart.longValue());
                            networkRequest.setSslResponseTime(sslEnd.longValue() - sslStart.longValue());
                        }
                        if (Objects.isNull(networkRequest.getLoadTime())) {
                            Double requestEndTime = jsonLog.getJsonObject("params").getJsonNumber("timestamp").doubleValue() * 1000;
                            networkRequest.setLoadTime(requestEndTime.longValue() - networkRequest.getRequestTime().getTime());
                        }
                        stepResult.getNetworkRequests().add(networkRequest);
                        incompleteNetworkRequests.remove(jsonLog.getJsonObject("params").getString("requestId"));
                    } else if (jsonLog.getString("method").equals("Network.loadingFinished")) {
                        // Completes a request that finished without a response event having been
                        // handled, using the finish timestamp for the load time.
                        if(incompleteNetworkRequests.containsKey(jsonLog.getJsonObject("params").getString("requestId"))) {
                            WebPageNetworkRequestDTO networkRequest = incompleteNetworkRequests.get(jsonLog.getJsonObject("params").getString("requestId"));
                            Double requestEndTime = jsonLog.getJsonObject("params").getJsonNumber("timestamp").doubleValue() * 1000;
                            networkRequest.setLoadTime(requestEndTime.longValue() - networkRequest.getRequestTime().getTime());
                            stepResult.getNetworkRequests().add(networkRequest);
                            incompleteNetworkRequests.remove(jsonLog.getJsonObject("params").getString("requestId"));
                        } else {
                            log.warn("The following Chrome Performance log seems so have missed the initial Network.requestWillBeSent entry: " + logEntry.toString());
                        }
                    }
                } else {
                    log.debug("Performance log request id " + jsonLog.getJsonObject("params").getString("requestId") + " processed by a previous step. Skipping.");
                }

            } else {
                // Events without a requestId carry no request to track and are only logged.
                log.debug(" ::::::::::::::::::::::  NETWORK LOG ::::::::::::::::::::::::  " + jsonLog.toString());
            }
        }
    }

    /**
     * XPath 1.0 string literals have no escapes, so the value is wrapped in whichever quote it
     * lacks, or split with concat when it holds both. For example, It's "ok" becomes concat('It',
     * "'", 's "ok"').
     */
    private static String toXpathLiteral(String value) {
        if (!value.contains("'")) {
            return "'" + value + "'";
        }
        if (!value.contains("\"")) {
            return "\"" + value + "\"";
        }
        return "concat('" + value.replace("'", "', \"'\", '") + "')";
    }

    /**
     * Appends handles not seen before, preserving discovery order; closed windows are never
     * removed, so positions already used by CHANGE_WINDOW_BY_INDEX stay stable.
     */
    private void updateOpenWindows(ChromeDriver driver, List<String> windowIndex) {
        for(String handle: driver.getWindowHandles() ) {
            if(!windowIndex.contains(handle)) {
                windowIndex.add(handle);
            }
        }
    }

    /**
     * The driver writes the screenshot to a temporary file, which is moved into the screenshot
     * directory under its temporary name. mkdirs does nothing when the directory already exists,
     * and Files.move without options fails if the target name is already taken.
     */
    private File saveScreenshot(ChromeDriver driver, CheckDTO check) throws IOException {
        File directory = new File(ApplicationConfiguration.getScreenshotDirectory());
        directory.mkdirs();

        File screenshot = driver.getScreenshotAs(OutputType.FILE);

        File savedScreenshot = new File(ApplicationConfiguration.getScreenshotDirectory() + "/" + screenshot.getName());
        Files.move(screenshot.toPath(), savedScreenshot.toPath());
        return savedScreenshot;

    }

    /**
     * The file name is the source directory, the check id, 32 random characters and "_source.html"
     * joined without a separator, so the directory setting must end with a path separator. For
     * check id 42 the name is the directory followed by 42, the random characters and
     * _source.html.
     */
    private File savePageSource(ChromeDriver driver, CheckDTO check) throws IOException {
        String random = GenericFunctions.getRandomString(32);

        String pageSource = driver.getPageSource();
        File sourceFile = new File(ApplicationConfiguration.getWebJourneySourceDirectory() + check.getId() + random + "_source.html");
        BufferedWriter fileWriter = new BufferedWriter(new FileWriter(sourceFile));
        fileWriter.write(pageSource);
        fileWriter.close();
        return sourceFile;
    }

    /**
     * The deadline is now plus the timeout. Each loop sleeps 100 ms and tests the deadline before
     * querying readyState, so a 5000 ms timeout allows about 50 polls, and a timeout of 0 throws
     * after the first sleep without ever querying the page.
     */
    public void waitForPageReady(ChromeDriver driver, Integer timeoutMilliSeconds)
            throws WebpageReadyTimeoutException, InterruptedException {
        Boolean ready = false;
        Calendar timeout = Calendar.getInstance();
        timeout.add(Calendar.MILLISECOND, timeoutMilliSeconds);
        while(!ready) {
            Thread.sleep(100);
            if(new Date().after(timeout.getTime())) {
                throw new WebpageReadyTimeoutException("Web page readyState did not become complete within %s ms.", timeoutMilliSeconds);
            }
            Object readyState = ((JavascriptExecutor)driver).executeScript("return document.readyState;");
            ready =  String.valueOf(readyState).equals("complete");
        }
    }

    /**
     * With neither expected content nor an attribute name set, the caller's default decides the
     * outcome. Content must be a substring of the element's visible text; an attribute must equal
     * the expected value, or merely exist when no value is given. For example, content "Total"
     * with attribute class expected to be "price" matches an element showing "Total: 5" whose
     * class is "price".
     */
    private Boolean isElementMatch(PageCheckDTO pageCheck, WebElement element, Boolean defaultReturn) {
        if(Objects.isNull(pageCheck.getExpectedPageObject().getContent()) && Objects.isNull(pageCheck.getExpectedPageObject().getAttributeName())) {
            return defaultReturn;
        } else {
            Boolean contentMatch = true;
            String attributeValue = null;
            String content = element.getText();

            if(Objects.nonNull(pageCheck.getExpectedPageObject().getContent())) {
                contentMatch = content.contains(pageCheck.getExpectedPageObject().getContent());
            }

            if(Objects.nonNull(pageCheck.getExpectedPageObject().getAttributeName())) {
                attributeValue = element.getAttribute(pageCheck.getExpectedPageObject().getAttributeName());

                if(Objects.nonNull(pageCheck.getExpectedPageObject().getAttributeValue())) {
                    return contentMatch && pageCheck.getExpectedPageObject().getAttributeValue().equals(attributeValue);
                } else {
                    return contentMatch && Objects.nonNull(attributeValue);
                }
            }
            return contentMatch;
        }
    }
}
