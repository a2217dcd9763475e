/*
 * Runs one Android journey check in the background against an emulator through Appium and turns
 * the outcome into stored results and alerts. run first makes sure the check's APK on disk matches
 * the stored checksum, fetching it through CheckDAO when it is missing or stale. It then extracts
 * the manifest with an external script to find the package and launch activity, unless attributes
 * override them, and opens an AppiumDriver session. It walks the journey steps in order, running
 * each step's checks and then its interactions, and builds one JourneyCheckResultDTO that the
 * finally block saves and uses to raise or resolve alerts and push notifications. Both the early
 * skip for a check with no steps and the finally block decrement the shared
 * CheckOrchestrationService.runningChecksCount, so every started run must reach one of them.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.google.common.collect.ImmutableMap;
import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AlertSeverity;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.State;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SwipeDirection;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.WebJourneyResultFileType;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckResultDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepInteractionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConsoleLogDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.FileDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.JourneyCheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.PushNotificationsDAO;

import io.appium.java_client.AppiumBy;
import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.options.UiAutomator2Options;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lombok.extern.log4j.Log4j2;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.logging.LogEntry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Spring service whose fields hold only injected collaborators; run keeps all per-check state
 * (result, current step, driver) in local variables.
 */
@Service
@Log4j2
public class AndroidCheckService {

    /**
     * Receives the alerts built in run's finally block: submitAlert for WARNING and FAILED
     * outcomes and save errors, resolveAlert when an open alert sequence ends in OK.
     */
    @Autowired
    AlertSubmissionService alertService;

    /**
     * Used for three things: fetching the APK when no current copy is on disk, refreshing the
     * check's status information before the result is saved, and storing the last-check info after
     * each outcome.
     */
    @Autowired
    CheckDAO checkDao;

    /**
     * Decides whether the check is in maintenance mode and saves the overall journey result,
     * returning the saved instance that step results are then stored against.
     */
    @Autowired
    CheckAuxiliaryService checkAuxService;

    /**
     * Stores each step result only after the parent journey result has been saved, so the saved
     * parent can be passed alongside it.
     */
    @Autowired
    CheckResultDAO checkResultDao;

    /**
     * Creates a push notification for every WARNING or FAILED outcome, including runs in
     * maintenance mode, where no alert is raised.
     */
    @Autowired
    PushNotificationsDAO pushNotificationsDao;

    /**
     * Spring runs this on a task executor, so the caller gets control back at once and nothing is
     * returned; the outcome exists only as persisted results, alerts and the decremented
     * running-check counter.
     */
    @Async
    public void run(CheckDTO check){
        // Set before the empty-steps test, so a skipped check still has its last check time
        // updated on the DTO.
        check.setLastCheckTimestamp(new Date());
        // This return happens before the try/finally that normally decrements the running-check
        // counter, so the decrement is done here by hand; without it the counter would stay one
        // too high for every skipped check.
        if (check.getAndroidJourneySteps().isEmpty()) {
            log.warn("Check {} ({}) does not have any android journey steps. Check will be skipped.", check.getName(), check.getId());
            CheckOrchestrationService.runningChecksCount.decrementAndGet();
            return;
        }

        // checkResult, stepResult and driver are declared outside the try so the catch blocks can
        // attach an error to the last step started and the driver can be quit on every exit path.
        JourneyCheckResultDTO checkResult = new JourneyCheckResultDTO(check);
        CheckStepResultDTO stepResult = null;
        checkResult.setStepResults(new ArrayList<>(check.getAndroidJourneySteps().size()));
        AppiumDriver driver = null;

        try {
            // The APK lives at <apkDirectory>/<checkId>.apk; the same path is built again for the
            // manifest script and for the Appium app option, so all three must stay in step.
            File apk = new File(String.format("%s/%s.apk", ApplicationConfiguration.getApkDirectory(), check.getId()));

            // A cached APK is reused only if its hash equals the apkChecksum attribute; on a
            // mismatch the file is deleted so the next block fetches a fresh copy.
            if (apk.exists() && apk.isFile()) {
                String apkHash = GenericFunctions.getFileHash(apk);
                if (!apkHash.equals(check.getCheckAttributeByName("apkChecksum").getStringValue())) {
                    log.debug("Android check apk hash of {} does not match apk found on filesystem hash of {}", check.getCheckAttributeByName("apkChecksum").getStringValue(), apkHash);
                    // If the stale file can't be removed the run is aborted into the generic catch
                    // and recorded as FAILED, rather than running an old build of the app.
                    if (!apk.delete()) {
                        throw new Exception("Failed to delete old apk.");
                    }
                }
            }

            // Covers both a file that never existed and one just deleted for a hash mismatch.
            if (!apk.exists() || !apk.isFile()) {
                log.debug("APK not found at {}. Fetching from controller.", apk.getPath());
                // The APK content arrives as a String; ISO-8859-1 maps each char from 0 to 255 to
                // exactly one byte, so each character is written out as one byte of the file.
                String apkString = checkDao.getApkForCheck(check);
                BufferedWriter fileWriter = new BufferedWriter(new FileWriter(apk, StandardCharsets.ISO_8859_1));
                fileWriter.write(apkString);
                fileWriter.close();
            }

            // Arguments are the script path, the APK path and the check id; the manifest is then
            // read from /tmp/<checkId>/AndroidManifest.xml, so the script must write it there.
            List<String> script = new ArrayList<>(3);
            script.add("/opt/extractApkManifest.sh");
            script.add(String.format("%s/%s.apk", ApplicationConfiguration.getApkDirectory(), check.getId()));
            script.add(check.getId().toString());
            ProcessBuilder extractApkProcessBuilder = new ProcessBuilder(script);
            Process extractApkProcess = extractApkProcessBuilder.start();
            // waitFor blocks this thread until the script exits; only a positive exit code is
            // treated as failure.
            extractApkProcess.waitFor();
            if (extractApkProcess.exitValue() > 0) {
                throw new Exception("Failed to extract manifest from apk.");
            }
            File androidManifestFile = new File(String.format("/tmp/%s/AndroidManifest.xml", check.getId()));
            DocumentBuilderFactory xmlFactory = DocumentBuilderFactory.newDefaultInstance();
            // Do not resolve external entities or DTDs from the extracted manifest
            xmlFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            xmlFactory.setExpandEntityReferences(false);
            DocumentBuilder xmlBuilder = xmlFactory.newDocumentBuilder();
            // normalize merges adjacent text nodes so the DOM walks below see one node per run of
            // text.
            Document androidManifest = xmlBuilder.parse(androidManifestFile);
            androidManifest.getDocumentElement().normalize();
            // A non-null override attribute takes precedence; a null value means the package or
            // activity is read from the manifest instead.
            String apkPackage = check.getCheckAttributeByName("overrideApkPackage").getStringValue();
            String appActivity = check.getCheckAttributeByName("overrideApkMainActivity").getStringValue();
            if (Objects.isNull(apkPackage)) {
                // Reads the package attribute of the first manifest element.
                apkPackage = androidManifest.getElementsByTagName("manifest").item(0).getAttributes().getNamedItem("package").getNodeValue();
            }

            if (Objects.isNull(appActivity)) {
                // Picks the first activity, in document order, that has an intent-filter
                // containing an action named android.intent.action.MAIN. For example, with
                // activity A having only a VIEW action and activity B having MAIN, A is skipped
                // and B's android:name becomes appActivity. If no activity matches, appActivity
                // stays null.
                NodeList activities = androidManifest.getElementsByTagName("activity");
                boolean isMain = false;
                activityLoop:
                for (int i = 0; i < activities.getLength(); i++) {
                    NodeList activityChildren = activities.item(i).getChildNodes();
                    for (int x = 0; x < activityChildren.getLength(); x++) {
                        // Only direct children of the activity are examined, so an intent-filter
                        // nested deeper is not seen.
                        if (activityChildren.item(x).getNodeName().equals("intent-filter")) {
                            NodeList actions = activityChildren.item(x).getChildNodes();
                            for (int y = 0; y < actions.getLength(); y++) {
                                // Non-action children such as category or data elements, and
                                // whitespace text nodes, are skipped.
                                if (!actions.item(y).getNodeName().equals("action")) {
                                    continue;
                                } else if (actions.item(y).getAttributes().getNamedItem("android:name").getNodeValue().equals("android.intent.action.MAIN")) {
                                    // isMain is set once and never reset; the break here, the
                                    // break below and the labelled break unwind the three loops in
                                    // turn as soon as the first match is found.
                                    isMain = true;
                                    break;
                                }
                            }
                            if (isMain) {
                                break;
                            }
                        }
                    }
                    if (isMain) {
                        // The activity's own android:name is taken, which may be a short form
                        // starting with a dot exactly as written in the manifest.
                        appActivity = activities.item(i).getAttributes().getNamedItem("android:name").getNodeValue();
                        break activityLoop;
                    }
                }
            }

            // The session targets a fixed emulator serial and installs the same APK path checked
            // above; autoGrantPermissions grants the app's requested permissions at install so
            // permission dialogs don't block steps.
            UiAutomator2Options options = new UiAutomator2Options()
                .setUdid("emulator-5556")
                .setApp(String.format("%s/%s.apk", ApplicationConfiguration.getApkDirectory(), check.getId()));
            options.setCapability("autoGrantPermissions", true);
            options.setCapability("appPackage", apkPackage);
            options.setCapability("appActivity", appActivity);
            // The initial orientation comes from the check's attributes; the ROTATE interaction
            // can change it later in the journey.
            options.setCapability("orientation", check.getCheckAttributeByName("initialScreenOrientation").getStringValue());
            // Creating the driver starts the Appium session and launches the app; a failure here
            // throws before any step starts, so stepResult is still null and the catch records the
            // error on the overall result.
            driver = new AppiumDriver(new URL("http://localhost:4723"), options);
            // foundElements is shared by the step checks and the interactions of a step and is
            // reassigned or cleared before each use.
            List<WebElement> foundElements;
            // Iterate through the journey steps
            AndroidJourneyStepDTO currentStep = check.getAndroidJourneySteps().get(0);
            for (AndroidJourneyStepDTO step : check.getAndroidJourneySteps()) {
                // A common step is a shared definition referenced by the journey step; its step
                // number and id are overwritten with those of the referencing step so results line
                // up with this journey's order. This mutates the shared common-step object, so
                // each later reference overwrites them again.
                currentStep = step.isCommonStep() ? step.getCommonStep() : step;
                if (step.isCommonStep()) {
                    currentStep.setStep(step.getStep());
                    currentStep.setId(step.getId());
                }
                log.debug("Starting step " + currentStep.getName() + " (" + currentStep.getStep() + ").");
                // The step result is added to the list before any work on the step, so an
                // exception thrown later during the step is attached to it by the catch blocks,
                // which take the last element.
                stepResult = new CheckStepResultDTO(currentStep, check.getMaintenanceOverride());
                checkResult.getStepResults().add(stepResult);

                // Pause here to let the app be ready
                log.debug("Sleeping check for " + currentStep.getWaitTime() + " seconds to allow for web page to do its stuff.");
                // Thread.sleep takes milliseconds, so the wait time is used as milliseconds; a
                // value of 3000 pauses three seconds.
                Thread.sleep(currentStep.getWaitTime());

                // Save screenshot and page source after each step
                stepResult.addResultFile(new FileDTO(saveScreenshot(driver, check), WebJourneyResultFileType.SCREENSHOT));
                stepResult.addResultFile(new FileDTO(savePageSource(driver, check), WebJourneyResultFileType.DOM));
                // Each logcat entry is copied into a ConsoleLogDTO, with its epoch-millisecond
                // timestamp turned into a Date. Inside this loop the name log refers to the entry,
                // not the class logger.
                List<LogEntry> logs = driver.manage().logs().get("logcat").getAll();
                for (LogEntry log : logs) {
                    stepResult.addConsoleLog(ConsoleLogDTO.builder()
                        .timestamp(new Date(log.getTimestamp()))
                        .level(log.getLevel().getName())
                        .message(log.getMessage())
                        .build()
                    );
                }
                // Reset so a step with no checks, or with a check type the switch doesn't handle,
                // leaves an empty list rather than matches from the previous step.
                foundElements = new ArrayList<>(0);

                for (AndroidStepCheckDTO stepCheck : currentStep.getStepChecks()) {
                    // Only CHECK_FOR_TEXT and CHECK_FOR_ELEMENT are handled; any other type adds
                    // nothing to the result.
                    switch (stepCheck.getType()) {
                        case CHECK_FOR_TEXT:
                            // Matches displayed elements whose text equals the search string
                            // exactly, with the string placed between double quotes in the XPath.
                            foundElements = driver.findElements(AppiumBy.ByAndroidUIAutomator.xpath(String.format("//*[@text=\"%s\" and @displayed='true']", stepCheck.getExpectedPageObject().getSearchString())));
                            // PRESENT with no match, or ABSENT with at least one match, records a
                            // failure reason; warningOnly turns it into WARNING instead of FAILED.
                            // Any other combination leaves the status unchanged.
                            if (
                                stepCheck.getExpectedPageObject().getState().equals(State.PRESENT)
                                    && foundElements.isEmpty()
                            ) {
                                stepResult.addFailureReasonAndStatus(
                                    stepCheck.getWarningOnly() ?
                                        CheckStatus.WARNING
                                        : CheckStatus.FAILED,
                                    "Check %s failed: The text '%s' was not found.",
                                    stepCheck.getDescription(),
                                    stepCheck.getExpectedPageObject().getSearchString()
                                );
                            } else if (
                                stepCheck.getExpectedPageObject().getState().equals(State.ABSENT)
                                    && !foundElements.isEmpty()
                            ) {
                                stepResult.addFailureReasonAndStatus(
                                    stepCheck.getWarningOnly() ?
                                        CheckStatus.WARNING
                                        : CheckStatus.FAILED,
                                    "Check %s failed: The text '%s' was found.",
                                    stepCheck.getDescription(),
                                    stepCheck.getExpectedPageObject().getSearchString()
                                );
                            }
                            break;
                            
                        case CHECK_FOR_ELEMENT:
                            // The "unknown" labels stay only when neither locator is set; then
                            // foundElements keeps its earlier value and no new search happens.
                            String elementSearchBy = "unknown";
                            String elementIdentifier = "unknown";
                            // An XPath takes precedence over a component id, and the component id
                            // is looked up as an accessibility id.
                            if (Objects.nonNull(stepCheck.getExpectedPageObject().getXpath())) {
                                foundElements = driver.findElements(AppiumBy.ByAndroidUIAutomator.xpath(stepCheck.getExpectedPageObject().getXpath()));
                                elementSearchBy = "xpath";
                                elementIdentifier = stepCheck.getExpectedPageObject().getXpath();
                            } else if (Objects.nonNull(stepCheck.getExpectedPageObject().getComponentId())) {
                                foundElements = driver.findElements(AppiumBy.accessibilityId(stepCheck.getExpectedPageObject().getComponentId()));
                                elementSearchBy = "componentId";
                                elementIdentifier = stepCheck.getExpectedPageObject().getComponentId();
                            }

                            // Found elements are narrowed by component type and attribute; the
                            // default of true keeps every found element when the check defines
                            // neither.
                            foundElements.removeIf(element -> !isElementMatch(stepCheck, element, true));

                            // Same PRESENT/ABSENT rule as the text check, with the locator kind
                            // and value named in the failure reason.
                            if (stepCheck.getExpectedPageObject().getState().equals(State.PRESENT) && foundElements.isEmpty()) {
                                stepResult.addFailureReasonAndStatus(
                                    stepCheck.getWarningOnly() ?
                                        CheckStatus.WARNING
                                        : CheckStatus.FAILED,
                                    "Check %s failed: The element by %s of %s was not found.",
                                    stepCheck.getDescription(),
                                    elementSearchBy,
                                    elementIdentifier
                                );
                            } else if (
                                stepCheck.getExpectedPageObject().getState().equals(State.ABSENT)
                                    && !foundElements.isEmpty()
                            ) {
                                stepResult.addFailureReasonAndStatus(
                                    stepCheck.getWarningOnly() ?
                                        CheckStatus.WARNING
                                        : CheckStatus.FAILED,
                                    "Check %s failed: The element by %s of %s was found.",
                                    stepCheck.getDescription(),
                                    elementSearchBy,
                                    elementIdentifier
                                );
                            }
                            break;
                            
                    }
                }

                // Only take actions if all step checks passed
                if (!stepResult.isStatusFailed()) {

                    // Iterate through the step interaction objects to prepare for interaction on elements
                    for (AndroidStepInteractionDTO interaction: currentStep.getInteractions()) {
                        String elementSearchBy = "unknown";
                        String elementIdentifier = "unknown";
                        // Cleared so an interaction that doesn't search, such as ROTATE or WAIT,
                        // or one that fails to search, can't act on elements left by an earlier
                        // check or interaction.
                        foundElements.clear();

                        // Re-checked before each interaction so a FAILED status set by an earlier
                        // interaction stops the remaining ones; WARNING outcomes let them
                        // continue.
                        if (stepResult.isStatusFailed()) {
                            break;
                        }
                        // A fresh Actions builder per interaction keeps queued moves or clicks
                        // from one interaction out of the next.
                        Actions action = new Actions(driver);
                        switch (interaction.getAction()) {
                            // CLICK looks up its target by component id, then XPath, then exact
                            // displayed text, using the first of these that is set.
                            case CLICK:
                                if (Objects.nonNull(interaction.getInteractionObject().getComponentId())) {
                                    elementSearchBy = "componentId";
                                    elementIdentifier = interaction.getInteractionObject().getComponentId();
                                    foundElements = driver.findElements(AppiumBy.accessibilityId(interaction.getInteractionObject().getComponentId()));
                                } else if (Objects.nonNull(interaction.getInteractionObject().getXpath())) {
                                    elementSearchBy = "xpath";
                                    elementIdentifier = interaction.getInteractionObject().getXpath();
                                    foundElements = driver.findElements(AppiumBy.ByAndroidUIAutomator.xpath(interaction.getInteractionObject().getXpath()));
                                } else if (Objects.nonNull(interaction.getInteractionObject().getSearchString())) {
                                    elementSearchBy = "search text";
                                    elementIdentifier = interaction.getInteractionObject().getSearchString();
                                    foundElements = driver.findElements(AppiumBy.ByAndroidUIAutomator.xpath(String.format("//*[@text='%s' and @displayed='true']", interaction.getInteractionObject().getSearchString())));
                                } else {
                                    // With nothing to locate, the outcome is FAILED only for an
                                    // always-required interaction, otherwise WARNING. The continue
                                    // also skips the half-second pause at the end of the loop.
                                    stepResult.addFailureReasonAndStatus(
                                        interaction.getAlwaysRequired() ?
                                            CheckStatus.FAILED
                                            : CheckStatus.WARNING,
                                        "Step interaction %s failed: No suitable object was defined to interact with. Check step interaction configuration.",
                                        interaction.getDescription()
                                    );
                                    continue;
                                }

                                // A required interaction with no match fails the step; an optional
                                // one is only logged and leaves the status unchanged.
                                if (foundElements.isEmpty()) {
                                    if (interaction.getAlwaysRequired()) {
                                        stepResult.addFailureReasonAndStatus(
                                            CheckStatus.FAILED,
                                            "Step interaction %s failed: No element by %s of %s could be found to interact with.",
                                            interaction.getDescription(),
                                            elementSearchBy,
                                            elementIdentifier
                                        );
                                    } else {
                                        log.info("Step interaction {}: No element could be found by {} of {} to interact with. Allowed failure.", interaction.getDescription(), elementSearchBy, elementIdentifier);
                                    }
                                    continue;
                                }
                                // When several elements match, only the first is moved to and
                                // clicked.
                                action.moveToElement(foundElements.get(0)).perform();
                                action.click(foundElements.get(0)).build().perform();
                                break;

                            // Text input accepts only a component id or an XPath; unlike CLICK
                            // there is no visible-text fallback.
                            case TEXT_INPUT:
                                elementSearchBy = "unknown";
                                elementIdentifier = "unknown";
                                if (Objects.nonNull(interaction.getInteractionObject().getComponentId())) {
                                    elementSearchBy = "componentId";
                                    elementIdentifier = interaction.getInteractionObject().getComponentId();
                                    foundElements = driver.findElements(AppiumBy.accessibilityId(interaction.getInteractionObject().getComponentId()));
                                } else if (Objects.nonNull(interaction.getInteractionObject().getXpath())) {
                                    elementSearchBy = "xpath";
                                    elementIdentifier = interaction.getInteractionObject().getXpath();
                                    foundElements = driver.findElements(AppiumBy.ByAndroidUIAutomator.xpath(interaction.getInteractionObject().getXpath()));
                                } else {
                                    stepResult.addFailureReasonAndStatus(
                                        interaction.getAlwaysRequired() ?
                                            CheckStatus.FAILED
                                            : CheckStatus.WARNING,
                                        "Step interaction %s failed: No suitable object was defined to interact with. Check step interaction configuration.",
                                        interaction.getDescription()
                                    );
                                    continue;
                                }

                                if (foundElements.isEmpty()) {
                                    if (interaction.getAlwaysRequired()) {
                                        stepResult.addFailureReasonAndStatus(
                                            CheckStatus.FAILED,
                                            "Step interaction %s failed: No element by %s of %s could be found to interact with.",
                                            interaction.getDescription(),
                                            elementSearchBy,
                                            elementIdentifier
                                        );
                                    } else {
                                        log.info("Step interaction {}: No element could be found by {} of {} to interact with. Allowed failure.", interaction.getDescription(), elementSearchBy, elementIdentifier);
                                    }
                                    continue;
                                }
                                // Types the configured text into the first matching element.
                                action.sendKeys(foundElements.get(0), interaction.getInputText()).build().perform();
                                break;

                            // Same lookup rules as text input; the password is kept masked in the
                            // interaction and unmasked with the check secret key only just before
                            // it is typed.
                            case PASSWORD_INPUT:
                                elementSearchBy = "unknown";
                                elementIdentifier = "unknown";
                                if (Objects.nonNull(interaction.getInteractionObject().getComponentId())) {
                                    elementSearchBy = "componentId";
                                    elementIdentifier = interaction.getInteractionObject().getComponentId();
                                    foundElements = driver.findElements(AppiumBy.accessibilityId(interaction.getInteractionObject().getComponentId()));
                                } else if (Objects.nonNull(interaction.getInteractionObject().getXpath())) {
                                    elementSearchBy = "xpath";
                                    elementIdentifier = interaction.getInteractionObject().getXpath();
                                    foundElements = driver.findElements(AppiumBy.ByAndroidUIAutomator.xpath(interaction.getInteractionObject().getXpath()));
                                } else {
                                    stepResult.addFailureReasonAndStatus(
                                        interaction.getAlwaysRequired() ?
                                            CheckStatus.FAILED
                                            : CheckStatus.WARNING,
                                        "Step interaction %s failed: No suitable object was defined to interact with. Check step interaction configuration.",
                                        interaction.getDescription()
                                    );
                                    continue;
                                }

                                if (foundElements.isEmpty()) {
                                    if (interaction.getAlwaysRequired()) {
                                        stepResult.addFailureReasonAndStatus(
                                            CheckStatus.FAILED,
                                            "Step interaction %s failed: No element by %s of %s could be found to interact with.",
                                            interaction.getDescription(),
                                            elementSearchBy,
                                            elementIdentifier
                                        );
                                    } else {
                                        log.info("Step interaction {}: No element could be found by {} of {} to interact with. Allowed failure.", interaction.getDescription(), elementSearchBy, elementIdentifier);
                                    }
                                    continue;
                                }
                                String password = "";
                                try {
                                    // A decryption failure is rethrown as a plain Exception, which
                                    // ends the whole run through the generic catch with a FAILED
                                    // result whose message doesn't contain the password.
                                    password = GenericFunctions.unmaskString(interaction.getInputPassword(), ApplicationConfiguration.getCheckSecretKey());
                                } catch (Exception e) {
                                    log.error("Failed to decrypt input password: {}", e.getMessage(), e);
                                    throw new Exception("Failed to decrypt password to be input during android journey step.");
                                }
                                // The unmasked value goes only to sendKeys; it is not logged or
                                // added to any failure reason.
                                action.sendKeys(foundElements.get(0), password).build().perform();
                                break;

                            // Rotation needs no element; the enum constant's name is passed as the
                            // orientation for the driver's setScreenOrientation command.
                            case ROTATE:
                                driver.execute("setScreenOrientation", ImmutableMap.of(
                                    "orientation", interaction.getScreenRotation().name()
                                ));
                                break;

                            // A swipe starts either at an edge of a located element or at explicit
                            // "x,y" screen coordinates, checked in that order after component id
                            // and XPath.
                            case SWIPE:
                                elementSearchBy = "unknown";
                                elementIdentifier = "unknown";
                                Integer startX = null;
                                Integer startY = null;
                                // Defaults for the gesture area; one of them is replaced by the
                                // swipe length below, depending on the direction.
                                Integer width = 200;
                                Integer height = 200;
                                if (Objects.nonNull(interaction.getInteractionObject().getComponentId())) {
                                    elementSearchBy = "componentId";
                                    elementIdentifier = interaction.getInteractionObject().getComponentId();
                                    foundElements = driver.findElements(AppiumBy.accessibilityId(interaction.getInteractionObject().getComponentId()));
                                } else if (Objects.nonNull(interaction.getInteractionObject().getXpath())) {
                                    elementSearchBy = "xpath";
                                    elementIdentifier = interaction.getInteractionObject().getXpath();
                                    foundElements = driver.findElements(AppiumBy.ByAndroidUIAutomator.xpath(interaction.getInteractionObject().getXpath()));
                                } else if (Objects.nonNull(interaction.getSwipeStartLocation())) {
                                    // The start location is an "x,y" string, so "540,1200" gives
                                    // startX 540 and startY 1200. A value without a comma or with
                                    // non-numbers throws, and the generic catch fails the whole
                                    // run.
                                    String[] startLocation = interaction.getSwipeStartLocation().split(",");
                                    startX = Integer.valueOf(startLocation[0]);
                                    startY = Integer.valueOf(startLocation[1]);
                                } else {
                                    stepResult.addFailureReasonAndStatus(
                                        interaction.getAlwaysRequired() ?
                                            CheckStatus.FAILED
                                            : CheckStatus.WARNING,
                                        "Step interaction %s failed: No suitable object was defined to interact with. Check step interaction configuration.",
                                        interaction.getDescription()
                                    );
                                    continue;
                                }

                                // Reached with startX null only after an element lookup; a
                                // coordinate-based swipe already has startX and skips this branch.
                                if (Objects.isNull(startX) && foundElements.isEmpty()) {
                                    if (interaction.getAlwaysRequired()) {
                                        stepResult.addFailureReasonAndStatus(
                                            CheckStatus.FAILED,
                                            "Step interaction %s failed: No element by %s of %s could be found to interact with.",
                                            interaction.getDescription(),
                                            elementSearchBy,
                                            elementIdentifier
                                        );
                                    } else {
                                        log.info("Step interaction {}: No element could be found by {} of {} to interact with. Allowed failure.", interaction.getDescription(), elementSearchBy, elementIdentifier);
                                    }
                                    continue;
                                } else if (!foundElements.isEmpty()) {
                                    // The start point is the edge opposite the direction of
                                    // travel. For an element at (100,400) sized 300x200, UP starts
                                    // at bottom-centre (250,600), DOWN at top-centre (250,400),
                                    // LEFT at right-centre (400,500) and RIGHT at left-centre
                                    // (100,500).
                                    switch (interaction.getSwipeDirection()) {
                                        case UP:
                                            startX = foundElements.get(0).getLocation().getX() + (foundElements.get(0).getSize().getWidth() / 2);
                                            startY = foundElements.get(0).getLocation().getY() + foundElements.get(0).getSize().getHeight();
                                            break;
                                        case DOWN:
                                            startX = foundElements.get(0).getLocation().getX() + (foundElements.get(0).getSize().getWidth() / 2);
                                            startY = foundElements.get(0).getLocation().getY();
                                            break;
                                        case LEFT:
                                            startX = foundElements.get(0).getLocation().getX() + foundElements.get(0).getSize().getWidth();
                                            startY = foundElements.get(0).getLocation().getY() + (foundElements.get(0).getSize().getHeight() / 2);
                                            break;
                                        case RIGHT:
                                            startX = foundElements.get(0).getLocation().getX();
                                            startY = foundElements.get(0).getLocation().getY() + (foundElements.get(0).getSize().getHeight() / 2);
                                            break;
                                    }
                                }
                                // Horizontal swipes use the swipe length as the area width and
                                // keep the default height of 200; vertical swipes do the opposite.
                                // A swipe UP of length 800 uses an area 200 wide and 800 tall.
                                if (interaction.getSwipeDirection().equals(SwipeDirection.LEFT) || interaction.getSwipeDirection().equals(SwipeDirection.RIGHT)) {
                                    width = interaction.getSwipeLength();
                                } else {
                                    height = interaction.getSwipeLength();
                                }
                                ((JavascriptExecutor) driver).executeScript("mobile: swipeGesture", new Object[]{
                                    ImmutableMap.of(
                                        "left", startX,
                                        "top", startY,
                                        "width", width,
                                        "height", height,
                                        "direction", interaction.getSwipeDirection().name().toLowerCase(),
                                        "percent", 1.0
                                    )});
                                // The start point becomes the left/top corner of the gesture area;
                                // direction is passed lower-cased and a percent of 1.0 asks for a
                                // swipe across the whole area.
                                break;

                            case WAIT:
                                // Pauses for the configured number of milliseconds with no element
                                // lookup.
                                Thread.sleep(interaction.getWaitTime());
                                break;

                            case SAVE_PAGE_SOURCE:
                                // Extra captures taken mid-step are added to the same step result
                                // as the automatic ones taken at the start of the step.
                                stepResult.addResultFile(new FileDTO(savePageSource(driver, check), WebJourneyResultFileType.DOM));
                                break;

                            case SCREENSHOT:
                                stepResult.addResultFile(new FileDTO(saveScreenshot(driver, check), WebJourneyResultFileType.SCREENSHOT));
                                break;

                            // Selecting a spinner value takes two lookups: first the spinner
                            // itself, which is clicked open, then the option to pick from the list
                            // it shows.
                            case SELECT_SPINNER_VALUE:
                                if (Objects.nonNull(interaction.getInteractionObject().getComponentId())) {
                                    elementSearchBy = "componentId";
                                    elementIdentifier = interaction.getInteractionObject().getComponentId();
                                    foundElements = driver.findElements(AppiumBy.accessibilityId(interaction.getInteractionObject().getComponentId()));
                                } else if (Objects.nonNull(interaction.getInteractionObject().getXpath())) {
                                    elementSearchBy = "xpath";
                                    elementIdentifier = interaction.getInteractionObject().getXpath();
                                    foundElements = driver.findElements(AppiumBy.ByAndroidUIAutomator.xpath(interaction.getInteractionObject().getXpath()));
                                } else if (Objects.nonNull(interaction.getInteractionObject().getSearchString())) {
                                    elementSearchBy = "search text";
                                    elementIdentifier = interaction.getInteractionObject().getSearchString();
                                    // The text variant searches only Spinner widgets whose text
                                    // equals the string, that is, the spinner's currently shown
                                    // value.
                                    foundElements = driver.findElements(AppiumBy.ByAndroidUIAutomator.xpath(String.format("//android.widget.Spinner[@text='%s' and @displayed='true']", interaction.getInteractionObject().getSearchString())));
                                } else {
                                    stepResult.addFailureReasonAndStatus(
                                            interaction.getAlwaysRequired() ?
                                                    CheckStatus.FAILED
                                                    : CheckStatus.WARNING,
                                            "Step interaction %s failed: No suitable object was defined to interact with. Check step interaction configuration.",
                                            interaction.getDescription()
                                    );
                                    continue;
                                }
                                // Keeps only elements whose class is android.widget.Spinner,
                                // ignoring case; elements with no class attribute are dropped. A
                                // component id or XPath that hits a non-spinner therefore ends in
                                // the not-found branch.
                                foundElements.removeIf(element -> Objects.isNull(element.getAttribute("class")) ? true : !element.getAttribute("class").equalsIgnoreCase("android.widget.Spinner"));
                                if (foundElements.isEmpty()) {
                                    if (interaction.getAlwaysRequired()) {
                                        stepResult.addFailureReasonAndStatus(
                                                CheckStatus.FAILED,
                                                "Step interaction %s failed: No element by %s of %s could be found to interact with.",
                                                interaction.getDescription(),
                                                elementSearchBy,
                                                elementIdentifier
                                        );
                                    } else {
                                        log.info("Step interaction {}: No element could be found by {} of {} to interact with. Allowed failure.", interaction.getDescription(), elementSearchBy, elementIdentifier);
                                    }
                                    continue;
                                }
                                action.moveToElement(foundElements.get(0)).perform();
                                action.click(foundElements.get(0)).build().perform();
                                // A one-second pause after opening the spinner lets its option
                                // list appear before the option search.
                                Thread.sleep(1000);
                                // Option text is preferred; a null or empty text falls back to the
                                // index. Text matching also needs the option to be displayed and
                                // clickable, while index matching only compares the index
                                // attribute.
                                if (Objects.nonNull(interaction.getSpinnerOptionText()) && !interaction.getSpinnerOptionText().isEmpty()) {
                                    elementSearchBy = "text";
                                    elementIdentifier = interaction.getSpinnerOptionText();
                                    foundElements = driver.findElements(AppiumBy.ByAndroidUIAutomator.xpath(String.format("//android.widget.CheckedTextView[@text='%s' and @displayed='true' and @clickable='true']", interaction.getSpinnerOptionText())));
                                } else if (Objects.nonNull(interaction.getSpinnerOptionIndex())) {
                                    elementSearchBy = "index";
                                    elementIdentifier = interaction.getSpinnerOptionIndex().toString();
                                    foundElements = driver.findElements(AppiumBy.ByAndroidUIAutomator.xpath(String.format("//android.widget.CheckedTextView[@index='%s']", interaction.getSpinnerOptionIndex())));
                                } else {
                                    stepResult.addFailureReasonAndStatus(
                                            (interaction.getAlwaysRequired() ?
                                                    CheckStatus.FAILED
                                                    : CheckStatus.WARNING),
                                            "Step interaction %s failed: No spinner selection text or index was found in step configuration. Check step configuration.",
                                            interaction.getDescription()
                                    );
                                    continue;
                                }
                                if (foundElements.isEmpty()) {
                                    if (interaction.getAlwaysRequired()) {
                                        stepResult.addFailureReasonAndStatus(
                                                CheckStatus.FAILED,
                                                "Step interaction %s failed: No spinner selection option found by %s of %s.",
                                                interaction.getDescription(),
                                                elementSearchBy,
                                                elementIdentifier
                                        );
                                    } else {
                                        log.info("Step interaction {}: No spinner selection option found by {} of {}.", interaction.getDescription(), elementSearchBy, elementIdentifier);
                                    }
                                    continue;
                                }
                                // Clicks the first matching option, which closes the spinner with
                                // that value selected.
                                action.click(foundElements.get(0)).build().perform();
                                break;
                        }

                        // Brief pause between interactions
                        Thread.sleep(500);
                    }
                }
                // Each step's result is merged into the overall result; the journey stops after
                // the first step that leaves it failed, so later steps get no result entries at
                // all.
                checkResult.mergeCheckStepResult(stepResult);
                if (checkResult.isCheckStatusFailed()) {
                    log.debug("Check has failed already, so will not continue further steps.");
                    break;
                }
            }
            // Ends the session on the normal path; the finally block calls quit once more inside
            // its own guard.
            driver.quit();

        } catch (WebDriverException exception) {
            log.error("The following exception occurred when attempting to run Android Journey Check: {}: {}", check.getName(), exception.getMessage(), exception);
            // Only the text before "Build info:" is kept, so the failure reason shows the driver
            // error without the environment details that follow it.
            String error = exception.getMessage().split("Build info:")[0];

            // A non-null stepResult means at least one step had started; the error is added to the
            // last step's result and merged again so the overall status becomes FAILED. Errors
            // raised before any step, such as an APK, manifest or session failure, go on the
            // overall result instead.
            if (Objects.nonNull(stepResult)) {
                if (checkResult.getStepResults().isEmpty()) {
                    checkResult.getStepResults().add(stepResult);
                }
                CheckStepResultDTO lastStepResult = checkResult.getStepResults().get(checkResult.getStepResults().size() - 1);

                lastStepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "An unexpected error occurred when attempting to run Android Journey check. The error was: %s.", error);
                checkResult.mergeCheckStepResult(lastStepResult);
            } else {
                checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "An unexpected error occurred when attempting to run Android Journey check. The error was: %s.", error);
            }

            if (Objects.nonNull(driver)) {
                driver.quit();
            }
        } catch (Error | Exception exception) {
            log.error("The following exception occurred when attempting to run Android Journey Check: {}: {} - {}", check.getName(), exception.getClass(), exception.getMessage(), exception);

            if (Objects.nonNull(stepResult)) {
                if (checkResult.getStepResults().isEmpty()) {
                    checkResult.getStepResults().add(stepResult);
                }
                CheckStepResultDTO lastStepResult = checkResult.getStepResults().get(checkResult.getStepResults().size() - 1);

                // Unlike the driver case, the exception message is used untrimmed.
                lastStepResult.addFailureReasonAndStatus(CheckStatus.FAILED, "An unexpected error occurred when attempting to run Android Journey check. The error was: %s.", exception.getMessage());
                checkResult.mergeCheckStepResult(lastStepResult);
            } else {
                checkResult.addFailureReasonAndStatus(CheckStatus.FAILED, "An unexpected error occurred when attempting to run Android Journey check. The error was: %s.", exception.getMessage());
            }

            if (Objects.nonNull(driver)) {
                driver.quit();
            }
        } finally {
            try {
                // Runs before the status comparisons below, which read the check's current status
                // and correlation id.
                checkDao.refreshCheckStatusInformation(check);

                // Maintenance mode is judged when the run ends, not when it starts.
                checkResult.setMaintenanceMode(checkAuxService.isCheckInMaintenanceMode(check)); // marks any journey check results created during maintenance mode as such
                // The saved instance replaces the local result, and each step result is then
                // stored against that saved parent.
                checkResult = checkAuxService.saveCheckResult(checkResult);
                for (CheckStepResultDTO result: checkResult.getStepResults()) {
                    checkResultDao.storeJourneyStepResult(result, checkResult);
                }
                // Raise or resolve alerts according to the outcome of the check
                switch (checkResult.getCheckStatus()) {
                    case OK:
                        // A non-null correlation id means an alert sequence is open, so OK
                        // resolves it and clears the id. preAlertWarning is computed before the
                        // failure count is reset, so it reflects the length of the run that has
                        // just ended.
                        if (Objects.nonNull(checkResult.getCheck().getCorrelationId())) {
                            AlertDTO alert = AlertDTO.builder()
                                    .alertSeverity(check.getCheckStatus().equals(CheckStatus.WARNING) ? AlertSeverity.WARNING : AlertSeverity.ALERT )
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
                        // A success always restarts consecutive-failure counting from zero,
                        // whether or not an alert was open.
                        checkResult.getCheck().setCurrentFailureCount(0);
                        log.debug("*****************  CHECK STATUS *************** " + check.toString());
                        checkResult.mergeCheck(checkResult.getCheck());
                        checkDao.setLastCheckInfo(checkResult.getCheck());
                        break;

                    case WARNING:
                    case FAILED:
                        // A change of status, for example from WARNING to FAILED, restarts the
                        // count, so it only counts consecutive runs with the same status. A
                        // previous WARNING with a count of 3 followed by a FAILED run gives a
                        // count of 1 after the increment below.
                        if (!check.getCheckStatus().equals(checkResult.getCheckStatus())) {
                            checkResult.getCheck().setCurrentFailureCount(0);
                        }
                        // A new correlation id is created only at the start of a failure sequence
                        // and is kept until an OK run resolves and clears it, so all alerts of one
                        // sequence share it.
                        if (Objects.isNull(check.getCorrelationId())) {
                            check.setCorrelationId(UUID.randomUUID());
                            checkResult.getCheck().setCorrelationId(check.getCorrelationId());
                        }
                        pushNotificationsDao.createNotification(checkResult, checkResult.getCheck());
                        // In maintenance mode the count is not increased and no alert is sent, but
                        // the push notification above and the failure message below are still
                        // recorded.
                        if (!checkResult.getMaintenanceMode()) {
                            checkResult.getCheck().setCurrentFailureCount(checkResult.getCheck().getCurrentFailureCount() + 1);
                            if (checkResult.getCheckStatus().equals(CheckStatus.WARNING)) {
                                // For warnings, repeat marks every alert after the first of each
                                // phase. With an alert failure count of 3, counts 1 to 4 give
                                // repeat false, true, false, true: the first pre-alert, a repeated
                                // pre-alert, the first full alert at the threshold, then repeats.
                                AlertDTO alert = AlertDTO.builder()
                                        .alertSeverity(checkResult.getCheckStatus().equals(CheckStatus.WARNING) ? AlertSeverity.WARNING : AlertSeverity.ALERT )
                                        .check(checkResult.getCheck())
                                        .journeyCheckResult(checkResult)
                                        .title("Check Warning: " + check.getName())
                                        .message(checkResult.getConsolidatedFailureReasons())
                                        .repeat(
                                                checkResult.getCheck().getCurrentFailureCount() >= check.getAlertFailureCount() ?
                                                checkResult.getCheck().getCurrentFailureCount() > check.getAlertFailureCount() :
                                                checkResult.getCheck().getCurrentFailureCount() > 1
                                        )
                                        .preAlertWarning(checkResult.getCheck().getCurrentFailureCount() < check.getAlertFailureCount())
                                        .correlationId(check.getCorrelationId())
                                        .build();
                                alertService.submitAlert(alert);
                            } else {
                                // For failures, severity and title stay WARNING and "Check
                                // Warning" until the count reaches the alert failure count, then
                                // become ALERT and "Check Failed". With a threshold of 2, the
                                // first failure sends a pre-alert warning and the second sends a
                                // full alert with repeat false.
                                AlertDTO alert = AlertDTO.builder()
                                        .alertSeverity( checkResult.getCheck().getCurrentFailureCount() >= check.getAlertFailureCount() ? AlertSeverity.ALERT : AlertSeverity.WARNING)
                                        .check(checkResult.getCheck())
                                        .journeyCheckResult(checkResult)
                                        .title(
                                                checkResult.getCheck().getCurrentFailureCount() >= check.getAlertFailureCount() ?
                                                        "Check Failed: " + check.getName() :
                                                        "Check Warning: " + check.getName()
                                        )
                                        .message(checkResult.getConsolidatedFailureReasons())
                                        .repeat(
                                                checkResult.getCheck().getCurrentFailureCount() >= check.getAlertFailureCount() ?
                                                        checkResult.getCheck().getCurrentFailureCount() > check.getAlertFailureCount() :
                                                        checkResult.getCheck().getCurrentFailureCount() > 1
                                        )
                                        .preAlertWarning(checkResult.getCheck().getCurrentFailureCount() < check.getAlertFailureCount())
                                        .correlationId(check.getCorrelationId())
                                        .build();
                                alertService.submitAlert(alert);
                            }
                        }
                        // The consolidated failure text is stored for both WARNING and FAILED,
                        // including runs in maintenance mode.
                        checkResult.getCheck().setLastFailureMessage(checkResult.getConsolidatedFailureReasons());
                        checkResult.mergeCheck(checkResult.getCheck());
                        checkDao.setLastCheckInfo(checkResult.getCheck());
                        break;
                }

            } catch (Exception e) {
                log.error("The following exception occurred when attempting to save a web page check result for check {}: {}.", check.getName(), e.getMessage(), e);
                // When saving or alerting fails, an extra alert about the error is raised only
                // when this instance is not running as an agent; otherwise the error is only
                // logged.
                if (!ApplicationConfiguration.isAgent) {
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
                // The counter is decremented in an inner finally so it drops even when saving the
                // result or sending alerts throws.
                CheckOrchestrationService.runningChecksCount.decrementAndGet();
            }
            // A final quit attempt runs after saving; it is guarded because the session may
            // already have been ended by an earlier quit, and any error is only logged as a
            // warning.
            if (Objects.nonNull(driver)) {
                try {
                    driver.quit();
                } catch (Exception e) {
                    log.warn("An error occurred mopping up open browsers: {}", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Returns defaultReturn when the expected object defines neither a component type nor an
     * attribute name. Otherwise a set component type must equal the element's tag name exactly. A
     * set attribute name must then have the expected value, or merely be present when no value is
     * given. For example, expecting attribute enabled with value "true" rejects an element whose
     * enabled attribute reads "false".
     */
    private Boolean isElementMatch(AndroidStepCheckDTO pageCheck, WebElement element, Boolean defaultReturn) {
        if (Objects.isNull(pageCheck.getExpectedPageObject().getComponentType()) && Objects.isNull(pageCheck.getExpectedPageObject().getAttributeName())) {
            return defaultReturn;
        }
        Boolean contentMatch = true;
        String attributeValue = null;
        if (Objects.nonNull(pageCheck.getExpectedPageObject().getComponentType()) && !element.getTagName().equals(pageCheck.getExpectedPageObject().getComponentType())) {
            return false;
        }
        if (Objects.nonNull(pageCheck.getExpectedPageObject().getAttributeName())) {
            attributeValue = element.getAttribute(pageCheck.getExpectedPageObject().getAttributeName());
            if (Objects.nonNull(pageCheck.getExpectedPageObject().getAttributeValue())) {
                contentMatch = contentMatch && pageCheck.getExpectedPageObject().getAttributeValue().equals(attributeValue);
            } else {
                contentMatch = contentMatch && Objects.nonNull(attributeValue); // If no attribute value defined, will be true if attribute defined and exists, else false.
            }
        }

        return contentMatch;
    }

    /**
     * The file name joins the source directory, check id, a 32-character random string and
     * "_source.html" with no separator, so the configured directory must end with one. The random
     * part keeps several captures in one step from overwriting each other. FileWriter without a
     * charset writes in the platform default encoding.
     */
    private File savePageSource(AppiumDriver driver, CheckDTO check) throws IOException {
        String random = GenericFunctions.getRandomString(32);
        String pageSource = driver.getPageSource();
        File sourceFile = new File(ApplicationConfiguration.getWebJourneySourceDirectory() + check.getId() + random + "_source.html");
        BufferedWriter fileWriter = new BufferedWriter(new FileWriter(sourceFile));
        fileWriter.write(pageSource);
        fileWriter.close();
        return sourceFile;
    }

    /**
     * mkdirs creates the screenshot directory if needed. The driver writes the screenshot to a
     * temporary file, which is then moved into that directory under the same name; Files.move with
     * no options throws if a file with that name is already there.
     */
    private File saveScreenshot(AppiumDriver driver, CheckDTO check) throws IOException {
        File directory = new File(ApplicationConfiguration.getScreenshotDirectory());
        directory.mkdirs();
        File screenshot = driver.getScreenshotAs(OutputType.FILE);
        File savedScreenshot = new File(ApplicationConfiguration.getScreenshotDirectory() + "/" + screenshot.getName());
        Files.move(screenshot.toPath(), savedScreenshot.toPath());
        return savedScreenshot;
    }

}
