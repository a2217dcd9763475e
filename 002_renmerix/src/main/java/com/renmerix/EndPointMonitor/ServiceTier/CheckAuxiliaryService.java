package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.CachedObjects;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckResultDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.FileDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.JourneyCheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.PushNotificationsDAO;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.Generated;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CheckAuxiliaryService {
	private static final @Generated Logger log = LogManager.getLogger(CheckAuxiliaryService.class);

	@Autowired AlertSubmissionService alertService;
	@Autowired CheckDAO checkDao;
	@Autowired CheckResultDAO checkResultDao;
	@Autowired PushNotificationsDAO pushNotificationsDao;

	public Boolean isCheckInMaintenanceMode(CheckDTO check) throws Exception {
		if (check.getMaintenanceOverride()) return true;
		// Copy so the cached list is not modified when group periods are added
		List<ScheduledMaintenanceDTO> maintenancePeriods = new ArrayList<>(CachedObjects.checkMaintenance.getOrDefault(check.getId(),
				new ArrayList<>(0)));
		maintenancePeriods.addAll(CachedObjects.groupMaintenance.getOrDefault(check.getCheckGroup().getId(),
				new ArrayList<>(0)));
		maintenancePeriods.addAll(CachedObjects.dashboardGroupMaintenance.getOrDefault(check.getCheckGroup().getDashboardGroup().getId(),
				new ArrayList<>(0)));
		LocalTime currentTime = LocalTime.now();
		Integer currentDayOfWeek = new Date().getDay();
		if (Objects.nonNull(maintenancePeriods)) {
			for (ScheduledMaintenanceDTO maintenancePeriod : maintenancePeriods) {
				if (maintenancePeriod.getDayOfWeek() == 7) {
					if (currentTime.isAfter(maintenancePeriod.getStartTime()) &&
							currentTime.isBefore(maintenancePeriod.getEndTime())) {
						return true;
					}
				} else {
					if (maintenancePeriod.getDayOfWeek() == currentDayOfWeek) {
						if (currentTime.isAfter(maintenancePeriod.getStartTime()) &&
								currentTime.isBefore(maintenancePeriod.getEndTime())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public void saveCheckResult(CheckResultDTO checkResult) throws Exception {
		switch (checkResult.getCheck().getCheckType()) {
			case URL:
				checkResultDao.storeUrlCheckResult(checkResult);
				break;
			case PING:
				checkResultDao.storePingCheckResult(checkResult);
				break;
			case SOCKET:
				checkResultDao.storeSocketCheckResult(checkResult);
				break;
			case DNS:
				checkResultDao.storeDnsCheckResult(checkResult);
				break;
			case VERSION:
				checkResultDao.storeVersionCheckResult(checkResult);
				break;
			case TLS_CERTIFICATE:
				checkResultDao.storeTlsCheckResult(checkResult);
				break;
		}
	}

	public JourneyCheckResultDTO saveCheckResult(JourneyCheckResultDTO checkResult) throws Exception {
		// Retries until the result has been stored
		for (;;) {
			try {
				return checkResultDao.storeJourneyCheckResult(checkResult);
			} catch (Exception e) {
				log.error("Failed to store journey check result: {}", e.getMessage(), e);
				log.info("Retrying saving of journey check check result in 2 seconds.");
				Thread.sleep(2000l);
			}
		}
	}

	public void saveAgentCheckResult(CheckResultDTO result) throws Exception {
		saveCheckResult(result);
		result.setCheck(checkDao.getCheckById(result.getCheck().getId()));
		if (Objects.isNull(result.getCheck().getLastCheckTimestamp()) || result.getCheck().getLastCheckTimestamp().before(result.getCheckTime())) {
			CheckStatus previousStatus = result.getCheck().getCheckStatus();
			result.mergeCheck(result.getCheck());
			switch (result.getCheckStatus()) {
				case OK:
					if (Objects.nonNull(result.getCheck().getCorrelationId())) result.getCheck().clearCorrelationId();
					result.getCheck().setCurrentFailureCount(0);
					checkDao.setLastCheckInfo(result.getCheck());
					break;
				case WARNING:
					// WARNING is handled the same way as FAILED
				case FAILED:
					if (!result.getCheckStatus().equals(previousStatus))
						result.getCheck().setCurrentFailureCount(0);
					if (Objects.isNull(result.getCheck().getCorrelationId())) result.getCheck().setCorrelationId(UUID.randomUUID());
					pushNotificationsDao.createNotification(result, result.getCheck());
					if (!result.getMaintenanceMode())
						result.getCheck().setCurrentFailureCount(result.getCheck().getCurrentFailureCount() + 1);
					checkDao.setLastCheckInfo(result.getCheck());
					break;
			}
		} else {
			log.info(String.format("Not processing alerts (if any) for check result %s as it's been received out of order.", result.getId()));
		}
	}

	public void saveAgentWebJourneyCheckResult(JourneyCheckResultDTO result) throws Exception {
		checkResultDao.storeJourneyCheckResult(result);
		for (CheckStepResultDTO stepResult : result.getStepResults()) {
			checkResultDao.storeJourneyStepResult(stepResult, result);
		}
	}

	public void saveWebJourneyResultFile(Long fileId, byte[] fileBody) throws Exception {
		FileDTO resultFile = checkResultDao.getWebJourneyStepResultFileById(fileId);
		resultFile.setPath(ApplicationConfiguration.getScreenshotDirectory() + File.separator + resultFile.getFileName());
		Path filePath = Paths.get(resultFile.getPath());
		Files.write(filePath, fileBody);
		checkResultDao.updateJourneyStepResultFile(resultFile);
	}

	public void setCheckLastRunTime(CheckDTO check) throws Exception { checkDao.setLastScheduledTime(check); }
	public void setLastCheckInfo(CheckDTO check) throws Exception { checkDao.setLastCheckInfo(check); }

}
