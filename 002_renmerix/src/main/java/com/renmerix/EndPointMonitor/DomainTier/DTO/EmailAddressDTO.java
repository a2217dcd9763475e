package com.renmerix.EndPointMonitor.DomainTier.DTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An email address that an email notification is sent to (EPM_NOTIFICATIONEMAILADDRESSES).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailAddressDTO {
	private String emailAddress;
}
