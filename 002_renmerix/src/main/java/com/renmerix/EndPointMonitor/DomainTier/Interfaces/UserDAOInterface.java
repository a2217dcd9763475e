/*
 * Declares UserDTO storage: binding and clearing a session id, create, remove and update, and
 * lookups by login, Integer id or session id. It also covers interaction time, failed login
 * counts, disabling, request token and MFA key updates, and a search capped by an int row count.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;

import java.util.List;

public interface UserDAOInterface {
    void registerUserSession(UserDTO user, String sessionId) throws Exception;
    void clearSession(UserDTO user) throws Exception;
    UserDTO create(UserDTO user) throws Exception;
    void remove(UserDTO user) throws Exception;
    void update(UserDTO user) throws Exception;

    /**
     * This method and the other single-purpose setters, plus search, declare no checked exception,
     * unlike the create, update and lookup methods, which throw Exception.
     */
    void updateLastInteractionTime(UserDTO user);

    void incrementFailedLoginCount(UserDTO user);

    void disable(UserDTO user);

    UserDTO getByLogin(String login) throws Exception;
    UserDTO getById(Integer userId) throws Exception;
    UserDTO getBySessionId(String sessionId) throws Exception;

    void updateRequestToken(UserDTO user);

    void updateMfaKey(UserDTO user);

    void clearMfaKey(UserDTO user);

    List<UserDTO> search(String searchTerm, int rowCount);
}
