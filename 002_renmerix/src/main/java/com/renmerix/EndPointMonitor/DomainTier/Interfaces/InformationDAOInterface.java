/*
 * Declares two reads that return CheckStatusDTO lists, one keyed by dashboard group id and one by
 * check group id; both throw Exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStatusDTO;

import java.util.List;

public interface InformationDAOInterface {
    List<CheckStatusDTO> getAllCheckStatusesByDashboardGroupId(Integer dashboardGroupId) throws Exception;
    List<CheckStatusDTO> getAllCheckStatusesByCheckGroupId(Integer checkGroupId) throws Exception;
}
