package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a SELECT_SPINNER_OPTION interaction during an Android Journey check.
 */

@Schema(name = "androidSelectSpinnerOptionAction", description = "The attributes required as part of performing a SELECT_SPINNER_OPTION interaction during an Android Journey check.")
@JsonTypeName("androidSelectSpinnerOptionAction")

public class AndroidSelectSpinnerOptionAction {

  /**
   * The component id, xpath and search text are independent nullable ways of locating the spinner.
   * This class neither requires one of them nor rejects several being set together.
   */
  @Nullable
  private String componentId;

  @Nullable
  private String xpath;

  @Nullable
  private String searchText;

  @Nullable
  private Integer optionListPosition;

  /**
   * This is the text alternative to optionListPosition. Both may be null here, and nothing in this
   * class checks that at least one is present.
   */
  @Nullable
  private String optionListText;

  public AndroidSelectSpinnerOptionAction componentId(@Nullable String componentId) {
    this.componentId = componentId;
    return this;
  }

  /**
   * The id of the component to make the selection on. The id does not need to include the Android package name prefix.
   * @return componentId
   */
  
  @Schema(name = "componentId", description = "The id of the component to make the selection on. The id does not need to include the Android package name prefix.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("componentId")
  @Nullable
  public String getComponentId() {
    return componentId;
  }

  @JsonProperty("componentId")
  public void setComponentId(@Nullable String componentId) {
    this.componentId = componentId;
  }

  public AndroidSelectSpinnerOptionAction xpath(@Nullable String xpath) {
    this.xpath = xpath;
    return this;
  }

  /**
   * Xpath defining the component to make the selection on.
   * @return xpath
   */
  
  @Schema(name = "xpath", description = "Xpath defining the component to make the selection on.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("xpath")
  @Nullable
  public String getXpath() {
    return xpath;
  }

  @JsonProperty("xpath")
  public void setXpath(@Nullable String xpath) {
    this.xpath = xpath;
  }

  public AndroidSelectSpinnerOptionAction searchText(@Nullable String searchText) {
    this.searchText = searchText;
    return this;
  }

  /**
   * The text to search for to find the element to make the selection on.
   * @return searchText
   */
  
  @Schema(name = "searchText", description = "The text to search for to find the element to make the selection on.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("searchText")
  @Nullable
  public String getSearchText() {
    return searchText;
  }

  @JsonProperty("searchText")
  public void setSearchText(@Nullable String searchText) {
    this.searchText = searchText;
  }

  public AndroidSelectSpinnerOptionAction optionListPosition(@Nullable Integer optionListPosition) {
    this.optionListPosition = optionListPosition;
    return this;
  }

  /**
   * The position of the option in the list to select, starting at 0. This or optionListText must be provided.
   * minimum: 0
   * maximum: 9999
   * @return optionListPosition
   */
  @Min(0L) @Max(9999L) 
  @Schema(name = "optionListPosition", description = "The position of the option in the list to select, starting at 0. This or optionListText must be provided.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("optionListPosition")
  @Nullable
  public Integer getOptionListPosition() {
    return optionListPosition;
  }

  @JsonProperty("optionListPosition")
  public void setOptionListPosition(@Nullable Integer optionListPosition) {
    this.optionListPosition = optionListPosition;
  }

  public AndroidSelectSpinnerOptionAction optionListText(@Nullable String optionListText) {
    this.optionListText = optionListText;
    return this;
  }

  /**
   * The text of the option in the list to select. This or optionListPosition must be provided.
   * @return optionListText
   */
  
  @Schema(name = "optionListText", description = "The text of the option in the list to select. This or optionListText must be provided.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("optionListText")
  @Nullable
  public String getOptionListText() {
    return optionListText;
  }

  @JsonProperty("optionListText")
  public void setOptionListText(@Nullable String optionListText) {
    this.optionListText = optionListText;
  }

  /**
   * Equality compares all five fields, so two actions are equal only if they match on every
   * locator and option field. The getClass check keeps subclasses unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AndroidSelectSpinnerOptionAction androidSelectSpinnerOptionAction = (AndroidSelectSpinnerOptionAction) o;
    return Objects.equals(this.componentId, androidSelectSpinnerOptionAction.componentId) &&
        Objects.equals(this.xpath, androidSelectSpinnerOptionAction.xpath) &&
        Objects.equals(this.searchText, androidSelectSpinnerOptionAction.searchText) &&
        Objects.equals(this.optionListPosition, androidSelectSpinnerOptionAction.optionListPosition) &&
        Objects.equals(this.optionListText, androidSelectSpinnerOptionAction.optionListText);
  }

  /**
   * Uses the same fields as equals. All fields are mutable, so changing one after the object is
   * used as a hash key breaks lookups.
   */
  @Override
  public int hashCode() {
    return Objects.hash(componentId, xpath, searchText, optionListPosition, optionListText);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AndroidSelectSpinnerOptionAction {\n");
    sb.append("    componentId: ").append(toIndentedString(componentId)).append("\n");
    sb.append("    xpath: ").append(toIndentedString(xpath)).append("\n");
    sb.append("    searchText: ").append(toIndentedString(searchText)).append("\n");
    sb.append("    optionListPosition: ").append(toIndentedString(optionListPosition)).append("\n");
    sb.append("    optionListText: ").append(toIndentedString(optionListText)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Null prints as "null". Each newline gains four spaces so multi-line values nest under this
    // block, and the first line is left unindented.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
