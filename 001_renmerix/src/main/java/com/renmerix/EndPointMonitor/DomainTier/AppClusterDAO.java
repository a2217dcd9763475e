/*
 * Registered as a Spring service bean, this class fulfils AppClusterDAOInterface for app clusters.
 * AppClusterService and AppGroupService inject it by its concrete class rather than through the
 * interface. Both services use its results directly: they iterate the returned lists without a
 * null check and read id, name and description from the returned DTOs.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AppClusterDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.AppClusterDAOInterface;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class AppClusterDAO implements AppClusterDAOInterface {

	@Override
	public List<AppClusterDTO> getAllAppClusters() throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public List<AppClusterDTO> getAppClusters(String search, Integer offset) throws Exception {
		throw new MethodNotImplementException();
	}

	/**
	 * Both updateAppCluster in AppClusterService and updateAppGroup in AppGroupService treat a
	 * null result as an unknown id and raise InputValidationException for it.
	 */
	@Override
	public AppClusterDTO getAppClusterById(Integer id) throws Exception {
		throw new MethodNotImplementException();
	}

	/**
	 * AppClusterService.removeAppCluster calls this first and refuses deletion when the returned
	 * list has any entry, so it must return a list, empty when there are no checks.
	 */
	@Override
	public List<CheckDTO> getAppClusterChecksById(Integer id) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public AppClusterDTO getAppClusterForByAppGroupId(Integer appGroupId) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public AppClusterDTO getAppClusterByWebJourneyStepId(Integer id) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public List<AppClusterDTO> getAppClustersForNotification(NotificationDTO notification) throws Exception {
		throw new MethodNotImplementException();
	}


	@Override
	public List<AppClusterDTO> getAppClustersForMaintenancePeriod(ScheduledMaintenanceDTO maintenancePeriod)
		throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public List<AppClusterDTO> searchAppClusters(String search) throws Exception {
		throw new MethodNotImplementException();
	}

	/**
	 * AppClusterService links its default group to the DTO returned here, not to the one passed
	 * in, and audits that returned DTO.
	 */
	@Override
	public AppClusterDTO createAppCluster(AppClusterDTO appCluster) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public void updateAppCluster(AppClusterDTO appCluster) throws Exception {
		throw new MethodNotImplementException();
	}

	/**
	 * AppClusterService calls this only after AppGroupDAO.removeAppGroupsByAppClusterId has run
	 * for the same id.
	 */
	@Override
	public void removeAppCluster(Integer id) throws Exception {
		throw new MethodNotImplementException();
	}
	
	
}
