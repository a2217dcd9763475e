/*
 * Declares permission lookups: one PermissionDTO by ID, or lists by group, user group, controller
 * name or search text, or all of them. No method here takes a PermissionDTO to store.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;

import java.util.List;

public interface PermissionsDAOInterface {
    PermissionDTO getPermissionById(Integer permissionId) throws Exception;
    List<PermissionDTO> getPermissionsByGroupId(Integer groupId) throws Exception;
    List<PermissionDTO> getAllPermissions() throws Exception;
    List<PermissionDTO> getControllerPathPermissions(String controllerNameParam) throws Exception;
    List<PermissionDTO> getPermissionsByUserGroupId(Integer userGroupId) throws Exception;
    List<PermissionDTO> searchPermissions(String searchText) throws Exception;
}
