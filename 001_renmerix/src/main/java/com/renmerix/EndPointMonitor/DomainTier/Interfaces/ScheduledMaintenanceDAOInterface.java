/*
 * Declares storage of maintenance periods as ScheduledMaintenanceDTO: lookup by ID, listing,
 * search by text and group, create, update and remove.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;

import java.util.List;

public interface ScheduledMaintenanceDAOInterface {
    ScheduledMaintenanceDTO getMaintenancePeriodById(Integer maintenancePeriodId) throws Exception;
    List<ScheduledMaintenanceDTO> getAllMaintenancePeriods() throws Exception;
    List<ScheduledMaintenanceDTO> search(String searchText, Integer groupId) throws Exception;
    ScheduledMaintenanceDTO create(ScheduledMaintenanceDTO theMaintenancePeriod) throws Exception;
    void update(ScheduledMaintenanceDTO theMaintenancePeriod) throws Exception;
    /**
     * setAffiliations and clearAffiliations are declared separately from update, and each takes
     * the whole ScheduledMaintenanceDTO rather than an ID.
     */
    void setAffiliations(ScheduledMaintenanceDTO theMaintenancePeriod) throws Exception;
    void remove(ScheduledMaintenanceDTO theMaintenancePeriod) throws Exception;
    void clearAffiliations(ScheduledMaintenanceDTO theMaintenancePeriod) throws Exception;
}
