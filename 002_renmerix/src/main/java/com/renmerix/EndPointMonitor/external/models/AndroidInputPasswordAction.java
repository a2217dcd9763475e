package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing an INPUT_PASSWORD interaction during an Android Journey check.
 */

@Schema(name = "androidInputPasswordAction", description = "The attributes required as part of performing an INPUT_PASSWORD interaction during an Android Journey check.")
@JsonTypeName("androidInputPasswordAction")
public class AndroidInputPasswordAction {

  private @Nullable String componentId;

  private @Nullable String xpath;

  private String password;

  public AndroidInputPasswordAction() {
    super();
  }

  public AndroidInputPasswordAction componentId(@Nullable String componentId) {
    this.componentId = componentId;
    return this;
  }

  /**
   * The id of the component to enter the password into. The id does not need to include the Android package name prefix.
   * @return componentId
   */
  @Schema(name = "componentId", description = "The id of the component to enter the password into. The id does not need to include the Android package name prefix.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("componentId")
  public @Nullable String getComponentId() {
    return componentId;
  }

  @JsonProperty("componentId")
  public void setComponentId(@Nullable String componentId) {
    this.componentId = componentId;
  }

  public AndroidInputPasswordAction xpath(@Nullable String xpath) {
    this.xpath = xpath;
    return this;
  }

  /**
   * Xpath defining the component to enter the password into.
   * @return xpath
   */
  @Schema(name = "xpath", description = "Xpath defining the component to enter the password into.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("xpath")
  public @Nullable String getXpath() {
    return xpath;
  }

  @JsonProperty("xpath")
  public void setXpath(@Nullable String xpath) {
    this.xpath = xpath;
  }

  public AndroidInputPasswordAction password(String password) {
    this.password = password;
    return this;
  }

  /**
   * The password to enter. It is never returned by the API.
   * @return password
   */
  @NotNull 
  @Schema(name = "password", accessMode = Schema.AccessMode.WRITE_ONLY, description = "The password to enter. It is never returned by the API.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("password")
  public String getPassword() {
    return password;
  }

  @JsonProperty("password")
  public void setPassword(String password) {
    this.password = password;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AndroidInputPasswordAction androidInputPasswordAction = (AndroidInputPasswordAction) o;
    return Objects.equals(this.componentId, androidInputPasswordAction.componentId) &&
        Objects.equals(this.xpath, androidInputPasswordAction.xpath) &&
        Objects.equals(this.password, androidInputPasswordAction.password);
  }

  @Override
  public int hashCode() {
    return Objects.hash(componentId, xpath, password);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AndroidInputPasswordAction {\n");
    sb.append("    componentId: ").append(toIndentedString(componentId)).append("\n");
    sb.append("    xpath: ").append(toIndentedString(xpath)).append("\n");
    sb.append("    password: ").append(toIndentedString(password == null ? null : "*****")).append("\n");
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
