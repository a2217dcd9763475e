/*
 * Storage contract for alerts: submitting a new one and resolving an existing one.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;

public interface AlertDAOInterface {
  
  void submitAlert(AlertDTO alert) throws Exception;
  
  void resolveAlert(AlertDTO alert) throws Exception;
}
