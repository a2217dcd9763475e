package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.OpsGeniePriorities;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.PagerDutySeverity;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The settings of a notification, for whichever NotificationType it has. NotificationDAO stores each field as
 * one EPM_NOTIFICATIONCONFIG row (name = field name) and reads the rows back by reflection: besides the two
 * lists (kept in their own tables) every field must be a String, a Boolean or an enum, and no other fields
 * may be added.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotificationConfigDTO {
	// EMAIL_ALERT
	@Builder.Default
	private List<EmailAddressDTO> emailAddresses = new ArrayList<>();
	private String emailSubject;
	private String emailBodyMessage;
	// SLACK_MESSAGE
	private String slackToken;
	private String slackChannel;
	private Boolean slackNotifyChannel;
	// OPSGENIE_ALERT
	private String opsGenieUrl;
	private String opsGenieKey;
	private OpsGeniePriorities opsGenieAlertPriority;
	private OpsGeniePriorities opsGenieWarningPriority;
	// ALERTCENTRAL_ALERT
	private String alertCentralUrl;
	private String alertCentralKey;
	// PAGERDUTY_ALERT
	private String pagerDutyIntegrationKey;
	private PagerDutySeverity pagerDutyAlertSeverity;
	private PagerDutySeverity pagerDutyWarningSeverity;
	// DISCORD_MESSAGE
	private String discordWebhookUrl;
	// GENERIC_WEBHOOK
	private String genericWebhookUrl;
	private String genericWebhookMethod;
	private String genericWebhookBody;
	private String genericWebhookResolvedUrl;
	private String genericWebhookResolvedMethod;
	private String genericWebhookResolvedBody;
	@Builder.Default
	private List<HTTPHeaderDTO> genericWebhookHeaders = new ArrayList<>();
}
