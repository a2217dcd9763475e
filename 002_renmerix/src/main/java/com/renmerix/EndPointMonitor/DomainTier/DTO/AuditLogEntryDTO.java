package com.renmerix.EndPointMonitor.DomainTier.DTO;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One entry of the audit log (EPM_AUDITLOGENTRIES); userName is the name of the user, read with the entry.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuditLogEntryDTO {
	private Long id;
	private Date timestamp;
	private Integer userId;
	private String userName;
	private String module;
	private String message;
}
