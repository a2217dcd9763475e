/*
 * Declares the storage contract for user accounts, login sessions, permissions, passwords,
 * failed-login counters, MFA keys, request tokens and settings, with every operation allowed to
 * throw a checked Exception. The session service resolves a session id to a user id through this
 * contract, then uses that id for interaction-time updates and token lookups.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserSettingDTO;

import java.util.Date;
import java.util.List;

public interface UserManagementDAOInterface {
	void registerUserSession(UserDTO user, String sessionId) throws Exception;

	/**
	 * The session service treats a session as expired when this time is older than now minus the
	 * configured timeout in seconds; with a 900-second timeout, a last interaction 16 minutes ago
	 * is rejected.
	 */
	Date getSessionLastInteractionTime(String sessionId) throws Exception;

	List<PermissionDTO> getUserPermissionsBySessionId(String sessionId) throws Exception;

	void removeSessionId(String sessionId) throws Exception;

	List<PermissionDTO> getPermissionsByUserId(Integer userId) throws Exception;

	Integer getUserIdFromSessionId(String sessionId) throws Exception;

	String getUserLoginIdFromSessionId(String sessionId) throws Exception;

	/**
	 * The session service reads a null result as "no such user" when checking whether the "setup"
	 * account still exists.
	 */
	Integer getUserIdFromUserName(String userName) throws Exception;

	UserDTO createUser(UserDTO u) throws Exception;

	void deleteUser(Integer userId) throws Exception;

	void updateUser(UserDTO u) throws Exception;

	/**
	 * Keyed by user id rather than session id, so callers first resolve the id through
	 * getUserIdFromSessionId.
	 */
	void updateLastUserInteractionTime(Integer userId) throws Exception;

	Integer getUserGroupIdByUserId(Integer userId) throws Exception;

	void setUserPassword(Integer userId, String userPass, Date newExpireTime) throws Exception;

	void resetFailedLoginCount(Integer userId) throws Exception;

	/**
	 * The session service calls this before comparing its already-loaded count plus one against
	 * the limit; for example, a count of 2 and a limit of 3 leads to setUserEnabledFlag(false).
	 */
	void incrementFailedLoginCount(Integer userId) throws Exception;

	void setUserEnabledFlag(Integer userId, Boolean enabled) throws Exception;

	UserDTO getUserByLoginId(String loginId) throws Exception;

	UserDTO getUserById(Integer userId) throws Exception;

	UserDTO getUserBySessionId(String sessionId) throws Exception;

	List<UserSettingDTO> getUserSettingsByUserId(Integer id) throws Exception;

	Boolean userLoginIdHasMFDKey(String loginId) throws Exception;

	String getEncryptedMFAKeyForUser(Integer userId) throws Exception;

	void updateUserRequestToken(UserDTO u, String token) throws Exception;

	String getUserReqeustToken(Integer userId) throws Exception;

	List<UserDTO> getUsers(String searchTerm, Integer offset) throws Exception;

	void updateUserMFAKey(Integer userId, String key) throws Exception;

	void clearMFAKeyByUser(Integer userId) throws Exception;

	void updateUserSettings(UserDTO u) throws Exception;
}
