package com.renmerix.EndPointMonitor;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckResultDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckAttributeDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Map;

/** Makes journey checks on the test database through the check DAOs and waits for their stored results. */
final class JourneyTestSupport {

    private JourneyTestSupport() {
    }

    static Connection connection() throws Exception {
        // Talks to the test database directly, outside the DAOs; allowPublicKeyRetrieval lets the
        // MySQL driver fetch the server's public key during sign-in.
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + TestDatabase.NAME + "?allowPublicKeyRetrieval=true", "root", "");
    }

    /** @return The id of a check group (in a dashboard group) made for the tests. */
    static int checkGroupId() throws Exception {
        try (Connection connection = connection(); Statement statement = connection.createStatement()) {
            // Each call adds a new pair of rows; the name "Journeys" is not unique.
            statement.executeUpdate("INSERT INTO EPM_DASHBOARDGROUPS (name, lastUpdateUserId) VALUES ('Journeys', 0)", Statement.RETURN_GENERATED_KEYS);
            int dashboardGroupId = key(statement);
            // The check group hangs under the dashboard group inserted just above.
            statement.executeUpdate("INSERT INTO EPM_CHECKGROUPS (name, dashboardGroupId, lastUpdateUserId) VALUES ('Journeys', " + dashboardGroupId + ", 0)", Statement.RETURN_GENERATED_KEYS);
            return key(statement);
        }
    }

    /**
     * Reads the first key generated by the last update on this statement, so it must be called
     * before the statement runs again.
     */
    private static int key(Statement statement) throws Exception {
        try (ResultSet keys = statement.getGeneratedKeys()) {
            keys.next();
            return keys.getInt(1);
        }
    }

    /** Creates a check run by this controller, with the given attributes, and returns it as the scheduler loads it. */
    static CheckDTO createCheck(CheckDAO checkDao, CheckGroupDAO checkGroupDao, int checkGroupId, String name, CheckType type,
            String hostname, int alertFailureCount, Map<String, Object> attributes) throws Exception {
        // The check group is loaded by id so the check carries the whole group.
        CheckDTO check = CheckDTO.builder().name(name).description(name).checkType(type).enabled(true).hostname(hostname)
                .alertFailureCount(alertFailureCount).currentFailureCount(0).maintenanceOverride(false).checkFrequency(3600)
                .lastCheckTimestamp(new Date(0)).lastScheduledTime(new Date()).checkGroup(checkGroupDao.getCheckGroupById(checkGroupId))
                .checkHost(ApplicationConfiguration.thisHost).resultRetentionDays(1).lastUpdateUserId(0).lastUpdateTime(new Date()).build();
        check = checkDao.createCheck(check);
        // Attributes need the new check's id, so they are set after it is created; only Integer
        // values are stored as INTEGER, and any other type is stored as STRING.
        checkDao.setCheckAttributes(attributes.entrySet().stream().map(entry -> CheckAttributeDTO.builder().name(entry.getKey())
                .configType(entry.getValue() instanceof Integer ? ConfigurationValueType.INTEGER : ConfigurationValueType.STRING)
                .value(entry.getValue()).build()).toList(), check.getId());
        return check;
    }

    /** Waits (up to the given seconds) for the check's last stored result. */
    static CheckResultDTO awaitResult(CheckResultDAO checkResultDao, int checkId, int seconds) throws Exception {
        // The long literal keeps seconds * 1000 from overflowing an int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            CheckResultDTO result = checkResultDao.getLastCheckResultByCheckId(checkId);
            if (result != null) {
                // Once a result appears, it pauses briefly and reads again, so a result stored
                // just after the first one is returned.
                Thread.sleep(300);
                return checkResultDao.getLastCheckResultByCheckId(checkId);
            }
            Thread.sleep(200);
        }
        // An AssertionError makes the calling test fail rather than end in an error.
        throw new AssertionError("No result was stored for check " + checkId + " within " + seconds + "s");
    }
}
