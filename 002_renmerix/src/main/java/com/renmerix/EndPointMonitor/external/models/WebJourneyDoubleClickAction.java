package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a DOUBLE_CLICK action during a Web Journey check. Give an xpath, or the text to search for.
 */

@Schema(name = "webJourneyDoubleClickAction", description = "The attributes required as part of performing a DOUBLE_CLICK action during a Web Journey check. Give an xpath, or the text to search for.")
@JsonTypeName("webJourneyDoubleClickAction")
public class WebJourneyDoubleClickAction {

  private @Nullable String xpath;

  private @Nullable String searchText;

  private @Nullable String elementType;

  public WebJourneyDoubleClickAction() {
    super();
  }

  public WebJourneyDoubleClickAction xpath(@Nullable String xpath) {
    this.xpath = xpath;
    return this;
  }

  /**
   * Xpath defining the element to double click.
   * @return xpath
   */
  @Schema(name = "xpath", description = "Xpath defining the element to double click.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("xpath")
  public @Nullable String getXpath() {
    return xpath;
  }

  @JsonProperty("xpath")
  public void setXpath(@Nullable String xpath) {
    this.xpath = xpath;
  }

  public WebJourneyDoubleClickAction searchText(@Nullable String searchText) {
    this.searchText = searchText;
    return this;
  }

  /**
   * The text of the element to search for.
   * @return searchText
   */
  @Schema(name = "searchText", description = "The text of the element to search for.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("searchText")
  public @Nullable String getSearchText() {
    return searchText;
  }

  @JsonProperty("searchText")
  public void setSearchText(@Nullable String searchText) {
    this.searchText = searchText;
  }

  public WebJourneyDoubleClickAction elementType(@Nullable String elementType) {
    this.elementType = elementType;
    return this;
  }

  /**
   * Limits the text search to elements of this type (tag name).
   * @return elementType
   */
  @Schema(name = "elementType", description = "Limits the text search to elements of this type (tag name).", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("elementType")
  public @Nullable String getElementType() {
    return elementType;
  }

  @JsonProperty("elementType")
  public void setElementType(@Nullable String elementType) {
    this.elementType = elementType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WebJourneyDoubleClickAction webJourneyDoubleClickAction = (WebJourneyDoubleClickAction) o;
    return Objects.equals(this.xpath, webJourneyDoubleClickAction.xpath) &&
        Objects.equals(this.searchText, webJourneyDoubleClickAction.searchText) &&
        Objects.equals(this.elementType, webJourneyDoubleClickAction.elementType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(xpath, searchText, elementType);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WebJourneyDoubleClickAction {\n");
    sb.append("    xpath: ").append(toIndentedString(xpath)).append("\n");
    sb.append("    searchText: ").append(toIndentedString(searchText)).append("\n");
    sb.append("    elementType: ").append(toIndentedString(elementType)).append("\n");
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
