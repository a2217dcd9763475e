/*
 * Reads and writes proxy host records in EPM_PROXYHOSTS using positional-parameter queries run
 * through DatabaseConnection. Select methods get back a SelectResult that holds both a ResultSet
 * and its Connection, build ProxyHostDTOs from the rows, and close that connection themselves. The
 * rows must therefore be fully read before the close. Writes pass a list of numbered SQLParameter
 * entries whose indexes must line up with the question marks in the query. Passwords move only in
 * encrypted form, as the encryptedPassword field, and deleting a proxy takes two steps: removing
 * the check attribute references, then the row itself.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.ProxyDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class ProxyDAO implements ProxyDAOInterface {
    @Autowired
    DatabaseConnection db;

    /**
     * Returns null when no row matches. The INNER JOIN on EPM_USERS also drops a proxy whose
     * lastUpdateUserId has no matching user, so such a proxy reads as absent here even though
     * getAllProxyHosts still lists it.
     */
    @Override
    public ProxyHostDTO getProxyHostById(Integer id) throws SQLException {
        ProxyHostDTO proxy = null;

        final String query = "SELECT EPM_PROXYHOSTS.id, EPM_PROXYHOSTS.name, EPM_PROXYHOSTS.description, " +
                "EPM_PROXYHOSTS.hostname, EPM_PROXYHOSTS.port, " +
                "EPM_PROXYHOSTS.user, EPM_PROXYHOSTS.password, EPM_PROXYHOSTS.lastUpdateTimestamp, " +
                "EPM_PROXYHOSTS.lastUpdateUserId, EPM_USERS.name AS userName " +
                "FROM EPM_PROXYHOSTS " +
                "INNER JOIN EPM_USERS ON EPM_PROXYHOSTS.lastUpdateUserId = EPM_USERS.id " +
                "WHERE EPM_PROXYHOSTS.id = ?";

        List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
        // Index 1 binds the single ? in the WHERE clause.
        parameters.add(new SQLParameter(1, Types.INTEGER, id));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();

        if (result.next()) {
            proxy = ProxyHostDTO.builder()
                    .id(result.getInt("id"))
                    .name(result.getString("name"))
                    .description(result.getString("description"))
                    .hostname(result.getString("hostname"))
                    .port(result.getInt("port"))
                    .userName(result.getString("user"))
                    .encryptedPassword(result.getString("password"))
                    .lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
                    .lastUpdateUserId(result.getInt("lastUpdateUserId"))
                    .lastUpdateUserName(result.getString("userName"))
                    .build();
        } else {
            log.debug("No Proxy Host by id " + id + " found.");
        }

        // Closed only after the row has been copied into the DTO, since the ResultSet depends on
        // this connection.
        response.getConnection().close();
        return proxy;
    }

    @Override
    public List<ProxyHostDTO> getAllProxyHosts() throws SQLException {
        List<ProxyHostDTO> proxyHosts = new ArrayList<ProxyHostDTO>();

        // The LEFT OUTER JOIN keeps proxies with no matching user. For them userName is null, and
        // if lastUpdateUserId is itself null, getInt yields 0, as JDBC does for SQL NULL.
        final String query = "SELECT EPM_PROXYHOSTS.id, EPM_PROXYHOSTS.name, EPM_PROXYHOSTS.description, " +
                "EPM_PROXYHOSTS.hostname, EPM_PROXYHOSTS.port, " +
                "EPM_PROXYHOSTS.user, EPM_PROXYHOSTS.lastUpdateTimestamp, EPM_PROXYHOSTS.lastUpdateUserId, EPM_PROXYHOSTS.password, " +
                "EPM_USERS.name AS userName FROM EPM_PROXYHOSTS " +
                "LEFT OUTER JOIN EPM_USERS ON EPM_PROXYHOSTS.lastUpdateUserId = EPM_USERS.id " +
                "ORDER BY EPM_PROXYHOSTS.name ASC";

        SelectResult response = db.executeSelectQuery(query, new ArrayList<SQLParameter>(0));
        ResultSet results = response.getResult();

        // The if test reads the first row and the loop's bottom test reads each later one, so no
        // row is skipped; the else branch only logs, and an empty list is returned.
        if (results.next()) {
            do {
                proxyHosts.add(ProxyHostDTO.builder()
                        .id(results.getInt("id"))
                        .name(results.getString("name"))
                        .description(results.getString("description"))
                        .hostname(results.getString("hostname"))
                        .port(results.getInt("port"))
                        .userName(results.getString("user"))
                        .encryptedPassword(results.getString("password"))
                        .lastUpdateTime(results.getTimestamp("lastUpdateTimestamp"))
                        .lastUpdateUserId(results.getInt("lastUpdateUserId"))
                        .lastUpdateUserName(results.getString("userName"))
                        .build());
            } while (results.next());
        } else {
            log.debug("No proxy hosts found.");
        }

        response.getConnection().close();

        return proxyHosts;
    }

    /**
     * Returns one page of proxies whose name, description or hostname contains the search text,
     * sorted by name then description. The page size comes from ApplicationConfiguration, and
     * offset counts rows, not pages: with a page size of 20, offset 40 returns rows 41 to 60.
     */
    @Override
    public List<ProxyHostDTO> searchProxyHosts(String search, Integer offset) throws SQLException {
        List<ProxyHostDTO> proxyHosts = new ArrayList<ProxyHostDTO>();
        List<SQLParameter> parameters = new ArrayList<SQLParameter>(5);

        // Only id, name, description, hostname, port and user are copied into each DTO; the
        // password column is selected but not read, and the last-update fields stay unset.
        final String query = "SELECT EPM_PROXYHOSTS.id, EPM_PROXYHOSTS.name, EPM_PROXYHOSTS.description, " +
                "EPM_PROXYHOSTS.hostname, EPM_PROXYHOSTS.port, " +
                "EPM_PROXYHOSTS.user, EPM_PROXYHOSTS.password FROM EPM_PROXYHOSTS " +
                "WHERE EPM_PROXYHOSTS.name LIKE ? " +
                "OR EPM_PROXYHOSTS.description LIKE ? " +
                "OR EPM_PROXYHOSTS.hostname LIKE ? " +
                "ORDER BY EPM_PROXYHOSTS.name ASC, EPM_PROXYHOSTS.description ASC " +
                "LIMIT ? OFFSET ?";

        // The same %search% pattern fills the three LIKE placeholders at indexes 1 to 3, followed
        // by LIMIT at 4 and OFFSET at 5; this order must match the ? positions in the query.
        parameters.add(new SQLParameter(1, Types.VARCHAR, "%" + search + "%"));
        parameters.add(new SQLParameter(2, Types.VARCHAR, "%" + search + "%"));
        parameters.add(new SQLParameter(3, Types.VARCHAR, "%" + search + "%"));
        parameters.add(new SQLParameter(4, Types.INTEGER, ApplicationConfiguration.getDefaultPageSize()));
        parameters.add(new SQLParameter(5, Types.INTEGER, offset));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if (results.next()) {
            do {
                proxyHosts.add(ProxyHostDTO.builder()
                        .id(results.getInt("id"))
                        .name(results.getString("name"))
                        .description(results.getString("description"))
                        .hostname(results.getString("hostname"))
                        .port(results.getInt("port"))
                        .userName(results.getString("user"))
                        .build());
            } while (results.next());
        }

        response.getConnection().close();
        return proxyHosts;
    }

    /**
     * Inserts all eight columns, including the already encrypted password, then sets the generated
     * key as the DTO's id and returns that same object.
     */
    @Override
    public ProxyHostDTO createProxyHost(ProxyHostDTO proxy) throws SQLException {
        final String query = "INSERT INTO EPM_PROXYHOSTS " +
                "(name, description, hostname, port, user, password, lastUpdateTimestamp, lastUpdateUserId) VALUES " +
                "(?, ?, ?, ?, ?, ?, ?, ?)";

        List<SQLParameter> parameters = new ArrayList<SQLParameter>(8);
        parameters.add(new SQLParameter(1, Types.VARCHAR, proxy.getName()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, proxy.getDescription()));
        parameters.add(new SQLParameter(3, Types.VARCHAR, proxy.getHostname()));
        parameters.add(new SQLParameter(4, Types.INTEGER, proxy.getPort()));
        parameters.add(new SQLParameter(5, Types.VARCHAR, proxy.getUserName()));
        parameters.add(new SQLParameter(6, Types.VARCHAR, proxy.getEncryptedPassword()));
        parameters.add(new SQLParameter(7, Types.TIMESTAMP, proxy.getLastUpdateTime()));
        parameters.add(new SQLParameter(8, Types.INTEGER, proxy.getLastUpdateUserId()));

        proxy.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));
        return proxy;
    }

    /**
     * The password column is not in the SET list, so an update keeps the stored password as it
     * was; the id, bound last at index 8, picks the row.
     */
    @Override
    public void updateProxyHost(ProxyHostDTO proxy) throws SQLException {
        final String query = "UPDATE EPM_PROXYHOSTS SET name = ?, description = ?, hostname = ?, " +
                "port = ?, user = ?, lastUpdateTimestamp = ?, lastUpdateUserId = ? " +
                "WHERE id = ?";

        List<SQLParameter> parameters = new ArrayList<SQLParameter>(8);
        parameters.add(new SQLParameter(1, Types.VARCHAR, proxy.getName()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, proxy.getDescription()));
        parameters.add(new SQLParameter(3, Types.VARCHAR, proxy.getHostname()));
        parameters.add(new SQLParameter(4, Types.INTEGER, proxy.getPort()));
        parameters.add(new SQLParameter(5, Types.VARCHAR, proxy.getUserName()));
        parameters.add(new SQLParameter(6, Types.TIMESTAMP, proxy.getLastUpdateTime()));
        parameters.add(new SQLParameter(7, Types.INTEGER, proxy.getLastUpdateUserId()));
        parameters.add(new SQLParameter(8, Types.INTEGER, proxy.getId()));

        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Deletes check attributes named proxyHostId whose integerValue equals this id, clearing the
     * references that checks hold to the proxy.
     */
    @Override
    public void removeServerCheckProxyByProxyId(Integer proxyHostId) throws SQLException {
        final String query = "DELETE FROM EPM_CHECKATTRIBUTES WHERE name = 'proxyHostId' AND integerValue = ?";

        List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, proxyHostId));

        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Deletes only the EPM_PROXYHOSTS row; check attributes pointing at it are not touched here,
     * and removeServerCheckProxyByProxyId handles those.
     */
    @Override
    public void removeProxyHost(Integer proxyHostId) throws SQLException {
        final String query = "DELETE FROM EPM_PROXYHOSTS WHERE id = ?";

        List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, proxyHostId));

        db.executeUpdateQuery(query, parameters);
    }
}
