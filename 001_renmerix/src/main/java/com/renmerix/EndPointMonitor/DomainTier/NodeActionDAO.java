/*
 * Backs the node action data-access interface with ControllerRequests. Reads fetch pending actions
 * from the controller, starting and deleting send status updates to it, and create throws.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.NodeActionDAOInterface;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NodeActionDAO implements NodeActionDAOInterface {
	
	@Autowired
	ControllerRequests controller;

	@Override
	public List<NodeActionDTO> getNotStartedByCheckHost(CheckHostDTO checkHost) throws Exception {
		// checkHost is not read; the controller request is built from the configured host.
		return controller.getPendingNodeActions();
	}

	@Override
	public void create(NodeActionDTO nodeAction) {
		// create declares no checked exceptions, so MethodNotImplementException must be unchecked.
		throw new MethodNotImplementException();
	}

	@Override
	public void delete(NodeActionDTO nodeAction) throws Exception {
		// Deleting an action is carried out as marking it complete on the controller.
		controller.setNodeActionComplete(nodeAction);
	}

	@Override
	public void setStarted(NodeActionDTO nodeAction) throws Exception {
		controller.setNodeActionStarted(nodeAction);
	}

}
