/*
 * Reads every path from EPM_CONTROLLERS as strings through the shared connection's Spring JDBC
 * template, passing an empty named-parameter source because the query binds nothing.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ControllerDAO {

    @Autowired
    DatabaseConnection db;

    public List<String> getAll() {
        String query = "SELECT path FROM EPM_CONTROLLERS";
        return db.getJdbc().queryForList(query, new MapSqlParameterSource(), String.class);
    }
}
