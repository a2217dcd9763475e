/*
 * Maps alert severity to and from JSON: each constant serialises as its value string through
 * getValue, and fromValue matches incoming text exactly and case-sensitively. It throws
 * IllegalArgumentException for null or unknown text, e.g. "critical".
 */
package com.renmerix.AlertCentral.client.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Severity of an alert.
 */
public enum Severity {
  
  CRITICAL("CRITICAL"),
  
  ALERT("ALERT"),
  
  WARNING("WARNING"),
  
  INFO("INFO"),
  
  OTHER("OTHER");

  private final String value;

  Severity(String value) {
    this.value = value;
  }

  @JsonValue
  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  @JsonCreator
  public static Severity fromValue(String value) {
    for (Severity b : Severity.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
