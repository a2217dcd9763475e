package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Data;
import lombok.experimental.SuperBuilder;

/**
 * The result of one run of a check.
 * <p>
 * Its status is its own: the check keeps its previous status (the callers compare the two) until
 * {@link #mergeCheck(CheckDTO)} brings the check up to date with the result.
 */
@Data
@SuperBuilder
public class CheckResultDTO {

    private Long id;

    private CheckDTO check;

    @Builder.Default
    private CheckStatus checkStatus = CheckStatus.OK;

    private Integer responseCode;

    private Long responseTime;

    private Boolean bodyFound;

    private String address;

    private String version;

    private Integer queueDepth;

    private Integer daysRemaining;

    @Builder.Default
    private Map<CheckStatus, List<String>> failureReasons = new LinkedHashMap<>();

    private Date checkTime;

    private Boolean maintenanceMode;

    private String lastUrl;

    public CheckResultDTO() {
        this.checkStatus = CheckStatus.OK;
        this.failureReasons = new LinkedHashMap<>();
    }

    public CheckResultDTO(Long id, CheckStatus checkStatus, Integer responseCode, Long responseTime, Boolean bodyFound,
            String address, String version, Integer queueDepth, Map<CheckStatus, List<String>> failureReasons,
            Date checkTime, Boolean maintenanceMode) {
        this.id = id;
        this.checkStatus = checkStatus;
        this.responseCode = responseCode;
        this.responseTime = responseTime;
        this.bodyFound = bodyFound;
        this.address = address;
        this.version = version;
        this.queueDepth = queueDepth;
        this.failureReasons = failureReasons;
        this.checkTime = checkTime;
        this.maintenanceMode = maintenanceMode;
    }

    /**
     * Starts the result of a run of the given check: status OK, timed now, not in maintenance.
     *
     * @param check The check being run
     */
    public CheckResultDTO(CheckDTO check) {
        this.check = check;
        this.checkStatus = CheckStatus.OK;
        this.failureReasons = new LinkedHashMap<>();
        this.checkTime = new Date();
        this.maintenanceMode = false;
    }

    /**
     * Raises the status of this result to the given status if that is worse than the
     * current one.
     *
     * @param status The status
     */
    @JsonIgnore
    public void updateStatus(CheckStatus status) {
        if (status == null) {
            return;
        }
        if (this.checkStatus == null || this.checkStatus.getIntegerValue() < status.getIntegerValue()) {
            this.checkStatus = status;
        }
    }

    /**
     * Adds a failure reason under the given status and raises the result's status to it.
     *
     * @param status        The status the failure gives
     * @param failureReason The reason, a format string
     * @param objects       The arguments of the format string
     */
    @JsonIgnore
    public void addFailureReasonAndStatus(CheckStatus status, String failureReason, Object... objects) {
        updateStatus(status);
        if (failureReasons == null) {
            failureReasons = new LinkedHashMap<>();
        }
        failureReasons.computeIfAbsent(status, key -> new ArrayList<>()).add(String.format(failureReason, objects));
    }

    /**
     * @return Every failure reason, one a line, each preceded by its status
     */
    @JsonIgnore
    public String getConsolidatedFailureReasons() {
        return consolidateFailureReasons(failureReasons);
    }

    @JsonIgnore
    public Boolean isCheckStatusFailed() {
        return CheckStatus.FAILED.equals(this.checkStatus);
    }

    /**
     * Makes the given check this result's check, brought up to date with this result: its last check time,
     * status and last response and, when the result is not OK, its last failure message.
     *
     * @param check The check that this result belongs to
     */
    @JsonIgnore
    public void mergeCheck(CheckDTO check) {
        this.check = check;
        if (check == null) {
            return;
        }
        if (checkTime != null) {
            check.setLastCheckTimestamp(checkTime);
        }
        if (checkStatus != null) {
            check.setCheckStatus(checkStatus);
            check.setLastResponse(checkStatus.name());
            if (!CheckStatus.OK.equals(checkStatus)) {
                check.setLastFailureMessage(getConsolidatedFailureReasons());
            }
        }
    }

    static String consolidateFailureReasons(Map<CheckStatus, List<String>> reasons) {
        StringBuilder message = new StringBuilder();
        if (reasons != null) {
            for (Map.Entry<CheckStatus, List<String>> failureReason : reasons.entrySet()) {
                for (String failureMessage : failureReason.getValue()) {
                    message.append(String.format("(%s) %s \n", failureReason.getKey().getNoun(), failureMessage));
                }
            }
        }
        return message.toString();
    }
}
