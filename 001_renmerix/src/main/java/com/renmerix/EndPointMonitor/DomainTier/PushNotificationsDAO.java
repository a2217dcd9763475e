/*
 * Registers a field-less Spring service bean behind PushNotificationsDAOInterface, whose
 * operations take a check result together with its check, or take a Date threshold and return
 * PushNotificationDTO records.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PushNotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.PushNotificationsDAOInterface;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PushNotificationsDAO implements PushNotificationsDAOInterface {
    @Override
    public void createNotification(CheckResultDTO checkResult, CheckDTO check) throws Exception {

    }

    @Override
    public List<PushNotificationDTO> getNotificationsAfterTime(Date threshold) throws Exception {
        throw new MethodNotImplementException();
    }
}
