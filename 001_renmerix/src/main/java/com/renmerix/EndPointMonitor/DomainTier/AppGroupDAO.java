/*
 * Registered as a Spring service bean, this class fulfils AppGroupDAOInterface for app groups.
 * AppClusterService and AppGroupService inject it by its concrete class. AppGroupService reads
 * getAppCluster() on every returned group without a null check, so each group must carry its
 * parent cluster.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AppGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.AppGroupDAOInterface;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class AppGroupDAO implements AppGroupDAOInterface{

	@Override
	public List<AppGroupDTO> getAppGroupsByAppClusterId(Integer id) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public AppGroupDTO getAppGroupById(Integer id) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public List<AppGroupDTO> getAppGroupsForNotification(NotificationDTO notification) throws Exception{
		throw new MethodNotImplementException();
	}

	@Override
	public List<AppGroupDTO> getAppGroupsForMaintenancePeriod(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
		throw new MethodNotImplementException();
	}

	/**
	 * AppGroupService passes null here when the request has no "search" key, whereas
	 * AppClusterService passes an empty string to the cluster search.
	 */
	@Override
	public List<AppGroupDTO> searchAppGroups(String search) throws Exception {
		throw new MethodNotImplementException();
	}

	/**
	 * The offset comes unchanged from AppGroupService.getAllAppGroups.
	 */
	@Override
	public List<AppGroupDTO> searchAppGroupsForUser(String search, Integer offset) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public AppGroupDTO createAppGroup(AppGroupDTO appGroup) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public void updateAppGroup(AppGroupDTO appGroup) throws Exception {
		throw new MethodNotImplementException();
	}

	/**
	 * AppClusterService calls this after confirming the cluster has no checks and before removing
	 * the cluster itself.
	 */
	@Override
	public void removeAppGroupsByAppClusterId(Integer id) throws Exception {
		throw new MethodNotImplementException();
	}

	/**
	 * AppGroupService passes the DTO it has just looked up, after CheckDAO.removeChecksInAppGroup
	 * has run on the same group.
	 */
	@Override
	public void removeAppGroup(AppGroupDTO appGroup) throws Exception {
		throw new MethodNotImplementException();
	}
}
