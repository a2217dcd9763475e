/*
 * Declares reads of ConfigurationDTO entries by name or as a full list, and a write-back through
 * updateConfig. Each method declares throws Exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.ConfigurationDTO;

import java.util.List;

public interface ConfigurationDAOInterface {
    ConfigurationDTO getConfigByName(String name) throws Exception;
    void updateConfig(ConfigurationDTO config) throws Exception;
    List<ConfigurationDTO> getGlobalConfig() throws Exception;
}
