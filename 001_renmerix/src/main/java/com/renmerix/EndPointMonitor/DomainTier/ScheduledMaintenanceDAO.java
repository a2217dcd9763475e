/*
 * Supplies a Spring service bean behind ScheduledMaintenanceDAOInterface for
 * ScheduledMaintenanceDTO periods. Spring injects a ControllerRequests bean into the controller
 * field, and listing every maintenance period forwards directly to it, so that list reflects
 * whatever ControllerRequests returns. Alongside lookup by Integer id, paged search, create,
 * update and remove, the interface has separate operations to set and clear a period's
 * affiliations.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.ScheduledMaintenanceDAOInterface;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ScheduledMaintenanceDAO implements ScheduledMaintenanceDAOInterface {

    /**
     * Injected after construction, so the field is null until Spring sets it and in any instance
     * built with new; package-private access allows same-package code to assign it.
     */
    @Autowired
    ControllerRequests controller;

    @Override
    public ScheduledMaintenanceDTO getMaintenancePeriodById(Integer id) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<ScheduledMaintenanceDTO> getAllMaintenancePeriods() throws Exception {
        // Passes the controller's list straight back with no copying or filtering; exceptions from
        // the controller propagate through throws Exception.
        return controller.getAllMaintenancePeriods();
    }

    @Override
    public List<ScheduledMaintenanceDTO> search(String search, Integer offset) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public ScheduledMaintenanceDTO create(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void update(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void setAffiliations(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void remove(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void clearAffiliations(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
        throw new MethodNotImplementException();
    }
}
