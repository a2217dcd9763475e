/*
 * Declares node action storage for check hosts. It lists one CheckHostDTO's not-started actions,
 * creates and deletes actions, and marks an action started; each method may throw Exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;

import java.util.List;

public interface NodeActionDAOInterface {
    List<NodeActionDTO> getNotStartedNodeActionsByCheckHost(CheckHostDTO checkHostDTO) throws Exception;
    void createNodeAction(NodeActionDTO nodeActionDTO) throws Exception;
    void deleteNodeAction(NodeActionDTO nodeActionDTO) throws Exception;
    void setNodeActionStarted(NodeActionDTO nodeActionDTO) throws Exception;
}
