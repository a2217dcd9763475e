package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One console setting of a user (e.g. darkMode); the value is held as the type says
 * (String, Integer, Double, Boolean or Date).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserSettingDTO {
	private String name;
	private ConfigurationValueType type;
	private Object value;
}
