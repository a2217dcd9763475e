/*
 * Describes one password-entry step of a Web Journey check: up to three ways to find the target
 * field (by xpath, element id or element name) and the password to enter. Every field is optional,
 * and nothing here checks that a locator is given or that only one is. Jackson maps the fields
 * through the annotated getters and setters, and the fluent methods set a field and return the
 * same instance. toString hides the password, while equals and hashCode still compare and hash it.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a PASSWORD_INPUT action during a Web Journey check. Give an xpath, elementId or elementName.
 */

@Schema(name = "webJourneyPasswordInputAction", description = "The attributes required as part of performing a PASSWORD_INPUT action during a Web Journey check. Give an xpath, elementId or elementName.")
@JsonTypeName("webJourneyPasswordInputAction")
public class WebJourneyPasswordInputAction {

  /**
   * Each of the three locator fields starts null, so an instance made with the no-argument
   * constructor and not yet set names no element.
   */
  private @Nullable String xpath;

  private @Nullable String elementId;

  private @Nullable String elementName;

  /**
   * Holds the password as plain text in a String for the life of the object.
   */
  private @Nullable String newInputPassword;

  public WebJourneyPasswordInputAction() {
    super();
  }

  public WebJourneyPasswordInputAction xpath(@Nullable String xpath) {
    this.xpath = xpath;
    return this;
  }

  /**
   * Xpath defining the element to enter the password into.
   * @return xpath
   */
  @Schema(name = "xpath", description = "Xpath defining the element to enter the password into.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("xpath")
  public @Nullable String getXpath() {
    return xpath;
  }

  @JsonProperty("xpath")
  public void setXpath(@Nullable String xpath) {
    this.xpath = xpath;
  }

  public WebJourneyPasswordInputAction elementId(@Nullable String elementId) {
    this.elementId = elementId;
    return this;
  }

  /**
   * The id of the element to enter the password into.
   * @return elementId
   */
  @Schema(name = "elementId", description = "The id of the element to enter the password into.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("elementId")
  public @Nullable String getElementId() {
    return elementId;
  }

  @JsonProperty("elementId")
  public void setElementId(@Nullable String elementId) {
    this.elementId = elementId;
  }

  public WebJourneyPasswordInputAction elementName(@Nullable String elementName) {
    this.elementName = elementName;
    return this;
  }

  /**
   * The name of the element to enter the password into.
   * @return elementName
   */
  @Schema(name = "elementName", description = "The name of the element to enter the password into.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("elementName")
  public @Nullable String getElementName() {
    return elementName;
  }

  @JsonProperty("elementName")
  public void setElementName(@Nullable String elementName) {
    this.elementName = elementName;
  }

  /**
   * Example: new WebJourneyPasswordInputAction().elementId("pwd").newInputPassword(secret) sets
   * the id and password and leaves xpath and elementName null.
   */
  public WebJourneyPasswordInputAction newInputPassword(@Nullable String newInputPassword) {
    this.newInputPassword = newInputPassword;
    return this;
  }

  /**
   * The password to enter. It is never returned by the API.
   * @return newInputPassword
   */
  @Schema(name = "newInputPassword", accessMode = Schema.AccessMode.WRITE_ONLY, description = "The password to enter. It is never returned by the API.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("newInputPassword")
  public @Nullable String getNewInputPassword() {
    // The Schema annotation marks this property as write-only in the generated API description;
    // the getter itself returns the stored value as is.
    return newInputPassword;
  }

  @JsonProperty("newInputPassword")
  public void setNewInputPassword(@Nullable String newInputPassword) {
    this.newInputPassword = newInputPassword;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WebJourneyPasswordInputAction webJourneyPasswordInputAction = (WebJourneyPasswordInputAction) o;
    // Two actions that differ only in password are unequal, since the password takes part in the
    // comparison.
    return Objects.equals(this.xpath, webJourneyPasswordInputAction.xpath) &&
        Objects.equals(this.elementId, webJourneyPasswordInputAction.elementId) &&
        Objects.equals(this.elementName, webJourneyPasswordInputAction.elementName) &&
        Objects.equals(this.newInputPassword, webJourneyPasswordInputAction.newInputPassword);
  }

  @Override
  public int hashCode() {
    // The password feeds the hash as well, keeping hashCode consistent with equals.
    return Objects.hash(xpath, elementId, elementName, newInputPassword);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WebJourneyPasswordInputAction {\n");
    sb.append("    xpath: ").append(toIndentedString(xpath)).append("\n");
    sb.append("    elementId: ").append(toIndentedString(elementId)).append("\n");
    sb.append("    elementName: ").append(toIndentedString(elementName)).append("\n");
    // Masks the password: any non-null value, even an empty one, prints as five asterisks, and
    // only an unset password prints as null, so neither its length nor its content reaches the
    // output.
    sb.append("    newInputPassword: ").append(toIndentedString(newInputPassword == null ? null : "*****")).append("\n");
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
