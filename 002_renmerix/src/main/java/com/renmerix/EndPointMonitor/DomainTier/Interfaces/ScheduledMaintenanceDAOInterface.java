/*
 * Declares ScheduledMaintenanceDTO storage: lookup by Integer id, listing, search by text and meta
 * tag id, create returning a DTO, update and remove. Every method declares throws Exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;

import java.util.List;

public interface ScheduledMaintenanceDAOInterface {
    ScheduledMaintenanceDTO getMaintenancePeriodById(Integer maintenancePeriodId) throws Exception;
    List<ScheduledMaintenanceDTO> getAllMaintenancePeriods() throws Exception;
    List<ScheduledMaintenanceDTO> search(String searchText, Integer metaTagId) throws Exception;
    ScheduledMaintenanceDTO create(ScheduledMaintenanceDTO maintenancePeriod) throws Exception;
    void update(ScheduledMaintenanceDTO maintenancePeriod) throws Exception;
    /**
     * Affiliations are written and cleared by their own pair of calls on the whole DTO, separate
     * from update and remove.
     */
    void setAffiliations(ScheduledMaintenanceDTO maintenancePeriod) throws Exception;
    void remove(ScheduledMaintenanceDTO maintenancePeriod) throws Exception;
    void clearAffiliations(ScheduledMaintenanceDTO maintenancePeriod) throws Exception;
}
