/*
 * Resolves the user behind the current web request from a per-request session id, and caches that
 * user as a request attribute so later calls in the same request skip the database. getSessionId
 * creates a 32-character random id in request scope when none is set. registerSession,
 * invalidateSession and logoff all key the stored session by that id. getCurrentUser rejects
 * sessions idle longer than the configured timeout, and permission checks match the session's
 * permissions against a controller path's.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.PermissionsDAO;
import com.renmerix.EndPointMonitor.DomainTier.UserManagementDAO;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

// Provides access to user object, and handles session information.

@Service
public class UserSessionService 
{
	private static final Logger log = LogManager.getLogger( UserSessionService.class );
	
	@Autowired
	UserManagementDAO userDao;
	
	@Autowired
	PermissionsDAO permissionsDao;
	
	public UserDTO getCurrentUser() throws Exception 
	{
		UserDTO user = (UserDTO)RequestContextHolder.currentRequestAttributes().getAttribute( "user", RequestAttributes.SCOPE_REQUEST );

		// A user cached earlier in this request is returned without re-checking the timeout or
		// refreshing the interaction time.
		if ( Objects.nonNull( user ) )
			return user;
		
		String sessionId = this.getSessionId();

		user = userDao.getUserBySessionId( sessionId );
			
		if ( Objects.isNull( user ) )
			return null;
		
		Calendar minimumTimeAllowed = Calendar.getInstance();
		// With a 900-second timeout at 12:15:00 the cutoff is 12:00:00, so a last interaction at
		// 11:59:59 times out, while one at exactly 12:00:00 does not, because after is strict.
		minimumTimeAllowed.add(Calendar.SECOND, 0 - ApplicationConfiguration.getSessionTimeout() );
		
		if ( minimumTimeAllowed.after( user.getLastInteractionTime() ) ) {
			log.info( "User " + user.getLoginName() + " session timed out." );
			return null;
		}
			
		// The interaction time is refreshed only for a session that passed the timeout check.
		userDao.updateLastUserInteractionTime( user.getId() );
		
		RequestContextHolder.currentRequestAttributes().setAttribute( "user", user, RequestAttributes.SCOPE_REQUEST );
		
		return user;
	}

	public Boolean isUserPendingMFARegistration( UserDTO user ) throws Exception
	{
		// MFA counts as pending only when no key is stored and the user's authentication service
		// requires MFA.
		return Objects.isNull( user.getMfaKey() ) && user.getAuthenticationService().getMfaRequired();
	}
	
	public String getSessionId()
	{
		Object session = RequestContextHolder.currentRequestAttributes().getAttribute( "sessionId", RequestAttributes.SCOPE_REQUEST );
		
		if ( Objects.isNull( session ) )
		{
			RequestContextHolder.currentRequestAttributes().setAttribute( "sessionId", GenericFunctions.getRandomString( 32 ), RequestAttributes.SCOPE_REQUEST );
			// The recursive call reads back the id just stored, so it returns after one extra
			// level.
			return getSessionId();
		}
		
		return session.toString();
	}
	
	public String getUserRequestToken( UserDTO user ) throws Exception {
		return userDao.getUserReqeustToken( user.getId() );
	}
	
	public Boolean canUserAccessControllerPath( String controllerPath ) throws Exception 
	{
		// The attribute is read directly, not through getSessionId, so no id is generated here and
		// null is passed when none is set.
		List<PermissionDTO> userPermissions = userDao.getUserPermissionsBySessionId( 
				(String)RequestContextHolder.currentRequestAttributes().getAttribute( "sessionId", RequestAttributes.SCOPE_REQUEST ) );
		List<PermissionDTO> requiredPermissions = permissionsDao.getByControllerPath( controllerPath );
		
		// Holding any one required permission grants access, and a path with no required
		// permissions yields false.
		for( PermissionDTO requiredPermission : requiredPermissions )
			if ( userPermissions.contains( requiredPermission ) )
				return true;
		
		return false;
	}
	
	public void registerSession( UserDTO user ) throws Exception {
		userDao.registerUserSession( user, this.getSessionId() );
	}
	
	public void invalidateSession( UserDTO user ) throws Exception {
		// The user argument is unused, and the row removed is chosen by the current request's
		// session id.
		userDao.removeSessionId( getSessionId() );
	}
	
	/**
	 * Ends the current session: clears its session id and request token in the database, and the user and
	 * session id held for this request.
	 * @return The logoff response, as JSONConstants.jsonSuccessfulLogout.
	 */
	public Map<String, String> logoff() throws Exception {
		userDao.removeSessionId( getSessionId() );
		
		RequestContextHolder.currentRequestAttributes().removeAttribute( "user", RequestAttributes.SCOPE_REQUEST );
		// After this removal, a later getSessionId in the same request generates a fresh random
		// id.
		RequestContextHolder.currentRequestAttributes().removeAttribute( "sessionId", RequestAttributes.SCOPE_REQUEST );
		
		Map<String, String> response = new HashMap<>( 1 );
		response.put( "userLogoffSuccessful", "true" );
		return response;
	}
	
}
