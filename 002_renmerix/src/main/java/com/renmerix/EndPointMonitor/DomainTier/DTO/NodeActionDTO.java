package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NodeAction;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * An action queued for a check host (agent or controller) to carry out when it next checks in
 * (EPM_NODEACTIONS). The last update time is the time the action was created.
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@ToString(callSuper = true)
public class NodeActionDTO extends BaseDTO {
    private NodeAction      action;
    // Argument of the action, e.g. the name of the cache to replace
    private String          parameters;
    private Boolean         started;
    private CheckHostDTO    checkHost;
}
