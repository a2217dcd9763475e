/*
 * Answers messages mapped to /notifications by returning the failed dashboard group checks.
 * Spring's messaging support then broadcasts that list to every subscriber of
 * /topic/notifications.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.ServiceTier.InformationService;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.SendTo;
import org.springframework.stereotype.Controller;

@Controller
@Log4j2
public class NotificationsController 
{

    @Autowired
    InformationService infoService;


    /**
     * Handles messages sent to /notifications, replying to /topic/notifications subscribers with the failed dashboard group checks.
     * @return
     * @throws Exception 
     */
    @MessageMapping("/notifications")
    @SendTo("/topic/notifications")
    public List<CheckResultDTO> dashboardGroupFailures() throws Exception {
        // The argument 29 is fixed, so every reply uses it. Changing it changes the list sent to
        // all subscribers at once.
        return this.infoService.getDashboardGroupFailedChecks(29);
    }

    
}
