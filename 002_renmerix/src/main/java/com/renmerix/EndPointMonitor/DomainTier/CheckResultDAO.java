/*
 * Persists the results of monitoring checks, and of the steps inside journey checks, into the EPM_
 * tables, and reads them back into DTOs. Each store method inserts a parent row through the
 * injected DatabaseConnection and writes the key it returns back onto the DTO. The child inserts
 * that follow (failure messages, network requests, step files, console logs) use that key as their
 * link column, so the parent insert must come first. Each read method runs one parameterised
 * SELECT, walks the ResultSet into builder-made DTOs, and closes the connection carried by the
 * SelectResult. Result readers fetch failure reasons per row, and step readers fetch their journey
 * steps through the two step DAOs. Deletion clears the rows that reference a result before
 * removing the result row itself.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.WebJourneyResultFileType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConsoleLogDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.FileDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.JourneyCheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageNetworkRequestDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.CheckResultDAOInterface;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring-managed data access object for check results. It holds no per-call state beyond its three
 * injected collaborators, so one instance can serve every caller. Every method builds its SQL as a
 * literal string and passes values only through positional SQLParameter lists. No value is ever
 * concatenated into the query text.
 */
@Service
@Log4j2
public class CheckResultDAO implements CheckResultDAOInterface {

    /**
     * Gateway for every statement in this class. Selects come back as a SelectResult whose
     * connection the caller must close, inserts can return a generated key, and updates run singly
     * or as a batch.
     */
    @Autowired
    DatabaseConnection db;

    /**
     * Used only when step results are read back, to turn a stored androidJourneyStepId into a step
     * object, with true passed as the second argument.
     */
    @Autowired
    AndroidJourneyStepsDAO androidJourneyStepsDao;

    /**
     * Used only when step results are read back, to turn a stored webJourneyStepId into a web
     * journey step object, with true passed as the second argument.
     */
    @Autowired
    WebJourneyStepsDAO webJourneyStepsDao;

    /**
     * Method to return a list of CheckResults to be housekept based on the passed check and the date to retain from
     * @param check The check to get results to housekeep
     * @param housekeepDate The date prior to which to housekeep
     * @return List<Long> A list of Long's of IDs to delete
     * @throws SQLException
     */
    @Override
    public List<Long> getCheckResultIdsToHousekeep(
            CheckDTO check,
            Date housekeepDate
    ) throws SQLException {
        // Collects only primitive ids copied out of the ResultSet, so the list stays usable after
        // the connection is closed below.
        List<Long> checkResultIds = new ArrayList<>();
        SelectResult response;
        ResultSet results;
        // The comparison is strict, so a result stamped exactly at housekeepDate is kept. Only
        // rows for the given check are matched, and no ORDER BY is applied, so the ids come back
        // in whatever order the database returns.
        String query = "SELECT EPM_CHECKRESULTS.id " +
                "FROM EPM_CHECKRESULTS " +
                "WHERE checkTimestamp < ? AND checkId = ?";
        List<SQLParameter> parameters = new ArrayList<>(2);
        // The first SQLParameter argument is the 1-based placeholder position, matching the order
        // of the ? marks in the query. The second is the java.sql.Types code used to bind the
        // value.
        parameters.add(new SQLParameter(1, Types.TIMESTAMP, housekeepDate));
        parameters.add(new SQLParameter(2, Types.INTEGER, check.getId()));
        response = db.executeSelectQuery(query, parameters);
        results = response.getResult();
        // next() has already moved onto the first row when it returns true, so the do-while reads
        // that row before advancing again. For example, with three matching rows the body runs
        // three times and returns three ids. With none, the else branch only logs and an empty
        // list is returned.
        if(results.next()) {
            do {
                checkResultIds.add(results.getLong("id"));
            } while (results.next());
        } else {
            log.debug("No results found to housekeep for check " + check.getName() + " (" + check.getId() + ").");
        }
        // The connection is closed only after every row has been copied out. Closing it earlier
        // would invalidate the ResultSet being read.
        response.getConnection().close();
        return checkResultIds;
    }

    /**
     * Method to store check result failure messages
     * @param checkResult The CheckResult
     * @throws SQLException
     */
    @Override
    public void storeCheckResultFailureMessages(CheckResultDTO checkResult) throws SQLException {
        // checkStepResultId is not in the column list, which marks these as check-level messages.
        // getCheckFailureReasonsByCheckResultId later selects exactly the rows where that column
        // IS NULL.
        String query = "INSERT INTO EPM_CHECKFAILUREMESSAGES (checkResultId, message, status) " +
                "VALUES (?, ?, ?)";
        List<List<SQLParameter>> listOfParameters = new ArrayList<>();
        // Flattens the status-to-messages map into one parameter list per message. For example,
        // {status 2: ["a", "b"], status 3: ["c"]} yields three rows, each carrying the same
        // checkResultId. An empty map yields an empty batch.
        checkResult.getFailureReasons().forEach((status, messages) -> {
            messages.forEach((message) -> {
                List<SQLParameter> parameters = new ArrayList<>(3);
                // Reads checkResult.getId() at run time, so callers must call this only after the
                // result row's key has been set on the DTO, as every store method below does.
                parameters.add(new SQLParameter(1, Types.INTEGER, checkResult.getId()));
                parameters.add(new SQLParameter(2, Types.VARCHAR, message));
                // The status is stored as its integer value. Readers turn it back into an enum
                // with CheckStatus.findByValue.
                parameters.add(new SQLParameter(3, Types.INTEGER, status.getIntegerValue()));
                listOfParameters.add(parameters);

            });
        });
        // All messages go in one batch call rather than one round trip each.
        db.executeUpdateBatch(query, listOfParameters);
    }

    /**
     * Method to store web journey step failure messages
     * @param stepResult The CheckStepResultDTO object
     * @param checkResult The CheckResultDTO object
     * @throws SQLException
     */
    @Override
    public void storeWebJourneyStepResultFailureMessages(CheckStepResultDTO stepResult, CheckResultDTO checkResult)
            throws SQLException {
        // Same table as the check-level messages, but checkStepResultId is filled in. That ties
        // each row to a step and keeps it out of the check-level reader.
        String query = "INSERT INTO EPM_CHECKFAILUREMESSAGES (checkResultId, checkStepResultId, message, status) " +
                "VALUES (?, ?, ?, ?)";
        List<List<SQLParameter>> listOfParameters = new ArrayList<>();
        stepResult.getFailureReasons().forEach((status, messages) -> {
            messages.forEach((message) -> {
                List<SQLParameter> parameters = new ArrayList<>(4);
                // Both ids must already be set. storeJourneyStepResult assigns the step id from
                // its own insert before calling this method.
                parameters.add(new SQLParameter(1, Types.INTEGER, checkResult.getId()));
                parameters.add(new SQLParameter(2, Types.INTEGER, stepResult.getId()));
                parameters.add(new SQLParameter(3, Types.VARCHAR, message));
                parameters.add(new SQLParameter(4, Types.INTEGER, status.getIntegerValue()));
                listOfParameters.add(parameters);
            });
        });
        db.executeUpdateBatch(query, listOfParameters);
    }


    /**
     * Method to store a URL check result to the database
     * @param checkResult The CheckResult to store
     */
    @Override
    public void storeUrlCheckResult(CheckResultDTO checkResult) throws SQLException {
        // Stores the fields specific to a URL check, namely response code and whether the expected
        // body was found, alongside the common check, time, status, address and maintenance
        // columns.
        String query = "INSERT INTO EPM_CHECKRESULTS " +
                "(checkId, checkTimestamp, status, responseTime, responseCode, responseBodyFound, resolvedAddress, " +
                "maintenanceMode) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        List<SQLParameter> parameters = new ArrayList<>(8);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkResult.getCheck().getId()));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, checkResult.getCheckTime()));
        parameters.add(new SQLParameter(3, Types.INTEGER, checkResult.getCheckStatus().getIntegerValue()));
        parameters.add(new SQLParameter(4, Types.INTEGER, checkResult.getResponseTime()));
        parameters.add(new SQLParameter(5, Types.INTEGER, checkResult.getResponseCode()));
        // Booleans are bound as Types.BOOLEAN and read back with getBoolean, where a NULL column
        // reads as false.
        parameters.add(new SQLParameter(6, Types.BOOLEAN, checkResult.getBodyFound()));
        parameters.add(new SQLParameter(7, Types.VARCHAR, checkResult.getAddress()));
        parameters.add(new SQLParameter(8, Types.BOOLEAN, checkResult.getMaintenanceMode()));
        // The key returned by the insert is put on the DTO before the messages are stored, because
        // storeCheckResultFailureMessages reads checkResult.getId() to link each message row.
        checkResult.setId(db.executeInsertQueryReturnKey(query, parameters, Long.class));
        // Runs after the parent insert and as a separate statement, so a failure here leaves the
        // result row already written.
        storeCheckResultFailureMessages(checkResult);
    }

    /**
     * Method to store a ping check result to the database
     * @param checkResult The CheckResult to store
     */
    @Override
    public void storePingCheckResult(CheckResultDTO checkResult) throws SQLException {
        // A ping result has no response code, body flag, version, queue depth or days remaining.
        // Those columns are left out of the insert, and if they hold NULL the readers' getInt and
        // getBoolean return 0 and false for them.
        String query = "INSERT INTO EPM_CHECKRESULTS " +
                "(checkId, checkTimestamp, status, responseTime, resolvedAddress, maintenanceMode) " +
                "VALUES (?, ?, ?, ?, ?, ?)";
        List<SQLParameter> parameters = new ArrayList<>(6);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkResult.getCheck().getId()));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, checkResult.getCheckTime()));
        parameters.add(new SQLParameter(3, Types.INTEGER, checkResult.getCheckStatus().getIntegerValue()));
        parameters.add(new SQLParameter(4, Types.INTEGER, checkResult.getResponseTime()));
        parameters.add(new SQLParameter(5, Types.VARCHAR, checkResult.getAddress()));
        parameters.add(new SQLParameter(6, Types.BOOLEAN, checkResult.getMaintenanceMode()));
        checkResult.setId(db.executeInsertQueryReturnKey(query, parameters, Long.class));
        storeCheckResultFailureMessages(checkResult);
    }

    /**
     * Method to store a socket check result to the database
     * @param checkResult The CheckResult to store
     */
    @Override
    public void storeSocketCheckResult(CheckResultDTO checkResult) throws SQLException {
        // A socket result records only the common columns: check, time, status, resolved address
        // and maintenance mode.
        String query = "INSERT INTO EPM_CHECKRESULTS " +
                "(checkId, checkTimestamp, status, resolvedAddress, maintenanceMode) " +
                "VALUES (?, ?, ?, ?, ?)";
        List<SQLParameter> parameters = new ArrayList<>(5);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkResult.getCheck().getId()));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, checkResult.getCheckTime()));
        parameters.add(new SQLParameter(3, Types.INTEGER, checkResult.getCheckStatus().getIntegerValue()));
        parameters.add(new SQLParameter(4, Types.VARCHAR, checkResult.getAddress()));
        parameters.add(new SQLParameter(5, Types.BOOLEAN, checkResult.getMaintenanceMode()));
        checkResult.setId(db.executeInsertQueryReturnKey(query, parameters, Long.class));
        storeCheckResultFailureMessages(checkResult);
    }

    /**
     * Method to store a DNS check result to the database
     * @param checkResult The CheckResult to store
     */
    @Override
    public void storeDnsCheckResult(CheckResultDTO checkResult) throws SQLException {
        // Writes the same column set as the socket check. The two differ only in which check
        // produced them.
        String query = "INSERT INTO EPM_CHECKRESULTS " +
                "(checkId, checkTimestamp, status, resolvedAddress, maintenanceMode) " +
                "VALUES (?, ?, ?, ?, ?)";
        List<SQLParameter> parameters = new ArrayList<>(5);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkResult.getCheck().getId()));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, checkResult.getCheckTime()));
        parameters.add(new SQLParameter(3, Types.INTEGER, checkResult.getCheckStatus().getIntegerValue()));
        parameters.add(new SQLParameter(4, Types.VARCHAR, checkResult.getAddress()));
        parameters.add(new SQLParameter(5, Types.BOOLEAN, checkResult.getMaintenanceMode()));
        checkResult.setId(db.executeInsertQueryReturnKey(query, parameters, Long.class));
        storeCheckResultFailureMessages(checkResult);
    }

    /**
     * Method to store a version check result to the database
     * @param checkResult The CheckResult to store
     */
    @Override
    public void storeVersionCheckResult(CheckResultDTO checkResult) throws SQLException {
        // The version string found by the check is stored in versionFound, which the readers map
        // back onto the DTO's version field.
        String query = "INSERT INTO EPM_CHECKRESULTS " +
                "(checkId, checkTimestamp, status, resolvedAddress, versionFound, maintenanceMode) " +
                "VALUES (?, ?, ?, ?, ?, ?)";
        List<SQLParameter> parameters = new ArrayList<>(6);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkResult.getCheck().getId()));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, checkResult.getCheckTime()));
        parameters.add(new SQLParameter(3, Types.INTEGER, checkResult.getCheckStatus().getIntegerValue()));
        parameters.add(new SQLParameter(4, Types.VARCHAR, checkResult.getAddress()));
        parameters.add(new SQLParameter(5, Types.VARCHAR, checkResult.getVersion()));
        parameters.add(new SQLParameter(6, Types.BOOLEAN, checkResult.getMaintenanceMode()));
        checkResult.setId(db.executeInsertQueryReturnKey(query, parameters, Long.class));
        storeCheckResultFailureMessages(checkResult);
    }

    /**
     * Method to store a queue depth check result to the database
     * @param checkResult The CheckResult to store
     */
    @Override
    public void storeQueueDepthCheckResult(CheckResultDTO checkResult) throws SQLException {
        // queueDepth is bound as an INTEGER and read back with getInt. In rows of other check
        // types where it is NULL, it reads as 0.
        String query = "INSERT INTO EPM_CHECKRESULTS " +
                "(checkId, checkTimestamp, status, resolvedAddress, queueDepth, maintenanceMode) " +
                "VALUES (?, ?, ?, ?, ?, ?)";
        List<SQLParameter> parameters = new ArrayList<>(6);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkResult.getCheck().getId()));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, checkResult.getCheckTime()));
        parameters.add(new SQLParameter(3, Types.INTEGER, checkResult.getCheckStatus().getIntegerValue()));
        parameters.add(new SQLParameter(4, Types.VARCHAR, checkResult.getAddress()));
        parameters.add(new SQLParameter(5, Types.INTEGER, checkResult.getQueueDepth()));
        parameters.add(new SQLParameter(6, Types.BOOLEAN, checkResult.getMaintenanceMode()));
        checkResult.setId(db.executeInsertQueryReturnKey(query, parameters, Long.class));
        storeCheckResultFailureMessages(checkResult);
    }

    /**
     * Method to store a TLS/SSL certificate check result to the database
     * @param checkResult The CheckResult to store
     */
    @Override
    public void storeTlsCheckResult(CheckResultDTO checkResult) throws SQLException {
        // A certificate result stores daysRemaining and no resolvedAddress, so reading it back
        // gives a null address.
        String query = "INSERT INTO EPM_CHECKRESULTS " +
                "(checkId, checkTimestamp, status, daysRemaining, maintenanceMode) " +
                "VALUES (?, ?, ?, ?, ?)";
        List<SQLParameter> parameters = new ArrayList<>(6);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkResult.getCheck().getId()));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, checkResult.getCheckTime()));
        parameters.add(new SQLParameter(3, Types.INTEGER, checkResult.getCheckStatus().getIntegerValue()));
        parameters.add(new SQLParameter(4, Types.INTEGER, checkResult.getDaysRemaining()));
        parameters.add(new SQLParameter(5, Types.BOOLEAN, checkResult.getMaintenanceMode()));
        checkResult.setId(db.executeInsertQueryReturnKey(query, parameters, Long.class));
        storeCheckResultFailureMessages(checkResult);
    }

    /**
     * Method to store a journey check result along with its failure messages and network requests
     * @param checkResult The JourneyCheckResultDTO to store
     * @return JourneyCheckResultDTO The JourneyCheckResult with the id field populated
     */
    @Override
    public JourneyCheckResultDTO storeJourneyCheckResult(JourneyCheckResultDTO checkResult) throws SQLException {
        // The parent row for a journey check carries response time and code like a URL check. The
        // per-step rows themselves are written by storeJourneyStepResult, which this method does
        // not call.
        String query = "INSERT INTO EPM_CHECKRESULTS " +
                "(checkId, checkTimestamp, status, resolvedAddress, responseTime, responseCode, maintenanceMode) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?)";
        List<SQLParameter> parameters = new ArrayList<>(7);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkResult.getCheck().getId()));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, checkResult.getCheckTime()));
        parameters.add(new SQLParameter(3, Types.INTEGER, checkResult.getCheckStatus().getIntegerValue()));
        parameters.add(new SQLParameter(4, Types.VARCHAR, checkResult.getAddress()));
        parameters.add(new SQLParameter(5, Types.INTEGER, checkResult.getResponseTime()));
        parameters.add(new SQLParameter(6, Types.INTEGER, checkResult.getResponseCode()));
        parameters.add(new SQLParameter(7, Types.BOOLEAN, checkResult.getMaintenanceMode()));
        // Order matters. The key must be on the DTO before the failure messages and the network
        // requests are written, since both link their rows through checkResult.getId().
        checkResult.setId(db.executeInsertQueryReturnKey(query, parameters, Long.class));
        storeCheckResultFailureMessages(checkResult);
        storeWebPageCheckNetworkRequests(checkResult);
        // Returns the same instance it was given, now carrying its database id, so callers can
        // chain the step stores that need that id.
        return checkResult;
    }

    /**
     * Method to store the network requests for a web page check
     * @param checkResult The CheckResult which contains the step results
     * @throws SQLException
     */
    @Override
    public void storeWebPageCheckNetworkRequests(JourneyCheckResultDTO checkResult) throws SQLException {
        // One batch per step result. Each step's requests share that step's webJourneyStepId.
        for(CheckStepResultDTO stepResult : checkResult.getStepResults()) {
            // Steps with no captured requests are skipped, so no empty batch is sent for them.
            if(stepResult.getNetworkRequests().size() > 0) {
                String query = "INSERT INTO EPM_WEBPAGENETWORKREQUESTS " +
                        "(webJourneyStepId, checkResultId, url, status, requestTime, dnsTime, sslTime, sslStatus, " +
                        "requestType, timestamp, checkId) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                // Sized to the request count, since exactly one parameter list is added per
                // request.
                List<List<SQLParameter>> listOfParameters = new ArrayList<>(stepResult.getNetworkRequests().size());
                for(WebPageNetworkRequestDTO networkRequest : stepResult.getNetworkRequests()) {
                    List<SQLParameter> parameters = new ArrayList<>(11);
                    // Requires getWebJourneyStep() to be non-null for any step that has network
                    // requests. Unlike storeJourneyStepResult, no null check is made here.
                    parameters.add(new SQLParameter(1, Types.INTEGER, stepResult.getWebJourneyStep().getId()));
                    parameters.add(new SQLParameter(2, Types.INTEGER, checkResult.getId()));
                    parameters.add(new SQLParameter(3, Types.VARCHAR, networkRequest.getUrl()));
                    parameters.add(new SQLParameter(4, Types.INTEGER, networkRequest.getStatus()));
                    parameters.add(new SQLParameter(5, Types.INTEGER, networkRequest.getLoadTime()));
                    parameters.add(new SQLParameter(6, Types.INTEGER, networkRequest.getDnsResponseTime()));
                    parameters.add(new SQLParameter(7, Types.INTEGER, networkRequest.getSslResponseTime()));
                    parameters.add(new SQLParameter(8, Types.VARCHAR, networkRequest.getSslStatus()));
                    parameters.add(new SQLParameter(9, Types.VARCHAR, networkRequest.getRequestType()));
                    parameters.add(new SQLParameter(10, Types.TIMESTAMP, networkRequest.getTimestamp()));
                    // The check id is written on each request row as well as the result id.
                    // getWebJourneyStepNetworkRequests filters on checkResultId and
                    // webJourneyStepId only.
                    parameters.add(new SQLParameter(11, Types.INTEGER, checkResult.getCheck().getId()));
                    listOfParameters.add(parameters);
                }
                // Each step's requests go out as one batch, so a journey with three steps that
                // have requests makes three batch calls.
                db.executeUpdateBatch(query, listOfParameters);
            }
        }
    }

    /**
     * Method to store the console logs for a journey step result
     * @param stepResult The CheckStepResultDTO
     * @param checkResult The CheckResultDTO
     * @throws SQLException
     */
    @Override
    public void storeWebJourneyStepConsoleLogs(CheckStepResultDTO stepResult, CheckResultDTO checkResult)
            throws SQLException {
        // Each log line is linked to both the step result and the check result. Deleting by
        // checkResultId in deleteCheckResultById therefore removes a whole journey's logs at once.
        String query = "INSERT INTO EPM_WEBJOURNEYCONSOLELOGS " +
                "(checkStepResultId, checkResultId, timestamp, level, message) " +
                "VALUES (?, ?, ?, ?, ?)";
        List<List<SQLParameter>> listOfParameters = new ArrayList<>();
        // One parameter list per console log entry. A step with no logs yields an empty list,
        // which is still passed to executeUpdateBatch.
        stepResult.getConsoleLogs().forEach((consoleLog) -> {
            List<SQLParameter> parameters = new ArrayList<>(5);
            // The ids are bound as BIGINT here, while other inserts bind the same result ids as
            // INTEGER.
            parameters.add(new SQLParameter(1, Types.BIGINT, stepResult.getId()));
            parameters.add(new SQLParameter(2, Types.BIGINT, checkResult.getId()));
            parameters.add(new SQLParameter(3, Types.TIMESTAMP, consoleLog.getTimestamp()));
            parameters.add(new SQLParameter(4, Types.VARCHAR, consoleLog.getLevel()));
            parameters.add(new SQLParameter(5, Types.VARCHAR, consoleLog.getMessage()));
            listOfParameters.add(parameters);

        });
        db.executeUpdateBatch(query, listOfParameters);
    }

    /**
     * Method to store a check result for a single journey step
     * @param stepResult The step result to store
     * @param checkResult The combined check result that the step is associated with
     * @throws SQLException
     */
    @Override
    public void storeJourneyStepResult(CheckStepResultDTO stepResult, CheckResultDTO checkResult) throws SQLException {
        // A step row can belong to a web journey or an Android journey. Only the matching step id
        // column is filled, and the other is bound as NULL.
        String query = "INSERT INTO EPM_CHECKSTEPRESULTS " +
                "(checkResultId, webJourneyStepId, androidJourneyStepId, checkTimestamp, status, maintenanceMode) " +
                "VALUES (?, ?, ?, ?, ?, ?)";
        List<SQLParameter> parameters = new ArrayList<>(6);
        parameters.add(new SQLParameter(1, Types.BIGINT, checkResult.getId()));
        // Null-guarded because a step result for an Android journey has no web journey step.
        // Calling getId() on it would throw a NullPointerException.
        parameters.add(new SQLParameter(2, Types.INTEGER, Objects.isNull(stepResult.getWebJourneyStep()) ?
                null :
                stepResult.getWebJourneyStep().getId()
        ));
        // Same guard for the Android step, which is absent on web journey step results.
        parameters.add(new SQLParameter(3, Types.INTEGER, Objects.isNull(stepResult.getAndroidJourneyStep()) ?
                null :
                stepResult.getAndroidJourneyStep().getId()
        ));
        parameters.add(new SQLParameter(4, Types.TIMESTAMP, stepResult.getTimestamp()));
        parameters.add(new SQLParameter(5, Types.INTEGER, stepResult.getStatus().getIntegerValue()));
        parameters.add(new SQLParameter(6, Types.BOOLEAN, stepResult.getMaintenanceMode()));
        // The step row's key is set before the child stores below run, because all three read
        // stepResult.getId().
        stepResult.setId(db.executeInsertQueryReturnKey(query, parameters, Long.class));
        // Messages, files and logs are written in three separate calls after the step row. An
        // exception in a later call leaves the earlier rows in place.
        storeWebJourneyStepResultFailureMessages(stepResult, checkResult);
        storeJourneyStepResultFiles(stepResult, checkResult);
        storeWebJourneyStepConsoleLogs(stepResult, checkResult);
    }

    /**
     * Method to store the result files for a journey step result
     * @param stepResult The CheckStepResultDTO that the file is associated with
     * @param checkResult The CheckResultDTO that the file is associated with
     * @throws SQLException
     */
    @Override
    public void storeJourneyStepResultFiles(CheckStepResultDTO stepResult, CheckResultDTO checkResult)
            throws SQLException {
        // Files are inserted one at a time rather than batched, because each insert's returned key
        // is written back onto its own FileDTO.
        for(FileDTO resultFile : stepResult.getResultFiles()) {
            String query = "INSERT INTO EPM_CHECKSTEPRESULTFILES " +
                    "(checkResultId, checkStepResultId, fileType, filePath, fileName) " +
                    "VALUES (?, ?, ?, ?, ?)";
            List<SQLParameter> parameters = new ArrayList<>(5);
            parameters.add(new SQLParameter(1, Types.BIGINT, checkResult.getId()));
            parameters.add(new SQLParameter(2, Types.BIGINT, stepResult.getId()));
            // The file type is stored as the enum's string value. Readers restore it with
            // WebJourneyResultFileType.findByValue.
            parameters.add(new SQLParameter(3, Types.VARCHAR, resultFile.getType().getValue()));
            parameters.add(new SQLParameter(4, Types.VARCHAR, resultFile.getPath()));
            parameters.add(new SQLParameter(5, Types.VARCHAR, resultFile.getFileName()));
            // Storing the id lets updateJourneyStepResultFile later address this exact row.
            resultFile.setId(db.executeInsertQueryReturnKey(query, parameters, Long.class));
        }
    }

    /**
     * Method to update a file result reference
     * @param file The FileDTO to update from
     * @throws SQLException
     */
    @Override
    public void updateJourneyStepResultFile(FileDTO file) throws SQLException {
        // Overwrites type, path and name on the row with the DTO's id. The id comes from
        // storeJourneyStepResultFiles or from one of the file readers.
        String query = "UPDATE EPM_CHECKSTEPRESULTFILES SET fileType = ?, filePath = ?, fileName = ? WHERE id = ?";
        List<SQLParameter> parameters = new ArrayList<>(4);
        parameters.add(new SQLParameter(1, Types.VARCHAR, file.getType().getValue()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, file.getPath()));
        parameters.add(new SQLParameter(3, Types.VARCHAR, file.getFileName()));
        // If no row has this id, the UPDATE simply matches nothing. No check of the affected count
        // is made here.
        parameters.add(new SQLParameter(4, Types.BIGINT, file.getId()));
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Method to return the last check result for a given checkId
     * @param checkId The id of the check to get the last result for
     * @return CheckResultDTO A CheckResultDTO representing the previous check result, or null
     * @throws SQLException
     */
    @Override
    public CheckResultDTO getLastCheckResultByCheckId(Integer checkId) throws SQLException {
        CheckResultDTO checkResult = null;
        SelectResult response;
        ResultSet result;
        // Selects every result column the DTO maps, for the one newest row of the check.
        String query = "SELECT EPM_CHECKRESULTS.id, EPM_CHECKRESULTS.checkTimestamp, EPM_CHECKRESULTS.status, " +
                "EPM_CHECKRESULTS.responseTime, EPM_CHECKRESULTS.responseCode, EPM_CHECKRESULTS.responseBodyFound, " +
                "EPM_CHECKRESULTS.queueDepth, EPM_CHECKRESULTS.versionFound, " +
                "EPM_CHECKRESULTS.resolvedAddress, EPM_CHECKRESULTS.maintenanceMode, " +
                "EPM_CHECKRESULTS.daysRemaining " +
                "FROM EPM_CHECKRESULTS " +
                "WHERE EPM_CHECKRESULTS.checkId = ? " +
                "ORDER BY EPM_CHECKRESULTS.checkTimestamp DESC " +
                "LIMIT 1";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkId));
        response = db.executeSelectQuery(query, parameters);
        result = response.getResult();
        // Returns null, not an empty DTO, when the check has no stored results, so callers must
        // test for null.
        if(result.next()) {
            // Numeric and boolean columns that are NULL come back as 0 or false from the JDBC
            // getters. For example, a stored ping result reads back with responseCode 0 and
            // queueDepth 0.
            checkResult = CheckResultDTO.builder()
                    .id(result.getLong("id"))
                    .checkTime(result.getTimestamp("checkTimestamp"))
                    .checkStatus(CheckStatus.findByValue(result.getInt("status")))
                    .responseCode(result.getInt("responseCode"))
                    .responseTime(result.getLong("responseTime"))
                    .bodyFound(result.getBoolean("responseBodyFound"))
                    .address(result.getString("resolvedAddress"))
                    .version(result.getString("versionFound"))
                    .queueDepth(result.getInt("queueDepth"))
                    .daysRemaining(result.getInt("daysRemaining"))
                    .failureReasons(getCheckFailureReasonsByCheckResultId(result.getLong("id")))
                    .maintenanceMode(result.getBoolean("maintenanceMode"))
                    .build();
        } else {
            log.debug("No check history found for checkId " + checkId + ".");
        }
        // Closed on the path that found a row and on the path that did not, so neither branch
        // leaves the connection open.
        response.getConnection().close();
        return checkResult;
    }

    /**
     * Method to return a failure reasons map for a specific check result
     * @param checkResultId The checkResultId to get failure reasons for
     * @return Map<CheckStatus, List<String>> A map of failure reasons
     * @throws SQLException
     */
    @Override
    public Map<CheckStatus, List<String>> getCheckFailureReasonsByCheckResultId(Long checkResultId)
            throws SQLException {
        // A LinkedHashMap keeps statuses in the order their first message was read, so the map's
        // iteration order follows the rows.
        Map<CheckStatus, List<String>> failureReasons = new LinkedHashMap<>();
        SelectResult response;
        ResultSet results;
        String query = "SELECT EPM_CHECKFAILUREMESSAGES.message, EPM_CHECKFAILUREMESSAGES.status " +
                "FROM EPM_CHECKFAILUREMESSAGES " +
                "WHERE EPM_CHECKFAILUREMESSAGES.checkResultId = ? " +
                "AND EPM_CHECKFAILUREMESSAGES.checkStepResultId IS NULL";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.BIGINT, checkResultId));
        response = db.executeSelectQuery(query, parameters);
        results = response.getResult();
        // Groups messages by status. For example, rows (2, "a"), (3, "b"), (2, "c") produce {2:
        // ["a", "c"], 3: ["b"]}. With no rows, an empty map is returned, never null.
        if(results.next()) {
            do {
                CheckStatus status = CheckStatus.findByValue(results.getInt("status"));
                // Creates the list on the first message of each status, so every key in the map
                // has at least one message.
                if(!failureReasons.containsKey(status)) {
                    failureReasons.put(status, new ArrayList<>());
                }
                failureReasons.get(status).add(results.getString("message"));
            } while(results.next());
        }
        // Runs after the loop, so the ResultSet is fully read before its connection is closed.
        response.getConnection().close();
        return failureReasons;
    }

    /**
     * Method to return a failure reasons map for a specific web journey step result
     * @param checkStepResultId The checkStepResultId to get failure reasons for
     * @return Map<CheckStatus, List<String>> A map of failure reasons
     * @throws SQLException
     */
    @Override
    public Map<CheckStatus, List<String>> getCheckFailureReasonsByWebJourneyStepResult(Long checkStepResultId)
            throws SQLException {
        // Same grouping as the check-level reader, but keyed on the step result, and again an
        // empty map when nothing matches.
        Map<CheckStatus, List<String>> failureReasons = new LinkedHashMap<>();
        SelectResult response;
        ResultSet results;
        String query = "SELECT EPM_CHECKFAILUREMESSAGES.message, EPM_CHECKFAILUREMESSAGES.status " +
                "FROM EPM_CHECKFAILUREMESSAGES " +
                "WHERE EPM_CHECKFAILUREMESSAGES.checkStepResultId = ? ";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.BIGINT, checkStepResultId));
        response = db.executeSelectQuery(query, parameters);
        results = response.getResult();
        if(results.next()) {
            do {
                CheckStatus status = CheckStatus.findByValue(results.getInt("status"));
                if(!failureReasons.containsKey(status)) {
                    failureReasons.put(status, new ArrayList<>());
                }
                failureReasons.get(status).add(results.getString("message"));
            } while(results.next());
        }
        // Closed only after the grouped map has been filled from the last row.
        response.getConnection().close();
        return failureReasons;
    }

    /**
     * Method to get a check's result(s) by check result ID
     * @param checkResultId The check result ID
     * @return CheckResultDTO A CheckResultDTO containing the info, or null
     * @throws SQLException
     */
    @Override
    public CheckResultDTO getCheckResultsById(Long checkResultId) throws SQLException {
        // Looks up a single result by its primary key and returns null when no row has that id.
        CheckResultDTO checkResult = null;
        SelectResult response;
        ResultSet result;
        String query = "SELECT EPM_CHECKRESULTS.id, EPM_CHECKRESULTS.checkTimestamp, EPM_CHECKRESULTS.status, " +
                "EPM_CHECKRESULTS.responseTime, EPM_CHECKRESULTS.responseCode, EPM_CHECKRESULTS.responseBodyFound, " +
                "EPM_CHECKRESULTS.queueDepth, EPM_CHECKRESULTS.versionFound, " +
                "EPM_CHECKRESULTS.resolvedAddress, EPM_CHECKRESULTS.maintenanceMode, " +
                "EPM_CHECKRESULTS.daysRemaining " +
                "FROM EPM_CHECKRESULTS " +
                "WHERE EPM_CHECKRESULTS.id = ? " +
                "ORDER BY EPM_CHECKRESULTS.checkTimestamp DESC ";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.BIGINT, checkResultId));
        response = db.executeSelectQuery(query, parameters);
        result = response.getResult();
        // Only the first row is read. The filter is on id, so at most the one row with that key is
        // expected.
        if(result.next()) {
            checkResult = CheckResultDTO.builder()
                    .id(result.getLong("id"))
                    .checkStatus(CheckStatus.findByValue(result.getInt("status")))
                    .checkTime(result.getTimestamp("checkTimestamp"))
                    .responseCode(result.getInt("responseCode"))
                    .responseTime(result.getLong("responseTime"))
                    .bodyFound(result.getBoolean("responseBodyFound"))
                    .address(result.getString("resolvedAddress"))
                    .version(result.getString("versionFound"))
                    .queueDepth(result.getInt("queueDepth"))
                    .daysRemaining(result.getInt("daysRemaining"))
                    .maintenanceMode(result.getBoolean("maintenanceMode"))
                    .failureReasons(getCheckFailureReasonsByCheckResultId(result.getLong("id")))
                    .build();
        } else {
            log.debug("No check results found for checkResultId " + checkResultId + ".");
        }
        // Closed after the single row has been mapped, on both the found and the not-found path.
        response.getConnection().close();
        return checkResult;
    }

    /**
     * Method to get a check's result(s) by the check's ID
     * @param checkId The check ID
     * @param offset The number of rows to offset
     * @param limit The number of rows to limit
     * @return List<CheckResultDTO> A list of CheckResultDTO containing the info
     * @throws SQLException
     */
    @Override
    public List<CheckResultDTO> getCheckResultsById(Integer checkId, Integer offset, Integer limit)
            throws SQLException {
        // limit must be non-null and not negative. It sizes the list's initial capacity, and a
        // null would throw on unboxing before any query runs.
        List<CheckResultDTO> checkResults = new ArrayList<>(limit);
        SelectResult response;
        ResultSet results;
        // Pages through a check's results from newest to oldest. For example, offset 20 and limit
        // 10 return the 21st to 30th most recent rows.
        String query = "SELECT EPM_CHECKRESULTS.id, EPM_CHECKRESULTS.checkTimestamp, EPM_CHECKRESULTS.status, " +
                "EPM_CHECKRESULTS.responseTime, EPM_CHECKRESULTS.responseCode, EPM_CHECKRESULTS.responseBodyFound, " +
                "EPM_CHECKRESULTS.queueDepth, EPM_CHECKRESULTS.versionFound, " +
                "EPM_CHECKRESULTS.resolvedAddress, EPM_CHECKRESULTS.maintenanceMode, " +
                "EPM_CHECKRESULTS.daysRemaining " +
                "FROM EPM_CHECKRESULTS " +
                "WHERE EPM_CHECKRESULTS.checkId = ? " +
                "ORDER BY EPM_CHECKRESULTS.checkTimestamp DESC " +
                "LIMIT ? " +
                "OFFSET ?";
        List<SQLParameter> parameters = new ArrayList<>(3);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkId));
        // The method takes offset before limit, but the SQL places LIMIT at position 2 and OFFSET
        // at position 3. The parameters are bound in the SQL's order.
        parameters.add(new SQLParameter(2, Types.INTEGER, limit));
        parameters.add(new SQLParameter(3, Types.INTEGER, offset));
        response = db.executeSelectQuery(query, parameters);
        results = response.getResult();
        // Each row costs one more query for its failure reasons, so a page of 10 results runs 11
        // selects in total.
        if(results.next()) {
            do {
                checkResults.add(CheckResultDTO.builder()
                        .id(results.getLong("id"))
                        .checkStatus(CheckStatus.findByValue(results.getInt("status")))
                        .checkTime(results.getTimestamp("checkTimestamp"))
                        .responseCode(results.getInt("responseCode"))
                        .responseTime(results.getLong("responseTime"))
                        .bodyFound(results.getBoolean("responseBodyFound"))
                        .address(results.getString("resolvedAddress"))
                        .version(results.getString("versionFound"))
                        .queueDepth(results.getInt("queueDepth"))
                        .daysRemaining(results.getInt("daysRemaining"))
                        .maintenanceMode(results.getBoolean("maintenanceMode"))
                        .failureReasons(getCheckFailureReasonsByCheckResultId(results.getLong("id")))
                        .build());
            } while (results.next());
        } else {
            log.debug("No check results found for check id " + checkId + ".");
        }
        // Closed after the whole page has been read, including the nested failure-reason queries
        // for each row.
        response.getConnection().close();
        return checkResults;
    }

    /**
     * Method to get a check's result(s) by the check's ID for a specific time period
     * @param checkId The check id
     * @param startTime The time to start from
     * @param endTime The time to end at
     * @return A list of CheckResultDTO objects
     * @throws SQLException
     */
    @Override
    public List<CheckResultDTO> getCheckResultsByTimePeriod(Integer checkId, Date startTime, Date endTime)
            throws SQLException {
        // Returns results oldest first over a closed time window. The list is empty, not null,
        // when nothing falls inside it.
        List<CheckResultDTO> checkResults = new ArrayList<CheckResultDTO>();
        SelectResult response;
        ResultSet results;
        String query = "SELECT EPM_CHECKRESULTS.id, EPM_CHECKRESULTS.checkTimestamp, EPM_CHECKRESULTS.status, " +
                "EPM_CHECKRESULTS.responseTime, EPM_CHECKRESULTS.responseCode, EPM_CHECKRESULTS.responseBodyFound, " +
                "EPM_CHECKRESULTS.queueDepth, EPM_CHECKRESULTS.versionFound, " +
                "EPM_CHECKRESULTS.resolvedAddress, EPM_CHECKRESULTS.maintenanceMode, " +
                "EPM_CHECKRESULTS.daysRemaining " +
                "FROM EPM_CHECKRESULTS " +
                "WHERE EPM_CHECKRESULTS.checkId = ? " +
                "AND EPM_CHECKRESULTS.checkTimestamp >= ? " +
                "AND EPM_CHECKRESULTS.checkTimestamp <= ? " +
                "ORDER BY EPM_CHECKRESULTS.checkTimestamp ASC";
        List<SQLParameter> parameters = new ArrayList<>(3);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkId));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, startTime));
        parameters.add(new SQLParameter(3, Types.TIMESTAMP, endTime));
        response = db.executeSelectQuery(query, parameters);
        results = response.getResult();
        // Uses the same do-while walk as the other readers, with one nested failure-reason query
        // per row.
        if(results.next()) {
            do {
                checkResults.add(CheckResultDTO.builder()
                        .id(results.getLong("id"))
                        .checkStatus(CheckStatus.findByValue(results.getInt("status")))
                        .checkTime(results.getTimestamp("checkTimestamp"))
                        .responseCode(results.getInt("responseCode"))
                        .responseTime(results.getLong("responseTime"))
                        .bodyFound(results.getBoolean("responseBodyFound"))
                        .address(results.getString("resolvedAddress"))
                        .version(results.getString("versionFound"))
                        .queueDepth(results.getInt("queueDepth"))
                        .daysRemaining(results.getInt("daysRemaining"))
                        .maintenanceMode(results.getBoolean("maintenanceMode"))
                        .failureReasons(getCheckFailureReasonsByCheckResultId(results.getLong("id")))
                        .build());
            } while (results.next());
        } else {
            log.debug("No check results found for check id " + checkId + " for given time period.");
        }
        // Closed after every row in the window has been mapped.
        response.getConnection().close();
        return checkResults;
    }

    /**
     * Method to get all check step results by their parent check result ID
     * @param id The id of the check result to get step results for
     * @return A list of CheckStepResultDTO objects
     * @throws Exception
     */
    @Override
    public List<CheckStepResultDTO> getJourneyStepResultsByCheckResultId(Long id) throws Exception {
        // Reads back the step rows of one journey result, in the order they were stamped.
        List<CheckStepResultDTO> stepResults = new ArrayList<>();
        SelectResult response;
        ResultSet results;
        // Both step id columns are selected. A given row has only one of them set, as written by
        // storeJourneyStepResult.
        String query = "SELECT EPM_CHECKSTEPRESULTS.id, EPM_CHECKSTEPRESULTS.androidJourneyStepId, " +
                "EPM_CHECKSTEPRESULTS.webJourneyStepId, " +
                "EPM_CHECKSTEPRESULTS.checkTimestamp, EPM_CHECKSTEPRESULTS.status, " +
                "EPM_CHECKSTEPRESULTS.maintenanceMode " +
                "FROM EPM_CHECKSTEPRESULTS " +
                "WHERE EPM_CHECKSTEPRESULTS.checkResultId = ? " +
                "ORDER BY EPM_CHECKSTEPRESULTS.checkTimestamp ASC ";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.BIGINT, id));
        response = db.executeSelectQuery(query, parameters);
        results = response.getResult();
        if (results.next()) {
            do {
                // Each step row triggers lookups for its Android step, its web step, its failure
                // messages and its files. A journey of n steps therefore makes about 4n further
                // calls.
                stepResults.add(CheckStepResultDTO.builder()
                        .id(results.getLong("id"))
                        .androidJourneyStep(androidJourneyStepsDao.getStepById(results.getInt("androidJourneyStepId"), true))
                        .webJourneyStep(webJourneyStepsDao.getWebJourneyStepById(results.getInt("webJourneyStepId"), true))
                        .timestamp(results.getTimestamp("checkTimestamp"))
                        .status(CheckStatus.findByValue(results.getInt("status")))
                        .failureReasons(getCheckFailureReasonsByWebJourneyStepResult(results.getLong("id")))
                        .maintenanceMode(results.getBoolean("maintenanceMode"))
                        .resultFiles(getJourneyStepResultFiles(results.getLong("id")))
                        .build());
            } while (results.next());
        }
        // Closed only after every step row and its nested lookups have been read.
        response.getConnection().close();
        return stepResults;
    }

    /**
     * Method to retrieve a list of files for a specific Web Journey step result
     * @param stepResultId The step result id to return files for
     * @return List<FileDTO> List of FileDTO objects
     */
    @Override
    public List<FileDTO> getJourneyStepResultFiles(Long stepResultId) throws Exception {
        // Lists the files recorded for one step result. An empty list is returned when there are
        // none.
        List<FileDTO> files = new ArrayList<>();
        SelectResult response;
        ResultSet results;
        // fileName is not selected, so these DTOs carry neither a fileName nor a path, only the
        // File built from filePath.
        String query = "SELECT EPM_CHECKSTEPRESULTFILES.id, EPM_CHECKSTEPRESULTFILES.filePath, " +
                "EPM_CHECKSTEPRESULTFILES.fileType " +
                "FROM EPM_CHECKSTEPRESULTFILES " +
                "WHERE EPM_CHECKSTEPRESULTFILES.checkStepResultId = ? ";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.BIGINT, stepResultId));
        response = db.executeSelectQuery(query, parameters);
        results = response.getResult();
        if (results.next()) {
            do {
                // new File only wraps the stored path string. It does not check that the file
                // exists on disk.
                files.add(FileDTO.builder()
                        .id(results.getLong("id"))
                        .file(new File(results.getString("filePath")))
                        .type(WebJourneyResultFileType.findByValue(results.getString("fileType")))
                        .build());
            } while (results.next());

        }
        // Closed after all file rows for the step have been read.
        response.getConnection().close();
        return files;
    }

    /**
     * Method to return the FileDTO for a WebJourneyStep result file by id
     * @param id The id of the file DTO to return
     * @return FileDTO A FileDTO, or NULL
     */
    @Override
    public FileDTO getWebJourneyStepResultFileById(Long id) throws SQLException {
        // Returns null when no file row has the id, so callers must test for null before use.
        FileDTO file = null;
        SelectResult response;
        ResultSet result;
        String query = "SELECT EPM_CHECKSTEPRESULTFILES.id, EPM_CHECKSTEPRESULTFILES.filePath, " +
                "EPM_CHECKSTEPRESULTFILES.fileType, EPM_CHECKSTEPRESULTFILES.fileName " +
                "FROM EPM_CHECKSTEPRESULTFILES " +
                "WHERE EPM_CHECKSTEPRESULTFILES.id = ? ";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.BIGINT, id));
        response = db.executeSelectQuery(query, parameters);
        result = response.getResult();
        if (result.next()) {
            // Unlike the per-step listing, this fills path and fileName as well. The result can
            // therefore be passed straight to updateJourneyStepResultFile after changes.
            file = FileDTO.builder()
                    .id(result.getLong("id"))
                    .file(new File(result.getString("filePath")))
                    .path(result.getString("filePath"))
                    .type(WebJourneyResultFileType.findByValue(result.getString("fileType")))
                    .fileName(result.getString("fileName"))
                    .build();
        } else {
            log.debug(String.format("No WebJourney Result file found by id %s.", id));
        }
        // Closed on both the found and the not-found path.
        response.getConnection().close();
        return file;
    }

    /**
     * Method to return a list of network requests for a web journey step result
     * @param checkResultId The check result id that the step result belongs to
     * @param webJourneyStepId The web journey step id that we want to get network requests for
     * @return List of WebPageNetworkRequestDTO objects
     *
     * @throws SQLException
     */
    @Override
    public List<WebPageNetworkRequestDTO> getWebJourneyStepNetworkRequests(Long checkResultId, Long webJourneyStepId)
            throws SQLException {
        // Returns the requests captured for one web step within one result. Both ids must match
        // for a row to be included.
        List<WebPageNetworkRequestDTO> requests = new ArrayList<>();
        SelectResult response;
        ResultSet results;
        // The stored timestamp and checkId columns are not selected, so the returned DTOs leave
        // those fields unset.
        String query = "SELECT EPM_WEBPAGENETWORKREQUESTS.id, EPM_WEBPAGENETWORKREQUESTS.url, " +
                "EPM_WEBPAGENETWORKREQUESTS.status, " +
                "EPM_WEBPAGENETWORKREQUESTS.requestTime, EPM_WEBPAGENETWORKREQUESTS.dnsTime, " +
                "EPM_WEBPAGENETWORKREQUESTS.sslTime, " +
                "EPM_WEBPAGENETWORKREQUESTS.sslStatus, EPM_WEBPAGENETWORKREQUESTS.requestType " +
                "FROM EPM_WEBPAGENETWORKREQUESTS " +
                "WHERE EPM_WEBPAGENETWORKREQUESTS.checkResultId = ? " +
                "AND EPM_WEBPAGENETWORKREQUESTS.webJourneyStepId = ? ";
        List<SQLParameter> parameters = new ArrayList<>(2);
        parameters.add(new SQLParameter(1, Types.BIGINT, checkResultId));
        parameters.add(new SQLParameter(2, Types.BIGINT, webJourneyStepId));
        response = db.executeSelectQuery(query, parameters);
        results = response.getResult();
        // No ORDER BY is given, so requests come back in the database's natural order.
        if (results.next()) {
            do {
                // requestTime is mapped onto loadTime, mirroring the insert, which stored
                // getLoadTime() into requestTime.
                requests.add(WebPageNetworkRequestDTO.builder()
                        .id(results.getLong("id"))
                        .url(results.getString("url"))
                        .requestType(results.getString("requestType"))
                        .status(results.getInt("status"))
                        .loadTime(results.getLong("requestTime"))
                        .dnsResponseTime(results.getLong("dnsTime"))
                        .sslResponseTime(results.getLong("sslTime"))
                        .sslStatus(results.getString("sslStatus"))
                        .build());
            } while (results.next());
        }
        // Closed after every request row has been mapped into its DTO.
        response.getConnection().close();
        return requests;
    }

    /**
     * Method to retrieve the console logs for a web journey result
     * @param checkStepResultId The checkStepResultId to get the console logs for
     * @return List of ConsoleLogDTOs
     * @throws SQLException
     */
    @Override
    public List<ConsoleLogDTO> getWebJourneyStepConsoleLogs(Long checkStepResultId) throws SQLException {
        // Returns a step's console output oldest first. The list is empty when the step logged
        // nothing.
        List<ConsoleLogDTO> consoleLogs = new ArrayList<>();
        SelectResult response;
        ResultSet results;
        String query = "SELECT EPM_WEBJOURNEYCONSOLELOGS.timestamp, EPM_WEBJOURNEYCONSOLELOGS.level, " +
                "EPM_WEBJOURNEYCONSOLELOGS.message FROM EPM_WEBJOURNEYCONSOLELOGS " +
                "WHERE EPM_WEBJOURNEYCONSOLELOGS.checkStepResultId = ? " +
                "ORDER BY EPM_WEBJOURNEYCONSOLELOGS.timestamp ASC";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.BIGINT, checkStepResultId));
        response = db.executeSelectQuery(query, parameters);
        results = response.getResult();
        if (results.next()) {
            do {
                consoleLogs.add(ConsoleLogDTO.builder()
                        .timestamp(results.getTimestamp("timestamp"))
                        .level(results.getString("level"))
                        .message(results.getString("message"))
                        .build());
            } while (results.next());
        }
        // Closed after the last log line has been read.
        response.getConnection().close();
        return consoleLogs;
    }

    /**
     * Method to retrieve the list of CheckResultFiles by checkResultId
     * @param id The checkResultId to return files for
     * @return A List of FileDTOs
     * @throws SQLException
     */
    @Override
    public List<FileDTO> getWebJourneyResultFilesByCheckResultId(Long id) throws SQLException {
        // Lists every step file of a whole journey result, across all its steps, by checkResultId.
        List<FileDTO> files = new ArrayList<>();
        SelectResult response;
        ResultSet results;
        String query = "SELECT EPM_CHECKSTEPRESULTFILES.id, EPM_CHECKSTEPRESULTFILES.filePath, " +
                "EPM_CHECKSTEPRESULTFILES.fileType, EPM_CHECKSTEPRESULTFILES.fileName " +
                "FROM EPM_CHECKSTEPRESULTFILES " +
                "WHERE EPM_CHECKSTEPRESULTFILES.checkResultId = ? ";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.BIGINT, id));
        response = db.executeSelectQuery(query, parameters);
        results = response.getResult();
        if (results.next()) {
            do {
                // Fills path, file and fileName, so each DTO can be passed to
                // updateJourneyStepResultFile.
                files.add(FileDTO.builder()
                        .id(results.getLong("id"))
                        .path(results.getString("filePath"))
                        .file(new File(results.getString("filePath")))
                        .type(WebJourneyResultFileType.findByValue(results.getString("fileType")))
                        .fileName(results.getString("fileName"))
                        .build());
            } while (results.next());
        }
        // Closed after all file rows of the result have been read.
        response.getConnection().close();
        return files;
    }

    /**
     * Method to retrieve the last CheckFailureMessage for a checkId
     * @param id The id of the check to return a failure for
     * @return The failure reason message, or NULL
     * @throws SQLException
     */
    @Override
    public String getLastFailureMessageByCheckId(Integer id) throws SQLException {
        // Returns null when the check has no failure message at all.
        String reason = null;
        SelectResult response;
        ResultSet result;
        // The join reaches failure messages through their result's checkId. Step-level messages
        // are included, since there is no filter on checkStepResultId.
        String query = "SELECT EPM_CHECKFAILUREMESSAGES.message " +
                "FROM EPM_CHECKFAILUREMESSAGES " +
                "INNER JOIN EPM_CHECKRESULTS ON EPM_CHECKFAILUREMESSAGES.checkResultId = EPM_CHECKRESULTS.id " +
                "WHERE EPM_CHECKRESULTS.checkId = ? " +
                "ORDER BY EPM_CHECKRESULTS.checkTimestamp DESC " +
                "LIMIT 1";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));
        response = db.executeSelectQuery(query, parameters);
        result = response.getResult();
        if(result.next()) {
            reason = result.getString("message");
        }
        // Closed whether or not a message was found.
        response.getConnection().close();
        return reason;
    }

    /**
     * Method to delete a check result for a specific id
     * @param id The id of the check result to delete
     * @throws SQLException If delete fails
     */
    @Override
    public void deleteCheckResultById(Long id) throws SQLException {
        // Removes everything tied to one result id: rows that reference it first, and the
        // EPM_CHECKRESULTS row itself last.
        String query = "DELETE FROM EPM_CHECKSTEPRESULTFILES WHERE checkResultId = ?";
        // Every statement has one placeholder bound to the same id, so a single parameter list is
        // reused for all of them.
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.BIGINT, id));
        db.executeUpdateQuery(query, parameters);
        query = "DELETE FROM EPM_WEBJOURNEYCONSOLELOGS WHERE checkResultId = ?";
        db.executeUpdateQuery(query, parameters);
        query = "DELETE FROM EPM_CHECKFAILUREMESSAGES WHERE checkResultId = ?";
        db.executeUpdateQuery(query, parameters);
        // Step result rows are deleted after the files, logs and messages that also point at them
        // through checkStepResultId.
        query = "DELETE FROM EPM_CHECKSTEPRESULTS WHERE checkResultId = ?";
        db.executeUpdateQuery(query, parameters);
        query = "DELETE FROM EPM_WEBPAGENETWORKREQUESTS WHERE checkResultId = ?";
        db.executeUpdateQuery(query, parameters);
        query = "DELETE FROM EPM_CHECKFAILUREMESSAGES WHERE checkResultId = ?";
        db.executeUpdateQuery(query, parameters);
        // Push notification rows are also keyed by checkResultId, so they are removed here
        // together with the result's other data.
        query = "DELETE FROM EPM_PUSHNOTIFICATIONS WHERE checkResultId = ?";
        db.executeUpdateQuery(query, parameters);
        // The result row goes last, once no deleted table still holds rows referring to its id.
        query = "DELETE FROM EPM_CHECKRESULTS WHERE id = ?";
        db.executeUpdateQuery(query, parameters);
    }
}
