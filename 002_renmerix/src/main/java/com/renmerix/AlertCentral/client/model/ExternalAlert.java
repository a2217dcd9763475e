/*
 * Models an alert as a Jackson-mapped bean: each field is read and written through a getter and a
 * setter carrying its JSON property name, and the class-level order fixes the field order in
 * serialised output. The message and reference fields also have fluent setters that return this,
 * so calls can be chained. Equality, hashing and toString each cover all five fields, with
 * toString nesting the attribute list's own output, indented.
 */
package com.renmerix.AlertCentral.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * An alert sent to AlertCentral by an outside source.
 */
@JsonPropertyOrder({
  // Serialised JSON lists the properties in this order, whatever order the getters are declared
  // in.
  ExternalAlert.JSON_PROPERTY_TITLE,
  ExternalAlert.JSON_PROPERTY_MESSAGE,
  ExternalAlert.JSON_PROPERTY_SEVERITY,
  ExternalAlert.JSON_PROPERTY_REFERENCE,
  ExternalAlert.JSON_PROPERTY_ATTRIBUTES
})
public class ExternalAlert {
  public static final String JSON_PROPERTY_TITLE = "title";
  @Nullable
  private String title;

  public static final String JSON_PROPERTY_MESSAGE = "message";
  @Nullable
  private String message;

  public static final String JSON_PROPERTY_SEVERITY = "severity";
  @Nullable
  private Severity severity;

  public static final String JSON_PROPERTY_REFERENCE = "reference";
  @Nullable
  private String reference;

  public static final String JSON_PROPERTY_ATTRIBUTES = "attributes";
  // Starts as an empty mutable list, so getAttributes returns a list on a fresh instance;
  // setAttributes can still replace it with null, which equals, hashCode and toString all handle.
  @Nullable
  private List<ExternalAlertAttributes> attributes = new ArrayList<>();

  public ExternalAlert() {
  }

   /**
   * Get title
   * @return title
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_TITLE)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)

  public String getTitle() {
    return title;
  }


  // USE_DEFAULTS defers to the inclusion rule of the class or the ObjectMapper, so whether a null
  // title is written depends on that configuration rather than on this property.
  @JsonProperty(JSON_PROPERTY_TITLE)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)
  public void setTitle(@Nullable String title) {
    this.title = title;
  }


  // Chainable form of setMessage, e.g. new ExternalAlert().message("disk full").reference("r1")
  // sets both fields and yields the same instance.
  public ExternalAlert message(@Nullable String message) {
    
    this.message = message;
    return this;
  }

   /**
   * Get message
   * @return message
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_MESSAGE)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)

  public String getMessage() {
    return message;
  }


  @JsonProperty(JSON_PROPERTY_MESSAGE)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)
  public void setMessage(@Nullable String message) {
    this.message = message;
  }


   /**
   * Get severity
   * @return severity
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_SEVERITY)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)

  public Severity getSeverity() {
    return severity;
  }


  // Jackson builds the value through Severity.fromValue, so text outside the enum's five values
  // fails deserialisation with IllegalArgumentException.
  @JsonProperty(JSON_PROPERTY_SEVERITY)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)
  public void setSeverity(@Nullable Severity severity) {
    this.severity = severity;
  }


  public ExternalAlert reference(@Nullable String reference) {
    
    this.reference = reference;
    return this;
  }

   /**
   * The sender's own reference for the alert, by which it is later updated or resolved.
   * @return reference
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_REFERENCE)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)

  public String getReference() {
    return reference;
  }


  @JsonProperty(JSON_PROPERTY_REFERENCE)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)
  public void setReference(@Nullable String reference) {
    this.reference = reference;
  }


   /**
   * Get attributes
   * @return attributes
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_ATTRIBUTES)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)

  public List<ExternalAlertAttributes> getAttributes() {
    return attributes;
  }


  @JsonProperty(JSON_PROPERTY_ATTRIBUTES)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)
  public void setAttributes(@Nullable List<ExternalAlertAttributes> attributes) {
    this.attributes = attributes;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof keeps equality symmetric: a subclass
    // instance is never equal to an ExternalAlert.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ExternalAlert externalAlert = (ExternalAlert) o;
    return Objects.equals(this.title, externalAlert.title) &&
        Objects.equals(this.message, externalAlert.message) &&
        Objects.equals(this.severity, externalAlert.severity) &&
        Objects.equals(this.reference, externalAlert.reference) &&
        Objects.equals(this.attributes, externalAlert.attributes);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, so equal alerts hash equally.
    return Objects.hash(title, message, severity, reference, attributes);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ExternalAlert {\n");
    sb.append("    title: ").append(toIndentedString(title)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("    severity: ").append(toIndentedString(severity)).append("\n");
    sb.append("    reference: ").append(toIndentedString(reference)).append("\n");
    sb.append("    attributes: ").append(toIndentedString(attributes)).append("\n");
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
    // Example: a nested attribute printing "class ExternalAlertAttributes {\n    name: x\n}" gains
    // four more spaces after each newline, so its lines sit under the parent's field label.
    return o.toString().replace("\n", "\n    ");
  }
}
