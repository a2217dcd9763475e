package com.renmerix.EndPointMonitor.DomainTier.DTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A request header that a generic webhook notification sends (EPM_NOTIFICATIONHEADERS).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HTTPHeaderDTO {
	private String name;
	private String value;
}
