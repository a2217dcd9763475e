/*
 * Holds the settings for one swipe step of an Android journey check as a Jackson-mapped bean that
 * also carries an OpenAPI schema description. Three ways to place the swipe (component id, xpath
 * and start coordinates) are optional and may stay null. Direction and length are required and
 * start at RIGHT and 200. Every field can be set either through a fluent method that returns the
 * same instance, so calls chain, or through a plain setter. equals, hashCode and toString all
 * cover the same five fields.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a SWIPE interaction during an Android Journey check.
 */

@Schema(name = "androidSwipeAction", description = "The attributes required as part of performing a SWIPE interaction during an Android Journey check.")
@JsonTypeName("androidSwipeAction")
public class AndroidSwipeAction {

  @Nullable
  private String componentId;

  @Nullable
  private String xpath;

  /**
   * Kept as a raw string; nothing in this class parses or checks the x,y form.
   */
  @Nullable
  private String swipeStartCoordinates;

  /**
   * The direction to swipe across the screen.
   */
  public enum SwipeDirectionEnum {
    /**
     * Each constant carries a string equal to its own name, and that string, not the Java name, is
     * what JSON reads and writes.
     */
    LEFT("LEFT"),
    
    RIGHT("RIGHT"),
    
    UP("UP"),
    
    DOWN("DOWN");

    private final String value;

    SwipeDirectionEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Jackson calls this when reading JSON. It scans the constants in order and matches the string
     * exactly and case-sensitively, so "left" or null finds no match and ends in the
     * IllegalArgumentException below.
     */
    @JsonCreator
    public static SwipeDirectionEnum fromValue(String value) {
      for (SwipeDirectionEnum b : SwipeDirectionEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
  }

  /**
   * RIGHT applies when the no-arg constructor is used and the input never sets a direction.
   */
  private SwipeDirectionEnum swipeDirection = SwipeDirectionEnum.RIGHT;

  /**
   * Defaults to 200, which the schema below describes as a distance in pixels.
   */
  private Integer swipeLength = 200;

  /**
   * Leaves every field at its declared default: the three locators null, RIGHT and 200.
   */
  public AndroidSwipeAction() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public AndroidSwipeAction(SwipeDirectionEnum swipeDirection, Integer swipeLength) {
    // Both values replace the defaults as given; a null argument is stored as null, because
    // @NotNull on the getters only takes effect when a bean validator runs.
    this.swipeDirection = swipeDirection;
    this.swipeLength = swipeLength;
  }

  /**
   * Returns this so settings chain, for example new AndroidSwipeAction().xpath(x).swipeLength(300)
   * yields one object with both values set.
   */
  public AndroidSwipeAction componentId(@Nullable String componentId) {
    this.componentId = componentId;
    return this;
  }

  /**
   * The id of the component start the swipe action within. This does not need to include the Android package name prefix.
   * @return componentId
   */
  
  @Schema(name = "componentId", description = "The id of the component start the swipe action within. This does not need to include the Android package name prefix.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("componentId")
  public @Nullable String getComponentId() {
    return componentId;
  }

  public void setComponentId(@Nullable String componentId) {
    this.componentId = componentId;
  }

  public AndroidSwipeAction xpath(@Nullable String xpath) {
    this.xpath = xpath;
    return this;
  }

  /**
   * The xpath of the component to start the wipe action within. Either this or elementId should be given, but not both.
   * @return xpath
   */
  
  @Schema(name = "xpath", description = "The xpath of the component to start the wipe action within. Either this or elementId should be given, but not both.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("xpath")
  public @Nullable String getXpath() {
    return xpath;
  }

  public void setXpath(@Nullable String xpath) {
    this.xpath = xpath;
  }

  public AndroidSwipeAction swipeStartCoordinates(@Nullable String swipeStartCoordinates) {
    this.swipeStartCoordinates = swipeStartCoordinates;
    return this;
  }

  /**
   * The x,y position in pixels on the screen to star the swipe from.
   * @return swipeStartCoordinates
   */
  
  @Schema(name = "swipeStartCoordinates", description = "The x,y position in pixels on the screen to star the swipe from.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("swipeStartCoordinates")
  public @Nullable String getSwipeStartCoordinates() {
    return swipeStartCoordinates;
  }

  public void setSwipeStartCoordinates(@Nullable String swipeStartCoordinates) {
    this.swipeStartCoordinates = swipeStartCoordinates;
  }

  public AndroidSwipeAction swipeDirection(SwipeDirectionEnum swipeDirection) {
    this.swipeDirection = swipeDirection;
    return this;
  }

  /**
   * The direction to swipe across the screen.
   * @return swipeDirection
   */
  @NotNull 
  @Schema(name = "swipeDirection", description = "The direction to swipe across the screen.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("swipeDirection")
  public SwipeDirectionEnum getSwipeDirection() {
    return swipeDirection;
  }

  public void setSwipeDirection(SwipeDirectionEnum swipeDirection) {
    this.swipeDirection = swipeDirection;
  }

  public AndroidSwipeAction swipeLength(Integer swipeLength) {
    this.swipeLength = swipeLength;
    return this;
  }

  /**
   * The distance across the screen to swipe in pixels.
   * @return swipeLength
   */
  @NotNull 
  @Schema(name = "swipeLength", description = "The distance across the screen to swipe in pixels.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("swipeLength")
  public Integer getSwipeLength() {
    return swipeLength;
  }

  public void setSwipeLength(Integer swipeLength) {
    this.swipeLength = swipeLength;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AndroidSwipeAction androidSwipeAction = (AndroidSwipeAction) o;
    // Objects.equals treats two nulls as equal, so two actions with no locators set still compare
    // equal when direction and length match; the getClass check above keeps subclass instances
    // from ever equaling this class.
    return Objects.equals(this.componentId, androidSwipeAction.componentId) &&
        Objects.equals(this.xpath, androidSwipeAction.xpath) &&
        Objects.equals(this.swipeStartCoordinates, androidSwipeAction.swipeStartCoordinates) &&
        Objects.equals(this.swipeDirection, androidSwipeAction.swipeDirection) &&
        Objects.equals(this.swipeLength, androidSwipeAction.swipeLength);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal objects always produce the same
    // hash.
    return Objects.hash(componentId, xpath, swipeStartCoordinates, swipeDirection, swipeLength);
  }

  @Override
  public String toString() {
    // Builds one labelled line per field; nulls print as the word null through toIndentedString.
    StringBuilder sb = new StringBuilder();
    sb.append("class AndroidSwipeAction {\n");
    sb.append("    componentId: ").append(toIndentedString(componentId)).append("\n");
    sb.append("    xpath: ").append(toIndentedString(xpath)).append("\n");
    sb.append("    swipeStartCoordinates: ").append(toIndentedString(swipeStartCoordinates)).append("\n");
    sb.append("    swipeDirection: ").append(toIndentedString(swipeDirection)).append("\n");
    sb.append("    swipeLength: ").append(toIndentedString(swipeLength)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // A null value prints as the four letters null rather than throwing.
    if (o == null) {
      return "null";
    }
    // Indents continuation lines so nested multi-line values stay under their label, for example
    // "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }
}
