package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;

/**
 * Interface defining Data Access Object operations for Alert management.
 * <p>
 * This interface provides methods for submitting and resolving alerts
 * within the monitoring system.
 */
public interface AlertDAOInterface {

    /**
     * Submits a new alert to the system.
     * <p>
     * @param alert the Alert DTO containing the alert details
     * @throws Exception if the operation fails
     */
    void submitAlert(AlertDTO alert) throws Exception;

    /**
     * Resolves (closes) an active alert.
     * <p>
     * @param alert the Alert DTO containing the alert details to resolve
     * @throws Exception if the operation fails
     */
    void resolveAlert(AlertDTO alert) throws Exception;
}
