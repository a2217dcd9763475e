package com.renmerix.EndPointMonitor.CommonTier;

import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Objects held in memory for reuse across the application, such as maintenance periods, proxy hosts
 * and controller permissions.
 */
public class CachedObjects {
    /**
     * Map of check maintenance periods.
     */
    public static Map<Integer, List<ScheduledMaintenanceDTO>> checkMaintenance = new HashMap<>(0);
    /**
     * Map of check group maintenance periods.
     */
    public static Map<Integer, List<ScheduledMaintenanceDTO>> groupMaintenance = new HashMap<>(0);
    /**
     * Map of dashboard group maintenance periods.
     */
    public static Map<Integer, List<ScheduledMaintenanceDTO>> dashboardGroupMaintenance = new HashMap<>(0);
    /**
     * List of all {@link ProxyHostDTO} objects.
     */
    public static List<ProxyHostDTO> proxyHosts = new ArrayList<>(0);

    /**
     * Map of controller methods to the user group IDs which control access to them.
     */
    public static Map<String, List<Integer>> controllerPermissions = new HashMap<>(15);
}
