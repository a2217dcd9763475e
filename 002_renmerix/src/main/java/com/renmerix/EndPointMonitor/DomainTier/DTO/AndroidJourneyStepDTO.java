package com.renmerix.EndPointMonitor.DomainTier.DTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A step of an Android journey check, or a common step from the step library. A check's step that uses a
 * common step holds it in commonStep and takes its settings, checks and interactions from it.
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@ToString(callSuper = true)
public class AndroidJourneyStepDTO extends BaseDTO {
    // Step number within the check
    private Integer                         step;
    private String                          name;
    private String                          description;
    // Milliseconds to wait for the app before the step's checks
    private Integer                         waitTime;
    private AndroidJourneyStepDTO           commonStep;
    @Builder.Default
    private List<AndroidStepCheckDTO>       stepChecks = new ArrayList<>();
    @Builder.Default
    private List<AndroidStepInteractionDTO> interactions = new ArrayList<>();

    /**
     * @return true when this step uses a common step from the step library
     */
    public boolean isCommonStep() {
        return Objects.nonNull(commonStep);
    }

    /**
     * A copy of this step with the same id and settings. Its checks and interactions are new lists of unsaved
     * copies (no ids), so the copy can be changed or saved as a new step without touching this one.
     */
    @Override
    public AndroidJourneyStepDTO clone() {
        AndroidJourneyStepDTO copy = AndroidJourneyStepDTO.builder()
                .step(step)
                .name(name)
                .description(description)
                .waitTime(waitTime)
                .commonStep(commonStep)
                .build();
        copy.setId(getId());
        copy.setLastUpdateUserId(getLastUpdateUserId());
        copy.setLastUpdateUserName(getLastUpdateUserName());
        copy.setLastUpdateTime(getLastUpdateTime());

        stepChecks.forEach(stepCheck -> copy.getStepChecks().add(AndroidStepCheckDTO.builder()
                .description(stepCheck.getDescription())
                .type(stepCheck.getType())
                .expectedPageObject(ExpectedObjectDTO.copyOf(stepCheck.getExpectedPageObject()))
                .warningOnly(stepCheck.getWarningOnly())
                .build()));
        interactions.forEach(interaction -> copy.getInteractions().add(AndroidStepInteractionDTO.builder()
                .description(interaction.getDescription())
                .sequence(interaction.getSequence())
                .alwaysRequired(interaction.getAlwaysRequired())
                .action(interaction.getAction())
                .interactionObject(ExpectedObjectDTO.copyOf(interaction.getInteractionObject()))
                .inputText(interaction.getInputText())
                .inputPassword(interaction.getInputPassword())
                .waitTime(interaction.getWaitTime())
                .screenRotation(interaction.getScreenRotation())
                .swipeDirection(interaction.getSwipeDirection())
                .swipeLength(interaction.getSwipeLength())
                .swipeStartLocation(interaction.getSwipeStartLocation())
                .spinnerOptionIndex(interaction.getSpinnerOptionIndex())
                .spinnerOptionText(interaction.getSpinnerOptionText())
                .build()));
        return copy;
    }
}
