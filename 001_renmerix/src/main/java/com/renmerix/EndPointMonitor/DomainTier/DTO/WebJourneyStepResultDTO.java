/*
 * Records the outcome of one step of a web journey: its status, failure messages grouped by
 * status, and the files, console logs and network requests captured for it. The status only moves
 * upward through updateStatus. addFailureReasonAndStatus both escalates the status and files the
 * formatted message under it, and getConsolidatedFailureReasons later flattens those messages into
 * one text.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Getter
@Setter
@SuperBuilder
public class WebJourneyStepResultDTO {

    private Long id;

    private WebJourneyStepDTO webJourneyStep;

    private Date timestamp;

    private CheckStatus status;

    private Map<CheckStatus, List<String>> failureReasons = new LinkedHashMap<>();

    private Boolean maintenanceMode;

    private List<FileDTO> resultFiles = new ArrayList<>();

    private List<ConsoleLogDTO> consoleLogs = new ArrayList<>();

    private List<WebPageNetworkRequestDTO> networkRequests = new ArrayList<>();

    /**
     * Takes failureReasons as given, possibly null, while resultFiles and consoleLogs keep their
     * empty lists.
     */
    public WebJourneyStepResultDTO(Long id, WebJourneyStepDTO webJourneyStep, Date timestamp, CheckStatus status,
            Map<CheckStatus, List<String>> failureReasons, Boolean maintenanceMode,
            List<WebPageNetworkRequestDTO> networkRequests) {
        this.id = id;
        this.webJourneyStep = webJourneyStep;
        this.timestamp = timestamp;
        this.status = status;
        this.failureReasons = failureReasons;
        this.maintenanceMode = maintenanceMode;
        this.networkRequests = networkRequests;
    }

    public WebJourneyStepResultDTO() {

    }

    /**
     * Starts the step at OK with the current time, giving updateStatus a non-null status to
     * compare against.
     */
    public WebJourneyStepResultDTO(WebJourneyStepDTO webJourneyStep, Boolean maintenanceMode) {
        this.webJourneyStep = webJourneyStep;
        this.maintenanceMode = maintenanceMode;
        this.timestamp = new Date();
        this.status = CheckStatus.OK;
    }

    @JsonIgnore
    public void updateStatus(CheckStatus checkStatus) {
        // Compares ranks from getIntegerValue and replaces the status only with a higher one, so a
        // lower or equal status arriving after a failure is ignored; status must already be set.
        if (this.status.getIntegerValue() < checkStatus.getIntegerValue())
            this.status = checkStatus;
    }

    @JsonIgnore
    public void addFailureReasonAndStatus(CheckStatus status, String failureReason, Object... objects) {
        updateStatus(status);
        if (failureReasons == null)
            failureReasons = new LinkedHashMap<>();
        if (!failureReasons.containsKey(status))
            failureReasons.put(status, new ArrayList<>());
        // For example, (WARNING, "took %d ms", 900) appends "took 900 ms" to the WARNING list,
        // creating that list on first use.
        failureReasons.get(status).add(String.format(failureReason, objects));
    }

    @JsonIgnore
    public String getConsolidatedFailureReasons() {
        String message = "";
        for (var failureReason : getFailureReasons().entrySet()) {
            for (var failureMessage : failureReason.getValue()) {
                // Each message becomes a line of the form "(noun) message" in status insertion
                // order; with no reasons the result is the empty string.
                message = message.concat(String.format("(%s) %s \n", failureReason.getKey().getNoun(), failureMessage));
            }
        }
        return message;
    }

    @JsonIgnore
    public Boolean isStatusWarning() {
        return this.status.equals(CheckStatus.WARNING);
    }

    @JsonIgnore
    public Boolean isStatusFailed() {
        return this.status.equals(CheckStatus.FAILED);
    }

    @JsonIgnore
    public Boolean isStatusOk() {
        return this.status.equals(CheckStatus.OK);
    }

    @JsonIgnore
    public void addResultFile(FileDTO file) {
        if (resultFiles == null)
            resultFiles = new ArrayList<>();
        resultFiles.add(file);
    }

    @JsonIgnore
    public void addConsoleLog(ConsoleLogDTO consoleLog) {
        if (consoleLogs == null)
            consoleLogs = new ArrayList<>();
        consoleLogs.add(consoleLog);
    }
}
