package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.ApiKeyDTO;

import java.util.List;

/**
 * Interface defining Data Access Object operations for API Key management.
 * <p>
 * This interface provides methods for creating, reading, updating, and deleting
 * API keys within the monitoring system. API keys are used for authenticating
 * external API access.
 */
public interface ApiKeyDAOInterface {

    /**
     * Searches for API keys based on search criteria.
     * <p>
     * @param searchText optional text to search for (can be null)
     * @param maxResults maximum number of results to return
     * @return List of matching ApiKeyDTO objects
     * @throws Exception if the operation fails
     */
    List<ApiKeyDTO> searchApiKeys(String searchText, Integer maxResults) throws Exception;

    /**
     * Retrieves an API key by its identifier.
     * <p>
     * @param keyId the API key identifier
     * @return ApiKeyDTO object, or null if not found
     * @throws Exception if the operation fails
     */
    ApiKeyDTO getById(Integer keyId) throws Exception;

    /**
     * Retrieves an API key by its hash value for authentication.
     * <p>
     * @param apiKey the API key value to look up
     * @return ApiKeyDTO object if found, null otherwise
     * @throws Exception if the operation fails
     */
    ApiKeyDTO getByKeyHash(String apiKey) throws Exception;

    /**
     * Creates a new API key in the database.
     * <p>
     * @param apiKeyDTO the ApiKeyDTO object containing the key data
     * @return the created ApiKeyDTO with generated identifier
     * @throws Exception if the operation fails
     */
    ApiKeyDTO create(ApiKeyDTO apiKeyDTO) throws Exception;

    /**
     * Updates an existing API key.
     * <p>
     * @param apiKeyDTO the ApiKeyDTO object containing updated key data
     * @throws Exception if the operation fails
     */
    void update(ApiKeyDTO apiKeyDTO) throws Exception;

    /**
     * Updates the last interaction timestamp for an API key.
     * <p>
     * @param apiKeyDTO the ApiKeyDTO object to update
     * @throws Exception if the operation fails
     */
    void updateLastInteraction(ApiKeyDTO apiKeyDTO) throws Exception;

    /**
     * Removes an API key from the database.
     * <p>
     * @param apiKeyDTO the ApiKeyDTO object to be removed
     * @throws Exception if the operation fails
     */
    void remove(ApiKeyDTO apiKeyDTO) throws Exception;
}
