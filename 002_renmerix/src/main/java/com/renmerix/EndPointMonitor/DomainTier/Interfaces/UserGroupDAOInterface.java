/*
 * Declares UserGroupDTO storage: lookup by Integer id, listing, search capped by an Integer row
 * count, a user count per group, create, remove and update, and setting or clearing a group's
 * permissions. No method declares a checked exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.UserGroupDTO;

import java.util.List;

public interface UserGroupDAOInterface {
    UserGroupDTO getById(Integer userGroupId);
    List<UserGroupDTO> getAll();
    List<UserGroupDTO> search(String searchText, Integer rowCount);
    Integer getUserCount(UserGroupDTO userGroup);
    UserGroupDTO create(UserGroupDTO userGroup);
    void remove(UserGroupDTO userGroup);
    void update(UserGroupDTO userGroup);
    void setPermissions(UserGroupDTO userGroup);
    void clearPermissions(UserGroupDTO userGroup);
}
