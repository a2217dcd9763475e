/*
 * Reads permission records from EPM_PERMISSIONS through the named-parameter JDBC template of
 * DatabaseConnection. A lookup can take one permission by id, all of them, those of a user group,
 * those of a controller path, or those matching a text. Group and controller lookups join through
 * the EPM_GROUPPERMISSIONS and EPM_CONTROLLERPERMISSIONS link tables. Every query selects the same
 * three columns, so one shared row mapper builds each PermissionDTO.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.DomainTier.DTO.PermissionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.PermissionsDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class PermissionsDAO implements PermissionsDAOInterface {
    @Autowired
    DatabaseConnection db;

    @Override
    public PermissionDTO getById(Integer id) {
        String query = "SELECT EPM_PERMISSIONS.id, EPM_PERMISSIONS.name, EPM_PERMISSIONS.description " +
                "FROM EPM_PERMISSIONS WHERE EPM_PERMISSIONS.id = :id";

        // queryForObject throws EmptyResultDataAccessException when no row has this id; catching
        // it turns a missing permission into a null return, so callers must check for null.
        try {
            return db.getJdbc().queryForObject(
                    query,
                    new MapSqlParameterSource("id", id),
                    new PermissionDTORowMapper());
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * Lists the permissions linked to the group's id, sorted by name; a group with no links gives
     * an empty list.
     */
    @Override
    public List<PermissionDTO> getByGroup(UserGroupDTO group) {
        String query = "SELECT EPM_PERMISSIONS.id, EPM_PERMISSIONS.name, EPM_PERMISSIONS.description " +
                "FROM EPM_PERMISSIONS " +
                "INNER JOIN EPM_GROUPPERMISSIONS ON EPM_PERMISSIONS.id = EPM_GROUPPERMISSIONS.permissionId " +
                "WHERE EPM_GROUPPERMISSIONS.groupId = :groupId " +
                "ORDER BY EPM_PERMISSIONS.name ASC";

        return db.getJdbc().query(
                query,
                new MapSqlParameterSource("groupId", group.getId()),
                new PermissionDTORowMapper());
    }

    @Override
    public List<PermissionDTO> getAll() {
        String query = "SELECT EPM_PERMISSIONS.id, EPM_PERMISSIONS.name, EPM_PERMISSIONS.description " +
                "FROM EPM_PERMISSIONS " +
                "ORDER BY EPM_PERMISSIONS.name ASC";

        return db.getJdbc().query(
                query,
                new PermissionDTORowMapper());
    }

    /**
     * Matches the controller by its exact path and has no ORDER BY, so the database decides the
     * order of the result; an unknown path gives an empty list.
     */
    @Override
    public List<PermissionDTO> getByControllerPath(String path) {
        String query = "SELECT EPM_PERMISSIONS.id, EPM_PERMISSIONS.name, EPM_PERMISSIONS.description " +
                "FROM EPM_PERMISSIONS " +
                "INNER JOIN EPM_CONTROLLERPERMISSIONS ON EPM_PERMISSIONS.id = EPM_CONTROLLERPERMISSIONS.permissionId " +
                "INNER JOIN EPM_CONTROLLERS ON EPM_CONTROLLERPERMISSIONS.controllerId = EPM_CONTROLLERS.id " +
                "WHERE EPM_CONTROLLERS.path = :path";

        return db.getJdbc().query(
                query,
                new MapSqlParameterSource("path", path),
                new PermissionsDAO.PermissionDTORowMapper());
    }

    @Override
    public List<PermissionDTO> search(String search) {
        String query = "SELECT EPM_PERMISSIONS.id, EPM_PERMISSIONS.name, EPM_PERMISSIONS.description " +
                "FROM EPM_PERMISSIONS " +
                "WHERE EPM_PERMISSIONS.name LIKE :search OR EPM_PERMISSIONS.description LIKE :search " +
                "ORDER BY EPM_PERMISSIONS.name ASC";

        // The doubled percent signs in the format are literal percent characters, so a search of
        // abc binds %abc%. The one named parameter serves both LIKE tests, matching the text
        // anywhere in the name or the description.
        return db.getJdbc().query(
                query,
                new MapSqlParameterSource("search", String.format("%%%s%%", search)),
                new PermissionsDAO.PermissionDTORowMapper());
    }

    /**
     * Static because it reads only the result set and needs no state from the DAO instance.
     */
    private static class PermissionDTORowMapper implements RowMapper<PermissionDTO> {

        @Override
        public PermissionDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
            return PermissionDTO.builder()
                    .id(rs.getInt("id"))
                    .name(rs.getString("name"))
                    .description(rs.getString("description"))
                    .build();
        }
    }
}
