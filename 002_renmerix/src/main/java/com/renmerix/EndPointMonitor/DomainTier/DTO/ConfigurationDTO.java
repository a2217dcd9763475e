package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;

import java.util.Date;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One global configuration value (EPM_CONFIG). The value sits in the field of its type (stringValue ...
 * dateValue); getValue() and setValue() reach the one that the type names. A secure value is held masked
 * with the globalConfigKey.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConfigurationDTO {
	private String name;
	private ConfigurationValueType type;
	private String stringValue;
	private Integer integerValue;
	private Double doubleValue;
	private Boolean booleanValue;
	private Date timestampValue;
	private Date timeValue;
	private Date dateValue;
	private Boolean secure;
	private Integer lastUpdateUserId;
	private String lastUpdateUserName;
	private Date lastUpdateTimestamp;

	/**
	 * @return The value held in the field that the type names (String, Integer, Double, Boolean or Date), or null.
	 */
	@JsonIgnore
	public Object getValue() {
		if (Objects.isNull(this.type)) {
			return null;
		}
		switch (this.type) {
			case STRING:
				return this.stringValue;
			case INTEGER:
				return this.integerValue;
			case DOUBLE:
				return this.doubleValue;
			case BOOLEAN:
				return this.booleanValue;
			case TIMESTAMP:
				return this.timestampValue;
			case TIME:
				return this.timeValue;
			case DATE:
				return this.dateValue;
			default:
				return null;
		}
	}

	/**
	 * Puts the value in the field that the type names; a value of another type is converted where it can be
	 * (a number or a text for a number, a text for a boolean, any value's text for a string).
	 */
	@JsonIgnore
	public void setValue(Object value) {
		if (Objects.isNull(this.type)) {
			return;
		}
		switch (this.type) {
			case STRING:
				this.stringValue = Objects.isNull(value) ? null : value.toString();
				break;
			case INTEGER:
				this.integerValue = Objects.isNull(value) ? null
						: (value instanceof Number) ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
				break;
			case DOUBLE:
				this.doubleValue = Objects.isNull(value) ? null
						: (value instanceof Number) ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
				break;
			case BOOLEAN:
				this.booleanValue = Objects.isNull(value) ? null
						: (value instanceof Boolean) ? (Boolean) value : Boolean.valueOf(value.toString().trim());
				break;
			case TIMESTAMP:
				this.timestampValue = (Date) value;
				break;
			case TIME:
				this.timeValue = (Date) value;
				break;
			case DATE:
				this.dateValue = (Date) value;
				break;
			default:
				break;
		}
	}
}
