package com.renmerix.AlertCentral.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A count of alerts in one status, as part of an {@link AlertSummary}.
 * No member of it is read by its callers: any JSON object is accepted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusCountSummary {

  public StatusCountSummary() {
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
    return StatusCountSummary.class.hashCode();
  }

  @Override
  public String toString() {
    return "class StatusCountSummary {\n}";
  }
}
