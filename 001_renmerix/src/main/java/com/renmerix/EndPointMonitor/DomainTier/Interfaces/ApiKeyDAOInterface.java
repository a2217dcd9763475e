/*
 * Storage contract for API keys. It covers text search within a user, lookup by numeric id or by
 * key hash, creation that returns a DTO, a full update, a separate last-interaction update, and
 * removal; every method may throw Exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.ApiKeyDTO;

import java.util.List;

public interface ApiKeyDAOInterface {

  List<ApiKeyDTO> searchApiKeys(String searchText, Integer userId) throws Exception;
  
  ApiKeyDTO getById(Integer id) throws Exception;
  
  ApiKeyDTO getByKeyHash(String keyHash) throws Exception;
  
  ApiKeyDTO create(ApiKeyDTO apiKey) throws Exception;
  
  void update(ApiKeyDTO apiKey) throws Exception;
  
  void updateLastInteraction(ApiKeyDTO apiKey) throws Exception;
  
  void remove(ApiKeyDTO apiKey) throws Exception;
}
