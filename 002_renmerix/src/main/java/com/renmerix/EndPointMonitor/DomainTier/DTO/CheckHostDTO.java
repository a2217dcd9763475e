/*
 * Describes a host that runs checks: its identity and type, whether it is enabled, its limit on
 * concurrent web journey checks, its key, agent flags, last check-in and version, and the host
 * groups it is in. Equality covers all of these plus BaseDTO's fields.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;

import java.util.Date;
import java.util.List;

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
public class CheckHostDTO extends BaseDTO {

    private String hostname;
    private String description;
    private Boolean enabled;
    private HostType hostType;
    private Integer maxConcurrentWebJourneyChecks;
    private String publicKey;
    private Boolean autoRegistered;
    private Boolean agentSendFiles;
    private Date lastCheckInTimestamp;
    private String version;
    /**
     * This list has no builder default, so it stays null unless it is set.
     */
    private List<CheckHostGroupDTO> groups;
}
