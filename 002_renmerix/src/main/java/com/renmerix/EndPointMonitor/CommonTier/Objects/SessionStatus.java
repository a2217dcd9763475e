package com.renmerix.EndPointMonitor.CommonTier.Objects;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserSettingDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * State of the current console session. Serialised with the field names of JSONConstants.jsonSessionStatusResponse.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SessionStatus {

	@JsonProperty("isUserSessionValid")
	private Boolean sessionValid;

	@JsonProperty("sessionTimeout")
	private Boolean sessionExpired;

	private Boolean mfaSetupRequired;

	/** Name of the session's user. */
	@JsonProperty("name")
	private String user;

	/** CSRF token of the session. */
	private String token;

	private List<UserSettingDTO> settings;
}
