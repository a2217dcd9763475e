/*
 * Storage contract for monitoring checks and the data attached to each: attributes, request
 * headers, expected addresses, monitored domains and check strings. Checks can be listed by check
 * group, host, host group, dashboard group, notification, maintenance period or web journey step,
 * and the due-check query adds a minScheduledDate cutoff to a group and host pair. Headers,
 * addresses, attributes and domains each have separate clear and add or set calls, with no single
 * replace operation.
 */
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

public interface CheckDAOInterface {

  /**
   * The search-text and user form; getAllBasicCheckDetails below takes no filter.
   */
  List<CheckDTO> getBasicCheckDetails(String searchText, Integer userId) throws Exception;

  List<CheckDTO> getAllBasicCheckDetails() throws Exception;

  List<CheckDTO> getChecksByCheckGroupId(Integer checkGroupId) throws Exception;

  List<CheckDTO> getChecksByCheckGroupAndCheckHost(CheckGroupDTO checkGroup, CheckHostDTO checkHost)
                                                   throws Exception;

  List<CheckDTO> getChecksForCheckHost(CheckHostDTO checkHost) throws Exception;

  List<CheckDTO> getChecksForHostGroup(CheckHostGroupDTO checkHostGroup) throws Exception;

  List<CheckDTO> getRecentArchivedCheck() throws Exception;

  List<CheckDTO> getChecksByDashboardGroupId(Integer dashboardGroupId) throws Exception;

  /**
   * getCheckById and getBasicCheckDetailsById both look up a check by id, under names that
   * separate full details from basic ones.
   */
  CheckDTO getCheckById(Integer id) throws Exception;

  CheckDTO getBasicCheckDetailsById(Integer id) throws Exception;

  List<CheckAttributeDTO> getCheckAttributes(Integer id) throws Exception;

  List<RequestHeaderDTO> getCheckRequestHeaders(CheckDTO check) throws Exception;

  List<String> getCheckExpectedAddresses(Integer id) throws Exception;

  /**
   * Returns only the check's id, not a CheckDTO.
   */
  Integer getCheckIdByWebJourneyStep(WebJourneyStepDTO webJourneyStep) throws Exception;

  List<CheckDTO> getDueChecksByCheckGroupAndCheckHost(CheckGroupDTO checkGroup, CheckHostDTO checkHost, Date minScheduledDate)
                                                      throws Exception;

  List<MonitorDomainDTO> getDomainsToMonitor(CheckDTO check) throws Exception;

  List<CheckDTO> getChecksForNotification(NotificationDTO notification) throws Exception;

  List<CheckDTO> getChecksForMaintenancePeriod(ScheduledMaintenanceDTO scheduledMaintenance) throws Exception;

  /**
   * Filters on name, url, enabled state and CheckType together in one call.
   */
  List<CheckDTO> searchChecks(String name, String url, Boolean enabled, CheckType checkType) throws Exception;

  CheckDTO createCheck(CheckDTO check) throws Exception;

  void setMonitorDomains(CheckDTO check) throws Exception;

  void setCheckStrings(CheckDTO check) throws Exception;

  void updateCheck(CheckDTO check) throws Exception;

  /**
   * This and the two other list writers below take the check id as a separate Integer, whereas
   * most other writers take the whole CheckDTO.
   */
  void addCheckRequestHeaders(List<RequestHeaderDTO> requestHeaders, Integer id) throws Exception;

  void setCheckExpectedAddresses(List<String> expectedAddresses, Integer id) throws Exception;

  void removeChecksInCheckGroup(CheckGroupDTO checkGroup) throws Exception;

  void removeCheck(CheckDTO check) throws Exception;

  void setCheckEnabledStatus(Integer id, Boolean enabled) throws Exception;

  void setCheckMaintenanceOverride(Integer id, Boolean maintenanceOverride) throws Exception;

  void setCheckAttributes(List<CheckAttributeDTO> checkAttributes, Integer id) throws Exception;

  /**
   * The only setter here that reports a boolean result back to its caller.
   */
  boolean setLastScheduledTime(CheckDTO check) throws Exception;

  void setLastCheckInfo(CheckDTO check) throws Exception;

  void clearExpectedCheckAddresses(Integer id) throws Exception;

  void clearCheckRequestHeaders(CheckDTO check) throws Exception;

  void clearCheckAttributes(CheckDTO check) throws Exception;

  void refreshCheckStatusInformation(CheckDTO check) throws Exception;

  void clearDomainsToMonitor(CheckDTO check) throws Exception;
}
