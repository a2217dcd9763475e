/*
 * Storage contract for check host groups. It covers search by text and user, listing enabled
 * groups, lookup by id or by member host, create and update, adding a host to a group, and
 * removal.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;

import java.util.List;

public interface CheckHostGroupDAOInterface {
  
  List<CheckHostGroupDTO> searchCheckHostGroups(String searchText, Integer userId) throws Exception;
  
  List<CheckHostGroupDTO> getEnabledHostGroups() throws Exception;

  CheckHostGroupDTO getById(Integer id) throws Exception;

  List<CheckHostGroupDTO> getHostGroupsForCheckHost(CheckHostDTO checkHost) throws Exception;
  
  CheckHostGroupDTO create(CheckHostGroupDTO checkHostGroupDTO) throws Exception;
  
  /**
   * Unlike the update methods in the other interfaces here, this one returns a DTO.
   */
  CheckHostGroupDTO update(CheckHostGroupDTO checkHostGroupDTO) throws Exception;
  
  void addHostToGroup(CheckHostDTO checkHost, CheckHostGroupDTO checkHostGroup) throws Exception;
  
  void remove(CheckHostGroupDTO checkHostGroupDTO) throws Exception;
}
