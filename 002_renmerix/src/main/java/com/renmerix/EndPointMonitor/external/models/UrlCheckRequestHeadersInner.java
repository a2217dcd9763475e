/*
 * Represents one name and value pair sent as a request header by a URL check. Jackson reads and
 * writes both fields through the annotated getters and setters, and Bean Validation marks both as
 * required. The fluent methods allow building a header in one chained call, and equals, hashCode
 * and toString cover both fields.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * A header to send with the request of a URL check.
 */

@Schema(name = "urlCheckRequestHeadersInner", description = "A header to send with the request of a URL check.")
@JsonTypeName("urlCheckRequestHeadersInner")
public class UrlCheckRequestHeadersInner {

  /**
   * Stored as given; no case folding or trimming happens here, so "Accept" and "accept" make
   * unequal headers.
   */
  private String name;

  private String value;

  public UrlCheckRequestHeadersInner() {
    super();
  }

  public UrlCheckRequestHeadersInner name(String name) {
    this.name = name;
    return this;
  }

  /**
   * The name of the header.
   * @return name
   */
  @NotNull 
  @Schema(name = "name", description = "The name of the header.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("name")
  public String getName() {
    return name;
  }

  @JsonProperty("name")
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Example: new UrlCheckRequestHeadersInner().name("Accept").value("text/html") sets both fields
   * and returns the same object.
   */
  public UrlCheckRequestHeadersInner value(String value) {
    this.value = value;
    return this;
  }

  /**
   * The value of the header.
   * @return value
   */
  @NotNull 
  @Schema(name = "value", description = "The value of the header.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("value")
  public String getValue() {
    return value;
  }

  @JsonProperty("value")
  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // A subclass instance never equals this class, since the runtime classes must match exactly.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    UrlCheckRequestHeadersInner urlCheckRequestHeadersInner = (UrlCheckRequestHeadersInner) o;
    return Objects.equals(this.name, urlCheckRequestHeadersInner.name) &&
        Objects.equals(this.value, urlCheckRequestHeadersInner.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, value);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class UrlCheckRequestHeadersInner {\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // The value is printed in full, with each following line indented four spaces when it spans
    // lines.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
