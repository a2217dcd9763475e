/*
 * Manages scheduled maintenance periods. It turns stored periods into JSON for the list and detail
 * views, builds periods from JSON requests for create and update, and rebuilds the in-memory maps
 * that tie check, check-group and dashboard-group ids to their periods. Create, update and remove
 * each end by calling generateCacheReplaceAction, which queues a SCHEDULED_MAINTENANCE cache
 * replacement for every check host. refreshCache is the local counterpart: it rebuilds the
 * CachedObjects maps from getAllMaintenancePeriods. Create and update share one validation rule:
 * the start time must not be later than the end time.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.CachedObjects;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CacheName;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.DayOfWeek;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NodeAction;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DashboardGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.NodeActionDAO;
import com.renmerix.EndPointMonitor.DomainTier.ScheduledMaintenanceDAO;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class MaintenancePeriodService {
    @Autowired AuditLoggingService auditService;
	@Autowired CheckGroupDAO checkGroupDao;
	@Autowired DashboardGroupDAO dashboardGroupDao;
	@Autowired CheckDAO checkDao;
	@Autowired CheckHostDAO checkHostDao;
	@Autowired NodeActionDAO nodeActionDao;
	@Autowired ScheduledMaintenanceDAO maintenanceDao;
	@Autowired UserSessionService sessionService;
	
	/**
	 * One builder factory serves every method of this service. Passing null means the builders get
	 * no extra configuration.
	 */
	JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
		
    /**
     * Lists the periods that match the search text from the given offset, wrapped in an object
     * with a single maintenancePeriods array. Each element carries the day both as its stored
     * number and as the name of the DayOfWeek constant found for that number. Times are formatted
     * with jsonTimeFormatNew and the last update with jsonTimestampFormat. The JSON builder's add
     * rejects null values, so description and lastUpdateUserName must be present on every returned
     * period.
     */
    public JsonObject getAllScheduledMaintenancePeriods(String search, Integer offset) throws Exception {
        final JsonArrayBuilder jsonMaintenancePeriods = jsonFactory.createArrayBuilder();
        final List<ScheduledMaintenanceDTO> maintenancePeriods = maintenanceDao.search(search, offset);
        maintenancePeriods.forEach(maintenancePeriod -> {
                final JsonObjectBuilder jsonMaintenancePeriod = 
                        jsonFactory.createObjectBuilder()
                            .add("id", maintenancePeriod.getId().intValue())
                            .add("description", maintenancePeriod.getDescription())
                            .add("enabled", maintenancePeriod.getEnabled().booleanValue())
                            .add("startTime", ApplicationConfiguration.jsonTimeFormatNew.format(maintenancePeriod.getStartTime()))
                            .add("endTime", ApplicationConfiguration.jsonTimeFormatNew.format(maintenancePeriod.getEndTime()))
                            .add("dayOfWeek", maintenancePeriod.getDayOfWeek().intValue())
                            .add("dayOfWeekName", DayOfWeek.findByValue(maintenancePeriod.getDayOfWeek()).name())
                            .add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(maintenancePeriod.getLastUpdateTime()))
                            .add("lastUpdateUserName", maintenancePeriod.getLastUpdateUserName());
                jsonMaintenancePeriods.add(jsonMaintenancePeriod);
        });
        return jsonFactory.createObjectBuilder().add("maintenancePeriods", jsonMaintenancePeriods).build();
    }
	
    /**
     * Returns one period under the key maintenancePeriod, with its linked checks, check groups and
     * dashboard groups as three nested arrays. Unlike the list view, it carries no dayOfWeekName.
     */
    public JsonObject getMaintenancePeriodById(Integer maintenancePeriodId) throws Exception {
        final ScheduledMaintenanceDTO maintenancePeriod = maintenanceDao.getMaintenancePeriodById(maintenancePeriodId);
        final JsonArrayBuilder jsonChecks = jsonFactory.createArrayBuilder();
        final JsonArrayBuilder jsonGroups = jsonFactory.createArrayBuilder();
        final JsonArrayBuilder jsonDashboardGroups = jsonFactory.createArrayBuilder();

        // Checks also report their own enabled flag. The two group arrays carry only id, name and
        // description.
        maintenancePeriod.getChecks().forEach(check -> {
            jsonChecks.add(jsonFactory.createObjectBuilder()
                    .add("id", check.getId().intValue())
                    .add("name", check.getName())
                    .add("description", check.getDescription())
                    .add("enabled", check.getEnabled().booleanValue()));
        });

        maintenancePeriod.getCheckGroups().forEach(group -> {
            jsonGroups.add(jsonFactory.createObjectBuilder()
                    .add("id", group.getId().intValue())
                    .add("name", group.getName())
                    .add("description", group.getDescription()));
        });

        maintenancePeriod.getDashboardGroups().forEach(dashboardGroup -> {
            jsonDashboardGroups.add(jsonFactory.createObjectBuilder()
                    .add("id", dashboardGroup.getId().intValue())
                    .add("name", dashboardGroup.getName())
                    .add("description", dashboardGroup.getDescription()));
        });

        final JsonObjectBuilder jsonMaintenancePeriod = 
                jsonFactory.createObjectBuilder()
                    .add("id", maintenancePeriod.getId().intValue())
                    .add("description", maintenancePeriod.getDescription())
                    .add("enabled", maintenancePeriod.getEnabled().booleanValue())
                    .add("startTime", ApplicationConfiguration.jsonTimeFormatNew.format(maintenancePeriod.getStartTime()))
                    .add("endTime", ApplicationConfiguration.jsonTimeFormatNew.format(maintenancePeriod.getEndTime()))
                    .add("dayOfWeek", maintenancePeriod.getDayOfWeek().intValue())
                    .add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(maintenancePeriod.getLastUpdateTime()))
                    .add("lastUpdateUserName", maintenancePeriod.getLastUpdateUserName())
                    .add("checks", jsonChecks)
                    .add("groups", jsonGroups)
                    .add("dashboardGroups", jsonDashboardGroups);

        return jsonFactory.createObjectBuilder().add("maintenancePeriod", jsonMaintenancePeriod).build();
    }
	
	/**
	 * This is the unfiltered, unpaged list, and refreshCache builds its maps from it.
	 */
	public List<ScheduledMaintenanceDTO> getAllMaintenancePeriods() throws Exception {
	    return maintenanceDao.getAllMaintenancePeriods();
	}

    /**
     * Builds a new period from the request and persists it. The request must hold startTime and
     * endTime strings in jsonTimeFormatNew, plus description, enabled, dayOfWeek, and three arrays
     * (checks, groups, dashboardGroups) of objects that each carry an id. The steps run in order:
     * persist, audit, then queue node actions.
     */
    public void createScheduledMaintenancePeriod(JsonObject jsonRequest) throws Exception {
        final UserDTO user = sessionService.getCurrentUser();

        // A badly formatted time makes parse throw here, before anything is looked up or saved.
        final LocalTime startTime = LocalTime.parse(jsonRequest.getString("startTime"), ApplicationConfiguration.jsonTimeFormatNew);
        final LocalTime endTime = LocalTime.parse(jsonRequest.getString("endTime"), ApplicationConfiguration.jsonTimeFormatNew);
        
        // Only a strictly later start is rejected: 09:00 to 09:00 passes, while 10:00 to 09:00
        // throws. A period therefore cannot wrap past midnight within one entry.
        if(startTime.isAfter(endTime)) throw new InputValidationException("Start time must be before the end time.");
        
        // No id is set here; the stored period returned by create is the one that gets audited.
        ScheduledMaintenanceDTO maintenancePeriod = ScheduledMaintenanceDTO.builder()
                .description(jsonRequest.getString("description"))
                .enabled(jsonRequest.getBoolean("enabled"))
                .startTime(startTime)
                .endTime(endTime)
                .dayOfWeek(jsonRequest.getInt("dayOfWeek"))
                .lastUpdateTime(new Date())
                .lastUpdateUserId(user.getId())
                .build();

        // Add checks
        for(JsonValue jsonCheck : jsonRequest.getJsonArray("checks")) {
            // When the DAO returns null for an id, that id is skipped silently instead of
            // rejected. For example, ids 3 and 99 with only check 3 present link just check 3.
            final CheckDTO check = checkDao.getCheckById(jsonCheck.asJsonObject().getInt("id"));
            if(Objects.nonNull(check)) maintenancePeriod.getChecks().add(check);
        }

        // Add groups
        for(JsonValue jsonGroup : jsonRequest.getJsonArray("groups")) {
            final CheckGroupDTO group = checkGroupDao.getCheckGroupById(jsonGroup.asJsonObject().getInt("id"));
            if(Objects.nonNull(group)) maintenancePeriod.getCheckGroups().add(group);
        }
        
        // Add dashboard groups
        for(JsonValue jsonDashboardGroup : jsonRequest.getJsonArray("dashboardGroups")) {
            final DashboardGroupDTO dashboardGroup = dashboardGroupDao.getDashboardGroupById(jsonDashboardGroup.asJsonObject().getInt("id"));
            if(Objects.nonNull(dashboardGroup)) maintenancePeriod.getDashboardGroups().add(dashboardGroup);
        }

        // The variable is reassigned so that the audit text describes the period as create
        // returned it, not the unsaved builder output.
        maintenancePeriod = maintenanceDao.create(maintenancePeriod);
        
        auditService.submit(user, "User created the following scheduled maintenance period: %s.", maintenancePeriod.toString());

        // Create a cache replacement action on each node
        generateCacheReplaceAction();
	}
	
    /**
     * Replaces a period by id. The stored copy is read only to validate the id and to supply the
     * "Old" half of the audit text. The DTO handed to update is built entirely from the request,
     * so none of its fields or links are copied from the stored period.
     */
    public void updateScheduledMaintenancePeriod(JsonObject jsonRequest) throws Exception {
        final UserDTO user = sessionService.getCurrentUser();
        
        final ScheduledMaintenanceDTO originalPeriod = maintenanceDao.getMaintenancePeriodById(jsonRequest.getInt("id"));
        
        // The id is checked before the times are parsed, so an unknown id is reported even when
        // the times are also invalid.
        if(Objects.isNull(originalPeriod)) throw new InputValidationException("Maintenance period given is not valid.");
        
        final LocalTime startTime = LocalTime.parse(jsonRequest.getString("startTime"), ApplicationConfiguration.jsonTimeFormatNew);
        final LocalTime endTime = LocalTime.parse(jsonRequest.getString("endTime"), ApplicationConfiguration.jsonTimeFormatNew);

        // This is the same ordering rule as create: an equal start and end is allowed, and a later
        // start throws.
        if(startTime.isAfter(endTime)) throw new InputValidationException("Start time must be before the end time.");

        ScheduledMaintenanceDTO maintenancePeriod = ScheduledMaintenanceDTO.builder()
                .id(jsonRequest.getInt("id"))
                .description(jsonRequest.getString("description"))
                .enabled(jsonRequest.getBoolean("enabled"))
                .startTime(startTime)
                .endTime(endTime)
                .dayOfWeek(jsonRequest.getInt("dayOfWeek"))
                .lastUpdateTime(new Date())
                .lastUpdateUserId(user.getId())
                .build();

        // Add checks
        for(JsonValue jsonCheck : jsonRequest.getJsonArray("checks")) {
            // As in create, ids that resolve to null are dropped without an error.
            final CheckDTO check = checkDao.getCheckById(jsonCheck.asJsonObject().getInt("id"));
            if(Objects.nonNull(check)) maintenancePeriod.getChecks().add(check);
        }

        // Add groups
        for(JsonValue jsonGroup : jsonRequest.getJsonArray("groups")) {
            final CheckGroupDTO group = checkGroupDao.getCheckGroupById(jsonGroup.asJsonObject().getInt("id"));
            if(Objects.nonNull(group)) maintenancePeriod.getCheckGroups().add(group);
        }
        
        // Add dashboard groups
        for(JsonValue jsonDashboardGroup : jsonRequest.getJsonArray("dashboardGroups")) {
            final DashboardGroupDTO dashboardGroup = dashboardGroupDao.getDashboardGroupById(jsonDashboardGroup.asJsonObject().getInt("id"));
            if(Objects.nonNull(dashboardGroup)) maintenancePeriod.getDashboardGroups().add(dashboardGroup);
        }

        // The audit entry is written only after update returns, so a failed update leaves no audit
        // record.
        maintenanceDao.update(maintenancePeriod);
        
        auditService.submit(user, "User updated maintenance period. Old: %s. New: %s", originalPeriod.toString(), maintenancePeriod.toString());

        // Create a cache replacement action on each node
        generateCacheReplaceAction();
    }
	
	/**
	 * Looks up the period by the request's id and throws when it is missing. Otherwise it deletes
	 * the period and queues the node cache replacement.
	 */
	public void removeMaintenancePeriod(JsonObject jsonRequest) throws Exception {
	    final ScheduledMaintenanceDTO maintenancePeriod = maintenanceDao.getMaintenancePeriodById(jsonRequest.getInt("id"));
	    if(Objects.isNull(maintenancePeriod)) throw new InputValidationException("Scheduled Maintenance Period not found.");
	    
	    maintenanceDao.remove(maintenancePeriod);
        
        // Create a cache replacement action on each node
        generateCacheReplaceAction();
	}
	
	/**
	 * Rebuilds three maps keyed by check, check-group and dashboard-group id, where each value
	 * lists every period that links that id. The fetch happens before the clear calls, so a
	 * failing DAO call leaves the old maps intact. Example: periods A and B both linking check 7
	 * give checkMaintenance {7 -> [A, B]}, and a period with no links appears in no map.
	 */
	public void refreshCache() throws Exception {
	    final List<ScheduledMaintenanceDTO> allPeriods = getAllMaintenancePeriods();
	    CachedObjects.checkMaintenance.clear();
	    CachedObjects.groupMaintenance.clear();
	    CachedObjects.dashboardGroupMaintenance.clear();
	    
	    allPeriods.forEach(period -> {
            // Add checks
            period.getChecks().forEach(check -> {
                // putIfAbsent creates the list the first time an id is seen and keeps it
                // afterwards. The get that follows therefore never returns null, and later periods
                // for the same id append to that list.
                CachedObjects.checkMaintenance.putIfAbsent(check.getId(), new ArrayList<>());
                CachedObjects.checkMaintenance.get(check.getId()).add(period);
            });

            // Add groups
            period.getCheckGroups().forEach(group -> {
                CachedObjects.groupMaintenance.putIfAbsent(group.getId(), new ArrayList<>());
                CachedObjects.groupMaintenance.get(group.getId()).add(period);
            });
            
            // Add dashboard groups
            period.getDashboardGroups().forEach(dashboardGroup -> {
                CachedObjects.dashboardGroupMaintenance.putIfAbsent(dashboardGroup.getId(), new ArrayList<>());
                CachedObjects.dashboardGroupMaintenance.get(dashboardGroup.getId()).add(period);
            });
        });
	}
	
    /**
     * Writes one REPLACE_CACHE node action per check host returned by getAll(true), with the
     * parameter SCHEDULED_MAINTENANCE and started set to false. With no hosts, nothing is written.
     * A failure part way through leaves the actions already created for earlier hosts in place.
     */
    public void generateCacheReplaceAction() throws Exception {
        final List<CheckHostDTO> checkHosts = checkHostDao.getAll(true);
        for(CheckHostDTO checkHost : checkHosts) {
            final NodeActionDTO nodeAction = NodeActionDTO.builder()
                    .lastUpdateTime(new Date())
                    .action(NodeAction.REPLACE_CACHE)
                    .parameters(CacheName.SCHEDULED_MAINTENANCE.name())
                    .checkHost(checkHost)
                    .started(false)
                    .build();
           nodeActionDao.create(nodeAction);
        }
    }
}
