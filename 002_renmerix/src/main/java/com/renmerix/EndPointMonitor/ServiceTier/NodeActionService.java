/*
 * Runs on each node as a 30-second poller. It reads the actions queued for this node's host record
 * and runs each one against the cache, housekeeping, authentication, configuration or host-record
 * services, then deletes it. The three public methods at the end expose the same DAO steps (list
 * pending, mark started, delete) to callers outside the poll.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CacheName;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HousekeepingGroup;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;
import com.renmerix.EndPointMonitor.DomainTier.NodeActionDAO;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class NodeActionService {
	
	@Autowired
	AuthenticationConfigurationService authConfigService;
	
	@Autowired
	CacheService cacheService;
	
	@Autowired
	CheckHostDAO checkHostDao;
	
	@Autowired
	ConfigurationService configService;
	
	@Autowired
	HousekeepingService housekeepingService;
	
	@Autowired
	NodeActionDAO nodeActionDao;
	
	/**
	 * fixedRate 1000 * 30 schedules a run every 30,000 ms, timed from each run's start. Because
	 * the method throws Exception, a failing action ends the current run and the actions after it
	 * stay queued for a later run.
	 */
	@Scheduled(fixedRate = (1000 * 30))
	public void checkForNewActions() throws Exception {
		
		// Don't run if not configured.
		if (ApplicationConfiguration.isSetupEnabled()) {
			return;
		}
		
		List<NodeActionDTO> nodeActions = new ArrayList<NodeActionDTO>();
		
		// The lookup keys on ApplicationConfiguration.thisHost, which the UPDATE_HOST case below
		// can replace.
		nodeActions = nodeActionDao.getNotStartedByCheckHost(ApplicationConfiguration.thisHost);
		
		if (nodeActions.size() == 0) {
			log.info("No node actions to complete for this host.");
			return;
		}
		
		for (NodeActionDTO nodeAction : nodeActions) {
			log.info("Starting nodeAction {} ({}).", nodeAction.getAction(), nodeAction.getParameters());
			// The action is marked started before its work runs and deleted only after the work
			// returns. If the work throws, the record is left in its started state.
			nodeActionDao.setStarted(nodeAction);
			
			switch (nodeAction.getAction()) {
			case REPLACE_CACHE:
				// The parameters string must equal a CacheName constant name exactly, otherwise
				// Enum.valueOf throws IllegalArgumentException.
				cacheService.replaceCache(CacheName.valueOf(nodeAction.getParameters()));
				break;
			case RUN_HOUSEKEEPING:
				HousekeepingGroup group = HousekeepingGroup.findByValue(nodeAction.getParameters());
				
				// Only AUDIT_LOGS starts work here. Any other group leaves the inner switch
				// without effect, and the action is still deleted.
				switch (group) {
				case AUDIT_LOGS:
					housekeepingService.runAuditLogHousekeeping();
					break;
				}
				break;
			case REFRESH_AUTHENTICATION:
				authConfigService.refreshCachedAuthenticationServices();
				break;
			case REFRESH_CONFIGURATION:
				// Uses the agent loader when this process runs as an agent and the application
				// loader otherwise.
				if (ApplicationConfiguration.isAgent) {
					configService.loadAgentConfiguration();
				}
				else {
					configService.loadApplicationConfiguration();
				}
				break;
			case UPDATE_HOST:
				// Re-reads this node's host record by its hostname and configured host type, so
				// later polls fetch actions for the refreshed record.
				ApplicationConfiguration.thisHost = checkHostDao.getByHostnameAndType(GenericFunctions.getHostName(), ApplicationConfiguration.hostType);
				break;
			}
			
			nodeActionDao.delete(nodeAction);
			
			
		}
		
	}

	public List<NodeActionDTO> getHostPendingNodeActions(CheckHostDTO host) throws Exception {
		return nodeActionDao.getNotStartedByCheckHost(host);
	}

	public void setNodeActionStarted(NodeActionDTO action) throws Exception {
		nodeActionDao.setStarted(action);
	}

	public void setNodeActionCompleted(NodeActionDTO action) throws Exception {
		nodeActionDao.delete(action);
	}

}
