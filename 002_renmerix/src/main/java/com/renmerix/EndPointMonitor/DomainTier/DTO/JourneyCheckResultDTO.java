package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The result of a run of a web or Android journey check: a check result with the results of its steps.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class JourneyCheckResultDTO extends CheckResultDTO {

    private List<CheckStepResultDTO> stepResults = new ArrayList<>();

    public JourneyCheckResultDTO() {
        super();
    }

    public JourneyCheckResultDTO(CheckDTO check) {
        super(check);
    }

    /**
     * Takes a finished step's status into the journey's status (a step's failure reasons stay with the step).
     *
     * @param stepResult The step result, one of this journey's step results
     */
    @JsonIgnore
    public void mergeCheckStepResult(CheckStepResultDTO stepResult) {
        updateStatus(stepResult.getStatus());
    }

    /**
     * @return The journey's own failure reasons followed by those of its steps, one a line
     */
    @Override
    @JsonIgnore
    public String getConsolidatedFailureReasons() {
        StringBuilder message = new StringBuilder(super.getConsolidatedFailureReasons());
        if (stepResults != null) {
            for (CheckStepResultDTO stepResult : stepResults) {
                message.append(consolidateFailureReasons(stepResult.getFailureReasons()));
            }
        }
        return message.toString();
    }
}
