/*
 * Drives AlertSubmissionService end to end inside a full Spring Boot context, on a test database
 * recreated before the class runs. Each test stores notifications through NotificationDAO and
 * builds alerts for a check id used by no other test. It then calls submitAlert or resolveAlert
 * and inspects what reached a GreenMail SMTP server or the shared AlertReceiver. That receiver is
 * one static instance for the whole class, so tests tell their own traffic apart by URL path
 * prefix, or by looking only at requests recorded after a call. Global settings written by
 * setting() and the static failedResolveAlerts queue are likewise shared across tests.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AlertSeverity;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NotificationSelectionType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NotificationType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.OpsGeniePriorities;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.PagerDutySeverity;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConfigurationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.EmailAddressDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.HTTPHeaderDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationConfigDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.NotificationDAO;
import com.renmerix.EndPointMonitor.PresentationTier.SpringBootWebApplication;
import com.renmerix.EndPointMonitor.TestDatabase;

import jakarta.json.Json;
import jakarta.mail.internet.MimeMessage;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import stubs.AlertReceiver;

/** Each notification type sent from AlertSubmissionService.submitAlert/resolveAlert to the stand-ins, and which notifications an alert reaches. */
@SpringBootTest(classes = SpringBootWebApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AlertSubmissionServiceTest {

    @Autowired
    AlertSubmissionService alerts;

    @Autowired
    NotificationDAO notificationDao;

    /**
     * Created once in start() and stopped in stop(); notification configs reach it only through
     * url(), and its requests list keeps growing across every test in arrival order.
     */
    static AlertReceiver receiver;

    @BeforeAll
    static void start() throws Exception {
        // Recreates the test database and rewrites the settings file that epm.config points at,
        // before any test touches the autowired service or DAO.
        TestDatabase.prepare();
        receiver = new AlertReceiver(0);
    }

    @AfterAll
    static void stop() {
        receiver.stop();
    }

    /** A notification for the one check id given (so the tests don't reach each other's notifications). */
    NotificationDTO notification(NotificationType type, int checkId, NotificationConfigDTO config) throws Exception {
        // Selects only the given check id and sends resolved notifications, but neither repeats
        // nor pre-alert warnings. The name is the type plus the id, for example "PAGERDUTY_ALERT
        // 500", which the failure test later looks for in the log.
        NotificationDTO notification = NotificationDTO.builder().name(type + " " + checkId).enabled(true).type(type)
                .preAlertWarnings(false).repeatNotifications(false).sendResolved(true)
                .checkSelection(NotificationSelectionType.SELECTED).checks(List.of(CheckDTO.builder().id(checkId).build()))
                .config(config).build();
        // Nothing in these tests deletes a stored notification, so it stays selected for that
        // check id for the rest of the run.
        notificationDao.create(notification);
        return notification;
    }

    /**
     * Group and dashboard ids are derived from the check id, so check 600 gets group 601 and
     * dashboard 602, the ids notificationsFollowTheirSelections selects on. Test check ids are at
     * least 50 apart, so these derived ids never reach another test's check.
     */
    static AlertDTO alert(int checkId, CheckType type, AlertSeverity severity) {
        DashboardGroupDTO dashboard = DashboardGroupDTO.builder().id(checkId + 2).name("Shop").build();
        CheckGroupDTO group = CheckGroupDTO.builder().id(checkId + 1).name("Payments").dashboardGroup(dashboard).build();
        CheckDTO check = CheckDTO.builder().id(checkId).name("Checkout " + checkId).description("checkout page").checkType(type)
                .hostname("shop.test").checkGroup(group).build();
        CheckResultDTO result = new CheckResultDTO(check);
        // The result carries status FAILED and the timeout text; the email test expects FAILED
        // where its subject has %severity%, while the generic webhook test gets ALERT for the same
        // placeholder.
        result.addFailureReasonAndStatus(CheckStatus.FAILED, "Timed out after 30s");
        // A new random correlation id per call keeps OpsGenie aliases and receiver.alerts keys
        // distinct between alerts; the title "Check Failed: Checkout N" is what most assertions
        // match.
        return AlertDTO.builder().alertSeverity(severity).title("Check Failed: " + check.getName())
                .message("Timed out after 30s").correlationId(UUID.randomUUID()).check(check).checkResult(result).build();
    }

    /**
     * Filters every request recorded so far, in order, so index 0 is the first request under that
     * prefix in the whole run; each prefix used is reached by only one test.
     */
    List<AlertReceiver.Request> sent(String pathStart) {
        return receiver.requests.stream().filter(r -> r.path().startsWith(pathStart)).collect(Collectors.toList());
    }

    /**
     * Writes the value straight into ApplicationConfiguration's global settings, marked non-secure
     * and last updated by user 0; it stays set for every later test in the JVM.
     */
    static void setting(String name, ConfigurationValueType type, Object value) {
        ConfigurationDTO config = ConfigurationDTO.builder().name(name).type(type).secure(false).lastUpdateUserId(0).build();
        config.setValue(value);
        ApplicationConfiguration.setGlobalConfigValue(config);
    }

    @Test
    void emailGoesThroughSmtpToEveryAddress() throws Exception {
        // Port 0 lets GreenMail bind a free port, which is read back through getSmtp().getPort()
        // for the smtpPort setting.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            smtp.setUser("alerts@shop.test", "alerts", "s3cret");
            setting("smtpHost", ConfigurationValueType.STRING, "127.0.0.1");
            setting("smtpPort", ConfigurationValueType.INTEGER, smtp.getSmtp().getPort());
            setting("smtpUser", ConfigurationValueType.STRING, "alerts");
            // The password is stored masked with globalConfigKey from the key file; the service
            // has to unmask it to "s3cret" to log in as the account set up above.
            setting("smtpPassword", ConfigurationValueType.STRING, GenericFunctions.maskString("s3cret",
                    GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "globalConfigKey")));
            setting("smtpTlsEnabled", ConfigurationValueType.BOOLEAN, false);
            setting("sendEmailFromAddress", ConfigurationValueType.STRING, "monitor@shop.test");
            notification(NotificationType.EMAIL_ALERT, 100, NotificationConfigDTO.builder()
                    .emailAddresses(List.of(new EmailAddressDTO("ops@shop.test"), new EmailAddressDTO("dev@shop.test")))
                    .emailSubject("EndPoint Monitor %severity%").emailBodyMessage("Please look at the shop").build());

            // The mail is read straight after this call with no waiting, so submitAlert has to
            // finish sending before it returns.
            alerts.submitAlert(alert(100, CheckType.PING, AlertSeverity.ALERT));

            MimeMessage[] mails = smtp.getReceivedMessages();
            // GreenMail keeps one copy per recipient, so a single mail addressed to both
            // recipients counts as two, and each copy lists both addresses.
            assertEquals(2, mails.length);
            assertEquals("EndPoint Monitor FAILED", mails[0].getSubject());
            assertEquals("monitor@shop.test", ((jakarta.mail.internet.InternetAddress) mails[0].getFrom()[0]).getAddress());
            String body = GreenMailUtil.getBody(mails[0]);
            assertTrue(body.contains("Checkout 100") && body.contains("Timed out after 30s") && body.contains("Payments"), body);
            assertEquals(Set.of("ops@shop.test", "dev@shop.test"), Set.of(mails[0].getAllRecipients()).stream()
                    .map(Object::toString).collect(Collectors.toSet()));
        } finally {
            smtp.stop();
        }
    }

    @Test
    void opsGenieAlertWithPriorityThenClosed() throws Exception {
        notification(NotificationType.OPSGENIE_ALERT, 200, NotificationConfigDTO.builder().opsGenieUrl(receiver.url())
                .opsGenieKey("genie-1").opsGenieAlertPriority(OpsGeniePriorities.P2).opsGenieWarningPriority(OpsGeniePriorities.P4).build());
        AlertDTO alert = alert(200, CheckType.PING, AlertSeverity.ALERT);

        alerts.submitAlert(alert);
        // The first request under /v2/alerts is the create call. Its API key goes in the
        // Authorization header with a "GenieKey " prefix, and the priority is
        // opsGenieAlertPriority because the severity is ALERT.
        AlertReceiver.Request created = sent("/v2/alerts").get(0);
        assertEquals("GenieKey genie-1", created.header("Authorization"));
        // The alias must be the correlation id, because closing below addresses the alert by that
        // alias rather than by anything returned from the create call.
        assertTrue(created.body().contains("\"priority\":\"P2\"") && created.body().contains("[EndPoint Monitor] Check Failed: Checkout 200")
                && created.body().contains("Timed out after 30s") && created.body().contains("\"alias\":\"" + alert.getCorrelationId()), created.body());

        alerts.resolveAlert(alert);
        // The close is the second request under /v2/alerts; after it, receiver.alerts holds
        // "closed" under the correlation id.
        assertEquals("/v2/alerts/" + alert.getCorrelationId() + "/close?identifierType=alias", sent("/v2/alerts").get(1).path());
        assertEquals("closed", receiver.alerts.get(alert.getCorrelationId().toString()));
    }

    @Test
    void alertCentralAlertWithAttributesThenResolved() throws Exception {
        notification(NotificationType.ALERTCENTRAL_ALERT, 300, NotificationConfigDTO.builder().alertCentralUrl(receiver.url())
                .alertCentralKey("source-9").build());
        AlertDTO alert = alert(300, CheckType.PING, AlertSeverity.WARNING);

        alerts.submitAlert(alert);
        // The source key travels in a "source-key" header. The title has no "[EndPoint Monitor]"
        // prefix here, unlike OpsGenie, and the attributes are name and text pairs taken from the
        // check and its dashboard group.
        AlertReceiver.Request created = sent("/api/alerts/new").get(0);
        assertEquals("source-9", created.header("source-key"));
        assertTrue(created.body().contains("\"title\":\"Check Failed: Checkout 300\"") && created.body().contains("\"severity\":\"WARNING\"")
                && created.body().contains("{\"name\":\"Check\",\"text\":\"Checkout 300\"}")
                && created.body().contains("{\"name\":\"Dashboard Group\",\"text\":\"Shop\"}"), created.body());

        alerts.resolveAlert(alert);
        // Exactly one resolve request is sent for the alert, and the receiver then records it as
        // closed under its correlation id.
        assertEquals(1, sent("/api/alerts/resolve").size());
        assertEquals("closed", receiver.alerts.get(alert.getCorrelationId().toString()));
    }

    @Test
    void discordAndGenericWebhookOnSubmitAndResolve() throws Exception {
        // Two notifications select the same check 400, so one submitAlert call must reach both of
        // them, and likewise one resolveAlert.
        notification(NotificationType.DISCORD_MESSAGE, 400, NotificationConfigDTO.builder().discordWebhookUrl(receiver.url() + "/api/webhooks/4/tok").build());
        notification(NotificationType.GENERIC_WEBHOOK, 400, NotificationConfigDTO.builder()
                .genericWebhookUrl(receiver.url() + "/hook/400").genericWebhookMethod("POST")
                .genericWebhookBody("{\"s\":\"%severity%\",\"t\":\"%title%\",\"m\":\"%message%\",\"c\":\"%check%\",\"g\":\"%checkGroup%\"}")
                .genericWebhookResolvedUrl(receiver.url() + "/hook/400/resolved").genericWebhookResolvedMethod("PUT")
                .genericWebhookResolvedBody("resolved %title%").genericWebhookHeaders(List.of(new HTTPHeaderDTO("X-Token", "abc"))).build());
        AlertDTO alert = alert(400, CheckType.PING, AlertSeverity.ALERT);

        alerts.submitAlert(alert);
        // The Discord body is JSON, so the blank line between the bold "Failed Check" heading and
        // the message shows up escaped as \n\n in the raw body.
        assertTrue(sent("/api/webhooks/4/tok").get(0).body().contains("Failed Check: Checkout 400**\\n\\nTimed out after 30s"));
        AlertReceiver.Request hook = sent("/hook/400").get(0);
        assertEquals("abc", hook.header("X-Token"));
        // Severity comes out as ALERT here, and the check and group placeholders give the check
        // name and the check group name.
        assertEquals("{\"s\":\"ALERT\",\"t\":\"Check Failed: Checkout 400\",\"m\":\"Timed out after 30s\",\"c\":\"Checkout 400\",\"g\":\"Payments\"}", hook.body());

        alerts.resolveAlert(alert);
        // The resolved Discord message is the second request to the same webhook path.
        assertTrue(sent("/api/webhooks/4/tok").get(1).body().contains("Check Failed: Checkout 400"));
        AlertReceiver.Request resolved = sent("/hook/400/resolved").get(0);
        // The resolve uses its own URL, method and body template, but the same header list as the
        // alert.
        assertEquals("PUT", resolved.method());
        assertEquals("abc", resolved.header("X-Token"));
        assertEquals("resolved Check Failed: Checkout 400", resolved.body());
    }

    @Test
    void genericWebhookBodyKeepsTitleWithDollarAndQuote() throws Exception {
        notification(NotificationType.GENERIC_WEBHOOK, 450, NotificationConfigDTO.builder()
                .genericWebhookUrl(receiver.url() + "/hook/450").genericWebhookMethod("POST").genericWebhookBody("{\"t\":\"%title%\"}").build());
        AlertDTO alert = alert(450, CheckType.PING, AlertSeverity.ALERT);
        // Inserted raw, the quotes would end the JSON string, and Java's regex-based replaceAll
        // would read "$1" as a group reference; parsing the body with jakarta.json and getting the
        // exact title back shows neither happened.
        alert.setTitle("Price \"$1\" down");

        alerts.submitAlert(alert);
        List<AlertReceiver.Request> hooks = sent("/hook/450");
        assertEquals(1, hooks.size());
        assertEquals("Price \"$1\" down", Json.createReader(new StringReader(hooks.get(0).body())).readObject().getString("t"));
    }

    @Test
    void slackAndPagerDutyFailuresAreLoggedAndOtherNotificationsStillGo() throws Exception {
        StringWriter log = new StringWriter();
        // Everything the root logger writes is copied into this string for the assertions at the
        // end; the appender is removed in finally so later tests stop writing to it.
        WriterAppender appender = WriterAppender.newBuilder().setName("alertLog").setTarget(log).build();
        appender.start();
        Logger logger = (Logger) LogManager.getRootLogger();
        logger.addAppender(appender);
        try {
            // Neither the PagerDuty nor the Slack notification points at the receiver, and the
            // test expects both to fail and be logged while the webhook on the same check still
            // gets its requests.
            notification(NotificationType.PAGERDUTY_ALERT, 500, NotificationConfigDTO.builder().pagerDutyIntegrationKey("routing-1")
                    .pagerDutyAlertSeverity(PagerDutySeverity.critical).pagerDutyWarningSeverity(PagerDutySeverity.warning).build());
            notification(NotificationType.SLACK_MESSAGE, 500, NotificationConfigDTO.builder().slackToken("xoxb-1")
                    .slackChannel("#ops").slackNotifyChannel(true).build());
            notification(NotificationType.GENERIC_WEBHOOK, 500, NotificationConfigDTO.builder()
                    .genericWebhookUrl(receiver.url() + "/hook/500").genericWebhookMethod("POST").genericWebhookBody("%title%")
                    .genericWebhookResolvedUrl(receiver.url() + "/hook/500/resolved").genericWebhookResolvedMethod("POST")
                    .genericWebhookResolvedBody("resolved").build());
            AlertDTO alert = alert(500, CheckType.PING, AlertSeverity.ALERT);

            // Submit and resolve together must finish within 10 seconds, so the failing sends must
            // not hold the calls up for long.
            long started = System.currentTimeMillis();
            alerts.submitAlert(alert);
            alerts.resolveAlert(alert);
            // The failing resolve queued the alert in the static failedResolveAlerts; removing it
            // here both checks that and keeps the scheduled retry from resending it later.
            assertTrue(AlertSubmissionService.failedResolveAlerts.remove(alert));
            assertTrue(System.currentTimeMillis() - started < 10000);
            // The webhook's resolved request still went out exactly once, despite the other two
            // notifications failing.
            assertEquals(1, sent("/hook/500/resolved").size());
            assertEquals("Check Failed: Checkout 500", sent("/hook/500").get(0).body());
            // The Slack failure can be logged after submitAlert returns, so the captured log is
            // polled every 100 ms for up to 5 seconds before asserting.
            for (long end = System.currentTimeMillis() + 5000; !log.toString().contains("Failed to connect to chat.postMessage") && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
            }
            assertTrue(log.toString().contains("PAGERDUTY_ALERT 500 failed") && log.toString().contains("Failed to connect to chat.postMessage"), log.toString());
        } finally {
            logger.removeAppender(appender);
        }
    }

    /** A generic webhook notification that posts its name to /sel/NAME (resolve: /sel/NAME/resolved). */
    NotificationDTO.NotificationDTOBuilder<?, ?> webhook(String name) {
        // Sends resolved notifications to a separate /resolved path but has sendResolved, repeats
        // and pre-alert warnings all off. No selection is set, and the builder is returned unbuilt
        // so the caller adds the selection or flags to test.
        return NotificationDTO.builder().name(name).enabled(true).type(NotificationType.GENERIC_WEBHOOK)
                .preAlertWarnings(false).repeatNotifications(false).sendResolved(false)
                .config(NotificationConfigDTO.builder().genericWebhookUrl(receiver.url() + "/sel/" + name).genericWebhookMethod("POST")
                        .genericWebhookBody(name).genericWebhookResolvedUrl(receiver.url() + "/sel/" + name + "/resolved")
                        .genericWebhookResolvedMethod("POST").genericWebhookResolvedBody(name).build());
    }

    Set<String> reached(Runnable send) {
        // Only requests recorded after this index count, so traffic from earlier calls and earlier
        // tests is ignored. The sends must be complete before run() returns.
        int before = receiver.requests.size();
        send.run();
        // The 5-character "/sel/" prefix is dropped, so "/sel/byHost" becomes "byHost" and
        // "/sel/everything/resolved" becomes "everything/resolved".
        return receiver.requests.subList(before, receiver.requests.size()).stream()
                .filter(r -> r.path().startsWith("/sel/")).map(r -> r.path().substring(5)).collect(Collectors.toSet());
    }

    @Test
    void notificationsFollowTheirSelections() throws Exception {
        // Each notification selects on one attribute of check 600's alert: group 601, dashboard
        // 602, the check itself, host 603 and type VERSION. "otherCheck" (699) and the disabled
        // one must never be reached.
        notificationDao.create(webhook("byCheckGroup").groupSelection(NotificationSelectionType.SELECTED)
                .checkGroups(List.of(CheckGroupDTO.builder().id(601).build())).build());
        notificationDao.create(webhook("byDashboardGroup").dashboardGroupSelection(NotificationSelectionType.SELECTED)
                .dashboardGroups(List.of(DashboardGroupDTO.builder().id(602).build())).build());
        notificationDao.create(webhook("byCheck").checkSelection(NotificationSelectionType.SELECTED)
                .checks(List.of(CheckDTO.builder().id(600).build())).build());
        notificationDao.create(webhook("byHost").checkHostSelection(NotificationSelectionType.SELECTED)
                .checkHosts(List.of(CheckHostDTO.builder().id(603).build())).build());
        notificationDao.create(webhook("byType").checkTypeSelection(NotificationSelectionType.SELECTED)
                .checkTypes(List.of(CheckType.VERSION)).build());
        notificationDao.create(webhook("otherCheck").checkSelection(NotificationSelectionType.SELECTED)
                .checks(List.of(CheckDTO.builder().id(699).build())).build());
        notificationDao.create(webhook("disabled").enabled(false).checkSelection(NotificationSelectionType.SELECTED)
                .checks(List.of(CheckDTO.builder().id(600).build())).build());

        AlertDTO alert = alert(600, CheckType.VERSION, AlertSeverity.ALERT);
        // The alert has no check host yet, so "byHost" is missing and the other four are reached.
        assertEquals(Set.of("byCheckGroup", "byDashboardGroup", "byCheck", "byType"), reached(() -> alerts.submitAlert(alert)));
        alert.setCheckHost(CheckHostDTO.builder().id(603).build());
        // With host 603 set on the same alert, "byHost" is reached as well.
        assertEquals(Set.of("byCheckGroup", "byDashboardGroup", "byCheck", "byType", "byHost"), reached(() -> alerts.submitAlert(alert)));
        // Check 650 brings group 651, dashboard 652, type DNS and no host, which none of the
        // selections match.
        assertEquals(Set.of(), reached(() -> alerts.submitAlert(alert(650, CheckType.DNS, AlertSeverity.ALERT))));
    }

    @Test
    void repeatPreAlertWarningAndSendResolvedFlags() throws Exception {
        // "plain" keeps the webhook() defaults, with all three flags off; "everything" turns on
        // repeats, pre-alert warnings and resolved notifications.
        notificationDao.create(webhook("plain").checkSelection(NotificationSelectionType.SELECTED)
                .checks(List.of(CheckDTO.builder().id(700).build())).build());
        notificationDao.create(webhook("everything").repeatNotifications(true).preAlertWarnings(true).sendResolved(true)
                .checkSelection(NotificationSelectionType.SELECTED).checks(List.of(CheckDTO.builder().id(700).build())).build());

        assertEquals(Set.of("plain", "everything"), reached(() -> alerts.submitAlert(alert(700, CheckType.PING, AlertSeverity.ALERT))));
        AlertDTO repeat = alert(700, CheckType.PING, AlertSeverity.ALERT);
        repeat.setRepeat(true);
        // A repeat alert reaches only the notification with repeatNotifications on.
        assertEquals(Set.of("everything"), reached(() -> alerts.submitAlert(repeat)));
        AlertDTO warning = alert(700, CheckType.PING, AlertSeverity.WARNING);
        warning.setPreAlertWarning(true);
        // A pre-alert warning likewise reaches only the notification with preAlertWarnings on.
        assertEquals(Set.of("everything"), reached(() -> alerts.submitAlert(warning)));
        // Resolving reaches only the resolved URL of "everything", because "plain" has
        // sendResolved off.
        assertEquals(Set.of("everything/resolved"), reached(() -> resolve(alert(700, CheckType.PING, AlertSeverity.ALERT))));
    }

    /**
     * Wraps resolveAlert's checked exception so the call fits the Runnable that reached() takes.
     */
    void resolve(AlertDTO alert) {
        try {
            alerts.resolveAlert(alert);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void failedResolveIsQueuedAndRetried() throws Exception {
        // Starting and stopping a receiver gives a port nothing listens on, so both webhook URLs
        // fail to connect.
        AlertReceiver down = new AlertReceiver(0);
        int port = down.port();
        down.stop();
        notification(NotificationType.GENERIC_WEBHOOK, 800, NotificationConfigDTO.builder()
                .genericWebhookUrl("http://127.0.0.1:" + port + "/hook").genericWebhookMethod("POST").genericWebhookBody("%title%")
                .genericWebhookResolvedUrl("http://127.0.0.1:" + port + "/hook/resolved").genericWebhookResolvedMethod("POST")
                .genericWebhookResolvedBody("resolved %correlationId%").build());
        AlertDTO alert = alert(800, CheckType.PING, AlertSeverity.ALERT);

        // The resolve fails to connect, so the alert's retry count goes to 1 and it is queued in
        // failedResolveAlerts.
        alerts.resolveAlert(alert);
        assertEquals(1, alert.getRetries());
        assertTrue(AlertSubmissionService.failedResolveAlerts.contains(alert));

        // Reopening the same port makes the queued resolve deliverable; the retry loop below tries
        // for up to 50 rounds, 100 ms apart.
        AlertReceiver up = new AlertReceiver(port);
        try {
            // the scheduled run may take it first; either way it is sent once the receiver is back
            for (int i = 0; i < 50 && up.requests.isEmpty(); i++) {
                alerts.retryFailedResolvedAlerts();
                Thread.sleep(100);
            }
            // The body shows that %correlationId% was filled with the alert's id, and the empty
            // queue shows that a successful retry removes the entry.
            assertEquals("resolved " + alert.getCorrelationId(), up.requests.get(0).body());
            assertTrue(AlertSubmissionService.failedResolveAlerts.isEmpty());
        } finally {
            up.stop();
        }
    }
}
