package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.PermissionsDAO;
import com.renmerix.EndPointMonitor.DomainTier.UserGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.UserManagementDAO;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserGroupService {

    private static final Logger log = LogManager.getLogger(UserGroupService.class);

    JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

    @Autowired
    AuditLoggingService auditLog;

    @Autowired
    PermissionsDAO permissionsDao;

    @Autowired
    UserGroupDAO userGroupDao;

    @Autowired
    UserManagementDAO userDao;

    public JsonObject getUserGroupById(Integer groupId) throws Exception {
        UserGroupDTO group = userGroupDao.getUserGroupById(groupId);
        JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
        JsonObjectBuilder jsonGroup = jsonFactory.createObjectBuilder()
                .add("id", group.getId())
                .add("name", group.getName())
                .add("description", group.getDescription())
                .add("enabled", group.getEnabled());
        JsonArrayBuilder jsonPermissions = jsonFactory.createArrayBuilder();
        for (PermissionDTO permission : group.getPermissions()) {
            JsonObjectBuilder jsonPermission = jsonFactory.createObjectBuilder()
                    .add("id", permission.getId())
                    .add("name", permission.getName())
                    .add("description", permission.getDescription());
            jsonPermissions.add(jsonPermission);
        }

        jsonGroup.add("permissions", jsonPermissions);
        return jsonFactory.createObjectBuilder().add("group", jsonGroup).build();
    }

    public JsonObject getUserGroups(String search, Integer offset) throws Exception {
        List<UserGroupDTO> userGroups = userGroupDao.getUserGroups(search, offset);
        JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
        JsonArrayBuilder jsonUserGroups = jsonFactory.createArrayBuilder();
        for (UserGroupDTO userGroup : userGroups) {
            JsonObjectBuilder jsonUserGroup = jsonFactory.createObjectBuilder()
                    .add("id", userGroup.getId())
                    .add("name", userGroup.getName())
                    .add("description", userGroup.getDescription())
                    .add("enabled", userGroup.getEnabled())
                    .add("lastUpdateUserName", userGroup.getLastUpdateUserName())
                    .add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(userGroup.getLastUpdateTime()));

            JsonArrayBuilder jsonPermissions = jsonFactory.createArrayBuilder();
            for (PermissionDTO permission : userGroup.getPermissions()) {
                JsonObjectBuilder jsonPermission = jsonFactory.createObjectBuilder()
                        .add("id", permission.getId())
                        .add("name", permission.getName())
                        .add("description", permission.getDescription());
                jsonPermissions.add(jsonPermission);
            }

            jsonUserGroup.add("permissions", jsonPermissions);
            jsonUserGroups.add(jsonUserGroup);
        }

        return jsonFactory.createObjectBuilder().add("groups", jsonUserGroups).build();
    }

    public JsonObject searchUserGroups(JsonObject jsonRequest) throws Exception {
        String search = "";
        if (jsonRequest.containsKey("search")) {
            search = jsonRequest.getString("search");
        }

        List<UserGroupDTO> foundGroups = userGroupDao.searchUserGroups(search);
        JsonArrayBuilder jsonUserGroups = jsonFactory.createArrayBuilder();
        foundGroups.forEach(userGroup -> {
            JsonObjectBuilder jsonGroup = jsonFactory.createObjectBuilder()
                    .add("id", userGroup.getId())
                    .add("name", userGroup.getName())
                    .add("description", userGroup.getDescription())
                    .add("enabled", userGroup.getEnabled());
            jsonUserGroups.add(jsonGroup);
        });

        return jsonFactory.createObjectBuilder().add("userGroups", jsonUserGroups).build();
    }

    public void addUserGroup(JsonObject jsonRequest, String sessionId) throws Exception {
        Integer userId = userDao.getUserIdFromSessionId(sessionId);
        UserGroupDTO userGroup = UserGroupDTO.builder()
                .name(jsonRequest.getString("name"))
                .description(jsonRequest.getString("description"))
                .enabled(jsonRequest.getBoolean("enabled"))
                .lastUpdateUserId(userId)
                .lastUpdateTime(new Date())
                .build();

        userGroup = userGroupDao.createUserGroup(userGroup);
        auditLog.submit(sessionId, "Created new user group : " + userGroup.toString());
        for (JsonValue jsonPermission : jsonRequest.getJsonArray("permissions")) {
            PermissionDTO permission = permissionsDao.getPermissionById(jsonPermission.asJsonObject().getInt("id"));
            if (Objects.nonNull(permission)) {
                userGroup.getPermissions().add(permission);
            }
        }

        userGroupDao.clearUserGroupPermissions(userGroup.getId());
        for (PermissionDTO permission : userGroup.getPermissions()) {
            userGroupDao.setUserGroupPermissions(userGroup.getId(), permission.getId());
            auditLog.submit(userId, "Permission " + permission.toString() + " added to user group " + userGroup.toString());
        }

    }

    public void updateUserGroup(JsonObject jsonRequest, String sessionId) throws Exception {
        Integer userId = userDao.getUserIdFromSessionId(sessionId);
        UserGroupDTO userGroup = UserGroupDTO.builder()
                .id(jsonRequest.getInt("id"))
                .name(jsonRequest.getString("name"))
                .description(jsonRequest.getString("description"))
                .enabled(jsonRequest.getBoolean("enabled"))
                .lastUpdateUserId(userId)
                .lastUpdateTime(new Date())
                .build();

        userGroup.setLastUpdateTime(new Date());
        userGroup.setLastUpdateUserId(userId);
        userGroupDao.updateUserGroup(userGroup);
        auditLog.submit(sessionId, "Modified the following user group : " + userGroup.toString());

        for (JsonValue jsonPermission : jsonRequest.getJsonArray("permissions")) {
            PermissionDTO permission = permissionsDao.getPermissionById(jsonPermission.asJsonObject().getInt("id"));
            if (Objects.nonNull(permission)) {
                userGroup.getPermissions().add(permission);
            }
        }

        userGroupDao.clearUserGroupPermissions(userGroup.getId());
        for (PermissionDTO permission : userGroup.getPermissions()) {
            userGroupDao.setUserGroupPermissions(userGroup.getId(), permission.getId());
            auditLog.submit(userId, "Permission " + permission.toString() + " added to user group " + userGroup.toString());
        }
    }

    public void removeUserGroup(JsonObject jsonRequest, String sessionId) throws Exception {
        UserGroupDTO group = userGroupDao.getUserGroupById(jsonRequest.getInt("id"));
        if (Objects.isNull(group)) {
            throw new InputValidationException("Group with id %s does not exist.", jsonRequest.getInt("id"));
        }
        if (userGroupDao.getUserGroupUserCount(group.getId()).equals(0)) {
            userGroupDao.clearUserGroupPermissions(group.getId());
            userGroupDao.removeUserGroup(group.getId());
            auditLog.submit(sessionId, "Deleted user group " + group.getName() + ".");
        } else {
            throw new Exception("User group still has users assigned.");
        }
    }
}
