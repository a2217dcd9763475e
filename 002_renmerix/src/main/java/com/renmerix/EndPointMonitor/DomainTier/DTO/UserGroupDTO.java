/*
 * Adds a name, description, enabled flag and permissions to the BaseDTO fields.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A group of console users (EPM_USERGROUPS) and the permissions it grants.
 */
@Getter
@Setter
@ToString(callSuper = true)
@SuperBuilder
@NoArgsConstructor
public class UserGroupDTO extends BaseDTO {
	private String name;
	private String description;
	private Boolean enabled;
	/**
	 * Builder.Default starts the permission list empty rather than null when the builder is given
	 * none; the no-argument constructor does the same.
	 */
	@Builder.Default
	private List<PermissionDTO> permissions = new ArrayList<>();
}
