/*
 * Storage contract for check groups. Groups are looked up by id, by dashboard group, notification
 * or maintenance period, and by text search with or without an extra id. They can be created,
 * updated, and removed either one at a time or all together for a dashboard group.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;

import java.util.List;

public interface CheckGroupDAOInterface {

  List<CheckGroupDTO> getCheckGroupsByDashboardGroupId(Integer id) throws Exception;

  CheckGroupDTO getCheckGroupById(Integer id) throws Exception;

  List<CheckGroupDTO> getCheckGroupsForNotification(NotificationDTO notification) throws Exception;

  List<CheckGroupDTO> getCheckGroupsForMaintenancePeriod(ScheduledMaintenanceDTO scheduledMaintenance) throws Exception;

  List<CheckGroupDTO> searchCheckGroups(String searchText) throws Exception;

  List<CheckGroupDTO> searchCheckGroupsForUser(String searchText, Integer id) throws Exception;

  CheckGroupDTO createCheckGroup(CheckGroupDTO checkGroup) throws Exception;

  void updateCheckGroup(CheckGroupDTO dtoCheckGroup) throws Exception;

  /**
   * Bulk removal keyed by an Integer dashboard group id, unlike removeCheckGroup, which takes a
   * single group DTO.
   */
  void removeCheckGroupsByDashboardGroupId(Integer dashboardGroupId) throws Exception;

  void removeCheckGroup(CheckGroupDTO checkGroup) throws Exception;
}
