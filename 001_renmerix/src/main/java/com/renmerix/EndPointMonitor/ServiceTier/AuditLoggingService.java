package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.AuditLogDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuditLogEntryDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.UserManagementDAO;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service class that performs audit logging operations.
 *
 */
@Service
public class AuditLoggingService {
	private static final Logger log = LogManager.getLogger(AuditLoggingService.class);
	@Autowired
	AuditLogDAO auditDAO;
	@Autowired
	UserSessionService sessionService;
	@Autowired
	UserManagementDAO userDAO;
	
	/**
	 * This method logs an audit entry to the database. The module is derived from the
	 * calling class. The user is provided here instead of from the session.
	 * 
	 * @param userId The ID of the authenticated user that performed the action being audited.
	 * @param message Audit log entry message.
	 * @throws Exception
	 */
	public void submit(Integer userId, String message) throws Exception{
		// Frame 0 is getStackTrace and frame 1 is this method, so frame 2 is the caller. Every
		// overload reads it directly; calling through a helper would record the helper's class.
		// The same index appears in each overload below.
		String module = getUnqualifiedClassName(Thread.currentThread().getStackTrace()[2].getClassName());
		AuditLogEntryDTO logEntry = AuditLogEntryDTO.builder()
				.timestamp(new Date())
				.userId(userId)
				.module(module)
				.message(message)
				.build();
		auditDAO.createAuditLogEntry(logEntry);
	}

	/**
	 * This method logs an audit entry to the database. The module is derived from the
	 * calling class. The user is provided here instead of from the session.
	 * 
	 * @param user The authenticated user that performed the action being audited.
	 * @param message Audit log entry message.
	 * @throws Exception
	 */
	public void submit(UserDTO user, String message) throws Exception{
		String module = getUnqualifiedClassName(Thread.currentThread().getStackTrace()[2].getClassName());
		AuditLogEntryDTO logEntry = AuditLogEntryDTO.builder()
				.timestamp(new Date())
				.userId(user.getId())
				.module(module)
				.message(message)
				.build();
		auditDAO.createAuditLogEntry(logEntry);
	}
	
	/**
	 * This method logs an audit entry to the database. The module is derived from the
	 * calling class. The user is provided here instead of from the session.
	 * 
	 * @param user The authenticated user that performed the action being audited.
	 * @param message Audit log entry message format.
	 * @param objects Objects to include in the audit log entry message.
	 * @throws Exception
	 */
	public void submit(UserDTO user, String message, Object... objects) throws Exception{
		// A call with no extra arguments resolves to the two-argument overload, so a plain message
		// containing '%' is stored unformatted rather than passed to String.format.
		message = String.format(message, objects);
		String module = getUnqualifiedClassName(Thread.currentThread().getStackTrace()[2].getClassName());
		AuditLogEntryDTO logEntry = AuditLogEntryDTO.builder()
				.timestamp(new Date())
				.userId(user.getId())
				.module(module)
				.message(message)
				.build();
		auditDAO.createAuditLogEntry(logEntry);
	}

	/**
	 * This method logs an audit entry to the database. The module and user are derived
	 * from the calling class and session respectively.
	 * 
	 * @param message Audit log entry message.
	 * @throws Exception
	 */
	public void submit(String message) throws Exception{
		// The user comes from the current session, so this overload needs a session user.
		UserDTO user = sessionService.getCurrentUser();
		String module = getUnqualifiedClassName(Thread.currentThread().getStackTrace()[2].getClassName());
		AuditLogEntryDTO logEntry = AuditLogEntryDTO.builder()
				.timestamp(new Date())
				.userId(user.getId())
				.module(module)
				.message(message)
				.build();
		auditDAO.createAuditLogEntry(logEntry);
	}
	
	/**
	 * This method logs an audit entry to the database. The module and user are derived
	 * from the calling class and session respectively.
	 * 
	 * @param message Audit log entry message format.
	 * @param objects Objects to include in the audit log entry message.
	 * @throws Exception
	 */
	public void submit(String message, Object... objects) throws Exception{
		message = String.format(message, objects);
		UserDTO user = sessionService.getCurrentUser();
		String module = getUnqualifiedClassName(Thread.currentThread().getStackTrace()[2].getClassName());
		AuditLogEntryDTO logEntry = AuditLogEntryDTO.builder()
				.timestamp(new Date())
				.userId(user.getId())
				.module(module)
				.message(message)
				.build();
		auditDAO.createAuditLogEntry(logEntry);
	}
	
	/**
	 * Audit log submit function used only for API interaction. It does not assume a
	 * specific user.
	 * 
	 * @param message Audit log entry message format.
	 * @param objects Objects to include in the audit log entry message.
	 * @throws Exception
	 */
	public void apiSubmit(String message, Object... objects) throws Exception{
		message = String.format(message, objects);
		String module = getUnqualifiedClassName(Thread.currentThread().getStackTrace()[2].getClassName());
		AuditLogEntryDTO logEntry = AuditLogEntryDTO.builder()
				.timestamp(new Date())
				.userId(0)
				.module(module)
				.message(message)
				.build();
		auditDAO.createAuditLogEntry(logEntry);
	}
	
	/**
	 * This method searches the audit log entries per the dynamic list request and user
	 * specified filters passed in via the JSON object. The method may return up to 50
	 * audit log entries and may be paged via the offset argument.
	 * 
	 * @param jsonRequest Request containing the dynamic list request paging argument
	 *  as well as the audit log search filters.
	 * @return Audit log entries that match the search filters paged according to the offset.
	 * @throws Exception
	 */
	public JsonObject getAuditLogEntries(JsonObject jsonRequest) throws Exception{
		Integer userId = 0;
		String module = "";
		String message = "";
		Date startTime = null;
		Date endTime = null;
		
		// JsonObject.isNull throws when the key is absent, so filterUserName, filterStartTime and
		// filterEndTime must be present, though they may be null or empty.
		if(!jsonRequest.isNull("filterUserName") && !jsonRequest.getString("filterUserName").isEmpty()) {
			userId = userDAO.getUserIdFromUserName(jsonRequest.getString("filterUserName"));
			
			if(userId == null) {
				// An unresolved name becomes -1 rather than staying at the default 0, so the user
				// filter is still applied.
				userId = -1;
			}
		}
		
		if(!jsonRequest.isNull("filterStartTime") && !jsonRequest.getString("filterStartTime").isEmpty()) {
			startTime = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequest.getString("filterStartTime"));
		}

		if(!jsonRequest.isNull("filterEndTime") && !jsonRequest.getString("filterEndTime").isEmpty()) {
			endTime = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequest.getString("filterEndTime"));
		}
		
		module = jsonRequest.getString("filterModule", "");
		message = jsonRequest.getString("filterMessage", "");
		// The page size is fixed at 50. "offset" has no default here and must be present.
		List<AuditLogEntryDTO> logEntries = auditDAO.getAuditLogEntries(50, jsonRequest.getInt("offset"), userId, module, startTime, endTime, message);
		
		JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
		JsonArrayBuilder jsonLogEntries = jsonFactory.createArrayBuilder();

		for(AuditLogEntryDTO logEntry : logEntries) {
			// JsonObjectBuilder.add rejects null values, so each entry needs a non-null user name,
			// module and message.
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
	
	/**
	 * This method retrieves a list of all modules referred to in the audit log.
	 * 
	 * @return List of distinct audit log module names.
	 * @throws Exception
	 */
	public JsonObject getAllAuditLogModules() throws Exception{
		List<String> moduleNames = auditDAO.getAllAuditLogModuleNames();
		JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
		JsonArrayBuilder jsonModuleNames = jsonFactory.createArrayBuilder();
		
		for(String moduleName : moduleNames) {
			jsonModuleNames.add(moduleName);
		}
		
		return jsonFactory.createObjectBuilder()
				.add("auditLogModuleNames", jsonModuleNames)
				.build();
	}
	
	/**
	 * Keeps the text after the last dot, e.g.
	 * "com.renmerix.EndPointMonitor.ServiceTier.ApiKeyManagementService" becomes
	 * "ApiKeyManagementService". A name with no dot is returned whole.
	 */
	private String getUnqualifiedClassName(String fullClassName) {
		String[] classNameParts = fullClassName.split("\\.");
		return classNameParts[classNameParts.length - 1];
	}
}
