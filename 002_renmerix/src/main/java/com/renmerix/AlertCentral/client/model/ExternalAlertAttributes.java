/*
 * Models one name/text pair of an alert as a Jackson-mapped bean, with the property order name
 * then text fixed by the class annotation. Both fields have a plain setter for Jackson and a
 * fluent setter that returns this, and equality, hashing and toString cover exactly these two
 * fields.
 */
package com.renmerix.AlertCentral.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * A named attribute of an external alert.
 */
@JsonPropertyOrder({
  ExternalAlertAttributes.JSON_PROPERTY_NAME,
  ExternalAlertAttributes.JSON_PROPERTY_TEXT
})
public class ExternalAlertAttributes {
  public static final String JSON_PROPERTY_NAME = "name";
  @Nullable
  private String name;

  public static final String JSON_PROPERTY_TEXT = "text";
  @Nullable
  private String text;

  public ExternalAlertAttributes() {
  }

  // Chainable, e.g. new ExternalAlertAttributes().name("host").text("db1") returns the same
  // instance with both fields set.
  public ExternalAlertAttributes name(@Nullable String name) {
    
    this.name = name;
    return this;
  }

   /**
   * Get name
   * @return name
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_NAME)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)

  public String getName() {
    return name;
  }


  // Accepts null, which equals and hashCode treat like any other value through Objects.equals and
  // Objects.hash.
  @JsonProperty(JSON_PROPERTY_NAME)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)
  public void setName(@Nullable String name) {
    this.name = name;
  }


  public ExternalAlertAttributes text(@Nullable String text) {
    
    this.text = text;
    return this;
  }

   /**
   * Get text
   * @return text
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_TEXT)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)

  public String getText() {
    return text;
  }


  @JsonProperty(JSON_PROPERTY_TEXT)
  @JsonInclude(value =  JsonInclude.Include.USE_DEFAULTS)
  public void setText(@Nullable String text) {
    this.text = text;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires an exact class match, so a subclass instance never compares equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ExternalAlertAttributes externalAlertAttributes = (ExternalAlertAttributes) o;
    return Objects.equals(this.name, externalAlertAttributes.name) &&
        Objects.equals(this.text, externalAlertAttributes.text);
  }

  @Override
  public int hashCode() {
    // Consistent with equals: hashes only name and text.
    return Objects.hash(name, text);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ExternalAlertAttributes {\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    text: ").append(toIndentedString(text)).append("\n");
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
    // Only continuation lines are indented; the first line follows the field label that toString
    // wrote before it.
    return o.toString().replace("\n", "\n    ");
  }
}
