package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AlertSeverity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An alert raised by a check (check and its result) or by a host (checkHost), which AlertSubmissionService
 * sends to every matching notification; an agent relays it to the controller as JSON. The correlationId
 * ties an alert to its repeats and to its resolution.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AlertDTO {
	private AlertSeverity alertSeverity;
	private String title;
	private String message;
	private UUID correlationId;
	private CheckDTO check;
	private CheckHostDTO checkHost;
	private CheckResultDTO checkResult;
	private JourneyCheckResultDTO journeyCheckResult;
	// Files (e.g. screenshots) sent with the alert
	@Builder.Default
	private List<File> attachments = new ArrayList<>();
	// A repeat of an alert that is still open
	@Builder.Default
	private Boolean repeat = false;
	// Raised before the check reached its alert failure count
	@Builder.Default
	private Boolean preAlertWarning = false;
	// Failed attempts to send the resolution
	@Builder.Default
	private Integer retries = 0;
}
