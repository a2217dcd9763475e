package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a CHANGE_WINDOW_BY_TITLE action during a Web Journey check.
 */

@Schema(name = "webJourneyChangeWindowByTitle", description = "The attributes required as part of performing a CHANGE_WINDOW_BY_TITLE action during a Web Journey check.")
@JsonTypeName("webJourneyChangeWindowByTitle")
public class WebJourneyChangeWindowByTitle {

  private String title;

  public WebJourneyChangeWindowByTitle() {
    super();
  }

  public WebJourneyChangeWindowByTitle title(String title) {
    this.title = title;
    return this;
  }

  /**
   * The title of the window to change to.
   * @return title
   */
  @NotNull 
  @Schema(name = "title", description = "The title of the window to change to.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("title")
  public String getTitle() {
    return title;
  }

  @JsonProperty("title")
  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WebJourneyChangeWindowByTitle webJourneyChangeWindowByTitle = (WebJourneyChangeWindowByTitle) o;
    return Objects.equals(this.title, webJourneyChangeWindowByTitle.title);
  }

  @Override
  public int hashCode() {
    return Objects.hash(title);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WebJourneyChangeWindowByTitle {\n");
    sb.append("    title: ").append(toIndentedString(title)).append("\n");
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
