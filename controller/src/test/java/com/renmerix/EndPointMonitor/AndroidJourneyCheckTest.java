package com.renmerix.EndPointMonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidCheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidScreenRotation;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidStepInteraction;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.State;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SwipeDirection;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.AndroidJourneyStepsDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckResultDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepInteractionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConfigurationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedObjectDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.FileDTO;
import com.renmerix.EndPointMonitor.PresentationTier.SpringBootWebApplication;
import com.renmerix.EndPointMonitor.ServiceTier.CheckExecutionService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckHostService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckOrchestrationService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import stubs.AppiumStandIn;

/** Android journeys run by the controller against the Appium stand-in (stubs.AppiumStandIn) on port 4723, as AndroidCheckService expects. */
@SpringBootTest(classes = SpringBootWebApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AndroidJourneyCheckTest {

    static final String SCREEN = "<hierarchy rotation='0'>"
            + "<android.widget.FrameLayout content-desc='root' text='' bounds='[0,0][1080,1920]' swipe-up-reveals='footer'>"
            + "<android.widget.TextView text='Sign in' content-desc='title' bounds='[0,0][1080,200]'/>"
            + "<android.widget.EditText text='' content-desc='username' bounds='[0,200][1080,400]'/>"
            + "<android.widget.EditText text='' content-desc='password' password='true' bounds='[0,400][1080,600]'/>"
            + "<android.widget.Spinner text='red' content-desc='colour' bounds='[0,600][1080,800]'>"
            + "<android.widget.CheckedTextView text='red' index='0' bounds='[0,800][1080,900]'/>"
            + "<android.widget.CheckedTextView text='green' index='1' bounds='[0,900][1080,1000]'/></android.widget.Spinner>"
            + "<android.widget.Button text='Log in' content-desc='login' reveals='welcome' bounds='[0,1000][1080,1200]'/>"
            + "<android.widget.TextView text='Welcome back' content-desc='welcome' hidden='true' bounds='[0,1200][1080,1400]'/>"
            + "<android.widget.TextView text='Wide view' content-desc='wide' orientation='LANDSCAPE' bounds='[0,1400][1080,1600]'/>"
            + "<android.widget.TextView text='Footer' content-desc='footer' hidden='true' bounds='[0,1700][1080,1900]'/>"
            + "</android.widget.FrameLayout></hierarchy>";
    /**
     * The package matches the one androidCheck passes to createCheck, and both package overrides
     * stay null. Only MainActivity carries the MAIN action; SettingsActivity has none.
     */
    static final String MANIFEST = "<manifest xmlns:android='http://schemas.android.com/apk/res/android' package='com.example.shop'>"
            + "<application><activity android:name='.SettingsActivity'/><activity android:name='.MainActivity'><intent-filter>"
            + "<action android:name='android.intent.action.MAIN'/></intent-filter></activity></application></manifest>";

    /**
     * Shared by every test. noAppiumServerFailsFastAtAlertLevel replaces it through startAppium,
     * so tearDown stops whichever instance was started last.
     */
    static AppiumStandIn appium;

    @Autowired CheckDAO checkDao;
    @Autowired CheckGroupDAO checkGroupDao;
    @Autowired CheckResultDAO checkResultDao;
    @Autowired AndroidJourneyStepsDAO stepsDao;
    @Autowired CheckExecutionService checkExecutionService;
    @Autowired CheckHostService checkHostService;

    /** A context started for an earlier test class knows this host from the database that test made. */
    @BeforeEach
    void registerThisHost() throws Exception {
        // Placed in @BeforeEach because a static @BeforeAll method cannot reach the injected
        // CheckHostService.
        checkHostService.registerCheckHost();
    }

    @BeforeAll
    static void setUp() throws Exception {
        TestDatabase.prepare();
        // AndroidCheckService runs the manifest extractor from /opt; the stand-in script is installed there when missing
        Path extractor = Path.of("/opt/extractApkManifest.sh");
        // The copy runs when the file is missing or is not executable. REPLACE_EXISTING lets it
        // overwrite a non-executable file already at that path. The source path is relative to the
        // working directory of the test run.
        if (!Files.isExecutable(extractor)) {
            Files.copy(Path.of("../stubs/extractApkManifest.sh"), extractor, StandardCopyOption.REPLACE_EXISTING);
            extractor.toFile().setExecutable(true);
        }
        startAppium();
    }

    static void startAppium() throws Exception {
        // Each call writes a new temp file, so a restart after a stop serves the same SCREEN
        // again.
        Path screen = Files.createTempFile("screen", ".xml");
        Files.writeString(screen, SCREEN);
        appium = new AppiumStandIn(4723, screen.toFile());
        appium.start();
    }

    @AfterAll
    static void tearDown() {
        appium.stop();
    }

    /**
     * The ids passed here are the content-desc values in SCREEN, looked for in state PRESENT.
     */
    private static ExpectedObjectDTO component(String id) {
        return ExpectedObjectDTO.builder().componentId(id).state(State.PRESENT).build();
    }

    /**
     * The description becomes part of the failure text. textCheck("Not on screen") fails as "Check
     * text Not on screen failed: The text 'Not on screen' was not found.", as
     * commonStepChecksAreEvaluated asserts.
     */
    private static AndroidStepCheckDTO textCheck(String text) {
        return AndroidStepCheckDTO.builder().description("text " + text).type(AndroidCheckType.CHECK_FOR_TEXT).warningOnly(false)
                .expectedPageObject(ExpectedObjectDTO.builder().searchString(text).state(State.PRESENT).build()).build();
    }

    /**
     * Every element check has the description "element", so its failures read "Check element
     * failed: …".
     */
    private static AndroidStepCheckDTO elementCheck(ExpectedObjectDTO object) {
        return AndroidStepCheckDTO.builder().description("element").type(AndroidCheckType.CHECK_FOR_ELEMENT).warningOnly(false).expectedPageObject(object).build();
    }

    /**
     * Swipe, rotate and wait have no target, so null becomes an empty ExpectedObjectDTO rather
     * than a missing object. Every interaction is marked alwaysRequired.
     */
    private static AndroidStepInteractionDTO act(AndroidStepInteraction action, ExpectedObjectDTO object) {
        return AndroidStepInteractionDTO.builder().description(action.name()).action(action).alwaysRequired(true)
                .interactionObject(object == null ? ExpectedObjectDTO.builder().build() : object).build();
    }

    /**
     * Numbers the interactions 1, 2, 3… in list order before storing, so the order of the list
     * passed in is the order stored as sequence. The audit fields are set on the step before
     * createStep is called.
     */
    private void step(CheckDTO check, int number, List<AndroidStepCheckDTO> checks, List<AndroidStepInteractionDTO> interactions) throws Exception {
        for (int i = 0; i < interactions.size(); i++) {
            interactions.get(i).setSequence(i + 1);
        }
        AndroidJourneyStepDTO step = AndroidJourneyStepDTO.builder().step(number).name("Step " + number).waitTime(100)
                .stepChecks(checks).interactions(interactions).build();
        step.setLastUpdateUserId(0);
        step.setLastUpdateTime(new Date());
        stepsDao.createStep(step, check);
    }

    /** Makes the check and its APK (in the APK directory, with the checksum the check holds). */
    private CheckDTO androidCheck(String name) throws Exception {
        CheckDTO check = JourneyTestSupport.createCheck(checkDao, checkGroupDao, JourneyTestSupport.checkGroupId(), name,
                CheckType.ANDROID_JOURNEY, "com.example.shop", 1, Map.of());
        // The file is named <check id>.apk in the configured APK directory. mkdirs creates that
        // directory the first time it is used.
        File apk = new File(ApplicationConfiguration.getApkDirectory(), check.getId() + ".apk");
        apk.getParentFile().mkdirs();
        // The archive holds a single uncompressed-text entry, AndroidManifest.xml, containing
        // MANIFEST.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(MANIFEST.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // A HashMap is used because Map.of rejects null values, and the two override attributes
        // are stored as null. The checksum is taken from the file just written, so it matches the
        // APK on disk.
        Map<String, Object> attributes = new HashMap<>(Map.of("apkChecksum", GenericFunctions.getFileHash(apk), "initialScreenOrientation", "PORTRAIT"));
        attributes.put("overrideApkPackage", null);
        attributes.put("overrideApkMainActivity", null);
        // Every attribute, including the checksum and the nulls, is stored as a STRING config
        // value against the new check id.
        checkDao.setCheckAttributes(attributes.entrySet().stream().map(entry -> com.renmerix.EndPointMonitor.DomainTier.DTO.CheckAttributeDTO.builder()
                .name(entry.getKey()).configType(ConfigurationValueType.STRING).value(entry.getValue()).build()).toList(), check.getId());
        return check;
    }

    private CheckResultDTO run(CheckDTO check) throws Exception {
        // Raised here because the check is run directly on the execution service rather than
        // through CheckOrchestrationService.
        CheckOrchestrationService.runningChecksCount.incrementAndGet();
        // Reloads the check so that it carries the attributes and steps just stored.
        checkExecutionService.runCheck(checkDao.getCheckById(check.getId()));
        // Blocks until JourneyTestSupport finds a stored result for the check, with 60 as the
        // limit it is given.
        return JourneyTestSupport.awaitResult(checkResultDao, check.getId(), 60);
    }

    /** Job 4: click, text and password input, spinner option, swipe, rotation and wait, with text and element checks, pass and are stored. */
    @Test
    void journeyWhoseChecksHoldPassesAndIsStored() throws Exception {
        // The password interaction below is masked with the check secret key. When no key exists
        // yet, one is created as a secure global config value, masked with the key file's
        // globalConfigKey.
        if (ApplicationConfiguration.getCheckSecretKey() == null) {
            ApplicationConfiguration.setGlobalConfigValue(ConfigurationDTO.builder().name("checkSecretKey").type(ConfigurationValueType.STRING).secure(true)
                    .stringValue(GenericFunctions.maskString("journey-secret", GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "globalConfigKey"))).build());
        }
        CheckDTO check = androidCheck("Android journey");
        AndroidStepInteractionDTO text = act(AndroidStepInteraction.TEXT_INPUT, component("username"));
        text.setInputText("alice");
        AndroidStepInteractionDTO password = act(AndroidStepInteraction.PASSWORD_INPUT, component("password"));
        // The stored password is the masked form of "secret". Its six characters are why step 2
        // expects "••••••" on screen rather than the plain text.
        password.setInputPassword(GenericFunctions.maskString("secret", ApplicationConfiguration.getCheckSecretKey()));
        AndroidStepInteractionDTO spinner = act(AndroidStepInteraction.SELECT_SPINNER_VALUE, component("colour"));
        spinner.setSpinnerOptionText("green");
        AndroidStepInteractionDTO swipe = act(AndroidStepInteraction.SWIPE, null);
        // x 540 is the middle of the 1080-wide screen, and y 1800 lies inside the footer's
        // 1700–1900 bounds. An upward swipe of 600 ends at y 1200.
        swipe.setSwipeStartLocation("540,1800");
        swipe.setSwipeDirection(SwipeDirection.UP);
        swipe.setSwipeLength(600);
        AndroidStepInteractionDTO rotate = act(AndroidStepInteraction.ROTATE, null);
        rotate.setScreenRotation(AndroidScreenRotation.LANDSCAPE);
        AndroidStepInteractionDTO wait = act(AndroidStepInteraction.WAIT, null);
        wait.setWaitTime(100L);
        step(check, 1, new ArrayList<>(List.of(textCheck("Sign in"), elementCheck(component("username")))),
                new ArrayList<>(List.of(text, password, spinner, act(AndroidStepInteraction.CLICK, component("login")), swipe, rotate, wait)));
        // Step 2 has no interactions, so its checks see only what step 1 left: green in the
        // spinner, alice in the username field (found by xpath), and the revealed welcome, footer
        // and wide views.
        step(check, 2, new ArrayList<>(List.of(textCheck("Welcome back"), textCheck("green"), textCheck("••••••"), elementCheck(component("footer")),
                elementCheck(component("wide")), elementCheck(ExpectedObjectDTO.builder().xpath("//android.widget.EditText[@text='alice']").state(State.PRESENT).build()))),
                new ArrayList<>());

        CheckResultDTO result = run(check);

        // The failure reasons are the assertion message, so a failing run shows why it failed.
        assertEquals(CheckStatus.OK, result.getCheckStatus(), String.valueOf(result.getFailureReasons()));
        List<CheckStepResultDTO> steps = checkResultDao.getJourneyStepResultsByCheckResultId(result.getId());
        assertEquals(2, steps.size());
        for (CheckStepResultDTO step : steps) {
            assertEquals(CheckStatus.OK, step.getStatus(), step.getFailureReasons().toString());
            List<FileDTO> files = checkResultDao.getJourneyStepResultFiles(step.getId());
            // Every step result is expected to store exactly two files, each with non-zero length.
            assertEquals(2, files.size());
            files.forEach(file -> assertTrue(file.getFile().length() > 0, file.getFile().getPath()));
        }
    }

    /** Job 4: a step check that does not hold fails its step, the failure is stored and the journey stops there. */
    @Test
    void failedStepCheckIsStoredAndStopsTheJourney() throws Exception {
        CheckDTO check = androidCheck("Failing Android journey");
        // welcome is hidden and nothing clicks login, so step 1 fails. Step 2 would pass, but one
        // stored step result shows the journey stopped after the failure.
        step(check, 1, new ArrayList<>(List.of(elementCheck(component("welcome")))), new ArrayList<>());
        step(check, 2, new ArrayList<>(List.of(textCheck("Sign in"))), new ArrayList<>());

        CheckResultDTO result = run(check);

        assertEquals(CheckStatus.FAILED, result.getCheckStatus());
        List<CheckStepResultDTO> steps = checkResultDao.getJourneyStepResultsByCheckResultId(result.getId());
        assertEquals(1, steps.size());
        assertEquals(List.of("Check element failed: The element by componentId of welcome was not found."), steps.get(0).getFailureReasons().get(CheckStatus.FAILED));
    }

    /** A step that uses a common step is checked by the common step's checks. */
    @Test
    void commonStepChecksAreEvaluated() throws Exception {
        CheckDTO check = androidCheck("Android journey with a common step");
        // A common step has a name and checks but no step number. It is created through
        // createCommonStep before the numbered step that refers to it, and that numbered step has
        // no checks of its own.
        AndroidJourneyStepDTO common = AndroidJourneyStepDTO.builder().name("Common").description("Common").waitTime(100)
                .stepChecks(new ArrayList<>(List.of(textCheck("Not on screen")))).build();
        stepsDao.createCommonStep(common);
        AndroidJourneyStepDTO step = AndroidJourneyStepDTO.builder().step(1).name("Step 1").waitTime(100).commonStep(common).build();
        step.setLastUpdateUserId(0);
        step.setLastUpdateTime(new Date());
        stepsDao.createStep(step, check);

        CheckResultDTO result = run(check);

        assertEquals(CheckStatus.FAILED, result.getCheckStatus());
        List<CheckStepResultDTO> steps = checkResultDao.getJourneyStepResultsByCheckResultId(result.getId());
        assertEquals(List.of("Check text Not on screen failed: The text 'Not on screen' was not found."), steps.get(0).getFailureReasons().get(CheckStatus.FAILED));
    }

    /** Job 5: with no Appium server listening the check fails at once, at alert level. */
    @Test
    void noAppiumServerFailsFastAtAlertLevel() throws Exception {
        CheckDTO check = androidCheck("Android journey without Appium");
        step(check, 1, new ArrayList<>(List.of(textCheck("Sign in"))), new ArrayList<>());
        appium.stop();
        try {
            long start = System.currentTimeMillis();
            CheckResultDTO result = run(check);
            // The whole run, including result polling, must finish within 20 seconds.
            assertTrue(System.currentTimeMillis() - start < 20000);
            assertEquals(CheckStatus.FAILED, result.getCheckStatus());
            assertTrue(result.getFailureReasons().get(CheckStatus.FAILED).get(0).startsWith("An unexpected error occurred when attempting to run Android Journey check."));
            CheckDTO stored = checkDao.getCheckById(check.getId());
            // The one failure must bring the stored failure count up to the check's alert failure
            // count.
            assertTrue(stored.getCurrentFailureCount() >= stored.getAlertFailureCount());
        } finally {
            startAppium();
        }
    }
}
