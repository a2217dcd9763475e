/*
 * Looks up, searches, creates, updates and removes notification records through NotificationDAO.
 * Requests arrive either as raw JSON text or as parsed JsonObjects. Creates and updates are
 * stamped with the current session user's id and the current time. Lookups that find no record
 * raise InputValidationException.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.NotificationDAO;

import jakarta.json.JsonObject;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class NotificationService {
	
	@Autowired
	NotificationDAO notificationDao;
	
	@Autowired
	UserSessionService sessionService;
	
	public NotificationDTO getNotificationById(Long id) throws Exception {
		NotificationDTO notification = notificationDao.getById(id);
		
		if (Objects.isNull(notification)) {
			// Callers get an InputValidationException carrying the id instead of a null result
			// when the DAO finds no record.
			throw new InputValidationException("Notification by id %s not found.", id);
		}
		
		return notification;
	}

	public List<NotificationDTO> searchNotifications(JsonObject jsonRequest) throws Exception {
		
		// A request with no "search" key passes the empty string to the DAO instead of failing.
		return notificationDao.search(jsonRequest.getString("search", ""));
	}

	public NotificationDTO createNotification(String request) throws Exception {

		// The session user is read first because its id is recorded as the last updater.
		UserDTO user = sessionService.getCurrentUser();
		ObjectMapper jsonMapper = new ObjectMapper();
		// Unknown JSON properties are ignored rather than rejected, so the request may carry extra
		// fields.
		jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		NotificationDTO notification = jsonMapper.readValue(request, NotificationDTO.class);
		notification.setLastUpdateUserId(user.getId());
		notification.setLastUpdateTime(new Date());
		notificationDao.create(notification);
		return notification;
	}

	public void updateNotification(String request) throws Exception {

		UserDTO user = sessionService.getCurrentUser();
		ObjectMapper jsonMapper = new ObjectMapper();
		jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// The DAO receives the object built entirely from the request text. Nothing is read from
		// storage before the update.
		NotificationDTO notification = jsonMapper.readValue(request, NotificationDTO.class);
		notification.setLastUpdateUserId(user.getId());
		notification.setLastUpdateTime(new Date());
		notificationDao.update(notification);
		
	}

	public void removeNotification(JsonObject jsonRequest) throws Exception {

		sessionService.getCurrentUser();
		// The id is read as a JSON number from the request and converted with longValue().
		NotificationDTO notification = notificationDao.getById(jsonRequest.getJsonNumber("id").longValue());
		
		if (Objects.isNull(notification)) {
			throw new InputValidationException("Notification not found.");
		}
		
		notificationDao.remove(notification);
		

	}

}
