/*
 * Spring service that serves the API's app group operations on top of stored app cluster records
 * held through AppClusterDAO. Each call turns an AppGroup into an AppClusterDTO, or back, with the
 * two mapGroup overloads. Writes stamp the current time and user id 0. Each completed create,
 * update or remove is logged through AuditLoggingService. Lookups that find nothing raise
 * NotFoundException.
 */
package com.renmerix.EndPointMonitor.Api.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.DomainTier.AppClusterDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AppClusterDTO;
import com.renmerix.EndPointMonitor.ServiceTier.AuditLoggingService;
import com.renmerix.EndPointMonitor.external.models.AppGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description : App Group API Service Class
 */
@Service
public class AppGroupApiService {
    private final static Logger log = LogManager.getLogger(AppGroupApiService.class);

    @Autowired
    AppClusterDAO appClusterDao;
    @Autowired
    AuditLoggingService auditLog;

    public List<AppGroup> fetchAppGroups(final Integer page, final String search) throws Exception {
        // A null search becomes an empty string. The second argument is the page times the default
        // page size, so page 2 with a size of 20 passes 40.
        List<AppClusterDTO> appGroupDtoList = appClusterDao.getAppClusters(Objects.isNull(search) ? "" : search,
                page * ApplicationConfiguration.getDefaultPageSize());
        List<AppGroup> appGroupList = new ArrayList<>(appGroupDtoList.size());
        appGroupDtoList.forEach(dto -> appGroupList.add(mapGroup(dto)));

        return appGroupList;
    }

    public AppGroup getAppGroupById(final Integer id) throws Exception {
        AppClusterDTO appClusterDto = appClusterDao.getAppClusterById(id);
        if (Objects.isNull(appClusterDto)) {
            throw new NotFoundException("App Group not found.");
        }

        return mapGroup(appClusterDto);
    }

    public AppGroup createAppGroup(final AppGroup appGroup) throws Exception {
        AppClusterDTO group = mapGroup(appGroup);
        // Both audit fields are set after mapping, because mapGroup copies only id, name and
        // description.
        group.setLastUpdateTime(new Date());
        group.setLastUpdateUserId(0);

        appClusterDao.createAppCluster(group);
        auditLog.apiSubmit("App Group created through API: %s", group);
        return mapGroup(group);
    }

    public AppGroup updateAppGroup(final AppGroup appGroup) throws Exception {
        // The current record is loaded first, so a missing id fails before any write, and the old
        // state can go into the audit entry.
        AppClusterDTO previousGroup = appClusterDao.getAppClusterById(appGroup.getId());
        if (Objects.isNull(previousGroup)) {
            throw new NotFoundException("App Group not found.");
        }

        AppClusterDTO group = mapGroup(appGroup);
        group.setLastUpdateTime(new Date());
        group.setLastUpdateUserId(0);

        appClusterDao.updateAppCluster(group);
        auditLog.apiSubmit("App Group updated through API: %s. Previous: %s.", group, previousGroup);
        return mapGroup(group);
    }

    public void removeAppGroup(final Integer id) throws Exception {
        // Loaded before removal to raise NotFoundException for an unknown id and to log the
        // removed record's contents.
        AppClusterDTO group = appClusterDao.getAppClusterById(id);
        if (Objects.isNull(group)) {
            throw new NotFoundException("App Group not found.");
        }

        appClusterDao.removeAppCluster(id);
        auditLog.apiSubmit("App Group removed through API: %s.", group);
    }

    /**
     * Only id, name and description carry over, so the update time and user id stay out of API
     * responses.
     */
    private AppGroup mapGroup(AppClusterDTO dtoObj) {
        return new AppGroup()
                .id(dtoObj.getId()).name(dtoObj.getName()).description(dtoObj.getDescription());
    }

    private AppClusterDTO mapGroup(AppGroup appGroup) {
        return AppClusterDTO.builder().id(appGroup.getId()).name(appGroup.getName())
                .description(appGroup.getDescription()).build();
    }
}
