package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConsoleLogDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.FileDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyCheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageNetworkRequestDTO;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Check result data access interface for monitoring functionality.
 * Handles storage and retrieval of check results.
 */
public interface CheckResultDAOInterface {
    
    // Housekeeping operations
    /**
     * Get check result IDs eligible for cleanup.
     * 
     * @param checkDTO The check DTO
     * @param housekeepingPeriod The housekeeping period
     * @return List of check result IDs
     * @throws Exception when data access fails
     */
    List<Long> getCheckResultIdsToHousekeep(CheckDTO checkDTO, Date housekeepingPeriod) throws Exception;
    
    // Storage operations
    /**
     * Store the failure message for a check result.
     * 
     * @param checkResultDTO The check result object
     * @throws Exception when data access fails
     */
    void storeCheckResultFailureMessages(CheckResultDTO checkResultDTO) throws Exception;
    
    /**
     * Store the failure messages for a web journey step result.
     * 
     * @param stepResultDTO The web journey step result
     * @param checkResultDTO The check result
     * @throws Exception when data access fails
     */
    void storeWebJourneyStepResultFailureMessages(WebJourneyStepResultDTO stepResultDTO, CheckResultDTO checkResultDTO) throws Exception;
    
    /**
     * Store the URL check associated to a completed check result.
     * 
     * @param checkResultDTO The check result object
     * @throws Exception when data access fails
     */
    void storeUrlCheckResult(CheckResultDTO checkResultDTO) throws Exception;
    
    /**
     * Store the ping check associated to a completed check result.
     * 
     * @param checkResultDTO The check result object
     * @throws Exception when data access fails
     */
    void storePingCheckResult(CheckResultDTO checkResultDTO) throws Exception;
    
    /**
     * Store the socket check associated to a completed check result.
     * 
     * @param checkResultDTO The check result object
     * @throws Exception when data access fails
     */
    void storeSocketCheckResult(CheckResultDTO checkResultDTO) throws Exception;
    
    /**
     * Store the DNS check associated to a completed check result.
     * 
     * @param checkResultDTO The check result object
     * @throws Exception when data access fails
     */
    void storeDnsCheckResult(CheckResultDTO checkResultDTO) throws Exception;
    
    /**
     * Store the version check associated to a completed check result.
     * 
     * @param checkResultDTO The check result object
     * @throws Exception when data access fails
     */
    void storeVersionCheckResult(CheckResultDTO checkResultDTO) throws Exception;
    
    /**
     * Store the queue depth check associated to a completed check result.
     * 
     * @param checkResultDTO The check result object
     * @throws Exception when data access fails
     */
    void storeQueueDepthCheckResult(CheckResultDTO checkResultDTO) throws Exception;
    
    /**
     * Store the TLS check associated to a completed check result.
     * 
     * @param checkResultDTO The check result object
     * @throws Exception when data access fails
     */
    void storeTlsCheckResult(CheckResultDTO checkResultDTO) throws Exception;
    
    /**
     * Store the webpage check associated to a completed check result.
     * 
     * @param webJourneyCheckResultDTO The webpage check result object
     * @return The stored web journey check result
     * @throws Exception when data access fails
     */
    WebJourneyCheckResultDTO storeWebPageCheckResult(WebJourneyCheckResultDTO webJourneyCheckResultDTO) throws Exception;
    
    /**
     * Store webpage check network requests.
     * 
     * @param webJourneyCheckResultDTO The webpage check result object
     * @throws Exception when data access fails
     */
    void storeWebPageCheckNetworkRequests(WebJourneyCheckResultDTO webJourneyCheckResultDTO) throws Exception;
    
    /**
     * Store web journey step console logs.
     * 
     * @param webJourneyStepResultDTO The web journey step result
     * @param webPageResultDTO The webpage check result
     * @throws Exception when data access fails
     */
    void storeWebJourneyStepConsoleLogs(WebJourneyStepResultDTO webJourneyStepResultDTO, CheckResultDTO webPageResultDTO) throws Exception;
    
    /**
     * Store web journey step result.
     * 
     * @param webJourneyStepResultDTO The web journey step result
     * @param webPageResultDTO The web page result
     * @throws Exception when data access fails
     */
    void storeWebJourneyStepResult(WebJourneyStepResultDTO webJourneyStepResultDTO, CheckResultDTO webPageResultDTO) throws Exception;
    
    /**
     * Store web journey step result files.
     * 
     * @param webJourneyStepResultDTO The web journey step result
     * @param webPageResultDTO The web page result
     * @throws Exception when data access fails
     */
    void storeWebJourneyStepResultFiles(WebJourneyStepResultDTO webJourneyStepResultDTO, CheckResultDTO webPageResultDTO) throws Exception;
    
    /**
     * Update an existing web journey step result file.
     * 
     * @param webJourneyStepResultFileDTO The file object to update
     * @throws Exception when data access fails
     */
    void updateWebJourneyStepResultFile(FileDTO webJourneyStepResultFileDTO) throws Exception;
    
    // Retrieval operations
    /**
     * Get the most recent check result object by check number.
     * 
     * @param checkNumber The check number
     * @return The check result object
     * @throws Exception when data access fails
     */
    CheckResultDTO getLastCheckResultByCheckId(Integer checkNumber) throws Exception;
    
    /**
     * Return the check error messages for a particular result.
     * 
     * @param checkResultId The check result ID
     * @return Map of check statuses and error messages
     * @throws Exception when data access fails
     */
    Map<CheckStatus, List<String>> getCheckFailureReasonsByCheckResultId(Long checkResultId) throws Exception;
    
    /**
     * Get error messages for a web journey step result.
     * 
     * @param webJourneyStepResultId The web journey step result ID
     * @return Map of check statuses and error messages
     * @throws Exception when data access fails
     */
    Map<CheckStatus, List<String>> getCheckFailureReasonsByWebJourneyStepResult(Long webJourneyStepResultId) throws Exception;
    
    /**
     * Get check result DTO object by check result ID.
     * 
     * @param checkResultId The check result ID
     * @return The check result object
     * @throws Exception when data access fails
     */
    CheckResultDTO getCheckResultsById(Long checkResultId) throws Exception;
    
    /**
     * Get paginated check results for a specific check.
     * 
     * @param checkId The check ID
     * @param maxPageResults Maximum results per page
     * @param currentPage Current page number
     * @return List of check results
     * @throws Exception when data access fails
     */
    List<CheckResultDTO> getCheckResultsById(Integer checkId, Integer maxPageResults, Integer currentPage) throws Exception;
    
    /**
     * Get check results for a check within a time period.
     * 
     * @param checkId The check ID
     * @param checkResultTimePeriodStart Start of time period
     * @param checkResultTimePeriodEnd End of time period
     * @return List of check results
     * @throws Exception when data access fails
     */
    List<CheckResultDTO> getCheckResultsByTimePeriod(Integer checkId, Date checkResultTimePeriodStart, Date checkResultTimePeriodEnd) throws Exception;
    
    /**
     * Get web journey step results by check result ID.
     * 
     * @param checkResultId The check result ID
     * @return List of web journey step results
     * @throws Exception when data access fails
     */
    List<WebJourneyStepResultDTO> getWebJourneyStepResultsByCheckResultId(Long checkResultId) throws Exception;
    
    /**
     * Get files for a web journey step result.
     * 
     * @param webJourneyStepResultId The web journey step result ID
     * @return List of file DTOs
     * @throws Exception when data access fails
     */
    List<FileDTO> getWebJourneyStepResultFiles(Long webJourneyStepResultId) throws Exception;
    
    /**
     * Get a web journey step result file by ID.
     * 
     * @param webJourneyStepResultFileId The file ID
     * @return The file DTO
     * @throws Exception when data access fails
     */
    FileDTO getWebJourneyStepResultFileById(Long webJourneyStepResultFileId) throws Exception;
    
    /**
     * Get network requests for a web journey step result.
     * 
     * @param webJourneyStepResultId The web journey step result ID
     * @param checkResultId The check result ID
     * @return List of network request DTOs
     * @throws Exception when data access fails
     */
    List<WebPageNetworkRequestDTO> getWebJourneyStepNetworkRequests(Long webJourneyStepResultId, Long checkResultId) throws Exception;
    
    /**
     * Get web journey step console logs.
     * 
     * @param webJourneyStepResultId The web journey step result ID
     * @return List of console log DTOs
     * @throws Exception when data access fails
     */
    List<ConsoleLogDTO> getWebJourneyStepConsoleLogs(Long webJourneyStepResultId) throws Exception;
    
    /**
     * Get all files for a web journey check result.
     * 
     * @param webJourneyCheckResultId The web journey check result ID
     * @return List of file DTOs
     * @throws Exception when data access fails
     */
    List<FileDTO> getWebJourneyResultFilesByCheckResultId(Long webJourneyCheckResultId) throws Exception;
    
    /**
     * Get error message for the last failed check by check ID.
     * 
     * @param checkId The check ID
     * @return Error message string
     * @throws Exception when data access fails
     */
    String getLastFailureMessageByCheckId(Integer checkId) throws Exception;
    
    /**
     * Delete a check result by its database ID.
     * 
     * @param checkResultId The check result ID
     * @throws Exception when data access fails
     */
    void deleteCheckResultById(Long checkResultId) throws Exception;
}
