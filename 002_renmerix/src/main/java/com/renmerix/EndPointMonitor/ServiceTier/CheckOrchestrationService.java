/*
 * Queues due checks, runs them on this host, and hands them out to agents, with every step going
 * through the check schedule table. Two timers walk enabled host groups and all check hosts, and
 * add a schedule entry for each check whose frequency has elapsed since it was last scheduled. Two
 * further timers reserve entries for this host, pass them to the execution service and then delete
 * them: one for ordinary checks, and one for web journey checks that is capped by a concurrency
 * limit. Agents use the public methods to pull their reserved work in the same reserve, fetch and
 * remove pattern. Each timer returns straight away on agent hosts, in setup mode, or once running
 * checks has been turned off.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AlertSeverity;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckScheduleDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckScheduleDTO;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class CheckOrchestrationService {

	private static final Logger log = LogManager.getLogger(CheckOrchestrationService.class);

	@Autowired
	AlertSubmissionService alertService;
	@Autowired
	CheckDAO checkDao;
	@Autowired
	CheckExecutionService checkExecutionService;
	@Autowired
	CheckHostDAO checkHostDao;
	@Autowired
	CheckHostGroupDAO hostGroupDao;
	@Autowired
	CheckScheduleDAO checkScheduleDao;
	
	/**
	 * Each id is created on the first failure of its timer and kept for later alerts, so repeated
	 * failures of the same kind share one correlation id; nothing here resets them.
	 */
	UUID correlationId1 = null;
	UUID correlationId2 = null;
	UUID correlationId3 = null;
	
	/**
	 * Counts web journey checks handed to the execution service; this class only increments it and
	 * compares it with the host's concurrency limit.
	 */
	public static final AtomicInteger runningChecksCount = new AtomicInteger();
	
	@Scheduled(fixedRate = 2000, initialDelay = 2000)
	public void scheduleHostGroupChecks() {
		// The three guards are checked in order, so an agent host returns with a debug message
		// even when setup mode or the shutdown flag is also set.
		if(ApplicationConfiguration.isAgent == true) {
			log.debug("scheduleHostGroupChecks() not continuing as this host is configured as an agent.");
			return;
		} else if(ApplicationConfiguration.isSetupEnabled() == true) {
			log.warn("This host is currently in setup mode and will not yet run checks. Disable setup mode in application.properties or through the Setup screen to start running assigned checks.");
			return;
		} else if(ApplicationConfiguration.runChecks == false) {
			log.warn("Running checks on this host is currently disabled, usually due to a shutdown of the application being initiated. The application must be restarted to allow them to continue.");
			return;
		}
		
		try {
			List<CheckHostGroupDTO> hostGroups = hostGroupDao.getEnabledHostGroups();
			for(CheckHostGroupDTO hostGroup : hostGroups) {
				log.debug("Scheduling checks attached to Check Host Group {} ({}).", hostGroup.getName(), hostGroup.getId());
				List<CheckDTO> checks = checkDao.getChecksForHostGroup(hostGroup);
				for(CheckDTO check : checks) {
					// A check is due once its last scheduled time plus its frequency in seconds is
					// in the past; for example, last scheduled at 10:00:00 with frequency 60 is
					// queued on the first pass after 10:01:00.
					if((check.getLastScheduledTime().getTime() + (check.getCheckFrequency()*1000)) < new Date().getTime()) {
						check.setLastCheckTimestamp(new Date());
						// The schedule entry is added only when the DAO reports the update
						// succeeded; on a false result the check is skipped until a later pass.
						if(checkDao.setLastScheduledTime(check)) {
							checkScheduleDao.addCheckSchedule(check);
						}
					}
				}
			}
		} catch(Exception e) {
			// Any failure aborts the rest of this pass, including groups and checks not yet
			// visited; the next timer tick starts over from the full list.
			log.error("Failure when scheduling Host Group checks: {}", e.getMessage(), e);
			if(Objects.isNull(correlationId1)) {
				correlationId1 = UUID.randomUUID();
			}
			AlertDTO alert = AlertDTO.builder()
					.alertSeverity(AlertSeverity.ALERT)
					.title("Failed to Schedule Host Group Checks")
					.correlationId(correlationId1)
					.message("EndPoint Monitor encountered an error when attempting to schedule checks for all host groups. This may be preventing any checks assigned to Host Groups from running. \nThe error was: " + e.getMessage())
					.checkHost(ApplicationConfiguration.thisHost)
					.build();
			alertService.submitAlert(alert);
		}
	}
	
	@Scheduled(fixedRate = 2000, initialDelay = 2000)
	public void scheduleCheckHostChecks() {
		if(ApplicationConfiguration.isAgent == true) {
			log.debug("scheduleCheckHostChecks() not continuing as this host is configured as an agent.");
			return;
		} else if(ApplicationConfiguration.isSetupEnabled() == true) {
			log.warn("This host is currently in setup mode and will not yet run checks. Disable setup mode in application.properties or through the Setup screen to start running assigned checks.");
			return;
		} else if(ApplicationConfiguration.runChecks == false) {
			log.warn("Running checks on this host is currently disabled, usually due to a shutdown of the application being initiated. The application must be restarted to allow them to continue.");
			return;
		}
		
		try {
			// Passes false to getAll, the same flag this method always uses, and then schedules
			// the checks attached directly to each host.
			List<CheckHostDTO> hosts = checkHostDao.getAll(false);
			for(CheckHostDTO host : hosts) {
				List<CheckDTO> checks = checkDao.getChecksForCheckHost(host);
				for(CheckDTO check : checks) {
					if((check.getLastScheduledTime().getTime() + (check.getCheckFrequency()*1000)) < new Date().getTime()) {
						check.setLastCheckTimestamp(new Date());
						if(checkDao.setLastScheduledTime(check)) {
							checkScheduleDao.addCheckSchedule(check);
						}
					}
				}
			}
		} catch(Exception e) {
			log.error("Failure when scheduling Check Host checks: {}", e.getMessage(), e);
			if(Objects.isNull(correlationId2)) {
				correlationId2 = UUID.randomUUID();
			}
			AlertDTO alert = AlertDTO.builder()
					.alertSeverity(AlertSeverity.ALERT)
					.title("Failed to Schedule Checks")
					.correlationId(correlationId2)
					.message("EndPoint Monitor encountered an error when attempting to schedule checks for all check hosts. This may be preventing any checks assigned directly to a Check Host from running. \nThe error was: " + e.getMessage())
					.checkHost(ApplicationConfiguration.thisHost)
					.build();
			alertService.submitAlert(alert);
		}
	}
	
	@Scheduled(fixedRate = 1000, initialDelay = 3000)
	public void runChecks() {
		if(ApplicationConfiguration.isAgent == true) {
			log.debug("runChecks() not continuing as this host is configured as an agent.");
			return;
		} else if(ApplicationConfiguration.isSetupEnabled() == true) {
			log.warn("This host is currently in setup mode and will not yet run checks. Disable setup mode in application.properties or through the Setup screen to start running assigned checks.");
			return;
		} else if(ApplicationConfiguration.runChecks == false) {
			log.warn("Running checks on this host is currently disabled, usually due to a shutdown of the application being initiated. The application must be restarted to allow them to continue.");
			return;
		}
		
		// Loops until no check can be reserved: an entry already reserved for this host is run
		// first, otherwise a new one is reserved from this host's own checks and those of its host
		// groups.
		try {
			Boolean noMoreChecks = false;
			while(noMoreChecks == false) {
				CheckScheduleDTO scheduledCheck = checkScheduleDao.getReservedCheck(ApplicationConfiguration.thisHost, false, false);
				if(Objects.nonNull(scheduledCheck)) {
					// The entry is removed only after runCheck returns, so an exception in
					// runCheck leaves it reserved, and it is picked up again on the next tick.
					checkExecutionService.runCheck(scheduledCheck.getCheck());
					checkScheduleDao.removeScheduleEntry(scheduledCheck);
						
				} else {
					List<CheckHostGroupDTO> hostGroups = hostGroupDao.getHostGroupsForCheckHost(ApplicationConfiguration.thisHost);
					// The reservation time is now, and the two false flags match the
					// getReservedCheck calls, so only ordinary checks are reserved here; the web
					// journey path passes true for the first flag.
					checkScheduleDao.reserveNextCheck(new Date(), ApplicationConfiguration.thisHost, hostGroups, false, false);
					scheduledCheck = checkScheduleDao.getReservedCheck(ApplicationConfiguration.thisHost, false, false);
					// A null read after trying to reserve means nothing more is due, which is the
					// only normal exit from the loop.
					if(Objects.isNull(scheduledCheck)) {
						noMoreChecks = true;
					} else {
						checkExecutionService.runCheck(scheduledCheck.getCheck());
						checkScheduleDao.removeScheduleEntry(scheduledCheck);
					}
				}
			}
		} catch(Exception e) {
			log.error("Failed when attempting to run scheduled checks for this host. The error was: {}", e.getMessage(), e);
			if(Objects.isNull(correlationId3)) {
				correlationId3 = UUID.randomUUID();
			}
			AlertDTO alert = AlertDTO.builder()
					.alertSeverity(AlertSeverity.ALERT)
					.title("Failed to Initiate Scheduled Checks")
					.correlationId(correlationId3)
					.message("EndPoint Monitor encountered an error when attempting initiate scheduled checks to run. \nThe error was: " + e.getMessage())
					.checkHost(ApplicationConfiguration.thisHost)
					.build();
			alertService.submitAlert(alert);
		}
	}
	
	@Scheduled(fixedRate = 3000, initialDelay = 3000)
	public void runWebJourneyChecks() {
		if(ApplicationConfiguration.isAgent == true) {
			log.debug("runWebJourneyChecks() not continuing as this host is configured as an agent.");
			return;
		} else if(ApplicationConfiguration.isSetupEnabled() == true) {
			log.warn("This host is currently in setup mode and will not yet run web journey checks. Disable setup mode in application.properties or through the Setup screen to start running assigned checks.");
			return;
		} else if(ApplicationConfiguration.runChecks == false) {
			log.warn("Running web journey checks on this host is currently disabled, usually due to a shutdown of the application being initiated. The application must be restarted to allow them to continue.");
			return;
		}
		
		// Checking the limit before the loop avoids a schedule lookup at all when the host is
		// already full; the loop condition repeats the test after each start.
		if(runningChecksCount.get() >= ApplicationConfiguration.thisHost.getMaxConcurrentWebJourneyChecks()) {
			log.debug("Host is at web journey check run limit. Will not check for any more to start yet.");
			return;
		}
		
		try {
			Boolean noMoreChecks = false;
			// For example, with a limit of 3 and 2 already counted, at most one more check is
			// started on this tick.
			while(noMoreChecks == false && runningChecksCount.get() < ApplicationConfiguration.thisHost.getMaxConcurrentWebJourneyChecks()) {
				CheckScheduleDTO scheduledCheck = checkScheduleDao.getReservedCheck(ApplicationConfiguration.thisHost, true, false);
				if(Objects.nonNull(scheduledCheck)) {
					checkExecutionService.runCheck(scheduledCheck.getCheck());
					// The counter is raised after runCheck returns and before the entry is
					// removed, so a failure while removing the entry still leaves the check
					// counted.
					runningChecksCount.incrementAndGet();
					checkScheduleDao.removeScheduleEntry(scheduledCheck);
						
				} else {
					List<CheckHostGroupDTO> hostGroups = hostGroupDao.getHostGroupsForCheckHost(ApplicationConfiguration.thisHost);
					checkScheduleDao.reserveNextCheck(new Date(), ApplicationConfiguration.thisHost, hostGroups, true, false);
					scheduledCheck = checkScheduleDao.getReservedCheck(ApplicationConfiguration.thisHost, true, false);
					if(Objects.isNull(scheduledCheck)) {
						noMoreChecks = true;
					} else {
						checkExecutionService.runCheck(scheduledCheck.getCheck());
						runningChecksCount.incrementAndGet();
						checkScheduleDao.removeScheduleEntry(scheduledCheck);
					}
				}
			}
		} catch(Exception e) {
			log.error("Failed when attempting to run scheduled web journey checks for this host. The error was: {}", e.getMessage(), e);
			// Uses the same correlation id field as runChecks, so alerts from both timers carry
			// one id.
			if(Objects.isNull(correlationId3)) {
				correlationId3 = UUID.randomUUID();
			}
			AlertDTO alert = AlertDTO.builder()
					.alertSeverity(AlertSeverity.ALERT)
					.title("Failed to Initiate Scheduled Web Journey Checks")
					.correlationId(correlationId3)
					.message("EndPoint Monitor encountered an error when attempting initiate scheduled web journey checks to run. \nThe error was: " + e.getMessage())
					.checkHost(ApplicationConfiguration.thisHost)
					.build();
			alertService.submitAlert(alert);
		}
	}
	
	public List<CheckScheduleDTO> getAgentChecks(CheckHostDTO host) throws Exception {
		// The two false flags select ordinary checks, the same pair runChecks uses for this host.
		List<CheckScheduleDTO> checks = checkScheduleDao.getReservedChecks(host, false, false);
		List<CheckHostGroupDTO> hostGroups = hostGroupDao.getHostGroupsForCheckHost(host);
		// Top up the agent's reservations to five, stopping once nothing more can be reserved
		for(int i = 0; i < (5 - checks.size()); i++) {
			if(!checkScheduleDao.reserveNextCheck(new Date(), host, hostGroups, false, false)) {
				break;
			}
		}
		return checkScheduleDao.getReservedChecks(host, false, false);
	}
	
	/**
	 * Returns one web journey check for an agent, or null when nothing is reserved and nothing
	 * more can be reserved.
	 */
	public CheckScheduleDTO getNextAgentWebJourneyCheck(CheckHostDTO host) throws Exception {
		CheckScheduleDTO check = checkScheduleDao.getReservedCheck(host, true, false);
		if(Objects.nonNull(check)) {
			// Attributes and expected addresses are loaded onto the check before it is returned,
			// then the schedule entry is deleted so this check is not handed out again from its
			// reservation.
			check.getCheck().setCheckAttributes(checkDao.getCheckAttributes(check.getCheck().getId()));
			check.getCheck().setExpectedAddresses(checkDao.getCheckExpectedAddresses(check.getCheck().getId()));
			checkScheduleDao.removeScheduleEntry(check);
			return check;
		} else {
			List<CheckHostGroupDTO> hostGroups = hostGroupDao.getHostGroupsForCheckHost(host);
			if(checkScheduleDao.reserveNextCheck(new Date(), host, hostGroups, true, false)) {
				// Assumes a successful reservation is always readable straight away; the result is
				// dereferenced without a null test.
				check = checkScheduleDao.getReservedCheck(host, true, false);
				check.getCheck().setCheckAttributes(checkDao.getCheckAttributes(check.getCheck().getId()));
				check.getCheck().setExpectedAddresses(checkDao.getCheckExpectedAddresses(check.getCheck().getId()));
				checkScheduleDao.removeScheduleEntry(check);
				return check;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Same flow as the web journey method, but with the flags reversed, and the check is returned
	 * without loading its attributes or expected addresses.
	 */
	public CheckScheduleDTO getNextAgentAndroidJourneyCheck(CheckHostDTO host) throws Exception {
		CheckScheduleDTO check = checkScheduleDao.getReservedCheck(host, false, true);
		if(Objects.nonNull(check)) {
			checkScheduleDao.removeScheduleEntry(check);
			return check;
		} else {
			List<CheckHostGroupDTO> hostGroups = hostGroupDao.getHostGroupsForCheckHost(host);
			if(checkScheduleDao.reserveNextCheck(new Date(), host, hostGroups, false, true)) {
				check = checkScheduleDao.getReservedCheck(host, false, true);
				checkScheduleDao.removeScheduleEntry(check);
				return check;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Only deletes the schedule entry for the given check; it does not touch runningChecksCount or
	 * any check timestamps.
	 */
	public void setAgentCheckStarted(CheckScheduleDTO check) throws Exception {
		checkScheduleDao.removeScheduleEntry(check);
	}
}
