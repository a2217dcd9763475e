package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;

import java.util.List;

/**
 * Interface defining Data Access Object operations for CheckGroup management.
 * <p>
 * This interface provides methods for retrieving, creating, updating, and deleting
 * check groups and searching for them based on specified criteria.
 */
public interface CheckGroupDAOInterface {

  /**
   * Retrieves all check groups assigned to a specific dashboard group
   * <p>
   * @param dashboardGroupId the ID of the dashboard group to retrieve check groups for
   * @return a list of check groups in the specified dashboard group
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckGroupDTO> getCheckGroupsByDashboardGroupId(Integer dashboardGroupId) throws Exception;

  /**
   * Retrieves a check group by its unique identifier.
   * <p>
   * @param id the unique identifier of the check group to retrieve
   * @return the check group with the specified ID, or null if not found
   * @throws Exception if any error occurs during retrieval
   */
  CheckGroupDTO getCheckGroupById(Integer id) throws Exception;

  /**
   * Retrieves all check groups to which a specific notification is assigned.
   * <p>
   * @param notification the notification to retrieve check groups for
   * @return a list of check groups to which the notification is assigned
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckGroupDTO> getCheckGroupsForNotification(NotificationDTO notification) throws Exception;

  /**
   * Retrieves all check groups that are part of a scheduled maintenance period.
   * <p>
   * @param scheduledMaintenanceDTO the scheduled maintenance to retrieve check groups for
   * @return a list of check groups that are part of the scheduled maintenance period
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckGroupDTO> getCheckGroupsForMaintenancePeriod(ScheduledMaintenanceDTO scheduledMaintenanceDTO) throws Exception;

  /**
   * Searches for check groups that contain the specified search text.
   * <p>
   * @param searchName the text to search for in check group names
   * @return a list of check groups matching the search criteria
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckGroupDTO> searchCheckGroups(String searchName) throws Exception;

  /**
   * Searches for check groups that contain the specified search text and
   * are available to the specified user.
   * <p>
   * @param searchText the text to search for in check group names
   * @param userId the ID of the user
   * @return a list of check groups matching the search criteria
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckGroupDTO> searchCheckGroupsForUser(String searchText, Integer userId) throws Exception;

  /**
   * Creates a new check group in the system.
   * <p>
   * @param checkGroup the check group to create
   * @return the created check group with updated ID
   * @throws Exception if any error occurs during creation
   */
  CheckGroupDTO createCheckGroup(CheckGroupDTO checkGroup) throws Exception;

  /**
   * Updates an existing check group.
   * <p>
   * @param checkGroup the check group to update
   * @throws Exception if any error occurs during update
   */
  void updateCheckGroup(CheckGroupDTO checkGroup) throws Exception;

  /**
   * Removes all check groups assigned to the specified dashboard group.
   * <p>
   * @param dashboardGroupId the ID of the dashboard group to remove check groups from
   * @throws Exception if any error occurs during removal
   */
  void removeCheckGroupsByDashboardGroupId(Integer dashboardGroupId) throws Exception;

  /**
   * Removes a check group from the system.
   * <p>
   * @param checkGroup the check group to remove
   * @throws Exception if any error occurs during removal
   */
  void removeCheckGroup(CheckGroupDTO checkGroup) throws Exception;
}
