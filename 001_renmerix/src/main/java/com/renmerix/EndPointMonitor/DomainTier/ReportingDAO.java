/*
 * Registers a Spring service bean behind ReportingDAOInterface for reporting queries that each
 * take one check and a from/to Date range. The signatures fix the result shapes: Date-keyed maps
 * of Integer values, lists of result ids or network request DTOs, Integer-keyed lists of step
 * results, Date-keyed maps of Integer-to-Integer counts, and an Integer per CheckStatus.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageNetworkRequestDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.ReportingDAOInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Holds no fields, so one shared singleton serves all report requests; every method declares
 * throws Exception, so callers must handle a checked exception.
 */
@Service
public class ReportingDAO implements ReportingDAOInterface {
    @Override
    public Map<Date, Integer> getCheckResponseTimes(CheckDTO check, Date from, Date to) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public Map<Date, Integer> getWebPageCheckNetworkRequestsCount(CheckDTO check, Date from, Date to) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<Long> getCheckResultIdsByCheckAndTimeRange(CheckDTO check, Date from, Date to) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<WebPageNetworkRequestDTO> getWebJourneyNetworkRequestsByTimeRange(CheckDTO check, Date from, Date to) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public Map<Integer, List<CheckStepResultDTO>> getWebJourneyStepResultsByCheck(CheckDTO check, Date from, Date to) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public Map<Date, Map<Integer, Integer>> getWebJourneyNetworkStatusCounts(CheckDTO check, Date from, Date to) throws Exception {
        throw new MethodNotImplementException();
    }

    /**
     * The declared return type is the concrete ArrayList rather than List, which binds both
     * implementations and callers to that class.
     */
    @Override
    public ArrayList<Map<Integer, WebPageNetworkRequestDTO>> getWebJourneyCommonFailedNetworkRequests(CheckDTO check, Date from, Date to) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public Map<CheckStatus, Integer> getCheckStatusPercentages(CheckDTO check, Date from, Date to) throws Exception {
        throw new MethodNotImplementException();
    }

}
