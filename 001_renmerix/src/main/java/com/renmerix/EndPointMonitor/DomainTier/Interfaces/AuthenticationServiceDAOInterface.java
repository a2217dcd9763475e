/*
 * Storage contract for authentication services and their configuration entries. Services are read
 * by id, by text search (with or without a userId), or by AuthenticationServiceType, and they can
 * be created, updated and removed. Configuration is read by service id, written from a whole
 * service DTO, and removed by service id through calls separate from the service's own update and
 * removal.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AuthenticationServiceType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceConfigDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceDTO;

import java.util.List;

public interface AuthenticationServiceDAOInterface {

  AuthenticationServiceDTO getAuthenticationServiceById(Integer id) throws Exception;

  /**
   * Returns only a count as an Integer, not the users themselves.
   */
  Integer getAuthenticationServiceUserCount(Integer id) throws Exception;

  List<AuthenticationServiceDTO> getAuthenticationServices(String searchText, Integer userId) throws Exception;

  /**
   * Despite "Id" in its name, this returns full service DTOs rather than ids.
   */
  List<AuthenticationServiceDTO>
  getAuthenticationServicesIdByAuthenticationType(AuthenticationServiceType authenticationServiceType)
                                                  throws Exception;
  
  List<AuthenticationServiceConfigDTO> getAuthenticationServiceConfiguration(Integer authenticationServiceId) throws Exception;

  List<AuthenticationServiceDTO> searchAuthenticationServices(String searchText) throws Exception;

  AuthenticationServiceDTO createAuthenticationService(AuthenticationServiceDTO authenticationService) throws Exception;

  /**
   * Receives the whole service DTO, so the configuration to store comes from that object and not
   * from a separate argument.
   */
  void setAuthenticationServiceConfig(AuthenticationServiceDTO authenticationService) throws Exception;

  void updateAuthenticationService(AuthenticationServiceDTO authenticationService) throws Exception;

  void removeAuthenticationServiceConfiguration(Integer authenticationServiceId) throws Exception;

  void removeAuthenticationService(Integer id) throws Exception;
}
