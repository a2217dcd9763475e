/*
 * Both getByUser overloads return void and take either a UserDTO or a MinimalUserDTO. Only set
 * declares throws Exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.MinimalUserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;

public interface UserSettingsDAOInterface {
    void getByUser(UserDTO user);
    void getByUser(MinimalUserDTO user);
    void set(UserDTO user) throws Exception;
}
