/*
 * Lists the console log levels a check can refer to; JSON reads and writes each constant as its
 * exact name through getValue and fromValue.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The level of a browser console log message.
 */
public enum LogLevel {
  NORMAL("NORMAL"),
  
  WARNING("WARNING"),
  
  ERROR("ERROR"),
  
  ANY("ANY");

  private final String value;

  LogLevel(String value) {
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
  public static LogLevel fromValue(String value) {
    // Any text other than one of the four exact names, including lowercase or null, throws
    // IllegalArgumentException.
    for (LogLevel b : LogLevel.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
