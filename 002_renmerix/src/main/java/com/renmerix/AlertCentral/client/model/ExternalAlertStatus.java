package com.renmerix.AlertCentral.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The status AlertCentral answers with after an alert is created, updated or resolved.
 * No member of it is read by its callers: any JSON object it answers with is accepted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExternalAlertStatus {

  public ExternalAlertStatus() {
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    return o != null && getClass() == o.getClass();
  }

  @Override
  public int hashCode() {
    return ExternalAlertStatus.class.hashCode();
  }

  @Override
  public String toString() {
    return "class ExternalAlertStatus {\n}";
  }
}
