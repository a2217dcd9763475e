/*
 * Describes a TEXT_INPUT step of a Web Journey check: the text to type (inputText) and three
 * optional ways to find the target element (xpath, elementId, elementName). Jackson writes each
 * value through its getter and reads it through its setter, under the property name given by
 * @JsonProperty. Fluent methods with the same names set a value and return the instance for
 * chaining. Only inputText is marked required, through @NotNull and RequiredMode.REQUIRED on its
 * getter. The class itself checks neither that text is present nor that any locator is given.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a TEXT_INPUT action during a Web Journey check. Give an xpath, elementId or elementName.
 */

@Schema(name = "webJourneyTextInputAction", description = "The attributes required as part of performing a TEXT_INPUT action during a Web Journey check. Give an xpath, elementId or elementName.")
@JsonTypeName("webJourneyTextInputAction")
public class WebJourneyTextInputAction {

  private @Nullable String xpath;

  private @Nullable String elementId;

  private @Nullable String elementName;

  private String inputText;

  public WebJourneyTextInputAction() {
    super();
  }

  public WebJourneyTextInputAction xpath(@Nullable String xpath) {
    this.xpath = xpath;
    return this;
  }

  /**
   * Xpath defining the element to enter the text into.
   * @return xpath
   */
  @Schema(name = "xpath", description = "Xpath defining the element to enter the text into.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("xpath")
  public @Nullable String getXpath() {
    return xpath;
  }

  @JsonProperty("xpath")
  public void setXpath(@Nullable String xpath) {
    this.xpath = xpath;
  }

  public WebJourneyTextInputAction elementId(@Nullable String elementId) {
    this.elementId = elementId;
    return this;
  }

  /**
   * The id of the element to enter the text into.
   * @return elementId
   */
  @Schema(name = "elementId", description = "The id of the element to enter the text into.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("elementId")
  public @Nullable String getElementId() {
    return elementId;
  }

  @JsonProperty("elementId")
  public void setElementId(@Nullable String elementId) {
    this.elementId = elementId;
  }

  public WebJourneyTextInputAction elementName(@Nullable String elementName) {
    this.elementName = elementName;
    return this;
  }

  /**
   * The name of the element to enter the text into.
   * @return elementName
   */
  @Schema(name = "elementName", description = "The name of the element to enter the text into.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("elementName")
  public @Nullable String getElementName() {
    return elementName;
  }

  @JsonProperty("elementName")
  public void setElementName(@Nullable String elementName) {
    this.elementName = elementName;
  }

  /**
   * Returns this so a whole action can be built in one expression, for example new
   * WebJourneyTextInputAction().elementId("user").inputText("alice").
   */
  public WebJourneyTextInputAction inputText(String inputText) {
    this.inputText = inputText;
    return this;
  }

  /**
   * The text to enter.
   * @return inputText
   */
  @NotNull 
  @Schema(name = "inputText", description = "The text to enter.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("inputText")
  public String getInputText() {
    return inputText;
  }

  @JsonProperty("inputText")
  public void setInputText(String inputText) {
    this.inputText = inputText;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WebJourneyTextInputAction webJourneyTextInputAction = (WebJourneyTextInputAction) o;
    // All four fields take part, each compared null-safely, so an action with a different locator
    // but the same text is not equal.
    return Objects.equals(this.xpath, webJourneyTextInputAction.xpath) &&
        Objects.equals(this.elementId, webJourneyTextInputAction.elementId) &&
        Objects.equals(this.elementName, webJourneyTextInputAction.elementName) &&
        Objects.equals(this.inputText, webJourneyTextInputAction.inputText);
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, which keeps equals and hashCode consistent with each
    // other.
    return Objects.hash(xpath, elementId, elementName, inputText);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WebJourneyTextInputAction {\n");
    sb.append("    xpath: ").append(toIndentedString(xpath)).append("\n");
    sb.append("    elementId: ").append(toIndentedString(elementId)).append("\n");
    sb.append("    elementName: ").append(toIndentedString(elementName)).append("\n");
    sb.append("    inputText: ").append(toIndentedString(inputText)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // A text containing a line break, such as "a\nb", prints as "a\n    b" inside the toString
    // output.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
