/*
 * Deletes old monitoring data on timers or on request: check results past each check's retention
 * window, every result of recently archived checks, audit log entries past the configured
 * retention, and stale auto-registered hosts. Each job first reads ApplicationConfiguration flags
 * and returns early when setup mode is on. Before a check result row is removed, its web journey
 * step files are deleted from local disk, because their paths are looked up through that result's
 * id. The jobs share only the injected DAOs and keep no state between runs.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.AuditLogDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckResultDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.FileDTO;
import com.renmerix.EndPointMonitor.DomainTier.DashboardGroupDAO;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Log4j2
@Service
@EnableAsync
public class HousekeepingService {

    @Autowired
    DashboardGroupDAO dashboardGroupDao;

    @Autowired
    CheckGroupDAO checkGroupDao;

    @Autowired
    AuditLogDAO auditLogDao;

    @Autowired
    CheckDAO checkDao;

    @Autowired
    CheckHostDAO checkHostDao;

    @Autowired
    CheckResultDAO checkResultDao;

    /**
     * Runs every hour, with the first run 30 seconds after startup.
     */
    @Scheduled(fixedRate = 3600 * 1000, initialDelay = 30000)
    public void runCheckResultHousekeeping() {

        // Skipped in setup mode and when this instance runs as an agent.
        if (ApplicationConfiguration.isSetupEnabled() || ApplicationConfiguration.isAgent) {
            return;
        }

        try {

            // Walks dashboard groups, then check groups, then checks, so each check uses its own
            // retention period.
            List<DashboardGroupDTO> dashboardGroups = this.dashboardGroupDao.getAllDashboardGroups();

            for (DashboardGroupDTO dashboardGroup : dashboardGroups) {

                List<CheckGroupDTO> checkGroups = this.checkGroupDao.getCheckGroupsByDashboardGroupId(dashboardGroup.getId());

                for (CheckGroupDTO checkGroup : checkGroups) {

                    log.info("Starting check result housekeeping for check group " + checkGroup.getName() + ".");

                    List<CheckDTO> checks = this.checkDao.getChecksByCheckGroupId(checkGroup.getId());

                    for (CheckDTO check : checks) {

                        Calendar cal = Calendar.getInstance();
                        // The cutoff is now minus the retention days at the same time of day; with
                        // 7 days on the 10th at 14:00, the cutoff is the 3rd at 14:00.
                        cal.add(Calendar.DATE, 0 - check.getResultRetentionDays());

                        List<Long> checkResultIds = this.checkResultDao.getCheckResultIdsToHousekeep(check, cal.getTime());

                        log.debug("Housekeeping check " + check.getName() + ". " + checkResultIds.size() + " results to delete.");

                        for (Long checkResultId : checkResultIds) {

                            // Files go first because their paths are found by the result id, which
                            // would no longer resolve once the row is deleted.
                            deleteWebJourneyStepFiles(checkResultId);

                            this.checkResultDao.deleteCheckResultById(checkResultId);
                        }
                    }
                }
            }

            // Housekeeping for any checks that have been removed.
            List<CheckDTO> checks = this.checkDao.getRecentArchivedCheck();
            for (CheckDTO check : checks) {

                // Using the current time as the cutoff selects every result up to now for an
                // archived check, regardless of its retention setting.
                List<Long> checkResultIds = this.checkResultDao.getCheckResultIdsToHousekeep(check, new Date());

                for (Long checkResultId : checkResultIds) {

                    deleteWebJourneyStepFiles(checkResultId);

                    this.checkResultDao.deleteCheckResultById(checkResultId);
                }
            }
        } catch (Exception ex) {
            // Any failure ends this run without processing the remaining groups or archived
            // checks; the next hourly run starts over.
            log.error("The following exception occurred when running check housekeeping: " + ex.getMessage(), ex);
        }
    }

    @Async
    public void runAuditLogHousekeeping() throws Exception {
        // Unlike the check result job, agent mode is not tested here; only the housekeeping switch
        // and setup mode are.
        if (! ApplicationConfiguration.runAuditLogHousekeeping() ||
            ApplicationConfiguration.isSetupEnabled()) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 0 - ApplicationConfiguration.getAuditLogRetentionDays());

        List<Integer> idsToHousekeep = this.auditLogDao.getAuditEntriesToHousekeep(cal.getTime());
        log.info(idsToHousekeep.size() + " audit logs found to housekeep.");

        for (Integer id : idsToHousekeep) {
            this.auditLogDao.deleteAuditLogEntryById(id);
        }
    }

    /**
     * Every three hours; with no initial delay the first run starts as soon as scheduling begins.
     */
    @Scheduled(fixedRate = 3, timeUnit = TimeUnit.HOURS)
    public void housekeepAutoConfiguredHosts() throws Exception {
        // Also waits for the application to be initialised, logging a warning on every skipped
        // run.
        if (ApplicationConfiguration.isSetupEnabled() || !ApplicationConfiguration.initialised) {
            log.warn("Application not in a ready state to be able to run auto-configured host housekeeping.");
            return;
        }

        // Hours are converted with a long factor so the product cannot overflow int; 48 hours
        // moves the cutoff back 172,800,000 ms.
        Date housekeepTime = new Date(new Date().getTime() - (ApplicationConfiguration.getAutoRegisteredHostsHousekeepingHours() * 60L * 60 * 1000));

        List<CheckHostDTO> hosts = this.checkHostDao.getAll(true);
        // Keeps only auto-registered hosts whose last check-in is before the cutoff; manually
        // added hosts are never removed.
        hosts = hosts.stream().filter(checkHost -> checkHost.getLastCheckInTimestamp().before(housekeepTime) && checkHost.getAutoRegistered()).collect(Collectors.toList());

        for (CheckHostDTO host : hosts) {

            // A host still linked directly to any check is kept, and the warning repeats on each
            // run until the link is gone.
            if (this.checkHostDao.getCheckCount(host).equals(0)) {
                this.checkHostDao.remove(host);
                log.info("Deleting Check Host {} ({}) as it was auto-registered and has been inactive for longer than {} hours.", host.getHostname(), host.getDescription(), ApplicationConfiguration.getAutoRegisteredHostsHousekeepingHours());
            } else {
                log.warn("Unable to remove auto-registered Check Host {} ({}) that has been inactive for longer than {} hours as it is still directly associated to one or more checks.", host.getHostname(), host.getDescription(), ApplicationConfiguration.getAutoRegisteredHostsHousekeepingHours());
            }
        }
    }

    private void deleteWebJourneyStepFiles(Long checkResultId) throws Exception{

        List<FileDTO> files = this.checkResultDao.getWebJourneyResultFilesByCheckResultId(checkResultId);

        // Delete the local files.
        files.forEach(file -> {
            log.debug("Deleting file {}.", file.getPath());
            File fileToDelete = new File(file.getPath());
            // File.delete returns false instead of throwing when it cannot delete, so a missing
            // file does not stop the result deletion.
            fileToDelete.delete();
        });
    }
}
