/*
 * Declares NodeActionDTO storage: listing the actions not yet started for a CheckHostDTO, and
 * creating, deleting and marking single actions as started.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;

import java.util.List;

public interface NodeActionDAOInterface {
    List<NodeActionDTO> getNotStartedByCheckHost(CheckHostDTO checkHost) throws Exception;
    /**
     * This is the only method in the interface that declares no checked exception.
     */
    void create(NodeActionDTO nodeAction);
    void delete(NodeActionDTO nodeAction) throws Exception;
    void setStarted(NodeActionDTO nodeAction) throws Exception;
}
