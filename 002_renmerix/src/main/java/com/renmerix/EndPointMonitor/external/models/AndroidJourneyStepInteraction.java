/*
 * Holds one step of an Android journey check as a mutable bean that Jackson maps to and from JSON
 * through the @JsonProperty getters and setters. A step has an order number, a description, an
 * action kind from ActionEnum, a flag for whether it is required, and nullable detail objects for
 * particular action kinds. Each fluent method sets one field and returns this for chaining, while
 * the plain setter sets the same field for Jackson. Bean Validation reads @NotNull on the
 * sequence, description and action getters, and @Valid on the detail getters carries validation
 * into those objects. equals, hashCode and toString all cover the same twelve fields.
 */
package com.renmerix.EndPointMonitor.external.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Defines an interaction to make as part of an Android Journey check.
 */

@Schema(name = "androidJourneyStepInteraction", description = "Defines an interaction to make ar part of an Android Journey check.")
@JsonTypeName("androidJourneyStepInteraction")

public class AndroidJourneyStepInteraction {

  @Nullable
  private Integer id;

  private Integer sequence;

  private String description;

  /**
   * The action to take.
   */
  public enum ActionEnum {
    /**
     * Each constant's string value equals its Java name, so the JSON text and the enum name match
     * exactly. Seven actions have a matching detail field in this class: CLICK, INPUT_TEXT,
     * INPUT_PASSWORD, ROTATE_DISPLAY, SELECT_SPINNER_OPTION, SWIPE and WAIT. SAVE_SCREEN_SOURCE,
     * SCROLL_TO_ELEMENT and SCREENSHOT have none.
     */
    CLICK("CLICK"),
    
    INPUT_TEXT("INPUT_TEXT"),
    
    INPUT_PASSWORD("INPUT_PASSWORD"),
    
    ROTATE_DISPLAY("ROTATE_DISPLAY"),
    
    SAVE_SCREEN_SOURCE("SAVE_SCREEN_SOURCE"),
    
    SCROLL_TO_ELEMENT("SCROLL_TO_ELEMENT"),
    
    SELECT_SPINNER_OPTION("SELECT_SPINNER_OPTION"),
    
    SWIPE("SWIPE"),
    
    SCREENSHOT("SCREENSHOT"),
    
    WAIT("WAIT");

    /**
     * The wire form of the constant. getValue, toString and fromValue all read it, so changing one
     * string changes both what is written and what is accepted.
     */
    private final String value;

    ActionEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Jackson calls this factory to turn a JSON string into a constant. It scans values() in
     * declaration order and compares with case-sensitive equals. "WAIT" returns WAIT, while "wait"
     * matches nothing and reaches the throw.
     */
    @JsonCreator
    public static ActionEnum fromValue(String value) {
      for (ActionEnum b : ActionEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      // Also reached for a null argument, because b.value.equals(null) is false for every
      // constant. The message then reads Unexpected value 'null'.
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
  }

  private ActionEnum action;

  /**
   * Starts as true in both constructors. JSON that omits alwaysRequired therefore leaves it true,
   * but an explicit null in the JSON goes through the setter and stores null.
   */
  private Boolean alwaysRequired = true;

  /**
   * At most one of these detail objects is meant to go with the chosen action. The class itself
   * neither checks nor clears them when action changes, so any combination can be stored and is
   * serialized as given.
   */
  @Nullable
  private AndroidClickAction androidClickAction;

  @Nullable
  private AndroidInputTextAction androidInputTextAction;

  @Nullable
  private AndroidInputPasswordAction androidInputPasswordAction;

  @Nullable
  private AndroidRotateDisplayAction androidRotateDisplayAction;

  @Nullable
  private AndroidSelectSpinnerOptionAction androidSelectSpinnerOptionAction;

  @Nullable
  private AndroidSwipeAction androidSwipeAction;

  @Nullable
  private AndroidWaitAction androidWaitAction;

  public AndroidJourneyStepInteraction() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public AndroidJourneyStepInteraction(Integer sequence, String description, ActionEnum action) {
    // Stores the three required values as given without null checks. id and every detail object
    // stay null, and alwaysRequired stays true.
    this.sequence = sequence;
    this.description = description;
    this.action = action;
  }

  /**
   * A typical chain is new AndroidJourneyStepInteraction(1, "Tap login",
   * ActionEnum.CLICK).androidClickAction(click).alwaysRequired(false), where each call mutates the
   * same instance and returns it.
   */
  public AndroidJourneyStepInteraction id(@Nullable Integer id) {
    this.id = id;
    return this;
  }

  /**
   * Generated id for this interaction. Read only.
   * @return id
   */
  
  @Schema(name = "id", accessMode = Schema.AccessMode.READ_ONLY, description = "Generated id for this interaction. Read only.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("id")
  @Nullable
  public Integer getId() {
    return id;
  }

  /**
   * Annotated separately from the getter so that Jackson binds both directions to the JSON name
   * id.
   */
  @JsonProperty("id")
  public void setId(@Nullable Integer id) {
    this.id = id;
  }

  public AndroidJourneyStepInteraction sequence(Integer sequence) {
    this.sequence = sequence;
    return this;
  }

  /**
   * The order in which to run each interaction, working in lowest number to highest.
   * @return sequence
   */
  @NotNull 
  @Schema(name = "sequence", description = "The order in which to run each interaction, working in lowest number to highest.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("sequence")
  public Integer getSequence() {
    return sequence;
  }

  @JsonProperty("sequence")
  public void setSequence(Integer sequence) {
    this.sequence = sequence;
  }

  public AndroidJourneyStepInteraction description(String description) {
    this.description = description;
    return this;
  }

  /**
   * A description to describe the action being taken. This is used as parts of alerts and reporting.
   * @return description
   */
  @NotNull 
  @Schema(name = "description", description = "A description to describe the action being taken. This is used as parts of alerts and reporting.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("description")
  public String getDescription() {
    return description;
  }

  @JsonProperty("description")
  public void setDescription(String description) {
    this.description = description;
  }

  public AndroidJourneyStepInteraction action(ActionEnum action) {
    this.action = action;
    return this;
  }

  /**
   * The action to take.
   * @return action
   */
  @NotNull 
  @Schema(name = "action", description = "The action to take.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("action")
  public ActionEnum getAction() {
    return action;
  }

  @JsonProperty("action")
  public void setAction(ActionEnum action) {
    this.action = action;
  }

  /**
   * Accepts null, which getAlwaysRequired then returns as is, so callers reading the flag must
   * handle a null Boolean rather than rely on the default.
   */
  public AndroidJourneyStepInteraction alwaysRequired(Boolean alwaysRequired) {
    this.alwaysRequired = alwaysRequired;
    return this;
  }

  /**
   * If set to false, the action is deemed optional, so the check will attempt to perform it, but if it fails, the check will continue as normal.
   * @return alwaysRequired
   */
  
  @Schema(name = "alwaysRequired", description = "If set to false, the action is deemed optional, so the check will attempt to perform it, but if it fails, the check will continue as normal.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("alwaysRequired")
  public Boolean getAlwaysRequired() {
    return alwaysRequired;
  }

  @JsonProperty("alwaysRequired")
  public void setAlwaysRequired(Boolean alwaysRequired) {
    this.alwaysRequired = alwaysRequired;
  }

  /**
   * Each detail setter below follows the same pattern. Passing null clears the stored object, and
   * nothing else on the step changes.
   */
  public AndroidJourneyStepInteraction androidClickAction(@Nullable AndroidClickAction androidClickAction) {
    this.androidClickAction = androidClickAction;
    return this;
  }

  /**
   * Get androidClickAction
   * @return androidClickAction
   */
  @Valid 
  @Schema(name = "androidClickAction", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("androidClickAction")
  @Nullable
  public AndroidClickAction getAndroidClickAction() {
    return androidClickAction;
  }

  @JsonProperty("androidClickAction")
  public void setAndroidClickAction(@Nullable AndroidClickAction androidClickAction) {
    this.androidClickAction = androidClickAction;
  }

  public AndroidJourneyStepInteraction androidInputTextAction(@Nullable AndroidInputTextAction androidInputTextAction) {
    this.androidInputTextAction = androidInputTextAction;
    return this;
  }

  /**
   * Get androidInputTextAction
   * @return androidInputTextAction
   */
  @Valid 
  @Schema(name = "androidInputTextAction", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("androidInputTextAction")
  @Nullable
  public AndroidInputTextAction getAndroidInputTextAction() {
    return androidInputTextAction;
  }

  @JsonProperty("androidInputTextAction")
  public void setAndroidInputTextAction(@Nullable AndroidInputTextAction androidInputTextAction) {
    this.androidInputTextAction = androidInputTextAction;
  }

  public AndroidJourneyStepInteraction androidInputPasswordAction(@Nullable AndroidInputPasswordAction androidInputPasswordAction) {
    this.androidInputPasswordAction = androidInputPasswordAction;
    return this;
  }

  /**
   * Get androidInputPasswordAction
   * @return androidInputPasswordAction
   */
  @Valid 
  @Schema(name = "androidInputPasswordAction", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("androidInputPasswordAction")
  @Nullable
  public AndroidInputPasswordAction getAndroidInputPasswordAction() {
    return androidInputPasswordAction;
  }

  @JsonProperty("androidInputPasswordAction")
  public void setAndroidInputPasswordAction(@Nullable AndroidInputPasswordAction androidInputPasswordAction) {
    this.androidInputPasswordAction = androidInputPasswordAction;
  }

  public AndroidJourneyStepInteraction androidRotateDisplayAction(@Nullable AndroidRotateDisplayAction androidRotateDisplayAction) {
    this.androidRotateDisplayAction = androidRotateDisplayAction;
    return this;
  }

  /**
   * Get androidRotateDisplayAction
   * @return androidRotateDisplayAction
   */
  @Valid 
  @Schema(name = "androidRotateDisplayAction", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("androidRotateDisplayAction")
  @Nullable
  public AndroidRotateDisplayAction getAndroidRotateDisplayAction() {
    return androidRotateDisplayAction;
  }

  @JsonProperty("androidRotateDisplayAction")
  public void setAndroidRotateDisplayAction(@Nullable AndroidRotateDisplayAction androidRotateDisplayAction) {
    this.androidRotateDisplayAction = androidRotateDisplayAction;
  }

  public AndroidJourneyStepInteraction androidSelectSpinnerOptionAction(@Nullable AndroidSelectSpinnerOptionAction androidSelectSpinnerOptionAction) {
    this.androidSelectSpinnerOptionAction = androidSelectSpinnerOptionAction;
    return this;
  }

  /**
   * Get androidSelectSpinnerOptionAction
   * @return androidSelectSpinnerOptionAction
   */
  @Valid 
  @Schema(name = "androidSelectSpinnerOptionAction", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("androidSelectSpinnerOptionAction")
  @Nullable
  public AndroidSelectSpinnerOptionAction getAndroidSelectSpinnerOptionAction() {
    return androidSelectSpinnerOptionAction;
  }

  @JsonProperty("androidSelectSpinnerOptionAction")
  public void setAndroidSelectSpinnerOptionAction(@Nullable AndroidSelectSpinnerOptionAction androidSelectSpinnerOptionAction) {
    this.androidSelectSpinnerOptionAction = androidSelectSpinnerOptionAction;
  }

  public AndroidJourneyStepInteraction androidSwipeAction(@Nullable AndroidSwipeAction androidSwipeAction) {
    this.androidSwipeAction = androidSwipeAction;
    return this;
  }

  /**
   * Get androidSwipeAction
   * @return androidSwipeAction
   */
  @Valid 
  @Schema(name = "androidSwipeAction", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("androidSwipeAction")
  @Nullable
  public AndroidSwipeAction getAndroidSwipeAction() {
    return androidSwipeAction;
  }

  @JsonProperty("androidSwipeAction")
  public void setAndroidSwipeAction(@Nullable AndroidSwipeAction androidSwipeAction) {
    this.androidSwipeAction = androidSwipeAction;
  }

  public AndroidJourneyStepInteraction androidWaitAction(@Nullable AndroidWaitAction androidWaitAction) {
    this.androidWaitAction = androidWaitAction;
    return this;
  }

  /**
   * Get androidWaitAction
   * @return androidWaitAction
   */
  @Valid 
  @Schema(name = "androidWaitAction", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("androidWaitAction")
  @Nullable
  public AndroidWaitAction getAndroidWaitAction() {
    return androidWaitAction;
  }

  @JsonProperty("androidWaitAction")
  public void setAndroidWaitAction(@Nullable AndroidWaitAction androidWaitAction) {
    this.androidWaitAction = androidWaitAction;
  }

  /**
   * The getClass comparison means a subclass instance is never equal to a plain instance, even
   * with identical fields.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AndroidJourneyStepInteraction androidJourneyStepInteraction = (AndroidJourneyStepInteraction) o;
    // Objects.equals makes each comparison null-safe: two null ids match, and a null field against
    // a non-null one does not. Nested detail objects are compared through their own equals.
    return Objects.equals(this.id, androidJourneyStepInteraction.id) &&
        Objects.equals(this.sequence, androidJourneyStepInteraction.sequence) &&
        Objects.equals(this.description, androidJourneyStepInteraction.description) &&
        Objects.equals(this.action, androidJourneyStepInteraction.action) &&
        Objects.equals(this.alwaysRequired, androidJourneyStepInteraction.alwaysRequired) &&
        Objects.equals(this.androidClickAction, androidJourneyStepInteraction.androidClickAction) &&
        Objects.equals(this.androidInputTextAction, androidJourneyStepInteraction.androidInputTextAction) &&
        Objects.equals(this.androidInputPasswordAction, androidJourneyStepInteraction.androidInputPasswordAction) &&
        Objects.equals(this.androidRotateDisplayAction, androidJourneyStepInteraction.androidRotateDisplayAction) &&
        Objects.equals(this.androidSelectSpinnerOptionAction, androidJourneyStepInteraction.androidSelectSpinnerOptionAction) &&
        Objects.equals(this.androidSwipeAction, androidJourneyStepInteraction.androidSwipeAction) &&
        Objects.equals(this.androidWaitAction, androidJourneyStepInteraction.androidWaitAction);
  }

  @Override
  public int hashCode() {
    // Hashes the same twelve fields that equals compares, so equal steps get equal hashes. All
    // fields are mutable, so a step changed after being used as a HashMap key or HashSet member is
    // no longer found there.
    return Objects.hash(id, sequence, description, action, alwaysRequired, androidClickAction, androidInputTextAction, androidInputPasswordAction, androidRotateDisplayAction, androidSelectSpinnerOptionAction, androidSwipeAction, androidWaitAction);
  }

  @Override
  public String toString() {
    // Builds one line per field, each indented by four spaces. Nested detail objects, whose own
    // toString spans several lines, are pushed one level deeper by toIndentedString.
    StringBuilder sb = new StringBuilder();
    sb.append("class AndroidJourneyStepInteraction {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    sequence: ").append(toIndentedString(sequence)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    action: ").append(toIndentedString(action)).append("\n");
    sb.append("    alwaysRequired: ").append(toIndentedString(alwaysRequired)).append("\n");
    sb.append("    androidClickAction: ").append(toIndentedString(androidClickAction)).append("\n");
    sb.append("    androidInputTextAction: ").append(toIndentedString(androidInputTextAction)).append("\n");
    sb.append("    androidInputPasswordAction: ").append(toIndentedString(androidInputPasswordAction)).append("\n");
    sb.append("    androidRotateDisplayAction: ").append(toIndentedString(androidRotateDisplayAction)).append("\n");
    sb.append("    androidSelectSpinnerOptionAction: ").append(toIndentedString(androidSelectSpinnerOptionAction)).append("\n");
    sb.append("    androidSwipeAction: ").append(toIndentedString(androidSwipeAction)).append("\n");
    sb.append("    androidWaitAction: ").append(toIndentedString(androidWaitAction)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Null prints as the text null. Otherwise every newline gains four spaces. For example, "class
    // AndroidWaitAction {\n    x: 1\n}" becomes "class AndroidWaitAction {\n        x: 1\n    }",
    // so the inner field sits at eight spaces and the closing brace at four. The first line is
    // left alone because it follows the label on the same line.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
