/*
 * Handles user accounts: creation, update, deletion and search, plus MFA key generation and
 * storage, per-user settings, and bootstrapping a "setup" account. Local passwords are hashed as
 * hash(salt + hash(lowercase login + salt) + password), using the salt from the authentication
 * service's config. createUser, updateUser and createSetupUser all apply that same formula. Most
 * changes are audited under the current session user's id. createSetupUser writes to the log only
 * and stamps 0 as the last-update user, because it runs without a session user.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AuthenticationServiceType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.AuthenticationServiceDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceConfigDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserSettingDTO;
import com.renmerix.EndPointMonitor.DomainTier.PermissionsDAO;
import com.renmerix.EndPointMonitor.DomainTier.UserGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.UserManagementDAO;

import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.Base32;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserManagementService {

    private static final Logger log = LogManager.getLogger(UserManagementService.class);

    @Autowired
    AuditLoggingService auditLog;

    @Autowired
    AuthenticationServiceDAO authServiceDao;

    @Autowired
    PermissionsDAO permissionsDao;

    @Autowired
    UserGroupDAO userGroupDao;

    @Autowired
    UserManagementDAO userDao;

    @Autowired
    UserSessionService sessionService;

    /**
     * Used by generateUserMFAKey to build its reply.
     */
    JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

    @SneakyThrows
    public UserDTO getUserById(Integer userId) {
        return userDao.getUserById(userId);
    }

    /**
     * Both references must be present in the request, or an InputValidationException is thrown.
     * The referenced authentication service and group are then reloaded by id, so only their ids
     * are read from the request.
     */
    public void createUser(UserDTO jsonUser) throws Exception {
        Integer userId = sessionService.getCurrentUser().getId();

        //Lets do some quick validation
        if (Objects.isNull(jsonUser.getAuthenticationService())) {
            throw new InputValidationException("No authentication service found in request.");
        }

        if (Objects.isNull(jsonUser.getGroup())) {
            throw new InputValidationException("No group found in request.");
        }

        UserGroupDTO group = userGroupDao.getById(jsonUser.getGroup().getId());

        AuthenticationServiceDTO authService = authServiceDao.getById(jsonUser.getAuthenticationService().getId());

        UserDTO user = new UserDTO(
                jsonUser.getName(),
                jsonUser.getLoginName(),
                jsonUser.getEnabled(),
                authService,
                group);
        user.setLastUpdateUserId(userId);
        user.setLastUpdateTime(new Date());

        // A hash is stored only for LOCAL services with an initialPassword. For example, with salt
        // "S", login "Alice" and password "p", the stored value is hash("S" + hash("aliceS") +
        // "p"). Lowercasing makes the inner hash the same for any case of the login name.
        if (authService.getType().equals(AuthenticationServiceType.LOCAL) && Objects.nonNull(jsonUser.getInitialPassword())) {
            String hashedPassword = GenericFunctions.getHashedPassword(authService.getConfig().getPasswordSalt()
                    + GenericFunctions.getHashedPassword(jsonUser.getLoginName().toLowerCase() + authService.getConfig().getPasswordSalt())
                    + jsonUser.getInitialPassword());
            user.setHashedPassword(hashedPassword);
        }

        // The DAO result replaces the local user so the audit entry shows the stored record.
        user = userDao.createUser(user);
        auditLog.submit(userId, "User created new user account: " + user.toString());
    }

    /**
     * Deletes before auditing, with no existence check on the id.
     */
    public void deleteUser(Integer id) throws Exception {
        userDao.deleteUser(id);
        auditLog.submit(sessionService.getCurrentUser().getId(), "Deleted userId " + id + ".");
    }

    /**
     * Starts from the stored user, so fields not copied from the request, such as the hash and MFA
     * data, are kept. An unknown id throws InputValidationException before any other check.
     */
    public void updateUser(UserDTO jsonUser) throws Exception {
        Integer userId = sessionService.getCurrentUser().getId();
        UserDTO user = userDao.getUserById(jsonUser.getId());
        if (user == null) {
            throw new InputValidationException("Invalid user id given.");
        }

        //Lets do some quick validation
        if (Objects.isNull(jsonUser.getAuthenticationService())) {
            throw new InputValidationException("No authentication service found in request.");
        }

        if (Objects.isNull(jsonUser.getGroup())) {
            throw new InputValidationException("No group found in request.");
        }

        AuthenticationServiceDTO authService = authServiceDao.getById(jsonUser.getAuthenticationService().getId());
        UserGroupDTO group = userGroupDao.getById(jsonUser.getGroup().getId());

        user.setAuthenticationService(authService);
        user.setGroup(group);
        user.setLoginName(jsonUser.getLoginName());
        user.setName(jsonUser.getName());
        user.setEnabled(jsonUser.getEnabled());
        user.setLastUpdateUserId(userId);
        user.setLastUpdateTime(new Date());

        //If a user is sent a password change request we update it here
        if (authService.getType().equals(AuthenticationServiceType.LOCAL) && Objects.nonNull(jsonUser.getInitialPassword())) {
            String hashedPassword = GenericFunctions.getHashedPassword(authService.getConfig().getPasswordSalt()
                    + GenericFunctions.getHashedPassword(jsonUser.getLoginName().toLowerCase() + authService.getConfig().getPasswordSalt())
                    + jsonUser.getInitialPassword());
            user.setHashedPassword(hashedPassword);
            user.setFailedLoginCount(0);
            user.setPasswordExpireTime(new Date(0));
        }
        userDao.updateUser(user);
        auditLog.submit(userId, "User account updated. " + user.toString());
    }

    /**
     * Order matters: setup must be enabled, no user may have login "setup", and a LOCAL
     * authentication service must be found or created and given a config. A group named "Initial
     * Setup Group" is then found or created and granted every permission. Last, the "setup" user
     * is created with password "password" and an expiry at the epoch.
     */
    public void createSetupUser() throws Exception {
        if (!ApplicationConfiguration.isSetupEnabled()) {
            throw new Exception("Setup is not enabled within the application configuration. Unable to create setup user.");
        }

        AuthenticationServiceDTO setupAuthService = null;

        if (userDao.getUserIdFromUserName("setup") != null) {
            throw new Exception("Setup user already exists.");
        }

        // The first LOCAL service the DAO returns is reused, whatever its configuration.
        List<AuthenticationServiceDTO> localAuthServices = authServiceDao.getByType(AuthenticationServiceType.LOCAL);
        if (localAuthServices.size() > 0) {
            //We will just use the first authentication service we find
            setupAuthService = localAuthServices.get(0);
            log.info("Using authenticationService " + setupAuthService.getName() + " for initial user setup.");
        }

        //We now setup basic configuration for local authentication
        AuthenticationServiceConfigDTO config = AuthenticationServiceConfigDTO.builder()
                .passwordSalt(GenericFunctions.getRandomString(32))
                .passwordExpireDays(7)
                .maxLoginAttempts(10)
                .build();

        if (setupAuthService == null) {
            //We haven't found any local authentication so we will setup the authentication mechanism
            log.info("No suitable existing authentication service found for initial user setup. Creating one instead.");
            setupAuthService = AuthenticationServiceDTO.builder()
                    .name("Default").description("Default local authentication")
                    .enabled(true)
                    .mfaRequired(false)
                    .type(AuthenticationServiceType.LOCAL)
                    .config(config)
                    .lastUpdateUserId(0)
                    .lastUpdateTime(new Date())
                    .build();
            //This will create the default authentication service with a random password salt.
            setupAuthService = authServiceDao.create(setupAuthService);
            log.info("Successfully created new authentication service "+setupAuthService.getName()+" to set up initial user.");
        }

        //If the service has no config yet we set these values on it before saving it to the database
        //so the setup user's password is hashed with the same password salt
        if (setupAuthService.getConfig() == null) {
            setupAuthService.setConfig(config);
            authServiceDao.update(setupAuthService);
        }


        List<UserGroupDTO> allGroups = userGroupDao.getAll();
        UserGroupDTO setupGroup = null;
        for (UserGroupDTO group : allGroups) {
            // Matching is exact and case-sensitive on the name, and the first match wins.
            if (group.getName().equals("Initial Setup Group")) {
               setupGroup = group;
               log.info("User group "+group.getName()+" found and will be used by initial setup user.");
               break;
            }
        }
        if (setupGroup == null) {
            log.info("No suitable user group found for initial setup user. Creating one instead.");
            setupGroup = UserGroupDTO.builder()
                    .name("Initial Setup Group")
                    .description("Initial Setup Group")
                    .enabled(true)
                    .lastUpdateUserId(0)
                    .lastUpdateTime(new Date())
                    .build();
            setupGroup = userGroupDao.create(setupGroup);

        }
        // Cleared and then reset to the full permission list on each run, so the group ends up
        // with every permission the DAO returns at that moment.
        userGroupDao.clearPermissions(setupGroup);

        //Give the initial setup group permissions to everything
        setupGroup.setPermissions(permissionsDao.getAll());
        userGroupDao.setPermissions(setupGroup);

        log.info("Creating initial setup user account.");
        UserDTO user = new UserDTO(
                "Initial Setup User",
                "setup",
                true,
                setupAuthService,
                setupGroup);

        // Uses the same formula as createUser. The literal "setup" is already lowercase, so it
        // matches the lowercased login when a password is checked.
        user.setHashedPassword(GenericFunctions.getHashedPassword(setupAuthService.getConfig().getPasswordSalt()
                + GenericFunctions.getHashedPassword("setup" + setupAuthService.getConfig().getPasswordSalt())
                + "password"));

        user.setGroup(setupGroup);
        user.setPasswordExpireTime(new Date(0));
        user.setLastUpdateUserId(0);
        userDao.createUser(user);
        log.info("Initial setup user successfully created.");
    }

    @SneakyThrows
    public List<UserDTO> search(JsonObject jsonRequest) {
        // A missing or non-string "search" falls back to an empty string, and a missing or
        // non-number "offset" falls back to 0.
        return userDao.getUsers(jsonRequest.getString("search", ""), jsonRequest.getInt("offset", 0));
    }

    /**
     * Applies to the session user only. "newKey" is required, and getString throws if it is
     * absent. The key is passed through maskString with the "mfaKey" entry from the key file
     * before it is stored.
     */
    public void updateUserMFAKey(JsonObject mfaKey) throws Exception {
        Integer userId = sessionService.getCurrentUser().getId();
        userDao.updateUserMFAKey(userId,
                GenericFunctions.maskString(mfaKey.getString("newKey"),
                GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(),"mfaKey")));
        auditLog.submit(userId, "User set 2FA key");
    }

    /**
     * Clears the key of the given user id, while the audit entry records the session user who did
     * it.
     */
    public void clearUserMFAKey(Integer id) throws Exception {
        userDao.clearMFAKeyByUser(id);
        auditLog.submit(sessionService.getCurrentUser().getId(), "Cleared 2FA key for userId "+id+".");
    }

    /**
     * Ten random bytes (80 bits) Base32-encode to 16 characters with no padding. The key is only
     * returned here, and updateUserMFAKey is what stores it.
     */
    public JsonObject generateUserMFAKey() throws Exception {
        byte[] buffer = new byte[10];
        new SecureRandom().nextBytes(buffer);
        byte[] secretKey = Arrays.copyOf(buffer, 10);
        String generatedKey = new Base32().encodeAsString(secretKey);

        JsonObjectBuilder jsonGeneratedMFAKey  = jsonFactory.createObjectBuilder()
                .add("generatedKey",generatedKey)
                .add("keyDescription", ApplicationConfiguration.getMFAKeyName());

        return jsonGeneratedMFAKey.build();
    }

    public void saveUserSettings(JsonObject jsonRequest) throws Exception {
        UserDTO currentUser = sessionService.getCurrentUser();
        //TODO: check if settings are allowed, currently all JSON
        //sent back is added as a setting to the user's account.
        JsonObject jsonSetting = jsonRequest.getJsonObject("settings");
        // The four listed keys are read as JSON booleans and every other key as a string; a value
        // of the wrong JSON type makes the getter throw. For example,
        // {"darkMode":true,"lang":"en"} yields a BOOLEAN darkMode setting and a STRING lang
        // setting. A missing "settings" object makes getJsonObject return null, and the keySet
        // call then fails.
        jsonSetting.keySet().forEach(key -> {
            UserSettingDTO setting = currentUser.getSetting(key);
            switch (key) {
                case "darkMode":
                case "enableNotifications":
                case "hideMenu":
                case "hideErrors":
                    setting = new UserSettingDTO(key, ConfigurationValueType.BOOLEAN, jsonSetting.getBoolean(key));
                    break;
                default:
                    setting = new UserSettingDTO(key, ConfigurationValueType.STRING, jsonSetting.getString(key));
                    break;
            }
            currentUser.updateSetting(setting);
        });
        // All changed settings are written in one DAO call after the loop.
        userDao.updateUserSettings(currentUser);
    }


}
