/*
 * Implements the check schedule interface as a Spring service with no state and no injected
 * dependencies. Every operation throws MethodNotImplementException instead of doing any work. This
 * covers adding regular and priority schedules, reserving and reading reserved checks for a host,
 * counting unreserved checks, reassigning hosts, and removing schedule entries. Any caller on this
 * side that reaches one of these methods receives that exception.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckScheduleDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.CheckScheduleDAOInterface;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Unlike the result and configuration classes, this one has no ControllerRequests field. None of
 * its methods contacts the controller.
 */
@Service
public class CheckScheduleDAO implements CheckScheduleDAOInterface {
    @Override
    public void addCheckSchedule(CheckDTO check) throws Exception { throw new MethodNotImplementException();}

    @Override
    public void addPrioritySchedule(CheckDTO check) throws Exception { throw new MethodNotImplementException();}

    @Override
    public boolean reserveNextCheck(Date checkTime, CheckHostDTO checkHost, List<CheckHostGroupDTO> hostGroups, boolean webJourney, boolean androidJourney) throws Exception { throw new MethodNotImplementException();}

    @Override
    public CheckScheduleDTO getReservedCheck(CheckHostDTO checkHost, boolean webJourney, boolean androidJourney) throws Exception { throw new MethodNotImplementException();}

    @Override
    public List<CheckScheduleDTO> getReservedChecks(CheckHostDTO checkHost, boolean webJourney, boolean androidJourney) throws Exception { throw new MethodNotImplementException();}

    @Override
    public Integer getUnreservedCheckCount() throws Exception { throw new MethodNotImplementException();}

    @Override
    public void updateCheckHostAssignment(CheckDTO check) throws Exception { throw new MethodNotImplementException();}

    @Override
    public void removeScheduleEntry(CheckScheduleDTO schedule) throws Exception { throw new MethodNotImplementException();}

    @Override
    public void removeScheduledChecks(CheckDTO check) throws Exception { throw new MethodNotImplementException();}
}
