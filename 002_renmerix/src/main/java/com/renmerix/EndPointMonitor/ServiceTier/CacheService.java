/*
 * Builds the lookup tables held in CachedObjects: permission ids per controller path, maintenance
 * periods per check, check group and dashboard group, and the proxy host list. initCaches loads
 * all three and records success or the error message in the setup statuses, while replaceCache
 * rebuilds a single one by name. Each table is built in a local map and then assigned to the
 * shared field, replacing the previous one.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.CachedObjects;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CacheName;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SetupStatusItems;
import com.renmerix.EndPointMonitor.DomainTier.ControllerDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.PermissionsDAO;
import com.renmerix.EndPointMonitor.DomainTier.ProxyDAO;
import com.renmerix.EndPointMonitor.DomainTier.ScheduledMaintenanceDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class CacheService {
	
	@Autowired
	ControllerDAO controllerDao;
	@Autowired
	PermissionsDAO permissionDao;
	@Autowired
	ProxyDAO proxyDao;
	@Autowired
	ScheduledMaintenanceDAO maintenanceDao;
	
	public void initCaches() throws Exception {
		try {
			// Any failure stops the remaining loads, and its message is recorded as the setup
			// status before it is rethrown.
			this.refreshControllerPermissionsCache();
			this.refreshMaintenancePeriodCache();
			CachedObjects.proxyHosts = proxyDao.getAllProxyHosts();
			
			ApplicationConfiguration.setupStatuses.put(SetupStatusItems.CACHED_OBJECTS.friendlyName(), "OK");
		} catch (Exception e) {
			ApplicationConfiguration.setupStatuses.put(SetupStatusItems.CACHED_OBJECTS.friendlyName(), e.getMessage());
			throw e;
		}
	}
	
	public void replaceCache(CacheName cache) throws Exception {		
		switch (cache) {
		case CONTROLLER_PERMISSIONS:
			this.refreshControllerPermissionsCache();
			break;
		case SCHEDULED_MAINTENANCE:
			this.refreshMaintenancePeriodCache();
			break;
		case PROXY_HOSTS:
			CachedObjects.proxyHosts = proxyDao.getAllProxyHosts();
			break;
		}
		
		// A cache name with no case above still reaches this log line, with nothing rebuilt.
		log.info("Cache {} replaced.", cache.name());
	}
	
	private void refreshControllerPermissionsCache() {
		List<String> controllers = controllerDao.getAll();
		// Sized to the controller count since each path gets one entry; a controller with no
		// permissions maps to an empty list.
		HashMap<String, List<Integer>> cache = new HashMap<String, List<Integer>>(controllers.size());
		
		controllers.forEach(path -> {
			List<PermissionDTO> permissions = permissionDao.getByControllerPath(path);
			List<Integer> ids = permissions.stream().map(PermissionDTO::getId).toList();
			cache.put(path, ids);
		});
		// Published as an unmodifiable view, so readers of the cache cannot change it; e.g. a path
		// with permissions 3 and 7 maps to [3, 7].
		CachedObjects.controllerPermissions = Collections.unmodifiableMap(cache);
	}
	
	// Indexes maintenance periods by check, check group and dashboard group id.
	private void refreshMaintenancePeriodCache() throws Exception {
		List<ScheduledMaintenanceDTO> maintenancePeriods = maintenanceDao.getAllMaintenancePeriods();
		HashMap<Integer, List<ScheduledMaintenanceDTO>> checkMaintenance = new HashMap<Integer, List<ScheduledMaintenanceDTO>>(0);
		HashMap<Integer, List<ScheduledMaintenanceDTO>> groupMaintenance = new HashMap<Integer, List<ScheduledMaintenanceDTO>>(0);
		HashMap<Integer, List<ScheduledMaintenanceDTO>> dashboardGroupMaintenance = new HashMap<Integer, List<ScheduledMaintenanceDTO>>(0);
		
		maintenancePeriods.forEach(period -> {
			period.getChecks().forEach(check -> {
				// A period is added to the list of every id it covers, and all those lists share
				// the same object; e.g. a period covering checks 4 and 9 appears under both keys.
				checkMaintenance.putIfAbsent(check.getId(), new ArrayList<ScheduledMaintenanceDTO>());
				checkMaintenance.get(check.getId()).add(period);
			});
			
			period.getCheckGroups().forEach(group -> {
				groupMaintenance.putIfAbsent(group.getId(), new ArrayList<ScheduledMaintenanceDTO>());
				groupMaintenance.get(group.getId()).add(period);
			});
			
			period.getDashboardGroups().forEach(dashboardGroup -> {
				dashboardGroupMaintenance.putIfAbsent(dashboardGroup.getId(), new ArrayList<ScheduledMaintenanceDTO>());
				dashboardGroupMaintenance.get(dashboardGroup.getId()).add(period);
			});
		});
		// These three maps are assigned one after another and stay modifiable, unlike the
		// permissions map.
		CachedObjects.checkMaintenance = checkMaintenance;
		CachedObjects.groupMaintenance = groupMaintenance;
		CachedObjects.dashboardGroupMaintenance = dashboardGroupMaintenance;
	}
}
