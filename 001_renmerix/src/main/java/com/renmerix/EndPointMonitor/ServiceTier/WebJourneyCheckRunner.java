/*
 * Spring service holding shared state for web journey checks: a normal and a priority queue of
 * checks, a count of running checks, and the injected website check service.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Service;

@Service
@EnableAsync
public class WebJourneyCheckRunner {

    private static final Logger log = LogManager.getLogger(WebJourneyCheckRunner.class);

    /**
     * Static, so every user of the class shares one queue whatever bean instance it reaches.
     */
    public static LinkedList<CheckDTO> webJourneyCheckQueue = new LinkedList<>();

    public static LinkedList<CheckDTO> webJourneyCheckPriorityQueue = new LinkedList<>();

    public static Integer totalRunningWebJourneyChecks = 0;

    @Autowired
    WebsiteCheckService webCheckService;
}
