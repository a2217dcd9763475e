package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a INPUT_TEXT interaction during an Android Journey check.
 *
 */
@Schema(name = "androidInputTextAction", description = "The attributes required as part of performing a INPUT_TEXT interaction during an Android Journey check.")
@JsonTypeName("androidInputTextAction")

public class AndroidInputTextAction   {

  /**
   * Nothing here requires componentId or xpath to be set, or prevents both from being set.
   */
  private @Nullable String componentId;

  private @Nullable String xpath;

  private String inputText;

  /**
   * Jackson needs this no-arg constructor to instantiate the object before it applies the setters.
   */
  public AndroidInputTextAction() {
	  super();
  }
  
  /**
   * Sets only the required field. The locators are added afterward through the fluent methods.
   */
  public AndroidInputTextAction(String inputText) {
	  this.inputText = inputText;
  }
  
  /**
   * The id of the component to input the text into. This does not need to include the Android package name prefix.
   * @return componentId
   */
	@Schema(name = "componentId", description="The id of the component to input the text into. This does not need to include the Android package name prefix.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
	@JsonProperty(value = "componentId")
	public @Nullable String getComponentId() {
		return componentId;
	}

	/**
	 * Sets the value of the {@link AndroidInputTextAction#getComponentId()} property.
	 * @param componentId the new value of the componentId property
	 */
	@JsonProperty(value = "componentId")
	public void setComponentId(@Nullable String componentId) {
		this.componentId = componentId;
	}

	public AndroidInputTextAction componentId(@Nullable String componentId) {
		this.componentId = componentId;
		return this;
	}

	/**
   * The xpath of the component to input the text into. Either this or elementId should be given, but not both.
   * @return xpath
   */
	@Schema(name = "xpath", description="The xpath of the component to input the text into. Either this or elementId should be given, but not both.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
	@JsonProperty(value = "xpath")
	public @Nullable String getXpath() {
		return xpath;
	}

	/**
	 * Sets the value of the {@link AndroidInputTextAction#getXpath()} property.
	 * @param xpath the new value of the xpath property
	 */
	@JsonProperty(value = "xpath")
	public void setXpath(@Nullable String xpath) {
		this.xpath = xpath;
	}

	public AndroidInputTextAction xpath(@Nullable String xpath) {
		this.xpath = xpath;
		return this;
	}

	/**
	 * The text to input into the element defined by either componentId or xpath.
	 * @return inputText
	 */
	@NotNull
	@Schema(name = "inputText", description="The text to input into the element defined by either componentId or xpath.", requiredMode = Schema.RequiredMode.REQUIRED)
	@JsonProperty(value = "inputText")
	public String getInputText() {
		return inputText;
	}

	/**
	 * Sets the value of the {@link AndroidInputTextAction#getInputText()} property.
	 * @param inputText the new value of the inputText property
	 */
	@JsonProperty(value = "inputText")
	public void setInputText(String inputText) {
		this.inputText = inputText;
	}

	/**
	 * Fluent twin of setInputText: it makes the same assignment and returns this for chaining.
	 */
	public AndroidInputTextAction inputText(String inputText) {
		this.inputText = inputText;
		return this;
	}

  /**
   * Requires an exact class match. componentId, xpath and inputText are all compared, in step with
   * hashCode below.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AndroidInputTextAction androidInputTextAction = (AndroidInputTextAction) o;
    return Objects.equals(componentId, androidInputTextAction.componentId) &&
        Objects.equals(xpath, androidInputTextAction.xpath) &&
        Objects.equals(inputText, androidInputTextAction.inputText);
  }

  /**
   * Must cover the same three fields as equals, so that equal actions hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hash(componentId, xpath, inputText);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AndroidInputTextAction {\n");
    
    sb.append("    componentId: ").append(toIndentedString(componentId)).append("\n");
    sb.append("    xpath: ").append(toIndentedString(xpath)).append("\n");
    sb.append("    inputText: ").append(toIndentedString(inputText)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Null prints as "null". Otherwise every embedded newline gains four spaces of indent, e.g.
    // "a\nb" becomes "a\n    b".
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
