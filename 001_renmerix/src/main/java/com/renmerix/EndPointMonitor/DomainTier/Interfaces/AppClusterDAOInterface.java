/*
 * Defines data access for app clusters: lookups by id, by related group or web-journey step, by
 * notification or maintenance period, paged and free-text searches, and create, update and remove.
 * Every method declares throws Exception, so callers in the service tier pass any failure on
 * instead of handling it.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.AppClusterDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;

import java.util.List;

public interface AppClusterDAOInterface {
	List<AppClusterDTO> getAllAppClusters() throws Exception;
	/**
	 * AppClusterService.getAllAppClusters forwards its offset here unchanged.
	 */
	List<AppClusterDTO> getAppClusters(String search, Integer offset) throws Exception;
	AppClusterDTO getAppClusterById(Integer id) throws Exception;
	List<CheckDTO> getAppClusterChecksById(Integer id) throws Exception;
	AppClusterDTO getAppClusterForByAppGroupId(Integer appGroupId) throws Exception;
	AppClusterDTO getAppClusterByWebJourneyStepId(Integer id) throws Exception;
	List<AppClusterDTO> getAppClustersForNotification(NotificationDTO notification) throws Exception;
	List<AppClusterDTO> getAppClustersForMaintenancePeriod(ScheduledMaintenanceDTO maintenancePeriod) throws Exception;
	List<AppClusterDTO> searchAppClusters(String search) throws Exception;
	/**
	 * AppClusterService uses the returned DTO, not the argument, as the parent of the default
	 * group it creates.
	 */
	AppClusterDTO createAppCluster(AppClusterDTO appCluster) throws Exception;
	void updateAppCluster(AppClusterDTO appCluster) throws Exception;
	void removeAppCluster(Integer id) throws Exception;
}
