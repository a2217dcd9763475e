/*
 * Declares reads of PermissionDTO by Integer id, by UserGroupDTO, by controller path string, by
 * search text, or all at once. No method declares a checked exception, and none takes a
 * PermissionDTO to store.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserGroupDTO;

import java.util.List;

public interface PermissionsDAOInterface {
    PermissionDTO getById(Integer permissionId);
    List<PermissionDTO> getByGroup(UserGroupDTO userGroup);
    List<PermissionDTO> getAll();
    List<PermissionDTO> getByControllerPath(String controllerPath);
    List<PermissionDTO> search(String searchText);
}
