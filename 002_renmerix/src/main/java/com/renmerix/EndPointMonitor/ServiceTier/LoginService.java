package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AuthenticationServiceType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.KeycloakUserIdentifier;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MFARequiredException;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.UserPasswordExpiredException;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.CommonTier.Objects.LoginResponse;
import com.renmerix.EndPointMonitor.CommonTier.Objects.SessionStatus;
import com.renmerix.EndPointMonitor.DomainTier.AuthenticationServiceDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceConfigDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserSettingDTO;
import com.renmerix.EndPointMonitor.DomainTier.UserManagementDAO;

import jakarta.json.Json;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.codec.binary.Base32;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Console sign-in: local passwords, LDAP binds, Google ID tokens and Keycloak access tokens, with the MFA (TOTP) step,
 * failed sign-in counting, password expiry and changes, and the state of the current session.
 * Login requests are JSON: {"username", "password", "mfaCode"}; Google: {"token" (the ID token), "mfaCode"};
 * password changes: {"username" (when not signed in), "password", "newPassword", "mfaCode"}.
 */
@Service
@Log4j2
public class LoginService {

	@Autowired
	AuditLoggingService auditLog;

	@Autowired
	AuthenticationServiceDAO authServiceDao;

	@Autowired
	UserManagementDAO userDao;

	@Autowired
	UserSessionService sessionService;

	@Autowired
	UserSessionManagementService sessionManagementService;

	/**
	 * Signs in a user of a LOCAL or LDAP authentication service with login name, password and (when required) MFA code.
	 */
	public LoginResponse login(JsonObject request) throws Exception {
		// A missing username or password is read as an empty string rather than throwing.
		return this.passwordLogin(request.getString("username", ""), request.getString("password", ""), getMfaCode(request));
	}

	/**
	 * Signs in the user named (by email) in a Google ID token, checked against the Google authentication service.
	 */
	public LoginResponse googleLogin(JsonObject request) throws Exception {
		String token = request.getString("token", "");
		if (token.isBlank()) throw new InputValidationException("No Google token found in request.");

		// Only the first enabled Google service is used. Any others are ignored.
		AuthenticationServiceDTO authService = authServiceDao.getByType(AuthenticationServiceType.GOOGLE_OAUTH).stream()
				.filter(service -> Boolean.TRUE.equals(service.getEnabled())).findFirst().orElse(null);
		if (Objects.isNull(authService)) {
			log.warn("Google sign-in refused: no enabled Google authentication service.");
			return failedLogin();
		}

		AuthenticationServiceConfigDTO config = authService.getConfig();
		// The token goes in the query string, so it is URL-encoded. getJson strips the query
		// before logging the URL.
		String url = ApplicationConfiguration.getGoogleTokenInfoUrl() + URLEncoder.encode(token, StandardCharsets.UTF_8);
		JsonObject tokenInfo = getJson(url, null, config.getProxyHost());
		// The audience must equal the configured client id, so tokens issued for other clients are
		// refused. email_verified is compared as text, so a JSON false refuses as well as the
		// string "false".
		if (Objects.isNull(tokenInfo) || !Objects.equals(config.getGoogleClientId(), getString(tokenInfo, "aud"))
				|| "false".equals(getString(tokenInfo, "email_verified")) || Objects.isNull(getString(tokenInfo, "email"))) {
			log.info("Google sign-in refused: the token was not accepted.");
			return failedLogin();
		}

		return this.tokenLogin(getString(tokenInfo, "email"), authService, getMfaCode(request));
	}

	/**
	 * Signs in the user named in a Keycloak access token, checked at the userinfo endpoint of Keycloak authentication service id.
	 */
	public LoginResponse keycloakLogin(Integer id, String token, Integer mfaCode) throws Exception {
		AuthenticationServiceDTO authService = authServiceDao.getById(id);
		if (Objects.isNull(authService) || !AuthenticationServiceType.KEYCLOAK.equals(authService.getType()) || !Boolean.TRUE.equals(authService.getEnabled())) {
			log.warn("Keycloak sign-in refused: authentication service {} is not an enabled Keycloak service.", id);
			return failedLogin();
		}
		if (Objects.isNull(token) || token.isBlank()) throw new InputValidationException("No Keycloak token found in request.");

		AuthenticationServiceConfigDTO config = authService.getConfig();
		// Trailing slashes are stripped first, so a base URL ending in "//" still gives a single
		// "/" before "realms".
		String url = config.getKeycloakUrl().replaceAll("/+$", "") + "/realms/" + URLEncoder.encode(config.getKeycloakRealm(), StandardCharsets.UTF_8)
				+ "/protocol/openid-connect/userinfo";
		// The access token is sent as a bearer token, without a proxy.
		JsonObject userInfo = getJson(url, token, null);
		String claim = KeycloakUserIdentifier.EMAIL.equals(config.getKeycloakUserIdentifier()) ? "email" : "preferred_username";
		String loginName = Objects.isNull(userInfo) ? null : getString(userInfo, claim);
		// An email claim is refused when the token marks it as unverified.
		if (Objects.nonNull(loginName) && "email".equals(claim) && "false".equals(getString(userInfo, "email_verified"))) loginName = null;
		if (Objects.isNull(loginName)) {
			log.info("Keycloak sign-in refused: the token was not accepted by {}.", url);
			return failedLogin();
		}

		return this.tokenLogin(loginName, authService, mfaCode);
	}

	/**
	 * @return The state of the current session (an invalid, timed out session when there is no signed in user).
	 */
	public SessionStatus sessionStatus() {
		// Any error while reading the session is treated as having no signed-in user.
		try {
			UserDTO user = sessionService.getCurrentUser();
			if (Objects.nonNull(user)) {
				return SessionStatus.builder()
						.sessionValid(true)
						.sessionExpired(false)
						.mfaSetupRequired(sessionService.isUserPendingMFARegistration(user))
						.user(user.getName())
						.token(user.getRequestToken())
						.settings(settingsOf(user))
						.build();
			}
		} catch (Exception e) {
			log.error("Unable to read the current session: " + e.getMessage(), e);
		}

		// Empty strings and an empty list are returned, never nulls, so callers can read every
		// field.
		return SessionStatus.builder().sessionValid(false).sessionExpired(true).mfaSetupRequired(false)
				.user("").token("").settings(new ArrayList<>(0)).build();
	}

	/**
	 * Changes the password of the signed in user (or of request.username) after checking the current password,
	 * then signs in with the new password. Allowed when a local password has expired or the authentication
	 * service allows password changes.
	 */
	public LoginResponse changePassword(JsonObject request) throws Exception {
		UserDTO sessionUser = sessionService.getCurrentUser();
		// The signed-in user's login name wins over any username in the request.
		String loginName = Objects.nonNull(sessionUser) ? sessionUser.getLoginName() : request.getString("username", "");
		String password = request.getString("password", "");
		String newPassword = request.getString("newPassword", "");
		if (newPassword.isBlank()) throw new InputValidationException("A new password must be given.");
		// This is checked before the current password is verified.
		if (newPassword.equals(password)) throw new InputValidationException("The new password must differ from the current password.");

		UserDTO user;
		try {
			user = this.getPasswordVerifiedUser(loginName, password);
		} catch (NamingException e) {
			log.error("LDAP error while checking the password of " + loginName + ": " + e.getMessage(), e);
			return failedLogin();
		}
		if (Objects.isNull(user)) return failedLogin();

		AuthenticationServiceConfigDTO config = user.getAuthenticationService().getConfig();
		// An expired local password may always be changed, even when changes are otherwise
		// disallowed.
		if (!isPasswordExpired(user) && !Boolean.TRUE.equals(config.getAllowPasswordChanges())) {
			throw new InputValidationException("Password changes are not allowed for this account.");
		}

		// Users still registering MFA skip the code, as in startSession.
		if (Boolean.TRUE.equals(user.getAuthenticationService().getMfaRequired()) && !sessionService.isUserPendingMFARegistration(user)) {
			Integer mfaCode = getMfaCode(request);
			if (Objects.isNull(mfaCode) || !isMfaCodeValid(user, mfaCode)) {
				// Only a wrong code counts as a failed sign-in. A missing one just asks for the
				// code.
				if (Objects.nonNull(mfaCode)) sessionManagementService.incrementFailedLoginCount(user, maxLoginAttempts(config));
				log.info("Password change of {} refused: no or wrong MFA code.", user.getLoginName());
				return LoginResponse.builder().loginSuccess(false).mfaRequired(true).build();
			}
		}

		if (AuthenticationServiceType.LOCAL.equals(user.getAuthenticationService().getType())) {
			Calendar expireTime = Calendar.getInstance();
			// The expiry defaults to 90 days when none is configured.
			expireTime.add(Calendar.DATE, Objects.isNull(config.getPasswordExpireDays()) ? 90 : config.getPasswordExpireDays());
			userDao.setUserPassword(user.getId(), hashPassword(user, newPassword), expireTime.getTime());
		} else {
			// Bound as the user, who may replace their own userPassword
			String userDn = findLdapUserDn(config, user.getLoginName());
			// This bind uses the user's current password, which has already been verified above.
			LdapContext context = ldapContext(config.getLdapServiceURL(), userDn, password);
			try {
				context.modifyAttributes(userDn, new ModificationItem[] {
						new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("userPassword", newPassword)) });
			} finally {
				context.close();
			}
		}
		auditLog.submit(user, "User changed their password.");
		log.info("User {} changed their password.", user.getLoginName());

		// The same MFA code is checked again here. It passes while it is still inside the one-step
		// drift window.
		return this.passwordLogin(loginName, newPassword, getMfaCode(request));
	}

	/**
	 * Password sign-in (LOCAL and LDAP): answers with the session, or with the MFA / password expiry state.
	 */
	private LoginResponse passwordLogin(String loginName, String password, Integer mfaCode) throws Exception {
		try {
			UserDTO user;
			try {
				user = this.getPasswordVerifiedUser(loginName, password);
			} catch (NamingException e) {
				log.error("LDAP error while signing in " + loginName + ": " + e.getMessage(), e);
				return failedLogin();
			}
			if (Objects.isNull(user)) return failedLogin();

			// Expiry is checked only after the password is proven, so the expired state is never
			// shown for a wrong password.
			if (isPasswordExpired(user)) {
				throw new UserPasswordExpiredException("The password of user " + user.getLoginName() + " has expired.");
			}

			return this.startSession(user, mfaCode);
		} catch (UserPasswordExpiredException e) {
			log.info(e.getMessage());
			return LoginResponse.builder().passwordExpired(true).build();
		} catch (MFARequiredException e) {
			log.info(e.getMessage());
			return LoginResponse.builder().loginSuccess(false).mfaRequired(true).build();
		}
	}

	/**
	 * Sign-in of a user named by a token that an outside service (Google, Keycloak) has checked.
	 */
	private LoginResponse tokenLogin(String loginName, AuthenticationServiceDTO authService, Integer mfaCode) throws Exception {
		UserDTO user = userDao.getUserByLoginId(loginName);
		// The user must belong to this exact service id, not merely to a service of the same type.
		if (!canSignIn(user, authService.getType()) || !Objects.equals(user.getAuthenticationService().getId(), authService.getId())) {
			log.info("Sign-in of {} through {} refused.", loginName, authService.getName());
			return failedLogin();
		}

		try {
			return this.startSession(user, mfaCode);
		} catch (MFARequiredException e) {
			log.info(e.getMessage());
			return LoginResponse.builder().loginSuccess(false).mfaRequired(true).build();
		}
	}

	/**
	 * @return The user whose login name and password are right, else null (a wrong password counts as a failed sign-in).
	 * @throws NamingException If the LDAP service cannot be used.
	 */
	private UserDTO getPasswordVerifiedUser(String loginName, String password) throws Exception {
		UserDTO user = userDao.getUserByLoginId(loginName);
		// canSignIn refuses missing, disabled, archived and locked users, and users of a disabled
		// service.
		if (!canSignIn(user, AuthenticationServiceType.LOCAL) && !canSignIn(user, AuthenticationServiceType.LDAP)) {
			log.info("Sign-in of {} refused: no such user, or the account is disabled, locked or not a password account.", loginName);
			return null;
		}

		AuthenticationServiceConfigDTO config = user.getAuthenticationService().getConfig();
		boolean valid;
		if (AuthenticationServiceType.LOCAL.equals(user.getAuthenticationService().getType())) {
			// A missing hash or salt never matches. MessageDigest.isEqual takes the same time
			// wherever the bytes first differ.
			valid = Objects.nonNull(user.getHashedPassword()) && Objects.nonNull(config.getPasswordSalt())
					&& MessageDigest.isEqual(user.getHashedPassword().getBytes(StandardCharsets.UTF_8), hashPassword(user, password).getBytes(StandardCharsets.UTF_8));
		} else {
			valid = ldapAuthenticate(config, user.getLoginName(), password);
		}

		if (!valid) {
			log.info("Sign-in of {} refused: wrong password.", loginName);
			// Each wrong password counts. When the count reaches maxLoginAttempts, canSignIn
			// refuses the account.
			sessionManagementService.incrementFailedLoginCount(user, maxLoginAttempts(config));
			return null;
		}
		return user;
	}

	/**
	 * Checks the MFA code where the user's service needs one, then registers the session with a new request token.
	 */
	private LoginResponse startSession(UserDTO user, Integer mfaCode) throws Exception {
		// This is read before registerSession so the answer reflects the state at sign-in.
		boolean mfaSetupRequired = sessionService.isUserPendingMFARegistration(user);

		if (Boolean.TRUE.equals(user.getAuthenticationService().getMfaRequired()) && !mfaSetupRequired) {
			if (Objects.isNull(mfaCode)) {
				throw new MFARequiredException("User %s must give an MFA code.", user.getLoginName());
			}
			if (!isMfaCodeValid(user, mfaCode)) {
				sessionManagementService.incrementFailedLoginCount(user, maxLoginAttempts(user.getAuthenticationService().getConfig()));
				throw new MFARequiredException("User %s gave a wrong MFA code.", user.getLoginName());
			}
		}

		sessionService.registerSession(user);
		// Each sign-in stores a new request token, replacing the previous one.
		String token = GenericFunctions.getRandomString(32);
		userDao.updateUserRequestToken(user, token);
		auditLog.submit(user, "User logged in.");
		log.info("User {} logged in.", user.getLoginName());

		return LoginResponse.builder()
				.loginSuccess(true)
				.name(user.getName())
				.token(token)
				.mfaSetupRequired(mfaSetupRequired)
				.settings(settingsOf(user))
				.build();
	}

	private boolean canSignIn(UserDTO user, AuthenticationServiceType type) {
		// A null enabled flag means disabled, while a null archived flag means not archived.
		if (Objects.isNull(user) || !Boolean.TRUE.equals(user.getEnabled()) || Boolean.TRUE.equals(user.getArchived())) return false;

		AuthenticationServiceDTO authService = user.getAuthenticationService();
		if (Objects.isNull(authService) || !type.equals(authService.getType()) || !Boolean.TRUE.equals(authService.getEnabled())) return false;

		// Locked: too many failed sign-ins
		return user.getFailedLoginCount() < maxLoginAttempts(authService.getConfig());
	}

	private static int maxLoginAttempts(AuthenticationServiceConfigDTO config) {
		// Null or a value of 0 or less means no limit. With 5, the account locks once 5 failures
		// are counted.
		return (Objects.isNull(config.getMaxLoginAttempts()) || config.getMaxLoginAttempts() <= 0) ? Integer.MAX_VALUE : config.getMaxLoginAttempts();
	}

	/** Only local passwords expire. */
	private static boolean isPasswordExpired(UserDTO user) {
		return AuthenticationServiceType.LOCAL.equals(user.getAuthenticationService().getType())
				&& Objects.nonNull(user.getPasswordExpireTime()) && user.getPasswordExpireTime().before(new Date());
	}

	/** The stored form of a local password, as UserManagementService makes it. */
	private static String hashPassword(UserDTO user, String password) {
		String salt = user.getAuthenticationService().getConfig().getPasswordSalt();
		// The login name is lower-cased, so the stored hash does not depend on its case. This must
		// match how stored passwords were made.
		return GenericFunctions.getHashedPassword(salt + GenericFunctions.getHashedPassword(user.getLoginName().toLowerCase() + salt) + password);
	}

	//<editor-fold desc="MFA (TOTP, RFC 6238)">
	/**
	 * Checks a 6 digit TOTP code (HMAC-SHA1, 30 second steps, one step of clock drift either way) against the user's
	 * Base32 MFA key, stored masked with the key file's mfaKey.
	 */
	private boolean isMfaCodeValid(UserDTO user, int code) throws GeneralSecurityException {
		String storedKey = user.getMfaKey();
		if (Objects.isNull(storedKey) || storedKey.isBlank()) return false;

		String base32Key;
		try {
			base32Key = GenericFunctions.unmaskString(storedKey, GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "mfaKey"));
		} catch (IllegalStateException e) {
			// Not a masked value: the key is stored as it was generated
			base32Key = storedKey;
		}

		// The key is trimmed and upper-cased, so keys with stray spaces or in lower case decode
		// the same.
		byte[] key = new Base32().decode(base32Key.trim().toUpperCase());
		// Example: at 95,000 ms the step is 3, so codes for steps 2, 3 and 4 pass. A code stays
		// usable for up to about 90 s.
		long step = System.currentTimeMillis() / 30000L;
		for (long drift = -1; drift <= 1; drift++) {
			if (totp(key, step + drift) == code) return true;
		}
		return false;
	}

	private static int totp(byte[] key, long step) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		// The step is an 8-byte big-endian counter, ByteBuffer's default order.
		byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
		// The offset is 0 to 15. The SHA-1 hash is 20 bytes, so offset + 3 stays in range.
		int offset = hash[hash.length - 1] & 0x0f;
		// The top bit is cleared, so the value is a non-negative 31-bit int.
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		// This keeps the last 6 digits. Leading zeros are lost, so the comparison is numeric:
		// "012345" matches 12345.
		return binary % 1000000;
	}
	//</editor-fold>

	//<editor-fold desc="LDAP">
	/**
	 * Finds the user's entry (attribute ldapUserObjectName = login name, under ldapSearchRoot, bound as ldapBindUserDN),
	 * then binds as that entry with the password.
	 * @return False if the password is wrong or the user has no entry.
	 * @throws NamingException If the directory cannot be used.
	 */
	private boolean ldapAuthenticate(AuthenticationServiceConfigDTO config, String loginName, String password) throws NamingException {
		// An empty password would be an unauthenticated bind, which directories accept
		if (Objects.isNull(password) || password.isEmpty()) return false;

		String userDn = findLdapUserDn(config, loginName);
		// Returns false when there is no entry, or more than one.
		if (Objects.isNull(userDn)) return false;

		try {
			// A successful bind proves the password. The context is only needed for that, so it is
			// closed at once.
			ldapContext(config.getLdapServiceURL(), userDn, password).close();
			return true;
		} catch (AuthenticationException e) {
			return false;
		}
	}

	private String findLdapUserDn(AuthenticationServiceConfigDTO config, String loginName) throws NamingException {
		// With no bind password configured, the search binds with an empty one.
		String bindPassword = Objects.isNull(config.getLdapBindUserPassword()) ? "" : config.getLdapBindUserPassword().getValue();
		LdapContext context = ldapContext(config.getLdapServiceURL(), config.getLdapBindUserDN(), bindPassword);
		try {
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// No attributes are requested, because only the DN is needed.
			controls.setReturningAttributes(new String[0]);
			// The login name is passed as filter argument {0}, so JNDI escapes filter characters
			// in it instead of splicing it in as filter text.
			NamingEnumeration<SearchResult> results = context.search(config.getLdapSearchRoot(),
					"(" + config.getLdapUserObjectName() + "={0})", new Object[] { loginName }, controls);
			List<String> dns = new ArrayList<>(1);
			while (results.hasMore()) {
				dns.add(results.next().getNameInNamespace());
			}
			results.close();

			// Zero or several matches are refused, so an ambiguous name never binds an arbitrary
			// entry.
			if (dns.size() != 1) {
				log.info("LDAP search for {}={} under {} found {} entries.", config.getLdapUserObjectName(), loginName, config.getLdapSearchRoot(), dns.size());
				return null;
			}
			return dns.get(0);
		} finally {
			context.close();
		}
	}

	private static LdapContext ldapContext(String url, String dn, String password) throws NamingException {
		Hashtable<String, Object> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, Objects.isNull(dn) ? "" : dn);
		env.put(Context.SECURITY_CREDENTIALS, Objects.isNull(password) ? "" : password);
		// The connect and read timeouts are in milliseconds: 10 s each.
		env.put("com.sun.jndi.ldap.connect.timeout", "10000");
		env.put("com.sun.jndi.ldap.read.timeout", "10000");
		return new InitialLdapContext(env, null);
	}
	//</editor-fold>

	/**
	 * GETs a JSON object, with a bearer token and through a proxy if given.
	 * @return The answer, or null if the status is not 200.
	 */
	private static JsonObject getJson(String url, String bearerToken, ProxyHostDTO proxy) throws Exception {
		HttpClient.Builder client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10));
		// A proxy is used only when both hostname and port are set.
		if (Objects.nonNull(proxy) && Objects.nonNull(proxy.getHostname()) && Objects.nonNull(proxy.getPort())) {
			client.proxy(ProxySelector.of(new InetSocketAddress(proxy.getHostname(), proxy.getPort())));
		}

		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).header("Accept", "application/json").GET();
		if (Objects.nonNull(bearerToken)) {
			request.header("Authorization", "Bearer " + bearerToken);
		}

		HttpResponse<String> response = client.build().send(request.build(), HttpResponse.BodyHandlers.ofString());
		if (response.statusCode() != 200) {
			// The query is stripped before logging, so a token in the URL is not written to the
			// log.
			log.info("Token check at {} answered HTTP {}.", url.replaceAll("\\?.*$", ""), response.statusCode());
			return null;
		}
		// A body that is not a JSON object throws rather than returning null.
		return Json.createReader(new StringReader(response.body())).readObject();
	}

	/** @return A string or other scalar member as text, or null. */
	private static String getString(JsonObject json, String name) {
		JsonValue value = json.get(name);
		if (Objects.isNull(value) || value.getValueType() == JsonValue.ValueType.NULL) return null;
		// Other scalars come back as their JSON text, e.g. true gives "true" and 123 gives "123".
		return (value instanceof JsonString) ? ((JsonString) value).getString() : value.toString();
	}

	/** @return mfaCode of a request, given as a number or as text, or null. */
	private static Integer getMfaCode(JsonObject request) throws InputValidationException {
		JsonValue value = request.get("mfaCode");
		// A fractional number is truncated, e.g. 123456.7 gives 123456.
		if (value instanceof JsonNumber) return ((JsonNumber) value).intValue();
		if (value instanceof JsonString && !((JsonString) value).getString().isBlank()) {
			try {
				// Text is trimmed first, and "012345" becomes 12345.
				return Integer.valueOf(((JsonString) value).getString().trim());
			} catch (NumberFormatException e) {
				throw new InputValidationException("The MFA code must be a number.");
			}
		}
		return null;
	}

	private static List<UserSettingDTO> settingsOf(UserDTO user) {
		// An empty list is returned instead of null.
		return Objects.isNull(user.getUserSettings()) ? new ArrayList<>(0) : user.getUserSettings();
	}

	private static LoginResponse failedLogin() {
		return LoginResponse.builder().loginSuccess(false).build();
	}
}
