package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;

import java.util.List;

/**
 * Interface defining Data Access Object operations for Check Host Group management.
 * <p>
 * This interface provides methods for creating, reading, updating, and deleting
 * check host groups and their associations with check hosts within the monitoring system.
 */
public interface CheckHostGroupDAOInterface {

    /**
     * Searches for check host groups based on search criteria.
     * <p>
     * @param searchPattern optional text to search in group name (can be null)
     * @param maxResults maximum number of results to return
     * @return List of matching CheckHostGroupDTO objects
     * @throws Exception if the operation fails
     */
    List<CheckHostGroupDTO> searchCheckHostGroups(String searchPattern, Integer maxResults) throws Exception;

    /**
     * Retrieves all enabled check host groups from the database.
     * <p>
     * @return List of enabled CheckHostGroupDTO objects
     * @throws Exception if the operation fails
     */
    List<CheckHostGroupDTO> getEnabledHostGroups() throws Exception;

    /**
     * Retrieves a check host group by its identifier.
     * <p>
     * @param id the check host group identifier
     * @return CheckHostGroupDTO object, or null if not found
     * @throws Exception if the operation fails
     */
    CheckHostGroupDTO getById(Integer id) throws Exception;

    /**
     * Retrieves all check host groups to which a specific check host belongs.
     * <p>
     * @param checkHost the check host to retrieve groups for
     * @return List of CheckHostGroupDTO objects
     * @throws Exception if the operation fails
     */
    List<CheckHostGroupDTO> getHostGroupsForCheckHost(CheckHostDTO checkHost) throws Exception;

    /**
     * Creates a new check host group in the database.
     * <p>
     * @param checkHostGroupDTO the CheckHostGroupDTO object to be added
     * @return the created CheckHostGroupDTO with generated identifier
     * @throws Exception if the operation fails
     */
    CheckHostGroupDTO create(CheckHostGroupDTO checkHostGroupDTO) throws Exception;

    /**
     * Updates an existing check host group.
     * <p>
     * @param checkHostGroupDTO the CheckHostGroupDTO object containing updated data
     * @return the updated CheckHostGroupDTO
     * @throws Exception if the operation fails
     */
    CheckHostGroupDTO update(CheckHostGroupDTO checkHostGroupDTO) throws Exception;

    /**
     * Adds a check host to a check host group.
     * <p>
     * @param checkHost the CheckHostDTO to add to the group
     * @param checkHostGroup the CheckHostGroupDTO to add the host to
     * @throws Exception if the operation fails
     */
    void addHostToGroup(CheckHostDTO checkHost, CheckHostGroupDTO checkHostGroup) throws Exception;

    /**
     * Removes a check host group from the database.
     * <p>
     * @param checkHostGroupDTO the CheckHostGroupDTO object to be removed
     * @throws Exception if the operation fails
     */
    void remove(CheckHostGroupDTO checkHostGroupDTO) throws Exception;

}
