/*
 * Carries a user account's login, credentials, status, timing and group between tiers, built
 * through the Lombok builder, the no-arg constructor or the explicit constructors. Per-user
 * settings are kept in one list that is searched and replaced by setting name. The two time
 * getters return the epoch in place of null, and toString masks the password hash.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
public class UserDTO extends BaseDTO {

	private String						loginName;
	private String						name;
	private String						hashedPassword;
	private Boolean						enabled;
	private Date						lastLoginTime;
	private Date						lastInteractionTime;
	private int							failedLoginCount;
	private Date						passwordExpireTime;
	private String						requestToken;
	private String						mfaKey;
	private Boolean						archived;
	private AuthenticationServiceDTO	authenticationService;
	private UserGroupDTO				group;
	// Exposed through getUserSettings / setUserSettings
	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	private List<UserSettingDTO>		settings;
	// Sent by the console when creating a user or changing a local password; never stored
	private transient String			initialPassword;
	
	/**
	 * Unlike the two shorter constructors, this one takes loginName before name, so positional
	 * callers must keep that order; the audit fields go to BaseDTO.
	 */
	public UserDTO(Integer id, String loginName, String name, String hashedPassword, Boolean enabled, Date lastLoginTime,
			Date lastInteractionTime, int failedLoginCount, Date passwordExpireTime, String requestToken, String mfaKey,
			Boolean archived, AuthenticationServiceDTO authenticationService, UserGroupDTO group,
			Integer lastUpdateUserId, String lastUpdateUserName, Date lastUpdateTimestamp,
			List<UserSettingDTO> settings) {
		super(id, lastUpdateUserId, lastUpdateUserName, lastUpdateTimestamp);
		this.loginName				= loginName;
		this.name					= name;
		this.hashedPassword			= hashedPassword;
		this.enabled				= enabled;
		this.lastLoginTime			= lastLoginTime;
		this.lastInteractionTime	= lastInteractionTime;
		this.failedLoginCount		= failedLoginCount;
		this.passwordExpireTime		= passwordExpireTime;
		this.requestToken			= requestToken;
		this.mfaKey					= mfaKey;
		this.archived				= archived;
		this.authenticationService	= authenticationService;
		this.group					= group;
		this.settings				= settings;
	}

	/**
	 * Sets up a new account with no id: both login and password-expiry times are the epoch,
	 * failures are zero, archived is false, and the last update time is now.
	 */
	public UserDTO(String name, String loginName, Boolean enabled, AuthenticationServiceDTO authenticationService, UserGroupDTO group) {
		this.name					= name;
		this.loginName				= loginName;
		this.enabled				= enabled;
		this.authenticationService	= authenticationService;
		this.group					= group;
		this.lastLoginTime			= new Date(0);
		this.failedLoginCount		= 0;
		this.passwordExpireTime		= new Date(0);
		this.archived				= false;
		super.setLastUpdateTime(new Date());
	}
	
	/**
	 * Leaves settings null, so a list must be set before getSetting or updateSetting is used.
	 */
	public UserDTO(Integer id, String name, String loginName, Boolean enabled) {
	    super(id);
		this.name					= name;
		this.loginName				= loginName;
		this.enabled				= enabled;
	}
	
	public Date getLastLoginTime() {
		// A fresh epoch Date stands in for null, so callers can compare times without a null
		// check.
		return null == this.lastLoginTime ? new Date(0) : this.lastLoginTime;
	}
	
	public Date getLastInteractionTime() {
		return null == this.lastInteractionTime ? new Date(0) : this.lastInteractionTime;
	}
	
	public List<UserSettingDTO> getUserSettings() {
		return this.settings;
	}
	
	public void setUserSettings(List<UserSettingDTO> settings) {
		this.settings = settings;
	}
	
	/**
	 * Linear scan with exact, case-sensitive name matching that returns the first match; every
	 * stored setting needs a non-null name.
	 */
	public UserSettingDTO getSetting(String settingName) {
		for (UserSettingDTO setting : this.settings) {
			if (setting.getName().equals(settingName)) {
				return setting;
			}
		}
		return null;
	}
	
	/**
	 * Replaces by name: the old entry is removed, then the new one is appended, so it moves to the
	 * end of the list, which must be mutable.
	 */
	public void updateSetting(UserSettingDTO setting) {

		UserSettingDTO existingSetting = getSetting(setting.getName());
		
		if (Objects.nonNull(existingSetting) ) {
			this.settings.remove(existingSetting);
		}

		this.settings.add(setting);
	}

	@Override
	public String toString() {
		// Prints a null hash as null and any other hash as four asterisks; requestToken, mfaKey,
		// settings and initialPassword are left out.
		return "UserDTO [loginName=" + loginName + ", name=" + name + ", hashedPassword=" + (null == hashedPassword ? null : "****")
				+ ", enabled=" + enabled + ", lastLoginTime=" + lastLoginTime + ", lastInteractionTime="
				+ lastInteractionTime + ", failedLoginCount=" + failedLoginCount + ", passwordExpireTime="
				+ passwordExpireTime + ", archived=" + archived + ", authenticationService="
				+ authenticationService + ", group=" + group + ", getId()=" + getId() + ", getLastUpdateUserId()="
				+ getLastUpdateUserId() + ", getLastUpdateUserName()=" + getLastUpdateUserName()
				+ ", getLastUpdateTime()=" + getLastUpdateTime() + "]";
	}
	
}
