package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.AuditLogEntryDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;

import java.util.Date;
import java.util.List;

/**
 * Interface defining Data Access Object operations for Audit Log management.
 * <p>
 * This interface provides methods for creating, reading, and deleting
 * audit log entries within the monitoring system.
 */
public interface AuditLogDAOInterface {

    /**
     * Creates a new audit log entry in the database.
     * <p>
     * @param logEntry the AuditLogEntryDTO object containing the log entry data
     */
    void createAuditLogEntry(AuditLogEntryDTO logEntry);

    /**
     * Retrieves paged audit log entries based on various search filters.
     * <p>
     * @param pageNumber the page number to retrieve
     * @param pageSize the number of results per page
     * @param user the user to filter by
     * @param logType the log type/module to filter by
     * @param fromDate start date for filtering
     * @param toDate end date for filtering
     * @param searchText text to search in log entries
     * @return List of AuditLogEntryDTO objects
     */
    List<AuditLogEntryDTO> getAuditLogEntries(Integer pageNumber, Integer pageSize,
                                              UserDTO user, String logType,
                                              Date fromDate, Date toDate, String searchText);

    /**
     * Retrieves all audit log module names from the database.
     * <p>
     * @return List of module name strings for filtering purposes
     */
    List<String> getAllAuditLogModuleNames();

    /**
     * Retrieves audit log entry IDs that should be removed based on a cutoff date.
     * <p>
     * @param endDate the cutoff date
     * @return List of audit log entry identifiers to be deleted
     */
    List<Integer> getAuditEntriesToHousekeep(Date endDate);

    /**
     * Deletes an audit log entry by its identifier.
     * <p>
     * @param id the audit log entry identifier to delete
     */
    void deleteAuditLogEntryById(Integer id);
}
