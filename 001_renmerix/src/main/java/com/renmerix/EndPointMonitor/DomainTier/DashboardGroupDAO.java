/*
 * Implements the dashboard group data-access interface as a Spring service. Each of its twelve
 * operations throws MethodNotImplementException as soon as it is called, so none reads, writes or
 * returns dashboard group data.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.DashboardGroupDAOInterface;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DashboardGroupDAO implements DashboardGroupDAOInterface {

	@Override
	public List<DashboardGroupDTO> getAllDashboardGroups() throws Exception {
		// Throws before doing any work, so a caller listing all groups gets the exception instead
		// of an empty list.
		throw new MethodNotImplementException();
	}

	@Override
	public List<DashboardGroupDTO> getDashboardGroups(String search, Integer offset) throws Exception {
		// The search text and offset are never read, so null or negative values change nothing.
		throw new MethodNotImplementException();
	}

	@Override
	public DashboardGroupDTO getDashboardGroupById(Integer id) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public List<CheckDTO> getDashboardGroupChecksById(Integer id) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public DashboardGroupDTO getDashboardGroupForByCheckGroupId(Integer id) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public DashboardGroupDTO getDashboardGroupByWebJourneyStepId(Integer id) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public List<DashboardGroupDTO> getDashboardGroupsForNotification(NotificationDTO notification) throws Exception {
		// The notification argument is not examined, and a null one gets the same exception.
		throw new MethodNotImplementException();
	}

	@Override
	public List<DashboardGroupDTO> getDashboardGroupsForMaintenancePeriod(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public List<DashboardGroupDTO> searchDashboardGroups(String search) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public DashboardGroupDTO createDashboardGroup(DashboardGroupDTO dashboardGroup) throws Exception {
		// No group is stored, so nothing needs undoing when this throws.
		throw new MethodNotImplementException();
	}

	@Override
	public void updateDashboardGroup(DashboardGroupDTO dashboardGroup) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public void removeDashboardGroup(Integer id) throws Exception {
		// Removing any id, existing or not, ends in the same exception.
		throw new MethodNotImplementException();
	}

}
