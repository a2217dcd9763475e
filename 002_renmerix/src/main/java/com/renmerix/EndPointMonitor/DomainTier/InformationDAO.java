/*
 * Loads status summaries of monitoring checks as lists of CheckStatusDTO, either for one dashboard
 * group or for one check group. Both methods bind a single integer id, run the query through
 * DatabaseConnection.executeSelectQuery, map every row with the same builder chain and close the
 * returned connection in a finally block. They differ in filtering: the dashboard-group query
 * joins through check groups and keeps only enabled checks with nothing archived along the way,
 * while the check-group query keeps disabled checks, drops only archived ones and sorts the rows.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStatusDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.InformationDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class InformationDAO implements InformationDAOInterface {

    /**
     * Wrapper around the static connection pool; DatabaseConnection.connect() must have run before
     * either method is called.
     */
    @Autowired
    DatabaseConnection db;

    @Override
    public List<CheckStatusDTO> getAllCheckStatusesByDashboardGroupId(Integer dashboardGroupId) throws SQLException {
        // Returned as is when nothing matches, so callers get an empty list and never null.
        List<CheckStatusDTO> checks = new ArrayList<>();
        // A check appears only if it is enabled and unarchived and both its check group and that
        // group's dashboard group are unarchived; with no ORDER BY, row order is left to the
        // database.
        String query = "SELECT" +
                " EPM_CHECKS.id," +
                " EPM_CHECKS.name," +
                " EPM_CHECKS.description," +
                " EPM_CHECKS.type," +
                " EPM_CHECKS.hostname," +
                " EPM_CHECKS.currentFailureCount," +
                " EPM_CHECKS.lastResponse," +
                " EPM_CHECKS.maintenanceOverride," +
                " EPM_CHECKS.enabled," +
                " EPM_CHECKS.status," +
                " EPM_CHECKS.lastCheckTimestamp," +
                " EPM_CHECKS.lastFailureMessage" +
                " FROM EPM_CHECKS" +
                " INNER JOIN EPM_CHECKGROUPS ON EPM_CHECKS.checkGroupId = EPM_CHECKGROUPS.id" +
                " INNER JOIN EPM_DASHBOARDGROUPS ON EPM_CHECKGROUPS.dashboardGroupId = EPM_DASHBOARDGROUPS.id" +
                " WHERE EPM_DASHBOARDGROUPS.id = ? AND EPM_CHECKS.enabled = true AND EPM_CHECKS.archived = false AND EPM_DASHBOARDGROUPS.archived = false AND EPM_CHECKGROUPS.archived = false";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter<>(1, Types.INTEGER, dashboardGroupId));
        SelectResult response = db.executeSelectQuery(query, parameters);
        try {
        ResultSet results = response.getResult();
        // The first next() both tests for an empty result and moves to row one; the do-while maps
        // that row before advancing, so no row is skipped and the debug line runs only for an
        // empty result.
        if (results.next()) {
            do {
                // getInt and getBoolean return 0 and false for SQL NULL, so a missing failure
                // count or flag reads as zero or false, while getString and getTimestamp keep
                // null.
                checks.add(
                        CheckStatusDTO.builder().id(results.getInt("id"))
                                .name(results.getString("name"))
                                .description(results.getString("description"))
                                .checkType(CheckType.findByValue(results.getString("type")))
                                .hostname(results.getString("hostname"))
                                .currentFailureCount(results.getInt("currentFailureCount"))
                                .lastResponse(results.getString("lastResponse"))
                                .status(CheckStatus.findByValue(results.getInt("status")))
                                .enabled(results.getBoolean("enabled"))
                                .maintenanceOverride(results.getBoolean("maintenanceOverride"))
                                .lastCheckTimestamp(results.getTimestamp("lastCheckTimestamp"))
                                .lastFailureMessage(results.getString("lastFailureMessage"))
                                .build()
                );
            } while (results.next());
        } else {
            log.debug("No active checks found for dashboardGroupId " + dashboardGroupId + ".");
        }
        } finally {
            // Hands the connection back to the pool even when a column read or enum lookup throws
            // partway through the rows.
            response.getConnection().close();
        }
        return checks;
    }

    @Override
    public List<CheckStatusDTO> getAllCheckStatusesByCheckGroupId(Integer checkGroupId) throws SQLException {
        List<CheckStatusDTO> checks = new ArrayList<>();
        // Unlike the dashboard query, disabled checks are included, and rows are sorted by
        // hostname and then by name, so checks on one host appear together.
        String query = "SELECT" +
                " EPM_CHECKS.id," +
                " EPM_CHECKS.name," +
                " EPM_CHECKS.description," +
                " EPM_CHECKS.type," +
                " EPM_CHECKS.hostname," +
                " EPM_CHECKS.currentFailureCount," +
                " EPM_CHECKS.lastResponse," +
                " EPM_CHECKS.maintenanceOverride," +
                " EPM_CHECKS.enabled," +
                " EPM_CHECKS.status," +
                " EPM_CHECKS.lastCheckTimestamp," +
                " EPM_CHECKS.lastFailureMessage" +
                " FROM EPM_CHECKS" +
                " WHERE EPM_CHECKS.checkGroupId = ? AND EPM_CHECKS.archived = false ORDER BY EPM_CHECKS.hostname ASC, EPM_CHECKS.name ASC ";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter<>(1, Types.INTEGER, checkGroupId));
        SelectResult response = db.executeSelectQuery(query, parameters);
        try {
        ResultSet results = response.getResult();
        if (results.next()) {
            do {
                checks.add(
                        CheckStatusDTO.builder().id(results.getInt("id"))
                                .name(results.getString("name"))
                                .description(results.getString("description"))
                                .checkType(CheckType.findByValue(results.getString("type")))
                                .hostname(results.getString("hostname"))
                                .currentFailureCount(results.getInt("currentFailureCount"))
                                .lastResponse(results.getString("lastResponse"))
                                .status(CheckStatus.findByValue(results.getInt("status")))
                                .enabled(results.getBoolean("enabled"))
                                .maintenanceOverride(results.getBoolean("maintenanceOverride"))
                                .lastCheckTimestamp(results.getTimestamp("lastCheckTimestamp"))
                                .lastFailureMessage(results.getString("lastFailureMessage"))
                                .build()
                );
            } while (results.next());
        } else {
            log.debug("No active checks found for checkGroupId " + checkGroupId + ".");
        }
        } finally {
            response.getConnection().close();
        }
        return checks;
    }
}
