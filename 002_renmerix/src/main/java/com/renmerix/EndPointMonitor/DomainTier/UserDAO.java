/*
 * Reads and writes user accounts in EPM_USERS, together with the group and authentication service
 * that each row points at. Single-user lookups go through getSingleUser, which runs SELECT_USERS
 * plus a WHERE clause and maps the first row with mapUser. It then closes the connection, swaps in
 * the full authentication service from AuthenticationServiceDAO and loads the user's settings
 * through UserSettingsDAO. search reuses SELECT_USERS and mapUser for a page of rows but skips
 * those follow-up lookups. Most writes also copy the values they set that the caller did not
 * supply (timestamps, counters, flags, the new key) onto the UserDTO passed in.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AuthenticationServiceType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.UserDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Service;

/**
 * Controller edition: user accounts and their sessions in EPM_USERS
 */
@Service
@Log4j2
public class UserDAO implements UserDAOInterface {
    // region Local Data
    @Autowired
    DatabaseConnection db;

    /**
     * Used only by getSingleUser, to replace the partial authentication service built from the
     * join columns with the full record.
     */
    @Autowired
    AuthenticationServiceDAO authServiceDao;

    /**
     * Loads settings after a single-user read, and saves them after create when the object's
     * settings are non-null.
     */
    @Autowired
    UserSettingsDAO userSettingsDao;

    /**
     * The LEFT OUTER JOINs keep users that have no group or authentication service. The self-join
     * aliased LASTUPDATEUSER returns the editor's name as userName. The string ends with a space
     * so callers can append a WHERE clause directly, and mapUser reads the aliased columns by
     * these names.
     */
    private static final String SELECT_USERS = "SELECT EPM_USERS.id, EPM_USERS.loginName, EPM_USERS.name, EPM_USERS.hashedPassword, " +
            "EPM_USERS.enabled, EPM_USERS.archived, EPM_USERS.failedLoginCount, EPM_USERS.lastLoginTimestamp, " +
            "EPM_USERS.lastInteractionTimestamp, EPM_USERS.passwordExpireTimestamp, EPM_USERS.requestToken, EPM_USERS.mfaKey, " +
            "EPM_USERS.authenticationServiceId, EPM_USERS.groupId, EPM_USERS.lastUpdateUserId, EPM_USERS.lastUpdateTimestamp, " +
            "EPM_GROUPS.name AS groupName, EPM_GROUPS.description AS groupDescription, EPM_GROUPS.enabled AS groupEnabled, " +
            "EPM_AUTHENTICATIONSERVICES.name AS authenticationServiceName, EPM_AUTHENTICATIONSERVICES.description AS authenticationServiceDescription, " +
            "EPM_AUTHENTICATIONSERVICES.enabled AS authenticationServiceEnabled, EPM_AUTHENTICATIONSERVICES.mfaRequired, " +
            "EPM_AUTHENTICATIONSERVICES.type AS authenticationServiceType, LASTUPDATEUSER.name AS userName " +
            "FROM EPM_USERS " +
            "LEFT OUTER JOIN EPM_GROUPS ON EPM_USERS.groupId = EPM_GROUPS.id " +
            "LEFT OUTER JOIN EPM_AUTHENTICATIONSERVICES ON EPM_USERS.authenticationServiceId = EPM_AUTHENTICATIONSERVICES.id " +
            "LEFT OUTER JOIN EPM_USERS LASTUPDATEUSER ON EPM_USERS.lastUpdateUserId = LASTUPDATEUSER.id ";
    // endregion

    // region Public Methods
    @Override
    public void registerUserSession(UserDTO user, String sessionId) throws Exception {
        // One timestamp is used for both columns and for the DTO, so the stored and in-memory
        // login and interaction times are identical.
        Date now = new Date();
        // Starting a session also resets failedLoginCount to 0.
        String query = "UPDATE EPM_USERS SET sessionId = ?, lastLoginTimestamp = ?, lastInteractionTimestamp = ?, failedLoginCount = 0 WHERE id = ?";
        List<SQLParameter> parameters = new ArrayList<>(4);
        parameters.add(new SQLParameter(1, Types.VARCHAR, sessionId));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, now));
        parameters.add(new SQLParameter(3, Types.TIMESTAMP, now));
        parameters.add(new SQLParameter(4, Types.INTEGER, user.getId()));
        db.executeUpdateQuery(query, parameters);

        user.setLastLoginTime(now);
        user.setLastInteractionTime(now);
        user.setFailedLoginCount(0);
    }

    @Override
    public void clearSession(UserDTO user) throws Exception {
        // Clears both the session id and the request token, so a later getBySessionId for the old
        // session finds no user.
        String query = "UPDATE EPM_USERS SET sessionId = NULL, requestToken = NULL WHERE id = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, user.getId()));
        db.executeUpdateQuery(query, parameters);

        // Only the token is mirrored on the DTO; the object's other fields stay as they were.
        user.setRequestToken(null);
    }

    @Override
    public UserDTO create(UserDTO user) throws Exception {
        // There are thirteen columns but twelve placeholders: archived is fixed to false, so the
        // parameter indexes skip it and the fifth one binds failedLoginCount.
        String query = "INSERT INTO EPM_USERS (loginName, name, hashedPassword, enabled, archived, failedLoginCount, lastLoginTimestamp, " +
                "passwordExpireTimestamp, mfaKey, authenticationServiceId, groupId, lastUpdateUserId, lastUpdateTimestamp) " +
                "VALUES (?, ?, ?, ?, false, ?, ?, ?, ?, ?, ?, ?, ?)";
        List<SQLParameter> parameters = new ArrayList<>(12);
        parameters.add(new SQLParameter(1, Types.VARCHAR, user.getLoginName()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, user.getName()));
        parameters.add(new SQLParameter(3, Types.VARCHAR, user.getHashedPassword()));
        // A null enabled is stored as true here, whereas update stores a null enabled as false.
        parameters.add(new SQLParameter(4, Types.BOOLEAN, Objects.isNull(user.getEnabled()) || user.getEnabled()));
        parameters.add(new SQLParameter(5, Types.INTEGER, user.getFailedLoginCount()));
        parameters.add(new SQLParameter(6, Types.TIMESTAMP, user.getLastLoginTime()));
        parameters.add(new SQLParameter(7, Types.TIMESTAMP, user.getPasswordExpireTime()));
        parameters.add(new SQLParameter(8, Types.VARCHAR, user.getMfaKey()));
        // A null group or service object stores a NULL foreign key instead of failing on getId().
        parameters.add(new SQLParameter(9, Types.INTEGER, Objects.isNull(user.getAuthenticationService()) ? null : user.getAuthenticationService().getId()));
        parameters.add(new SQLParameter(10, Types.INTEGER, Objects.isNull(user.getGroup()) ? null : user.getGroup().getId()));
        parameters.add(new SQLParameter(11, Types.INTEGER, user.getLastUpdateUserId()));
        // When no edit time is given, the current time is stored; the DTO's own lastUpdateTime is
        // not filled in with it.
        parameters.add(new SQLParameter(12, Types.TIMESTAMP, Objects.isNull(user.getLastUpdateTime()) ? new Date() : user.getLastUpdateTime()));
        // The key generated by the insert becomes the user's id, so the returned object can be
        // passed to the update methods.
        user.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));
        user.setArchived(false);

        // Settings are saved only after setId, so userSettingsDao.set receives an object that
        // carries the new id; a null settings list skips the call.
        if (Objects.nonNull(user.getUserSettings())) {
            userSettingsDao.set(user);
        }
        return user;
    }

    /**
     * Archives the user (other records keep pointing at the user through lastUpdateUserId) and ends their session
     */
    @Override
    public void remove(UserDTO user) throws Exception {
        String query = "UPDATE EPM_USERS SET archived = true, enabled = false, sessionId = NULL, requestToken = NULL WHERE id = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, user.getId()));
        db.executeUpdateQuery(query, parameters);

        user.setArchived(true);
        user.setEnabled(false);
    }

    @Override
    public void update(UserDTO user) throws Exception {
        // Rewrites every editable column but leaves archived, mfaKey, sessionId, requestToken and
        // the login and interaction timestamps alone; those change only through their own methods.
        String query = "UPDATE EPM_USERS SET loginName = ?, name = ?, hashedPassword = ?, enabled = ?, failedLoginCount = ?, " +
                "passwordExpireTimestamp = ?, authenticationServiceId = ?, groupId = ?, lastUpdateUserId = ?, lastUpdateTimestamp = ? " +
                "WHERE id = ?";
        List<SQLParameter> parameters = new ArrayList<>(11);
        parameters.add(new SQLParameter(1, Types.VARCHAR, user.getLoginName()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, user.getName()));
        parameters.add(new SQLParameter(3, Types.VARCHAR, user.getHashedPassword()));
        // A null enabled is stored as false, the opposite of the default in create.
        parameters.add(new SQLParameter(4, Types.BOOLEAN, Objects.nonNull(user.getEnabled()) && user.getEnabled()));
        parameters.add(new SQLParameter(5, Types.INTEGER, user.getFailedLoginCount()));
        parameters.add(new SQLParameter(6, Types.TIMESTAMP, user.getPasswordExpireTime()));
        parameters.add(new SQLParameter(7, Types.INTEGER, Objects.isNull(user.getAuthenticationService()) ? null : user.getAuthenticationService().getId()));
        parameters.add(new SQLParameter(8, Types.INTEGER, Objects.isNull(user.getGroup()) ? null : user.getGroup().getId()));
        parameters.add(new SQLParameter(9, Types.INTEGER, user.getLastUpdateUserId()));
        parameters.add(new SQLParameter(10, Types.TIMESTAMP, Objects.isNull(user.getLastUpdateTime()) ? new Date() : user.getLastUpdateTime()));
        parameters.add(new SQLParameter(11, Types.INTEGER, user.getId()));
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Sets the user's last interaction time to now
     */
    @Override
    public void updateLastInteractionTime(UserDTO user) {
        Date now = new Date();
        // Uses the named-parameter template rather than the indexed SQLParameter helper; the same
        // now value goes to the row and to the DTO.
        db.getJdbc().update("UPDATE EPM_USERS SET lastInteractionTimestamp = :now WHERE id = :id",
                new MapSqlParameterSource()
                        .addValue("now", now)
                        .addValue("id", user.getId()));
        user.setLastInteractionTime(now);
    }

    @Override
    public void incrementFailedLoginCount(UserDTO user) {
        // The database adds one to its own stored value in a single statement, so failures counted
        // by other requests are kept. The DTO then adds one to its copy, which must be non-null or
        // unboxing throws after the row has already changed. For example, stored 2 and DTO 2 both
        // become 3.
        db.getJdbc().update("UPDATE EPM_USERS SET failedLoginCount = failedLoginCount + 1 WHERE id = :id",
                new MapSqlParameterSource("id", user.getId()));
        user.setFailedLoginCount(user.getFailedLoginCount() + 1);
    }

    @Override
    public void disable(UserDTO user) {
        // Only the enabled flag changes and the session columns stay set, but getBySessionId no
        // longer finds the user because it requires enabled = true.
        db.getJdbc().update("UPDATE EPM_USERS SET enabled = false WHERE id = :id",
                new MapSqlParameterSource("id", user.getId()));
        user.setEnabled(false);
    }

    @Override
    public UserDTO getByLogin(String login) throws Exception {
        // Archived accounts are never returned; there is no enabled check, so disabled users are
        // found.
        return getSingleUser("WHERE EPM_USERS.loginName = ? AND EPM_USERS.archived = false", Types.VARCHAR, login);
    }

    @Override
    public UserDTO getById(Integer userId) throws Exception {
        // Same filter as getByLogin: archived rows are hidden and disabled ones are returned.
        return getSingleUser("WHERE EPM_USERS.id = ? AND EPM_USERS.archived = false", Types.INTEGER, userId);
    }

    @Override
    public UserDTO getBySessionId(String sessionId) throws Exception {
        // A null session id returns null without querying.
        if (Objects.isNull(sessionId)) {
            return null;
        }
        // Unlike the other lookups, a session must belong to an enabled account.
        return getSingleUser("WHERE EPM_USERS.sessionId = ? AND EPM_USERS.enabled = true AND EPM_USERS.archived = false", Types.VARCHAR, sessionId);
    }

    @Override
    public void updateRequestToken(UserDTO user) {
        // Writes whatever token the DTO holds, so a null token clears the column; the DTO itself
        // is unchanged.
        db.getJdbc().update("UPDATE EPM_USERS SET requestToken = :requestToken WHERE id = :id",
                new MapSqlParameterSource()
                        .addValue("requestToken", user.getRequestToken())
                        .addValue("id", user.getId()));
    }

    @Override
    public void updateMfaKey(UserDTO user) {
        // Same pattern as updateRequestToken: a null key stores NULL.
        db.getJdbc().update("UPDATE EPM_USERS SET mfaKey = :mfaKey WHERE id = :id",
                new MapSqlParameterSource()
                        .addValue("mfaKey", user.getMfaKey())
                        .addValue("id", user.getId()));
    }

    @Override
    public void clearMfaKey(UserDTO user) {
        // Sets NULL directly and mirrors it on the DTO, whereas updateMfaKey only writes.
        db.getJdbc().update("UPDATE EPM_USERS SET mfaKey = NULL WHERE id = :id",
                new MapSqlParameterSource("id", user.getId()));
        user.setMfaKey(null);
    }

    /**
     * Searches users by name or login name, one page from the offset given
     * @param searchTerm text to look for
     * @param offset the number of users to skip
     * @return a page of users (not archived, not the system user)
     */
    @Override
    public List<UserDTO> search(String searchTerm, int offset) {
        // Wraps the term in % wildcards, so "ann" becomes "%ann%"; a null term becomes "%%", which
        // matches every non-null name or login.
        String search = "%" + (Objects.isNull(searchTerm) ? "" : searchTerm) + "%";
        // The id <> 0 condition drops the row with id 0 from every page. Sorting by name keeps
        // consecutive offsets on consecutive pages: with a page size of 20, offset 40 returns the
        // 41st to 60th matching users.
        String query = SELECT_USERS +
                "WHERE (EPM_USERS.name LIKE :search OR EPM_USERS.loginName LIKE :search) " +
                "AND EPM_USERS.archived = false AND EPM_USERS.id <> 0 " +
                "ORDER BY EPM_USERS.name ASC LIMIT :limit OFFSET :offset";

        // Rows are mapped by mapUser alone, so results carry only the joined authentication
        // service and an empty settings list, not the full records that getSingleUser adds.
        return db.getJdbc().query(query,
                new MapSqlParameterSource()
                        .addValue("search", search)
                        .addValue("limit", ApplicationConfiguration.getDefaultPageSize())
                        .addValue("offset", offset),
                (results, rowNum) -> mapUser(results));
    }
    // endregion

    // region Private Methods
    /**
     * Gets one user with their full authentication service and their settings
     */
    private UserDTO getSingleUser(String where, int type, Object value) throws Exception {
        // Only the first row is used if the condition matches several; if it matches none, null is
        // returned.
        UserDTO user = null;
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, type, value));
        SelectResult response = db.executeSelectQuery(SELECT_USERS + where, parameters);
        ResultSet result = response.getResult();
        if (result.next()) {
            user = mapUser(result);
        }
        // The connection is closed after mapping and before the follow-up lookups through the
        // other DAOs.
        response.getConnection().close();

        if (Objects.nonNull(user)) {
            if (Objects.nonNull(user.getAuthenticationService())) {
                // Replaces the service built from the join columns with the full record; if that
                // lookup returns null, the joined version is kept.
                AuthenticationServiceDTO authService = authServiceDao.getById(user.getAuthenticationService().getId());
                if (Objects.nonNull(authService)) {
                    user.setAuthenticationService(authService);
                }
            }
            // getByUser is called for its effect on user; no return value is used.
            userSettingsDao.getByUser(user);
        }
        return user;
    }

    private UserDTO mapUser(ResultSet result) throws SQLException {
        // The nullable foreign keys are read with db.getInt, and a null id means that no related
        // object is built.
        Integer groupId = db.getInt(result, "groupId");
        Integer authenticationServiceId = db.getInt(result, "authenticationServiceId");

        // A groupId with no matching group row still yields a group, with a null name and
        // description and enabled false, because getBoolean returns false for SQL NULL.
        UserGroupDTO group = Objects.isNull(groupId) ? null : UserGroupDTO.builder()
                .id(groupId)
                .name(result.getString("groupName"))
                .description(result.getString("groupDescription"))
                .enabled(result.getBoolean("groupEnabled"))
                .build();

        // The type column must also be non-null because Enum.valueOf throws on a null name, so a
        // service id with no matching row yields no service. A type string that is not an
        // AuthenticationServiceType constant makes valueOf throw IllegalArgumentException.
        AuthenticationServiceDTO authService = (Objects.isNull(authenticationServiceId) || Objects.isNull(result.getString("authenticationServiceType"))) ? null :
                AuthenticationServiceDTO.builder()
                        .id(authenticationServiceId)
                        .name(result.getString("authenticationServiceName"))
                        .description(result.getString("authenticationServiceDescription"))
                        .enabled(result.getBoolean("authenticationServiceEnabled"))
                        .mfaRequired(result.getBoolean("mfaRequired"))
                        .type(AuthenticationServiceType.valueOf(result.getString("authenticationServiceType")))
                        .build();

        // id and failedLoginCount use getInt, which returns 0 for SQL NULL, while lastUpdateUserId
        // goes through db.getInt. settings starts as an empty list that only getSingleUser goes on
        // to fill.
        return UserDTO.builder()
                .id(result.getInt("id"))
                .loginName(result.getString("loginName"))
                .name(result.getString("name"))
                .hashedPassword(result.getString("hashedPassword"))
                .enabled(result.getBoolean("enabled"))
                .archived(result.getBoolean("archived"))
                .failedLoginCount(result.getInt("failedLoginCount"))
                .lastLoginTime(result.getTimestamp("lastLoginTimestamp"))
                .lastInteractionTime(result.getTimestamp("lastInteractionTimestamp"))
                .passwordExpireTime(result.getTimestamp("passwordExpireTimestamp"))
                .requestToken(result.getString("requestToken"))
                .mfaKey(result.getString("mfaKey"))
                .authenticationService(authService)
                .group(group)
                .lastUpdateUserId(db.getInt(result, "lastUpdateUserId"))
                .lastUpdateUserName(result.getString("userName"))
                .lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
                .settings(new ArrayList<>())
                .build();
    }
    // endregion
}
