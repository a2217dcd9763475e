/*
 * Carries an error reply as three optional fields: a status code, the time of the error and a
 * message. Jackson fills and reads them through the annotated getters and setters, while the
 * fluent methods set a field and return the same instance, so a reply can be built in one
 * expression. No field is required, so a reply with all three null is valid; equals, hashCode and
 * toString all use the three fields.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.time.LocalDateTime;
import java.util.Objects;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.lang.Nullable;

/**
 * Generic error response.
 */

@Schema(name = "generalError", description = "Generic error response.")
@JsonTypeName("generalError")
public class GeneralError {

  /**
   * Boxed Integer rather than int, so an absent code stays null instead of defaulting to 0.
   */
  private @Nullable Integer code;

  /**
   * Spring's formatting support parses and prints this field with the ISO date-time pattern;
   * LocalDateTime keeps no time zone or offset.
   */
  @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
  private @Nullable LocalDateTime time;

  private @Nullable String message;

  public GeneralError() {
    super();
  }

  /**
   * Example: new GeneralError().code(404).message("Not found") leaves time null.
   */
  public GeneralError code(@Nullable Integer code) {
    this.code = code;
    return this;
  }

  /**
   * The HTTP status code of the error.
   * @return code
   */
  @Schema(name = "code", description = "The HTTP status code of the error.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("code")
  public @Nullable Integer getCode() {
    return code;
  }

  @JsonProperty("code")
  public void setCode(@Nullable Integer code) {
    this.code = code;
  }

  public GeneralError time(@Nullable LocalDateTime time) {
    this.time = time;
    return this;
  }

  /**
   * The time the error occurred.
   * @return time
   */
  @Valid 
  @Schema(name = "time", description = "The time the error occurred.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("time")
  public @Nullable LocalDateTime getTime() {
    return time;
  }

  @JsonProperty("time")
  public void setTime(@Nullable LocalDateTime time) {
    this.time = time;
  }

  public GeneralError message(@Nullable String message) {
    this.message = message;
    return this;
  }

  /**
   * A description of the error.
   * @return message
   */
  @Schema(name = "message", description = "A description of the error.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("message")
  public @Nullable String getMessage() {
    return message;
  }

  @JsonProperty("message")
  public void setMessage(@Nullable String message) {
    this.message = message;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires the same runtime class, so subclass instances never compare equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GeneralError generalError = (GeneralError) o;
    return Objects.equals(this.code, generalError.code) &&
        Objects.equals(this.time, generalError.time) &&
        Objects.equals(this.message, generalError.message);
  }

  @Override
  public int hashCode() {
    return Objects.hash(code, time, message);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GeneralError {\n");
    sb.append("    code: ").append(toIndentedString(code)).append("\n");
    sb.append("    time: ").append(toIndentedString(time)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // A null field prints as the word null; a value whose text spans lines has each later line
    // indented four spaces, so "a\nb" becomes "a\n    b".
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
