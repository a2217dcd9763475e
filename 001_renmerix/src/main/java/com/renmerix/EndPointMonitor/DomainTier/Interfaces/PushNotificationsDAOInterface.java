/*
 * Declares creating a push notification from a CheckResultDTO and its CheckDTO, and reading
 * PushNotificationDTO entries after a time stamp; both may throw Exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PushNotificationDTO;

import java.util.Date;
import java.util.List;

public interface PushNotificationsDAOInterface {
    void createNotification(CheckResultDTO theCheckResult, CheckDTO theCheck) throws Exception;
    List<PushNotificationDTO> getNotificationsAfterTime(Date timeStamp) throws Exception;
}
