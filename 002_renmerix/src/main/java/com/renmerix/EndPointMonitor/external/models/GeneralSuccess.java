/*
 * Wraps a single optional flag telling whether a request succeeded, mapped to and from the JSON
 * property success through the annotated getter and setter.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Generic success response.
 */

@Schema(name = "generalSuccess", description = "Generic success response.")
@JsonTypeName("generalSuccess")
public class GeneralSuccess {

  /**
   * Boxed Boolean, so it has three states: true, false, or null when the property was absent or
   * never set.
   */
  private @Nullable Boolean success;

  public GeneralSuccess() {
    super();
  }

  /**
   * Returns this for chaining, as in new GeneralSuccess().success(true).
   */
  public GeneralSuccess success(@Nullable Boolean success) {
    this.success = success;
    return this;
  }

  /**
   * True when the request completed successfully.
   * @return success
   */
  @Schema(name = "success", description = "True when the request completed successfully.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("success")
  public @Nullable Boolean getSuccess() {
    return success;
  }

  @JsonProperty("success")
  public void setSuccess(@Nullable Boolean success) {
    this.success = success;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GeneralSuccess generalSuccess = (GeneralSuccess) o;
    // Objects.equals treats two null flags as equal and null as different from false.
    return Objects.equals(this.success, generalSuccess.success);
  }

  @Override
  public int hashCode() {
    // Objects.hash wraps even one field in an array, so the result differs from success.hashCode()
    // itself.
    return Objects.hash(success);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GeneralSuccess {\n");
    // An unset flag prints as "success: null", keeping it apart from false.
    sb.append("    success: ").append(toIndentedString(success)).append("\n");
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
