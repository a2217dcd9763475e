package com.renmerix.EndPointMonitor.DomainTier.DTO;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A key (EPM_APIKEYS) that another program sends in the x-epm-auth header to call the REST API.
 * The database holds only the hash of the key (key) and its first segment (maskedKey); the plain
 * key is put in key once, in the answer to its creation.
 */
@Getter
@Setter
@ToString(callSuper = true)
@SuperBuilder
@NoArgsConstructor
public class ApiKeyDTO extends BaseDTO {
	private String name;
	private Boolean readOnly;
	private Boolean enabled;
	// Kept out of toString() so that the audit log never records a key or its hash
	@ToString.Exclude
	private String key;
	private String maskedKey;
	private Date lastInteraction;
}
