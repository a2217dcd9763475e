/*
 * Registers a Spring service bean behind UserDAOInterface covering UserDTO records: creating,
 * updating, disabling and removing users, finding one by login, Integer id or session id, and
 * paged search with an int offset. Further operations take a user and act on its session,
 * interaction time, failed-login count, request token and MFA key. Only create, update and
 * getByLogin declare throws Exception; the rest can raise only unchecked exceptions to callers.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.UserDAOInterface;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * A field-less singleton bean, so calls for different users or sessions share no state inside this
 * class.
 */
@Service
public class UserDAO implements UserDAOInterface {
    @Override
    public void registerUserSession(UserDTO user, String sessionId) {
        throw new MethodNotImplementException();
    }

    @Override
    public void clearSession(UserDTO user) {
        throw new MethodNotImplementException();
    }

    @Override
    public UserDTO create(UserDTO user) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void remove(UserDTO user) {
        throw new MethodNotImplementException();
    }

    @Override
    public void update(UserDTO user) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void updateLastInteractionTime(UserDTO user) {
        throw new MethodNotImplementException();
    }

    @Override
    public void incrementFailedLoginCount(UserDTO user) {
        throw new MethodNotImplementException();
    }

    @Override
    public void disable(UserDTO user) {
        throw new MethodNotImplementException();
    }

    @Override
    public UserDTO getByLogin(String login) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public UserDTO getById(Integer userId) {
        throw new MethodNotImplementException();
    }

    @Override
    public UserDTO getBySessionId(String sessionId) {
        throw new MethodNotImplementException();
    }

    @Override
    public void updateRequestToken(UserDTO user) {
        throw new MethodNotImplementException();
    }

    /**
     * offset is a primitive int, unlike the Integer offsets in the other search methods, so it can
     * never be null and callers must always pass a value.
     */
    @Override
    public List<UserDTO> search(String searchString, int offset) {
        throw new MethodNotImplementException();
    }

    @Override
    public void updateMfaKey(UserDTO user) {
        throw new MethodNotImplementException();
    }

    @Override
    public void clearMfaKey(UserDTO user) {
        throw new MethodNotImplementException();
    }
}
