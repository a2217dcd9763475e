package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.UserManagementDAO;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class UserSessionManagementService {

	@Autowired
	AuditLoggingService auditLog;

	@Autowired
	UserManagementDAO userManagementDao;

	@Autowired
	UserSessionService sessionService;

	/**
	 * @param userLoginId - the unique user login id.
	 * @return - true if a MFA key has been previously registered to the user
	 * @throws Exception
	 */
	public Boolean isUserMFARegistered(String userLoginId) throws Exception{
		return userManagementDao.userLoginIdHasMFDKey(userLoginId);
	}

	/**
	 * Checks if the provided sessionId is currently valid. It will check if the amount of time which has elapsed since the
	 * last time the user interacted with the application is valid and if it is valid the current user last active time
	 * value is updated
	 * @param sessionId - the random session id.
	 * @return - true if the session is still valid.
	 * @throws SQLException
	 * @throws Exception
	 */
	public Boolean isUserSessionValid(String sessionId) throws SQLException, Exception {
		log.debug("Checking if the provided session id is a valid working session.");

		// The comparison below unboxes nothing, but a null Date here throws NullPointerException
		// on getTime().
		Date lastInteractionTime = userManagementDao.getSessionLastInteractionTime(sessionId);

		// Calendar.SECOND means getSessionTimeout() is in seconds. Example: timeout 1800 and now
		// 12:00:00 gives a minimum of 11:30:00.
		Calendar minimumTimeAllowed = Calendar.getInstance();
		//Subtract the system timeout from current time.
		minimumTimeAllowed.add(Calendar.SECOND, 0 - ApplicationConfiguration.getSessionTimeout());

		//If the last interaction time is older than the allowed timeout window the session is no longer valid
		if(lastInteractionTime.getTime() < minimumTimeAllowed.getTime().getTime()) return false;
		else {
			// The interaction time is refreshed only on the valid path, so an expired session is
			// never extended. Each check slides the window forward by the full timeout.
			Integer userId = userManagementDao.getUserIdFromSessionId(sessionId);
			userManagementDao.updateLastUserInteractionTime(userId);
			return true;
		}
	}

	/**
	 * Removes the session through the DAO. This service keeps no session state of its own.
	 */
	public void registerUserLogoff(String sessionId) throws Exception {
		userManagementDao.removeSessionId(sessionId);
	}

	/**
	 * Gets the current users permissions.
	 * @return - a json object
	 * @throws Exception
	 */
	public JsonObject getUserPermissions() throws Exception{
		UserDTO user = sessionService.getCurrentUser();

		List<PermissionDTO> permissions = userManagementDao.getPermissionsByUserId(user.getId());
		// A null config map gives builders with default settings.
		JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

		JsonArrayBuilder jsonPermissions = jsonFactory.createArrayBuilder();
		for(PermissionDTO permission : permissions){
			// JsonObjectBuilder.add throws NullPointerException for a null string value, so a
			// permission without a name or description fails the whole call.
			JsonObjectBuilder jsonPermission = jsonFactory.createObjectBuilder()
					.add("id", permission.getId())
					.add("name", permission.getName())
					.add("description", permission.getDescription());
			// The array keeps the order the DAO returned the permissions in.
			jsonPermissions.add(jsonPermission);
		}

		// Result shape: {"permissions":[{"id":...,"name":...,"description":...}]}. No permissions
		// gives {"permissions":[]}.
		return jsonFactory.createObjectBuilder().add("permissions", jsonPermissions).build();
	}

	/**
	 * Gets the user name based on the provided session id.
	 * @param sessionId - the random session id.
	 * @return - the plain text user name.
	 * @throws Exception
	 */
	public String getUserNameFromSessionId(String sessionId) throws Exception{
		return userManagementDao.getUserLoginIdFromSessionId(sessionId);
	}

	/**
	 * Gets the internal user id based on the session id provided.
	 * @param sessionId - the random session id.
	 * @return - a unique integer for the user.
	 * @throws Exception
	 */
	public Integer getUserIdFromSessionId(String sessionId) throws Exception{
		return userManagementDao.getUserIdFromSessionId(sessionId);
	}

	/**
	 * Checks for defaults that might exist on the system. If defaults are found then a warning message is added.
	 * @return A list of warning messages for the login screen.
	 * @throws SQLException
	 * @throws Exception
	 */
	public List<String> getUserLoginMessages() throws SQLException, Exception {
		// An empty list means neither warning applies. Setup messages always come before the
		// setup-user message.
		List<String> loginMessages = new ArrayList<String>();

		//If setup has not been disabled then we need to warn the user that the application is still in setup mode.
		if(ApplicationConfiguration.isSetupEnabled()) {
			loginMessages.add("The application setup setting is still enabled. This should be disabled " +
					"once application setup has been completed. Please check property com.renmerix.EndPointMonitor.enableSetup in your properties file.");
			loginMessages.add("The application setup setting is still enabled. EndPoint Monitor will not run any checks while this is still enabled.");
		}

		//If the default setup user exists we need to warn any administrator that that account should be removed
		if(userManagementDao.getUserIdFromUserName("setup") != null){
			loginMessages.add("The default setup user has yet to be deleted. Please delete this user as soon as initial setup has been completed " +
					"to ensure your AlertCentral instance remains secure.");
		}

		return loginMessages;
	}

	/**
	 * user must carry the failed login count as read before this failure. The threshold test adds
	 * one to it rather than re-reading the stored count.
	 */
	public void incrementFailedLoginCount(UserDTO user, Integer maximumFailedLogins) throws SQLException, Exception {
		userManagementDao.incrementFailedLoginCount(user.getId());
		// Example: a stored count of 2 with a maximum of 3 gives 2 + 1 >= 3, so the account is
		// disabled on this third failure. A maximum of 1 or less disables it on the first failure.
		if(user.getFailedLoginCount() + 1 >= maximumFailedLogins){
			userManagementDao.setUserEnabledFlag(user.getId(), false);
			log.info("User " + user.getLoginName() +	" set to disabled after too many failed logins.");
			// The audit entry is written only after the account has been disabled.
			auditLog.submit(user.getId(), "User account locked due to too many failed login attempts.");
		}
	}

	/**Returns the stored request token for the user.
	 * @param sessionId - a valid sessionId.
	 * @return - The stored token.
	 * @throws Exception
	 */
	public String getUserRequestToken(String sessionId) throws Exception {
		// This goes through getUserIdFromSessionId, so a session id with no user passes a null id
		// on to the DAO.
		Integer userId = getUserIdFromSessionId(sessionId);
		return userManagementDao.getUserReqeustToken(userId);
	}

}
