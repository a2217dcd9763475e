/*
 * Serves API create, read, update, key-pair and delete operations on check hosts, converting
 * between the API CheckHost model and the CheckHostDTO used by CheckHostDAO. Writes stamp the
 * current time and user id 0, make sure no other host shares the same hostname and host type, and
 * record each change through AuditLoggingService. For agent hosts, CheckHostService produces a key
 * pair. Only the public key goes on the DTO; the private key appears only on the returned object,
 * because mapHost never copies a private key into or out of a DTO.
 */
package com.renmerix.EndPointMonitor.Api.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.ServiceTier.AuditLoggingService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckHostService;
import com.renmerix.EndPointMonitor.external.models.CheckHost;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class CheckHostApiService {
    @Autowired AuditLoggingService auditLog;
    @Autowired CheckHostDAO checkHostDao;
    @Autowired CheckHostService checkHostService;

    /**
     * Passes the search text, a fixed true flag, and page times the configured page size (page 3
     * with a size of 10 gives 30); a null search becomes empty, and page must be non-null.
     */
    public List<CheckHost> fetchCheckHosts(Integer page, String search) throws Exception {
        List<CheckHostDTO> checkHosts = checkHostDao.search(
                Objects.isNull(search) ? "" : search,
                true,
                page * ApplicationConfiguration.getDefaultPageSize()
        );
        List<CheckHost> hosts = new ArrayList<>(checkHosts.size());
        checkHosts.forEach(host -> hosts.add(mapHost(host)));
        return hosts;
    }

    public CheckHost getById(Integer id) throws Exception {
        CheckHostDTO host = checkHostDao.getById(id);
        if (Objects.isNull(host)) throw new NotFoundException("Check Host not found.");
        return mapHost(host);
    }

    public CheckHost addCheckHost(CheckHost host) throws Exception {
        CheckHostDTO checkHost = mapHost(host);
        checkHost.setLastUpdateTime(new Date());
        checkHost.setLastUpdateUserId(0);
        // New hosts get the epoch, Date(0), as their last check-in time rather than null.
        checkHost.setLastCheckInTimestamp(new Date(0));
        // The duplicate check runs before any keys are generated, so a rejected request neither
        // generates keys nor writes anything.
        CheckHostDTO duplicateHost = checkHostDao.getByHostnameAndType(checkHost.getHostname(), checkHost.getHostType());
        if (Objects.nonNull(duplicateHost)) throw new InputValidationException("Check Host already exists for the given hostname and type.");
        // The host type must be set because equals is called on it; mapHost has already converted
        // it from the request's type by enum name.
        if (checkHost.getHostType().equals(HostType.AGENT)) {
            Map<String, String> keys = checkHostService.generateAgentKeyPair();
            checkHost.setPublicKey(keys.get("publicKey"));
            // The private key is kept on the request object and not on the DTO, so it reaches the
            // caller through the return below but is never passed to the DAO.
            host.setPrivateKey(keys.get("privateKey"));
        }
        checkHostDao.add(checkHost);
        auditLog.apiSubmit("Check Host created through API: %s.", checkHost);
        // For hosts that are not agents, this returns whatever private key the request itself
        // carried.
        return mapHost(checkHost).privateKey(host.getPrivateKey());
    }

    public CheckHost updateCheckHost(CheckHost host) throws Exception {
        CheckHostDTO previous = checkHostDao.getById(host.getId());
        if (Objects.isNull(previous)) throw new NotFoundException("Check Host not found.");
        CheckHostDTO checkHost = mapHost(host);
        checkHost.setLastUpdateTime(new Date());
        checkHost.setLastUpdateUserId(0);
        // The last check-in time always comes from the stored record, so an update made here
        // cannot change it.
        checkHost.setLastCheckInTimestamp(previous.getLastCheckInTimestamp());
        // A request without a public key keeps the stored one; a request that supplies one
        // replaces it.
        if (Objects.isNull(checkHost.getPublicKey())) checkHost.setPublicKey(previous.getPublicKey());
        CheckHostDTO duplicateHost = checkHostDao.getByHostnameAndType(checkHost.getHostname(), checkHost.getHostType());
        // A match on hostname and type is an error only when it belongs to a different host, so
        // saving a host under its own unchanged hostname passes.
        if (Objects.nonNull(duplicateHost) && !duplicateHost.getId().equals(previous.getId())) throw new InputValidationException("Check Host already exists for the new hostname and type.");
        checkHostDao.update(checkHost);
        auditLog.apiSubmit("Check Host updated through API: %s. Previous: %s.", checkHost, previous);
        return mapHost(checkHost);
    }

    public CheckHost generateKeyPair(Integer id) throws Exception {
        CheckHostDTO host = checkHostDao.getById(id);
        if (Objects.isNull(host)) throw new NotFoundException("Check Host not found.");
        // Only agent hosts get key pairs; other types are rejected before anything is generated.
        if (!host.getHostType().equals(HostType.AGENT)) throw new InputValidationException("Check Host is not an agent.");
        Map<String, String> keys = checkHostService.generateAgentKeyPair();
        host.setPublicKey(keys.get("publicKey"));
        host.setLastUpdateTime(new Date());
        host.setLastUpdateUserId(0);
        checkHostDao.update(host);
        auditLog.apiSubmit("Check Host key pair regenerated through API: %s.", host);
        // The new private key appears only in this response; the stored record holds only the
        // public key, so getById can never return the private key later.
        return mapHost(host).privateKey(keys.get("privateKey"));
    }

    public void removeCheckHost(Integer id) throws Exception {
        CheckHostDTO host = checkHostDao.getById(id);
        if (Objects.isNull(host)) throw new NotFoundException("Check Host not found.");
        // A host that the DAO counts as used by at least one check cannot be removed.
        if (checkHostDao.getCheckCount(host) > 0) throw new InputValidationException("Check Host still in use.");
        checkHostDao.remove(host);
        auditLog.apiSubmit("Check Host removed through API: %s.", host);
    }

    /**
     * host.getType() must be non-null and its name must match a HostType constant, or valueOf
     * throws. autoRegistered is always false for hosts coming from the API, and any private key on
     * the request is dropped.
     */
    private CheckHostDTO mapHost(CheckHost host) {
        return CheckHostDTO.builder()
                .id(host.getId())
                .description(host.getDescription())
                .hostname(host.getHostname())
                .enabled(host.getEnabled())
                .hostType(HostType.valueOf(host.getType().name()))
                .maxConcurrentWebJourneyChecks(host.getMaxWebJourneyChecks())
                .agentSendFiles(host.getSendCheckFiles())
                .publicKey(host.getPublicKey())
                .autoRegistered(false)
                .build();
    }

    /**
     * No private key is set here, so only addCheckHost and generateKeyPair add one to a response.
     */
    private CheckHost mapHost(CheckHostDTO host) {
        return new CheckHost()
                .id(host.getId())
                .description(host.getDescription())
                .hostname(host.getHostname())
                .enabled(host.getEnabled())
                .type(CheckHost.TypeEnum.valueOf(host.getHostType().name()))
                .maxWebJourneyChecks(host.getMaxConcurrentWebJourneyChecks())
                .sendCheckFiles(host.getAgentSendFiles())
                .publicKey(host.getPublicKey());
    }
}
