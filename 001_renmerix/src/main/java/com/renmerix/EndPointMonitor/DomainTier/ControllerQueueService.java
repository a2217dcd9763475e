/*
 * Every five seconds, takes journey check results from a shared static queue and sends each one to
 * the controller, followed by every result file of each of its steps. A result whose send or file
 * upload throws is logged and appended to the tail of the queue, so it is retried on a later run.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.FileDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.JourneyCheckResultDTO;

import java.util.LinkedList;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class ControllerQueueService {
    /**
     * Static and shared with whatever code enqueues results. The scheduled method treats it as a
     * FIFO, taking items from the head with pop and putting failed results back at the tail.
     */
    public static LinkedList<JourneyCheckResultDTO> journeyCheckResults = new LinkedList<>();

    @Autowired
    ControllerRequests controller;

    @Scheduled(fixedRate = 5000)
    public void publishResults() {
        log.debug("Journey Check Results queue size: {}", journeyCheckResults.size());
        // The loop is bounded by the size taken before it starts, so a result re-added after a
        // failure is not retried in the same run. For example, with three results queued and the
        // first one failing, that result goes back to the tail and the loop still stops after
        // three pops.
        int pending = journeyCheckResults.size();
        for (int i = 0; i < pending && !journeyCheckResults.isEmpty(); i++) {
            JourneyCheckResultDTO result = journeyCheckResults.pop();
            try {
                controller.sendJourneyCheckResult(result);

                for(CheckStepResultDTO stepResult : result.getStepResults()) {
                    for (FileDTO file : stepResult.getResultFiles()) {
                        controller.sendCheckResultFile(file);
                    }
                }
            } catch (Exception e) {
                log.error("The following error occurred when publishing web journey result: {}", e.getMessage(), e);
                // The whole result is requeued, so the next attempt resends the journey result and
                // every one of its files. That includes files that were already uploaded before
                // the failure.
                journeyCheckResults.add(result);
            }
        }
    }
}
