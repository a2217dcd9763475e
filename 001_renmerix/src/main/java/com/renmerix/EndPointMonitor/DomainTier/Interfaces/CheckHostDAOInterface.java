/*
 * Storage contract for check hosts. Hosts are found by id, by search text and user, by hostname
 * with HostType, by notification, or by hostname and enabled state. Lists of all minimal or all
 * enabled hosts are also available, and hosts can be added, updated, removed and have their last
 * check-in time recorded.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;

import java.util.List;

public interface CheckHostDAOInterface {

  CheckHostDTO getCheckHostById(Integer checkHostId) throws Exception;

  List<CheckHostDTO> getCheckHosts(String searchText, Integer userId) throws Exception;

  List<CheckHostDTO> getAllMinimalCheckHosts() throws Exception;

  List<CheckHostDTO> getAllEnabledCheckHosts() throws Exception;

  /**
   * Returns a count of checks as an Integer, not the checks themselves.
   */
  Integer getCheckHostCheckCount(CheckHostDTO checkHostDTO) throws Exception;

  /**
   * The singular form returns one DTO, while getCheckHostsByHostname returns a list for the same
   * hostname and type arguments.
   */
  CheckHostDTO getCheckHostByHostname(String hostname, HostType hostType) throws Exception;

  List<CheckHostDTO> getCheckHostsByHostname(String hostname, HostType hostType) throws Exception;

  List<CheckHostDTO> getCheckHostsForNotification(NotificationDTO notificationDTO) throws Exception;

  List<CheckHostDTO> searchCheckHosts(String hostname, Boolean enabled) throws Exception;
  
  /**
   * Returns a DTO for the added host instead of void.
   */
  CheckHostDTO addCheckHost(CheckHostDTO checkHostDTO) throws Exception;

  void updateCheckHost(CheckHostDTO checkHostDTO) throws Exception;

  void removeCheckHost(CheckHostDTO checkHostDTO) throws Exception;

  void updateLastCheckInTime(CheckHostDTO checkHostDTO) throws Exception;

}
