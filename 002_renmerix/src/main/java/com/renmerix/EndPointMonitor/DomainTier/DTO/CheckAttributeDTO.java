/*
 * Holds one setting of a check as an untyped value and converts it only when read. The typed
 * getters are JsonIgnore, so only name, configType and value travel in JSON. Each getter returns
 * null for a null value rather than a default.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A named, typed setting of a check. The value is held as an object (String, Integer, Double, Boolean or
 * Date; after a trip through JSON numbers and timestamps arrive as Numbers) and read through the typed getters.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CheckAttributeDTO {

    private String name;

    private ConfigurationValueType configType;

    private Object value;

    @JsonIgnore
    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    @JsonIgnore
    public Integer getIntegerValue() {
        if (value == null) {
            return null;
        }
        // intValue truncates a Number, so a Double of 2.9 reads as 2. Any other object is parsed
        // from its trimmed text, and text that is not an integer, such as "2.5", throws
        // NumberFormatException.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.valueOf(value.toString().trim());
    }

    @JsonIgnore
    public Double getDoubleValue() {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return Double.valueOf(value.toString().trim());
    }

    @JsonIgnore
    public Boolean getBooleanValue() {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Boolean.valueOf never throws. Any text other than "true" in any letter case, such as
        // "yes", reads as false.
        return Boolean.valueOf(value.toString().trim());
    }

    @JsonIgnore
    public Date getTimestampValue() {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return (Date) value;
        }
        // A Number is taken as milliseconds since the epoch. Text must hold such a count as well,
        // so a formatted date string throws NumberFormatException.
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return new Date(Long.parseLong(value.toString().trim()));
    }
}
