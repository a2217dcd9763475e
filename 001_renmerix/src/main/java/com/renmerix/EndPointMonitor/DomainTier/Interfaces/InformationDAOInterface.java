package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStatusDTO;

import java.util.List;

/**
 * Interface for information data access operations.
 */
public interface InformationDAOInterface {
    /**
     * Retrieves all check statuses for a specific dashboard group.
     * 
     * @param dashboardGroupId The dashboard group ID
     * @return List of check status DTOs
     * @throws Exception when data access fails
     */
    List<CheckStatusDTO> getAllCheckStatusesByDashboardGroupId(Integer dashboardGroupId) throws Exception;
    
    /**
     * Retrieves all check statuses for a specific check group.
     * 
     * @param checkGroupId The check group ID
     * @return List of check status DTOs
     * @throws Exception when data access fails
     */
    List<CheckStatusDTO> getAllCheckStatusesByCheckGroupId(Integer checkGroupId) throws Exception;
}
