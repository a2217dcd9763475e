/*
 * Provides configuration by asking the controller for the global settings. Looking up one entry by
 * name, or updating an entry, throws MethodNotImplementException.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConfigurationDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.ConfigurationDAOInterface;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigurationDAO implements ConfigurationDAOInterface {
    @Autowired
    ControllerRequests controller;

    @Override
    public ConfigurationDTO getConfigByName(String name) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void updateConfig(ConfigurationDTO config) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<ConfigurationDTO> getGlobalConfig() throws Exception {
        // Nothing is cached in this class. Each call goes to the controller again and returns
        // whatever list that call produces.
        return controller.getGlobalConfiguration();
    }
}
