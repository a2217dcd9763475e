/*
 * Holds one text check for a URL check's response body: the text to look for, and a
 * CommonComparator saying how the body is matched against it. Jackson maps it to and from JSON
 * through the annotated getters and setters. Bean Validation requires both fields through @NotNull
 * and cascades into the comparator through @Valid. The fluent methods let callers build an
 * instance in one chained expression, and equality, hashing and the printed form all use both
 * fields.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * A string to look for in the response body of a URL check.
 */

@Schema(name = "checkString", description = "A string to look for in the response body of a URL check.")
@JsonTypeName("checkString")
public class CheckString {

  private String string;

  private CommonComparator comparator;

  public CheckString() {
    super();
  }

  /**
   * Returns this so calls chain, for example new
   * CheckString().string("OK").comparator(CommonComparator.CONTAINS).
   */
  public CheckString string(String string) {
    this.string = string;
    return this;
  }

  /**
   * The string to look for.
   * @return string
   */
  @NotNull 
  @Schema(name = "string", description = "The string to look for.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("string")
  public String getString() {
    return string;
  }

  @JsonProperty("string")
  public void setString(String string) {
    this.string = string;
  }

  public CheckString comparator(CommonComparator comparator) {
    this.comparator = comparator;
    return this;
  }

  /**
   * How the response body is compared with the string.
   * @return comparator
   */
  @NotNull @Valid 
  @Schema(name = "comparator", description = "How the response body is compared with the string.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("comparator")
  public CommonComparator getComparator() {
    return comparator;
  }

  @JsonProperty("comparator")
  public void setComparator(CommonComparator comparator) {
    this.comparator = comparator;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact runtime classes, so an instance of a subclass is never equal to a
    // CheckString.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CheckString checkString = (CheckString) o;
    return Objects.equals(this.string, checkString.string) &&
        Objects.equals(this.comparator, checkString.comparator);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal instances give equal hashes.
    return Objects.hash(string, comparator);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CheckString {\n");
    sb.append("    string: ").append(toIndentedString(string)).append("\n");
    sb.append("    comparator: ").append(toIndentedString(comparator)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
