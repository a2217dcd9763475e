/*
 * Offers check group storage as a Spring service with no injected dependencies. Every method
 * throws MethodNotImplementException immediately, from the dashboard and notification lookups to
 * search, create, update and remove. No group data is read or kept, so each call fails the same
 * way whatever its arguments.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.CheckGroupDAOInterface;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CheckGroupDAO implements CheckGroupDAOInterface {



    @Override
    public List<CheckGroupDTO> getCheckGroupsByDashboardGroupId(Integer groupId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public CheckGroupDTO getCheckGroupById(Integer id) throws Exception {
        // Lookup by id throws for any id, null included, so no CheckGroupDTO is ever returned.
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckGroupDTO> getCheckGroupsForNotification(NotificationDTO notification) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckGroupDTO> getCheckGroupsForMaintenancePeriod(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckGroupDTO> searchCheckGroups(String query) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckGroupDTO> searchCheckGroupsForUser(String query, Integer page) throws Exception {
        // The page argument is not used, so the paged and unpaged searches throw alike.
        throw new MethodNotImplementException();
    }

    @Override
    public CheckGroupDTO createCheckGroup(CheckGroupDTO newCheckGroup) throws Exception {
        // No group is created and no DTO comes back; callers receive the exception instead.
        throw new MethodNotImplementException();
    }

    @Override
    public void updateCheckGroup(CheckGroupDTO checkGroup) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void removeCheckGroupsByDashboardGroupId(Integer groupId) throws Exception {
        // Bulk removal by dashboard group throws before deleting anything, so no check groups are
        // removed.
        throw new MethodNotImplementException();
    }

    @Override
    public void removeCheckGroup(CheckGroupDTO checkGroup) throws Exception {
        throw new MethodNotImplementException();
    }
}
