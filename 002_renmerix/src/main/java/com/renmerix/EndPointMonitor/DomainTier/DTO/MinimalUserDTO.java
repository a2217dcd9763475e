package com.renmerix.EndPointMonitor.DomainTier.DTO;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The few details of a user that the console's session needs, with the user's settings
 * (UserSettingsDAOInterface.getByUser fills them in, as it does for a UserDTO).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MinimalUserDTO {
	private Integer id;
	private String loginName;
	private String name;
	// Exposed through getUserSettings / setUserSettings, as in UserDTO
	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	@Builder.Default
	private List<UserSettingDTO> settings = new ArrayList<>();

	public List<UserSettingDTO> getUserSettings() {
		return this.settings;
	}

	public void setUserSettings(List<UserSettingDTO> settings) {
		this.settings = settings;
	}
}
