package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The attributes required as part of performing a WAIT action during a Web Journey check.
 */

@Schema(name = "webJourneyWait", description = "The attributes required as part of performing a WAIT action during a Web Journey check.")
@JsonTypeName("webJourneyWait")
public class WebJourneyWait {

  private Integer waitTime;

  public WebJourneyWait() {
    super();
  }

  public WebJourneyWait waitTime(Integer waitTime) {
    this.waitTime = waitTime;
    return this;
  }

  /**
   * The number of milliseconds to wait.
   * @return waitTime
   */
  @NotNull 
  @Schema(name = "waitTime", description = "The number of milliseconds to wait.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("waitTime")
  public Integer getWaitTime() {
    return waitTime;
  }

  @JsonProperty("waitTime")
  public void setWaitTime(Integer waitTime) {
    this.waitTime = waitTime;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WebJourneyWait webJourneyWait = (WebJourneyWait) o;
    return Objects.equals(this.waitTime, webJourneyWait.waitTime);
  }

  @Override
  public int hashCode() {
    return Objects.hash(waitTime);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WebJourneyWait {\n");
    sb.append("    waitTime: ").append(toIndentedString(waitTime)).append("\n");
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
