/*
 * Declares user group storage. It covers lookups and searches returning UserGroupDTO, a user count
 * per group, and create, update and remove. Permission links are managed by group ID.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.UserGroupDTO;

import java.util.List;

public interface UserGroupDAOInterface {
    UserGroupDTO getUserGroupById(Integer userGroupId) throws Exception;
    List<UserGroupDTO> getAllUserGroups() throws Exception;
    List<UserGroupDTO> getUserGroups(String orderProp, Integer groupId) throws Exception;
    Integer getUserGroupUserCount(Integer userGroupId) throws Exception;
    List<UserGroupDTO> searchUserGroups(String searchText) throws Exception;
    UserGroupDTO createUserGroup(UserGroupDTO userGroupDTO) throws Exception;
    /**
     * Takes one permission ID per call, so giving a group several permissions takes repeated
     * calls. clearUserGroupPermissions needs only the group ID.
     */
    void setUserGroupPermissions(Integer userGroupId, Integer permissionId) throws Exception;
    void updateUserGroup(UserGroupDTO theUserGroup) throws Exception;
    void clearUserGroupPermissions(Integer userGroupId) throws Exception;
    void removeUserGroup(Integer userGroupId) throws Exception;
}
