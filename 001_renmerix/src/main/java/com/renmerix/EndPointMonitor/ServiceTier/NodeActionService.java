/*
 * Polls every 30 seconds for node actions queued for this host that are not yet started, and runs
 * each one in turn. An action is marked started, performed, then deleted. Actions can clear or
 * replace a named cache, run audit-log housekeeping, reload agent or application configuration, or
 * re-read this host's own record. The public helpers expose the same pending, start and delete
 * steps for a host chosen by the caller.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.CachedObjects;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CacheName;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HousekeepingGroup;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;
import com.renmerix.EndPointMonitor.DomainTier.NodeActionDAO;
import com.renmerix.EndPointMonitor.DomainTier.WebJourneyStepsDAO;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class NodeActionService
{
	private static final Logger log = LogManager.getLogger(NodeActionService.class);

	@Autowired
	CachedObjects cachedObjects;

	@Autowired
	CheckDAO checkDao;

	@Autowired
	CheckHostDAO checkHostDao;

	@Autowired
	ConfigurationService configService;

	@Autowired
	HousekeepingService housekeepingService;

	@Autowired
	NodeActionDAO nodeActionDao;

	@Autowired
	WebJourneyStepsDAO webJourneyStepsDao;

	/**
	 * Spring runs this every 30 000 ms, timed from the start of each run.
	 */
	@Scheduled(fixedRate = 30 * 1000)
	public void checkForNewActions() throws Exception
	{
		// Nothing runs while setup mode is enabled.
		if(ApplicationConfiguration.isSetupEnabled())
			return;
		List<NodeActionDTO> nodeActions = new ArrayList<>();
		// Uses the current ApplicationConfiguration.thisHost, which an UPDATE_HOST action earlier
		// in a run can replace.
		nodeActions = nodeActionDao.getNotStartedNodeActionsByCheckHost(ApplicationConfiguration.thisHost);
		if(nodeActions.size() == 0)
		{
			log.info("No node actions to complete for this host.");
			return;
		}
		for(NodeActionDTO nodeAction : nodeActions)
		{
			log.info("Starting nodeAction "+nodeAction.getAction().getValue()+" ("+nodeAction.getParameters()+").");
			// Marking the action started first means the next poll, which asks only for
			// not-started actions, skips it. If an action throws, the loop stops: that action
			// stays started and undeleted, and the rest wait for the next poll.
			nodeActionDao.setNodeActionStarted(nodeAction);
			switch(nodeAction.getAction())
			{
			case CLEAR_CACHE:
				// The parameters hold a CacheName value, for example the one written by
				// MaintenancePeriodService.generateCacheReplaceAction.
				cachedObjects.clearCacheByName(CacheName.findByValue(nodeAction.getParameters()));
				break;
			case REPLACE_CACHE:
				cachedObjects.replaceCacheByName(CacheName.findByValue(nodeAction.getParameters()));
				break;
			case RUN_HOUSEKEEPING:
				// Only AUDIT_LOGS does anything; every other housekeeping group does nothing and
				// the action is still deleted.
				HousekeepingGroup group = HousekeepingGroup.findByValue(nodeAction.getParameters());
				switch(group)
				{
				case AUDIT_LOGS:
					housekeepingService.runAuditLogHousekeeping();
					break;
				default:
					break;
				}
				break;
			case REFRESH_CONFIGURATION:
				// Agents and the main application load different configuration sets.
				if(ApplicationConfiguration.isAgent)
					configService.loadAgentConfiguration();
				else
					configService.loadApplicationConfiguration();
				break;
			case UPDATE_HOST:
				// Re-reads this host's record by hostname and host type, so later polls filter on
				// the refreshed record.
				ApplicationConfiguration.thisHost = checkHostDao.getCheckHostByHostname(GenericFunctions.getHostName(), ApplicationConfiguration.hostType);
				break;
			default:
				break;
			}
			//The action is finished, so it is removed.
			nodeActionDao.deleteNodeAction(nodeAction);
		}
	}

	/**
	 * Returns the not-started actions for any host, not only this one.
	 */
	public List<NodeActionDTO> getHostPendingNodeActions(CheckHostDTO host) throws Exception
	{
		return nodeActionDao.getNotStartedNodeActionsByCheckHost(host);
	}

	public void setNodeActionStarted(NodeActionDTO action) throws Exception
	{
		nodeActionDao.setNodeActionStarted(action);
	}

	/**
	 * Completion is a delete, which is the same cleanup the polling loop performs.
	 */
	public void setNodeActionCompleted(NodeActionDTO action) throws Exception
	{
		nodeActionDao.deleteNodeAction(action);
	}

}
