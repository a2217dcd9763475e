/*
 * Lists the ways a value can be matched against an expected one; each constant is written to JSON
 * as its own name through getValue and read back through fromValue.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The comparison to use when matching a value against the one expected.
 */
public enum CommonComparator {
  EQUALS("EQUALS"),
  
  NOT_EQUAL("NOT_EQUAL"),
  
  STARTS_WITH("STARTS_WITH"),
  
  ENDS_WITH("ENDS_WITH"),
  
  CONTAINS("CONTAINS"),
  
  DOES_NOT_CONTAIN("DOES_NOT_CONTAIN");

  private final String value;

  CommonComparator(String value) {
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
  public static CommonComparator fromValue(String value) {
    // Scans the constants for an exact, case-sensitive match: "CONTAINS" returns CONTAINS, while
    // "contains" or null throws IllegalArgumentException.
    for (CommonComparator b : CommonComparator.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
