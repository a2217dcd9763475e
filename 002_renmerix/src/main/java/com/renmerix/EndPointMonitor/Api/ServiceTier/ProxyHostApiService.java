/*
 * Backs the API's proxy host endpoints by converting between the external ProxyHost model and
 * ProxyHostDTO, persisting through ProxyDAO, and recording each write with AuditLoggingService.
 * The API model carries only id, name, description, hostname and port. Stored credentials
 * therefore never appear in responses, and on update they are copied over from the existing
 * record. Update and remove load the stored host first and throw NotFoundException if it is
 * missing.
 */
package com.renmerix.EndPointMonitor.Api.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.ProxyDAO;
import com.renmerix.EndPointMonitor.ServiceTier.AuditLoggingService;
import com.renmerix.EndPointMonitor.external.models.ProxyHost;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class ProxyHostApiService {

    @Autowired
    AuditLoggingService auditLog;

    @Autowired
    ProxyDAO proxyDao;

    /**
     * The DAO receives an offset of page times the configured page size; for example, page 1 with
     * a page size of 25 starts at row 25. A null search is sent as an empty string.
     */
    public List<ProxyHost> fetchProxyHosts(Integer page, String search) throws Exception {
        List<ProxyHostDTO> proxyHosts = proxyDao.searchProxyHosts(
                Objects.isNull(search) ? "" : search,
                page * ApplicationConfiguration.getDefaultPageSize());
        List<ProxyHost> proxies = new ArrayList<>(proxyHosts.size());
        proxyHosts.forEach(proxy -> proxies.add(mapProxy(proxy)));
        return proxies;
    }

    public ProxyHost getProxyHostById(Integer id) throws Exception {
        ProxyHostDTO proxy = proxyDao.getProxyHostById(id);
        if (Objects.isNull(proxy)) {
            throw new NotFoundException("Proxy Host not found.");
        }
        return mapProxy(proxy);
    }

    /**
     * The incoming model has no credential fields, so mapProxy sets no user name or password on
     * the DTO passed to the DAO here.
     */
    public ProxyHost createProxyHost(ProxyHost proxy) throws Exception {
        ProxyHostDTO proxyHost = mapProxy(proxy);
        proxyHost.setLastUpdateTime(new Date());
        proxyHost.setLastUpdateUserId(0);
        proxyDao.createProxyHost(proxyHost);
        auditLog.apiSubmit("Proxy Host created through API: %s.", proxyHost);
        return mapProxy(proxyHost);
    }

    public ProxyHost updateProxyHost(ProxyHost proxy) throws Exception {
        // The previous record serves three steps: the not-found check, the credential carry-over
        // below, and the Previous part of the audit entry.
        ProxyHostDTO previous = proxyDao.getProxyHostById(proxy.getId());
        if (Objects.isNull(previous)) {
            throw new NotFoundException("Proxy Host not found.");
        }
        ProxyHostDTO proxyHost = mapProxy(proxy);
        proxyHost.setLastUpdateTime(new Date());
        proxyHost.setLastUpdateUserId(0);
        // Credentials are not part of the API model, keep the stored ones
        proxyHost.setUserName(previous.getUserName());
        proxyHost.setEncryptedPassword(previous.getEncryptedPassword());
        proxyDao.updateProxyHost(proxyHost);
        auditLog.apiSubmit("Proxy Host updated through API: %s. Previous: %s.", proxyHost, previous);
        return mapProxy(proxyHost);
    }

    public void removeProxyHost(Integer id) throws Exception {
        ProxyHostDTO proxy = proxyDao.getProxyHostById(id);
        if (Objects.isNull(proxy)) {
            throw new NotFoundException("Proxy Host not found.");
        }
        // Rows tied to this proxy id through removeServerCheckProxyByProxyId are removed before
        // the host itself. The audit entry is written only after both calls return.
        proxyDao.removeServerCheckProxyByProxyId(proxy.getId());
        proxyDao.removeProxyHost(proxy.getId());
        auditLog.apiSubmit("Proxy Host removed through API: %s.", proxy);
    }

    private ProxyHost mapProxy(ProxyHostDTO proxy) {
        return new ProxyHost()
                .id(proxy.getId())
                .name(proxy.getName())
                .description(proxy.getDescription())
                .hostname(proxy.getHostname())
                .port(proxy.getPort());
    }

    private ProxyHostDTO mapProxy(ProxyHost proxy) {
        return ProxyHostDTO.builder()
                .id(proxy.getId())
                .name(proxy.getName())
                .description(proxy.getDescription())
                .hostname(proxy.getHostname())
                .port(proxy.getPort())
                .build();
    }
}
