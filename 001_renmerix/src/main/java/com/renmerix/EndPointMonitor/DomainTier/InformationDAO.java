/*
 * Implements the check-status data-access interface as a Spring service. Its two lookups, by
 * dashboard group id and by check group id, each throw MethodNotImplementException without reading
 * the id.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStatusDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.InformationDAOInterface;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class InformationDAO implements InformationDAOInterface {

	@Override
	public List<CheckStatusDTO> getAllCheckStatusesByDashboardGroupId(Integer id) throws Exception {
		throw new MethodNotImplementException();
	}

	@Override
	public List<CheckStatusDTO> getAllCheckStatusesByCheckGroupId(Integer id) throws Exception {
		throw new MethodNotImplementException();
	}

}
