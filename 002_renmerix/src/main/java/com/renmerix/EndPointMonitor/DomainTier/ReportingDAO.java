/*
 * Runs reporting queries over one check's stored results within a time window and returns them as
 * ordered Java collections. Every method follows the same path: build a parameterised SQL string,
 * bind the check id and the two period bounds as SQLParameter values, run it through
 * db.executeSelectQuery, walk the ResultSet into a map or list, then close the connection carried
 * in the SelectResult. The methods share no state beyond the injected collaborators. The
 * step-results method also calls the other two DAOs once per row to fill in nested objects.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageNetworkRequestDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.ReportingDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class ReportingDAO implements ReportingDAOInterface {
    /**
     * Returns a SelectResult that bundles the ResultSet with its Connection, so each method here
     * must close that connection itself once it has finished reading.
     */
    @Autowired
    DatabaseConnection db;
    /**
     * Used only by getWebJourneyStepResultsByCheck, to load failure reasons for each step result
     * row.
     */
    @Autowired
    CheckResultDAO checkResultDao;
    /**
     * Used only by getWebJourneyStepResultsByCheck, to resolve each row's webJourneyStepId into a
     * full step object.
     */
    @Autowired
    WebJourneyStepsDAO webJourneyStepsDao;

    @Override
    public Map<Date, Integer> getCheckResponseTimes(CheckDTO check, Date periodStart, Date periodEnd) throws SQLException {
        // LinkedHashMap keeps the ascending timestamp order from the query's ORDER BY, which a
        // plain HashMap would lose. If two results share a timestamp, the later row replaces the
        // earlier one.
        Map<Date, Integer> responseTimes = new LinkedHashMap<>();
        String query = "SELECT EPM_CHECKRESULTS.checkTimestamp, " +
                "EPM_CHECKRESULTS.responseTime " +
                "FROM EPM_CHECKRESULTS " +
                "WHERE EPM_CHECKRESULTS.checkId = ? " +
                "AND EPM_CHECKRESULTS.checkTimestamp >= ? " +
                "AND EPM_CHECKRESULTS.checkTimestamp <= ? " +
                "ORDER BY EPM_CHECKRESULTS.checkTimestamp ASC";
        // The indexes must match the order of the ? placeholders in the query: check id, then
        // start, then end. Both bounds are inclusive here.
        List<SQLParameter> parameters = new ArrayList<>(3);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, periodStart));
        parameters.add(new SQLParameter(3, Types.TIMESTAMP, periodEnd));
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();
        // The first next() both tests for an empty set, so it can be logged, and positions the
        // cursor on row one. The do-while then reads that row before advancing again. An empty set
        // returns an empty map.
        if (results.next()) {
            do {
                responseTimes.put(results.getTimestamp("checkTimestamp"), results.getInt("responseTime"));
            } while (results.next());
        } else {
            log.debug("No response time information found for check " + check.getName() + ".");
        }

        // Runs only after the cursor has been fully read, because closing the connection earlier
        // would invalidate the ResultSet.
        response.getConnection().close();
        return responseTimes;
    }

    @Override
    public Map<Date, Integer> getWebPageCheckNetworkRequestsCount(CheckDTO check, Date periodStart, Date periodEnd) throws SQLException {
        Map<Date, Integer> requestCounts = new LinkedHashMap<>();
        // With the INNER JOIN, a check result that has no network requests is left out entirely
        // rather than reported as 0. Grouping by result id gives one count per result: a result at
        // 10:00 with three request rows yields {10:00=3}.
        String query = "SELECT EPM_CHECKRESULTS.checkTimestamp, " +
                "COUNT(EPM_WEBPAGENETWORKREQUESTS.id) AS requestCount " +
                "FROM EPM_CHECKRESULTS " +
                "INNER JOIN EPM_WEBPAGENETWORKREQUESTS ON EPM_CHECKRESULTS.id = EPM_WEBPAGENETWORKREQUESTS.checkResultId " +
                "WHERE EPM_CHECKRESULTS.checkId = ? " +
                "AND EPM_CHECKRESULTS.checkTimestamp >= ? " +
                "AND EPM_CHECKRESULTS.checkTimestamp <= ? " +
                "GROUP BY EPM_CHECKRESULTS.id " +
                "ORDER BY EPM_CHECKRESULTS.checkTimestamp ASC";
        List<SQLParameter> parameters = new ArrayList<>(3);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, periodStart));
        parameters.add(new SQLParameter(3, Types.TIMESTAMP, periodEnd));
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();
        if (results.next()) {
            do {
                // Results that share a checkTimestamp overwrite one another, so only the last
                // count for that instant is kept.
                requestCounts.put(results.getTimestamp("checkTimestamp"), results.getInt("requestCount"));
            } while (results.next());
        } else {
            log.debug("No network requests recorded for reporting selection.");
        }

        response.getConnection().close();
        return requestCounts;
    }

    @Override
    public List<Long> getCheckResultIdsByCheckAndTimeRange(CheckDTO check, Date start, Date end) throws SQLException {
        List<Long> ids = new ArrayList<>();

        // Returns ids in ascending timestamp order. No log line is written when nothing matches;
        // the caller simply gets an empty list.
        String query = "SELECT EPM_CHECKRESULTS.id " +
                "FROM EPM_CHECKRESULTS " +
                "WHERE EPM_CHECKRESULTS.checkId = ? " +
                "AND EPM_CHECKRESULTS.checkTimestamp >= ? " +
                "AND EPM_CHECKRESULTS.checkTimestamp <= ? " +
                "ORDER BY EPM_CHECKRESULTS.checkTimestamp ASC";
        List<SQLParameter> parameters = new ArrayList<>(3);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, start));
        parameters.add(new SQLParameter(3, Types.TIMESTAMP, end));
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();
        if (results.next()) {
            do {
                ids.add(results.getLong("id"));
            } while (results.next());
        }

        response.getConnection().close();
        return ids;
    }

    @Override
    public List<WebPageNetworkRequestDTO> getWebJourneyNetworkRequestsByTimeRange(CheckDTO check, Date start, Date end) throws SQLException {
        List<WebPageNetworkRequestDTO> requests = new ArrayList<>();

        // Filters on checkId stored directly in the network request table, not through check
        // results. The lower bound is exclusive (>) here, unlike the inclusive >= used elsewhere.
        // With no ORDER BY, list order is whatever order the database returns.
        String query = "SELECT EPM_WEBPAGENETWORKREQUESTS.url, " +
                "EPM_WEBPAGENETWORKREQUESTS.requestTime, " +
                "EPM_WEBPAGENETWORKREQUESTS.timestamp " +
                "FROM EPM_WEBPAGENETWORKREQUESTS " +
                "WHERE EPM_WEBPAGENETWORKREQUESTS.checkId = ? " +
                "AND EPM_WEBPAGENETWORKREQUESTS.timestamp > ? " +
                "AND EPM_WEBPAGENETWORKREQUESTS.timestamp <= ? ";
        List<SQLParameter> parameters = new ArrayList<>(3);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, start));
        parameters.add(new SQLParameter(3, Types.TIMESTAMP, end));
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();
        if (results.next()) {
            do {
                // The query selects no request type, so every DTO gets the fixed value "unknown".
                // The requestTime column is mapped onto loadTime.
                requests.add(WebPageNetworkRequestDTO.builder()
                        .url(results.getString("url"))
                        .loadTime(results.getLong("requestTime"))
                        .timestamp(results.getTimestamp("timestamp"))
                        .requestType("unknown")
                        .build()
                );
            } while (results.next());
        }

        response.getConnection().close();
        return requests;
    }

    @Override
    public Map<Integer, List<CheckStepResultDTO>> getWebJourneyStepResultsByCheck(CheckDTO check, Date periodStart, Date periodEnd) throws Exception {
        Map<Integer, List<CheckStepResultDTO>> checkResults = new LinkedHashMap<>();
        // The step table is joined only to find which check owns the step. The time window is
        // applied to the parent check result's timestamp, not the step's own. The sort order is
        // what makes the grouping loop below produce ordered lists.
        String query = "SELECT EPM_CHECKSTEPRESULTS.checkResultId, " +
                "EPM_CHECKSTEPRESULTS.id, " +
                "EPM_CHECKSTEPRESULTS.webJourneyStepId, " +
                "EPM_CHECKSTEPRESULTS.checkTimestamp, " +
                "EPM_CHECKSTEPRESULTS.status, " +
                " EPM_CHECKSTEPRESULTS.maintenanceMode " +
                "FROM EPM_CHECKSTEPRESULTS " +
                "INNER JOIN EPM_WEBJOURNEYSTEPS " +
                "	ON EPM_CHECKSTEPRESULTS.webJourneyStepId = EPM_WEBJOURNEYSTEPS.id " +
                "INNER JOIN EPM_CHECKRESULTS " +
                "	ON EPM_CHECKSTEPRESULTS.checkResultId = EPM_CHECKRESULTS.id " +
                "WHERE EPM_WEBJOURNEYSTEPS.checkId = ? " +
                "AND EPM_CHECKRESULTS.checkTimestamp >= ? " +
                "AND EPM_CHECKRESULTS.checkTimestamp <= ? " +
                "ORDER BY EPM_CHECKSTEPRESULTS.checkResultId ASC, EPM_CHECKSTEPRESULTS.checkTimestamp ASC";
        List<SQLParameter> parameters = new ArrayList<>(3);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, periodStart));
        parameters.add(new SQLParameter(3, Types.TIMESTAMP, periodEnd));
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();
        if (results.next()) {
            // resultset is sorted by checkResultId, then by step result timestamp
            do {
                // Each row triggers two further lookups, one for the step and one for its failure
                // reasons, so the number of queries grows with the number of step rows returned.
                // The status integer is converted with CheckStatus.findByValue.
                CheckStepResultDTO stepResult = CheckStepResultDTO.builder()
                        .id(results.getLong("id"))
                        .webJourneyStep(webJourneyStepsDao.getWebJourneyStepById(results.getInt("webJourneyStepId"), false))
                        .timestamp(results.getTimestamp("checkTimestamp"))
                        .status(CheckStatus.findByValue(results.getInt("status")))
                        .failureReasons(checkResultDao.getCheckFailureReasonsByWebJourneyStepResult(results.getLong("id")))
                        .maintenanceMode(results.getBoolean("maintenanceMode"))
                        .build();
                // The first row for a checkResultId creates its list, and later rows append to it.
                // Rows (7,a),(7,b),(9,c) give {7=[a,b], 9=[c]}: keys in ascending result id order
                // and each list in step timestamp order.
                checkResults.putIfAbsent(results.getInt("checkResultId"), new ArrayList<>());
                checkResults.get(results.getInt("checkResultId")).add(stepResult);
            } while (results.next());
        } else {
            log.debug("No web journey step results found for check " + check.getName() + " (" + check.getId() + ").");
        }

        // The method declares Exception rather than SQLException because the nested DAO calls
        // above can throw more broadly.
        response.getConnection().close();
        return checkResults;
    }

    @Override
    public Map<Date, Map<Integer, Integer>> getWebJourneyNetworkStatusCounts(CheckDTO check, Date periodStart, Date periodEnd) throws SQLException {
        Map<Date, Map<Integer, Integer>> statusCounts = new LinkedHashMap<>();

        // Produces one row per (status, checkTimestamp) pair, with the number of requests that had
        // that status in that result.
        String query = "SELECT COUNT(EPM_WEBPAGENETWORKREQUESTS.id) AS count, " +
                "EPM_WEBPAGENETWORKREQUESTS.status, " +
                "EPM_CHECKRESULTS.checkTimestamp " +
                "FROM EPM_WEBPAGENETWORKREQUESTS " +
                "INNER JOIN EPM_CHECKRESULTS ON EPM_WEBPAGENETWORKREQUESTS.checkResultId = EPM_CHECKRESULTS.id " +
                "WHERE EPM_CHECKRESULTS.checkTimestamp >= ? AND " +
                "EPM_CHECKRESULTS.checkTimestamp <= ? AND " +
                "EPM_CHECKRESULTS.checkId = ? " +
                "GROUP BY EPM_WEBPAGENETWORKREQUESTS.status, EPM_CHECKRESULTS.checkTimestamp " +
                "ORDER BY EPM_CHECKRESULTS.checkTimestamp ASC, EPM_WEBPAGENETWORKREQUESTS.status ASC";
        // Unlike the earlier methods, the bounds are bound first and the check id last, matching
        // this query's placeholder order.
        List<SQLParameter> parameters = new ArrayList<>(3);
        parameters.add(new SQLParameter(1, Types.TIMESTAMP, periodStart));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, periodEnd));
        parameters.add(new SQLParameter(3, Types.INTEGER, check.getId()));
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();
        if (results.next()) {
            do {
                // Creates the inner map the first time a timestamp appears. Rows (5,200,t1) and
                // (1,404,t1) give {t1={200=5, 404=1}}. The inner map is a HashMap, so the
                // ascending status order from SQL is not kept inside it.
                statusCounts.putIfAbsent(results.getTimestamp("checkTimestamp"), new HashMap<>());
                statusCounts.get(results.getTimestamp("checkTimestamp"))
                        .put(results.getInt("status"), results.getInt("count"));
            } while (results.next());
        } else {
            log.debug(String.format("No network requests found for check %s (%s).", check.getName(), check.getId()));
        }

        response.getConnection().close();
        return statusCounts;
    }

    @Override
    public ArrayList<Map<Integer, WebPageNetworkRequestDTO>> getWebJourneyCommonFailedNetworkRequests(CheckDTO check, Date periodStart, Date periodEnd) throws SQLException {
        ArrayList<Map<Integer, WebPageNetworkRequestDTO>> failedRequests = new ArrayList<>();

        // Keeps only requests with status 400 or above, grouped by url and status. It returns the
        // 50 most frequent pairs, with ties broken by ascending url.
        String query = "SELECT COUNT(EPM_WEBPAGENETWORKREQUESTS.id) AS count, " +
                "EPM_WEBPAGENETWORKREQUESTS.url, " +
                "EPM_WEBPAGENETWORKREQUESTS.status " +
                "FROM EPM_WEBPAGENETWORKREQUESTS " +
                "INNER JOIN EPM_CHECKRESULTS ON EPM_WEBPAGENETWORKREQUESTS.checkResultId = EPM_CHECKRESULTS.id " +
                "WHERE EPM_CHECKRESULTS.checkTimestamp >= ? AND " +
                "EPM_CHECKRESULTS.checkTimestamp <= ? AND " +
                "EPM_CHECKRESULTS.checkId = ? AND " +
                "EPM_WEBPAGENETWORKREQUESTS.status >= 400 " +
                "GROUP BY EPM_WEBPAGENETWORKREQUESTS.url, EPM_WEBPAGENETWORKREQUESTS.status " +
                "ORDER BY count DESC, EPM_WEBPAGENETWORKREQUESTS.url ASC LIMIT 50";
        List<SQLParameter> parameters = new ArrayList<>(3);
        parameters.add(new SQLParameter(1, Types.TIMESTAMP, periodStart));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, periodEnd));
        parameters.add(new SQLParameter(3, Types.INTEGER, check.getId()));
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();
        if (results.next()) {
            do {
                // Each row becomes its own single-entry map from count to request, and the list
                // keeps the ranking order. A single shared map keyed by count would merge rows
                // that happen to have equal counts. Example: 12 failures of url X with status 500
                // become {12=DTO(X,500)}.
                Map<Integer, WebPageNetworkRequestDTO> resultMap = new HashMap<>(1);
                resultMap.put(
                        results.getInt("count"),
                        WebPageNetworkRequestDTO.builder()
                                .url(results.getString("url"))
                                .status(results.getInt("status"))
                                .build()
                );
                failedRequests.add(resultMap);
            } while (results.next());
        } else {
            log.debug(String.format("No failed network requests found for check %s (%s).", check.getName(), check.getId()));
        }

        response.getConnection().close();
        return failedRequests;
    }

    @Override
    public Map<CheckStatus, Integer> getCheckStatusPercentages(CheckDTO check, Date periodStart, Date periodEnd) throws SQLException {
        // The values stored are raw result counts per status. No division into percentages happens
        // in this method.
        Map<CheckStatus, Integer> statusPercentages = new LinkedHashMap<>(3);
        // Seeding all three statuses with 0 means a status with no rows still appears. It also
        // fixes key iteration order as OK, WARNING, FAILED, because later puts on existing keys do
        // not reorder a LinkedHashMap.
        statusPercentages.put(CheckStatus.OK, 0);
        statusPercentages.put(CheckStatus.WARNING, 0);
        statusPercentages.put(CheckStatus.FAILED, 0);

        // BETWEEN includes both bounds. Results recorded in maintenance mode are excluded, so they
        // do not count toward any status.
        String query = "SELECT COUNT(EPM_CHECKRESULTS.id) AS resultCount, EPM_CHECKRESULTS.status " +
                "FROM EPM_CHECKRESULTS " +
                "WHERE EPM_CHECKRESULTS.checkId = ? " +
                "AND EPM_CHECKRESULTS.checkTimestamp BETWEEN ? AND ? " +
                "AND EPM_CHECKRESULTS.maintenanceMode = false " +
                "GROUP BY EPM_CHECKRESULTS.status";

        List<SQLParameter> parameters = new ArrayList<>(3);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, periodStart));
        parameters.add(new SQLParameter(3, Types.TIMESTAMP, periodEnd));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();
        if (results.next()) {
            do {
                // Replaces the seeded 0 for each status returned. Rows (40,OK) and (2,FAILED) give
                // {OK=40, WARNING=0, FAILED=2}. A status value other than the three seeded keys is
                // appended after them.
                statusPercentages.put(
                        CheckStatus.findByValue(results.getInt("status")),
                        results.getInt("resultCount")
                );
            } while (results.next());
        } else {
            log.debug(String.format("No check results found for check %s (%s).", check.getName(), check.getId()));
        }

        response.getConnection().close();
        return statusPercentages;
    }

}
