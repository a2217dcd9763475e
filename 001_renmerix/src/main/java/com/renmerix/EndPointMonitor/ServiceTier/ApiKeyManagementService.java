package com.renmerix.EndPointMonitor.ServiceTier;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.ApiKeyDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ApiKeyDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;

import jakarta.json.JsonObject;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service class that performs operations related to API access keys. Functionality
 * includes generating, searching, getting, updating and removing API Keys.
 *
 */
@Service
public class ApiKeyManagementService {
	private static final Logger log = LogManager.getLogger(ApiKeyManagementService.class);
	@Autowired
	ApiKeyDAO apiKeyDao;
	@Autowired
	AuditLoggingService auditLog;
	@Autowired
	UserSessionService sessionService;
	
	/**
	 * This method queries the database for an API key by its primary key.
	 * 
	 * @param id The primary key of the API Key to retrieve from the database.
	 * @return The API Key if found.
	 * @throws Exception
	 */
	public ApiKeyDTO getApiKeyById(Integer id) throws Exception{
		ApiKeyDTO key = apiKeyDao.getById(id);
		if(Objects.isNull(key)) {
			throw new NotFoundException("API key not found.");
		}
		// Only the first UUID segment is stored (see createApiKey). The suffix restores the UUID
		// shape for display, e.g. "1a2b3c4d" becomes "1a2b3c4d-XXXX-XXXX-XXXX-XXXXXXXXXXXX".
		key.setMaskedKey(key.getMaskedKey() + "-XXXX-XXXX-XXXX-XXXXXXXXXXXX");
		return key; 
	}

	/**
	 * This method queries the database for an API key by its hashed key.
	 * 
	 * @param apiKey The plain text API key to be looked up in the database.
	 * @return The API Key if found.
	 * @throws Exception
	 */
	public ApiKeyDTO getApiKeyByKey(String apiKey) throws Exception{
		// Must hash the same way as createApiKey, so a presented key yields the stored value.
		String keyHash = GenericFunctions.getHashedPassword(apiKey);
		ApiKeyDTO key = apiKeyDao.getByKeyHash(keyHash);
		
		if(Objects.nonNull(key)) {
			key.setMaskedKey(key.getMaskedKey() + "-XXXX-XXXX-XXXX-XXXXXXXXXXXX");
		}
		// Returns null when nothing matches, unlike getApiKeyById, which throws NotFoundException.
		return key;
	}

	/**
	 * This method queries the database for API Keys.
	 * 
	 * @param jsonRequest The dynamic list request containing the search filter and offset.
	 * @return List of API Keys that match the search filter.
	 * @throws Exception
	 */
	public List<ApiKeyDTO> searchApiKeys(JsonObject jsonRequest) throws Exception{
		// A missing search or offset defaults to "" and 0.
		List<ApiKeyDTO> keys = apiKeyDao.searchApiKeys(jsonRequest.getString("search", ""), jsonRequest.getInt("offset", 0));
		keys.forEach(key -> key.setMaskedKey(key.getMaskedKey() + "-XXXX-XXXX-XXXX-XXXXXXXXXXXX"));
		return keys;
	}
	
	/**
	 * This method generates a new API Key and saves it to the database.
	 * 
	 * @param request The API Key details. The secure property, last interaction, updated
	 * user and updated timestamp should always be null when passed in as they are set
	 * when the key is created by this method. 
	 * @return The API Key including the plain text secure key property. This must be saved
	 * immediately by the client as the secure property cannot be recalled from the API
	 * once this method returns.
	 */
	public ApiKeyDTO createApiKey(String request) throws Exception{
		UserDTO user = sessionService.getCurrentUser();
		
		// generate API key
		UUID apiKey = UUID.randomUUID();
		ObjectMapper jsonMapper = new ObjectMapper();
		// Unknown JSON fields are ignored instead of failing the request.
		jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		ApiKeyDTO key = jsonMapper.readValue(request, ApiKeyDTO.class);
		key.setLastUpdate(user);
		// Only the hash is persisted. The plain UUID exists only in the local variable.
		key.setKey(GenericFunctions.getHashedPassword(apiKey.toString()));
		// Keeps 8 characters, the first segment of the 36-character UUID string.
		key.setMaskedKey(apiKey.toString().substring(0, 8)); // remove all but the first segment before saving
		apiKeyDao.create(key);
		
		// audit while the key still holds the hash so the plain text key is never logged
		auditLog.submit(user, "User created API key: %s.", key);
		// The plain key is set only after saving and auditing, so it appears in the returned
		// object alone.
		key.setKey(apiKey.toString());
		return key; 
	}

	/**
	 * This method updates an existing API Key in the database.
	 * 
	 * @param request The API Key details. The secure property, last interaction and
	 * updated timestamp will be ignored when saving the key via this method. The 
	 * secure property cannot be changed. It will be set by the API and returned
	 * only upon creation of the key.
	 * @return The API Key that was updated in the database.
	 * @throws Exception
	 */
	public ApiKeyDTO updateApiKey(String request) throws Exception{
		UserDTO user = sessionService.getCurrentUser();
		ObjectMapper jsonMapper = new ObjectMapper();
		jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		ApiKeyDTO key = jsonMapper.readValue(request, ApiKeyDTO.class);
		// The stored copy is read before the update so the audit entry can show the Before state.
		ApiKeyDTO oldKey = apiKeyDao.getById(key.getId());
		
		if(Objects.isNull(oldKey)) {
			throw new NotFoundException("API key not found.");
		}
		key.setLastUpdate(user);
		apiKeyDao.update(key);
		
		auditLog.submit(user, "User updated API Key. Before: %s. After: %s.", oldKey, key);
		return key; 
	}
	
	/**
	 * This method updates the last interaction timestamp for the API Key in the database.
	 * 
	 * @param key The API Key whose last interaction must be updated.
	 * @throws Exception 
	 */
	public void updateLastInteraction(ApiKeyDTO key) throws Exception{
		// Sets the timestamp on the caller's object too, so the caller sees the new value.
		key.setLastInteraction(new Date());
		apiKeyDao.updateLastInteraction(key);
	}

	/**
	 * This method removes an existing API Key from the database.
	 * 
	 * @param jsonRequest Request containing the ID of the API Key to remove from the database.
	 * @throws Exception
	 */
	public void removeApiKey(JsonObject jsonRequest) throws Exception{
		UserDTO user = sessionService.getCurrentUser();
		// getInt throws if "id" is absent or not a number.
		ApiKeyDTO key = apiKeyDao.getById(jsonRequest.getInt("id"));
		
		if(Objects.isNull(key)) {
			throw new NotFoundException("API key not found.");
		}
		
		// The key is removed before auditing, so an audit failure leaves the key already removed.
		apiKeyDao.remove(key);
		auditLog.submit(user, "User removed API key: %s.", key);
	}
}
