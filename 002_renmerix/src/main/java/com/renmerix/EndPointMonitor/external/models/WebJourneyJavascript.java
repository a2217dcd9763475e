package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a RUN_JAVASCRIPT action during a Web Journey check.
 */

@Schema(name = "webJourneyJavascript", description = "The attributes required as part of performing a RUN_JAVASCRIPT action during a Web Journey check.")
@JsonTypeName("webJourneyJavascript")
public class WebJourneyJavascript {

  private String javascript;

  public WebJourneyJavascript() {
    super();
  }

  public WebJourneyJavascript javascript(String javascript) {
    this.javascript = javascript;
    return this;
  }

  /**
   * The JavaScript to run on the current page.
   * @return javascript
   */
  @NotNull 
  @Schema(name = "javascript", description = "The JavaScript to run on the current page.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("javascript")
  public String getJavascript() {
    return javascript;
  }

  @JsonProperty("javascript")
  public void setJavascript(String javascript) {
    this.javascript = javascript;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WebJourneyJavascript webJourneyJavascript = (WebJourneyJavascript) o;
    return Objects.equals(this.javascript, webJourneyJavascript.javascript);
  }

  @Override
  public int hashCode() {
    return Objects.hash(javascript);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WebJourneyJavascript {\n");
    sb.append("    javascript: ").append(toIndentedString(javascript)).append("\n");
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
