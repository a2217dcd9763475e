package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A run of a check waiting in (or reserved from) the schedule, with the check host it is reserved for.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CheckScheduleDTO {

    private Long id;

    private CheckDTO check;

    private CheckHostDTO associatedCheckHost;

    /**
     * @return The check host that this run is reserved for (the associated check host)
     */
    @JsonIgnore
    public CheckHostDTO getCheckHost() {
        // Jackson writes the host once, as "associatedCheckHost". @JsonIgnore keeps this alias
        // getter from adding a second "checkHost" property.
        return associatedCheckHost;
    }
}
