/*
 * Defines data access for app groups: lookups by id or by parent cluster, by notification or
 * maintenance period, plain and paged searches, and create, update and removal, one at a time or
 * per cluster. Every method declares throws Exception, which the services pass on unchanged.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.AppGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;

import java.util.List;

public interface AppGroupDAOInterface {
	List<AppGroupDTO> getAppGroupsByAppClusterId(Integer id) throws Exception;
	AppGroupDTO getAppGroupById(Integer id) throws Exception;
	List<AppGroupDTO> getAppGroupsForNotification(NotificationDTO notification) throws Exception;
	List<AppGroupDTO> getAppGroupsForMaintenancePeriod(ScheduledMaintenanceDTO maintenancePeriod) throws Exception;
	List<AppGroupDTO> searchAppGroups(String search) throws Exception;
	List<AppGroupDTO> searchAppGroupsForUser(String search, Integer offset) throws Exception;
	AppGroupDTO createAppGroup(AppGroupDTO appGroup) throws Exception;
	void updateAppGroup(AppGroupDTO appGroup) throws Exception;
	/**
	 * Bulk removal keyed by cluster id; AppClusterService.removeAppCluster calls it before
	 * removing the cluster.
	 */
	void removeAppGroupsByAppClusterId(Integer id) throws Exception ;
	/**
	 * Takes the whole DTO rather than an id, unlike removeAppGroupsByAppClusterId.
	 */
	void removeAppGroup(AppGroupDTO appGroup) throws Exception;
}
