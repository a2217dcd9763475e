/*
 * Names a group of checks and links it to a dashboard group. Equality compares these fields along
 * with BaseDTO's id and audit fields.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@SuperBuilder
@NoArgsConstructor
public class CheckGroupDTO extends BaseDTO {

    private String name;
    private String description;
    private DashboardGroupDTO dashboardGroup;
}
