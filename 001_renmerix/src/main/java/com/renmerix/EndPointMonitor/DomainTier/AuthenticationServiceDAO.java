/*
 * Presents authentication service records through a Spring service with no injected dependencies,
 * and every method throws MethodNotImplementException. The lookups, the user count and remove
 * declare no checked exception, while create and update declare Exception. All of them still fail
 * the same unchecked way.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AuthenticationServiceType;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.AuthenticationServiceDAOInterface;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class AuthenticationServiceDAO implements AuthenticationServiceDAOInterface {
    @Override
    public AuthenticationServiceDTO getById(Integer authServiceId) {
        throw new MethodNotImplementException();
    }

    @Override
    public Integer getUserCount(AuthenticationServiceDTO authService) {
        // No count is computed; the call throws whatever service is passed, null included.
        throw new MethodNotImplementException();
    }

    @Override
    public List<AuthenticationServiceDTO> search(String search, Integer page) {
        throw new MethodNotImplementException();
    }

    @Override
    public List<AuthenticationServiceDTO> getByType(AuthenticationServiceType authType) {
        // Lookup by AuthenticationServiceType throws for every enum value.
        throw new MethodNotImplementException();
    }

    @Override
    public AuthenticationServiceDTO create(AuthenticationServiceDTO newAuthenticationService) throws Exception {
        // Nothing is persisted and no DTO is returned; the exception comes instead of the created
        // record.
        throw new MethodNotImplementException();
    }

    @Override
    public void update(AuthenticationServiceDTO authenticationService) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void remove(AuthenticationServiceDTO authService) {
        throw new MethodNotImplementException();
    }
}
