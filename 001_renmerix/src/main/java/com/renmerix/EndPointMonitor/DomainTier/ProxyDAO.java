/*
 * Supplies a Spring service bean behind ProxyDAOInterface for reading and maintaining ProxyHostDTO
 * records. Spring injects a ControllerRequests bean into the controller field after construction,
 * and reading the full proxy-host list forwards straight to that bean. The data therefore comes
 * from whatever ControllerRequests fetches, not from this class, which holds no state besides that
 * injected reference.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.ProxyDAOInterface;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProxyDAO implements ProxyDAOInterface {
    /**
     * Field injection runs after the constructor, so the reference is null inside the constructor
     * and in any instance created with new outside Spring; package-private access lets
     * same-package code such as tests set it directly.
     */
    @Autowired
    ControllerRequests controller;

    @Override
    public ProxyHostDTO getProxyHostById(Integer id) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<ProxyHostDTO> getAllProxyHosts() throws Exception {
        // Returns the controller's list as received, with no copying, filtering or caching here;
        // any exception from the controller passes to the caller through the throws clause.
        return controller.getAllProxyHosts();
    }

    @Override
    public List<ProxyHostDTO> searchProxyHosts(String search, Integer offset) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public ProxyHostDTO createProxyHost(ProxyHostDTO proxy) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void updateProxyHost(ProxyHostDTO proxy) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void removeServerCheckProxyByProxyId(Integer proxyId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void removeProxyHost(Integer proxyId) throws Exception {
        throw new MethodNotImplementException();
    }
}
