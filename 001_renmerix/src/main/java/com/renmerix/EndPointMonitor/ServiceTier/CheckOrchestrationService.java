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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Schedules due checks and runs those reserved for this host. On an agent host the scheduled
 * methods return at once. The public methods serve checks to agents, reserving them for the given
 * host instead of this one.
 */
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
	 * Each id is created on the first failure and never cleared, so repeated failures of the same
	 * task send alerts under one id. correlationId3 is shared by runChecks and
	 * runWebJourneyChecks, so failures in either use the same id.
	 */
	UUID correlationId1 = null;
	UUID correlationId2 = null;
	UUID correlationId3 = null;
	
	/**
	 * Runs every 2000 ms, starting 2000 ms after startup. The three guards return before any
	 * database work, so an agent, a host in setup, or a host shutting down schedules nothing.
	 */
	@Scheduled(fixedRate = 2000, initialDelay = 2000)
	public void scheduleHostGroupChecks() {
		if (ApplicationConfiguration.isAgent) {
			log.debug("scheduleHostGroupChecks() not continuing as this host is configured as an agent.");
			return;
		}
		if (ApplicationConfiguration.isSetupEnabled()) {
			log.warn("This host is currently in setup mode and will not yet run checks. Disable setup mode in application.properties or through the Setup screen to start running assigned checks.");
			return;			
		}
		if (!ApplicationConfiguration.runChecks) {
			log.warn("Running checks on this host is currently disabled, usually due to a shutdown of the application being initiated. The application must be restarted to allow them to continue.");
			return;
		}
		
		try {
			//First - get all enabled Host Groups
			List<CheckHostGroupDTO> hostGroups = hostGroupDao.getEnabledHostGroups();
			
			//Iterate through all returned Host Groups and get all checks for each one
			for (CheckHostGroupDTO hostGroup : hostGroups) {
				log.debug("Scheduling checks attached to Check Host Group {} ({}).", hostGroup.getName(), hostGroup.getId());
				
				List<CheckDTO> checks = checkDao.getChecksForHostGroup(hostGroup);
				//Iterate all checks, if expired then add to schedule list
				for (CheckDTO check : checks) {				
					// A check is due once its last scheduled time plus its frequency in seconds
					// has passed. For example, last scheduled at 10:00:00 with frequency 60 is due
					// from just after 10:01:00.
					if ((check.getLastScheduledTime().getTime() + (check.getCheckFrequency() * 1000)) < new Date().getTime()) {
						check.setLastCheckTimestamp(new Date());
						//Update the check so that some other node doesn't try to schedule it also
						//If it updates to true, then we have a lock on this check and can schedule it.
						if (checkDao.setLastScheduledTime(check)) {
							checkScheduleDao.addCheckSchedule(check);
						}
					}
				}
			}
			
		} catch (Exception e) {
			// Any exception ends scheduling for the rest of this run, including the remaining host
			// groups. The next run starts again from the first group.
			log.error("Failure when scheduling Host Group checks: {}", e.getMessage(), e);
			if (Objects.isNull(correlationId1)) {
				correlationId1 = UUID.randomUUID();
			}
			AlertDTO alert = AlertDTO.builder()
					.alertSeverity(AlertSeverity.ALERT)
					.title("Failed to Schedule Host Group Checks")
					.correlationId(correlationId1)
					.message("EndPoint Monitor encountered an error when attempting to schedule checks for all host groups. "
							+ "This may be preventing any checks assigned to Host Groups from running. \nThe error was: " + e.getMessage())
					.checkHost(ApplicationConfiguration.thisHost)
					.build();
			alertService.submitAlert(alert);			
		}
		
	}
	
	/**
	 * Does the same as scheduleHostGroupChecks, but for checks attached directly to a check host,
	 * on the same 2000 ms rate.
	 */
	@Scheduled(fixedRate = 2000, initialDelay = 2000)
	public void scheduleCheckHostChecks() {
		if (ApplicationConfiguration.isAgent) {
			log.debug("scheduleCheckHostChecks() not continuing as this host is configured as an agent.");
			return;
		}
		if (ApplicationConfiguration.isSetupEnabled()) {
			log.warn("This host is currently in setup mode and will not yet run checks. Disable setup mode in application.properties or through the Setup screen to start running assigned checks.");
			return;			
		}
		if (!ApplicationConfiguration.runChecks) {
			log.warn("Running checks on this host is currently disabled, usually due to a shutdown of the application being initiated. The application must be restarted to allow them to continue.");
			return;
		}
		
		try {
			List<CheckHostDTO> hosts = checkHostDao.getAllEnabledCheckHosts();
			
			//Iterate through all returned check hosts and get all checks for each one
			//that are attached.
			for (CheckHostDTO host : hosts) {				
				List<CheckDTO> checks = checkDao.getChecksForCheckHost(host);
				//Iterate all checks, if expired then add to schedule list
				for (CheckDTO check : checks) {				
					// Same due test as for host group checks: last scheduled time plus frequency ×
					// 1000 ms before now.
					if ((check.getLastScheduledTime().getTime() + (check.getCheckFrequency() * 1000)) < new Date().getTime()) {
						check.setLastCheckTimestamp(new Date());
						//Update the check so that some other node doesn't try to schedule it also
						//If it updates to true, then we have a lock on this check and can schedule it.
						if (checkDao.setLastScheduledTime(check)) {
							checkScheduleDao.addCheckSchedule(check);
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("Failure when scheduling Check Host checks: {}", e.getMessage(), e);
			if (Objects.isNull(correlationId2)) {
				correlationId2 = UUID.randomUUID();
			}
			AlertDTO alert = AlertDTO.builder()
					.alertSeverity(AlertSeverity.ALERT)
					.title("Failed to Schedule Checks")
					.correlationId(correlationId2)
					.message("EndPoint Monitor encountered an error when attempting to schedule checks for all check hosts. "
							+ "This may be preventing any checks assigned directly to a Check Host from running. \nThe error was: " + e.getMessage())
					.checkHost(ApplicationConfiguration.thisHost)
					.build();
			alertService.submitAlert(alert);
		}
	}

	//This will grab scheduled checks and run them where they are not marked as web journey checks
	@Scheduled(fixedRate = 1000, initialDelay = 3000)
	public void runChecks() {
		if (ApplicationConfiguration.isAgent) {
			log.debug("runChecks() not continuing as this host is configured as an agent.");
			return;
		}
		if (ApplicationConfiguration.isSetupEnabled()) {
			log.warn("This host is currently in setup mode and will not yet run checks. Disable setup mode in application.properties or through the Setup screen to start running assigned checks.");
			return;			
		}
		if (!ApplicationConfiguration.runChecks) {
			log.warn("Running checks on this host is currently disabled, usually due to a shutdown of the application being initiated. The application must be restarted to allow them to continue.");
			return;
		}

		try {
			//Loop round until there are no more checks that are not web journey checks
			Boolean noMoreChecks = false;
			// An already reserved check is taken before a new one is reserved. This means a
			// reservation left from an earlier run is used up first.
			while (!noMoreChecks) {
				//Try to get a reserved check
				CheckScheduleDTO scheduledCheck = checkScheduleDao.getReservedCheck(ApplicationConfiguration.thisHost, false);
				if (Objects.nonNull(scheduledCheck)) {
					checkExecutionService.runCheck(scheduledCheck.getCheck());
					// The schedule entry is removed only after runCheck returns. If runCheck
					// throws, the entry stays and the loop ends in the catch block.
					checkScheduleDao.removeScheduleEntry(scheduledCheck);
				} else {
					//Didnt find any so get the host groups for the current node so we can find any host group
					//checks for this host.
					List<CheckHostGroupDTO> hostGroups = hostGroupDao.getHostGroupsForCheckHost(ApplicationConfiguration.thisHost);
					checkScheduleDao.reserveNextCheck(new Date(), ApplicationConfiguration.thisHost, hostGroups, false);
					//Then check for the reserved check (for this host) again.
					scheduledCheck = checkScheduleDao.getReservedCheck(ApplicationConfiguration.thisHost, false);
					if (Objects.nonNull(scheduledCheck)) {
						checkExecutionService.runCheck(scheduledCheck.getCheck());
						checkScheduleDao.removeScheduleEntry(scheduledCheck);
					} else {
						//Nothing left to find!
						noMoreChecks = true;
					}
				}
			}
		} catch (Exception e) {
			log.error("Failed when attempting to run scheduled checks for this host. The error was: {}", e.getMessage(), e);
			if (Objects.isNull(correlationId3)) {
				correlationId3 = UUID.randomUUID();
			}
			AlertDTO alert =  AlertDTO.builder()
					.alertSeverity(AlertSeverity.ALERT)
					.title("Failed to Initiate Scheduled Checks")
					.correlationId(correlationId3)
					.message("EndPoint Monitor encountered an error when attempting initiate scheduled checks to run. \nThe error was: " + e.getMessage())
					.checkHost(ApplicationConfiguration.thisHost)
					.build();
			alertService.submitAlert(alert);
		}
	}
	
	//This will grab scheduled checks and run them where they are marked as web journey checks
	@Scheduled(fixedRate = 3000, initialDelay = 3000)
	public void runWebJourneyChecks() {
		if (ApplicationConfiguration.isAgent) {
			log.debug("runWebJourneyChecks() not continuing as this host is configured as an agent.");
			return;
		}
		if (ApplicationConfiguration.isSetupEnabled()) {
			log.warn("This host is currently in setup mode and will not yet run web journey checks. Disable setup mode in application.properties or through the Setup screen to start running assigned checks.");
			return;			
		}
		if (!ApplicationConfiguration.runChecks) {
			log.warn("Running web journey checks on this host is currently disabled, usually due to a shutdown of the application being initiated. The application must be restarted to allow them to continue.");
			return;
		}
		
		//Check if this host is already running the max number of journey checks
		if (WebJourneyCheckRunner.totalRunningWebJourneyChecks >= ApplicationConfiguration.thisHost.getMaxConcurrentWebJourneyChecks()) {
			log.debug("Host is at web journey check run limit. Will not check for any more to start yet.");
			return;
		}

		try {
			//Loop round until there are no more web journey checks or the run limit is reached
			Boolean noMoreChecks = false;
			// The counter is read again on every pass, so no new check is started once the host
			// reaches its maximum.
			while (!noMoreChecks && WebJourneyCheckRunner.totalRunningWebJourneyChecks < ApplicationConfiguration.thisHost.getMaxConcurrentWebJourneyChecks()) {
				//Try to get a reserved check
				CheckScheduleDTO scheduledCheck = checkScheduleDao.getReservedCheck(ApplicationConfiguration.thisHost, true);
				if (Objects.nonNull(scheduledCheck)) {
					checkExecutionService.runCheck(scheduledCheck.getCheck());
					// Counts the check as running as soon as runCheck returns, before its schedule
					// entry is removed.
					WebJourneyCheckRunner.totalRunningWebJourneyChecks++;
					checkScheduleDao.removeScheduleEntry(scheduledCheck);
				} else {
					//Didnt find any so get the host groups for the current node so we can find any host group
					//checks for this host.
					List<CheckHostGroupDTO> hostGroups = hostGroupDao.getHostGroupsForCheckHost(ApplicationConfiguration.thisHost);
					checkScheduleDao.reserveNextCheck(new Date(), ApplicationConfiguration.thisHost, hostGroups, true);
					//Then check for the reserved check (for this host) again.
					scheduledCheck = checkScheduleDao.getReservedCheck(ApplicationConfiguration.thisHost, true);
					if (Objects.nonNull(scheduledCheck)) {
						checkExecutionService.runCheck(scheduledCheck.getCheck());
						WebJourneyCheckRunner.totalRunningWebJourneyChecks++;
						checkScheduleDao.removeScheduleEntry(scheduledCheck);
					} else {
						//Nothing left to find!
						noMoreChecks = true;
					}
				}
			}
		} catch (Exception e) {
			log.error("Failed when attempting to run scheduled web journey checks for this host. The error was: {}", e.getMessage(), e);
			if (Objects.isNull(correlationId3)) {
				correlationId3 = UUID.randomUUID();
			}
			AlertDTO alert =  AlertDTO.builder()
					.alertSeverity(AlertSeverity.ALERT)
					.title("Failed to Initiate Scheduled Web Journey Checks")
					.correlationId(correlationId3)
					.message("EndPoint Monitor encountered an error when attempting initiate scheduled web journey checks to run. \nThe error was: " + e.getMessage())
					.checkHost(ApplicationConfiguration.thisHost)
					.build();
			alertService.submitAlert(alert);
		}
	}
	
	/**
	 * Returns non-web-journey checks reserved for an agent. Entries stay in the schedule until
	 * setAgentCheckStarted removes them.
	 */
	public List<CheckScheduleDTO> getAgentChecks(CheckHostDTO host) throws Exception {
		// Only checks that are not web journey checks are returned here
		List<CheckScheduleDTO> checks = checkScheduleDao.getReservedChecks(host, false);
		List<CheckHostGroupDTO> hostGroups = hostGroupDao.getHostGroupsForCheckHost(host);
		//Now fill the reserved checks up to 5. This means an agent can run up to 5
		//checks at a time.
		for (int i = 0; i < (5-checks.size()); i++) {
			// Stops as soon as nothing more can be reserved for this host.
			if (!checkScheduleDao.reserveNextCheck(new Date(), host, hostGroups, false)) {
				break;
			}
		}
		// Reloads the list so that it includes the checks just reserved.
		checks = checkScheduleDao.getReservedChecks(host, false);
		for (CheckScheduleDTO check : checks) {
			// Attributes and expected addresses are loaded onto each check so the agent gets
			// everything it needs in one response.
			check.getCheck().setCheckAttributes(checkDao.getCheckAttributes(check.getCheck().getId()));
			check.getCheck().setExpectedAddresses(checkDao.getCheckExpectedAddresses(check.getCheck().getId()));
		}
		
		return checks;
	}
	
	/**
	 * Hands out at most one web journey check. Unlike getAgentChecks, it removes the entry from
	 * the schedule at hand-out, so an agent never receives the same entry twice. Returns null when
	 * nothing can be reserved.
	 */
	public CheckScheduleDTO getNextAgentWebJourneyCheck(CheckHostDTO host) throws Exception {
		CheckScheduleDTO check = null;
		check = checkScheduleDao.getReservedCheck(host, true);
		if (Objects.nonNull(check)) {
			//Non null check found so return it after updating with the
			//required attributes and addresses and then removing it from
			//the schedule.
			check.getCheck().setCheckAttributes(checkDao.getCheckAttributes(check.getCheck().getId()));
			check.getCheck().setExpectedAddresses(checkDao.getCheckExpectedAddresses(check.getCheck().getId()));
			checkScheduleDao.removeScheduleEntry(check);
			return check;
		} else {
			//Didnt find any so get the host groups for the given host so we can find any host group
			//checks for this host.
			List<CheckHostGroupDTO> hostGroups = hostGroupDao.getHostGroupsForCheckHost(host);
			if (checkScheduleDao.reserveNextCheck(new Date(), host, hostGroups, true)) {
				//Reserved a check so retrieve it
				check = checkScheduleDao.getReservedCheck(host, true);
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
	 * Agents call this after starting a check from getAgentChecks. Until then the entry stays
	 * reserved and is returned again.
	 */
	public void setAgentCheckStarted(CheckScheduleDTO check) throws Exception {
		//Removing the check from the schedule
		checkScheduleDao.removeScheduleEntry(check);
	}
	
}
