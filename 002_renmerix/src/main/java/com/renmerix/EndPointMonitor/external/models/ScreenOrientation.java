/*
 * Gives the two screen orientations, each written to JSON as its own name and read back only from
 * that exact text.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The orientation of the Android device screen.
 */
public enum ScreenOrientation {
  PORTRAIT("PORTRAIT"),
  
  LANDSCAPE("LANDSCAPE");

  private final String value;

  ScreenOrientation(String value) {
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
  public static ScreenOrientation fromValue(String value) {
    // A null or differently cased value, such as "portrait", matches no constant and ends in
    // IllegalArgumentException.
    for (ScreenOrientation b : ScreenOrientation.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
