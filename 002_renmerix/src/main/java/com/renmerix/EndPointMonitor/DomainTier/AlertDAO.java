/*
 * Spring service bean implementing AlertDAOInterface for submitting and resolving alerts; both
 * methods take an AlertDTO, and every call to either one throws MethodNotImplementException
 * without reading or writing any data.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.AlertDAOInterface;

import org.springframework.stereotype.Service;

@Service
public class AlertDAO implements AlertDAOInterface {
    // region Public methods
    @Override
    public void submitAlert(AlertDTO alert) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void resolveAlert(AlertDTO alert) throws Exception {
        throw new MethodNotImplementException();
    }
    // endregion
}
