/*
 * Provides a Spring service bean behind PermissionsDAOInterface for PermissionDTO records: one by
 * Integer id, or lists by user group, by controller path, by search text or in full. None of its
 * methods declare a checked exception, so anything they throw reaches callers as an unchecked
 * exception.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.PermissionsDAOInterface;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Spring registers this field-less class as a singleton bean and supplies it wherever
 * PermissionsDAOInterface is injected.
 */
@Service
public class PermissionsDAO implements PermissionsDAOInterface {
    @Override
    public PermissionDTO getById(Integer id) {
        throw new MethodNotImplementException();
    }

    @Override
    public List<PermissionDTO> getByGroup(UserGroupDTO group) {
        throw new MethodNotImplementException();
    }

    @Override
    public List<PermissionDTO> getAll() {
        throw new MethodNotImplementException();
    }

    @Override
    public List<PermissionDTO> getByControllerPath(String controllerPath) {
        throw new MethodNotImplementException();
    }

    @Override
    public List<PermissionDTO> search(String search) {
        throw new MethodNotImplementException();
    }
}
