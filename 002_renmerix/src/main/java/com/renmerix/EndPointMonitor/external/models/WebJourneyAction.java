/*
 * Holds one step of a web journey as a JSON model: the common values id, sequence, description and
 * alwaysRequired, an action kind from the nested TypeEnum, and fourteen nullable payload fields,
 * one per kind of action detail. Each property has a fluent method that returns this for chaining,
 * a getter that Jackson reads when writing JSON and that also describes the OpenAPI schema, and a
 * setter Jackson calls when reading JSON into an instance from the no-argument constructor.
 * Nothing links type to the payloads, so any mix of them may be set. equals, hashCode and toString
 * all cover the same nineteen fields in the same order.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * webJourneyAction
 */

@JsonTypeName("webJourneyAction")

public class WebJourneyAction {

  /**
   * Only id(...) and setId write this field, so a fresh instance or JSON without an "id" key
   * leaves it null, and equals then treats two null ids as matching.
   */
  private @Nullable Integer id;

  /**
   * Boxed so that an absent "sequence" key stays null rather than becoming 0; nothing here checks
   * that values are positive, unique or contiguous across the actions of a journey.
   */
  private @Nullable Integer sequence;

  /**
   * Free text in which an empty string and null are kept apart; both take part in equals, so ""
   * and null descriptions make two otherwise identical actions unequal.
   */
  private @Nullable String description;

  /**
   * The boxed Boolean gives three states: true, false, and null when the key is missing. Callers
   * must handle null before unboxing, or a NullPointerException follows.
   */
  private @Nullable Boolean alwaysRequired;

  /**
   * Possible values are:
   * CLICK,
   * DOUBLE_CLICK,
   * RIGHT_CLICK,
   * TEXT_INPUT,
   * PASSWORD_INPUT,
   * CHANGE_WINDOW_BY_ORDER,
   * CHANGE_WINDOW_BY_TITLE,
   * NAVIGATE_URL,
   * WAIT,
   * REFRESH_PAGE,
   * CLOSE_WINDOW,
   * CHANGE_IFRAME_BY_ORDER,
   * CHANGE_IFRAME_BY_XPATH,
   * SCROLL_TO_ELEMENT,
   * TAKE_SCREENSHOT,
   * SAVE_DOM,
   * SELECT_OPTION,
   * RUN_JAVASCRIPT
   */
  public enum TypeEnum {
    /**
     * Every constant passes its own name as the wire string, so name() and getValue() coincide for
     * all eighteen. Renaming a constant without touching its string keeps the JSON format as it
     * is, while changing the string changes what is read and written.
     */
    CLICK("CLICK"),
    
    DOUBLE_CLICK("DOUBLE_CLICK"),
    
    RIGHT_CLICK("RIGHT_CLICK"),
    
    TEXT_INPUT("TEXT_INPUT"),
    
    PASSWORD_INPUT("PASSWORD_INPUT"),
    
    CHANGE_WINDOW_BY_ORDER("CHANGE_WINDOW_BY_ORDER"),
    
    CHANGE_WINDOW_BY_TITLE("CHANGE_WINDOW_BY_TITLE"),
    
    NAVIGATE_URL("NAVIGATE_URL"),
    
    WAIT("WAIT"),
    
    REFRESH_PAGE("REFRESH_PAGE"),
    
    CLOSE_WINDOW("CLOSE_WINDOW"),
    
    CHANGE_IFRAME_BY_ORDER("CHANGE_IFRAME_BY_ORDER"),
    
    CHANGE_IFRAME_BY_XPATH("CHANGE_IFRAME_BY_XPATH"),
    
    SCROLL_TO_ELEMENT("SCROLL_TO_ELEMENT"),
    
    TAKE_SCREENSHOT("TAKE_SCREENSHOT"),
    
    SAVE_DOM("SAVE_DOM"),
    
    SELECT_OPTION("SELECT_OPTION"),
    
    /**
     * REFRESH_PAGE, CLOSE_WINDOW, TAKE_SCREENSHOT and SAVE_DOM have no payload field of their own
     * in WebJourneyAction.
     */
    RUN_JAVASCRIPT("RUN_JAVASCRIPT");

    /**
     * Final and set once per constant from a string literal, so it is never null.
     */
    private final String value;

    TypeEnum(String value) {
      this.value = value;
    }

    /**
     * Marked as the JSON form of the enum, so Jackson writes the string itself; for example, WAIT
     * is written as "WAIT".
     */
    @JsonValue
    public String getValue() {
      return value;
    }

    /**
     * String.valueOf would guard a null, but value is never null here, so this returns the same
     * text as getValue.
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Jackson calls this to turn a JSON string into a constant, and any code that calls it
     * directly takes the same path.
     */
    @JsonCreator
    public static TypeEnum fromValue(String value) {
      // Scans all eighteen constants with an exact, case-sensitive comparison: "SAVE_DOM" returns
      // SAVE_DOM, while "save_dom" or " SAVE_DOM" match nothing. A null argument also matches
      // nothing, because equals is called on the constant's value and not on the argument.
      for (TypeEnum b : TypeEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      // Reached for any unmatched input, including null, which yields the message Unexpected value
      // 'null'. Reading JSON with an unknown type string therefore fails here instead of producing
      // a null type.
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
  }

  /**
   * Independent of the payload fields below: setting or changing type neither clears nor checks
   * them. As far as this class is concerned, a CLICK action may hold a wait payload, or no payload
   * at all.
   */
  private @Nullable TypeEnum type;

  /**
   * Each payload field below is nullable and is written only through its fluent method or its
   * setter. Several may be non-null at once, and all of them are compared in equals and printed in
   * toString.
   */
  private @Nullable WebJourneyClickAction webJourneyClickAction;

  private @Nullable WebJourneyDoubleClickAction webJourneyDoubleClickAction;

  private @Nullable WebJourneyRightClickAction webJourneyRightClickAction;

  private @Nullable WebJourneyTextInputAction webJourneyTextInputAction;

  private @Nullable WebJourneyPasswordInputAction webJourneyPasswordInputAction;

  private @Nullable WebJourneyChangeWindowByOrder webJourneyChangeWindowByOrder;

  private @Nullable WebJourneyChangeWindowByTitle webJourneyChangeWindowByTitle;

  private @Nullable WebJourneyNavigateToUrl webJourneyNavigateToUrl;

  private @Nullable WebJourneyWait webJourneyWait;

  private @Nullable WebJourneySelectIframeByOrder webJourneySelectIframeByOrder;

  private @Nullable WebJourneySelectIframeByXpath webJourneySelectIframeByXpath;

  private @Nullable WebJourneyScrollToElement webJourneyScrollToElement;

  private @Nullable WebJourneySelectOption webJourneySelectOption;

  /**
   * Unlike its siblings, this field and its JSON key are named javascript without a prefix, so
   * JSON must use the key "javascript" to fill it.
   */
  private @Nullable WebJourneyJavascript javascript;

  /**
   * Leaves every field null. Jackson builds instances through this constructor and then calls the
   * annotated setters only for keys present in the JSON, so any missing key stays null.
   */
  public WebJourneyAction() {
    super();
  }

  /**
   * Fluent form of setId: it writes the same field and returns this, so calls chain as new
   * WebJourneyAction().id(1).sequence(2).type(TypeEnum.CLICK). Its name lacks the set prefix and
   * it has no JSON annotation, so Jackson does not treat it as a property accessor.
   */
  public WebJourneyAction id(@Nullable Integer id) {
    this.id = id;
    return this;
  }

  /**
   * Get id
   * @return id
   */
  
  @Schema(name = "id", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("id")
  public @Nullable Integer getId() {
    return id;
  }

  /**
   * The setter Jackson uses for the "id" key; null is accepted and clears any earlier value.
   */
  @JsonProperty("id")
  public void setId(@Nullable Integer id) {
    this.id = id;
  }

  /**
   * Like every fluent method here, returns the same instance and not a copy, so chaining mutates
   * the receiver.
   */
  public WebJourneyAction sequence(@Nullable Integer sequence) {
    this.sequence = sequence;
    return this;
  }

  /**
   * The sequence of the action in the journey.
   * @return sequence
   */
  
  @Schema(name = "sequence", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("sequence")
  public @Nullable Integer getSequence() {
    return sequence;
  }

  @JsonProperty("sequence")
  public void setSequence(@Nullable Integer sequence) {
    this.sequence = sequence;
  }

  public WebJourneyAction description(@Nullable String description) {
    this.description = description;
    return this;
  }

  /**
   * Meaningful description of the action
   * @return description
   */
  
  @Schema(name = "description", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("description")
  public @Nullable String getDescription() {
    return description;
  }

  @JsonProperty("description")
  public void setDescription(@Nullable String description) {
    this.description = description;
  }

  public WebJourneyAction alwaysRequired(@Nullable Boolean alwaysRequired) {
    this.alwaysRequired = alwaysRequired;
    return this;
  }

  /**
   * Get alwaysRequired
   * @return alwaysRequired
   */
  
  @Schema(name = "alwaysRequired", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("alwaysRequired")
  public @Nullable Boolean getAlwaysRequired() {
    return alwaysRequired;
  }

  @JsonProperty("alwaysRequired")
  public void setAlwaysRequired(@Nullable Boolean alwaysRequired) {
    this.alwaysRequired = alwaysRequired;
  }

  /**
   * Stores the constant as given; null is accepted and leaves the action with no kind.
   */
  public WebJourneyAction type(@Nullable TypeEnum type) {
    this.type = type;
    return this;
  }

  /**
   * Possible values are:
   * CLICK,
   * DOUBLE_CLICK,
   * RIGHT_CLICK,
   * TEXT_INPUT,
   * PASSWORD_INPUT,
   * CHANGE_WINDOW_BY_ORDER,
   * CHANGE_WINDOW_BY_TITLE,
   * NAVIGATE_URL,
   * WAIT,
   * REFRESH_PAGE,
   * CLOSE_WINDOW,
   * CHANGE_IFRAME_BY_ORDER,
   * CHANGE_IFRAME_BY_XPATH,
   * SCROLL_TO_ELEMENT,
   * TAKE_SCREENSHOT,
   * SAVE_DOM,
   * SELECT_OPTION,
   * RUN_JAVASCRIPT
   * @return type
   */
  
  @Schema(name = "type", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("type")
  public @Nullable TypeEnum getType() {
    return type;
  }

  /**
   * When reading JSON, the value arrives here after TypeEnum.fromValue, so a string outside the
   * eighteen names fails before this setter runs.
   */
  @JsonProperty("type")
  public void setType(@Nullable TypeEnum type) {
    this.type = type;
  }

  public WebJourneyAction webJourneyClickAction(@Nullable WebJourneyClickAction webJourneyClickAction) {
    this.webJourneyClickAction = webJourneyClickAction;
    return this;
  }

  /**
   * Get webJourneyClickAction
   * @return webJourneyClickAction
   */
  @Valid 
  @Schema(name = "webJourneyClickAction", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("webJourneyClickAction")
  public @Nullable WebJourneyClickAction getWebJourneyClickAction() {
    // The @Valid on this getter makes Bean Validation descend into the nested object when this
    // action is validated. The cascade skips a null payload, so leaving it unset does not fail
    // validation.
    return webJourneyClickAction;
  }

  /**
   * Stores the reference as passed, without copying, so later changes to that object show through
   * this action.
   */
  @JsonProperty("webJourneyClickAction")
  public void setWebJourneyClickAction(@Nullable WebJourneyClickAction webJourneyClickAction) {
    this.webJourneyClickAction = webJourneyClickAction;
  }

  public WebJourneyAction webJourneyDoubleClickAction(@Nullable WebJourneyDoubleClickAction webJourneyDoubleClickAction) {
    this.webJourneyDoubleClickAction = webJourneyDoubleClickAction;
    return this;
  }

  /**
   * Get webJourneyDoubleClickAction
   * @return webJourneyDoubleClickAction
   */
  @Valid 
  @Schema(name = "webJourneyDoubleClickAction", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("webJourneyDoubleClickAction")
  public @Nullable WebJourneyDoubleClickAction getWebJourneyDoubleClickAction() {
    return webJourneyDoubleClickAction;
  }

  @JsonProperty("webJourneyDoubleClickAction")
  public void setWebJourneyDoubleClickAction(@Nullable WebJourneyDoubleClickAction webJourneyDoubleClickAction) {
    this.webJourneyDoubleClickAction = webJourneyDoubleClickAction;
  }

  public WebJourneyAction webJourneyRightClickAction(@Nullable WebJourneyRightClickAction webJourneyRightClickAction) {
    this.webJourneyRightClickAction = webJourneyRightClickAction;
    return this;
  }

  /**
   * Get webJourneyRightClickAction
   * @return webJourneyRightClickAction
   */
  @Valid 
  @Schema(name = "webJourneyRightClickAction", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("webJourneyRightClickAction")
  public @Nullable WebJourneyRightClickAction getWebJourneyRightClickAction() {
    return webJourneyRightClickAction;
  }

  @JsonProperty("webJourneyRightClickAction")
  public void setWebJourneyRightClickAction(@Nullable WebJourneyRightClickAction webJourneyRightClickAction) {
    this.webJourneyRightClickAction = webJourneyRightClickAction;
  }

  public WebJourneyAction webJourneyTextInputAction(@Nullable WebJourneyTextInputAction webJourneyTextInputAction) {
    this.webJourneyTextInputAction = webJourneyTextInputAction;
    return this;
  }

  /**
   * Get webJourneyTextInputAction
   * @return webJourneyTextInputAction
   */
  @Valid 
  @Schema(name = "webJourneyTextInputAction", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("webJourneyTextInputAction")
  public @Nullable WebJourneyTextInputAction getWebJourneyTextInputAction() {
    return webJourneyTextInputAction;
  }

  @JsonProperty("webJourneyTextInputAction")
  public void setWebJourneyTextInputAction(@Nullable WebJourneyTextInputAction webJourneyTextInputAction) {
    this.webJourneyTextInputAction = webJourneyTextInputAction;
  }

  public WebJourneyAction webJourneyPasswordInputAction(@Nullable WebJourneyPasswordInputAction webJourneyPasswordInputAction) {
    this.webJourneyPasswordInputAction = webJourneyPasswordInputAction;
    return this;
  }

  /**
   * Get webJourneyPasswordInputAction
   * @return webJourneyPasswordInputAction
   */
  @Valid 
  @Schema(name = "webJourneyPasswordInputAction", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("webJourneyPasswordInputAction")
  public @Nullable WebJourneyPasswordInputAction getWebJourneyPasswordInputAction() {
    return webJourneyPasswordInputAction;
  }

  @JsonProperty("webJourneyPasswordInputAction")
  public void setWebJourneyPasswordInputAction(@Nullable WebJourneyPasswordInputAction webJourneyPasswordInputAction) {
    this.webJourneyPasswordInputAction = webJourneyPasswordInputAction;
  }

  public WebJourneyAction webJourneyChangeWindowByOrder(@Nullable WebJourneyChangeWindowByOrder webJourneyChangeWindowByOrder) {
    this.webJourneyChangeWindowByOrder = webJourneyChangeWindowByOrder;
    return this;
  }

  /**
   * Get webJourneyChangeWindowByOrder
   * @return webJourneyChangeWindowByOrder
   */
  @Valid 
  @Schema(name = "webJourneyChangeWindowByOrder", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("webJourneyChangeWindowByOrder")
  public @Nullable WebJourneyChangeWindowByOrder getWebJourneyChangeWindowByOrder() {
    return webJourneyChangeWindowByOrder;
  }

  @JsonProperty("webJourneyChangeWindowByOrder")
  public void setWebJourneyChangeWindowByOrder(@Nullable WebJourneyChangeWindowByOrder webJourneyChangeWindowByOrder) {
    this.webJourneyChangeWindowByOrder = webJourneyChangeWindowByOrder;
  }

  public WebJourneyAction webJourneyChangeWindowByTitle(@Nullable WebJourneyChangeWindowByTitle webJourneyChangeWindowByTitle) {
    this.webJourneyChangeWindowByTitle = webJourneyChangeWindowByTitle;
    return this;
  }

  /**
   * Get webJourneyChangeWindowByTitle
   * @return webJourneyChangeWindowByTitle
   */
  @Valid 
  @Schema(name = "webJourneyChangeWindowByTitle", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("webJourneyChangeWindowByTitle")
  public @Nullable WebJourneyChangeWindowByTitle getWebJourneyChangeWindowByTitle() {
    return webJourneyChangeWindowByTitle;
  }

  @JsonProperty("webJourneyChangeWindowByTitle")
  public void setWebJourneyChangeWindowByTitle(@Nullable WebJourneyChangeWindowByTitle webJourneyChangeWindowByTitle) {
    this.webJourneyChangeWindowByTitle = webJourneyChangeWindowByTitle;
  }

  public WebJourneyAction webJourneyNavigateToUrl(@Nullable WebJourneyNavigateToUrl webJourneyNavigateToUrl) {
    this.webJourneyNavigateToUrl = webJourneyNavigateToUrl;
    return this;
  }

  /**
   * Get webJourneyNavigateToUrl
   * @return webJourneyNavigateToUrl
   */
  @Valid 
  @Schema(name = "webJourneyNavigateToUrl", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("webJourneyNavigateToUrl")
  public @Nullable WebJourneyNavigateToUrl getWebJourneyNavigateToUrl() {
    return webJourneyNavigateToUrl;
  }

  @JsonProperty("webJourneyNavigateToUrl")
  public void setWebJourneyNavigateToUrl(@Nullable WebJourneyNavigateToUrl webJourneyNavigateToUrl) {
    this.webJourneyNavigateToUrl = webJourneyNavigateToUrl;
  }

  public WebJourneyAction webJourneyWait(@Nullable WebJourneyWait webJourneyWait) {
    this.webJourneyWait = webJourneyWait;
    return this;
  }

  /**
   * Get webJourneyWait
   * @return webJourneyWait
   */
  @Valid 
  @Schema(name = "webJourneyWait", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("webJourneyWait")
  public @Nullable WebJourneyWait getWebJourneyWait() {
    return webJourneyWait;
  }

  @JsonProperty("webJourneyWait")
  public void setWebJourneyWait(@Nullable WebJourneyWait webJourneyWait) {
    this.webJourneyWait = webJourneyWait;
  }

  public WebJourneyAction webJourneySelectIframeByOrder(@Nullable WebJourneySelectIframeByOrder webJourneySelectIframeByOrder) {
    this.webJourneySelectIframeByOrder = webJourneySelectIframeByOrder;
    return this;
  }

  /**
   * Get webJourneySelectIframeByOrder
   * @return webJourneySelectIframeByOrder
   */
  @Valid 
  @Schema(name = "webJourneySelectIframeByOrder", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("webJourneySelectIframeByOrder")
  public @Nullable WebJourneySelectIframeByOrder getWebJourneySelectIframeByOrder() {
    return webJourneySelectIframeByOrder;
  }

  @JsonProperty("webJourneySelectIframeByOrder")
  public void setWebJourneySelectIframeByOrder(@Nullable WebJourneySelectIframeByOrder webJourneySelectIframeByOrder) {
    this.webJourneySelectIframeByOrder = webJourneySelectIframeByOrder;
  }

  public WebJourneyAction webJourneySelectIframeByXpath(@Nullable WebJourneySelectIframeByXpath webJourneySelectIframeByXpath) {
    this.webJourneySelectIframeByXpath = webJourneySelectIframeByXpath;
    return this;
  }

  /**
   * Get webJourneySelectIframeByXpath
   * @return webJourneySelectIframeByXpath
   */
  @Valid 
  @Schema(name = "webJourneySelectIframeByXpath", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("webJourneySelectIframeByXpath")
  public @Nullable WebJourneySelectIframeByXpath getWebJourneySelectIframeByXpath() {
    return webJourneySelectIframeByXpath;
  }

  @JsonProperty("webJourneySelectIframeByXpath")
  public void setWebJourneySelectIframeByXpath(@Nullable WebJourneySelectIframeByXpath webJourneySelectIframeByXpath) {
    this.webJourneySelectIframeByXpath = webJourneySelectIframeByXpath;
  }

  public WebJourneyAction webJourneyScrollToElement(@Nullable WebJourneyScrollToElement webJourneyScrollToElement) {
    this.webJourneyScrollToElement = webJourneyScrollToElement;
    return this;
  }

  /**
   * Get webJourneyScrollToElement
   * @return webJourneyScrollToElement
   */
  @Valid 
  @Schema(name = "webJourneyScrollToElement", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("webJourneyScrollToElement")
  public @Nullable WebJourneyScrollToElement getWebJourneyScrollToElement() {
    return webJourneyScrollToElement;
  }

  @JsonProperty("webJourneyScrollToElement")
  public void setWebJourneyScrollToElement(@Nullable WebJourneyScrollToElement webJourneyScrollToElement) {
    this.webJourneyScrollToElement = webJourneyScrollToElement;
  }

  public WebJourneyAction webJourneySelectOption(@Nullable WebJourneySelectOption webJourneySelectOption) {
    this.webJourneySelectOption = webJourneySelectOption;
    return this;
  }

  /**
   * Get webJourneySelectOption
   * @return webJourneySelectOption
   */
  @Valid 
  @Schema(name = "webJourneySelectOption", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("webJourneySelectOption")
  public @Nullable WebJourneySelectOption getWebJourneySelectOption() {
    return webJourneySelectOption;
  }

  @JsonProperty("webJourneySelectOption")
  public void setWebJourneySelectOption(@Nullable WebJourneySelectOption webJourneySelectOption) {
    this.webJourneySelectOption = webJourneySelectOption;
  }

  /**
   * Fluent counterpart of setJavascript, filling the field that is sent under the "javascript"
   * key.
   */
  public WebJourneyAction javascript(@Nullable WebJourneyJavascript javascript) {
    this.javascript = javascript;
    return this;
  }

  /**
   * Get javascript
   * @return javascript
   */
  @Valid 
  @Schema(name = "javascript", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("javascript")
  public @Nullable WebJourneyJavascript getJavascript() {
    return javascript;
  }

  @JsonProperty("javascript")
  public void setJavascript(@Nullable WebJourneyJavascript javascript) {
    this.javascript = javascript;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means an instance of any subclass never
    // equals a plain WebJourneyAction, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WebJourneyAction webJourneyAction = (WebJourneyAction) o;
    // Objects.equals treats two nulls as equal, so two fresh instances compare equal. Nested
    // payloads are compared through their own equals methods, so two payloads with the same
    // content count as equal only if their classes define equals that way.
    return Objects.equals(this.id, webJourneyAction.id) &&
        Objects.equals(this.sequence, webJourneyAction.sequence) &&
        Objects.equals(this.description, webJourneyAction.description) &&
        Objects.equals(this.alwaysRequired, webJourneyAction.alwaysRequired) &&
        Objects.equals(this.type, webJourneyAction.type) &&
        Objects.equals(this.webJourneyClickAction, webJourneyAction.webJourneyClickAction) &&
        Objects.equals(this.webJourneyDoubleClickAction, webJourneyAction.webJourneyDoubleClickAction) &&
        Objects.equals(this.webJourneyRightClickAction, webJourneyAction.webJourneyRightClickAction) &&
        Objects.equals(this.webJourneyTextInputAction, webJourneyAction.webJourneyTextInputAction) &&
        Objects.equals(this.webJourneyPasswordInputAction, webJourneyAction.webJourneyPasswordInputAction) &&
        Objects.equals(this.webJourneyChangeWindowByOrder, webJourneyAction.webJourneyChangeWindowByOrder) &&
        Objects.equals(this.webJourneyChangeWindowByTitle, webJourneyAction.webJourneyChangeWindowByTitle) &&
        Objects.equals(this.webJourneyNavigateToUrl, webJourneyAction.webJourneyNavigateToUrl) &&
        Objects.equals(this.webJourneyWait, webJourneyAction.webJourneyWait) &&
        Objects.equals(this.webJourneySelectIframeByOrder, webJourneyAction.webJourneySelectIframeByOrder) &&
        Objects.equals(this.webJourneySelectIframeByXpath, webJourneyAction.webJourneySelectIframeByXpath) &&
        Objects.equals(this.webJourneyScrollToElement, webJourneyAction.webJourneyScrollToElement) &&
        Objects.equals(this.webJourneySelectOption, webJourneyAction.webJourneySelectOption) &&
        Objects.equals(this.javascript, webJourneyAction.javascript);
  }

  @Override
  public int hashCode() {
    // Hashes the same nineteen fields that equals compares, so equal instances share a hash code.
    // Changing any field after the instance is in a HashSet, or is used as a HashMap key, changes
    // its hash and makes it hard to find again.
    return Objects.hash(id, sequence, description, alwaysRequired, type, webJourneyClickAction, webJourneyDoubleClickAction, webJourneyRightClickAction, webJourneyTextInputAction, webJourneyPasswordInputAction, webJourneyChangeWindowByOrder, webJourneyChangeWindowByTitle, webJourneyNavigateToUrl, webJourneyWait, webJourneySelectIframeByOrder, webJourneySelectIframeByXpath, webJourneyScrollToElement, webJourneySelectOption, javascript);
  }

  /**
   * Puts every field on its own line for logging and debugging; the output is not JSON, and
   * nothing in this class reads it back.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WebJourneyAction {\n");
    // Each value goes through toIndentedString, so null prints as the word null and a nested
    // object's multi-line text stays indented under its label.
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    sequence: ").append(toIndentedString(sequence)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    alwaysRequired: ").append(toIndentedString(alwaysRequired)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    webJourneyClickAction: ").append(toIndentedString(webJourneyClickAction)).append("\n");
    sb.append("    webJourneyDoubleClickAction: ").append(toIndentedString(webJourneyDoubleClickAction)).append("\n");
    sb.append("    webJourneyRightClickAction: ").append(toIndentedString(webJourneyRightClickAction)).append("\n");
    sb.append("    webJourneyTextInputAction: ").append(toIndentedString(webJourneyTextInputAction)).append("\n");
    sb.append("    webJourneyPasswordInputAction: ").append(toIndentedString(webJourneyPasswordInputAction)).append("\n");
    sb.append("    webJourneyChangeWindowByOrder: ").append(toIndentedString(webJourneyChangeWindowByOrder)).append("\n");
    sb.append("    webJourneyChangeWindowByTitle: ").append(toIndentedString(webJourneyChangeWindowByTitle)).append("\n");
    sb.append("    webJourneyNavigateToUrl: ").append(toIndentedString(webJourneyNavigateToUrl)).append("\n");
    sb.append("    webJourneyWait: ").append(toIndentedString(webJourneyWait)).append("\n");
    sb.append("    webJourneySelectIframeByOrder: ").append(toIndentedString(webJourneySelectIframeByOrder)).append("\n");
    sb.append("    webJourneySelectIframeByXpath: ").append(toIndentedString(webJourneySelectIframeByXpath)).append("\n");
    sb.append("    webJourneyScrollToElement: ").append(toIndentedString(webJourneyScrollToElement)).append("\n");
    sb.append("    webJourneySelectOption: ").append(toIndentedString(webJourneySelectOption)).append("\n");
    sb.append("    javascript: ").append(toIndentedString(javascript)).append("\n");
    // The closing brace has no leading spaces, so when this text is nested inside another model's
    // toString, the indenting done there lines it up with the parent's field labels.
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Adds four spaces after every newline, so the first line stays as it is. For example, the
    // nested text "class X {\n    a: 1\n}" becomes "class X {\n        a: 1\n    }", one level
    // deeper than this class's own labels. Only "\n" is replaced, so a lone "\r" is left
    // untouched.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
