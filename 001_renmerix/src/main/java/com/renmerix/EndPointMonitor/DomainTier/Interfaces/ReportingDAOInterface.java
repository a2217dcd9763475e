package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageNetworkRequestDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Interface for reporting functionality.
 */
public interface ReportingDAOInterface {
    /**
     * Get check response times for the given parameters.
     * 
     * @param checkDTO The check DTO
     * @param startDate The start date
     * @param endDate The end date
     * @return Map of check result creation time to response time
     * @throws Exception when data access fails
     */
    Map<Date, Integer> getCheckResponseTimes(CheckDTO checkDTO, Date startDate, Date endDate) throws Exception;
    
    /**
     * Get webpage check network request counts for a check.
     * 
     * @param checkDTO The check DTO
     * @param startDate The start date
     * @param endDate The end date
     * @return Map of creation time to request count
     * @throws Exception when data access fails
     */
    Map<Date, Integer> getWebPageCheckNetworkRequestsCount(CheckDTO checkDTO, Date startDate, Date endDate) throws Exception;
    
    /**
     * Get check result IDs for a check within a time range.
     * 
     * @param checkDTO The check DTO
     * @param startDate The start date
     * @param endDate The end date
     * @return List of check result IDs
     * @throws Exception when data access fails
     */
    List<Long> getCheckResultIdsByCheckAndTimeRange(CheckDTO checkDTO, Date startDate, Date endDate) throws Exception;
    
    /**
     * Get network requests for a check within a time range.
     * 
     * @param checkDTO The check DTO
     * @param startDate The start date
     * @param endDate The end date
     * @return List of network request DTOs
     * @throws Exception when data access fails
     */
    List<WebPageNetworkRequestDTO> getWebJourneyNetworkRequestsByTimeRange(CheckDTO checkDTO, Date startDate, Date endDate) throws Exception;
    
    /**
     * Get web journey step results for a check.
     * 
     * @param checkDTO The check DTO
     * @param startDate The start date
     * @param endDate The end date
     * @return Map of integer keys to lists of step results
     * @throws Exception when data access fails
     */
    Map<Integer, List<WebJourneyStepResultDTO>> getWebJourneyStepResultsByCheck(CheckDTO checkDTO, Date startDate, Date endDate) throws Exception;
    
    /**
     * Get web journey network status counts for a check.
     * 
     * @param checkDTO The check DTO
     * @param startDate The start date
     * @param endDate The end date
     * @return Map of creation dates to network status counts
     * @throws Exception when data access fails
     */
    Map<Date, Map<Integer, Integer>> getWebJourneyNetworkStatusCounts(CheckDTO checkDTO, Date startDate, Date endDate) throws Exception;
    
    /**
     * Get common failed network requests for a web journey.
     * 
     * @param checkDTO The check DTO
     * @param startDate The start date
     * @param endDate The end date
     * @return List of maps containing failed network requests
     * @throws Exception when data access fails
     */
    ArrayList<Map<Integer, WebPageNetworkRequestDTO>> getWebJourneyCommonFailedNetworkRequests(CheckDTO checkDTO, Date startDate, Date endDate) throws Exception;
    
    /**
     * Get check status percentages for a time period.
     * 
     * @param checkDTO The check DTO
     * @param startDate The start date
     * @param endDate The end date
     * @return Map of check statuses to percentages
     * @throws Exception when data access fails
     */
    Map<CheckStatus, Integer> getCheckStatusPercentages(CheckDTO checkDTO, Date startDate, Date endDate) throws Exception;
}
