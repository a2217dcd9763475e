package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AuthenticationServiceType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.AuthenticationServiceDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceConfigDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserSettingDTO;
import com.renmerix.EndPointMonitor.DomainTier.PermissionsDAO;
import com.renmerix.EndPointMonitor.DomainTier.UserGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.UserManagementDAO;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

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

    JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

    public JsonObject getUserById(Integer userId) throws Exception {
        UserDTO user = userDao.getUserById(userId);

        JsonObjectBuilder jsonUser = jsonFactory.createObjectBuilder()
                .add("id", user.getId())
                .add("name", user.getName())
                .add("loginId", user.getLoginName())
                .add("enabled", user.getEnabled());

        JsonObjectBuilder jsonGroup = jsonFactory.createObjectBuilder()
                .add("id", user.getGroup().getId())
                .add("name", user.getGroup().getName())
                .add("description", user.getGroup().getDescription())
                .add("enabled", user.getGroup().getEnabled());

        JsonObjectBuilder jsonAuthService = jsonFactory.createObjectBuilder()
                .add("id", user.getAuthenticationService().getId())
                .add("name", user.getAuthenticationService().getName())
                .add("enabled", user.getAuthenticationService().getEnabled())
                .add("mfaRequired", user.getAuthenticationService().getMfaRequired());

        jsonUser.add("group", jsonGroup).add("authenticationService", jsonAuthService);
        return jsonFactory.createObjectBuilder().add("user", jsonUser).build();
    }

    public void createUser(JsonObject jsonUser, String sessionId) throws Exception {

        //Lets do some quick validation
        if (!jsonUser.containsKey("authenticationService")) {
            throw new InputValidationException("No authentication service found in request.");
        }

        if (!jsonUser.containsKey("group")) {
            throw new InputValidationException("No group found in request.");
        }

        UserGroupDTO group = userGroupDao.getUserGroupById(jsonUser.getJsonObject("group").getInt("id"));

        AuthenticationServiceDTO authService = authServiceDao.getAuthenticationServiceById(jsonUser.getJsonObject("authenticationService").getInt("id"));
        authService.setConfig(authServiceDao.getAuthenticationServiceConfiguration(authService.getId()));

        UserDTO user = new UserDTO(
                jsonUser.getString("name"),
                jsonUser.getString("loginId"),
                jsonUser.getBoolean("enabled"),
                authService,
                group);
        user.setLastUpdateUserId(userDao.getUserIdFromSessionId(sessionId));
        user.setLastUpdateTime(new Date());

        if (authService.getType().equals(AuthenticationServiceType.LOCAL) && jsonUser.containsKey("initialPassword") && !jsonUser.isNull("initialPassword")) {
            String hashedPassword = GenericFunctions.getHashedPassword(authService.getConfigByName("passwordSalt").getStringValue()
                    + GenericFunctions.getHashedPassword(jsonUser.getString("loginId").toLowerCase() + authService.getConfigByName("passwordSalt").getStringValue())
                    + jsonUser.getString("initialPassword"));
            user.setHashedPassword(hashedPassword);
        }

        user = userDao.createUser(user);
        auditLog.submit(sessionId, "User created new user account: " + user.toString());
    }

    public void deleteUser(JsonObject jsonRequest, String sessionId) throws Exception {
        userDao.deleteUser(jsonRequest.getInt("id"));
        auditLog.submit(sessionId, "Deleted userId " + jsonRequest.getInt("id") + ".");
    }

    public void updateUser(JsonObject jsonUser, String sessionId) throws Exception {
        Integer userId = userDao.getUserIdFromSessionId(sessionId);
        UserDTO user = userDao.getUserById(jsonUser.getInt("id"));
        if (user == null) {
            throw new InputValidationException("Invalid user id given.");
        }

        //Lets do some quick validation
        if (!jsonUser.containsKey("authenticationService")) {
            throw new InputValidationException("No authentication service found in request.");
        }

        if (!jsonUser.containsKey("group")) {
            throw new InputValidationException("No group found in request.");
        }

        AuthenticationServiceDTO authService = authServiceDao.getAuthenticationServiceById(jsonUser.getJsonObject("authenticationService").getInt("id"));
        authService.setConfig(authServiceDao.getAuthenticationServiceConfiguration(authService.getId()));
        UserGroupDTO group = userGroupDao.getUserGroupById(jsonUser.getJsonObject("group").getInt("id"));

        user.setAuthenticationService(authService);
        user.setGroup(group);
        user.setLoginName(jsonUser.getString("loginId"));
        user.setName(jsonUser.getString("name"));
        user.setEnabled(jsonUser.getBoolean("enabled"));
        user.setLastUpdateUserId(userId);
        user.setLastUpdateTime(new Date());

        //If a user is sent a password change request we update it here
        if (authService.getType().equals(AuthenticationServiceType.LOCAL) && jsonUser.containsKey("initialPassword") && !jsonUser.isNull("initialPassword")) {
            String hashedPassword = GenericFunctions.getHashedPassword(authService.getConfigByName("passwordSalt").getStringValue()
                    + GenericFunctions.getHashedPassword(jsonUser.getString("loginId").toLowerCase() + authService.getConfigByName("passwordSalt").getStringValue())
                    + jsonUser.getString("initialPassword"));
            user.setHashedPassword(hashedPassword);
            user.setFailedLoginCount(0);
            user.setPasswordExpireTime(new Date(0));
        }
        userDao.updateUser(user);
        auditLog.submit(sessionId, "User account updated. " + user.toString());
    }

    public void createSetupUser() throws Exception {
        if (!ApplicationConfiguration.isSetupEnabled()) {
            throw new Exception("Setup is not enabled within the application configuration. Unable to create setup user.");
        }

        AuthenticationServiceDTO setupAuthService = null;

        if (userDao.getUserIdFromUserName("setup") != null) {
            throw new Exception("Setup user already exists.");
        }

        List<AuthenticationServiceDTO> localAuthServices = authServiceDao.getAuthenticationServicesIdByAuthenticationType(AuthenticationServiceType.LOCAL);
        if (localAuthServices.size() > 0) {
            //We will just use the first authentication service we find
            setupAuthService = localAuthServices.get(0);
            log.info("Using authenticationService " + setupAuthService.getName() + " for initial user setup.");
        }

        //We now setup basic configuration for local authentication
        List<AuthenticationServiceConfigDTO> config = new ArrayList<>(3);
        config.add(new AuthenticationServiceConfigDTO("passwordSalt", ConfigurationValueType.STRING, GenericFunctions.getRandomString(32), true));
        config.add(new AuthenticationServiceConfigDTO("passwordExpireDays", ConfigurationValueType.INTEGER, 7, false));
        config.add(new AuthenticationServiceConfigDTO("maxLoginAttempts", ConfigurationValueType.INTEGER, 10, false));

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
            setupAuthService = authServiceDao.createAuthenticationService(setupAuthService);
            authServiceDao.setAuthenticationServiceConfig(setupAuthService);
            log.info("Successfully created new authentication service "+setupAuthService.getName()+" to set up initial user.");
        }

        //We set the same values on the config before saving it to the database
        //so the setup user's password is hashed with the same password salt
        setupAuthService.setConfig(config);
        authServiceDao.removeAuthenticationServiceConfiguration(setupAuthService.getId());
        authServiceDao.setAuthenticationServiceConfig(setupAuthService);


        List<UserGroupDTO> allGroups = userGroupDao.getAllUserGroups();
        UserGroupDTO setupGroup = null;
        for (UserGroupDTO group : allGroups) {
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
            setupGroup = userGroupDao.createUserGroup(setupGroup);

        }
        userGroupDao.clearUserGroupPermissions(setupGroup.getId());

        //Give the initial setup group permissions to everything
        List<PermissionDTO> permissions = permissionsDao.getAllPermissions();
        for (PermissionDTO permission : permissions) {
            userGroupDao.setUserGroupPermissions(setupGroup.getId(), permission.getId());
        }

        log.info("Creating initial setup user account.");
        UserDTO user = new UserDTO(
                "Initial Setup User",
                "setup",
                true,
                setupAuthService,
                setupGroup);

        user.setHashedPassword(GenericFunctions.getHashedPassword(setupAuthService.getConfigByName("passwordSalt").getStringValue()
                + GenericFunctions.getHashedPassword("setup" + setupAuthService.getConfigByName("passwordSalt").getStringValue())
                + "password"));

        user.setGroup(setupGroup);
        user.setPasswordExpireTime(new Date(0));
        user.setLastUpdateUserId(0);
        userDao.createUser(user);
        log.info("Initial setup user successfully created.");
    }

    public JsonObject getAllUsers(String search, Integer offset) throws Exception {
        List<UserDTO> allUsers = userDao.getUsers(search, offset);
        JsonArrayBuilder jsonUsers = jsonFactory.createArrayBuilder();
        for (UserDTO user : allUsers) {

            JsonObjectBuilder jsonUser = jsonFactory.createObjectBuilder()
                    .add("id", user.getId())
                    .add("name", user.getName())
                    .add("loginId", user.getLoginName())
                    .add("enabled", user.getEnabled())
                    .add("lastLoginTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(user.getLastLoginTime()))
                    .add("lastUpdateUserName", user.getLastUpdateUserName())
                    .add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(user.getLastUpdateTime()));

            JsonObjectBuilder jsonGroup = jsonFactory.createObjectBuilder()
                    .add("id", user.getGroup().getId())
                    .add("name", user.getGroup().getName())
                    .add("description", user.getGroup().getDescription());
            jsonUser.add("group", jsonGroup);

            JsonObjectBuilder jsonAuthService = jsonFactory.createObjectBuilder()
                    .add("id", user.getAuthenticationService().getId())
                    .add("name", user.getAuthenticationService().getName())
                    .add("mfaRequired", user.getAuthenticationService().getMfaRequired());
            jsonUser.add("authenticationService", jsonAuthService);

            jsonUsers.add(jsonUser);
        }
        return jsonFactory.createObjectBuilder().add("users", jsonUsers).build();
    }

    public void updateUserMFAKey(JsonObject mfaKey,String sessionId) throws Exception {
        Integer userId = userDao.getUserIdFromSessionId(sessionId);
        userDao.updateUserMFAKey(userId,
                GenericFunctions.maskString(mfaKey.getString("newKey"),
                GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(),"mfaKey")));
        auditLog.submit(userId, "User set 2FA key");
    }

    public void clearUserMFAKey(JsonObject jsonUser, String sessionId) throws Exception {
        userDao.clearMFAKeyByUser(jsonUser.getInt("id"));
        auditLog.submit(sessionId, "Cleared 2FA key for userId "+jsonUser.getInt("id")+".");
    }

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
        userDao.updateUserSettings(currentUser);
    }


}
