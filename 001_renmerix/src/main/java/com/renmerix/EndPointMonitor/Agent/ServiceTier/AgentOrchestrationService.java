/*
 * Polls the controller on fixed timers and starts the checks it hands to this agent. When a check
 * cannot be started, or the journey queue cannot be read, it raises WARNING alerts through
 * AlertSubmissionService. runChecks takes the whole scheduled list each cycle. The web and Android
 * journey methods instead pull one check at a time until the shared
 * CheckOrchestrationService.runningChecksCount reaches a limit. All three return early unless the
 * process is an agent outside setup mode, and the journey methods also require the matching host
 * type.
 */
package com.renmerix.EndPointMonitor.Agent.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AlertSeverity;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.DomainTier.ControllerRequests;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckScheduleDTO;
import com.renmerix.EndPointMonitor.ServiceTier.AlertSubmissionService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckExecutionService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckOrchestrationService;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Log4j2
@Service
@EnableScheduling
public class AgentOrchestrationService {

	@Autowired AlertSubmissionService alertService;
	@Autowired CheckExecutionService checkExecutionService;
	@Autowired ControllerRequests controller;
	
	/**
	 * Shared by both journey methods. It is null while fetches succeed, set on the first fetch
	 * failure, reused by later failures so they carry one ID, and cleared when a journey loop ends
	 * without an exception.
	 */
	UUID correlationId = null;

	/**
	 * Runs every 10 seconds. An exception from getScheduledChecks leaves the method without
	 * raising an alert; failures for single checks are caught inside the loop.
	 */
	@Scheduled(fixedRate = 10000)
	public void runChecks() throws Exception {
		
		if (!ApplicationConfiguration.isAgent) return;

		if (ApplicationConfiguration.isSetupEnabled()) {
			log.debug("Setup mode is enabled, not polling for checks to run.");
			return;
		}

		List<CheckScheduleDTO> checks = controller.getScheduledChecks();

		log.info(checks.size() + " scheduled checks to run.");

		checks.forEach(check -> {

			try {
			// The check is marked running on the controller only after runCheck returns, so a
			// check that fails to start is never reported as running. A failure in either call
			// raises an alert, and the loop moves on to the next check.
			checkExecutionService.runCheck(check.getCheck());
			controller.setScheduledCheckRunning(check);
			} catch (Exception e) {
				log.error("An error occurred initiating check {} ({}). The error was: {}", check.getCheck().getName(), check.getCheck().getId(), e.getMessage(), e);
				// Unlike the journey alerts, this one takes the hostname from the scheduled
				// check's host and sets no checkHost or correlationId.
				AlertDTO alert = AlertDTO.builder()
						.alertSeverity(AlertSeverity.WARNING)
						.check(check.getCheck())
						.title("Check Initialisation Warning: " + check.getCheck().getName())
						.message(String.format("A problem occurred initiating a run of check %s on agent %s.\r\n\r\nThe error message was: %s", check.getCheck().getName(), check.getCheckHost().getHostname(), e.getMessage()))
						.repeat(false)
						.build();
				alertService.submitAlert(alert);
			}
		});
	}

	/**
	 * Runs every 5 seconds and only on hosts of type AGENT.
	 */
	@Scheduled(fixedRate = 5000)
	public void runWebJourneyChecks() throws Exception {
		
		if (!ApplicationConfiguration.isAgent || !ApplicationConfiguration.hostType.equals(HostType.AGENT)) return;

		if (ApplicationConfiguration.isSetupEnabled()) {
			log.debug("Setup mode is enabled, not polling for checks to run.");
			return;
		}
		
		try {
			// Keeps fetching while fewer checks are running than this host allows; with a limit of
			// 3 and one check running, at most two checks are fetched and started this cycle.
			while (CheckOrchestrationService.runningChecksCount.get() < ApplicationConfiguration.thisHost.getMaxConcurrentWebJourneyChecks()) {

				CheckScheduleDTO check = controller.getNextWebJourneyCheck();
				
				if (Objects.isNull(check)) {
					log.debug("No Web Journey checks to currently run.");
					break;
				}
	
				try {
				checkExecutionService.runCheck(check.getCheck());
				// The counter goes up only after runCheck returns, so a check that fails to start
				// takes no slot; continue then returns to the limit test for the next fetch.
				CheckOrchestrationService.runningChecksCount.incrementAndGet();
				continue;
				} catch (Exception e) {
					log.error("An error occurred initiating web journey check {} ({}). The error was: {}", check.getCheck().getName(), check.getCheck().getId(), e.getMessage(), e);
					AlertDTO alert = AlertDTO.builder()
							.alertSeverity(AlertSeverity.WARNING)
							.check(check.getCheck())
							.checkHost(ApplicationConfiguration.thisHost)
							.title("Check Initialisation Warning: " + check.getCheck().getName())
							.message(String.format("A problem occurred initiating a run of check %s on agent %s.\r\n\r\nThe error message was: %s", check.getCheck().getName(), ApplicationConfiguration.thisHost.getHostname(), e.getMessage()))
							.repeat(false)
							.build();
					alertService.submitAlert(alert);
				}
				// Reached only after a start failure, ending this cycle so the next attempt waits
				// for the next scheduled run.
				break;
			}
			// Also reached after a start failure or an empty queue. It is skipped when
			// getNextWebJourneyCheck throws, and also when submitAlert in the inner catch throws,
			// which then lands in the outer catch as a fetch failure.
			correlationId = null; //Successfully fetched next Web Journey check so reset correlationId value for next error
		} catch (Exception e) { //Failed to fetch Web journey checks
			log.error("An error occurred fetching web journey checks to run. The error was: {}", e.getMessage(), e);
			// False when an earlier failure in either journey method already set the ID, so the
			// new alert joins that group.
			if (Objects.isNull(correlationId)) {
				correlationId = UUID.randomUUID(); //Generate a new correlation ID for Alert Central for next run - Successive errors will be grouped in Alert Central
			}
			AlertDTO alert = AlertDTO.builder()
					.alertSeverity(AlertSeverity.WARNING)
					.checkHost(ApplicationConfiguration.thisHost)
					.correlationId(correlationId)
					.title("Agent failed to fetch Web Journey checks")
					.message(String.format("A problem occurred when fetching Web Journey checks to run on agent %s.\r\n\r\nThe error message was: %s", ApplicationConfiguration.thisHost.getHostname(), e.getMessage()))
					.repeat(false)
					.build();
			alertService.submitAlert(alert);
			}
	}
	
	/**
	 * Same flow as runWebJourneyChecks, but for hosts of type ANDROID and with a fixed limit of
	 * one running check instead of the host's configured maximum.
	 */
	@Scheduled(fixedRate = 5000)
	public void runAndroidJourneyChecks() throws Exception {
		
		if (!ApplicationConfiguration.isAgent || !ApplicationConfiguration.hostType.equals(HostType.ANDROID)) return;

		if (ApplicationConfiguration.isSetupEnabled()) {
			log.debug("Setup mode is enabled, not polling for checks to run.");
			return;
		}
		
		try {
			// Reads the shared counter, so a new Android journey check is fetched only when that
			// counter is zero.
			while (CheckOrchestrationService.runningChecksCount.get() < 1) {

				CheckScheduleDTO check = controller.getNextAndroidJourneyCheck();
				
				if (Objects.isNull(check)) {
					log.debug("No Android Journey checks to currently run.");
					break;
				}
	
				try {
				checkExecutionService.runCheck(check.getCheck());
				CheckOrchestrationService.runningChecksCount.incrementAndGet();
				continue;
				} catch (Exception e) {
					log.error("An error occurred initiating android journey check {} ({}). The error was: {}", check.getCheck().getName(), check.getCheck().getId(), e.getMessage(), e);
					AlertDTO alert = AlertDTO.builder()
							.alertSeverity(AlertSeverity.WARNING)
							.check(check.getCheck())
							.checkHost(ApplicationConfiguration.thisHost)
							.title("Check Initialisation Warning: " + check.getCheck().getName())
							.message(String.format("A problem occurred initiating a run of check %s on agent %s.\r\n\r\nThe error message was: %s", check.getCheck().getName(), ApplicationConfiguration.thisHost.getHostname(), e.getMessage()))
							.repeat(false)
							.build();
					alertService.submitAlert(alert);
				}
				break;
			}
			correlationId = null; //Successfully fetched next Android Journey check so reset correlationId value for next error
		} catch (Exception e) { //Failed to fetch Android Journey checks
			log.error("An error occurred fetching android journey checks to run. The error was: {}", e.getMessage(), e);
			if (Objects.isNull(correlationId)) {
				correlationId = UUID.randomUUID(); //Generate a new correlation ID for Alert Central for next run - Successive errors will be grouped in Alert Central
			}
			AlertDTO alert = AlertDTO.builder()
					.alertSeverity(AlertSeverity.WARNING)
					.checkHost(ApplicationConfiguration.thisHost)
					.correlationId(correlationId)
					.title("Agent failed to fetch Android Journey checks")
					.message(String.format("A problem occurred when fetching Android Journey checks to run on agent %s.\r\n\r\nThe error message was: %s", ApplicationConfiguration.thisHost.getHostname(), e.getMessage()))
					.repeat(false)
					.build();
			alertService.submitAlert(alert);
			}
	}
}
