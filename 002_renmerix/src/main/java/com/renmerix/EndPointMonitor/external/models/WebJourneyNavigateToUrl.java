package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a NAVIGATE_URL action during a Web Journey check.
 */

@Schema(name = "webJourneyNavigateToUrl", description = "The attributes required as part of performing a NAVIGATE_URL action during a Web Journey check.")
@JsonTypeName("webJourneyNavigateToUrl")
public class WebJourneyNavigateToUrl {

  private String url;

  public WebJourneyNavigateToUrl() {
    super();
  }

  public WebJourneyNavigateToUrl url(String url) {
    this.url = url;
    return this;
  }

  /**
   * The URL to navigate to.
   * @return url
   */
  @NotNull 
  @Schema(name = "url", description = "The URL to navigate to.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("url")
  public String getUrl() {
    return url;
  }

  @JsonProperty("url")
  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WebJourneyNavigateToUrl webJourneyNavigateToUrl = (WebJourneyNavigateToUrl) o;
    return Objects.equals(this.url, webJourneyNavigateToUrl.url);
  }

  @Override
  public int hashCode() {
    return Objects.hash(url);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WebJourneyNavigateToUrl {\n");
    sb.append("    url: ").append(toIndentedString(url)).append("\n");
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
