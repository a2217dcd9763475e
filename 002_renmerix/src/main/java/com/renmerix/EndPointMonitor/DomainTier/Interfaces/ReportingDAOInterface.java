/*
 * Declares report queries, each over one CheckDTO and a start and end Date. They return response
 * times and network request counts keyed by Date, result ids, network requests, step results
 * grouped under an Integer key, and status counts per Date. The rest return common failed network
 * requests and an Integer per CheckStatus. Every method declares throws Exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageNetworkRequestDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ReportingDAOInterface {
    Map<Date, Integer> getCheckResponseTimes(CheckDTO check, Date startDate, Date endDate) throws Exception;
    Map<Date, Integer> getWebPageCheckNetworkRequestsCount(CheckDTO check, Date startDate, Date endDate) throws Exception;
    List<Long> getCheckResultIdsByCheckAndTimeRange(CheckDTO check, Date startDate, Date endDate) throws Exception;
    List<WebPageNetworkRequestDTO> getWebJourneyNetworkRequestsByTimeRange(CheckDTO check, Date startDate, Date endDate) throws Exception;
    Map<Integer, List<CheckStepResultDTO>> getWebJourneyStepResultsByCheck(CheckDTO check, Date startDate, Date endDate) throws Exception;
    /**
     * Nested map: the outer key is a Date, and each inner map goes from one Integer to another.
     */
    Map<Date, Map<Integer, Integer>> getWebJourneyNetworkStatusCounts(CheckDTO check, Date startDate, Date endDate) throws Exception;
    /**
     * The return type is the concrete ArrayList, so an implementation must return an ArrayList or
     * a subclass of it, not just any List.
     */
    ArrayList<Map<Integer, WebPageNetworkRequestDTO>> getWebJourneyCommonFailedNetworkRequests(CheckDTO check, Date startDate, Date endDate) throws Exception;
    Map<CheckStatus, Integer> getCheckStatusPercentages(CheckDTO check, Date startDate, Date endDate) throws Exception;
}
