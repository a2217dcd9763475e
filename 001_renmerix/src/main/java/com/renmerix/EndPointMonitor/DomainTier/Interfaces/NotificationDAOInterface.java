package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;

import java.util.List;

/**
 * Interface for notification data access operations.
 */
public interface NotificationDAOInterface {
    /**
     * Get a notification by ID.
     * 
     * @param notificationId The notification ID
     * @return The notification DTO
     * @throws Exception when data access fails
     */
    NotificationDTO getById(Long notificationId) throws Exception;
    
    /**
     * Get check types associated with a notification.
     * 
     * @param notificationDTO The notification DTO
     * @return List of check types
     * @throws Exception when data access fails
     */
    List<CheckType> getNotificationCheckTypes(NotificationDTO notificationDTO) throws Exception;
    
    /**
     * Get notifications for a specific alert.
     * 
     * @param alertDTO The alert DTO
     * @return List of notification DTOs
     * @throws Exception when data access fails
     */
    List<NotificationDTO> getNotificationsForAlert(AlertDTO alertDTO) throws Exception;
    
    /**
     * Get notifications for a specific check.
     * 
     * @param checkDTO The check DTO
     * @return List of notification DTOs
     * @throws Exception when data access fails
     */
    List<NotificationDTO> getNotificationsForCheck(CheckDTO checkDTO) throws Exception;
    
    /**
     * Get notifications for a specific check group.
     * 
     * @param checkGroupDTO The check group DTO
     * @return List of notification DTOs
     * @throws Exception when data access fails
     */
    List<NotificationDTO> getNotificationsForCheckGroup(CheckGroupDTO checkGroupDTO) throws Exception;
    
    /**
     * Get notifications for a specific dashboard group.
     * 
     * @param dashboardGroupDTO The dashboard group DTO
     * @return List of notification DTOs
     * @throws Exception when data access fails
     */
    List<NotificationDTO> getNotificationsForDashboardGroup(DashboardGroupDTO dashboardGroupDTO) throws Exception;
    
    /**
     * Get notifications for a specific check type.
     * 
     * @param checkType The check type
     * @return List of notification DTOs
     * @throws Exception when data access fails
     */
    List<NotificationDTO> getNotificationsForCheckType(CheckType checkType) throws Exception;
    
    /**
     * Get notifications for a specific check host.
     * 
     * @param checkHostDTO The check host DTO
     * @return List of notification DTOs
     * @throws Exception when data access fails
     */
    List<NotificationDTO> getNotificationsForCheckHost(CheckHostDTO checkHostDTO) throws Exception;
    
    /**
     * Search for notifications using text query.
     * 
     * @param searchText The search text
     * @return List of notification DTOs
     * @throws Exception when data access fails
     */
    List<NotificationDTO> search(String searchText) throws Exception;
    
    /**
     * Create a new notification.
     * 
     * @param newNotification The notification to create
     * @throws Exception when data access fails
     */
    void create(NotificationDTO newNotification) throws Exception;
    
    /**
     * Update an existing notification.
     * 
     * @param existingNotification The notification to update
     * @throws Exception when data access fails
     */
    void update(NotificationDTO existingNotification) throws Exception;
    
    /**
     * Remove a notification.
     * 
     * @param notificationDTO The notification to remove
     * @throws Exception when data access fails
     */
    void remove(NotificationDTO notificationDTO) throws Exception;
}
