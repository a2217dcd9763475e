package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AuthenticationServiceType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceDTO;

import java.util.List;

/**
 * Interface defining Data Access Object operations for Authentication Service management.
 * <p>
 * This interface provides methods for creating, reading, updating, and deleting
 * authentication services within the monitoring system, as well as querying
 * user counts per service.
 */
public interface AuthenticationServiceDAOInterface {

    /**
     * Retrieves an authentication service by its identifier.
     * <p>
     * @param authenticationServiceId the service identifier
     * @return AuthenticationServiceDTO object, or null if not found
     */
    AuthenticationServiceDTO getById(Integer authenticationServiceId);

    /**
     * Retrieves the count of users associated with an authentication service.
     * <p>
     * @param authenticationService the authentication service to count users for
     * @return Integer count of users associated with the service
     */
    Integer getUserCount(AuthenticationServiceDTO authenticationService);

    /**
     * Searches for authentication services based on search criteria.
     * <p>
     * @param searchText optional text to search for (can be null)
     * @param maxResults maximum number of results to return
     * @return List of matching AuthenticationServiceDTO objects
     */
    List<AuthenticationServiceDTO> search(String searchText, Integer maxResults);

    /**
     * Retrieves all authentication services of a specific authentication type.
     * <p>
     * @param authenticationType the type of authentication service
     * @return List of AuthenticationServiceDTO objects of the specified type
     */
    List<AuthenticationServiceDTO> getByType(AuthenticationServiceType authenticationType);

    /**
     * Creates a new authentication service in the database.
     * <p>
     * @param authenticationServiceDTO the AuthenticationServiceDTO object containing the service data
     * @return the created AuthenticationServiceDTO with generated identifier
     * @throws Exception if the operation fails
     */
    AuthenticationServiceDTO create(AuthenticationServiceDTO authenticationServiceDTO) throws Exception;

    /**
     * Updates an existing authentication service.
     * <p>
     * @param authenticationServiceDTO the AuthenticationServiceDTO object containing updated service data
     * @throws Exception if the operation fails
     */
    void update(AuthenticationServiceDTO authenticationServiceDTO) throws Exception;

    /**
     * Removes an authentication service from the database.
     * <p>
     * @param authenticationServiceDTO the AuthenticationServiceDTO object to be removed
     * @throws Exception if the operation fails
     */
    void remove(AuthenticationServiceDTO authenticationServiceDTO) throws Exception;
}
