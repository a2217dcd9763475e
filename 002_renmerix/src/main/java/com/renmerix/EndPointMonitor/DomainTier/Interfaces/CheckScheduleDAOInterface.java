/*
 * Declares a schedule of checks. Entries are added as normal or priority entries for a CheckDTO. A
 * CheckHostDTO reserves the next entry, and the reserved entries are read back by host. The
 * interface also counts unreserved entries and removes entries one at a time or all entries for a
 * check. Every method declares throws Exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckScheduleDTO;

import java.util.Date;
import java.util.List;

public interface CheckScheduleDAOInterface {
    void addCheckSchedule(CheckDTO check) throws Exception;
    void addPrioritySchedule(CheckDTO check) throws Exception;
    /**
     * Reports only a boolean. The entries themselves are fetched afterwards with getReservedCheck
     * or getReservedChecks for the same CheckHostDTO.
     */
    boolean reserveNextCheck(Date entryDate, CheckHostDTO checkHost,
                                List<CheckHostGroupDTO> checkHostGroups, boolean handlePriorities,
                                boolean retries) throws  Exception;
    /**
     * Takes the same two boolean flags as getReservedChecks, but returns one entry instead of a
     * list.
     */
    CheckScheduleDTO getReservedCheck(CheckHostDTO checkHost, boolean webJourney, boolean androidJourney) throws Exception;
    List<CheckScheduleDTO> getReservedChecks(CheckHostDTO checkHost, boolean webJourney, boolean androidJourney) throws Exception;
    Integer getUnreservedCheckCount() throws Exception;
    void updateCheckHostAssignment(CheckDTO check) throws Exception;
    void removeScheduleEntry(CheckScheduleDTO scheduleEntry) throws Exception;
    void removeScheduledChecks(CheckDTO check) throws Exception;
}
