package com.renmerix.EndPointMonitor.CommonTier.Objects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserSettingDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Answer to a login or password change request. Same fields as the JSON of JSONConstants.jsonLoginResponse,
 * jsonMFALoginRequired and jsonPasswordExpired; unset fields are left out.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoginResponse {

	private Boolean loginSuccess;

	/** Name of the logged in user. */
	private String name;

	/** CSRF token issued to the client. */
	private String token;

	/** True if the user must register an MFA key before using the console. */
	private Boolean mfaSetupRequired;

	/** True if the login needs an MFA code. */
	private Boolean mfaRequired;

	/** True if the user's password has expired and must be changed. */
	private Boolean passwordExpired;

	private List<UserSettingDTO> settings;
}
