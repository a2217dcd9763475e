/*
 * Declares the data operations for the check schedule. Entries are added from a CheckDTO, and
 * reserved entries are read per CheckHostDTO. It can also count unreserved entries and remove
 * entries. Every method declares throws Exception, so each caller must catch or propagate it.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckScheduleDTO;

import java.util.Date;
import java.util.List;

/**
 * Interface for managing check schedule data access operations.
 * Provides CRUD and reservation operations for check schedules.
 */
public interface CheckScheduleDAOInterface {
    void addCheckSchedule(CheckDTO checkDTO) throws Exception;
    void addPrioritySchedule(CheckDTO checkDTO) throws Exception;
    /**
     * Takes the current time, the host, the host's groups and a flag for exceeded check paths, and
     * reports the outcome only as a boolean. The reserved entries themselves are read through
     * getReservedCheck or getReservedChecks.
     */
    boolean reserveNextCheck(Date currentTime, CheckHostDTO checkHostDTO, List<CheckHostGroupDTO> checkHostGroups, boolean maxCheckPathsExceeded) throws Exception;
    CheckScheduleDTO getReservedCheck(CheckHostDTO checkHostDTO, boolean prioritySchedule) throws Exception;
    List<CheckScheduleDTO> getReservedChecks(CheckHostDTO checkHostDTO, boolean prioritySchedule) throws Exception;
    Integer getUnreservedCheckCount() throws Exception;
    void updateCheckHostAssignment(CheckDTO checkDTO) throws Exception;
    void removeScheduleEntry(CheckScheduleDTO checkScheduleDTO) throws Exception;
    void removeScheduledChecks(CheckDTO checkDTO) throws Exception;
}
