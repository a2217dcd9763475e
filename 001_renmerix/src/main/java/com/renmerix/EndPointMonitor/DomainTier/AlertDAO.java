/*
 * Hands alerts to the injected ControllerRequests bean. submitAlert and resolveAlert each make one
 * matching controller call and add no logic, so any exception the controller throws reaches the
 * caller unchanged.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.AlertDAOInterface;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AlertDAO implements AlertDAOInterface {
    @Autowired
    ControllerRequests controller;

    @Override
    public void submitAlert(AlertDTO alert) throws Exception {
        controller.submitAlert(alert);
    }

    @Override
    public void resolveAlert(AlertDTO alert) throws Exception {
        controller.resolveAlert(alert);
    }
}
