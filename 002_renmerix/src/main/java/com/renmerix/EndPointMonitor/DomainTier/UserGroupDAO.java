/*
 * Stores user groups in EPM_GROUPS and their permission links in EPM_GROUPPERMISSIONS. Each group
 * read runs SELECT_GROUPS through UserGroupDTORowMapper, which leaves permissions empty, then
 * makes one PermissionsDAO.getByGroup call per returned group to fill them. Groups are not
 * deleted: remove sets archived, and group reads filter archived rows out. Permission links are
 * written apart from the group row, so saving a changed set means clearPermissions and then
 * setPermissions, after create has supplied the id.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.UserGroupDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.stereotype.Service;

/**
 * Controller edition: user groups in EPM_GROUPS and their permissions in EPM_GROUPPERMISSIONS.
 * Holds both sets of method names that callers use (getById/getAll/search/... and
 * getUserGroupById/getAllUserGroups/getUserGroups/...), so it fits either copy of UserGroupDAOInterface.
 */
@Service
@Log4j2
public class UserGroupDAO implements UserGroupDAOInterface {
    @Autowired
    DatabaseConnection db;

    /**
     * Called once per group by each group read, so a list of n groups costs n + 1 queries.
     */
    @Autowired
    PermissionsDAO permissionsDao;

    /**
     * The LEFT OUTER JOIN keeps groups whose lastUpdateUserId matches no user, and returns the
     * editor's name as userName. The trailing space lets callers append WHERE directly.
     */
    private static final String SELECT_GROUPS = "SELECT EPM_GROUPS.id, EPM_GROUPS.name, EPM_GROUPS.description, EPM_GROUPS.enabled, " +
            "EPM_GROUPS.lastUpdateUserId, EPM_GROUPS.lastUpdateTimestamp, EPM_USERS.name AS userName " +
            "FROM EPM_GROUPS " +
            "LEFT OUTER JOIN EPM_USERS ON EPM_GROUPS.lastUpdateUserId = EPM_USERS.id ";

    // region Group reads
    /**
     * Gets a group with its permissions
     * @param id the group id
     * @return the group, or null if there is none (or it is archived)
     */
    public UserGroupDTO getById(Integer id) {
        String query = SELECT_GROUPS + "WHERE EPM_GROUPS.id = :id AND EPM_GROUPS.archived = false";
        try {
            UserGroupDTO group = db.getJdbc().queryForObject(query, new MapSqlParameterSource("id", id), new UserGroupDTORowMapper());
            // The permissions are copied into a new ArrayList that the group holds.
            group.setPermissions(new ArrayList<>(permissionsDao.getByGroup(group)));
            return group;
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * Gets every group (not archived) with its permissions
     */
    public List<UserGroupDTO> getAll() {
        String query = SELECT_GROUPS + "WHERE EPM_GROUPS.archived = false ORDER BY EPM_GROUPS.name ASC";
        List<UserGroupDTO> groups = db.getJdbc().query(query, new UserGroupDTORowMapper());
        // One permissions query runs for each group after the group query.
        groups.forEach(group -> group.setPermissions(new ArrayList<>(permissionsDao.getByGroup(group))));
        return groups;
    }

    /**
     * Gets one page of groups whose name or description contains the search text, with their permissions
     * @param search the text to look for
     * @param offset the number of groups to skip
     */
    public List<UserGroupDTO> search(String search, Integer offset) {
        String query = SELECT_GROUPS +
                "WHERE (EPM_GROUPS.name LIKE :search OR EPM_GROUPS.description LIKE :search) " +
                "AND EPM_GROUPS.archived = false " +
                "ORDER BY EPM_GROUPS.name ASC LIMIT :limit OFFSET :offset";
        List<UserGroupDTO> groups = db.getJdbc().query(query,
                new MapSqlParameterSource()
                        .addValue("search", String.format("%%%s%%", Objects.isNull(search) ? "" : search))
                        .addValue("limit", ApplicationConfiguration.getDefaultPageSize())
                        .addValue("offset", Objects.isNull(offset) ? 0 : offset),
                new UserGroupDTORowMapper());
        groups.forEach(group -> group.setPermissions(new ArrayList<>(permissionsDao.getByGroup(group))));
        return groups;
    }

    /**
     * Counts the users (not archived) in the group
     */
    public Integer getUserCount(UserGroupDTO group) {
        String query = "SELECT COUNT(EPM_USERS.id) AS userCount FROM EPM_USERS " +
                "WHERE EPM_USERS.groupId = :groupId AND EPM_USERS.archived = false";
        Integer count = db.getJdbc().queryForObject(query, new MapSqlParameterSource("groupId", group.getId()), Integer.class);
        // COUNT always returns one row, so zero members come back as 0 from the query; the null
        // check only guards the return value.
        return Objects.isNull(count) ? 0 : count;
    }
    // endregion

    // region Group writes
    public UserGroupDTO create(UserGroupDTO group) {
        // archived is fixed to false, and no permission links are written here; callers run
        // setPermissions once the id is set.
        String query = "INSERT INTO EPM_GROUPS (name, description, enabled, archived, lastUpdateUserId, lastUpdateTimestamp) " +
                "VALUES (:name, :description, :enabled, false, :lastUpdateUserId, :lastUpdateTimestamp)";
        GeneratedKeyHolder generatedKey = new GeneratedKeyHolder();
        db.getJdbc().update(query, groupParameters(group), generatedKey);
        // The key holder receives the generated id, which becomes the group's id on the object
        // passed in.
        group.setId(generatedKey.getKey().intValue());
        return group;
    }

    public void update(UserGroupDTO group) {
        String query = "UPDATE EPM_GROUPS SET name = :name, description = :description, enabled = :enabled, " +
                "lastUpdateUserId = :lastUpdateUserId, lastUpdateTimestamp = :lastUpdateTimestamp " +
                "WHERE id = :id";
        // Reuses groupParameters and adds id; archived and the permission links are untouched.
        db.getJdbc().update(query, groupParameters(group).addValue("id", group.getId()));
    }

    /**
     * Archives the group (its users and permissions are left to the caller)
     */
    public void remove(UserGroupDTO group) {
        // Users keep their groupId, but the permission query in UserManagementDAO requires a group
        // that is not archived, so its members lose its permissions.
        db.getJdbc().update("UPDATE EPM_GROUPS SET archived = true WHERE id = :id",
                new MapSqlParameterSource("id", group.getId()));
    }

    /**
     * Grants the group every permission of the group object
     */
    public void setPermissions(UserGroupDTO group) {
        // A null list does nothing; an empty list inserts nothing.
        if (Objects.isNull(group.getPermissions())) {
            return;
        }
        // Only adds links and never removes them; call clearPermissions first to replace the set.
        for (PermissionDTO permission : group.getPermissions()) {
            addPermission(group.getId(), permission.getId());
        }
    }

    /**
     * Removes every permission of the group
     */
    public void clearPermissions(UserGroupDTO group) {
        // Deletes the link rows only, not the permission records.
        db.getJdbc().update("DELETE FROM EPM_GROUPPERMISSIONS WHERE groupId = :groupId",
                new MapSqlParameterSource("groupId", group.getId()));
    }
    // endregion


    // region Private Methods
    private void addPermission(Integer groupId, Integer permissionId) {
        // INSERT IGNORE turns errors such as a duplicate key into warnings, so a pair that is
        // already present does not stop the loop in setPermissions.
        db.getJdbc().update("INSERT IGNORE INTO EPM_GROUPPERMISSIONS (groupId, permissionId) VALUES (:groupId, :permissionId)",
                new MapSqlParameterSource()
                        .addValue("groupId", groupId)
                        .addValue("permissionId", permissionId));
    }

    private MapSqlParameterSource groupParameters(UserGroupDTO group) {
        // Shared by create and update: a null enabled becomes true, and a missing edit time
        // becomes now.
        return new MapSqlParameterSource()
                .addValue("name", group.getName())
                .addValue("description", group.getDescription())
                .addValue("enabled", Objects.isNull(group.getEnabled()) || group.getEnabled())
                .addValue("lastUpdateUserId", group.getLastUpdateUserId())
                .addValue("lastUpdateTimestamp", Objects.isNull(group.getLastUpdateTime()) ? new Date() : group.getLastUpdateTime());
    }

    /**
     * A non-static inner class, so mapRow can reach the outer db for db.getInt on the nullable
     * lastUpdateUserId.
     */
    private class UserGroupDTORowMapper implements RowMapper<UserGroupDTO> {

        @Override
        public UserGroupDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
            UserGroupDTO group = UserGroupDTO.builder()
                    .id(rs.getInt("id"))
                    .name(rs.getString("name"))
                    .description(rs.getString("description"))
                    .enabled(rs.getBoolean("enabled"))
                    .lastUpdateUserId(db.getInt(rs, "lastUpdateUserId"))
                    .lastUpdateUserName(rs.getString("userName"))
                    .lastUpdateTime(rs.getTimestamp("lastUpdateTimestamp"))
                    .build();
            // Permissions start as an empty list; the read methods above replace it with the
            // loaded set.
            group.setPermissions(new ArrayList<>());
            return group;
        }
    }
    // endregion
}
