/*
 * Carries the one xpath that picks the iframe for a CHANGE_IFRAME_BY_XPATH step of a Web Journey
 * check. Jackson writes it through the getter and reads it through the setter, both mapped to the
 * JSON property "xpath". The fluent xpath(...) method lets Java code build an instance in one
 * chained expression.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a CHANGE_IFRAME_BY_XPATH action during a Web Journey check.
 */

@Schema(name = "webJourneySelectIframeByXpath", description = "The attributes required as part of performing a CHANGE_IFRAME_BY_XPATH action during a Web Journey check.")
@JsonTypeName("webJourneySelectIframeByXpath")
public class WebJourneySelectIframeByXpath {

  private String xpath;

  public WebJourneySelectIframeByXpath() {
    super();
  }

  public WebJourneySelectIframeByXpath xpath(String xpath) {
    this.xpath = xpath;
    return this;
  }

  /**
   * Xpath defining the iframe to select.
   * @return xpath
   */
  @NotNull 
  @Schema(name = "xpath", description = "Xpath defining the iframe to select.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("xpath")
  public String getXpath() {
    return xpath;
  }

  @JsonProperty("xpath")
  public void setXpath(String xpath) {
    this.xpath = xpath;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() rather than using instanceof means a subclass instance is never equal
    // to an instance of this class, even with the same xpath.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WebJourneySelectIframeByXpath webJourneySelectIframeByXpath = (WebJourneySelectIframeByXpath) o;
    return Objects.equals(this.xpath, webJourneySelectIframeByXpath.xpath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(xpath);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WebJourneySelectIframeByXpath {\n");
    sb.append("    xpath: ").append(toIndentedString(xpath)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Example: an xpath "a\nb" prints as "a\n    b", so its later lines stay under the field's
    // four-space indent.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
