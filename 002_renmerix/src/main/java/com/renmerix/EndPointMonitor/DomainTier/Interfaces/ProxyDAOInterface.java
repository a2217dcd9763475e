/*
 * Declares ProxyHostDTO storage: lookup by Integer id, listing, search by term and meta tag id,
 * create returning a DTO, update, and two removals. Every method declares throws Exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;

import java.util.List;

public interface ProxyDAOInterface {
    ProxyHostDTO getProxyHostById(Integer proxyHostId) throws Exception;
    List<ProxyHostDTO> getAllProxyHosts() throws Exception;
    List<ProxyHostDTO> searchProxyHosts(String searchTerm, Integer metaTagId) throws Exception;
    ProxyHostDTO createProxyHost(ProxyHostDTO proxyHost) throws Exception;
    void updateProxyHost(ProxyHostDTO proxyHost) throws Exception;
    /**
     * Both removals take the same Integer proxy host id, so a caller can run them back to back for
     * one host.
     */
    void removeServerCheckProxyByProxyId(Integer proxyHostId) throws Exception;
    void removeProxyHost(Integer proxyHostId) throws Exception;
}
