/*
 * Carries the outcome of one web journey check: the common result fields held by CheckResultDTO,
 * plus the network requests seen (keyed by string) and the per-step results in list order.
 * Instances are built from the full field list, copied from an existing CheckResultDTO, or started
 * from a CheckDTO.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class WebJourneyCheckResultDTO extends CheckResultDTO {

    private Map<String, WebPageNetworkRequestDTO> networkRequests;

    private List<WebJourneyStepResultDTO> stepResults;

    public WebJourneyCheckResultDTO(
            Long id, CheckStatus checkStatus, Integer responseCode, Long time, Boolean bodyFound,
            String address, String version, Integer queueDepth,
            Map<CheckStatus, List<String>> failureReasons, Date checkTime, Boolean maintenanceMode,
            Map<String, WebPageNetworkRequestDTO> networkRequests,
            List<WebJourneyStepResultDTO> stepResults
    ) {
        super(id, checkStatus, responseCode, time, bodyFound, address, version, queueDepth, failureReasons, checkTime, maintenanceMode);
        this.networkRequests = networkRequests;
        this.stepResults = stepResults;
    }

    /**
     * Copies only the base fields, so networkRequests and stepResults stay null until their
     * setters are called.
     */
    public WebJourneyCheckResultDTO(CheckResultDTO checkResult) {
        super(checkResult.getId(),
                checkResult.getCheckStatus(),
                checkResult.getResponseCode(),
                checkResult.getResponseTime(),
                checkResult.getBodyFound(),
                checkResult.getAddress(),
                checkResult.getVersion(),
                checkResult.getQueueDepth(),
                checkResult.getFailureReasons(),
                checkResult.getCheckTime(),
                checkResult.getMaintenanceMode());
    }

    /**
     * After the base constructor binds the check, the check's last response is set to the OK name,
     * so it reads as OK from the moment this result is created.
     */
    public WebJourneyCheckResultDTO(CheckDTO check) {
        super(check);
        getCheck().setLastResponse(CheckStatus.OK.name());
    }

    /**
     * Leaves networkRequests and stepResults null.
     */
    public WebJourneyCheckResultDTO() {

    }

    public Map<String, WebPageNetworkRequestDTO> getNetworkRequests() {
        return networkRequests;
    }

    public void setNetworkRequests(Map<String, WebPageNetworkRequestDTO> networkRequests) {
        this.networkRequests = networkRequests;
    }

    public List<WebJourneyStepResultDTO> getStepResults() {
        return stepResults;
    }

    public void setStepResults(List<WebJourneyStepResultDTO> stepResults) {
        this.stepResults = stepResults;
    }
}
