/*
 * Registers a Spring service bean behind UserGroupDAOInterface for UserGroupDTO records: lookup by
 * Integer id, the full list, a user count per group, paged search, create, update and remove, plus
 * operations that set and clear a group's permissions. No method declares a checked exception, so
 * anything thrown reaches callers unchecked.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.UserGroupDAOInterface;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Spring keeps one shared instance; with no fields, it holds nothing between calls.
 */
@Service
public class UserGroupDAO implements UserGroupDAOInterface {
    @Override
    public UserGroupDTO getById(Integer id) {
        throw new MethodNotImplementException();
    }

    @Override
    public List<UserGroupDTO> getAll() {
        throw new MethodNotImplementException();
    }

    @Override
    public Integer getUserCount(UserGroupDTO group) {
        throw new MethodNotImplementException();
    }

    /**
     * offset is a boxed Integer, so a null value can reach this method from callers.
     */
    @Override
    public List<UserGroupDTO> search(String search, Integer offset) {
        throw new MethodNotImplementException();
    }

    @Override
    public UserGroupDTO create(UserGroupDTO group) {
        throw new MethodNotImplementException();
    }

    @Override
    public void setPermissions(UserGroupDTO group) {
        throw new MethodNotImplementException();
    }

    @Override
    public void update(UserGroupDTO group) {
        throw new MethodNotImplementException();
    }

    @Override
    public void clearPermissions(UserGroupDTO group) {
        throw new MethodNotImplementException();
    }

    @Override
    public void remove(UserGroupDTO group) {
        throw new MethodNotImplementException();
    }
}
