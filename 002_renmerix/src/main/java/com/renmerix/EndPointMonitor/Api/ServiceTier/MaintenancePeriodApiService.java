/*
 * Exposes maintenance periods to the API by converting between the external MaintenancePeriod
 * model and ScheduledMaintenanceDTO, with ScheduledMaintenanceDAO doing the storage. Going out,
 * the DTO's linked checks, check groups and dashboard groups become plain id lists, and its times
 * are formatted as HH:mm. Coming in, every referenced id is loaded through its own DAO, so the DTO
 * carries full objects. Create and update both go through the inbound mapping, which also stamps
 * the update time and user id 0; they then persist, write an audit entry and return the mapped
 * DTO. Day of week is an enum in the API and an integer from 0 to 7 in storage.
 */
package com.renmerix.EndPointMonitor.Api.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DashboardGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.ScheduledMaintenanceDAO;
import com.renmerix.EndPointMonitor.ServiceTier.AuditLoggingService;
import com.renmerix.EndPointMonitor.external.models.MaintenancePeriod;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class MaintenancePeriodApiService {

    @Autowired
    DashboardGroupDAO dashboardGroupDao;

    @Autowired
    CheckGroupDAO checkGroupDao;

    @Autowired
    CheckDAO checkDao;

    @Autowired
    ScheduledMaintenanceDAO maintenanceDao;

    @Autowired
    AuditLoggingService auditLog;

    /**
     * The DAO receives an offset of page times the configured page size, so page 3 with a page
     * size of 10 starts at row 30. A null search becomes an empty string.
     */
    public List<MaintenancePeriod> searchMaintenancePeriods(String search, Integer page) throws Exception {
        List<ScheduledMaintenanceDTO> maintenancePeriods = maintenanceDao.search(
                Objects.isNull(search) ? "" : search,
                page * ApplicationConfiguration.getDefaultPageSize()
        );
        List<MaintenancePeriod> periods = new ArrayList<>(maintenancePeriods.size());
        maintenancePeriods.forEach(period -> periods.add(mapMaintenancePeriod(period)));
        return periods;
    }

    public MaintenancePeriod getById(Integer id) throws Exception {
        ScheduledMaintenanceDTO maintenancePeriod = maintenanceDao.getMaintenancePeriodById(id);
        if (Objects.isNull(maintenancePeriod)) {
            throw new NotFoundException("Maintenance Period not found.");
        }
        return mapMaintenancePeriod(maintenancePeriod);
    }

    public MaintenancePeriod add(MaintenancePeriod period) throws Exception {
        ScheduledMaintenanceDTO maintenancePeriod = mapMaintenancePeriod(period);
        // Any unknown check, check group or dashboard group id has already thrown during mapping,
        // so the create only runs once every reference has resolved.
        maintenanceDao.create(maintenancePeriod);
        auditLog.apiSubmit("Maintenance Period created through API: %s.", maintenancePeriod);
        return mapMaintenancePeriod(maintenancePeriod);
    }

    public MaintenancePeriod update(MaintenancePeriod period) throws Exception {
        // The existence check comes before mapping, so an unknown period id is reported even when
        // the body also names unknown references. The loaded record is kept as the Previous value
        // in the audit entry.
        ScheduledMaintenanceDTO before = maintenanceDao.getMaintenancePeriodById(period.getId());
        if (Objects.isNull(before)) {
            throw new NotFoundException("Maintenance Period by id %s not found.", period.getId());
        }
        ScheduledMaintenanceDTO maintenancePeriod = mapMaintenancePeriod(period);
        maintenanceDao.update(maintenancePeriod);
        auditLog.apiSubmit("Maintenance Period updated through API: %s. Previous: %s.", maintenancePeriod, before);
        return mapMaintenancePeriod(maintenancePeriod);
    }

    public void remove(Integer id) throws Exception {
        ScheduledMaintenanceDTO period = maintenanceDao.getMaintenancePeriodById(id);
        if (Objects.isNull(period)) {
            throw new NotFoundException("Maintenance Period by id %s not found.", id);
        }
        // The whole loaded DTO, not just the id, is handed to the DAO and then logged.
        maintenanceDao.remove(period);
        auditLog.apiSubmit("Maintenance Period removed through API: %s.", period);
    }

    private MaintenancePeriod mapMaintenancePeriod(ScheduledMaintenanceDTO period) {
        // The lists are presized from the DTO's collections and filled with ids only, in the DTO's
        // order; an empty collection gives an empty list.
        List<Integer> checks = new ArrayList<>(period.getChecks().size());
        List<Integer> checkGroups = new ArrayList<>(period.getCheckGroups().size());
        List<Integer> dashboardGroups = new ArrayList<>(period.getDashboardGroups().size());
        period.getChecks().forEach(check -> checks.add(check.getId()));
        period.getCheckGroups().forEach(group -> checkGroups.add(group.getId()));
        period.getDashboardGroups().forEach(cluster -> dashboardGroups.add(cluster.getId()));

        // Formatting as HH:mm uses a 24-hour clock and drops seconds, so a stored 17:45:30 is
        // returned as 17:45.
        return new MaintenancePeriod()
                .id(period.getId())
                .description(period.getDescription())
                .enabled(period.getEnabled())
                .startTime(period.getStartTime().format(DateTimeFormatter.ofPattern("HH:mm")))
                .endTime(period.getEndTime().format(DateTimeFormatter.ofPattern("HH:mm")))
                .dayOfWeek(mapDayOfWeek(period.getDayOfWeek()))
                .checks(checks)
                .checkGroups(checkGroups)
                .dashboardGroups(dashboardGroups);
    }

    private ScheduledMaintenanceDTO mapMaintenancePeriod(MaintenancePeriod period) throws Exception {
        List<CheckDTO> checks = new ArrayList<>(period.getChecks().size());
        List<CheckGroupDTO> checkGroups = new ArrayList<>(period.getCheckGroups().size());
        List<DashboardGroupDTO> dashboardGroups = new ArrayList<>(period.getDashboardGroups().size());
        // References are resolved in this order: checks, then check groups, then dashboard groups.
        // The first missing id stops the mapping with a NotFoundException that names that id.
        for (Integer checkId : period.getChecks()) {
            CheckDTO check = checkDao.getCheckById(checkId);
            if (Objects.isNull(check)) {
                throw new NotFoundException("Check by id %s not found.", checkId);
            }
            checks.add(check);
        }
        for (Integer checkGroupId : period.getCheckGroups()) {
            CheckGroupDTO checkGroup = checkGroupDao.getCheckGroupById(checkGroupId);
            if (Objects.isNull(checkGroup)) {
                throw new NotFoundException("Check Group by id %s not found.", checkGroupId);
            }
            checkGroups.add(checkGroup);
        }
        for (Integer dashboardGroupId : period.getDashboardGroups()) {
            DashboardGroupDTO checkGroup = dashboardGroupDao.getDashboardGroupById(dashboardGroupId);
            if (Objects.isNull(checkGroup)) {
                throw new NotFoundException("App Group by id %s not found.", dashboardGroupId);
            }
            dashboardGroups.add(checkGroup);
        }

        // LocalTime.parse expects ISO local time text such as 08:30 or 08:30:15 and throws
        // DateTimeParseException otherwise. The lastUpdateTime and lastUpdateUserId values are set
        // here, so add and update do not stamp them separately.
        return ScheduledMaintenanceDTO.builder()
                .id(period.getId())
                .description(period.getDescription())
                .enabled(period.getEnabled())
                .startTime(LocalTime.parse(period.getStartTime()))
                .endTime(LocalTime.parse(period.getEndTime()))
                .dayOfWeek(mapDayOfWeek(period.getDayOfWeek()))
                .checks(checks)
                .checkGroups(checkGroups)
                .dashboardGroups(dashboardGroups)
                .lastUpdateTime(new Date())
                .lastUpdateUserId(0)
                .build();
    }

    /**
     * Converts the API enum to the stored integer: SUNDAY through SATURDAY become 0 through 6, and
     * ALL becomes 7, so WEDNESDAY maps to 3. A null argument makes the switch throw
     * NullPointerException.
     */
    private Integer mapDayOfWeek(MaintenancePeriod.DayOfWeekEnum dayOfWeek) {
        switch (dayOfWeek) {
            case ALL:
                return 7;
            case SUNDAY:
                return 0;
            case MONDAY:
                return 1;
            case TUESDAY:
                return 2;
            case WEDNESDAY:
                return 3;
            case THURSDAY:
                return 4;
            case FRIDAY:
                return 5;
            case SATURDAY:
                return 6;
        }
        return null;
    }

    /**
     * Reverses the mapping above for 0 to 6. Every other value, including 7, falls to the default
     * and comes back as ALL, so a stored 9 would also read as ALL. A null value fails when unboxed
     * for the switch.
     */
    private MaintenancePeriod.DayOfWeekEnum mapDayOfWeek(Integer dayOfWeek) {
        switch (dayOfWeek) {
            case 0:
                return MaintenancePeriod.DayOfWeekEnum.SUNDAY;
            case 1:
                return MaintenancePeriod.DayOfWeekEnum.MONDAY;
            case 2:
                return MaintenancePeriod.DayOfWeekEnum.TUESDAY;
            case 3:
                return MaintenancePeriod.DayOfWeekEnum.WEDNESDAY;
            case 4:
                return MaintenancePeriod.DayOfWeekEnum.THURSDAY;
            case 5:
                return MaintenancePeriod.DayOfWeekEnum.FRIDAY;
            case 6:
                return MaintenancePeriod.DayOfWeekEnum.SATURDAY;
            default:
                return MaintenancePeriod.DayOfWeekEnum.ALL;
        }
    }
}
