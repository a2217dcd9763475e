/*
 * Resolves check hosts by hostname and HostType through the injected ControllerRequests bean, and
 * getByHostnameAndType is the only method that reaches it. Every other lookup, search, count and
 * write throws MethodNotImplementException. Most methods declare no checked exception, which
 * compiles only because that exception is unchecked.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.CheckHostDAOInterface;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CheckHostDAO implements CheckHostDAOInterface {

    /**
     * Set by Spring field injection and used only by getByHostnameAndType.
     */
    @Autowired
    ControllerRequests controller;

    @Override
    public CheckHostDTO getById(Integer hostId) {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckHostDTO> getByType(HostType hostType) {
        throw new MethodNotImplementException();
    }

    public List<CheckHostDTO> getAll() {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckHostDTO> getAll(Boolean condensedList) {
        throw new MethodNotImplementException();
    }

    @Override
    public Integer getCheckCount(CheckHostDTO checkHost) {
        throw new MethodNotImplementException();
    }

    @Override
    public CheckHostDTO getByHostnameAndType(String hostname, HostType type) throws Exception {
        // Passes the hostname and type to the controller unchanged and returns its result
        // directly, with no local validation of either argument.
        return controller.getCheckHost(hostname, type);
    }

    @Override
    public List<CheckHostDTO> getByHostnameAndTypes(String hostname, List<HostType> hostTypes) {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckHostDTO> getByNotification(NotificationDTO notification) {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckHostDTO> search(String hostname, Boolean mobile, int page) {
        throw new MethodNotImplementException();
    }

    public List<CheckHostDTO> search(String search, Boolean mobile) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public CheckHostDTO add(CheckHostDTO host) {
        throw new MethodNotImplementException();
    }

    @Override
    public void update(CheckHostDTO host) {
        throw new MethodNotImplementException();
    }

    @Override
    public void remove(CheckHostDTO checkHost) {
        throw new MethodNotImplementException();
    }

    @Override
    public void setLastCheckInTime(CheckHostDTO checkHost) {
        // No check-in time is recorded, and the passed host is left unchanged.
        throw new MethodNotImplementException();
    }
}
