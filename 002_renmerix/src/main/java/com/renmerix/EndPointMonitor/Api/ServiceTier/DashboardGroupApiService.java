/*
 * Serves the API's dashboard group operations by converting between the external DashboardGroup
 * model and DashboardGroupDTO, with DashboardGroupDAO doing the storage. Reads map each DTO out
 * through mapGroup. Writes map the incoming model to a DTO, stamp it with the current time and
 * user id 0, persist it, write an audit entry, and map the same DTO back as the response. Update
 * and remove first load the stored record by id and throw NotFoundException when it is absent, so
 * nothing is written or logged for an unknown id.
 */
package com.renmerix.EndPointMonitor.Api.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DashboardGroupDAO;
import com.renmerix.EndPointMonitor.ServiceTier.AuditLoggingService;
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
public class DashboardGroupApiService {

    @Autowired
    DashboardGroupDAO dashboardGroupDao;

    @Autowired
    AuditLoggingService auditLog;

    /**
     * Page numbers are zero-based: the DAO receives page times the configured page size, so with a
     * page size of 20, page 0 starts at row 0 and page 2 at row 40. A null search is passed on as
     * an empty string, and a null page fails when unboxed.
     */
    public List<DashboardGroup> fetchDashboardGroups(Integer page, String search) throws Exception {
        List<DashboardGroupDTO> clusters = dashboardGroupDao.getDashboardGroups(
                Objects.isNull(search) ? "" : search,
                page * ApplicationConfiguration.getDefaultPageSize()
        );
        List<DashboardGroup> groups = new ArrayList<>(clusters.size());
        clusters.forEach(cluster -> groups.add(mapGroup(cluster)));
        return groups;
    }

    public DashboardGroup getDashboardGroupById(Integer id) throws Exception {
        DashboardGroupDTO group = dashboardGroupDao.getDashboardGroupById(id);
        if (Objects.isNull(group)) {
            throw new NotFoundException("Dashboard Group not found.");
        }
        return mapGroup(group);
    }

    public DashboardGroup createDashboardGroup(DashboardGroup group) throws Exception {
        DashboardGroupDTO cluster = mapGroup(group);
        cluster.setLastUpdateTime(new Date());
        cluster.setLastUpdateUserId(0);
        dashboardGroupDao.createDashboardGroup(cluster);
        auditLog.apiSubmit("Dashboard Group created through API: %s", cluster);
        // The response is built from the DTO after the DAO call, so it shows whatever id the DTO
        // holds at that point; only id, name and description are carried back.
        return mapGroup(cluster);
    }

    public DashboardGroup updateDashboardGroup(DashboardGroup group) throws Exception {
        // The stored record is read first for two reasons: to reject an unknown id, and to keep
        // the old state for the Previous part of the audit entry.
        DashboardGroupDTO previous = dashboardGroupDao.getDashboardGroupById(group.getId());
        if (Objects.isNull(previous)) {
            throw new NotFoundException("Dashboard Group not found.");
        }
        DashboardGroupDTO cluster = mapGroup(group);
        cluster.setLastUpdateTime(new Date());
        cluster.setLastUpdateUserId(0);
        dashboardGroupDao.updateDashboardGroup(cluster);
        auditLog.apiSubmit("Dashboard Group updated through API: %s. Previous: %s.", cluster, previous);
        return mapGroup(cluster);
    }

    public void removeDashboardGroup(Integer id) throws Exception {
        DashboardGroupDTO cluster = dashboardGroupDao.getDashboardGroupById(id);
        if (Objects.isNull(cluster)) {
            throw new NotFoundException("Dashboard Group not found.");
        }
        dashboardGroupDao.removeDashboardGroup(id);
        auditLog.apiSubmit("Dashboard Group removed through API: %s.", cluster);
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
