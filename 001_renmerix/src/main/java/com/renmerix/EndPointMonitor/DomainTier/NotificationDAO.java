/*
 * Registers a Spring service bean that fulfils NotificationDAOInterface, so components depending
 * on that interface receive this class through dependency injection. Its operations look up
 * NotificationDTO values singly by Long id, as lists for an alert, check, check group, dashboard
 * group, check type or check host, or by search text, and they create, update or remove a single
 * notification. Every method declares throws Exception, so callers must catch or propagate a
 * checked exception from any of them.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.NotificationDAOInterface;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class NotificationDAO implements NotificationDAOInterface {
    @Override
    public NotificationDTO getById(Long id) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckType> getNotificationCheckTypes(NotificationDTO notification) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<NotificationDTO> getNotificationsForAlert(AlertDTO alert) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<NotificationDTO> getNotificationsForCheck(CheckDTO check) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<NotificationDTO> getNotificationsForCheckGroup(CheckGroupDTO checkGroup) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<NotificationDTO> getNotificationsForDashboardGroup(DashboardGroupDTO dashboardGroup) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<NotificationDTO> getNotificationsForCheckType(CheckType checkType) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<NotificationDTO> getNotificationsForCheckHost(CheckHostDTO checkHost) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<NotificationDTO> search(String search) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void create(NotificationDTO notification) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void update(NotificationDTO notification) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void remove(NotificationDTO notification) throws Exception {
        throw new MethodNotImplementException();
    }
}
