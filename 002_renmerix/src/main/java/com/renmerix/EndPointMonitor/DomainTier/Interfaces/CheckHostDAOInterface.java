package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;

import java.util.List;

/**
 * Interface defining Data Access Object operations for Check Host management.
 * <p>
 * This interface provides methods for creating, reading, updating, and deleting
 * check hosts within the monitoring system.
 */
public interface CheckHostDAOInterface {

    /**
     * Retrieves a check host by its identifier.
     * <p>
     * @param hostId the check host identifier
     * @return CheckHostDTO object, or null if not found
     */
    CheckHostDTO getById(Integer hostId);

    /**
     * Retrieves all check hosts from the database.
     * <p>
     * @param enabledOnly if true, only return enabled check hosts
     * @return List of CheckHostDTO objects
     */
    List<CheckHostDTO> getAll(Boolean enabledOnly);

    /**
     * Retrieves all check hosts of a specific host type.
     * <p>
     * @param hostType the type of check host to filter by
     * @return List of CheckHostDTO objects matching the specified type
     */
    List<CheckHostDTO> getByType(HostType hostType);

    /**
     * Retrieves the count of checks using a specific check host.
     * <p>
     * @param checkHost the check host to count checks for
     * @return Integer count of checks using this host
     */
    Integer getCheckCount(CheckHostDTO checkHost);

    /**
     * Retrieves a check host by its hostname and type combination.
     * <p>
     * @param hostAddress the hostname/address of the check host
     * @param hostType the type of the check host
     * @return CheckHostDTO object, or null if not found
     * @throws Exception if the operation fails
     */
    CheckHostDTO getByHostnameAndType(String hostAddress, HostType hostType) throws Exception;

    /**
     * Retrieves check hosts by hostname combined with specific host types.
     * <p>
     * @param hostname the hostname to search for
     * @param hostTypes the list of host types to filter by
     * @return List of CheckHostDTO objects matching the criteria
     */
    List<CheckHostDTO> getByHostnameAndTypes(String hostname, List<HostType> hostTypes);

    /**
     * Retrieves all check hosts associated with a notification.
     * <p>
     * @param notification the notification configuration
     * @return List of CheckHostDTO objects associated with the notification
     */
    List<CheckHostDTO> getByNotification(NotificationDTO notification);

    /**
     * Searches for check hosts based on search criteria.
     * <p>
     * @param searchText optional text to search in hostname (can be null)
     * @param enabledOnly if true, only return enabled check hosts
     * @param maxResults maximum number of results to return
     * @return List of matching CheckHostDTO objects
     */
    List<CheckHostDTO> search(String searchText, Boolean enabledOnly, int maxResults);

    /**
     * Creates a new check host in the database.
     * <p>
     * @param checkHost the CheckHostDTO object to be added
     * @return the created CheckHostDTO with generated identifier
     */
    CheckHostDTO add(CheckHostDTO checkHost);

    /**
     * Updates an existing check host.
     * <p>
     * @param checkHost the CheckHostDTO object containing updated data
     */
    void update(CheckHostDTO checkHost);

    /**
     * Removes a check host from the database.
     * <p>
     * @param checkHost the CheckHostDTO object to be removed
     */
    void remove(CheckHostDTO checkHost);

    /**
     * Updates the last check-in time for a check host.
     * <p>
     * @param checkHost the CheckHostDTO object to update
     */
    void setLastCheckInTime(CheckHostDTO checkHost);
}
