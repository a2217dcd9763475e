/*
 * Describes one domain to watch during a Web Journey check: the required domain name and a flag
 * for whether its sub-domains count too. Jackson maps both to JSON through the annotated getters
 * and setters, and the fluent methods return the same instance for chaining. The flag starts as
 * false, so an object created here, or read from JSON without that property, holds false rather
 * than null.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * A domain whose network requests are monitored during a Web Journey check.
 */

@Schema(name = "monitorDomains", description = "A domain whose network requests are monitored during a Web Journey check.")
@JsonTypeName("monitorDomains")
public class MonitorDomains {

  private String domain;

  /**
   * Nullable despite the false default: passing null to the setter or fluent method stores null,
   * and equals then treats null and false as different, so a default instance does not equal one
   * with the flag set to null.
   */
  private @Nullable Boolean includeSubDomains = false;

  public MonitorDomains() {
    super();
  }

  public MonitorDomains domain(String domain) {
    this.domain = domain;
    return this;
  }

  /**
   * The domain to monitor.
   * @return domain
   */
  @NotNull 
  @Schema(name = "domain", description = "The domain to monitor.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("domain")
  public String getDomain() {
    return domain;
  }

  @JsonProperty("domain")
  public void setDomain(String domain) {
    this.domain = domain;
  }

  public MonitorDomains includeSubDomains(@Nullable Boolean includeSubDomains) {
    this.includeSubDomains = includeSubDomains;
    return this;
  }

  /**
   * If set true the sub-domains of the domain are monitored as well.
   * @return includeSubDomains
   */
  @Schema(name = "includeSubDomains", description = "If set true the sub-domains of the domain are monitored as well.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("includeSubDomains")
  public @Nullable Boolean getIncludeSubDomains() {
    return includeSubDomains;
  }

  @JsonProperty("includeSubDomains")
  public void setIncludeSubDomains(@Nullable Boolean includeSubDomains) {
    this.includeSubDomains = includeSubDomains;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MonitorDomains monitorDomains = (MonitorDomains) o;
    return Objects.equals(this.domain, monitorDomains.domain) &&
        Objects.equals(this.includeSubDomains, monitorDomains.includeSubDomains);
  }

  @Override
  public int hashCode() {
    return Objects.hash(domain, includeSubDomains);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MonitorDomains {\n");
    sb.append("    domain: ").append(toIndentedString(domain)).append("\n");
    // Prints the flag as stored, so a default instance shows false and a cleared one shows null.
    sb.append("    includeSubDomains: ").append(toIndentedString(includeSubDomains)).append("\n");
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
