package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserSettingDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.UserManagementDAOInterface;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Controller edition: user accounts, sessions and permissions for the console services, on EPM_USERS,
 * EPM_GROUPS, EPM_GROUPPERMISSIONS and EPM_PERMISSIONS. Whole-user reads and writes go through UserDAO.
 */
@Service
@Log4j2
public class UserManagementDAO implements UserManagementDAOInterface {
	@Autowired
	DatabaseConnection db;

	@Autowired
	UserDAO userDao;

	@Autowired
	UserSettingsDAO userSettingsDao;

	/**
	 * Registers an authenticated user session.
	 * @param user - the user object.
	 * @param sessionId - the user session id.
	 * @throws Exception
	 */
	@Override
	public void registerUserSession(UserDTO user, String sessionId) throws Exception {
		// A browser session belongs to one user: sign out whoever held it before
		this.removeSessionId(sessionId);
		userDao.registerUserSession(user, sessionId);
	}

	/**
	 * Gets the last interaction time with the application for the session id provided.
	 * @param sessionId - the user session id.
	 * @return - the date/time of the last user interaction for the session id, the epoch when there is no such session
	 * @throws Exception
	 */
	@Override
	public Date getSessionLastInteractionTime(String sessionId) throws Exception {
		Date lastInteractionTime = new Date(0);
		if (Objects.isNull(sessionId)) {
			return lastInteractionTime;
		}

		String query = "SELECT EPM_USERS.lastInteractionTimestamp FROM EPM_USERS " +
				"WHERE EPM_USERS.sessionId = ? AND EPM_USERS.enabled = true AND EPM_USERS.archived = false";
		List<SQLParameter> parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.VARCHAR, sessionId));
		SelectResult response = db.executeSelectQuery(query, parameters);
		ResultSet result = response.getResult();
		if (result.next()) {
			Timestamp timestamp = result.getTimestamp("lastInteractionTimestamp");
			if (Objects.nonNull(timestamp)) {
				lastInteractionTime = new Date(timestamp.getTime());
			}
		}
		response.getConnection().close();
		return lastInteractionTime;
	}

	/**
	 * Gets the permissions for the user associated with the provided session id.
	 * @param sessionId - the user session id.
	 * @return - a list of permissions.
	 * @throws Exception
	 */
	@Override
	public List<PermissionDTO> getUserPermissionsBySessionId(String sessionId) throws Exception {
		if (Objects.isNull(sessionId)) {
			return new ArrayList<>(0);
		}
		return getPermissions("EPM_USERS.sessionId = ? AND EPM_USERS.enabled = true", Types.VARCHAR, sessionId);
	}

	/**
	 * Updates the user to a logged out state.
	 * @param sessionId - the user session id.
	 * @throws Exception
	 */
	@Override
	public void removeSessionId(String sessionId) throws Exception {
		if (Objects.isNull(sessionId)) {
			return;
		}
		String query = "UPDATE EPM_USERS SET sessionId = NULL, requestToken = NULL WHERE sessionId = ?";
		List<SQLParameter> parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.VARCHAR, sessionId));
		db.executeUpdateQuery(query, parameters);
	}

	/**
	 * Gets the permissions associated with the provided user id.
	 * @param userId - the unique id for the user.
	 * @return - a list of permissions.
	 * @throws Exception
	 */
	@Override
	public List<PermissionDTO> getPermissionsByUserId(Integer userId) throws Exception {
		return getPermissions("EPM_USERS.id = ?", Types.INTEGER, userId);
	}

	/**
	 * Gets the user id associated with the provided session id.
	 * @param sessionId - the user session id.
	 * @return - a users unique id, or null.
	 * @throws Exception
	 */
	@Override
	public Integer getUserIdFromSessionId(String sessionId) throws Exception {
		if (Objects.isNull(sessionId)) {
			return null;
		}
		Integer userId = null;
		String query = "SELECT EPM_USERS.id FROM EPM_USERS WHERE EPM_USERS.sessionId = ? AND EPM_USERS.archived = false";
		List<SQLParameter> parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.VARCHAR, sessionId));
		SelectResult response = db.executeSelectQuery(query, parameters);
		ResultSet result = response.getResult();
		if (result.next()) {
			userId = result.getInt("id");
		}
		response.getConnection().close();
		return userId;
	}

	/**
	 * Gets the login id for the user associated with the provided session id.
	 * @param sessionId - the user session id.
	 * @return the user login id for the user, or null.
	 * @throws Exception
	 */
	@Override
	public String getUserLoginIdFromSessionId(String sessionId) throws Exception {
		if (Objects.isNull(sessionId)) {
			return null;
		}
		String loginName = null;
		String query = "SELECT EPM_USERS.loginName FROM EPM_USERS WHERE EPM_USERS.sessionId = ? AND EPM_USERS.archived = false";
		List<SQLParameter> parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.VARCHAR, sessionId));
		SelectResult response = db.executeSelectQuery(query, parameters);
		ResultSet result = response.getResult();
		if (result.next()) {
			loginName = result.getString("loginName");
		}
		response.getConnection().close();
		return loginName;
	}

	/**
	 * Get a user id based on the provided user login id.
	 * @param userName - the users login id.
	 * @return - the internal unique id for the user, or null if no such user exists.
	 * @throws Exception
	 */
	@Override
	public Integer getUserIdFromUserName(String userName) throws Exception {
		Integer userId = null;
		String query = "SELECT EPM_USERS.id FROM EPM_USERS WHERE EPM_USERS.loginName = ? AND EPM_USERS.archived = false";
		List<SQLParameter> parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.VARCHAR, userName));
		SelectResult response = db.executeSelectQuery(query, parameters);
		ResultSet result = response.getResult();
		if (result.next()) {
			userId = result.getInt("id");
		}
		response.getConnection().close();
		return userId;
	}

	/**
	 * Creates an authentication record based on the provided user details. a unique id is returned and added to the user
	 * object.
	 * @param u - the details for the user.
	 * @return - the user object including its new unique id.
	 * @throws Exception
	 */
	@Override
	public UserDTO createUser(UserDTO u) throws Exception {
		return userDao.create(u);
	}

	/**
	 * Deletes (archives) the user account provided.
	 * @param userId - the user's unique id.
	 * @throws Exception
	 */
	@Override
	public void deleteUser(Integer userId) throws Exception {
		userDao.remove(UserDTO.builder().id(userId).build());
	}

	/**
	 * Updates the user account provided.
	 * @param u - the user object containing the changes.
	 * @throws Exception
	 */
	@Override
	public void updateUser(UserDTO u) throws Exception {
		userDao.update(u);
	}

	/**
	 * Sets the last interaction time for the user's session to now
	 * @param userId - the unique id of the user.
	 * @throws Exception
	 */
	@Override
	public void updateLastUserInteractionTime(Integer userId) throws Exception {
		userDao.updateLastInteractionTime(UserDTO.builder().id(userId).build());
	}

	/**
	 * Gets the user group id that the provided user is a member of.
	 * @param userId - the users unique id.
	 * @return - the user group unique id, or null.
	 * @throws Exception
	 */
	@Override
	public Integer getUserGroupIdByUserId(Integer userId) throws Exception {
		Integer groupId = null;
		String query = "SELECT EPM_USERS.groupId FROM EPM_USERS WHERE EPM_USERS.id = ?";
		List<SQLParameter> parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, userId));
		SelectResult response = db.executeSelectQuery(query, parameters);
		ResultSet result = response.getResult();
		if (result.next()) {
			groupId = db.getInt(result, "groupId");
		}
		response.getConnection().close();
		return groupId;
	}

	/**
	 * Sets the user password and resets the failed login count
	 * @param userId - the users unique id.
	 * @param userPass - the users password, as it is to be stored (callers hash it, as for createUser/updateUser).
	 * @param passwordExpireTime - the new expiry time of the password.
	 * @throws Exception
	 */
	@Override
	public void setUserPassword(Integer userId, String userPass, Date passwordExpireTime) throws Exception {
		String query = "UPDATE EPM_USERS SET hashedPassword = ?, passwordExpireTimestamp = ?, failedLoginCount = 0 WHERE id = ?";
		List<SQLParameter> parameters = new ArrayList<>(3);
		parameters.add(new SQLParameter(1, Types.VARCHAR, userPass));
		parameters.add(new SQLParameter(2, Types.TIMESTAMP, passwordExpireTime));
		parameters.add(new SQLParameter(3, Types.INTEGER, userId));
		db.executeUpdateQuery(query, parameters);
	}

	/**
	 * Sets the number of failed logins back to 0.
	 * @param userId - the users unique id.
	 * @throws Exception
	 */
	@Override
	public void resetFailedLoginCount(Integer userId) throws Exception {
		String query = "UPDATE EPM_USERS SET failedLoginCount = 0 WHERE id = ?";
		List<SQLParameter> parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, userId));
		db.executeUpdateQuery(query, parameters);
	}

	/**
	 * Increments the failed login counter for the user provided by 1.
	 * @param userId - the users unique id.
	 * @throws Exception
	 */
	@Override
	public void incrementFailedLoginCount(Integer userId) throws Exception {
		String query = "UPDATE EPM_USERS SET failedLoginCount = failedLoginCount + 1 WHERE id = ?";
		List<SQLParameter> parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, userId));
		db.executeUpdateQuery(query, parameters);
	}

	/**
	 * Updates the user to be enabled or disabled based on the settings provided.
	 * @param userId - the user unique id.
	 * @param enabled - the status of the enabled flag. Set as true for enabled or false for disabled.
	 */
	@Override
	public void setUserEnabledFlag(Integer userId, Boolean enabled) throws Exception {
		String query = "UPDATE EPM_USERS SET enabled = ? WHERE id = ?";
		List<SQLParameter> parameters = new ArrayList<>(2);
		parameters.add(new SQLParameter(1, Types.BOOLEAN, enabled));
		parameters.add(new SQLParameter(2, Types.INTEGER, userId));
		db.executeUpdateQuery(query, parameters);
	}

	/**
	 * Gets a user object matching the provided login id.
	 * @param loginId  - the provided users login id.
	 * @return - a user object, or null
	 * @throws Exception
	 */
	@Override
	public UserDTO getUserByLoginId(String loginId) throws Exception {
		return userDao.getByLogin(loginId);
	}

	/**
	 * Gets a user object matching the provided user id.
	 * @param userId - the unique user id.
	 * @return - a user object, or null.
	 * @throws Exception
	 */
	@Override
	public UserDTO getUserById(Integer userId) throws Exception {
		return userDao.getById(userId);
	}

	/**Gets a user object matching the provided session id.
	 * @param sessionId - the session id for the user.
	 * @return - a user object, or null.
	 * @throws Exception
	 */
	@Override
	public UserDTO getUserBySessionId(String sessionId) throws Exception {
		return userDao.getBySessionId(sessionId);
	}

	/**
	 * Gets a list of user settings for the provided user id.
	 * @param id - the unique user id.
	 * @return - a list of user settings for the provided user id.
	 * @throws Exception
	 */
	@Override
	public List<UserSettingDTO> getUserSettingsByUserId(Integer id) throws Exception {
		UserDTO user = UserDTO.builder().id(id).build();
		userSettingsDao.getByUser(user);
		return user.getUserSettings();
	}

	/**Determines if the user has registered their MFA token at least once.
	 * @param loginId - the users unique login id.
	 * @return - true if the user's key exists.
	 * @throws Exception
	 */
	@Override
	public Boolean userLoginIdHasMFDKey(String loginId) throws Exception {
		Boolean hasKey = false;
		String query = "SELECT EPM_USERS.mfaKey FROM EPM_USERS WHERE EPM_USERS.loginName = ? AND EPM_USERS.archived = false";
		List<SQLParameter> parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.VARCHAR, loginId));
		SelectResult response = db.executeSelectQuery(query, parameters);
		ResultSet result = response.getResult();
		if (result.next()) {
			String key = result.getString("mfaKey");
			hasKey = Objects.nonNull(key) && !key.isEmpty();
		}
		response.getConnection().close();
		return hasKey;
	}

	/**
	 * Gets the encrypted MFA key stored for the user.
	 * @param userId - the unique id of the user.
	 * @return - an encrypted MFA key, or null
	 */
	@Override
	public String getEncryptedMFAKeyForUser(Integer userId) throws Exception {
		return getUserColumn("mfaKey", userId);
	}

	/**Updates the stored request token for the user to be the token provided.
	 * @param user - the users object.
	 * @param token - a string to store for the session.
	 * @throws Exception
	 */
	@Override
	public void updateUserRequestToken(UserDTO user, String token) throws Exception {
		user.setRequestToken(token);
		userDao.updateRequestToken(user);
	}

	/**
	 * Gets the stored request token.
	 * @param userId - the unique user id.
	 * @return - the token for the user.
	 * @throws Exception
	 */
	@Override
	public String getUserReqeustToken(Integer userId) throws Exception {
		return getUserColumn("requestToken", userId);
	}

	/**
	 * Gets a list of users matching the search term.
	 * @param searchTerm - the text to search for.
	 * @param offset - the offset into the result list.
	 * @return - a list of users.
	 * @throws Exception
	 */
	@Override
	public List<UserDTO> getUsers(String searchTerm, Integer offset) throws Exception {
		return userDao.search(searchTerm, Objects.isNull(offset) ? 0 : offset);
	}

	/**
	 * Sets the MFA key for the user to the key provided.
	 * @param userId - the unique id of the user.
	 * @param key - the MFA key to be stored for the user.
	 * @throws Exception
	 */
	@Override
	public void updateUserMFAKey(Integer userId, String key) throws Exception {
		userDao.updateMfaKey(UserDTO.builder().id(userId).mfaKey(key).build());
	}

	/**
	 * Clears the MFA key for the user provided.
	 * @param userId - the unique id of the user.
	 * @throws Exception
	 */
	@Override
	public void clearMFAKeyByUser(Integer userId) throws Exception {
		userDao.clearMfaKey(UserDTO.builder().id(userId).build());
	}

	/**
	 * Saves all non password user settings for the user.
	 * @param u - the user object with their updated settings.
	 * @throws Exception
	 */
	@Override
	public void updateUserSettings(UserDTO u) throws Exception {
		userSettingsDao.set(u);
	}

	/**
	 * Gets the permissions of the (not archived) user matching the condition, through the user's enabled group
	 */
	private List<PermissionDTO> getPermissions(String condition, int type, Object value) throws Exception {
		List<PermissionDTO> permissions = new ArrayList<>();
		String query = "SELECT DISTINCT EPM_PERMISSIONS.id, EPM_PERMISSIONS.name, EPM_PERMISSIONS.description " +
				"FROM EPM_USERS " +
				"INNER JOIN EPM_GROUPS ON EPM_USERS.groupId = EPM_GROUPS.id " +
				"INNER JOIN EPM_GROUPPERMISSIONS ON EPM_GROUPS.id = EPM_GROUPPERMISSIONS.groupId " +
				"INNER JOIN EPM_PERMISSIONS ON EPM_GROUPPERMISSIONS.permissionId = EPM_PERMISSIONS.id " +
				"WHERE " + condition + " " +
				"AND EPM_USERS.archived = false " +
				"AND EPM_GROUPS.enabled = true AND EPM_GROUPS.archived = false " +
				"ORDER BY EPM_PERMISSIONS.name ASC";
		List<SQLParameter> parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, type, value));
		SelectResult response = db.executeSelectQuery(query, parameters);
		ResultSet results = response.getResult();
		while (results.next()) {
			permissions.add(PermissionDTO.builder()
					.id(results.getInt("id"))
					.name(results.getString("name"))
					.description(results.getString("description"))
					.build());
		}
		response.getConnection().close();
		return permissions;
	}

	private String getUserColumn(String column, Integer userId) throws Exception {
		String value = null;
		String query = "SELECT EPM_USERS." + column + " FROM EPM_USERS WHERE EPM_USERS.id = ?";
		List<SQLParameter> parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, userId));
		SelectResult response = db.executeSelectQuery(query, parameters);
		ResultSet result = response.getResult();
		if (result.next()) {
			value = result.getString(column);
		}
		response.getConnection().close();
		return value;
	}
}
