package com.renmerix.EndPointMonitor.DomainTier.DTO;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A weekly maintenance period (EPM_MAINTENANCEPERIODS) and the checks, check groups and dashboard groups that it
 * puts into maintenance mode.
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@ToString(callSuper = true)
public class ScheduledMaintenanceDTO extends BaseDTO {
    private String                  description;
    private Boolean                 enabled;
    private LocalTime               startTime;
    private LocalTime               endTime;
    // 0 = Sunday ... 6 = Saturday (as java.util.Date.getDay()), 7 = every day; see Enumerators.DayOfWeek
    private Integer                 dayOfWeek;
    @Builder.Default
    private List<CheckDTO>          checks = new ArrayList<>();
    @Builder.Default
    private List<CheckGroupDTO>     checkGroups = new ArrayList<>();
    @Builder.Default
    private List<DashboardGroupDTO> dashboardGroups = new ArrayList<>();
}
