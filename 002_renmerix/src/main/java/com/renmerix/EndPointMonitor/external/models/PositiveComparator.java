package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The comparison to use when matching a value, limited to the comparisons that look for a match.
 */
public enum PositiveComparator {
  EQUALS("EQUALS"),
  
  STARTS_WITH("STARTS_WITH"),
  
  ENDS_WITH("ENDS_WITH"),
  
  CONTAINS("CONTAINS");

  private final String value;

  PositiveComparator(String value) {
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
  public static PositiveComparator fromValue(String value) {
    for (PositiveComparator b : PositiveComparator.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
