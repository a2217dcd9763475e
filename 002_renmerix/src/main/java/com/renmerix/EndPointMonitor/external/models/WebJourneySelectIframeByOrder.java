package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a CHANGE_IFRAME_BY_ORDER action during a Web Journey check.
 */

@Schema(name = "webJourneySelectIframeByOrder", description = "The attributes required as part of performing a CHANGE_IFRAME_BY_ORDER action during a Web Journey check.")
@JsonTypeName("webJourneySelectIframeByOrder")
public class WebJourneySelectIframeByOrder {

  private Integer iframeId;

  public WebJourneySelectIframeByOrder() {
    super();
  }

  public WebJourneySelectIframeByOrder iframeId(Integer iframeId) {
    this.iframeId = iframeId;
    return this;
  }

  /**
   * The position of the iframe to select on the page.
   * @return iframeId
   */
  @NotNull 
  @Schema(name = "iframeId", description = "The position of the iframe to select on the page.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("iframeId")
  public Integer getIframeId() {
    return iframeId;
  }

  @JsonProperty("iframeId")
  public void setIframeId(Integer iframeId) {
    this.iframeId = iframeId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WebJourneySelectIframeByOrder webJourneySelectIframeByOrder = (WebJourneySelectIframeByOrder) o;
    return Objects.equals(this.iframeId, webJourneySelectIframeByOrder.iframeId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(iframeId);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WebJourneySelectIframeByOrder {\n");
    sb.append("    iframeId: ").append(toIndentedString(iframeId)).append("\n");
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
