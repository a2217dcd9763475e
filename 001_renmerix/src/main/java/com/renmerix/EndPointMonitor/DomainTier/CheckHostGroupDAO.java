/*
 * Provides check host group operations as a Spring service with no injected dependencies, and
 * every method throws MethodNotImplementException before reading its arguments. Searches,
 * enabled-group listing, lookups by id or host, create, membership, update and remove therefore
 * all fail the same way.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.CheckHostGroupDAOInterface;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CheckHostGroupDAO implements CheckHostGroupDAOInterface {


    @Override
    public List<CheckHostGroupDTO> searchCheckHostGroups(String name, Integer page) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckHostGroupDTO> getEnabledHostGroups() throws Exception {
        // No enabled groups are listed, not even an empty list, because the call throws.
        throw new MethodNotImplementException();
    }

    @Override
    public CheckHostGroupDTO getById(Integer checkHostGroupId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckHostGroupDTO> getHostGroupsForCheckHost(CheckHostDTO checkHost) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public CheckHostGroupDTO create(CheckHostGroupDTO checkHostGroup) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void addHostToGroup(CheckHostDTO host, CheckHostGroupDTO checkHostGroup) throws Exception {
        // Adding a host to a group throws, so group membership is never changed here.
        throw new MethodNotImplementException();
    }

    @Override
    public CheckHostGroupDTO update(CheckHostGroupDTO checkHostGroup) throws Exception {
        // Like create, update is declared to return a CheckHostGroupDTO, but the exception comes
        // before any value is produced.
        throw new MethodNotImplementException();
    }

    @Override
    public void remove(CheckHostGroupDTO checkHostGroup) throws Exception {
        throw new MethodNotImplementException();
    }
}
