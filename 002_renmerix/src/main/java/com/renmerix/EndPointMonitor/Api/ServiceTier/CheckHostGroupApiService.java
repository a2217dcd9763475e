/*
 * Handles API requests on host groups, converting between HostGroup and CheckHostGroupDTO and
 * saving through CheckHostGroupDAO. Create and update first check through CheckHostDAO that every
 * host id listed in the request exists. They then stamp the current time and user id 0, write, and
 * log through AuditLoggingService. Hosts inside a group reach the DAO as DTOs holding only an id,
 * and on the way out each becomes a CheckHost carrying id, hostname and enabled. Removal is
 * refused while the group still has checks.
 */
package com.renmerix.EndPointMonitor.Api.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.ServiceTier.AuditLoggingService;
import com.renmerix.EndPointMonitor.external.models.CheckHost;
import com.renmerix.EndPointMonitor.external.models.HostGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class CheckHostGroupApiService {
    @Autowired CheckHostDAO checkHostDao;
    @Autowired CheckHostGroupDAO hostGroupDao;
    @Autowired AuditLoggingService auditLog;

    /**
     * Unlike the other listing methods, search comes first and page second; page must be non-null
     * and is multiplied by the configured page size, e.g. page 1 with a size of 25 gives 25.
     */
    public List<HostGroup> searchHostGroups(String search, Integer page) throws Exception {
        List<CheckHostGroupDTO> hostGroups = hostGroupDao.searchCheckHostGroups(
                Objects.isNull(search) ? "" : search, page * ApplicationConfiguration.getDefaultPageSize());
        return hostGroups.stream()
                .map(hostGroup -> mapHostGroup(hostGroup))
                .collect(Collectors.toList());
    }

    public HostGroup getById(Integer id) throws Exception {
        CheckHostGroupDTO hostGroup = hostGroupDao.getById(id);
        if (Objects.isNull(hostGroup)) throw new NotFoundException("Check Host Group by id %s not found.", id);
        return mapHostGroup(hostGroup);
    }

    public HostGroup create(HostGroup hostGroup) throws Exception {
        CheckHostGroupDTO checkHostGroup = mapHostGroup(hostGroup);
        // Every listed host is looked up before anything is written, so one unknown id, e.g. hosts
        // 3 and 99 with 99 missing, rejects the whole request and nothing is saved.
        for (CheckHostDTO host : checkHostGroup.getHosts()) {
            if (Objects.isNull(checkHostDao.getById(host.getId())))
                throw new InputValidationException("Check Host by id %s given in list of hosts was not found.", host.getId());
        }
        checkHostGroup.setLastUpdateTime(new Date());
        checkHostGroup.setLastUpdateUserId(0);
        hostGroupDao.create(checkHostGroup);
        auditLog.apiSubmit("Check Host Group created through API: %s.", checkHostGroup);
        // The returned hosts are mapped from the id-only entries built from the request, not
        // reloaded through the DAO.
        return mapHostGroup(checkHostGroup);
    }

    public HostGroup update(HostGroup hostGroup) throws Exception {
        CheckHostGroupDTO checkHostGroup = mapHostGroup(hostGroup);
        CheckHostGroupDTO previous = hostGroupDao.getById(hostGroup.getId());
        // A missing group here raises InputValidationException, whereas getById and remove raise
        // NotFoundException for the same case.
        if (Objects.isNull(previous))
            throw new InputValidationException("Host Group by id %s could not be found.", hostGroup.getId());
        for (CheckHostDTO host : checkHostGroup.getHosts()) {
            if (Objects.isNull(checkHostDao.getById(host.getId())))
                throw new InputValidationException("Check Host by id %s given in list of hosts was not found.", host.getId());
        }
        checkHostGroup.setLastUpdateTime(new Date());
        checkHostGroup.setLastUpdateUserId(0);
        hostGroupDao.update(checkHostGroup);
        auditLog.apiSubmit("Check Host Group updated through API: %s. Previous: %s.", checkHostGroup, previous);
        return mapHostGroup(checkHostGroup);
    }

    public void remove(Integer id) throws Exception {
        CheckHostGroupDTO hostGroup = hostGroupDao.getById(id);
        if (Objects.isNull(hostGroup))
            throw new NotFoundException("Host Group by id %s could not be found.", id);
        // The count is an Integer compared with equals(0), so any count other than zero blocks
        // removal; the DAO must not return null here.
        if (!hostGroupDao.getHostGroupCheckCount(hostGroup).equals(0))
            throw new InputValidationException("Host Group by id %s still has checks associated to it.", id);
        hostGroupDao.remove(hostGroup);
        auditLog.apiSubmit("Check Host Group removed through API: %s.", hostGroup);
    }

    private CheckHostGroupDTO mapHostGroup(HostGroup hostGroup) {
        return CheckHostGroupDTO.builder()
                .id(hostGroup.getId())
                .name(hostGroup.getName())
                .description(hostGroup.getDescription())
                .enabled(hostGroup.getEnabled())
                .hosts(Objects.isNull(hostGroup.getCheckHosts()) ? new ArrayList<>() : hostGroup.getCheckHosts().stream()
                        .map(checkHost -> mapCheckHost(checkHost)).collect(Collectors.toList()))
                .build();
    }

    private HostGroup mapHostGroup(CheckHostGroupDTO hostGroup) {
        return new HostGroup()
                .id(hostGroup.getId())
                .name(hostGroup.getName())
                .description(hostGroup.getDescription())
                .enabled(hostGroup.getEnabled())
                .checkHosts(hostGroup.getHosts().stream()
                        .map(checkHost -> mapCheckHost(checkHost))
                        .collect(Collectors.toList()));
    }

    private CheckHostDTO mapCheckHost(CheckHost checkHost) {
        // Only the id is copied, so a hostname or other host fields sent in a group request are
        // ignored when saving.
        return CheckHostDTO.builder()
                .id(checkHost.getId())
                .build();
    }

    private CheckHost mapCheckHost(CheckHostDTO checkHost) {
        return new CheckHost()
                .id(checkHost.getId())
                .hostname(checkHost.getHostname())
                .enabled(checkHost.getEnabled());
    }

}
