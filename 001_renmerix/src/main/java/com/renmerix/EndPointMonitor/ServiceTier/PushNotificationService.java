/*
 * Every 30 seconds this forwards push notifications newer than lastCheckTime to the
 * "/topic/notifications/alerts" WebSocket topic, then moves lastCheckTime to the newest timestamp
 * sent. Agents and setup mode skip the run.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PushNotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.PushNotificationsDAO;

import java.util.Date;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableAsync
@Log4j2
public class PushNotificationService {
    
    /**
     * Starts at construction time, so notifications stored before startup are never pushed.
     */
    Date lastCheckTime = new Date();

    SimpMessagingTemplate webSocketTemplate;
    
    @Autowired PushNotificationsDAO notificationDao;
    
    @Autowired
    public PushNotificationService(SimpMessagingTemplate webSocketTemplate) {
        // The template is kept only on non-agent instances; the scheduled method returns early on
        // agents, so the unset template is not used there.
        if(!ApplicationConfiguration.isAgent) {
            this.webSocketTemplate = webSocketTemplate;
        }
    }

    @Scheduled(fixedRate=30000L)
    public void updateFailedCheckNotifications() throws Exception
    {
        if(ApplicationConfiguration.isSetupEnabled() || ApplicationConfiguration.isAgent) {
            return;
        }

        List<PushNotificationDTO> notifications = notificationDao.getNotificationsAfterTime(lastCheckTime);

        notifications.forEach((notification) -> {
            webSocketTemplate.convertAndSend("/topic/notifications/alerts", notification);
            // Moves only forward. For example, timestamps 10:01 and 10:00 leave lastCheckTime at
            // 10:01 whatever their order.
            if(lastCheckTime.before(notification.getTimestamp()))
                lastCheckTime = notification.getTimestamp();
        });
    }    

}
