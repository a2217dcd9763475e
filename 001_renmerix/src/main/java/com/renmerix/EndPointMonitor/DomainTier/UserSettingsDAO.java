/*
 * Registers a Spring service bean behind UserSettingsDAOInterface with two getByUser overloads,
 * one for a full UserDTO and one for a MinimalUserDTO, and a set operation. Both getByUser
 * overloads return void, so they hand nothing back directly and any result can only show up
 * through side effects.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.MinimalUserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.UserSettingsDAOInterface;

import org.springframework.stereotype.Service;

@Service
public class UserSettingsDAO implements UserSettingsDAOInterface {
    @Override
    public void getByUser(UserDTO user) {
        throw new MethodNotImplementException();
    }

    /**
     * Java picks between the two getByUser overloads at compile time from the argument's declared
     * type, not from its runtime class.
     */
    @Override
    public void getByUser(MinimalUserDTO user) {
        throw new MethodNotImplementException();
    }

    @Override
    public void set(UserDTO user) throws Exception {
        throw new MethodNotImplementException();
    }

}
