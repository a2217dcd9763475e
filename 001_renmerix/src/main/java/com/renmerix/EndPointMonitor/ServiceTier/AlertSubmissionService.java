/*
 * Delivers alert and resolution notifications for monitoring checks to email, Slack, OpsGenie,
 * PagerDuty, Discord, the AlertsApi client and configurable webhooks. submitAlert and resolveAlert
 * do one of two things. When the process runs as an agent they hand the alert to AlertDAO.
 * Otherwise they fetch the alert's NotificationDTO list, filter it, and pass each entry to the
 * private sender for its type. Each sender builds a payload from the alert, its check, check group
 * and dashboard group, then sends it over HTTP, SMTP or a client library. A failed resolution goes
 * onto a shared static queue, which a scheduled task drains one alert per run by calling
 * resolveAlert again.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.slack.api.Slack;
import com.slack.api.methods.AsyncMethodsClient;
import com.slack.api.methods.request.chat.ChatPostMessageRequest;
import com.slack.api.model.Attachment;
import com.slack.api.model.block.HeaderBlock;
import com.slack.api.model.block.LayoutBlock;
import com.slack.api.model.block.SectionBlock;
import com.slack.api.model.block.composition.TextObject;
import com.renmerix.AlertCentral.client.api.AlertsApi;
import com.renmerix.AlertCentral.client.model.ExternalAlert;
import com.renmerix.AlertCentral.client.model.ExternalAlertAttributes;
import com.renmerix.AlertCentral.client.model.Severity;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AlertSeverity;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.DomainTier.AlertDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.EmailAddressDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.NotificationDAO;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.activation.FileDataSource;
import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObjectBuilder;
import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import static com.slack.api.model.Attachments.asAttachments;
import static com.slack.api.model.block.composition.BlockCompositions.markdownText;
import static com.slack.api.model.block.composition.BlockCompositions.plainText;
import static com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration.getKeyFile;
import static com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration.getSendEmailFromAddress;
import static com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration.getSendEmailFromName;
import static com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration.getSmtpHost;
import static com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration.getSmtpPassword;
import static com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration.getSmtpPort;
import static com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration.getSmtpTlsEnabled;
import static com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration.getSmtpUser;
import static com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration.isAgent;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.getHostName;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.getKeyFromKeyFile;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.inputStreamToString;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.trimString;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.unmaskString;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

/**
 * This class is responsible for handling the submission of all notifications for a particular alert. Supported
 * notifications include Email, Slack and OpsGenie.
 */
@Log4j2
@Service
public class AlertSubmissionService {

    /**
     * Used only in agent mode, where submitAlert and resolveAlert pass the alert to this DAO
     * instead of looking up notifications.
     */
    @Autowired
    AlertDAO alertDao;

    /**
     * Supplies, for a given alert, the notification configurations that submitAlert and
     * resolveAlert filter and dispatch; it is not consulted in agent mode.
     */
    @Autowired
    NotificationDAO notificationDao;

    /**
     * Holds alerts whose resolution could not be delivered; being static, it is shared by every
     * instance of the service. Capacity is 128, and once full ArrayBlockingQueue.add throws
     * IllegalStateException rather than waiting for space.
     */
    public static BlockingQueue<AlertDTO> failedResolveAlerts = new ArrayBlockingQueue<>(128);

    /**
     * One factory, built with no configuration, creates every JSON object and array builder in
     * this class; the builders themselves are created per call, so only the factory is shared.
     */
    static JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

    /**
     * One client shared by both AlertsApi senders; its base path and API key are overwritten from
     * each notification's config before each request, so the values left on it belong to the last
     * notification handled.
     */
    AlertsApi alertCentral;

    /**
     * Creates the AlertsApi client once so both the send and resolve paths reuse the same
     * instance.
     */
    public AlertSubmissionService() {
        alertCentral = new AlertsApi();
    }

    /**
     * Handles at most one queued alert per run. An alert is retried only while its count is below
     * 10, and resolveAlert raises the count and re-queues it on each failure. So an alert first
     * failing at count 0 gets its original attempt plus nine retries, and the poll that finds it
     * at 10 drops it. A retry re-sends to every matching notification, not only the one that
     * failed.
     */
    @Scheduled(fixedRate = 10000)
    public void retryFailedResolvedAlerts() throws Exception {

        // Retry one failed resolve alert every 10 seconds
        log.info("Failed resolved alert queue depth: {}", failedResolveAlerts.size());

        // poll returns null when the queue is empty, which the nonNull check below turns into a
        // run that does nothing.
        AlertDTO alert = failedResolveAlerts.poll();

        // An alert polled with 10 or more retries has already been removed by poll and is not put
        // back, so it is discarded here.
        if (Objects.nonNull(alert) && alert.getRetries() < 10) {

            resolveAlert(alert);

        }

    }

    /**
     * This method will be called by client code in order to begin alert submission processing.
     *
     * @param alert The configuration for the alert
     */
    public void submitAlert(AlertDTO alert) {

        // This outer catch only sees failures from the agent relay or from the notification
        // lookup; per-notification failures are caught inside the loop so one failing channel does
        // not stop the rest.
        try {

            // If running as an agent then relay the alert to the hub
            if (isAgent){

                alertDao.submitAlert(alert);

            } else {

                // Notifications are tried in the order the DAO returns them; an empty list means
                // no channel is contacted and nothing is logged.
                List<NotificationDTO> notifications = notificationDao.getNotificationsForAlert(alert);

                for (NotificationDTO notification : notifications) {

                    // The filter reduces to (not repeat or repeatNotifications) and (not
                    // preAlertWarning or preAlertWarnings). For example, a repeat alert that is
                    // not a pre-alert warning reaches a notification only if that notification
                    // accepts repeats, while a first-time ordinary alert passes for every
                    // notification.
                    if ((!alert.getRepeat()||(alert.getRepeat()&&notification.getRepeatNotifications()))&&
                            (!alert.getPreAlertWarning()||(alert.getPreAlertWarning()&&notification.getPreAlertWarnings()))){

                        // Types without a case here are skipped silently. Exceptions from a sender
                        // are logged under the notification's name and the loop carries on. The
                        // email, OpsGenie and AlertsApi senders catch their own errors, so their
                        // failures never arrive here, while the Slack, PagerDuty, Discord and
                        // webhook senders let theirs through.
                        try { switch (notification.getType()) {

                            // Email goes through sendEmailAlert, whose helper
                            // sendSingleCheckAlertEmail logs and swallows any sending error.
                            case EMAIL_ALERT -> sendEmailAlert(notification, alert);

                            case SLACK_MESSAGE -> sendSlackAlert(notification, alert);

                            case OPSGENIE_ALERT -> submitOpsGenieAlert(notification, alert);

                            case ALERTCENTRAL_ALERT -> submitAlertCentralAlert(notification, alert);

                            case PAGERDUTY_ALERT -> sendPageDutyAlert(notification, alert);

                            case DISCORD_MESSAGE -> sendDiscordAlert(notification, alert);

                            case GENERIC_WEBHOOK -> submitGenericWebhookAlert(notification, alert);

                        } } catch (Exception e) {
                            log.error("Notification " + notification.getName() + " failed to be delivered: " + e.getMessage(), e);
                        }

                    }

                }

            }

        } catch (Exception e) {

            log.error("One or more notifications failed to be delivered: " + e.getMessage(), e);

        }

    }

    /**
     * This method will be called by client code in order to resolve an alert.
     *
     * @param alert The alert to be resolved.
     */
    public void resolveAlert(AlertDTO alert) throws Exception {

        // If running as an agent then relay the resolved alert to the hub
        if (isAgent){

            // Nothing is queued for retry on this path: an exception from AlertDAO propagates to
            // the caller, and when the caller is the scheduled retry task the alert has already
            // been taken off the queue.
            alertDao.resolveAlert(alert);

        } else {

            // Keeps only the most recent exception; earlier ones are overwritten, but any single
            // failure is enough to send the whole alert back for retry.
            Exception failure = null;

            try {

                List<NotificationDTO> notifications = notificationDao.getNotificationsForAlert(alert);

                for (NotificationDTO notification : notifications) {

                    // Only notifications that opt into resolved messages are considered, and
                    // pre-alert warnings additionally need the notification's pre-alert opt-in;
                    // unlike submitAlert, the repeat flag is not checked.
                    if (notification.getSendResolved()&&
                            (!alert.getPreAlertWarning()||(alert.getPreAlertWarning()&&notification.getPreAlertWarnings()))){

                        // EMAIL_ALERT has no case, so email notifications never receive a resolved
                        // message. Catching per notification lets the remaining channels still be
                        // tried before the saved failure is rethrown.
                        try { switch (notification.getType()) {

                            // sendOpsGenieResolved catches its own errors and only logs non-202
                            // replies, so an OpsGenie failure never triggers a retry; the
                            // PagerDuty and Discord resolvers likewise only log unexpected status
                            // codes.
                            case OPSGENIE_ALERT -> sendOpsGenieResolved(notification, alert);

                            case SLACK_MESSAGE -> sendSlackResolved(notification, alert);

                            // resolveAlertCentralAlert does not catch, so a client error, or a
                            // null correlation id, causes the alert to be queued for retry.
                            case ALERTCENTRAL_ALERT -> resolveAlertCentralAlert(notification, alert);

                            case PAGERDUTY_ALERT -> sendPagerDutyResolved(notification, alert);

                            case DISCORD_MESSAGE -> sendDiscordResolved(notification, alert);

                            // The webhook resolver reads the response body, and
                            // HttpURLConnection.getInputStream throws IOException for 4xx and 5xx
                            // statuses, so those statuses reach this catch and queue a retry.
                            case GENERIC_WEBHOOK -> submitGenericWebhookResolved(notification, alert);

                        } } catch (Exception e) { failure = e; }

                    }

                }

                // Rethrowing only after the loop means every notification gets its attempt first,
                // and then a failure from any of them routes into the retry handling below.
                if (Objects.nonNull(failure)) throw failure;

            } catch (Exception e) {

                log.error("Failed to send resolved notification: {}", e.getMessage(), e);
                // The count is raised before queueing so retryFailedResolvedAlerts can stop at 10;
                // the same AlertDTO object is queued, carrying all its other fields along.
                alert.setRetries(alert.getRetries() + 1);
                failedResolveAlerts.add(alert);

            }

        }

    }

    /**
     * Submits an alert to an instance of AlertCentral
     *
     * @param notification Notification details
     * @param alert The new alert
     */
    private void submitAlertCentralAlert(NotificationDTO notification, AlertDTO alert) {

        // Everything is wrapped so any failure here is logged and never reaches submitAlert's
        // per-notification catch.
        try {

            // Points the shared client at this notification's server and key, chained so both are
            // set before the request below.
            alertCentral.getApiClient().setBasePath(notification.getConfig().getAlertCentralUrl()).setApiKey(notification.getConfig().getAlertCentralKey());

            List<ExternalAlertAttributes> attributes = new ArrayList<>();
            // The alert message becomes the alert body; title, severity and the attribute list are
            // set after the optional check details.
            ExternalAlert externalAlert = new ExternalAlert().message(alert.getMessage());

            // Without a check the alert goes out with an empty attribute list and no reference,
            // even when a correlation id is present.
            if (Objects.nonNull(alert.getCheck())) {

                attributes.add(new ExternalAlertAttributes().name("Check").text(alert.getCheck().getName()));
                attributes.add(new ExternalAlertAttributes().name("Hostname").text(alert.getCheck().getHostname()));
                attributes.add(new ExternalAlertAttributes().name("Check Type").text(alert.getCheck().getCheckType().name()));
                attributes.add(new ExternalAlertAttributes().name("Check Group").text(alert.getCheck().getCheckGroup().getName()));
                attributes.add(new ExternalAlertAttributes().name("Dashboard Group").text(alert.getCheck().getCheckGroup().getDashboardGroup().getName()));

                if (alert.getCheck().getCheckType().equals(CheckType.URL)) {

                    // For URL checks the checkUrl attribute's value is added; it is cast to
                    // String, so any other value type throws ClassCastException, which the outer
                    // catch logs.
                    attributes.add(new ExternalAlertAttributes().name("URL").text((String) alert.getCheck().getCheckAttributeByName("checkUrl").getValue()));

                }

                if (Objects.nonNull(alert.getCorrelationId())) {

                    // The correlation id becomes the external reference that
                    // resolveAlertCentralAlert later sends to close the same alert.
                    externalAlert.setReference(alert.getCorrelationId().toString());

                }

            }

            // Severity is mapped by enum constant name, so each AlertSeverity name must be a value
            // that Severity.fromValue recognises.
            externalAlert.setSeverity(Severity.fromValue(alert.getAlertSeverity().name()));
            externalAlert.setTitle(alert.getTitle());
            externalAlert.setAttributes(attributes);

            // The key is passed again as a call argument in addition to the client-level API key
            // set above.
            alertCentral.newAlert(externalAlert, notification.getConfig().getAlertCentralKey());

        } catch (Exception e) {

            log.error("Failed to sent alert to AlertCentral: " + e.getMessage(), e);

        }

    }

    /**
     * Sets an AlertCentral alert to resolved.
     *
     * @param notification Notification details
     * @param alert The existing alert
     */
    private void resolveAlertCentralAlert(NotificationDTO notification, AlertDTO alert) throws Exception {

        // Unlike submitAlertCentralAlert this method does not catch, so any error reaches
        // resolveAlert and puts the alert on the retry queue.
        alertCentral.getApiClient().setBasePath(notification.getConfig().getAlertCentralUrl());
        alertCentral.getApiClient().setApiKey(notification.getConfig().getAlertCentralKey());

        List<ExternalAlertAttributes> attributes = new ArrayList<>();
        // Only the reference is sent to identify the alert; it must equal the correlation id used
        // when the alert was raised, and a null correlation id throws NullPointerException here.
        ExternalAlert externalAlert = new ExternalAlert().reference(alert.getCorrelationId().toString());

        alertCentral.resolveAlert(externalAlert, notification.getConfig().getAlertCentralKey());

    }

    /**
     * Submits an alert to the OpsGenie API in order to produce a ticket within the OpsGenie tool.
     *
     * @param notification Notification details
     * @param alert The new alert
     */
    private void submitOpsGenieAlert(NotificationDTO notification, AlertDTO alert) {

        try {

            if (isNull(notification.getConfig().getOpsGenieKey())) {

                log.error("Unable to send alert to OpsGenie as no check was given.");

            }

            // Set up the HTTP connection
            URL opsGenieUrl = new URL(notification.getConfig().getOpsGenieUrl() + "/v2/alerts");
            // openConnection does not contact the server yet; the request goes out when the output
            // stream is opened and written below.
            HttpURLConnection httpConnection = (HttpURLConnection) opsGenieUrl.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            // The API authenticates with the GenieKey scheme followed by the key from the
            // notification config.
            httpConnection.setRequestProperty("Authorization", "GenieKey " + notification.getConfig().getOpsGenieKey());
            httpConnection.setDoOutput(true);
            // Only the read timeout is set, at 30 seconds; the connect timeout stays at the
            // HttpURLConnection default.
            httpConnection.setReadTimeout(30000);

            // Create the body for the HTTP request
            String message = "Check: " + alert.getCheck().getName() + "\n"
                    + "Dashboard Group: " + alert.getCheck().getCheckGroup().getDashboardGroup().getName() + "\n"
                    + "Check Group: " + alert.getCheck().getCheckGroup().getName()
                    + getCheckSpecificMessageAttributes(alert) + "\n\n"
                    + alert.getMessage();

            // Set up the JSON object to be used as the HTTP body
            JsonObjectBuilder jsonDetails = jsonFactory.createObjectBuilder();
            // Tags are single strings made of a label and a value; each value passes through
            // trimString with its own limit before the label is prefixed.
            JsonArrayBuilder jsonTags = jsonFactory.createArrayBuilder();
            // The correlation id becomes the alias that sendOpsGenieResolved later uses with
            // identifierType=alias to close this alert. WARNING alerts take the configured warning
            // priority and every other severity takes the alert priority. A null check or
            // correlation id throws here and is logged by the catch below.
            JsonObjectBuilder jsonAlert = jsonFactory.createObjectBuilder()
                    .add("description", message)
                    .add("entity", alert.getCheck().getHostname())
                    .add("alias", alert.getCorrelationId().toString())
                    .add("message", "[EndPoint Monitor] " + alert.getTitle())
                    .add("priority", alert.getAlertSeverity().equals(AlertSeverity.WARNING)?notification.getConfig().getOpsGenieWarningPriority().name():
                            notification.getConfig().getOpsGenieAlertPriority().name());

            jsonTags.add("Check: " + trimString(alert.getCheck().getName(), 0, 43));
            jsonTags.add("Host: " + trimString(alert.getCheck().getHostname(), 0, 44));
            jsonTags.add("Check Group: " + trimString(alert.getCheck().getCheckGroup().getName(), 0, 43));
            jsonTags.add("Dashboard Group: " + trimString(alert.getCheck().getCheckGroup().getDashboardGroup().getName(), 0, 41));

            // details repeats the same four values untrimmed, as key-value pairs.
            jsonDetails.add("Check", alert.getCheck().getName());
            jsonDetails.add("Host", alert.getCheck().getHostname());
            jsonDetails.add("Check Group", alert.getCheck().getCheckGroup().getName());
            jsonDetails.add("Dashboard Group", alert.getCheck().getCheckGroup().getDashboardGroup().getName());

            jsonAlert.add("tags", jsonTags);
            jsonAlert.add("details", jsonDetails);

            // Submit the request
            DataOutputStream httpRequestWriter = new DataOutputStream(httpConnection.getOutputStream());
            httpRequestWriter.writeBytes(jsonAlert.build().toString());
            httpRequestWriter.flush();

            // Closing the stream completes the request body; getResponseCode then waits for the
            // reply, up to the 30 second read timeout.
            httpRequestWriter.close();

            // Verify the response from the API
            if (httpConnection.getResponseCode() != 202) {

                // Only 202 counts as success; other statuses, including other 2xx codes, are
                // logged but not thrown. getResponseMessage supplies the HTTP status text.
                log.error("Failed to submit alert to OpsGenie: The OpsGenie API returned a HTTP "
                        + httpConnection.getResponseCode() + " status. Response body was:\n" + httpConnection.getResponseMessage());

            } else {

                log.debug("Alert successfully submitted to OpsGenie.");

            }

        } catch (Exception e) {

            log.error("An unexpected error occurred when attempting to submit alert to OpsGenie. The error was: " + e.getMessage() + ".", e);

        }

    }

    /**
     * Calls the OpsGenie API in order to set a ticket to resolved status.
     *
     * @param notification Notification details
     * @param alert Alert being resolved
     */
    private void sendOpsGenieResolved(NotificationDTO notification, AlertDTO alert) {

        try {

            // Establish HTTP connection
            URL opsGenieUrl = new URL(notification.getConfig().getOpsGenieUrl() + "/v2/alerts/" + alert.getCorrelationId().toString() + "/close?identifierType=alias");
            // The close call addresses the alert by the alias set at creation, its correlation id;
            // a null id throws before any request is made and is logged by the catch.
            HttpURLConnection httpConnection = (HttpURLConnection) opsGenieUrl.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Authorization", "GenieKey " + notification.getConfig().getOpsGenieKey());
            httpConnection.setDoOutput(true);
            httpConnection.setReadTimeout(30000);

            // Submit the request
            DataOutputStream httpRequestWriter = new DataOutputStream(httpConnection.getOutputStream());
            // The close endpoint is sent an empty JSON object as its body.
            httpRequestWriter.writeBytes("{}");
            httpRequestWriter.flush();

            httpRequestWriter.close();

            // Verify the response from the API
            if (httpConnection.getResponseCode() != 202) {

                // As with creation, only 202 counts as success and other statuses are only logged,
                // so resolveAlert never retries an OpsGenie close.
                log.error("Failed to close alert to OpsGenie: The OpsGenie API returned a HTTP "
                        + httpConnection.getResponseCode() + " status. Response body was:\n" + httpConnection.getResponseMessage());

            } else {

                log.debug("Alert successfully closed in OpsGenie.");

            }

        } catch (Exception e) {

            log.error("The following error occurred when attempting to set OpsGenie ticket to resolved: " + e.getMessage(), e);

        }

    }

    /**
     * Creates an appropriate block of text which details attributes specific to the type of check being run.
     * @param alert The alert being processed
     * @return A string containing the additional details
     */
    private static String getCheckSpecificMessageAttributes(AlertDTO alert) {

        try {

            // All three must be present even though each check type reads only one of the two
            // results; if any is missing the extra block is empty.
            if (isNull(alert.getCheckResult()) || Objects.isNull(alert.getJourneyCheckResult()) || Objects.isNull(alert.getCheck()))
                return "";

            // Check types other than URL and WEB_JOURNEY fall out of the switch and get an empty
            // string. For example, a URL check whose last URL was u yields a newline followed by
            // URL: u, which the OpsGenie description places after the check group line.
            switch (alert.getCheck().getCheckType()) {

                case URL -> {

                    return "\n" + "URL: " + alert.getCheckResult().getLastUrl();

                }

                case WEB_JOURNEY -> {

                    return "\n" + "URL: " + alert.getJourneyCheckResult().getLastUrl();

                }

            }

            return "";

        } catch (Exception e) {

            // An error here only drops the extra line; the caller still builds its message.
            log.error("The following exception was thrown when attempting to add additional information to an alert: " + e.getMessage(), e);
            return "";

        }

    }

    /**
     * Accepts alert details and constructs an appropriate notification message to send via email.
     *
     * @param notification Notification details
     * @param alert Alert being triggered
     */
    private void sendEmailAlert(NotificationDTO notification, AlertDTO alert) {

        // Web journey checks keep their result in the journey field, so it is passed in place of
        // the ordinary check result; the check must be non-null for either branch.
        if (alert.getCheck().getCheckType().equals(CheckType.WEB_JOURNEY)) {

            sendSingleCheckAlertEmail(notification,
                    alert.getCheck(),
                    alert.getJourneyCheckResult(),
                    alert.getAttachments());

        } else {

            sendSingleCheckAlertEmail(notification, alert.getCheck(), alert.getCheckResult(), alert.getAttachments());

        }


    }

    /**
     * This method builds the list of failed checks which is passed to the sendAlertEmailNew method.
     *
     * @param notification Notification details
     * @param check The check which failed
     * @param checkResult The output from the failed check
     * @param attachments Any attachments to send with the email
     */
    private void sendSingleCheckAlertEmail(NotificationDTO notification, CheckDTO check, CheckResultDTO checkResult, List<File> attachments) {

        try {

            // The email builder takes a list of maps, so the single failed check is wrapped as a
            // one-entry map inside a one-element list.
            List<Map<CheckDTO, CheckResultDTO>> failedCheckList = new ArrayList<>(1);
            Map<CheckDTO, CheckResultDTO> failedCheck = new HashMap<>(1);

            failedCheck.put(check, checkResult);
            failedCheckList.add(failedCheck);

            sendAlertEmailNew(notification, failedCheckList, attachments);

        } catch (Exception e) {

            // Failures are logged here and not rethrown, so submitAlert never sees email errors.
            log.error("Failed to send alert email for check " + check.getName() + " (" + check.getId() + ").", e);

        }

    }

    /**
     * Constructs the email body and subject and sends the email to each recipient.
     * @param notification Notification details
     * @param failedChecks Map of failed checks
     * @param attachments Any attachments to send with the email
     */
    private void sendAlertEmailNew(NotificationDTO notification, List<Map<CheckDTO, CheckResultDTO>> failedChecks, List<File> attachments) throws Exception {

        // Check to see if there are any recipients to send to
        if (notification.getConfig().getEmailAddresses().size() > 0) {

            // Configure mail session properties for email sending
            Properties props = new Properties();
            // Stays empty when no SMTP user is set; it is reused below when the authenticated
            // transport connects.
            String password = "";
            props.setProperty("mail.smtp.starttls.enable", getSmtpTlsEnabled() ? "true" : "false");
            props.setProperty("mail.smtp.host", getSmtpHost());
            props.setProperty("mail.smtp.port", getSmtpPort().toString());
            props.setProperty("mail.mime.address.strict", "false");

            // Check if user name and password has been set
            if (nonNull(getSmtpUser()) && !getSmtpUser().isEmpty()) {

                // The stored SMTP password is unmasked with the key named globalConfigKey from the
                // configured key file, and only when a user is configured.
                password = unmaskString(getSmtpPassword(),
                        getKeyFromKeyFile(getKeyFile(),
                                "globalConfigKey"));

                props.setProperty("mail.smtp.user", getSmtpUser());
                props.setProperty("mail.smtp.password", password);
                // mail.smtp.auth makes the SMTP transport authenticate; the credentials are also
                // passed to transport.connect at send time.
                props.setProperty("mail.smtp.auth", "true");

            }

            // Create the email object, add sender and recipients
            Session session = Session.getInstance(props);
            MimeMessage email = new MimeMessage(session);
            // The two-argument InternetAddress pairs the configured from address with a display
            // name.
            email.setFrom(new InternetAddress(getSendEmailFromAddress(), getSendEmailFromName()));

            for (EmailAddressDTO address : notification.getConfig().getEmailAddresses()) {

                // Every address goes on the To line of one message, so recipients see each other;
                // an address InternetAddress cannot parse throws AddressException and stops the
                // whole email.
                email.addRecipient(Message.RecipientType.TO, new InternetAddress(address.getEmailAddress()));

            }

            // Set up required variables
            CheckStatus worstStatus = CheckStatus.OK;
            // LinkedHashMap keeps check groups in the order first seen, so the email lists groups
            // in that order; grouping relies on CheckGroupDTO's equals and hashCode.
            Map<CheckGroupDTO, String> messageGroups = new LinkedHashMap<>();

            // Obtain email template
            InputStream templateFile = new ClassPathResource("templates/checkFailureEmail.template", this.getClass().getClassLoader()).getInputStream();
            // The template is read from the classpath on every send, and its placeholders are
            // filled by plain string replacement below.
            String emailBody = inputStreamToString(templateFile);

            // Collects one label row, heading row and set of check rows per check group.
            String alertMessages = "";

            // write the dashboard group description into the pre-alert message
            emailBody = emailBody.replace("%dashboardGroupMessage%", notification.getConfig().getEmailBodyMessage());

            // Loop round each failed check in the list
            for (Map<CheckDTO, CheckResultDTO> failedCheckMap : failedChecks) {

                // Loop through the map

                for (Map.Entry<CheckDTO, CheckResultDTO> failedCheck : failedCheckMap.entrySet()) {

                    // write the dashboard group name into the pre-alert message
                    emailBody = emailBody.replace("%dashboardGroupName%", escapeHtml(failedCheck.getKey().getCheckGroup().getDashboardGroup().getName()));

                    // Define basic template for the alert message
                    String alertEntry = "<tr>"
                            + "<td style='color: %fontColor%; background-color: %backgroundColor%; width: 100px; text-align: center; vertical-align: middle; font-weight: bold;'>%severity%</td>"
                            + "<td style='width: 300px;'>%checkName%<br />(%checkDescription%)<br />%checkAttributes%</td>"
                            + "<td>%failureMessage%</td>"
                            + "</tr>";

                    // The dashboard group name just above replaces its placeholder on the first
                    // pass only, so the first check's group name is the one shown. Row severity
                    // comes from the check result's status, not the alert severity. %fontColor% is
                    // fixed to black here so the later template-wide replacement cannot reach
                    // rows. Failure reasons are escaped before newlines become <br />, so the
                    // inserted tags stay markup.
                    alertEntry = alertEntry.replace("%severity%", failedCheck.getValue().getCheckStatus().name())
                            .replace("%checkName%", escapeHtml(failedCheck.getKey().getName()))
                            .replace("%checkDescription%", escapeHtml(failedCheck.getKey().getDescription()))
                            .replace("%checkAttributes%", escapeHtml(getEmailCheckAttributes(failedCheck.getKey(), failedCheck.getValue())))
                            .replace("%failureMessage%", escapeHtml(failedCheck.getValue().getConsolidatedFailureReasons()).replace("\n", "<br />"))
                            .replace("%fontColor%", "#000");

                    // Update colour scheme of the alert message depending on severity
                    switch (failedCheck.getValue().getCheckStatus()) {

                        // FAILED always becomes the worst status and WARNING raises it only from
                        // OK; for example WARNING then FAILED ends as FAILED, and FAILED then
                        // WARNING stays FAILED.
                        case FAILED -> {

                            alertEntry = alertEntry.replace("%backgroundColor%", "red");
                            worstStatus = CheckStatus.FAILED;

                        }

                        case WARNING -> {

                            alertEntry = alertEntry.replace("%backgroundColor%", "yellow");

                            if (worstStatus != CheckStatus.FAILED) {

                                worstStatus = CheckStatus.WARNING;

                            }

                        }

                        // OK rows get a green cell but leave worstStatus unchanged; a status with
                        // no case here keeps the literal %backgroundColor% placeholder in its row.
                        case OK -> alertEntry = alertEntry.replace("%backgroundColor%", "green");

                    }

                    // Append alert entry to the group messages map
                    if (messageGroups.containsKey(failedCheck.getKey().getCheckGroup())) {

                        // Rows for a group already seen are appended after its earlier rows, so
                        // checks keep their input order within a group.
                        alertEntry = messageGroups.get(failedCheck.getKey().getCheckGroup()) + alertEntry;

                    }

                    messageGroups.put(failedCheck.getKey().getCheckGroup(), alertEntry);

                }

            }

            // Construct alert message entries from failed checks elements
            for (Map.Entry<CheckGroupDTO, String> checkGroupFailure : messageGroups.entrySet()) {

                // Each group contributes a label row with its escaped name, a column heading row,
                // then its check rows.
                alertMessages += ("<tr>"
                        + "<td style='font-weight: bold; vertical-align: middle;'>Check Group:</td>"
                        + "<td colspan='2'><br />%groupName%<br /><br /></td>"
                        + "</tr>").replace("%groupName%", escapeHtml(checkGroupFailure.getKey().getName()))
                        + "<tr style='font-weight: bold;'><td></td><td>Check</td><td>Failure Reason</td></tr>"
                        + checkGroupFailure.getValue();

            }

            // The template-wide font colour follows the worst status across all rows.
            switch (worstStatus) {

                case FAILED -> emailBody = emailBody.replace("%fontColor%", "red");

                case WARNING -> emailBody = emailBody.replace("%fontColor%", "yellow");

                case OK -> emailBody = emailBody.replace("%fontColor%", "green");

            }

            // Set the email subject
            email.setSubject(notification.getConfig().getEmailSubject().replaceAll("%severity%", worstStatus.name()));

            // Replace merge tags with appropriate values
            emailBody = emailBody.replace("%failureMessages%", alertMessages);
            // Row-level %severity% markers were already replaced when each row was built, so this
            // replacement only affects the template's own markers.
            emailBody = emailBody.replace("%severity%", worstStatus.name());

            // A related multipart holds the HTML body first, then one extra part per attached
            // file.
            MimeMultipart multipart = new MimeMultipart("related");
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setContent(emailBody, "text/html");
            multipart.addBodyPart(messageBodyPart);

            // Attachments
            if (attachments != null) {

                // A null attachment list adds no parts; each file is referenced by absolute path
                // and read when the message is written out.
                for (File attachment : attachments) {

                    BodyPart attachmentBodyPart = new MimeBodyPart();
                    DataSource source = new FileDataSource(attachment.getAbsolutePath());
                    attachmentBodyPart.setDataHandler(new DataHandler(source));
                    attachmentBodyPart.setFileName(attachment.getName());
                    multipart.addBodyPart(attachmentBodyPart);

                }

            }

            email.setContent(multipart);

            // The full HTML body, including check names and failure reasons, is logged at debug
            // level.
            log.debug("Generated alert email body is :: \r\n" + emailBody);

            // Send without authentication when no SMTP user is configured
            if (isNull(getSmtpUser()) || getSmtpUser().isEmpty()) {

                // Without a user, the static Transport.send connects using only the session
                // properties.
                Transport.send(email);

            } else {

                // With a user, an explicit SMTP transport connects with host, user and the
                // unmasked password, then sends to the To list built above.
                Transport transport = session.getTransport("smtp");
                transport.connect(getSmtpHost(), getSmtpUser(), password);
                transport.sendMessage(email, email.getAllRecipients());

                transport.close();

            }

        } else {

            log.warn("No email recipients given to send email alert with. This will be skipped.");

        }

    }

    /**
     * Sends a new message to a slack channel in order to notify users of a failed check.
     *
     * @param notification Notification details
     * @param alert Alert being sent
     */
    private void sendSlackAlert(NotificationDTO notification, AlertDTO alert) throws Exception {

        // Create API objects and variables
        Slack slack = Slack.getInstance();
        // The async client returns without waiting, and the future from chatPostMessage below is
        // not awaited, so errors reported by the Slack API do not reach this method or its caller.
        AsyncMethodsClient client = slack.methodsAsync(notification.getConfig().getSlackToken());
        String color = "#44444";

        // Determine the color for the attachment
        switch (alert.getAlertSeverity()) {

            // ALERT and CRITICAL are red and WARNING is amber; every other severity takes the
            // white default, so the initial value is always replaced.
            case ALERT, CRITICAL -> color = "#FF0000";

            case WARNING -> color = "#FFAA00";

            default -> color = "#FFFFFF";

        }

        // Blocks go in a fixed order: title header, check and host row, check group and dashboard
        // group row, optional channel mention, then the alert message.
        List<LayoutBlock> blocks = new ArrayList<>(5);

        blocks.add(HeaderBlock.builder().text(plainText(alert.getTitle())).build());

        // Check rows are added only when a check is attached; otherwise the message carries just
        // the title, the optional mention and the text.
        if (Objects.nonNull(alert.getCheck())) {

            List<SectionBlock> sections = new ArrayList<>(2);
            List<TextObject> section = Arrays.asList(
                    markdownText("*Check:*\n" + alert.getCheck().getName()),
                    markdownText("*Host:*\n" + alert.getCheck().getHostname()));

            sections.add(SectionBlock.builder().fields(section).build());

            // Append the blocks to the output
            blocks.addAll(sections);

            // A fresh list stops the first row from being added to blocks a second time when the
            // second row is appended.
            sections = new ArrayList<>(2);

            // The second row is added only when the check has a group.
            if (Objects.nonNull(alert.getCheck().getCheckGroup())) {

                // Create second row messages
                section = Arrays.asList(
                        markdownText("*Check Group:*\n" + alert.getCheck().getCheckGroup().getName()),
                        markdownText("*Dashboard Group:*\n" + alert.getCheck().getCheckGroup().getDashboardGroup().getName()));

                sections.add(SectionBlock.builder().fields(section).build());

                // Add second row blocks to the output
                blocks.addAll(sections);

            }

        }

        // The <!channel> markdown mention notifies everyone in the channel and is added only when
        // the notification enables it.
        if (notification.getConfig().getSlackNotifyChannel())
            blocks.add(SectionBlock.builder().text(markdownText("<!channel>")).build());

        // The message is sent as plain text, so Slack markdown inside it is shown literally.
        blocks.add(SectionBlock.builder().text(plainText(alert.getMessage())).build());

        Attachment content = Attachment.builder()
                .color(color)
                .blocks(blocks)
                .build();

        // Create the message
        ChatPostMessageRequest message = ChatPostMessageRequest.builder()
                .channel(notification.getConfig().getSlackChannel())
                .iconUrl("https://monitor-assets.example/assets/endPointMonitor/slack.png")
                .attachments(asAttachments(content))
                .build();

        // Send the message
        client.chatPostMessage(message);

    }

    /**
     * Notifies a Slack channel that a previous failed or warning has now cleared.
     *
     * @param notification Notification details
     * @param alert Alert being resolved
     */
    private void sendSlackResolved(NotificationDTO notification, AlertDTO alert) {

        // Create API objects and variables
        Slack slack = Slack.getInstance();
        // Uses the same async client as sendSlackAlert, and the resolved message is always green
        // whatever the original severity.
        AsyncMethodsClient client = slack.methodsAsync(notification.getConfig().getSlackToken());
        String color = "#00bb00";

        List<LayoutBlock> blocks = new ArrayList<>(5);

        blocks.add(HeaderBlock.builder().text(plainText(alert.getTitle())).build());

        // Layout matches sendSlackAlert except that the last block is fixed cleared text in place
        // of the alert message.
        List<SectionBlock> sections = new ArrayList<>(2);

        List<TextObject> section;

        if (Objects.nonNull(alert.getCheck())) {

            section = Arrays.asList(
                    markdownText("*Check:*\n" + alert.getCheck().getName()),
                    markdownText("*Host:*\n" + alert.getCheck().getHostname()));

            sections.add(SectionBlock.builder().fields(section).build());

            // Append the blocks to the output
            blocks.addAll(sections);

            // Reset for the same reason as in sendSlackAlert, so the check row is not added twice.
            sections = new ArrayList<>(2);

            if (Objects.nonNull(alert.getCheck().getCheckGroup())) {

                // Create second row messages
                section = Arrays.asList(
                        markdownText("*Check Group:*\n" + alert.getCheck().getCheckGroup().getName()),
                        markdownText("*Dashboard Group:*\n" + alert.getCheck().getCheckGroup().getDashboardGroup().getName()));

                sections.add(SectionBlock.builder().fields(section).build());

                // Add second row blocks to the output
                blocks.addAll(sections);

            }

        }

        if (notification.getConfig().getSlackNotifyChannel())
            blocks.add(SectionBlock.builder().text(markdownText("<!channel>")).build());

        blocks.add(SectionBlock.builder().text(plainText("Failures and warnings for this check have now cleared.\nThe last run of this check passed with no issues.")).build());

        Attachment content = Attachment.builder()
                .color(color)
                .blocks(blocks)
                .build();

        // Create the message
        ChatPostMessageRequest message = ChatPostMessageRequest.builder()
                .channel(notification.getConfig().getSlackChannel())
                .iconUrl("https://monitor-assets.example/assets/endPointMonitor/slack.png")
                .attachments(asAttachments(content))
                .build();

        // Send the message
        client.chatPostMessage(message);

    }

    /**
     * Sends a new alert to the PagerDuty events API.
     *
     * @param notification Notification details
     * @param alert Alert being sent
     */
    private void sendPageDutyAlert(NotificationDTO notification, AlertDTO alert) throws Exception {

        // The events endpoint is fixed, so only the routing key in the body selects the receiving
        // service; the cast to HttpsURLConnection relies on the https scheme.
        URL url = new URL("https://events.pagerduty.com/v2/enqueue");
        HttpsURLConnection httpConnection = (HttpsURLConnection) url.openConnection();

        httpConnection.setRequestMethod("POST");
        httpConnection.setRequestProperty("Content-Type", "application/json");
        httpConnection.setDoOutput(true);
        httpConnection.setReadTimeout(30000);

        // Severities other than ALERT, CRITICAL and WARNING stay info; the two configured values
        // are sent by enum constant name.
        String severity = "info";

        switch (alert.getAlertSeverity()) {

            case ALERT, CRITICAL -> severity = notification.getConfig().getPagerDutyAlertSeverity().name();

            case WARNING -> severity = notification.getConfig().getPagerDutyWarningSeverity().name();

        }

        // Custom details grow with what is present: check fields need a check, the group name a
        // check group, the dashboard name a dashboard group, and the message is always added.
        JsonObjectBuilder customDetails = jsonFactory.createObjectBuilder();

        if (Objects.nonNull(alert.getCheck())) {

            customDetails.add("Check", alert.getCheck().getName());
            customDetails.add("Check Type", alert.getCheck().getCheckType().name());
            customDetails.add("Hostname", alert.getCheck().getHostname());

            if (Objects.nonNull(alert.getCheck().getCheckGroup())) {

                customDetails.add("Check Group", alert.getCheck().getCheckGroup().getName());

                if (Objects.nonNull(alert.getCheck().getCheckGroup().getDashboardGroup())) {

                    customDetails.add("Dashboard Group", alert.getCheck().getCheckGroup().getDashboardGroup().getName());

                }

            }

        }

        customDetails.add("Message", alert.getMessage());

        // The entity is this monitor's own host from getHostName, not the check's hostname, which
        // goes into custom details.
        JsonObjectBuilder jsonAlert = jsonFactory.createObjectBuilder().add("routing_key", notification.getConfig().getPagerDutyIntegrationKey())
                .add("event_action", "trigger")
                .add("payload",
                        jsonFactory.createObjectBuilder()
                                .add("summary", alert.getTitle())
                                .add("entity", getHostName())
                                .add("severity", severity)
                                .add("source", "EndPoint Monitor")
                                .add("custom_details", customDetails));

        // The correlation id doubles as the dedup key that sendPagerDutyResolved later sends with
        // resolve; it is included only when both a check and a correlation id exist.
        if (Objects.nonNull(alert.getCheck()) && Objects.nonNull(alert.getCorrelationId())) {

            jsonAlert.add("dedup_key", alert.getCorrelationId().toString());

        }

        // Submit the request
        DataOutputStream httpRequestWriter = new DataOutputStream(httpConnection.getOutputStream());
        httpRequestWriter.writeBytes(jsonAlert.build().toString());
        httpRequestWriter.flush();

        httpRequestWriter.close();

        // Verify the response from the API
        if (httpConnection.getResponseCode() != 202) {

            // Only 202 counts as success; other statuses are logged without throwing, so
            // submitAlert's catch does not see them.
            log.error("Failed to submit alert to PagerDuty: The PagerDuty API returned a HTTP "
                    + httpConnection.getResponseCode() + " status. Response body was:\n" + httpConnection.getResponseMessage());

        } else {

            log.debug("Alert successfully submitted to PagerDuty.");

        }

    }

    /**
     * Marks a previously sent alert as resolved.
     *
     * @param notification Notification details
     * @param alert Alert being resolved
     */
    private void sendPagerDutyResolved(NotificationDTO notification, AlertDTO alert) throws Exception {

        // A resolve names the event it closes by its dedup key, so without a correlation id there
        // is nothing to send.
        if (Objects.isNull(alert.getCorrelationId())) return;

        // Severity is worked out the same way as for the trigger, so the resolve payload carries a
        // matching value.
        String severity = "info";

        switch (alert.getAlertSeverity()) {

            case ALERT, CRITICAL -> severity = notification.getConfig().getPagerDutyAlertSeverity().name();

            case WARNING -> severity = notification.getConfig().getPagerDutyWarningSeverity().name();

        }

        URL url = new URL("https://events.pagerduty.com/v2/enqueue");
        HttpsURLConnection httpConnection = (HttpsURLConnection) url.openConnection();

        httpConnection.setRequestMethod("POST");
        httpConnection.setRequestProperty("Content-Type", "application/json");
        httpConnection.setDoOutput(true);
        httpConnection.setReadTimeout(30000);

        JsonObjectBuilder jsonAlert = jsonFactory.createObjectBuilder().add("routing_key", notification.getConfig().getPagerDutyIntegrationKey())
                .add("event_action", "resolve")
                .add("dedup_key", alert.getCorrelationId().toString())
                .add("payload",
                        jsonFactory.createObjectBuilder()
                                .add("summary", alert.getTitle())
                                .add("entity", getHostName())
                                .add("severity", severity)
                                .add("source", "EndPoint Monitor"));

        // Submit the request
        DataOutputStream httpRequestWriter = new DataOutputStream(httpConnection.getOutputStream());
        httpRequestWriter.writeBytes(jsonAlert.build().toString());
        httpRequestWriter.flush();

        httpRequestWriter.close();

        // Verify the response from the API
        if (httpConnection.getResponseCode() != 202) {

            // A non-202 reply is only logged, so resolveAlert does not retry it; connection and
            // I/O exceptions do propagate and do cause a retry.
            log.error("Failed to resolve PagerDuty alert: The PagerDuty API returned a HTTP "
                    + httpConnection.getResponseCode() + " status.");

        } else {

            log.debug("Alert successfully resolved with PagerDuty.");

        }

    }

    /**
     * Sends an alert to a Discord channel.
     *
     * @param notification Notification details
     * @param alert The new alert
     */
    private void sendDiscordAlert(NotificationDTO notification, AlertDTO alert) throws Exception {

        // The whole webhook URL comes from the notification config; no path is appended.
        URL url = new URL(notification.getConfig().getDiscordWebhookUrl());
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();

        httpConnection.setRequestMethod("POST");
        httpConnection.setRequestProperty("Content-Type", "application/json");
        httpConnection.setDoOutput(true);
        httpConnection.setReadTimeout(30000);

        // ALERT and CRITICAL get :exclamation:, WARNING gets :warning:, and any other severity
        // keeps the information icon.
        String icon =":information_source:";

        switch(alert.getAlertSeverity()) {

            case ALERT, CRITICAL -> icon = ":exclamation:";

            case WARNING -> icon = ":warning:";

        }

        JsonObjectBuilder message = jsonFactory.createObjectBuilder();
        // The content is icon, bold prefix and check name, a blank line, then the message; for
        // example a WARNING for a check named web gives :warning: **Check Warning: web** followed
        // by the message. A check must be attached.
        message.add("username", "EndPoint Monitor")
                .add("content", icon + " **" + (
                        alert.getAlertSeverity().equals(AlertSeverity.WARNING) ? "Check Warning: " : "Failed Check: ")
                        + alert.getCheck().getName() + "**\n\n" + alert.getMessage())
                .add("avatar_url", "https://monitor-assets.example/assets/endPointMonitor/slack.png");

        // Submit the request
        DataOutputStream httpRequestWriter = new DataOutputStream(httpConnection.getOutputStream());
        httpRequestWriter.writeBytes(message.build().toString());
        httpRequestWriter.flush();

        httpRequestWriter.close();

        // Verify the response from the API
        if (httpConnection.getResponseCode() != 204) {

            // Only 204 counts as success; other statuses are logged, not thrown.
            log.error("Failed to submit alert to Discord: The Discord API returned a HTTP "
                    + httpConnection.getResponseCode() + " status. Response body was:\n" + httpConnection.getResponseMessage());

        } else {

            log.debug("Alert successfully submitted to Discord.");

        }

    }

    /**
     * Sends a message to a Discord channel indicating that a warning has now cleared.
     *
     * @param notification Notification details
     * @param alert The resolved alert
     */
    private void sendDiscordResolved(NotificationDTO notification, AlertDTO alert) throws Exception {

        URL url = new URL(notification.getConfig().getDiscordWebhookUrl());
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();

        httpConnection.setRequestMethod("POST");
        httpConnection.setRequestProperty("Content-Type", "application/json");
        httpConnection.setDoOutput(true);
        httpConnection.setReadTimeout(30000);

        // Uses the alert title rather than the check name, so this message can be built for alerts
        // without a check.
        String icon =":white_check_mark:";

        JsonObjectBuilder message = jsonFactory.createObjectBuilder();
        message.add("username", "EndPoint Monitor")
                .add("content", icon + " **" + alert.getTitle() + "**\n\nFailures and warnings for this check have now cleared. The last run of this check passed with no issues.")
                .add("avatar_url", "https://monitor-assets.example/assets/endPointMonitor/slack.png");

        // Submit the request
        DataOutputStream httpRequestWriter = new DataOutputStream(httpConnection.getOutputStream());
        httpRequestWriter.writeBytes(message.build().toString());
        httpRequestWriter.flush();

        httpRequestWriter.close();

        // Verify the response from the API
        if (httpConnection.getResponseCode() != 204) {

            log.error("Failed to submit alert to Discord: The Discord API returned a HTTP "
                    + httpConnection.getResponseCode() + " status. Response body was:\n" + httpConnection.getResponseMessage());

        } else {

            log.debug("Alert successfully submitted to Discord.");

        }

    }

    /**
     * Sends an alert or get request to a generic webhook.
     *
     * @param notification Notification details
     * @param alert The new alert
     */
    private void submitGenericWebhookAlert(NotificationDTO notification, AlertDTO alert) throws Exception {

        // Set up the HTTP connection
        URL url = new URL(notification.getConfig().getGenericWebhookUrl());
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        // The method is whatever string the config holds; setRequestMethod throws
        // ProtocolException for names HttpURLConnection does not support.
        httpConnection.setRequestMethod(notification.getConfig().getGenericWebhookMethod());
        httpConnection.setDoOutput(true);
        httpConnection.setReadTimeout(30000);

        // Headers are set in list order, and setRequestProperty replaces an earlier value with the
        // same name, so the last duplicate wins; no Content-Type is added unless configured.
        notification.getConfig().getGenericWebhookHeaders().forEach(header -> {

            httpConnection.setRequestProperty(header.getName(), header.getValue());

        });

        // Create the body for the HTTP request
        String body = notification.getConfig().getGenericWebhookBody();
        // Placeholders are filled by plain string replacement. Text values go through escapeJson,
        // which adds no quotes, so the template must supply them. For example, a title of Disk "C"
        // full is inserted as Disk \"C\" full inside the template's own quotes.
        body = body.replace("%severity%", alert.getAlertSeverity().name());
        body = body.replace("%title%", escapeJson(alert.getTitle()));
        body = body.replace("%message%", escapeJson(alert.getMessage()));
        body = body.replace("%check%", (nonNull(alert.getCheck()) ? escapeJson(alert.getCheck().getName()) : ""));
        body = body.replace("%checkType%", (nonNull(alert.getCheck()) ? alert.getCheck().getCheckType().name() : ""));
        body = body.replace("%hostname%", (nonNull(alert.getCheck()) ? escapeJson(alert.getCheck().getHostname()) : ""));
        // When a check is present the correlation id must be non-null here; without a check the
        // placeholder becomes empty.
        body = body.replace("%correlationId%", (nonNull(alert.getCheck()) ? alert.getCorrelationId().toString() : ""));

        // %checkGroup% and %dashboardGroup% are only replaced inside these branches, so with no
        // check, or no group, the literal placeholders stay in the body.
        if (nonNull(alert.getCheck())) {

            body = body.replace("%checkGroup%", (nonNull(alert.getCheck().getCheckGroup()) ? escapeJson(alert.getCheck().getCheckGroup().getName()) : ""));

            if (nonNull(alert.getCheck().getCheckGroup())) {

                body = body.replace("%dashboardGroup%", (nonNull(alert.getCheck().getCheckGroup().getDashboardGroup()) ? escapeJson(alert.getCheck().getCheckGroup().getDashboardGroup().getName()) : ""));

            }

        }

        log.debug("Generic Webhook Alert Body: " + body);

        // Submit the request
        DataOutputStream httpRequestWriter = new DataOutputStream(httpConnection.getOutputStream());
        httpRequestWriter.writeBytes(body);
        httpRequestWriter.flush();

        httpRequestWriter.close();
        // The body is read before the status is checked; for 4xx and 5xx statuses getInputStream
        // throws IOException, so those reach submitAlert's catch rather than the logging branch
        // below.
        String response = new BufferedReader(
                new InputStreamReader(httpConnection.getInputStream())).lines()
                .collect(Collectors.joining("\n"));

        // Verify the response from the API
        if (httpConnection.getResponseCode() > 299) {

            // Any status above 299 that did not throw is logged together with the response body.
            log.error("Failed to submit alert to generic webhook: The the webhook url returned a HTTP "
                    + httpConnection.getResponseCode() + " status. Response body was:\n" + response);

        } else {

            log.debug("Alert successfully submitted to generic webhook.");
            log.debug("Generic Webhook Notification response body: " + response);

        }

    }

    /**
     * Sends a resolved message to a generic webhook.
     *
     * @param notification Notification details
     * @param alert The resolved alert
     */
    private void submitGenericWebhookResolved(NotificationDTO notification, AlertDTO alert) throws Exception {

        // Set up the HTTP connection
        URL url = new URL(notification.getConfig().getGenericWebhookResolvedUrl());
        // The resolved message has its own URL, method and body template but reuses the alert's
        // header list.
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setRequestMethod(notification.getConfig().getGenericWebhookResolvedMethod());
        httpConnection.setDoOutput(true);
        httpConnection.setReadTimeout(30000);

        notification.getConfig().getGenericWebhookHeaders().forEach(header -> {

            httpConnection.setRequestProperty(header.getName(), header.getValue());

        });

        // Create the body for the HTTP request
        String body = notification.getConfig().getGenericWebhookResolvedBody();
        // Same placeholders in the same order as the alert body, so one template style serves
        // both.
        body = body.replace("%severity%", alert.getAlertSeverity().name());
        body = body.replace("%title%", escapeJson(alert.getTitle()));
        body = body.replace("%message%", escapeJson(alert.getMessage()));
        body = body.replace("%check%", (nonNull(alert.getCheck()) ? escapeJson(alert.getCheck().getName()) : ""));
        body = body.replace("%checkType%", (nonNull(alert.getCheck()) ? alert.getCheck().getCheckType().name() : ""));
        body = body.replace("%hostname%", (nonNull(alert.getCheck()) ? escapeJson(alert.getCheck().getHostname()) : ""));
        body = body.replace("%correlationId%", (nonNull(alert.getCheck()) ? alert.getCorrelationId().toString() : ""));

        if (nonNull(alert.getCheck())) {

            body = body.replace("%checkGroup%", (nonNull(alert.getCheck().getCheckGroup()) ? escapeJson(alert.getCheck().getCheckGroup().getName()) : ""));

            if (nonNull(alert.getCheck().getCheckGroup())) {

                body = body.replace("%dashboardGroup%", (nonNull(alert.getCheck().getCheckGroup().getDashboardGroup()) ? escapeJson(alert.getCheck().getCheckGroup().getDashboardGroup().getName()) : ""));

            }

        }

        log.debug("Generic Webhook Alert Resolved Body: " + body);

        // Submit the request
        DataOutputStream httpRequestWriter = new DataOutputStream(httpConnection.getOutputStream());
        httpRequestWriter.writeBytes(body);
        httpRequestWriter.flush();

        httpRequestWriter.close();
        // As for alerts, 4xx and 5xx statuses make getInputStream throw, which resolveAlert turns
        // into a retry.
        String response = new BufferedReader(
                new InputStreamReader(httpConnection.getInputStream())).lines()
                .collect(Collectors.joining("\n"));

        // Verify the response from the API
        if (httpConnection.getResponseCode() > 299) {

            log.error("Failed to submit alert to generic webhook: The the webhook url returned a HTTP "
                    + httpConnection.getResponseCode() + " status. Response body was:\n" + response);

        } else {

            log.debug("Alert successfully submitted to generic webhook.");
            log.debug("Generic Webhook Notification response body: " + response);

        }

    }

    /**
     * Generates a list of attributes specific to the type of check being run in order to include them in the body of
     * an alert email.
     * @param check The check which failed
     * @param checkResult The output from the failed check
     * @return A string containing the check specific attributes
     */
    private static String escapeHtml(String text) {

        // Null passes through as null rather than an empty string; callers hand the result to
        // String.replace, which throws NullPointerException for a null replacement.
        if (isNull(text)) return null;

        // Capacity starts at the input length because escaping can only lengthen the text.
        StringBuilder escaped = new StringBuilder(text.length());

        // The five characters special in HTML text and quoted attributes become entities, and
        // every other character is copied unchanged; for example a<b & 'c' becomes a&lt;b &amp;
        // &#39;c&#39;.
        for (char c : text.toCharArray()) {

            switch (c) {

                case '&' -> escaped.append("&amp;");

                case '<' -> escaped.append("&lt;");

                case '>' -> escaped.append("&gt;");

                case '"' -> escaped.append("&quot;");

                case '\'' -> escaped.append("&#39;");

                default -> escaped.append(c);

            }

        }

        return escaped.toString();

    }

    /**
     * Returns the JSON-escaped content of a string without its surrounding quotes, so templates
     * can place it inside their own quotes; null becomes an empty string.
     */
    private static String escapeJson(String text) {

        if (isNull(text)) return "";

        // Json.createValue serialises the string as a quoted JSON literal with quotes, backslashes
        // and control characters escaped, and dropping the first and last characters removes only
        // the quotes; for example a line break becomes a backslash followed by n.
        String quoted = Json.createValue(text).toString();
        return quoted.substring(1, quoted.length() - 1);

    }

    /**
     * Returns the result's last URL for URL and web journey checks and an empty string for every
     * other type; any exception, such as a null result, also yields an empty string.
     */
    private String getEmailCheckAttributes(CheckDTO check, CheckResultDTO checkResult) {

        try {

            switch (check.getCheckType()) {

                case URL, WEB_JOURNEY -> {

                    return checkResult.getLastUrl();

                }

            }

        } catch (Exception e) {

            // Fall through and return an empty attribute block

        }

        return "";

    }

}
