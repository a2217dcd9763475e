/*
 * Converts API CheckGroup objects into CheckGroupDTO records for CheckGroupDAO and back, for
 * listing, fetching, creating, updating and removing check groups. Each write stamps the record
 * with the current time and user id 0, saves it through the DAO, and then sends a message through
 * AuditLoggingService. Update also logs the stored record as it was before the change. The
 * overloaded mapGroup methods copy id, name, description and the nested dashboard group in both
 * directions. Lookups that find nothing raise NotFoundException.
 */
package com.renmerix.EndPointMonitor.Api.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.DomainTier.CheckGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.ServiceTier.AuditLoggingService;
import com.renmerix.EndPointMonitor.external.models.CheckGroup;
import com.renmerix.EndPointMonitor.external.models.DashboardGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class CheckGroupApiService {
    @Autowired CheckGroupDAO checkGroupDao;
    @Autowired AuditLoggingService auditLog;

    /**
     * page must be non-null and is multiplied by the configured default page size before it
     * reaches the DAO, e.g. page 2 with a size of 20 passes 40; a null search becomes the empty
     * string.
     */
    public List<CheckGroup> fetchCheckGroups(Integer page, String search) throws Exception {
        List<CheckGroupDTO> checkGroups = checkGroupDao.searchCheckGroupsForUser(
                Objects.isNull(search) ? "" : search,
                page * ApplicationConfiguration.getDefaultPageSize()
        );
        List<CheckGroup> groups = new ArrayList<>(checkGroups.size());
        checkGroups.forEach(group -> groups.add(mapGroup(group)));
        return groups;
    }

    public CheckGroup getCheckGroupById(Integer id) throws Exception {
        CheckGroupDTO group = checkGroupDao.getCheckGroupById(id);
        if (Objects.isNull(group)) throw new NotFoundException("Check Group not found.");
        return mapGroup(group);
    }

    public CheckGroup addCheckGroup(CheckGroup group) throws Exception {
        CheckGroupDTO checkGroup = mapGroup(group);
        checkGroup.setLastUpdateTime(new Date());
        // User id 0 is recorded for every write made here, because these methods take no user.
        checkGroup.setLastUpdateUserId(0);
        checkGroupDao.createCheckGroup(checkGroup);
        auditLog.apiSubmit("Check Group created through API: %s.", checkGroup);
        // The result is mapped from the DTO handed to the DAO, not from the request object.
        return mapGroup(checkGroup);
    }

    public CheckGroup updateCheckGroup(CheckGroup group) throws Exception {
        // The existing record is read first, both to reject unknown ids and to put the old values
        // into the audit message.
        CheckGroupDTO previous = checkGroupDao.getCheckGroupById(group.getId());
        if (Objects.isNull(previous)) throw new NotFoundException("Check Group not found.");

        CheckGroupDTO checkGroup = mapGroup(group);
        checkGroup.setLastUpdateTime(new Date());
        checkGroup.setLastUpdateUserId(0);
        checkGroupDao.updateCheckGroup(checkGroup);
        auditLog.apiSubmit("Check Group updated through API: %s. Previous: %s.", checkGroup, previous);
        return mapGroup(checkGroup);
    }

    public void remoteCheckGroup(Integer id) throws Exception {
        CheckGroupDTO group = checkGroupDao.getCheckGroupById(id);
        if (Objects.isNull(group)) throw new NotFoundException("Check Group not found.");
        // The whole record as read, not just the id, is handed to the DAO and written to the audit
        // log.
        checkGroupDao.removeCheckGroup(group);
        auditLog.apiSubmit("Check Group removed through API: %s.", group);
    }

    /**
     * Both directions dereference the dashboard group, so a check group without one cannot be
     * mapped.
     */
    private CheckGroupDTO mapGroup(CheckGroup group) {
        return CheckGroupDTO.builder()
                .id(group.getId())
                .name(group.getName())
                .description(group.getDescription())
                .dashboardGroup(mapGroup(group.getDashboardGroup()))
                .build();
    }

    private CheckGroup mapGroup(CheckGroupDTO group) {
        return new CheckGroup()
                .id(group.getId())
                .name(group.getName())
                .description(group.getDescription())
                .dashboardGroup(mapGroup(group.getDashboardGroup()));
    }

    private DashboardGroup mapGroup(DashboardGroupDTO cluster) {
        return new DashboardGroup()
                .id(cluster.getId())
                .name(cluster.getName())
                .description(cluster.getDescription());
    }

    private DashboardGroupDTO mapGroup(DashboardGroup group) {
        return DashboardGroupDTO.builder()
                .id(group.getId())
                .name(group.getName())
                .description(group.getDescription())
                .build();
    }
}
