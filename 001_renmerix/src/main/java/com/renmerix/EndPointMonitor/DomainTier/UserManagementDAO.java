package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserSettingDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.UserManagementDAOInterface;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Spring service bean that UserSessionManagementService injects by this concrete class rather than
 * by the interface. Every method here throws MethodNotImplementException, so callers in the
 * service tier receive that exception instead of a result.
 */
@Service
public class UserManagementDAO implements UserManagementDAOInterface {

	/**
	 * Registers an authenticated user session.
	 * @param user - the user object.
	 * @param sessionId - the user session id.
	 * @throws Exception
	 */
	public void registerUserSession(UserDTO user, String sessionId) throws Exception{
		throw new MethodNotImplementException();
	}

	/**
	 * Gets the last interaction time with the application for the session id provided.
	 * @param sessionId - the user session id.
	 * @return - the date/time of the last user interaction for the session id
	 * @throws Exception
	 */
	public Date getSessionLastInteractionTime(String sessionId) throws Exception{
		//Return the last interaction time as a date object for the user associated with the session id provided.
		throw new MethodNotImplementException();
	}

	/**
	 * Gets the permissions for the user associated with the provided session id.
	 * @param sessionId - the user session id.
	 * @return - a list of permissions.
	 * @throws Exception
	 */
	public List<PermissionDTO> getUserPermissionsBySessionId(String sessionId) throws Exception{
		//Return a list of permission objects that are associated with the session id.
		throw new MethodNotImplementException();
	}

	/**
	 * Updates the user to a logged out state.
	 * @param sessionId - the user session id.
	 * @throws Exception
	 */
	public void removeSessionId(String sessionId) throws Exception{
		//Remove the provided session id and reset the user status back to their default.
		throw new MethodNotImplementException();
	}

	/**
	 * Gets the permissions associated with the provided user id.
	 * @param userId - the unique id for the user.
	 * @return - a list of permissions.
	 * @throws Exception
	 */
	public List<PermissionDTO> getPermissionsByUserId(Integer userId) throws Exception{
		//Return a list of permissions for the provided user id.
		throw new MethodNotImplementException();
	}

	/**
	 * Gets the user id associated with the provided session id.
	 * @param sessionId - the user session id.
	 * @return - a users unique id.
	 * @throws Exception
	 */
	public Integer getUserIdFromSessionId(String sessionId) throws Exception{
		//Return the matching users unique id after checking for a session id that matches the provided session id
		throw new MethodNotImplementException();
	}

	/**
	 * Gets the login id for the user associated with the provided session id.
	 * @param sessionId - the user session id.
	 * @return the user login id for the user.
	 * @throws Exception
	 */
	public String getUserLoginIdFromSessionId(String sessionId) throws Exception{
		//Return the matching users login id after checking for a session id that matches the provided session id
		throw new MethodNotImplementException();
	}

	/**
	 * Get a user id based on the provided user login id.
	 * @param userName - the users login id.
	 * @return - the internal unique id for the user.
	 * @throws Exception
	 */
	public Integer getUserIdFromUserName(String userName) throws Exception{
		// getUserLoginMessages calls this with "setup" and warns on any non-null result, so an
		// unknown login id must yield null, not an exception.
		throw new MethodNotImplementException();
	}

	/**
	 * Creates an authentication record based on the provided user details. a unique id is returned and added to the user
	 * object.
	 * @param u - the details for the user.
	 * @return - the user object including its new unique id.
	 * @throws Exception
	 */
	public UserDTO createUser(UserDTO u) throws Exception{
		throw new MethodNotImplementException();
	}

	/**
	 * Deletes the user account provided.
	 * @param userId - the user's unique id.
	 * @throws Exception
	 */
	public void deleteUser(Integer userId) throws Exception{
		throw new MethodNotImplementException();
	}

	/**
	 * Updates the user account provided.
	 * @param u - the user object containing the changes.
	 * @throws Exception
	 */
	public void updateUser(UserDTO u) throws Exception{
		throw new MethodNotImplementException();
	}

	/**
	 * Updates the last interaction time for the user's session
	 * @param userId - the unique id of the user.
	 * @throws Exception
	 */
	public void updateLastUserInteractionTime(Integer userId) throws Exception{
		// isUserSessionValid calls this only after the session has passed the timeout check. It is
		// keyed by user id, not session id.
		throw new MethodNotImplementException();
	}

	/**
	 * Gets the user group id that the provided user is a member of.
	 * @param userId - the users unique id.
	 * @return - the user group unique id.
	 * @throws Exception
	 */
	public Integer getUserGroupIdByUserId(Integer userId) throws Exception{
		throw new MethodNotImplementException();
	}

	/**
	 * Sets the user password
	 * @param userId - the users unique id.
	 * @param userPass - the users plain text password.
	 * @param passwordExpireTime - the new expiry time of the password.
	 * @throws Exception
	 */
	public void setUserPassword(Integer userId, String userPass, Date passwordExpireTime) throws Exception{
		// userPass is the plain text password as described above.
		throw new MethodNotImplementException();
	}

	/**
	 * Sets the number of failed logins back to 0.
	 * @param userId - the users unique id.
	 * @throws Exception
	 */
	public void resetFailedLoginCount(Integer userId) throws Exception{
		throw new MethodNotImplementException();
	}

	/**
	 * Increments the failed login counter for the user provided by 1.
	 * @param userId - the users unique id.
	 * @throws Exception
	 */
	public void incrementFailedLoginCount(Integer userId) throws Exception{
		// The lockout check in UserSessionManagementService does not read the count back from
		// here. It adds one to the count held in its own UserDTO.
		throw new MethodNotImplementException();
	}

	/**
	 * Updates the user to be enabled or disabled based on the settings provided.
	 * @param userId - the user unique id.
	 * @param enabled - the status of the enabled flag. Set as true for enabled or false for disabled.
	 */
	public void setUserEnabledFlag(Integer userId, Boolean enabled) throws Exception{
		// The service passes false here to lock an account once its failed login count reaches the
		// configured maximum.
		throw new MethodNotImplementException();
	}

	/**
	 * Gets a user object matching the provided login id.
	 * @param loginId  - the provided users login id.
	 * @return - a user object
	 * @throws Exception
	 */
	public UserDTO getUserByLoginId(String loginId) throws Exception{
		throw new MethodNotImplementException();
	}

	/**
	 * Gets a user object matching the provided user id.
	 * @param userId - the unique user id.
	 * @return - a user object.
	 * @throws Exception
	 */
	public UserDTO getUserById(Integer userId) throws Exception{
		throw new MethodNotImplementException();
	}

	/**Gets a user object matching the provided session id.
	 * @param sessionId - the session id for the user.
	 * @return - a user object.
	 * @throws Exception
	 */
	public UserDTO getUserBySessionId(String sessionId) throws Exception{
		throw new MethodNotImplementException();
	}

	/**
	 * Gets a list of user settings for the provided user id.
	 * @param id - the unique user id.
	 * @return - a list of user settings for the provided user id.
	 * @throws Exception
	 */
	public List<UserSettingDTO> getUserSettingsByUserId(Integer id) throws Exception{
		throw new MethodNotImplementException();
	}

	/**Determines if the user has registered their MFA token at least once.
	 * @param loginId - the users unique login id.
	 * @return - true if the user's key exists.
	 * @throws Exception
	 */
	public Boolean userLoginIdHasMFDKey(String loginId) throws Exception{
		// isUserMFARegistered returns this Boolean to its caller unchanged.
		throw new MethodNotImplementException();
	}

	/**
	 * Gets the encrypted MFA key stored for the user.
	 * @param userId - the unique id of the user.
	 * @return - an encrypted MFA key
	 */
	public String getEncryptedMFAKeyForUser(Integer userId) throws Exception{
		throw new MethodNotImplementException();
	}

	/**Updates the stored request token for the user to be the token provided.
	 * @param user - the users object.
	 * @param token - a string to store for the session.
	 * @throws Exception
	 */
	public void updateUserRequestToken(UserDTO user, String token) throws Exception{
		throw new MethodNotImplementException();
	}

	/**
	 * Gets the stored request token.
	 * @param userId - the unique user id.
	 * @return - the token for the user.
	 * @throws Exception
	 */
	public String getUserReqeustToken(Integer userId) throws Exception{
		// UserSessionManagementService.getUserRequestToken reaches this by first resolving the
		// session id to a user id.
		throw new MethodNotImplementException();
	}

	/**
	 * Gets a list of users matching the search term.
	 * @param searchTerm - the text to search for.
	 * @param offset - the offset into the result list.
	 * @return - a list of users.
	 * @throws Exception
	 */
	public List<UserDTO> getUsers(String searchTerm, Integer offset) throws Exception{
		// offset is the position into the matching results where the returned list starts.
		throw new MethodNotImplementException();
	}

	/**
	 * Sets the MFA key for the user to the key provided.
	 * @param userId - the unique id of the user.
	 * @param key - the MFA key to be stored for the user.
	 * @throws Exception
	 */
	public void updateUserMFAKey(Integer userId, String key) throws Exception{
		throw new MethodNotImplementException();
	}

	/**
	 * Clears the MFA key for the user provided.
	 * @param userId - the unique id of the user.
	 * @throws Exception
	 */
	public void clearMFAKeyByUser(Integer userId) throws Exception{
		throw new MethodNotImplementException();
	}

	/**
	 * Saves all non password user settings for the user.
	 * @param u - the user object with their updated settings.
	 * @throws Exception
	 */
	public void updateUserSettings(UserDTO u) throws Exception{
		throw new MethodNotImplementException();
	}
}
