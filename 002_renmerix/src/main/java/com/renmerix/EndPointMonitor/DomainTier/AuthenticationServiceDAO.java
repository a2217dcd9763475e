/*
 * Reads and writes authentication service records and their per-service settings through
 * named-parameter JDBC. Each service row is built by a row mapper that then loads that service's
 * settings with a second query. Settings are stored as name/value rows: reflection over the
 * settings class turns each non-null field into a row on write, and turns each row back into the
 * field of the same name on read. Create and update write the service row first and then replace
 * all its settings rows. Remove deletes the settings rows before the service row.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AuthenticationServiceType;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.CommonTier.Objects.SecureString;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceConfigDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.AuthenticationServiceDAOInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access operations for authentication services
 */
@Repository
@Log4j2
public class AuthenticationServiceDAO implements AuthenticationServiceDAOInterface
{
    /**
     * Supplies the named-parameter JDBC template through getJdbc(), which every query in this
     * class uses.
     */
    @Autowired
    DatabaseConnection db;
    /**
     * Used only while reading settings, to turn a stored proxy host id back into a full proxy host
     * object.
     */
    @Autowired
    ProxyDAO proxyDao;

    /**
     * Builds one service from a row of any of the three SELECT queries below, which all return the
     * same columns. It then runs a further settings query for that service, so a list of N
     * services costs N+1 queries.
     */
    private class AuthenticationServiceDTORowMapper implements RowMapper<AuthenticationServiceDTO>
    {
        @Override
        public AuthenticationServiceDTO mapRow(ResultSet row, int rowNum) throws SQLException
        {
            // The LEFT OUTER JOIN leaves lastUpdateUserName null when no matching user exists.
            // valueOf throws if the stored type text matches no enum constant.
            AuthenticationServiceDTO service = AuthenticationServiceDTO.builder()
                .id(row.getInt("id"))
                .name(row.getString("name"))
                .description(row.getString("description"))
                .enabled(row.getBoolean("enabled"))
                .mfaRequired(row.getBoolean("mfaRequired"))
                .type(AuthenticationServiceType.valueOf(row.getString("type")))
                .lastUpdateUserId(row.getInt("lastUpdateUserId"))
                .lastUpdateUserName(row.getString("lastUpdateUserName"))
                .lastUpdateTime(row.getTimestamp("lastUpdateTimestamp"))
                .build();

            // The service id must already be set on the builder result, because getConfig filters
            // settings rows by it.
            getConfig(service);

            return service;
        }
    }

    /**
     * Maps each name/value config row onto the matching field of a single shared settings object
     */
    private class AuthenticationServiceConfigDTORowMapper implements RowMapper<AuthenticationServiceConfigDTO>
    {
        /**
         * One settings object per mapper instance. Every row fills a field of it and returns the
         * same reference, so the list from one query holds that single object repeatedly.
         * getConfig creates a new mapper per service, so services never share settings.
         */
        AuthenticationServiceConfigDTO settings = new AuthenticationServiceConfigDTO();

        @Override
        public AuthenticationServiceConfigDTO mapRow(ResultSet row, int rowNum) throws SQLException
        {
            try
            {
                // The row's name column must equal a declared field name of the settings class
                // exactly. Otherwise NoSuchFieldException is thrown and the row is logged and
                // skipped.
                Field field = settings.getClass().getDeclaredField(row.getString("name"));
                field.setAccessible(true);
                if (field.getType().isEnum())
                {
                    // Any enum field is converted with its own static valueOf. For example, a
                    // stored value "X" becomes the constant named X, or the call throws and the
                    // row fails as an SQLException.
                    final Method valueOf = field.getType().getMethod("valueOf", String.class);
                    final Object value = valueOf.invoke(null, row.getString("value"));
                    field.set(settings, value);
                }
                else if (field.getType().equals(Boolean.class))
                {
                    field.set(settings, Boolean.valueOf(row.getString("value")));
                }
                else if (field.getType().equals(Integer.class))
                {
                    field.set(settings, Integer.valueOf(row.getString("value")));
                }
                else if (field.getType().equals(SecureString.class))
                {
                    // The stored text is unmasked with the key read from the configured key file
                    // under the name globalConfigKey, then wrapped. This is the reverse of
                    // toEncryptedString in setConfig.
                    field.set(settings, new SecureString(GenericFunctions.unmaskString(row.getString("value"), GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "globalConfigKey"))));
                }
                else if (field.getType().equals(ProxyHostDTO.class))
                {
                    // The stored value is a proxy host id, as written by setConfig. It is parsed
                    // as an integer, so non-numeric text fails here.
                    field.set(settings, proxyDao.getProxyHostById(Integer.valueOf(row.getString("value"))));
                }
                else
                {
                    // Only String fields reach this cast successfully. Any other field type throws
                    // ClassCastException, which is rethrown below as an SQLException.
                    field.set(settings, field.getType().cast(row.getString("value")));
                }
            }
            catch (NoSuchFieldException e)
            {
                // An unknown setting name is tolerated, so settings rows left from older field
                // names do not break loading.
                log.warn("NoSuchFieldException when trying to map callout integration setting {} to object.", row.getString("name"));
            }
            catch (Exception e)
            {
                // Reflection and parse failures are rethrown as SQLException so they pass through
                // the RowMapper signature.
                throw new SQLException(e.getMessage(), e);
            }

            // Returned for every row, so the last list element holds all fields that were set.
            return settings;
        }
    }

    /**
     * Looks up one service by id, settings included.
     */
    @Override
    public AuthenticationServiceDTO getById(Integer id)
    {
        final String query =
            "SELECT EPM_AUTHENTICATIONSERVICES.id, " +
                   "EPM_AUTHENTICATIONSERVICES.name, " +
                   "EPM_AUTHENTICATIONSERVICES.description, " +
                   "EPM_AUTHENTICATIONSERVICES.enabled, " +
                   "EPM_AUTHENTICATIONSERVICES.mfaRequired, " +
                   "EPM_AUTHENTICATIONSERVICES.type, " +
                   "EPM_AUTHENTICATIONSERVICES.lastUpdateTimestamp, " +
                   "EPM_AUTHENTICATIONSERVICES.lastUpdateUserId, " +
                   "EPM_USERS.name AS lastUpdateUserName " +
            "FROM EPM_AUTHENTICATIONSERVICES " +
                    "LEFT OUTER JOIN EPM_USERS ON EPM_AUTHENTICATIONSERVICES.lastUpdateUserId = EPM_USERS.id " +
            "WHERE EPM_AUTHENTICATIONSERVICES.id = :id ";

        try
        {
            return db.getJdbc().queryForObject(query, new MapSqlParameterSource("id", id), new AuthenticationServiceDTORowMapper());
        }
        catch (EmptyResultDataAccessException e)
        {
            // No matching row gives null rather than an exception, so callers must check for null.
            return null;
        }
    }

    @Override
    public Integer getUserCount(AuthenticationServiceDTO authService)
    {
        final String query =
            "SELECT COUNT(EPM_USERS.id) AS userCount " +
            "FROM EPM_USERS " +
            "WHERE EPM_USERS.authenticationServiceId = :id " +
                  "AND EPM_USERS.archived = false";

        try
        {
            // Counts only users linked to this service whose archived flag is false.
            return db.getJdbc().queryForObject(query, new MapSqlParameterSource("id", authService.getId()), Integer.class);
        }
        catch (EmptyResultDataAccessException e)
        {
            // COUNT returns one row even when nothing matches, so a service with no users gives 0
            // from the query itself. This catch is only a fallback.
            return 0;
        }
    }

    @Override
    public List<AuthenticationServiceDTO> getByType(AuthenticationServiceType type)
    {
        final String query =
            "SELECT EPM_AUTHENTICATIONSERVICES.id, " +
                    "EPM_AUTHENTICATIONSERVICES.name, " +
                    "EPM_AUTHENTICATIONSERVICES.description, " +
                    "EPM_AUTHENTICATIONSERVICES.enabled, " +
                    "EPM_AUTHENTICATIONSERVICES.mfaRequired, " +
                    "EPM_AUTHENTICATIONSERVICES.type, " +
                    "EPM_AUTHENTICATIONSERVICES.lastUpdateTimestamp, " +
                    "EPM_AUTHENTICATIONSERVICES.lastUpdateUserId, " +
                    "EPM_USERS.name AS lastUpdateUserName " +
            "FROM EPM_AUTHENTICATIONSERVICES " +
                "LEFT OUTER JOIN EPM_USERS ON EPM_AUTHENTICATIONSERVICES.lastUpdateUserId = EPM_USERS.id " +
            "WHERE EPM_AUTHENTICATIONSERVICES.type = :type " +
                  "AND EPM_AUTHENTICATIONSERVICES.enabled = true";

        // Only enabled services of the given type are returned, matched on the enum's name() text,
        // the same form create and update store. The result may be an empty list.
        return db.getJdbc().query(query, new MapSqlParameterSource("type", type.name()), new AuthenticationServiceDTORowMapper());
    }

    @Override
    public List<AuthenticationServiceDTO> search(String search, Integer offset)
    {
        // Same columns as getById, with lastUpdateUserId and lastUpdateTimestamp in swapped order.
        // The mapper reads by column name, so the order does not matter.
        final String query =
            "SELECT EPM_AUTHENTICATIONSERVICES.id, " +
                   "EPM_AUTHENTICATIONSERVICES.name, " +
                   "EPM_AUTHENTICATIONSERVICES.description, " +
                   "EPM_AUTHENTICATIONSERVICES.enabled, " +
                   "EPM_AUTHENTICATIONSERVICES.mfaRequired, " +
                   "EPM_AUTHENTICATIONSERVICES.type, " +
                   "EPM_AUTHENTICATIONSERVICES.lastUpdateUserId, " +
                   "EPM_AUTHENTICATIONSERVICES.lastUpdateTimestamp, " +
                   "EPM_USERS.name AS lastUpdateUserName " +
            "FROM EPM_AUTHENTICATIONSERVICES " +
                "LEFT OUTER JOIN EPM_USERS ON EPM_AUTHENTICATIONSERVICES.lastUpdateUserId = EPM_USERS.id " +
            "WHERE EPM_AUTHENTICATIONSERVICES.name LIKE :search " +
                  "OR    EPM_AUTHENTICATIONSERVICES.description LIKE :search " +
            "ORDER BY EPM_AUTHENTICATIONSERVICES.name ASC " +
            "LIMIT :limit " +
            "OFFSET :offset";

        return db.getJdbc().query(query,
           new MapSqlParameterSource()
                .addValue("search", String.format("%%%s%%", search))
                .addValue("limit", ApplicationConfiguration.getDefaultPageSize())
                .addValue("offset", offset),
            new AuthenticationServiceDTORowMapper());
    }

    @Override
    @Transactional
    public AuthenticationServiceDTO create(AuthenticationServiceDTO authService) throws Exception
    {
        // The id is left to the database and read back through the key holder.
        final String query =
            "INSERT INTO EPM_AUTHENTICATIONSERVICES (name, description, enabled, type, mfaRequired, lastUpdateUserId, lastUpdateTimestamp) " +
            "VALUES (:name, :description, :enabled, :type, :mfaRequired, :lastUpdateUserId, :lastUpdateTimestamp)";

        final GeneratedKeyHolder generatedKey = new GeneratedKeyHolder();

        db.getJdbc().update(query,
            new MapSqlParameterSource()
                .addValue("name", authService.getName())
                .addValue("description", authService.getDescription())
                .addValue("enabled", authService.getEnabled())
                .addValue("type", authService.getType().name())
                .addValue("mfaRequired", authService.getMfaRequired())
                .addValue("lastUpdateUserId", authService.getLastUpdateUserId())
                .addValue("lastUpdateTimestamp", authService.getLastUpdateTime()),
            generatedKey);

        // The new id must be set before setConfig, because every settings row is written with this
        // id.
        authService.setId(generatedKey.getKey().intValue());
        // Runs in the same transaction as the insert, so a settings failure rolls back the new
        // service row as well.
        setConfig(authService);

        return authService;
    }

    @Override
    @Transactional
    public void update(AuthenticationServiceDTO authService) throws Exception
    {
        final String query =
            "UPDATE EPM_AUTHENTICATIONSERVICES " +
            "   SET name = :name, " +
                   "description = :description, " +
                   "enabled = :enabled, " +
                   "mfaRequired = :mfaRequired, " +
                   "type = :type, " +
                   "lastUpdateUserId = :lastUpdateUserId, " +
                   "lastUpdateTimestamp = :lastUpdateTimestamp " +
            "WHERE id = :id";

        // Matches on the id only. If no row has that id, nothing is updated, but setConfig still
        // writes settings rows for it.
        db.getJdbc().update(query,
            new MapSqlParameterSource()
                .addValue("id", authService.getId())
                .addValue("name", authService.getName())
                .addValue("description", authService.getDescription())
                .addValue("enabled", authService.getEnabled())
                .addValue("type", authService.getType().name())
                .addValue("mfaRequired", authService.getMfaRequired())
                .addValue("lastUpdateUserId", authService.getLastUpdateUserId())
                .addValue("lastUpdateTimestamp", authService.getLastUpdateTime()));

        // Settings are fully replaced, so a field that is now null loses its stored row.
        setConfig(authService);
    }

    @Override
    @Transactional
    public void remove(AuthenticationServiceDTO authService)
    {
        final String deleteConfig =
            "DELETE FROM EPM_AUTHENTICATIONSERVICECONFIG " +
            "WHERE authenticationServiceId = :id";

        // Settings rows are deleted first so that no settings row is left pointing at a removed
        // service id.
        db.getJdbc().update(deleteConfig,new MapSqlParameterSource("id", authService.getId()));

        final String authServiceQuery =
            "DELETE FROM EPM_AUTHENTICATIONSERVICES " +
            "WHERE id = :id";

        db.getJdbc().update(authServiceQuery, new MapSqlParameterSource("id", authService.getId()));
    }

    /**
     * Fills the service's config only when at least one settings row exists. Otherwise the config
     * is left as the builder set it.
     */
    private void getConfig(AuthenticationServiceDTO authService)
    {
        final String query =
            "SELECT EPM_AUTHENTICATIONSERVICECONFIG.name, " +
                   "EPM_AUTHENTICATIONSERVICECONFIG.value " +
            "FROM EPM_AUTHENTICATIONSERVICECONFIG " +
            "WHERE EPM_AUTHENTICATIONSERVICECONFIG.authenticationServiceId = :id ";

        List<AuthenticationServiceConfigDTO> config = db.getJdbc().query(query, new MapSqlParameterSource("id", authService.getId()), new AuthenticationServiceConfigDTORowMapper());

        if (!config.isEmpty())
        {
            // The last element is taken; all elements are the same shared object, already holding
            // every mapped field.
            authService.setConfig(config.get(config.size() - 1));
        }
    }

    /**
     * Replaces the stored config rows with one name/value row per non-null config field
     */
    @Transactional
    private void setConfig(AuthenticationServiceDTO authService) throws Exception
    {
        final String delete =
            "DELETE FROM EPM_AUTHENTICATIONSERVICECONFIG " +
            "WHERE authenticationServiceId = :id";

        // All existing rows for this service are removed first, so writing the same config twice
        // leaves one row per field rather than duplicates.
        db.getJdbc().update(delete, new MapSqlParameterSource("id", authService.getId()));

        // Every declared field of the settings class is visited, and its name becomes the row's
        // name column, which is the key the read mapper uses to find the field again.
        for (Field field : AuthenticationServiceConfigDTO.class.getDeclaredFields())
        {
            field.setAccessible(true);

            // Null fields produce no row, so on reload they stay at whatever the settings class
            // sets by default.
            if (!Objects.isNull(field.get(authService.getConfig())))
            {
                final String query =
                    "INSERT INTO EPM_AUTHENTICATIONSERVICECONFIG (authenticationServiceId, name, value) " +
                    "VALUES                                       (:id,                     :name, :value)";

                MapSqlParameterSource parameters = new MapSqlParameterSource()
                    .addValue("id", authService.getId())
                    .addValue("name", field.getName());

                if (field.getType().equals(String.class))
                {
                    parameters.addValue("value", field.get(authService.getConfig()).toString());
                }
                else if (field.getType().equals(Boolean.class))
                {
                    parameters.addValue("value", field.get(authService.getConfig()).toString());
                }
                else if (field.getType().equals(Long.class))
                {
                    parameters.addValue("value", field.get(authService.getConfig()));
                }
                else if (field.getType().equals(Integer.class))
                {
                    parameters.addValue("value", field.get(authService.getConfig()));
                }
                else if (field.getType().equals(SecureString.class))
                {
                    parameters.addValue("value", ((SecureString)field.get(authService.getConfig())).toEncryptedString());
                }
                else if (field.getType().equals(ProxyHostDTO.class))
                {
                    parameters.addValue("value", ((ProxyHostDTO)field.get(authService.getConfig())).getId());
                }
                else if (field.getType().isEnum())
                {
                    final Method method = field.getType().getMethod("name");
                    // Stores the enum constant's name() text, which the read mapper turns back
                    // with valueOf.
                    parameters.addValue("value", method.invoke(field.get(authService.getConfig())));
                }
                db.getJdbc().update(query, parameters);
            }
        }
    }
}
