/*
 * Groups check hosts under a name, a description and an enabled flag. The builder starts hosts as
 * an empty list, and equality compares that list along with BaseDTO's id and audit fields.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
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
public class CheckHostGroupDTO extends BaseDTO {

    private String name;
    private String description;
    private Boolean enabled;
    @Builder.Default
    private List<CheckHostDTO> hosts = new ArrayList<>();
}
