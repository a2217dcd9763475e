/*
 * Holds the settings of one URL check as eleven nullable fields (an id, the URL, a comparator, two
 * response-time thresholds, an expected response code and five Boolean response-code flags) and
 * maps them to and from JSON through Jackson annotations on the getters and setters. Each field
 * can be set in two ways: a fluent method that returns this so calls can be chained, or a bean
 * setter that Jackson uses when reading JSON. Nothing is validated on assignment, and any field
 * may stay null. equals, hashCode and toString each cover all eleven fields, so a field added here
 * must be added to all three.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * PageCheckURLResponse
 */

@JsonTypeName("pageCheckURLResponse")

public class PageCheckURLResponse {

  @Nullable
  private Integer id;

  @Nullable
  private String url;

  @Nullable
  private CommonComparator comparison;

  /**
   * Boxed, so null can mean "not set" as distinct from 0. No range is enforced here, and nothing
   * links this value to alertResponseTime.
   */
  @Nullable
  private Integer warningResponseTime;

  @Nullable
  private Integer alertResponseTime;

  /**
   * Boxed like the thresholds; null and any integer value are both accepted unchanged.
   */
  @Nullable
  private Integer responseCode;

  /**
   * This and the four flags below are Boolean rather than boolean, so each has three states.
   * equals treats null and false as different values.
   */
  @Nullable
  private Boolean anyInfoResponseCode;

  @Nullable
  private Boolean anySuccessResponseCode;

  @Nullable
  private Boolean anyRedirectResponseCode;

  @Nullable
  private Boolean anyClientErrorResponseCode;

  @Nullable
  private Boolean anyServerErrorResponseCode;

  /**
   * A public no-argument constructor leaves every field null, which lets Jackson create an
   * instance before it calls the setters.
   */
  public PageCheckURLResponse() {
    super();
  }

  /**
   * This has the same effect as setId but returns this, so settings chain, for example new
   * PageCheckURLResponse().id(1).url("x").responseCode(200).
   */
  public PageCheckURLResponse id(@Nullable Integer id) {
    this.id = id;
    return this;
  }

  /**
   * Get id
   *
   * @return id
   */

  @Schema(name = "id", accessMode = Schema.AccessMode.READ_ONLY, requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("id")
  @Nullable
  public Integer getId() {
    return id;
  }

  @JsonProperty("id")
  public void setId(@Nullable Integer id) {
    this.id = id;
  }

  public PageCheckURLResponse url(@Nullable String url) {
    this.url = url;
    return this;
  }

  /**
   * Get url
   *
   * @return url
   */

  @Schema(name = "url", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("url")
  @Nullable
  public String getUrl() {
    return url;
  }

  @JsonProperty("url")
  public void setUrl(@Nullable String url) {
    this.url = url;
  }

  /**
   * The fluent form of setComparison; the stored comparator is the caller's own instance.
   */
  public PageCheckURLResponse comparison(@Nullable CommonComparator comparison) {
    this.comparison = comparison;
    return this;
  }

  /**
   * Get comparison
   *
   * @return comparison
   */
  @Valid
  @Schema(name = "comparison", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("comparison")
  @Nullable
  public CommonComparator getComparison() {
    return comparison;
  }

  @JsonProperty("comparison")
  public void setComparison(@Nullable CommonComparator comparison) {
    this.comparison = comparison;
  }

  /**
   * No check ties this value to the alert threshold.
   */
  public PageCheckURLResponse warningResponseTime(@Nullable Integer warningResponseTime) {
    this.warningResponseTime = warningResponseTime;
    return this;
  }

  /**
   * Get warningResponseTime
   *
   * @return warningResponseTime
   */

  @Schema(name = "warningResponseTime", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("warningResponseTime")
  @Nullable
  public Integer getWarningResponseTime() {
    return warningResponseTime;
  }

  @JsonProperty("warningResponseTime")
  public void setWarningResponseTime(@Nullable Integer warningResponseTime) {
    this.warningResponseTime = warningResponseTime;
  }

  public PageCheckURLResponse alertResponseTime(@Nullable Integer alertResponseTime) {
    this.alertResponseTime = alertResponseTime;
    return this;
  }

  /**
   * Get alertResponseTime
   *
   * @return alertResponseTime
   */

  @Schema(name = "alertResponseTime", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("alertResponseTime")
  @Nullable
  public Integer getAlertResponseTime() {
    return alertResponseTime;
  }

  @JsonProperty("alertResponseTime")
  public void setAlertResponseTime(@Nullable Integer alertResponseTime) {
    this.alertResponseTime = alertResponseTime;
  }

  public PageCheckURLResponse responseCode(@Nullable Integer responseCode) {
    this.responseCode = responseCode;
    return this;
  }

  /**
   * Get responseCode
   *
   * @return responseCode
   */

  @Schema(name = "responseCode", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("responseCode")
  @Nullable
  public Integer getResponseCode() {
    return responseCode;
  }

  @JsonProperty("responseCode")
  public void setResponseCode(@Nullable Integer responseCode) {
    this.responseCode = responseCode;
  }

  /**
   * Passing null clears the flag back to "not set" rather than to false.
   */
  public PageCheckURLResponse anyInfoResponseCode(@Nullable Boolean anyInfoResponseCode) {
    this.anyInfoResponseCode = anyInfoResponseCode;
    return this;
  }

  /**
   * Get anyInfoResponseCode
   *
   * @return anyInfoResponseCode
   */

  @Schema(name = "anyInfoResponseCode", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("anyInfoResponseCode")
  @Nullable
  public Boolean getAnyInfoResponseCode() {
    return anyInfoResponseCode;
  }

  @JsonProperty("anyInfoResponseCode")
  public void setAnyInfoResponseCode(@Nullable Boolean anyInfoResponseCode) {
    this.anyInfoResponseCode = anyInfoResponseCode;
  }

  public PageCheckURLResponse anySuccessResponseCode(@Nullable Boolean anySuccessResponseCode) {
    this.anySuccessResponseCode = anySuccessResponseCode;
    return this;
  }

  /**
   * Get anySuccessResponseCode
   *
   * @return anySuccessResponseCode
   */

  @Schema(name = "anySuccessResponseCode", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("anySuccessResponseCode")
  @Nullable
  public Boolean getAnySuccessResponseCode() {
    return anySuccessResponseCode;
  }

  @JsonProperty("anySuccessResponseCode")
  public void setAnySuccessResponseCode(@Nullable Boolean anySuccessResponseCode) {
    this.anySuccessResponseCode = anySuccessResponseCode;
  }

  public PageCheckURLResponse anyRedirectResponseCode(@Nullable Boolean anyRedirectResponseCode) {
    this.anyRedirectResponseCode = anyRedirectResponseCode;
    return this;
  }

  /**
   * Get anyRedirectResponseCode
   *
   * @return anyRedirectResponseCode
   */

  @Schema(name = "anyRedirectResponseCode", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("anyRedirectResponseCode")
  @Nullable
  public Boolean getAnyRedirectResponseCode() {
    return anyRedirectResponseCode;
  }

  @JsonProperty("anyRedirectResponseCode")
  public void setAnyRedirectResponseCode(@Nullable Boolean anyRedirectResponseCode) {
    this.anyRedirectResponseCode = anyRedirectResponseCode;
  }

  public PageCheckURLResponse anyClientErrorResponseCode(@Nullable Boolean anyClientErrorResponseCode) {
    this.anyClientErrorResponseCode = anyClientErrorResponseCode;
    return this;
  }

  /**
   * Get anyClientErrorResponseCode
   *
   * @return anyClientErrorResponseCode
   */

  @Schema(name = "anyClientErrorResponseCode", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("anyClientErrorResponseCode")
  @Nullable
  public Boolean getAnyClientErrorResponseCode() {
    return anyClientErrorResponseCode;
  }

  @JsonProperty("anyClientErrorResponseCode")
  public void setAnyClientErrorResponseCode(@Nullable Boolean anyClientErrorResponseCode) {
    this.anyClientErrorResponseCode = anyClientErrorResponseCode;
  }

  public PageCheckURLResponse anyServerErrorResponseCode(@Nullable Boolean anyServerErrorResponseCode) {
    this.anyServerErrorResponseCode = anyServerErrorResponseCode;
    return this;
  }

  /**
   * Get anyServerErrorResponseCode
   *
   * @return anyServerErrorResponseCode
   */

  @Schema(name = "anyServerErrorResponseCode", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("anyServerErrorResponseCode")
  @Nullable
  public Boolean getAnyServerErrorResponseCode() {
    return anyServerErrorResponseCode;
  }

  @JsonProperty("anyServerErrorResponseCode")
  public void setAnyServerErrorResponseCode(@Nullable Boolean anyServerErrorResponseCode) {
    this.anyServerErrorResponseCode = anyServerErrorResponseCode;
  }

  /**
   * The method uses getClass() instead of instanceof, so an instance of a subclass is never equal
   * to a plain PageCheckURLResponse. The relation stays symmetric.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // A null argument falls into this branch and returns false, so the cast below never sees null
    // or a foreign type.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PageCheckURLResponse pageCheckURLResponse = (PageCheckURLResponse) o;
    // Objects.equals treats two nulls as equal, so two freshly constructed instances are equal.
    // The id is compared too, so two checks with identical settings but different ids are not
    // equal.
    return Objects.equals(this.id, pageCheckURLResponse.id) &&
        Objects.equals(this.url, pageCheckURLResponse.url) &&
        Objects.equals(this.comparison, pageCheckURLResponse.comparison) &&
        Objects.equals(this.warningResponseTime, pageCheckURLResponse.warningResponseTime) &&
        Objects.equals(this.alertResponseTime, pageCheckURLResponse.alertResponseTime) &&
        Objects.equals(this.responseCode, pageCheckURLResponse.responseCode) &&
        Objects.equals(this.anyInfoResponseCode, pageCheckURLResponse.anyInfoResponseCode) &&
        Objects.equals(this.anySuccessResponseCode, pageCheckURLResponse.anySuccessResponseCode) &&
        Objects.equals(this.anyRedirectResponseCode, pageCheckURLResponse.anyRedirectResponseCode) &&
        Objects.equals(this.anyClientErrorResponseCode, pageCheckURLResponse.anyClientErrorResponseCode) &&
        Objects.equals(this.anyServerErrorResponseCode, pageCheckURLResponse.anyServerErrorResponseCode);
  }

  /**
   * This hashes the same eleven fields that equals compares, in the same order, so equal objects
   * get equal hashes. Objects.hash accepts null elements. Changing the field set in only one of
   * these methods would break hash-based collections.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id, url, comparison, warningResponseTime, alertResponseTime, responseCode, anyInfoResponseCode, anySuccessResponseCode, anyRedirectResponseCode, anyClientErrorResponseCode, anyServerErrorResponseCode);
  }

  /**
   * This builds a multi-line dump, one field per line indented four spaces, for example "    id:
   * 7" and "    url: null" when id is 7 and url is unset.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PageCheckURLResponse {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    url: ").append(toIndentedString(url)).append("\n");
    // The comparator's own toString may span several lines; toIndentedString shifts its later
    // lines right so they stay nested under this entry.
    sb.append("    comparison: ").append(toIndentedString(comparison)).append("\n");
    sb.append("    warningResponseTime: ").append(toIndentedString(warningResponseTime)).append("\n");
    sb.append("    alertResponseTime: ").append(toIndentedString(alertResponseTime)).append("\n");
    sb.append("    responseCode: ").append(toIndentedString(responseCode)).append("\n");
    sb.append("    anyInfoResponseCode: ").append(toIndentedString(anyInfoResponseCode)).append("\n");
    sb.append("    anySuccessResponseCode: ").append(toIndentedString(anySuccessResponseCode)).append("\n");
    sb.append("    anyRedirectResponseCode: ").append(toIndentedString(anyRedirectResponseCode)).append("\n");
    sb.append("    anyClientErrorResponseCode: ").append(toIndentedString(anyClientErrorResponseCode)).append("\n");
    sb.append("    anyServerErrorResponseCode: ").append(toIndentedString(anyServerErrorResponseCode)).append("\n");
    // The closing brace has no trailing newline, so an enclosing object's toIndentedString can
    // append this text directly.
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Each embedded newline gains four spaces after it, so "a\nb" becomes "a\n    b". The first
    // line is left as is because the caller has already indented it.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
