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

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The service responsible for managing API Keys.
 */
@Log4j2
@Service
public class ApiKeyManagementService {

    @Autowired ApiKeyDAO apiKeyDao;
    
    @Autowired AuditLoggingService auditLog;
    @Autowired UserSessionService sessionService;

    /**
     * Fetches an API key by ID.
     */
    public ApiKeyDTO getApiKeyById(Integer id) throws Exception {
        ApiKeyDTO key = apiKeyDao.getById(id);
        if(Objects.isNull(key)) throw new NotFoundException("API key not found.");
        // Only the first 8 characters of the UUID are stored (see createApiKey). The suffix
        // restores the UUID shape, e.g. "1a2b3c4d" becomes "1a2b3c4d-XXXX-XXXX-XXXX-XXXXXXXXXXXX".
        key.setMaskedKey(key.getMaskedKey() + "-XXXX-XXXX-XXXX-XXXXXXXXXXXX");
        return key;
    }
    
    /**
     * Fetches an API key by key value.
     */
    public ApiKeyDTO getApiKeyByKey(String apiKey) throws Exception {
        // The presented key is hashed with the same function used at creation, so lookup works on
        // the stored hash. An unknown key returns null here, unlike getApiKeyById, which throws.
        String keyHash = GenericFunctions.getHashedPassword(apiKey);
        ApiKeyDTO key = apiKeyDao.getByKeyHash(keyHash);
        if(Objects.nonNull(key)) key.setMaskedKey(key.getMaskedKey() + "-XXXX-XXXX-XXXX-XXXXXXXXXXXX");
        return key;
    }
    
    /**
     * Searches API Keys.
     */
    public List<ApiKeyDTO> searchApiKeys(JsonObject jsonRequest) throws Exception {
        // A missing search string defaults to empty and a missing offset defaults to 0.
        List<ApiKeyDTO> keys = apiKeyDao.searchApiKeys(
            jsonRequest.getString("search", ""),
            jsonRequest.getInt("offset", 0)
        );
        keys.forEach(key -> key.setMaskedKey(key.getMaskedKey() + "-XXXX-XXXX-XXXX-XXXXXXXXXXXX"));
        return keys;
    }

    /**
     * Creates a new API key. Only the hash of the key is stored; the plaintext value is returned
     * to the caller once.
     */
    public ApiKeyDTO createApiKey(String request) throws Exception {
        UserDTO user = sessionService.getCurrentUser();
        
        // UUID.randomUUID() is backed by a cryptographically strong random generator.
        UUID apiKey = UUID.randomUUID();
        // This uses a local mapper rather than the application bean. It also ignores unknown
        // properties.
        ObjectMapper jsonMapper = new ObjectMapper();
        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        ApiKeyDTO key = jsonMapper.readValue(request, ApiKeyDTO.class);
        key.setLastUpdate(user);
        // The key field holds only the hash, and the masked value keeps the first 8 characters for
        // display.
        key.setKey(GenericFunctions.getHashedPassword(apiKey.toString()));
        key.setMaskedKey(apiKey.toString().substring(0, 8));
        apiKeyDao.create(key);
        
        // Send the unmasked key back to the caller. This is the only opportunity to do so.
        key.setKey(apiKey.toString());
        auditLog.submit(user, "User created API key: %s.", key);
        
        // The returned DTO carries the plaintext key. No later read can produce it again.
        return key;
    }
    
    /**
     * Updates an existing API key.
     */
    public ApiKeyDTO updateApiKey(String request) throws Exception {
        UserDTO user = sessionService.getCurrentUser();        
        ObjectMapper jsonMapper = new ObjectMapper();
        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        ApiKeyDTO key = jsonMapper.readValue(request, ApiKeyDTO.class);
        // Loading the existing key first both rejects unknown ids and captures the "Before" state
        // for the audit entry.
        ApiKeyDTO oldKey = apiKeyDao.getById(key.getId());
        if(Objects.isNull(oldKey)) throw new NotFoundException("API key not found.");
        key.setLastUpdate(user);        
        apiKeyDao.update(key);
        auditLog.submit(user, "User updated API Key. Before: %s. After: %s.", oldKey, key);
        
        return key;
    }
    
    /**
     * Updates the last interaction date for a key.
     */
    public void updateLastInteraction(ApiKeyDTO key) throws Exception {
        // The timestamp is set on the caller's DTO, so that object reflects the stored value
        // afterwards.
        key.setLastInteraction(new Date());
        apiKeyDao.updateLastInteraction(key);
    }
    
    /**
     * Removes an API key.
     */
    public void removeApiKey(JsonObject jsonRequest) throws Exception {
        UserDTO user = sessionService.getCurrentUser();
        // getInt without a default throws if "id" is absent or not a number.
        ApiKeyDTO key = apiKeyDao.getById(jsonRequest.getInt("id"));
        if(Objects.isNull(key)) throw new NotFoundException("API key not found.");
        apiKeyDao.remove(key);
        auditLog.submit(user, "User removed API key: %s.", key);
    }
}
