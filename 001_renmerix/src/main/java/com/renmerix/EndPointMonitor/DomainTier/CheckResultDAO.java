/*
 * Forwards agent check results to the controller through the injected ControllerRequests instead
 * of storing them locally. URL, ping, socket, DNS, version, queue depth and TLS results all go
 * through the same sendCheckResult call. Journey results go through sendJourneyCheckResult, and
 * that call's return value is handed back to the caller. For a journey step, the result files are
 * uploaded one at a time when the host configuration allows the agent to send files. The lookup,
 * housekeeping, deletion and remaining store methods throw MethodNotImplementException.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConsoleLogDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.FileDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.JourneyCheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageNetworkRequestDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.CheckResultDAOInterface;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean so the controller field below is injected. An instance created with
 * new would leave that field null, and every store call that uses it would then fail.
 */
@Service
public class CheckResultDAO implements CheckResultDAOInterface {
    /**
     * This is the single outbound path to the controller. It is shared by every result type this
     * class handles.
     */
    @Autowired
    ControllerRequests controller;

    @Override
    public List<Long> getCheckResultIdsToHousekeep(CheckDTO check, Date housekeepDate) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void storeCheckResultFailureMessages(CheckResultDTO checkResult) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void storeWebJourneyStepResultFailureMessages(CheckStepResultDTO stepResult, CheckResultDTO checkResult) throws Exception {
    }

    @Override
    public void storeUrlCheckResult(CheckResultDTO checkResult) throws Exception {
        // No separate check type is passed with the result. This method and the six that follow
        // make the identical call, so anything that tells a URL result apart from a ping or TLS
        // result has to travel inside the DTO itself.
        controller.sendCheckResult(checkResult);
    }

    @Override
    public void storePingCheckResult(CheckResultDTO checkResult) throws Exception {
        controller.sendCheckResult(checkResult);
    }


    @Override
    public void storeSocketCheckResult(CheckResultDTO checkResult) throws Exception {
        controller.sendCheckResult(checkResult);
    }

    @Override
    public void storeDnsCheckResult(CheckResultDTO checkResult) throws Exception {
        controller.sendCheckResult(checkResult);
    }

    @Override
    public void storeVersionCheckResult(CheckResultDTO checkResult) throws Exception {
        controller.sendCheckResult(checkResult);
    }

    @Override
    public void storeQueueDepthCheckResult(CheckResultDTO checkResult) throws Exception {
        controller.sendCheckResult(checkResult);
    }

    @Override
    public void storeTlsCheckResult(CheckResultDTO checkResult) throws Exception {
        controller.sendCheckResult(checkResult);
    }

    @Override
    public JourneyCheckResultDTO storeJourneyCheckResult(JourneyCheckResultDTO checkResult) throws Exception {
        // Returns the object produced by the controller call, not the argument. Callers should
        // continue with the returned DTO.
        return controller.sendJourneyCheckResult(checkResult);
    }

    @Override
    public void storeWebPageCheckNetworkRequests(JourneyCheckResultDTO checkResult) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void storeWebJourneyStepConsoleLogs(CheckStepResultDTO stepResult, CheckResultDTO checkResult) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void storeJourneyStepResult(CheckStepResultDTO stepResult, CheckResultDTO checkResult) throws Exception {
        //upload result files via controller if the agent is set to send files, then delete the local copies
        if ( ApplicationConfiguration.thisHost.getAgentSendFiles() ) {
            // Files are processed in list order. If sending one throws, the exception propagates
            // and the loop stops. With three files where the second send fails, the first file has
            // already been uploaded and deleted, while the second and third stay on disk.
            for (FileDTO file : stepResult.getResultFiles()) {
                controller.sendCheckResultFile(file);
                // The local copy is removed only after its upload call has returned without an
                // exception. A failed upload therefore never loses the file.
                file.getFile().delete();
            }
        }
    }

    @Override
    public void storeJourneyStepResultFiles(CheckStepResultDTO stepResult, CheckResultDTO checkResult) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void updateJourneyStepResultFile(FileDTO file) throws Exception {
        throw new MethodNotImplementException();
    }
    @Override
    public CheckResultDTO getLastCheckResultByCheckId(Integer checkId) throws Exception {
        throw new MethodNotImplementException();
    }

    public List<CheckResultDTO> getRecentFailedChecksByDashboardGroupId(Integer id) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public Map<CheckStatus, List<String>> getCheckFailureReasonsByCheckResultId(Long checkResultId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public Map<CheckStatus, List<String>> getCheckFailureReasonsByWebJourneyStepResult(Long webJourneyStepResultId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public CheckResultDTO getCheckResultsById(Long checkResultId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckResultDTO> getCheckResultsById(Integer checkId, Integer offset, Integer limit) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckResultDTO> getCheckResultsByTimePeriod(Integer checkId, Date startTime, Date endTime) throws Exception {
        throw new MethodNotImplementException();
    }
    @Override
    public List<CheckStepResultDTO> getJourneyStepResultsByCheckResultId(Long id) throws Exception {
        throw new MethodNotImplementException();
    }
    @Override
    public List<FileDTO> getJourneyStepResultFiles(Long stepResultId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public FileDTO getWebJourneyStepResultFileById(Long id) throws Exception {
        throw new MethodNotImplementException();
    }
    @Override
    public List<WebPageNetworkRequestDTO> getWebJourneyStepNetworkRequests(Long checkResultId, Long webJourneyStepId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<ConsoleLogDTO> getWebJourneyStepConsoleLogs(Long webJourneyStepResultId) throws Exception {
        throw new MethodNotImplementException();
    }
    @Override
    public List<FileDTO> getWebJourneyResultFilesByCheckResultId(Long id) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public String getLastFailureMessageByCheckId(Integer id) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void deleteCheckResultById(Long id) throws Exception {
        throw new MethodNotImplementException();
    }
}
