/*
 * Declares storage for DashboardGroupDTO. It can read all groups, filtered or searched groups, or
 * one group by id, by check group id or by web journey step id. It can also read the groups linked
 * to a NotificationDTO or a ScheduledMaintenanceDTO, and it can create, update and remove groups.
 * Every method declares throws Exception.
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
     * Takes a filter string and an Integer limit, whereas searchDashboardGroups takes only a
     * search term and has no limit.
     */
    List<DashboardGroupDTO> getDashboardGroups(String filterValue, Integer limit) throws Exception;
    DashboardGroupDTO getDashboardGroupById(Integer dashboardGroupId) throws Exception;
    List<CheckDTO> getDashboardGroupChecksById(Integer dashboardGroupId) throws Exception;
    DashboardGroupDTO getDashboardGroupForByCheckGroupId(Integer checkGroupId) throws Exception;
    DashboardGroupDTO getDashboardGroupByWebJourneyStepId(Integer stepId) throws Exception;
    List<DashboardGroupDTO> getDashboardGroupsForNotification(NotificationDTO notification) throws Exception;
    List<DashboardGroupDTO> getDashboardGroupsForMaintenancePeriod(ScheduledMaintenanceDTO maintenancePeriod) throws Exception;
    List<DashboardGroupDTO> searchDashboardGroups(String searchTerm) throws Exception;
    /**
     * Only create returns a DashboardGroupDTO; update returns void, and remove needs only the
     * Integer id.
     */
    DashboardGroupDTO createDashboardGroup(DashboardGroupDTO dashboardGroup) throws Exception;
    void updateDashboardGroup(DashboardGroupDTO dashboardGroup) throws Exception;
    void removeDashboardGroup(Integer dashboardGroupId) throws Exception;
}
