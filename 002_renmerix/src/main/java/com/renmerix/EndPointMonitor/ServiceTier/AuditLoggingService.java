/*
 * Records audit entries and serves them back as JSON. Each submit variant stamps the current time,
 * takes the module from the calling class through the stack trace, resolves a user id, and hands
 * the entry to the audit DAO. The user id is passed in, read from a UserDTO, taken from the
 * session, or fixed at 0 for apiSubmit. Variants with trailing arguments run the message through
 * String.format first. getAuditLogEntries turns request filters into a DAO query of up to 50 rows
 * per page, and getAllAuditLogModules lists the stored module names.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.AuditLogDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuditLogEntryDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.UserDAO;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.Date;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class AuditLoggingService {
	
	@Autowired
	AuditLogDAO auditDao;
	@Autowired
	UserSessionService sessionService;
	@Autowired
	UserDAO userDao;
	
	// The module of each entry is the simple class name of the caller.
	public void submit(Integer userId, String message) throws Exception {
		// Stack index 0 is getStackTrace and 1 is this method, so 2 is the caller; moving this
		// line into a shared helper would shift the index and record this service's own name
		// instead.
		String module = this.getUnqualifiedClassName(Thread.currentThread().getStackTrace()[2].getClassName());
		
		AuditLogEntryDTO logEntry = AuditLogEntryDTO.builder()
				.timestamp(new Date())
				.userId(userId)
				.module(module)
				.message(message)
				.build();
		auditDao.createAuditLogEntry(logEntry);
	}
	
	public void submit(UserDTO user, String message) {
		String module = this.getUnqualifiedClassName(Thread.currentThread().getStackTrace()[2].getClassName());
		
		AuditLogEntryDTO logEntry = AuditLogEntryDTO.builder()
				.timestamp(new Date())
				.userId(user.getId())
				.module(module)
				.message(message)
				.build();
		auditDao.createAuditLogEntry(logEntry);
	}
	
	public void submit(UserDTO user, String message, Object ... objects) throws Exception {
		// Formatting happens before anything is stored, so a pattern that does not fit its
		// arguments throws and no entry is written; e.g. "Created: %s" with "x" gives "Created:
		// x".
		message = String.format(message, objects);
		String module = this.getUnqualifiedClassName(Thread.currentThread().getStackTrace()[2].getClassName());
		
		AuditLogEntryDTO logEntry = AuditLogEntryDTO.builder()
				.timestamp(new Date())
				.userId(user.getId())
				.module(module)
				.message(message)
				.build();
		auditDao.createAuditLogEntry(logEntry);
	}
	
	public void submit(String message) throws Exception {
		// The user comes from the current session rather than from the caller, so the entry
		// belongs to whoever is logged in when the call runs.
		UserDTO user = sessionService.getCurrentUser();
		String module = this.getUnqualifiedClassName(Thread.currentThread().getStackTrace()[2].getClassName());
		
		AuditLogEntryDTO logEntry = AuditLogEntryDTO.builder()
				.timestamp(new Date())
				.userId(user.getId())
				.module(module)
				.message(message)
				.build();
		auditDao.createAuditLogEntry(logEntry);
	}
	
	public void submit(String message, Object ... objects) throws Exception {
		message = String.format(message, objects);
		UserDTO user = sessionService.getCurrentUser();
		String module = this.getUnqualifiedClassName(Thread.currentThread().getStackTrace()[2].getClassName());
		
		AuditLogEntryDTO logEntry = AuditLogEntryDTO.builder()
				.timestamp(new Date())
				.userId(user.getId())
				.module(module)
				.message(message)
				.build();
		auditDao.createAuditLogEntry(logEntry);
	}
	
	public void apiSubmit(String message, Object ... objects) throws Exception {
		message = String.format(message, objects);
		String module = this.getUnqualifiedClassName(Thread.currentThread().getStackTrace()[2].getClassName());
		
		AuditLogEntryDTO logEntry = AuditLogEntryDTO.builder()
				.timestamp(new Date())
				.userId(0)
				.module(module)
				.message(message)
				.build();
		auditDao.createAuditLogEntry(logEntry);
	}
	
	public JsonObject getAuditLogEntries(JsonObject jsonRequest) throws Exception {
		String module = "";
		String message = "";
		Date startTime = null;
		Date endTime = null;
		// An absent filterUserName is looked up as an empty login, and whatever the DAO returns
		// for it is passed on as the user filter.
		UserDTO user = userDao.getByLogin(jsonRequest.getString("filterUserName", ""));
		// Blank or missing time strings leave the bound null, and the DAO receives that null for
		// an open-ended range.
		if (!jsonRequest.getString("filterStartTime", "").isEmpty()) {
			startTime = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequest.getString("filterStartTime"));
		}
		if (!jsonRequest.getString("filterEndTime", "").isEmpty()) {
			endTime = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequest.getString("filterEndTime"));
		}
		
		module = jsonRequest.getString("filterModule", "");
		message = jsonRequest.getString("filterMessage", "");
		// Pages are fixed at 50 rows; offset defaults to 0, so a request without one gets the
		// first 50 matches.
		List<AuditLogEntryDTO> logEntries = auditDao.getAuditLogEntries(50, jsonRequest.getInt("offset", 0), user, module, startTime, endTime, message);
		JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
		JsonArrayBuilder jsonLogEntries = jsonFactory.createArrayBuilder();
		
		for (AuditLogEntryDTO logEntry: logEntries) {
			JsonObjectBuilder jsonLogEntry = jsonFactory.createObjectBuilder()
					.add("id", logEntry.getId().longValue())
					.add("timestamp", ApplicationConfiguration.jsonTimestampFormat.format(logEntry.getTimestamp()))
					.add("userId", logEntry.getUserId().intValue())
					.add("userName", logEntry.getUserName())
					.add("module", logEntry.getModule())
					.add("message", logEntry.getMessage());
			jsonLogEntries.add(jsonLogEntry);
		}
		return jsonFactory.createObjectBuilder()
				.add("auditLogEntries", jsonLogEntries)
				.build();
	}
	
	public JsonObject getAllAuditLogModules() throws Exception {
		List<String> moduleNames = auditDao.getAllAuditLogModuleNames();
		JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
		JsonArrayBuilder jsonModuleNames = jsonFactory.createArrayBuilder();
		for (String moduleName: moduleNames) {
			jsonModuleNames.add(moduleName);
		}
		return jsonFactory.createObjectBuilder()
				.add("auditLogModuleNames", jsonModuleNames)
				.build();
	}
	
	private String getUnqualifiedClassName(String fullClassName) {
		// Splits on literal dots, so "com.example.Foo" becomes "Foo" and a name without dots is
		// returned whole; nested classes keep their "$" part, e.g. "Outer$Inner".
		String[] classNameParts = fullClassName.split("\\.");
		return classNameParts[classNameParts.length-1];
	}
	
}
