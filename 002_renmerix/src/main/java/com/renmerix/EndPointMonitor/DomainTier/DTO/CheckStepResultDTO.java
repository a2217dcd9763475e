/*
 * Collects the outcome of one web or Android journey step: a status that addFailureReasonAndStatus
 * only raises, failure messages grouped by status in insertion order, and the files, console logs
 * and network requests gathered during the step. Each public constructor ties the result to one
 * kind of step and starts it at OK, timed now, with empty collections. The builder leaves status,
 * timestamp and maintenanceMode null unless they are set.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The result of one step of a web or Android journey check.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CheckStepResultDTO {

    private Long id;

    private WebJourneyStepDTO webJourneyStep;

    private AndroidJourneyStepDTO androidJourneyStep;

    private Date timestamp;

    private CheckStatus status;

    @Builder.Default
    private Map<CheckStatus, List<String>> failureReasons = new LinkedHashMap<>();

    private Boolean maintenanceMode;

    @Builder.Default
    private List<FileDTO> resultFiles = new ArrayList<>();

    @Builder.Default
    private List<ConsoleLogDTO> consoleLogs = new ArrayList<>();

    @Builder.Default
    private List<WebPageNetworkRequestDTO> networkRequests = new ArrayList<>();

    public CheckStepResultDTO(WebJourneyStepDTO webJourneyStep, Boolean maintenanceMode) {
        this(maintenanceMode);
        this.webJourneyStep = webJourneyStep;
    }

    public CheckStepResultDTO(AndroidJourneyStepDTO androidJourneyStep, Boolean maintenanceMode) {
        this(maintenanceMode);
        this.androidJourneyStep = androidJourneyStep;
    }

    /**
     * This constructor is shared by both public constructors. It assigns every collection
     * explicitly because a hand-written constructor does not apply the builder's defaults, and
     * without this the add methods would hit null lists.
     */
    private CheckStepResultDTO(Boolean maintenanceMode) {
        this.maintenanceMode = maintenanceMode;
        this.timestamp = new Date();
        this.status = CheckStatus.OK;
        this.failureReasons = new LinkedHashMap<>();
        this.resultFiles = new ArrayList<>();
        this.consoleLogs = new ArrayList<>();
        this.networkRequests = new ArrayList<>();
    }

    /**
     * Adds a failure reason under the given status and raises the step's status to it if that is worse.
     */
    @JsonIgnore
    public void addFailureReasonAndStatus(CheckStatus status, String failureReason, Object... objects) {
        // Statuses are ranked by getIntegerValue, where a higher value is worse. A null status
        // argument throws NullPointerException here, whereas CheckResultDTO.updateStatus ignores
        // null. A lower-ranked status arriving after FAILED keeps FAILED, but its message is still
        // filed under its own status.
        if (this.status == null || this.status.getIntegerValue() < status.getIntegerValue()) {
            this.status = status;
        }
        if (failureReasons == null) {
            failureReasons = new LinkedHashMap<>();
        }
        // The reason is a String.format pattern, so a literal percent sign must be written %%. A
        // pattern that does not match its arguments throws an IllegalFormatException.
        failureReasons.computeIfAbsent(status, key -> new ArrayList<>()).add(String.format(failureReason, objects));
    }

    @JsonIgnore
    public Boolean isStatusFailed() {
        return CheckStatus.FAILED.equals(this.status);
    }

    @JsonIgnore
    public void addResultFile(FileDTO file) {
        // There is no null guard here, unlike failureReasons above. A list set to null through the
        // setter makes this call throw NullPointerException.
        resultFiles.add(file);
    }

    @JsonIgnore
    public void addConsoleLog(ConsoleLogDTO consoleLog) {
        consoleLogs.add(consoleLog);
    }
}
