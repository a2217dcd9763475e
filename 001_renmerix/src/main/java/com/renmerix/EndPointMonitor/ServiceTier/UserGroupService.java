/*
 * Manages user groups and their permission links through UserGroupDAO and PermissionsDAO, and
 * records each change through AuditLoggingService. Create and update build a fresh group DTO
 * stamped with the session user's id and the current time, then persist it. Next they look up each
 * requested permission by id, skipping any lookup that returns null. They then call
 * clearPermissions and setPermissions, in that order, so the stored links come from the resolved
 * list alone. Listing turns search results into JSON with each group's permissions nested inside.
 * Removal is refused while any user is still counted in the group.
 */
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

import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;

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

    @Autowired
    UserSessionService sessionService;

    public UserGroupDTO getUserGroupById(Integer groupId) throws Exception {
        return userGroupDao.getById(groupId);
    }

    /**
     * Builds {"groups":[...]}, where each entry holds the group fields plus a "permissions" array
     * of id, name and description. Jakarta's JsonObjectBuilder.add throws NullPointerException for
     * a null value, so a group with a null description, user name or timestamp fails the whole
     * call.
     */
    public JsonObject getUserGroups(String search, Integer offset) throws Exception {
        List<UserGroupDTO> userGroups = userGroupDao.search(search, offset);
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

    /**
     * The "search" key is optional and defaults to an empty string. The offset is fixed at 0, so
     * only the first page the DAO returns comes back.
     */
    public List<UserGroupDTO> searchUserGroups(JsonObject jsonRequest) throws Exception {
        String search = "";
        if (jsonRequest.containsKey("search")) {
            search = jsonRequest.getString("search");
        }

        return userGroupDao.search(search, 0);
    }

    @SneakyThrows
    public void addUserGroup(UserGroupDTO jsonRequest) {
        Integer userId = sessionService.getCurrentUser().getId();
        UserGroupDTO userGroup = UserGroupDTO.builder()
                .name(jsonRequest.getName())
                .description(jsonRequest.getDescription())
                .enabled(jsonRequest.getEnabled())
                .lastUpdateUserId(userId)
                .lastUpdateTime(new Date())
                .build();

        // Reassigned to what create returns, so the permission link calls and the audit text use
        // the stored group rather than the unsaved builder result.
        userGroup = userGroupDao.create(userGroup);
        auditLog.submit(userId, "Created new user group : " + userGroup.toString());
        // Unknown permission ids are dropped without error, so a request with only bad ids yields
        // a group with no permissions.
        for (PermissionDTO jsonPermission : jsonRequest.getPermissions()) {
            PermissionDTO permission = permissionsDao.getById(jsonPermission.getId());
            if (Objects.nonNull(permission)) {
                userGroup.getPermissions().add(permission);
            }
        }

        // Clearing first means links are written only from the list just collected.
        userGroupDao.clearPermissions(userGroup);
        userGroupDao.setPermissions(userGroup);
        for (PermissionDTO permission : userGroup.getPermissions()) {
            auditLog.submit(userId, "Permission " + permission.toString() + " added to user group " + userGroup.toString());
        }

    }

    /**
     * Unlike addUserGroup, the request id is kept and used as the target of the update. No
     * existence check is made before the DAO update.
     */
    @SneakyThrows
    public void updateUserGroup(UserGroupDTO jsonRequest) {
        Integer userId = sessionService.getCurrentUser().getId();
        UserGroupDTO userGroup = UserGroupDTO.builder()
                .id(jsonRequest.getId())
                .name(jsonRequest.getName())
                .description(jsonRequest.getDescription())
                .enabled(jsonRequest.getEnabled())
                .lastUpdateUserId(userId)
                .lastUpdateTime(new Date())
                .build();

        userGroup.setLastUpdateTime(new Date());
        userGroup.setLastUpdateUserId(userId);
        userGroupDao.update(userGroup);
        auditLog.submit(userId, "Modified the following user group : " + userGroup.toString());

        // Only the permissions sent in this request are collected. After the clear below,
        // permissions the group held before but that are absent here are not set again.
        for (PermissionDTO jsonPermission : jsonRequest.getPermissions()) {
            PermissionDTO permission = permissionsDao.getById(jsonPermission.getId());
            if (Objects.nonNull(permission)) {
                userGroup.getPermissions().add(permission);
            }
        }

        userGroupDao.clearPermissions(userGroup);
        userGroupDao.setPermissions(userGroup);
        // Every permission in the final list is audited as "added", including ones the group
        // already had before this update.
        for (PermissionDTO permission : userGroup.getPermissions()) {
            auditLog.submit(userId, "Permission " + permission.toString() + " added to user group " + userGroup.toString());
        }
    }

    /**
     * Throws InputValidationException when the id matches no group. It throws a plain Exception
     * when getUserCount is not 0, leaving the group and its links untouched.
     */
    @SneakyThrows
    public void removeUserGroup(Integer id) {
        UserGroupDTO group = userGroupDao.getById(id);
        if (Objects.isNull(group)) {
            throw new InputValidationException("Group with id %s does not exist.", id);
        }
        // equals(0) compares the Integer's value, so the check does not depend on boxed-instance
        // identity.
        if (userGroupDao.getUserCount(group).equals(0)) {
            // Permission links are cleared before the group row is removed.
            userGroupDao.clearPermissions(group);
            userGroupDao.remove(group);
            auditLog.submit(sessionService.getCurrentUser().getId(), "Deleted user group " + group.getName() + ".");
        } else {
            throw new Exception("User group still has users assigned.");
        }
    }
}
