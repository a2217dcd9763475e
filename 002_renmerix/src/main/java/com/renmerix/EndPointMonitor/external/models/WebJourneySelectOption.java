/*
 * Describes a SELECT_OPTION step of a Web Journey check as five optional values: two ways to find
 * the select element (elementId, xpath) and three ways to name the option (optionIndex,
 * optionName, optionValue). Each value has a fluent method that sets it and returns the same
 * instance for chaining, plus a getter and setter that Jackson uses to write and read the JSON
 * property of the same name. No field is required and the class checks no combination of them. An
 * instance with every value null, or with all five set, is accepted here, and nothing in this
 * class says which one applies when several are given.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a SELECT_OPTION action during a Web Journey check. Give the select element by elementId or xpath, and the option by its index, name or value.
 */

@Schema(name = "webJourneySelectOption", description = "The attributes required as part of performing a SELECT_OPTION action during a Web Journey check. Give the select element by elementId or xpath, and the option by its index, name or value.")
@JsonTypeName("webJourneySelectOption")
public class WebJourneySelectOption {

  /**
   * Nullable, so an absent locator stays distinct from an empty string. elementId and xpath are
   * alternative ways to point at the same select element.
   */
  private @Nullable String elementId;

  private @Nullable String xpath;

  /**
   * An Integer rather than an int, so an absent index (null) stays distinct from an index of 0.
   */
  private @Nullable Integer optionIndex;

  private @Nullable String optionName;

  private @Nullable String optionValue;

  public WebJourneySelectOption() {
    super();
  }

  /**
   * Fluent setter that returns this, so calls chain. For example, new
   * WebJourneySelectOption().xpath("//select").optionValue("uk") sets two fields in one
   * expression.
   */
  public WebJourneySelectOption elementId(@Nullable String elementId) {
    this.elementId = elementId;
    return this;
  }

  /**
   * The id of the select element.
   * @return elementId
   */
  @Schema(name = "elementId", description = "The id of the select element.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("elementId")
  public @Nullable String getElementId() {
    return elementId;
  }

  /**
   * Annotated separately from the getter so that Jackson maps the incoming "elementId" property
   * onto this setter when reading JSON.
   */
  @JsonProperty("elementId")
  public void setElementId(@Nullable String elementId) {
    this.elementId = elementId;
  }

  public WebJourneySelectOption xpath(@Nullable String xpath) {
    this.xpath = xpath;
    return this;
  }

  /**
   * Xpath defining the select element.
   * @return xpath
   */
  @Schema(name = "xpath", description = "Xpath defining the select element.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("xpath")
  public @Nullable String getXpath() {
    return xpath;
  }

  @JsonProperty("xpath")
  public void setXpath(@Nullable String xpath) {
    this.xpath = xpath;
  }

  public WebJourneySelectOption optionIndex(@Nullable Integer optionIndex) {
    this.optionIndex = optionIndex;
    return this;
  }

  /**
   * The index of the option to select.
   * @return optionIndex
   */
  @Schema(name = "optionIndex", description = "The index of the option to select.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("optionIndex")
  public @Nullable Integer getOptionIndex() {
    return optionIndex;
  }

  @JsonProperty("optionIndex")
  public void setOptionIndex(@Nullable Integer optionIndex) {
    this.optionIndex = optionIndex;
  }

  public WebJourneySelectOption optionName(@Nullable String optionName) {
    this.optionName = optionName;
    return this;
  }

  /**
   * The visible text of the option to select.
   * @return optionName
   */
  @Schema(name = "optionName", description = "The visible text of the option to select.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("optionName")
  public @Nullable String getOptionName() {
    return optionName;
  }

  @JsonProperty("optionName")
  public void setOptionName(@Nullable String optionName) {
    this.optionName = optionName;
  }

  public WebJourneySelectOption optionValue(@Nullable String optionValue) {
    this.optionValue = optionValue;
    return this;
  }

  /**
   * The value of the option to select.
   * @return optionValue
   */
  @Schema(name = "optionValue", description = "The value of the option to select.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("optionValue")
  public @Nullable String getOptionValue() {
    return optionValue;
  }

  @JsonProperty("optionValue")
  public void setOptionValue(@Nullable String optionValue) {
    this.optionValue = optionValue;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WebJourneySelectOption webJourneySelectOption = (WebJourneySelectOption) o;
    // Compares field by field with Objects.equals, which treats two nulls as equal, so two fresh
    // instances with nothing set are equal.
    return Objects.equals(this.elementId, webJourneySelectOption.elementId) &&
        Objects.equals(this.xpath, webJourneySelectOption.xpath) &&
        Objects.equals(this.optionIndex, webJourneySelectOption.optionIndex) &&
        Objects.equals(this.optionName, webJourneySelectOption.optionName) &&
        Objects.equals(this.optionValue, webJourneySelectOption.optionValue);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, so equal instances always give equal
    // hashes. The order of the arguments affects the hash value.
    return Objects.hash(elementId, xpath, optionIndex, optionName, optionValue);
  }

  @Override
  public String toString() {
    // Prints one field per line in declaration order, and shows each unset field as the word null.
    StringBuilder sb = new StringBuilder();
    sb.append("class WebJourneySelectOption {\n");
    sb.append("    elementId: ").append(toIndentedString(elementId)).append("\n");
    sb.append("    xpath: ").append(toIndentedString(xpath)).append("\n");
    sb.append("    optionIndex: ").append(toIndentedString(optionIndex)).append("\n");
    sb.append("    optionName: ").append(toIndentedString(optionName)).append("\n");
    sb.append("    optionValue: ").append(toIndentedString(optionValue)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // A multi-line value such as an optionName "x\ny" comes out as "x\n    y", which keeps its
    // continuation under the field indent.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
