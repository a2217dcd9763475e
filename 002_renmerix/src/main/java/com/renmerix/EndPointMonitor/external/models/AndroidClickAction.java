package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a CLICK interaction during an Android Journey check. Only one attribute needs to be provided.
 *
 */
@Schema(name = "androidClickAction", description = "The attributes required as part of performing a CLICK interaction during an Android Journey check. Only one attribute needs to be provided.")
@JsonTypeName("androidClickAction")

public class AndroidClickAction   {

  /**
   * None of the three locators is checked here. Any combination, including all null, deserializes
   * and passes validation, so nothing in this class enforces the one-attribute rule in the schema
   * description.
   */
  private @Nullable String componentId;

  private @Nullable String xpath;

  private @Nullable String searchText;

  /**
   * The id of the component to click on. The id does not need to include the Android package name prefix.
   * @return componentId
   */
	@Schema(name = "componentId", description="The id of the component to click on. The id does not need to include the Android package name prefix.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
	@JsonProperty(value = "componentId")
	public @Nullable String getComponentId() {
		return componentId;
	}

	/**
	 * Sets the value of the {@link AndroidClickAction#getComponentId()} property.
	 * @param componentId the new value of the componentId property
	 */
	@JsonProperty(value = "componentId")
	public void setComponentId(@Nullable String componentId) {
		this.componentId = componentId;
	}

	/**
	 * Fluent twin of the setter: it makes the same assignment and returns this so calls can chain,
	 * e.g. new AndroidClickAction().componentId("a").xpath(null).
	 */
	public AndroidClickAction componentId(@Nullable String componentId) {
		this.componentId = componentId;
		return this;
	}

  /**
   * Xpath defining the component to click on.
   * @return xpath
   */
	@Schema(name = "xpath", description="Xpath defining the component to click on.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
	@JsonProperty(value = "xpath")
	public @Nullable String getXpath() {
		return xpath;
	}

	/**
	 * Sets the value of the {@link AndroidClickAction#getXpath()} property.
	 * @param xpath the new value of the xpath property
	 */
	@JsonProperty(value = "xpath")
	public void setXpath(@Nullable String xpath) {
		this.xpath = xpath;
	}

	public AndroidClickAction xpath(@Nullable String xpath) {
		this.xpath = xpath;
		return this;
	}

  /**
   * The text to search for and click on within the currently displayed app screen.
   * @return searchText
   */
	@Schema(name = "searchText", description="The text to search for and click on within the currently displayed app screen.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
	@JsonProperty(value = "searchText")
	public @Nullable String getSearchText() {
		return searchText;
	}

	/**
	 * Sets the value of the {@link AndroidClickAction#getSearchText()} property.
	 * @param searchText the new value of the searchText property
	 */
	@JsonProperty(value = "searchText")
	public void setSearchText(@Nullable String searchText) {
		this.searchText = searchText;
	}

	public AndroidClickAction searchText(@Nullable String searchText) {
		this.searchText = searchText;
		return this;
	}


  /**
   * Uses getClass rather than instanceof, so a subclass instance is never equal. All three fields
   * take part, matching hashCode.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AndroidClickAction androidClickAction = (AndroidClickAction) o;
    return Objects.equals(componentId, androidClickAction.componentId) &&
        Objects.equals(xpath, androidClickAction.xpath) &&
        Objects.equals(searchText, androidClickAction.searchText);
  }

  /**
   * Must hash exactly the fields equals compares, or equal actions would land in different hash
   * buckets.
   */
  @Override
  public int hashCode() {
    return Objects.hash(componentId, xpath, searchText);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AndroidClickAction {\n");
    
    sb.append("    componentId: ").append(toIndentedString(componentId)).append("\n");
    sb.append("    xpath: ").append(toIndentedString(xpath)).append("\n");
    sb.append("    searchText: ").append(toIndentedString(searchText)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Null becomes the text "null" instead of throwing.
    if (o == null) {
      return "null";
    }
    // Indents continuation lines so nested values line up inside the braces, e.g. "a\nb" becomes
    // "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }
}
