package com.renmerix.EndPointMonitor.DomainTier.DTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A permission (EPM_PERMISSIONS) that a user group grants and a controller path requires.
 * Equal by value, so that a user's permissions can be matched against a path's.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PermissionDTO {
	/**
	 * Lombok's equals compares id, name and description together, so a match needs all three to
	 * agree.
	 */
	private Integer id;
	private String name;
	private String description;
}
