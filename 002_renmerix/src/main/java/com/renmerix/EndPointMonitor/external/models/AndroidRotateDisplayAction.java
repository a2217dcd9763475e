/*
 * Carries the single orientation value for a rotate step as a JSON model. Jackson reads and writes
 * it through the annotated getter and setter. The fluent orientation method sets it and returns
 * this for chaining. Equality, hashing and the text form all derive from that one field.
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
 * The attributes required as part of performing a ROTATE_DISPLAY interaction during an Android Journey check.
 */

@Schema(name = "androidRotateDisplayAction", description = "The attributes required as part of performing a ROTATE_DISPLAY interaction during an Android Journey check.")
@JsonTypeName("androidRotateDisplayAction")
public class AndroidRotateDisplayAction {

  /**
   * Null until set; bean validation on the getter rejects null and cascades into the value.
   */
  private ScreenOrientation orientation;

  public AndroidRotateDisplayAction() {
    super();
  }

  public AndroidRotateDisplayAction orientation(ScreenOrientation orientation) {
    this.orientation = orientation;
    return this;
  }

  /**
   * The orientation to rotate the screen to.
   * @return orientation
   */
  @NotNull @Valid 
  @Schema(name = "orientation", description = "The orientation to rotate the screen to.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("orientation")
  public ScreenOrientation getOrientation() {
    return orientation;
  }

  @JsonProperty("orientation")
  public void setOrientation(ScreenOrientation orientation) {
    this.orientation = orientation;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The exact class comparison means an instance of a subclass is never equal to an instance of
    // this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AndroidRotateDisplayAction androidRotateDisplayAction = (AndroidRotateDisplayAction) o;
    return Objects.equals(this.orientation, androidRotateDisplayAction.orientation);
  }

  @Override
  public int hashCode() {
    // The hash agrees with equals; a null orientation hashes to 31 (31 × 1 + 0).
    return Objects.hash(orientation);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AndroidRotateDisplayAction {\n");
    sb.append("    orientation: ").append(toIndentedString(orientation)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Each line break gains four spaces after it, so a nested value's later lines line up under
    // its field name.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
