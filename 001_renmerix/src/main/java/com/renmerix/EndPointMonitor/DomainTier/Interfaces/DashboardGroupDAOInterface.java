/*
 * Declares data operations for dashboard groups: lookups by ID, check group, web journey step,
 * notification or maintenance period, plus text search, create, update and remove. Groups are
 * passed as DashboardGroupDTO. Only getDashboardGroupChecksById returns the member checks, as
 * CheckDTO objects.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;

import java.util.List;

public interface DashboardGroupDAOInterface {
    List<DashboardGroupDTO> getAllDashboardGroups() throws Exception;
    /**
     * Takes an ordering property name and a group ID, whereas getAllDashboardGroups takes no
     * filter.
     */
    List<DashboardGroupDTO> getDashboardGroups(String orderProp, Integer groupId) throws Exception;
    DashboardGroupDTO getDashboardGroupById(Integer dashboardGroupId) throws Exception;
    List<CheckDTO> getDashboardGroupChecksById(Integer dashboardGroupId) throws Exception;
    DashboardGroupDTO getDashboardGroupForByCheckGroupId(Integer checkGroupId) throws Exception;
    DashboardGroupDTO getDashboardGroupByWebJourneyStepId(Integer webJourneySetId) throws Exception;
    List<DashboardGroupDTO> getDashboardGroupsForNotification(NotificationDTO notificationDTO) throws Exception;
    List<DashboardGroupDTO> getDashboardGroupsForMaintenancePeriod(ScheduledMaintenanceDTO maintenancePeriodDTO) throws Exception;
    List<DashboardGroupDTO> searchDashboardGroups(String searchText) throws Exception;
    /**
     * Returns a DashboardGroupDTO, whereas update and remove return nothing, so this is the only
     * write here that hands an object back.
     */
    DashboardGroupDTO createDashboardGroup(DashboardGroupDTO theDashboardGroup) throws Exception;
    void updateDashboardGroup(DashboardGroupDTO theDashboardGroup) throws Exception;
    void removeDashboardGroup(Integer dashboardGroupId) throws Exception;
}
