package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a CHANGE_WINDOW_BY_ORDER action during a Web Journey check.
 */

@Schema(name = "webJourneyChangeWindowByOrder", description = "The attributes required as part of performing a CHANGE_WINDOW_BY_ORDER action during a Web Journey check.")
@JsonTypeName("webJourneyChangeWindowByOrder")
public class WebJourneyChangeWindowByOrder {

  private Integer windowId;

  public WebJourneyChangeWindowByOrder() {
    super();
  }

  public WebJourneyChangeWindowByOrder windowId(Integer windowId) {
    this.windowId = windowId;
    return this;
  }

  /**
   * The position of the window to change to, in the order the windows were opened.
   * @return windowId
   */
  @NotNull 
  @Schema(name = "windowId", description = "The position of the window to change to, in the order the windows were opened.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("windowId")
  public Integer getWindowId() {
    return windowId;
  }

  @JsonProperty("windowId")
  public void setWindowId(Integer windowId) {
    this.windowId = windowId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WebJourneyChangeWindowByOrder webJourneyChangeWindowByOrder = (WebJourneyChangeWindowByOrder) o;
    return Objects.equals(this.windowId, webJourneyChangeWindowByOrder.windowId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(windowId);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WebJourneyChangeWindowByOrder {\n");
    sb.append("    windowId: ").append(toIndentedString(windowId)).append("\n");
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
