package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckAttributeDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.MonitorDomainDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.RequestHeaderDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepDTO;

import java.util.Date;
import java.util.List;

/**
 * Interface defining Data Access Object operations for Check management.
 * <p>
 * This interface provides methods for creating, reading, updating, and deleting
 * various types of checks within the monitoring system.
 */
public interface CheckDAOInterface {

  /**
   * Retrieves basic details for all checks matching the specified criteria.
   * <p>
   * @param searchPattern the search pattern to match check names
   * @param checkGroupId the ID of the check group to filter by
   * @return a list of CheckDTO objects with basic details
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckDTO> getBasicCheckDetails(String searchPattern, Integer checkGroupId) throws Exception;

  /**
   * Retrieves basic details for all checks in the system.
   * <p>
   * @return a list of all CheckDTO objects with basic details
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckDTO> getAllBasicCheckDetails() throws Exception;

  /**
   * Retrieves all checks within a specific check group.
   * <p>
   * @param checkGroupId the ID of the check group
   * @return a list of CheckDTO objects in the specified group
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckDTO> getChecksByCheckGroupId(Integer checkGroupId) throws Exception;

  /**
   * Retrieves checks for a specific check group associated with a specific host.
   * <p>
   * @param checkGroup the check group containing the checks
   * @param checkHost the check host associated with the checks
   * @return a list of matching CheckDTO objects
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckDTO> getChecksByCheckGroupAndCheckHost(CheckGroupDTO checkGroup, CheckHostDTO checkHost) throws Exception;

  /**
   * Retrieves all checks assigned to a specific host.
   * <p>
   * @param checkHost the check host to retrieve checks for
   * @return a list of CheckDTO objects assigned to the specified host
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckDTO> getChecksForCheckHost(CheckHostDTO checkHost) throws Exception;

  /**
   * Retrieves all checks assigned to a specific host group.
   * <p>
   * @param checkHostGroup the check host group to retrieve checks for
   * @return a list of CheckDTO objects assigned to the specified host group
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckDTO> getChecksForHostGroup(CheckHostGroupDTO checkHostGroup) throws Exception;

  /**
   * Retrieves recently archived checks.
   * <p>
   * @return a list of recently archived CheckDTO objects
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckDTO> getRecentArchivedCheck() throws Exception;

  /**
   * Retrieves all checks associated with a specific dashboard group.
   * <p>
   * @param dashboardGroupId the ID of the dashboard group
   * @return a list of CheckDTO objects in the specified dashboard group
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckDTO> getChecksByDashboardGroupId(Integer dashboardGroupId) throws Exception;

  /**
   * Retrieves a check by its unique identifier.
   * <p>
   * @param checkId the check identifier
   * @return the CheckDTO object, or null if not found
   * @throws Exception if any error occurs during retrieval
   */
  CheckDTO getCheckById(Integer checkId) throws Exception;

  /**
   * Retrieves basic details for a check by its unique identifier.
   * <p>
   * @param checkId the check identifier
   * @return the CheckDTO object with basic details, or null if not found
   * @throws Exception if any error occurs during retrieval
   */
  CheckDTO getBasicCheckDetailsById(Integer checkId) throws Exception;

  /**
   * Retrieves all attributes for a specific check.
   * <p>
   * @param checkId the check identifier
   * @return a list of CheckAttributeDTO objects for the specified check
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckAttributeDTO> getCheckAttributes(Integer checkId) throws Exception;

  /**
   * Retrieves all custom request headers for a specific check.
   * <p>
   * @param check the check to retrieve request headers for
   * @return a list of RequestHeaderDTO objects for the specified check
   * @throws Exception if any error occurs during retrieval
   */
  List<RequestHeaderDTO> getCheckRequestHeaders(CheckDTO check) throws Exception;

  /**
   * Retrieves all expected addresses for a specific check.
   * <p>
   * @param checkId the check identifier
   * @return a list of expected addresses
   * @throws Exception if any error occurs during retrieval
   */
  List<String> getCheckExpectedAddresses(Integer checkId) throws Exception;

  /**
   * Retrieves the check ID associated with a web journey step.
   * <p>
   * @param webJourneyStep the web journey step
   * @return the associated check ID
   * @throws Exception if any error occurs during retrieval
   */
  Integer getCheckIdByWebJourneyStep(WebJourneyStepDTO webJourneyStep) throws Exception;

  /**
   * Retrieves checks that are due for execution by a specific check host in a check group.
   * <p>
   * @param checkGroup the check group containing the checks
   * @param checkHost the check host to retrieve checks for
   * @param lastScheduledTime the last time checks were scheduled
   * @return a list of due CheckDTO objects
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckDTO> getDueChecksByCheckGroupAndCheckHost(CheckGroupDTO checkGroup, CheckHostDTO checkHost, Date lastScheduledTime) throws Exception;

  /**
   * Retrieves all domains that a check should monitor.
   * <p>
   * @param check the check to retrieve monitoring domains for
   * @return a list of MonitorDomainDTO objects
   * @throws Exception if any error occurs during retrieval
   */
  List<MonitorDomainDTO> getDomainsToMonitor(CheckDTO check) throws Exception;

  /**
   * Retrieves all checks that should receive notifications from a specific notification configuration.
   * <p>
   * @param notification the notification configuration
   * @return a list of CheckDTO objects to be included in the notification
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckDTO> getChecksForNotification(NotificationDTO notification) throws Exception;

  /**
   * Retrieves all checks that are associated with a specific scheduled maintenance period.
   * <p>
   * @param scheduledMaintenance the maintenance period
   * @return a list of CheckDTO objects affected by the maintenance period
   * @throws Exception if any error occurs during retrieval
   */
  List<CheckDTO> getChecksForMaintenancePeriod(ScheduledMaintenanceDTO scheduledMaintenance) throws Exception;

  /**
   * Retrieves the APK file for a check that uses APK files.
   * <p>
   * @param check the check to retrieve APK file for
   * @return the APK file content
   * @throws Exception if any error occurs during retrieval
   */
  String getApkForCheck(CheckDTO check) throws Exception;

  /**
   * Searches for checks based on multiple filtering criteria.
   * <p>
   * @param checkName optional text to search within check names
   * @param hostAddress optional text to search within check hostnames
   * @param failingOnly optional filter for failing checks
   * @param checkType optional filter for specific check type
   * @return a list of matching CheckDTO objects
   * @throws Exception if any error occurs during search
   */
  List<CheckDTO> searchChecks(String checkName, String hostAddress, Boolean failingOnly, CheckType checkType) throws Exception;

  /**
   * Creates a new check.
   * <p>
   * @param newCheck the check to create
   * @return the created CheckDTO object with generated ID
   * @throws Exception if any error occurs during creation
   */
  CheckDTO createCheck(CheckDTO newCheck) throws Exception;

  /**
   * Updates the monitoring domains associated with a check.
   * <p>
   * @param check the check containing the domains to update
   * @throws Exception if any error occurs during update
   */
  void setMonitorDomains(CheckDTO check) throws Exception;

  /**
   * Updates string-based content for a check.
   * <p>
   * @param check the check containing the string content to update
   * @throws Exception if any error occurs during update
   */
  void setCheckStrings(CheckDTO check) throws Exception;

  /**
   * Updates an existing check.
   * <p>
   * @param check the check to update
   * @throws Exception if any error occurs during update
   */
  void updateCheck(CheckDTO check) throws Exception;

  /**
   * Adds request headers for a specific check.
   * <p>
   * @param headers the request headers to save
   * @param checkId the ID of the check
   * @throws Exception if any error occurs during save
   */
  void addCheckRequestHeaders(List<RequestHeaderDTO> headers, Integer checkId) throws Exception;

  /**
   * Sets the expected addresses for a specific check.
   * <p>
   * @param expectedAddresses the expected addresses to save
   * @param checkId the ID of the check
   * @throws Exception if any error occurs during save
   */
  void setCheckExpectedAddresses(List<String> expectedAddresses, Integer checkId) throws Exception;

  /**
   * Removes all checks associated with a specific check group.
   * <p>
   * @param checkGroup the check group to remove checks from
   * @throws Exception if any error occurs during removal
   */
  void removeChecksInCheckGroup(CheckGroupDTO checkGroup) throws Exception;

  /**
   * Removes a check.
   * <p>
   * @param check the check to remove
   * @throws Exception if any error occurs during removal
   */
  void removeCheck(CheckDTO check) throws Exception;

  /**
   * Enables or disables a check by its ID.
   * <p>
   * @param checkId the ID of the check to update
   * @param enabled true to enable the check, false to disable
   * @throws Exception if any error occurs during update
   */
  void setCheckEnabledStatus(Integer checkId, Boolean enabled) throws Exception;

  /**
   * Sets the maintenance override for a check.
   * <p>
   * @param checkId the ID of the check to update
   * @param maintenanceOverride the maintenance override value
   * @throws Exception if any error occurs during update
   */
  void setCheckMaintenanceOverride(Integer checkId, Boolean maintenanceOverride) throws Exception;

  /**
   * Sets the attributes associated with a specific check.
   * <p>
   * @param checkAttributes the check attributes to save
   * @param checkId the ID of the check
   * @throws Exception if any error occurs during save
   */
  void setCheckAttributes(List<CheckAttributeDTO> checkAttributes, Integer checkId) throws Exception;

  /**
   * Sets the last scheduled time for a check.
   * <p>
   * @param check the check to update
   * @return true if the update was successful
   * @throws Exception if any error occurs during update
   */
  boolean setLastScheduledTime(CheckDTO check) throws Exception;

  /**
   * Sets the last check information for a specific check.
   * <p>
   * @param check the check to update
   * @throws Exception if any error occurs during update
   */
  void setLastCheckInfo(CheckDTO check) throws Exception;

  /**
   * Removes all expected addresses for a specific check.
   * <p>
   * @param checkId the ID of the check
   * @throws Exception if any error occurs during removal
   */
  void clearExpectedCheckAddresses(Integer checkId) throws Exception;

  /**
   * Removes all request headers for a specific check.
   * <p>
   * @param check the check to clear headers for
   * @throws Exception if any error occurs during removal
   */
  void clearCheckRequestHeaders(CheckDTO check) throws Exception;

  /**
   * Removes all attributes for a specific check.
   * <p>
   * @param check the check to clear attributes for
   * @throws Exception if any error occurs during removal
   */
  void clearCheckAttributes(CheckDTO check) throws Exception;

  /**
   * Refreshes the status information of a check.
   * <p>
   * @param check the check to update
   * @throws Exception if any error occurs during update
   */
  void refreshCheckStatusInformation(CheckDTO check) throws Exception;

  /**
   * Clears all domains to monitor from a check
   * <p>
   * @param check the check to clear domains of
   * @throws Exception if any error occurs during update
   */
  void clearDomainsToMonitor(CheckDTO check) throws Exception;
}
