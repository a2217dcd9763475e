/*
 * Declares NotificationDTO storage. It covers lookup by Long id and the CheckType values of one
 * notification. It also covers lookup of the notifications linked to an alert, a check, a check
 * group, a dashboard group, a CheckType or a check host. A free-text search and create, update and
 * remove complete it. Every method declares throws Exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;

import java.util.List;

public interface NotificationDAOInterface {
    NotificationDTO getById(Long notificationId) throws Exception;
    /**
     * Goes from one notification to its CheckType list, the opposite direction of
     * getNotificationsForCheckType.
     */
    List<CheckType> getNotificationCheckTypes(NotificationDTO notification) throws Exception;
    List<NotificationDTO> getNotificationsForAlert(AlertDTO alert) throws Exception;
    List<NotificationDTO> getNotificationsForCheck(CheckDTO check) throws Exception;
    List<NotificationDTO> getNotificationsForCheckGroup(CheckGroupDTO checkGroup) throws Exception;
    List<NotificationDTO> getNotificationsForDashboardGroup(DashboardGroupDTO dashboardGroup) throws Exception;
    List<NotificationDTO> getNotificationsForCheckType(CheckType checkType) throws Exception;
    List<NotificationDTO> getNotificationsForCheckHost(CheckHostDTO checkHost) throws Exception;
    List<NotificationDTO> search(String searchText) throws Exception;
    /**
     * create returns void, so unlike the create methods in several other interfaces here it hands
     * no DTO back to the caller.
     */
    void create(NotificationDTO notification) throws Exception;
    void update(NotificationDTO notification) throws Exception;
    void remove(NotificationDTO notification) throws Exception;
}
