/*
 * Queues one pending node action for every host of a given type, so that the NodeActionService
 * poll on each node can read it back from the same NodeActionDAO.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NodeAction;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;
import com.renmerix.EndPointMonitor.DomainTier.NodeActionDAO;

import java.util.Date;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class NodeActionCreationService {


	@Autowired
	CheckHostDAO checkHostDao;
	@Autowired
	NodeActionDAO nodeActionDao;

	public void createForHostType(NodeAction action, HostType hostType) {
		List<CheckHostDTO> hosts = checkHostDao.getByType(hostType);

		hosts.forEach(host -> {
			// Each record is stored with started false and the current time. A host type with no
			// hosts gives an empty list and writes nothing.
			nodeActionDao.create(NodeActionDTO.builder()
					.lastUpdateTime(new Date())
					.action(action)
					.checkHost(host)
					.started(false)
					.build());
		});
	}

}
