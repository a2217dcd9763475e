/*
 * Declares how check results and their parts are stored and read back. The write methods take a
 * CheckResultDTO, CheckStepResultDTO, JourneyCheckResultDTO or FileDTO. The read methods look them
 * up by an Integer check id, by a Long result, step or file id, by a time range, or page by limit
 * and offset. One lookup returns Long ids older than a cutoff Date, and a delete takes a single
 * Long id. Every method declares throws Exception, so each caller must catch or propagate a
 * checked exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConsoleLogDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.FileDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.JourneyCheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageNetworkRequestDTO;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CheckResultDAOInterface {
    /**
     * Takes a whole CheckDTO and a cutoff Date but returns only Long ids. These ids have the
     * parameter type of deleteCheckResultById, which is the only delete method here.
     */
    List<Long> getCheckResultIdsToHousekeep(CheckDTO check, Date cutoffDate) throws Exception;
    void storeCheckResultFailureMessages(CheckResultDTO result) throws Exception;
    /**
     * Each step-level method takes the step result together with its parent CheckResultDTO, not
     * the step alone.
     */
    void storeWebJourneyStepResultFailureMessages(CheckStepResultDTO stepResult, CheckResultDTO checkResult) throws Exception;
    void storeUrlCheckResult(CheckResultDTO result) throws Exception;
    void storePingCheckResult(CheckResultDTO result) throws Exception;
    void storeSocketCheckResult(CheckResultDTO result) throws Exception;
    void storeDnsCheckResult(CheckResultDTO result) throws Exception;
    void storeVersionCheckResult(CheckResultDTO result) throws Exception;
    void storeQueueDepthCheckResult(CheckResultDTO result) throws Exception;
    void storeTlsCheckResult(CheckResultDTO result) throws Exception;
    /**
     * Unlike the other store methods, which return void, this one returns a JourneyCheckResultDTO.
     * A caller can pass that object on to storeWebPageCheckNetworkRequests, which takes the same
     * type.
     */
    JourneyCheckResultDTO storeJourneyCheckResult(JourneyCheckResultDTO result) throws Exception;
    void storeWebPageCheckNetworkRequests(JourneyCheckResultDTO journeyCheckResult) throws Exception;
    void storeWebJourneyStepConsoleLogs(CheckStepResultDTO stepResult, CheckResultDTO checkResult) throws Exception;
    void storeJourneyStepResult(CheckStepResultDTO stepResult, CheckResultDTO checkResult) throws Exception;
    void storeJourneyStepResultFiles(CheckStepResultDTO stepResult, CheckResultDTO checkResult) throws Exception;
    /**
     * Updates one FileDTO on its own, without the step result and check result arguments that
     * storeJourneyStepResultFiles needs.
     */
    void updateJourneyStepResultFile(FileDTO file) throws Exception;

    CheckResultDTO getLastCheckResultByCheckId(Integer checkId) throws Exception;

    /**
     * The map goes from CheckStatus to a list of strings, so one status can carry several
     * messages.
     */
    Map<CheckStatus, List<String>> getCheckFailureReasonsByCheckResultId(Long checkResultId) throws Exception;
    Map<CheckStatus, List<String>> getCheckFailureReasonsByWebJourneyStepResult(Long stepResultId) throws Exception;
    /**
     * These overloads differ by parameter type. A Long picks this single-result form, and an
     * Integer with limit and offset picks the list form below. A call such as
     * getCheckResultsById(5) does not compile, because an int literal cannot box to Long; it has
     * to be written as 5L.
     */
    CheckResultDTO getCheckResultsById(Long checkResultId) throws Exception;
    List<CheckResultDTO> getCheckResultsById(Integer checkId, Integer limit, Integer offset) throws Exception;
    List<CheckResultDTO> getCheckResultsByTimePeriod(Integer checkId, Date startDate, Date endDate) throws Exception;
    List<CheckStepResultDTO> getJourneyStepResultsByCheckResultId(Long checkResultId) throws Exception;
    List<FileDTO> getJourneyStepResultFiles(Long stepResultId) throws Exception;
    FileDTO getWebJourneyStepResultFileById(Long fileId) throws Exception;
    /**
     * Needs both the step result id and the check result id, unlike the console log read, which
     * takes only the step id.
     */
    List<WebPageNetworkRequestDTO> getWebJourneyStepNetworkRequests(Long stepResultId, Long checkResultId) throws Exception;
    List<ConsoleLogDTO> getWebJourneyStepConsoleLogs(Long stepResultId) throws Exception;
    List<FileDTO> getWebJourneyResultFilesByCheckResultId(Long checkResultId) throws Exception;

    /**
     * Returns a single String for an Integer check id, not the CheckStatus map the failure-reason
     * reads return.
     */
    String getLastFailureMessageByCheckId(Integer checkId) throws Exception;

    void deleteCheckResultById(Long checkResultId) throws Exception;
}
