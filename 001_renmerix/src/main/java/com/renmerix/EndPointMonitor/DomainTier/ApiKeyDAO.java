/*
 * Declares API key data access as a Spring service, but it answers every call by throwing
 * MethodNotImplementException, from key search and hash lookup to create, update and remove. It
 * has no injected dependencies and keeps no state.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ApiKeyDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.ApiKeyDAOInterface;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ApiKeyDAO implements ApiKeyDAOInterface {



    @Override
    public List<ApiKeyDTO> searchApiKeys(String search, Integer page) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public ApiKeyDTO getById(Integer id) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public ApiKeyDTO getByKeyHash(String hashedKey) throws Exception {
        // Lookup by hashed key throws like the rest, so no key is matched through this class.
        throw new MethodNotImplementException();
    }

    @Override
    public ApiKeyDTO create(ApiKeyDTO newKey) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void update(ApiKeyDTO apiKey) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void updateLastInteraction(ApiKeyDTO apiKey) throws Exception {
        // Recording the last interaction throws too, which leaves the passed key unchanged.
        throw new MethodNotImplementException();
    }

    @Override
    public void remove(ApiKeyDTO apiKey) throws Exception {
        throw new MethodNotImplementException();
    }
}
