/*
 * Holds an alert count summary that Jackson reads from and writes to JSON: a total plus three
 * StatusCountSummary objects for unacknowledged, acknowledged and resolved. Each field has a
 * fluent method that sets it and returns the same object for chaining. It also has a getter and
 * setter carrying the JSON property name, so reading and writing JSON use the same keys. equals,
 * hashCode and toString all work over the same four fields, and toString nests child summaries
 * through toIndentedString.
 */
package com.renmerix.AlertCentral.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Alert summary information.
 */
@JsonPropertyOrder({
  // Fixes the order in which Jackson writes the keys, whatever order the fields or methods appear
  // in.
  AlertSummary.JSON_PROPERTY_TOTAL,
  AlertSummary.JSON_PROPERTY_UNACKNOWLEDGED,
  AlertSummary.JSON_PROPERTY_ACKNOWLEDGED,
  AlertSummary.JSON_PROPERTY_RESOLVED
})
public class AlertSummary {
  public static final String JSON_PROPERTY_TOTAL = "total";
  // Every field may be null and nothing here fills in defaults, so an absent JSON key leaves the
  // field null rather than zero.
  @Nullable
  private Integer total;

  public static final String JSON_PROPERTY_UNACKNOWLEDGED = "unacknowledged";
  @Nullable
  private StatusCountSummary unacknowledged;

  public static final String JSON_PROPERTY_ACKNOWLEDGED = "acknowledged";
  @Nullable
  private StatusCountSummary acknowledged;

  public static final String JSON_PROPERTY_RESOLVED = "resolved";
  @Nullable
  private StatusCountSummary resolved;

  // Jackson creates instances through this no-argument constructor and then fills them through the
  // annotated setters.
  public AlertSummary() {
  }

  // Returns this so calls chain, e.g. new AlertSummary().total(5).resolved(r); passing null clears
  // the field.
  public AlertSummary total(@Nullable Integer total) {
    
    this.total = total;
    return this;
  }

   /**
   * Get total
   * @return total
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_TOTAL)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)

  public Integer getTotal() {
    return total;
  }


  // USE_DEFAULTS leaves the choice of whether to include a null value to the mapper's own
  // inclusion settings.
  @JsonProperty(JSON_PROPERTY_TOTAL)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)
  public void setTotal(@Nullable Integer total) {
    this.total = total;
  }


  public AlertSummary unacknowledged(@Nullable StatusCountSummary unacknowledged) {
    
    this.unacknowledged = unacknowledged;
    return this;
  }

   /**
   * Get unacknowledged
   * @return unacknowledged
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_UNACKNOWLEDGED)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)

  public StatusCountSummary getUnacknowledged() {
    return unacknowledged;
  }


  @JsonProperty(JSON_PROPERTY_UNACKNOWLEDGED)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)
  public void setUnacknowledged(@Nullable StatusCountSummary unacknowledged) {
    this.unacknowledged = unacknowledged;
  }


  public AlertSummary acknowledged(@Nullable StatusCountSummary acknowledged) {
    
    this.acknowledged = acknowledged;
    return this;
  }

   /**
   * Get acknowledged
   * @return acknowledged
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_ACKNOWLEDGED)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)

  public StatusCountSummary getAcknowledged() {
    return acknowledged;
  }


  @JsonProperty(JSON_PROPERTY_ACKNOWLEDGED)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)
  public void setAcknowledged(@Nullable StatusCountSummary acknowledged) {
    this.acknowledged = acknowledged;
  }


  public AlertSummary resolved(@Nullable StatusCountSummary resolved) {
    
    this.resolved = resolved;
    return this;
  }

   /**
   * Get resolved
   * @return resolved
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_RESOLVED)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)

  public StatusCountSummary getResolved() {
    return resolved;
  }


  @JsonProperty(JSON_PROPERTY_RESOLVED)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)
  public void setResolved(@Nullable StatusCountSummary resolved) {
    this.resolved = resolved;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires exactly the same runtime class, so a subclass instance never equals an AlertSummary
    // even when all fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AlertSummary alertSummary = (AlertSummary) o;
    // Objects.equals treats two nulls as equal, so two summaries with no fields set compare equal.
    return Objects.equals(this.total, alertSummary.total) &&
        Objects.equals(this.unacknowledged, alertSummary.unacknowledged) &&
        Objects.equals(this.acknowledged, alertSummary.acknowledged) &&
        Objects.equals(this.resolved, alertSummary.resolved);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal summaries always give equal hash
    // codes.
    return Objects.hash(total, unacknowledged, acknowledged, resolved);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AlertSummary {\n");
    sb.append("    total: ").append(toIndentedString(total)).append("\n");
    sb.append("    unacknowledged: ").append(toIndentedString(unacknowledged)).append("\n");
    sb.append("    acknowledged: ").append(toIndentedString(acknowledged)).append("\n");
    sb.append("    resolved: ").append(toIndentedString(resolved)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Shifts every line after the first of a nested object's text four spaces right, so a
    // StatusCountSummary printed over several lines stays inside this object's braces; a null
    // field prints as the word null.
    return o.toString().replace("\n", "\n    ");
  }
}
