/*
 * A flat view of a check's name, type, host and current state, with no nested host, group or
 * attribute objects and no BaseDTO audit fields. Equality covers these twelve fields only. The
 * status field is named status, not checkStatus.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CheckStatusDTO {

    private Integer id;
    private String name;
    private String description;
    private CheckType checkType;
    private String hostname;
    private Integer currentFailureCount;
    private String lastResponse;
    private CheckStatus status;
    private Boolean enabled;
    private Boolean maintenanceOverride;
    private Date lastCheckTimestamp;
    private String lastFailureMessage;
}
