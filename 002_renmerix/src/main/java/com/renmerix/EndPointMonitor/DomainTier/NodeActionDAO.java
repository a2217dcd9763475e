/*
 * Stores and reads queued actions for check hosts in EPM_NODEACTIONS through the named-parameter
 * JDBC template of the shared DatabaseConnection. An action is written with create and fetched by
 * getNotStartedByCheckHost while its started flag is false. It is then marked with setStarted and
 * finally removed with delete. Reading turns each row's checkHostId into a full CheckHostDTO
 * through CheckHostDAO, so every mapped row costs one more lookup.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NodeAction;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.NodeActionDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class NodeActionDAO implements NodeActionDAOInterface {
    @Autowired
    CheckHostDAO checkHostDao;
    @Autowired
    DatabaseConnection db;

    /**
     * Returns only rows whose started flag is false for the given host, oldest createdTimestamp
     * first; an empty list means nothing is pending.
     */
    @Override
    public List<NodeActionDTO> getNotStartedByCheckHost(CheckHostDTO checkHost) {
        String query = "SELECT EPM_NODEACTIONS.id, EPM_NODEACTIONS.action, EPM_NODEACTIONS.parameters, " +
                "EPM_NODEACTIONS.createdTimestamp, EPM_NODEACTIONS.started, EPM_NODEACTIONS.checkHostId " +
                "FROM EPM_NODEACTIONS " +
                "WHERE EPM_NODEACTIONS.checkHostId = :checkHostId AND EPM_NODEACTIONS.started = false " +
                "ORDER BY EPM_NODEACTIONS.createdTimestamp ASC";

        return db.getJdbc().query(
                query,
                new MapSqlParameterSource("checkHostId", checkHost.getId()),
                new NodeActionDTORowMapper());
    }

    /**
     * The DTO's lastUpdateTime goes into the createdTimestamp column. The action enum is stored by
     * its name so the row mapper can rebuild it with valueOf.
     */
    @Override
    public void create(NodeActionDTO nodeAction) {
        String query = "INSERT INTO EPM_NODEACTIONS " +
                "(action, checkHostId, parameters, createdTimestamp, started) VALUES " +
                "(:action, :checkHostId, :parameters, :createdTimestamp, :started)";

        // Collects the key the database generates for the new row; afterwards it is copied into
        // the DTO, so callers read the new id from the object they passed in.
        GeneratedKeyHolder key = new GeneratedKeyHolder();
        db.getJdbc().update(
                query,
                new MapSqlParameterSource()
                        .addValue("action", nodeAction.getAction().name())
                        .addValue("checkHostId", nodeAction.getCheckHost().getId())
                        .addValue("parameters", nodeAction.getParameters())
                        .addValue("createdTimestamp", nodeAction.getLastUpdateTime())
                        .addValue("started", nodeAction.getStarted()),
                key);

        nodeAction.setId(key.getKey().intValue());
    }

    @Override
    public void delete(NodeActionDTO nodeAction) {
        String query = "DELETE FROM EPM_NODEACTIONS WHERE id = :id";

        db.getJdbc().update(
                query,
                new MapSqlParameterSource("id", nodeAction.getId()));
    }

    /**
     * Only flips started to true; the row stays until delete is called, and
     * getNotStartedByCheckHost stops returning it at once.
     */
    @Override
    public void setStarted(NodeActionDTO nodeAction) {
        String query = "UPDATE EPM_NODEACTIONS SET started = true WHERE id = :id";

        db.getJdbc().update(
                query,
                new MapSqlParameterSource("id", nodeAction.getId()));
    }

    /**
     * An inner, non-static class because mapRow uses the enclosing instance's checkHostDao.
     */
    private class NodeActionDTORowMapper implements RowMapper<NodeActionDTO> {

        @Override
        public NodeActionDTO mapRow(ResultSet row, int rowNum) throws SQLException {
            return NodeActionDTO.builder()
                    .id(row.getInt("id"))
                    .lastUpdateTime(row.getTimestamp("createdTimestamp"))
                    .action(NodeAction.valueOf(row.getString("action")))
                    .parameters(row.getString("parameters"))
                    .started(row.getBoolean("started"))
                    .checkHost(checkHostDao.getById(row.getInt("checkHostId")))
                    .build();
        }
    }

}
