/*
 * Builds the read-side JSON views of the monitor: dashboard summaries, per-group check statuses,
 * check result details and history, journey step results, network requests, console logs and
 * result files. Each public method loads DTOs through the injected DAOs and walks them in nested
 * loops, from dashboard group to check group to check to result. It assembles each response with
 * one shared Jakarta JSON builder factory. Maintenance windows come from the static CachedObjects
 * maps, not from a DAO, so the window test sees whatever those caches hold at call time. No state
 * is kept between calls apart from the injected DAOs and the factory.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.CachedObjects;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.WebJourneyResultFileType;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckResultDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStatusDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConsoleLogDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.FileDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageNetworkRequestDTO;
import com.renmerix.EndPointMonitor.DomainTier.DashboardGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.InformationDAO;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service bean. In the default singleton scope, one instance with its DAOs
 * and JSON factory serves all callers concurrently, so each method keeps its working data in
 * locals.
 */
@Service
@Log4j2
public class InformationService {

    /**
     * Supplies the per-check status rows (enabled flag, status, maintenance override, last
     * response) that both dashboard status views are built from.
     */
    @Autowired
    InformationDAO infoDao;
    @Autowired
    DashboardGroupDAO dashboardGroupDao;
    @Autowired
    CheckGroupDAO checkGroupDao;
    /**
     * Reads check definitions without result data, for the grouped listing and the group timeline.
     */
    @Autowired
    CheckDAO checkDao;
    /**
     * Source of stored results, journey step results, their files, network requests and console
     * logs.
     */
    @Autowired
    CheckResultDAO checkResultDao;

    /**
     * Passing null gives the default builder configuration. The factory is created once per bean
     * and reused for every object and array built below.
     */
    JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

    /**
     * Summarises every dashboard group into failure, warning and maintenance counts. It walks each
     * group's check groups and makes one status lookup per check group. A cached-window test is
     * added for each warning or failed check that has no override.
     */
    public JsonObject getHighLevelDashboardGroupStatuses() throws Exception {
        List<DashboardGroupDTO> dashboardGroups = dashboardGroupDao.getAllDashboardGroups();
        JsonArrayBuilder jsonDashboardGroups = jsonFactory.createArrayBuilder();
        for (DashboardGroupDTO dashboardGroup : dashboardGroups) {
            List<CheckGroupDTO> checkGroups = checkGroupDao.getCheckGroupsByDashboardGroupId(dashboardGroup.getId());
            // Stays true when no enabled check is found, including a group with no check groups or
            // no checks. Such a group reports allDisabled true with all counts zero.
            boolean allDisabled = true;
            int warningCount = 0;
            int failureCount = 0;
            int maintenanceCount = 0;
            for (CheckGroupDTO checkGroup : checkGroups) {
                List<CheckStatusDTO> checkStatuses = infoDao.getAllCheckStatusesByCheckGroupId(checkGroup.getId());
                for (CheckStatusDTO checkStatus : checkStatuses) {
                    // Disabled checks add to no count and do not clear allDisabled.
                    if (!checkStatus.getEnabled()) {
                        continue;
                    }
                    allDisabled = false;
                    // A warning counts as maintenance when the check's own override is set or a
                    // scheduled window covers it now. The override is tested first, so the
                    // cached-window scan is skipped for overridden checks. Statuses other than
                    // WARNING and FAILED add to no count. Example: three enabled checks that are
                    // FAILED, FAILED with override, and OK give failureCount 1, maintenanceCount 1
                    // and warningCount 0.
                    if (checkStatus.getStatus().equals(CheckStatus.WARNING)) {
                        if (checkStatus.getMaintenanceOverride()) {
                            maintenanceCount++;
                        } else if (isCheckInMaintenancePeriod(checkStatus.getId(), checkGroup.getId(), dashboardGroup.getId())) {
                            maintenanceCount++;
                        } else {
                            warningCount++;
                        }
                    }
                    // Same maintenance precedence as for warnings, applied to failures.
                    if (checkStatus.getStatus().equals(CheckStatus.FAILED)) {
                        if (checkStatus.getMaintenanceOverride()) {
                            maintenanceCount++;
                        } else if (isCheckInMaintenancePeriod(checkStatus.getId(), checkGroup.getId(), dashboardGroup.getId())) {
                            maintenanceCount++;
                        } else {
                            failureCount++;
                        }
                    }
                }
            }
            // The three counters and allDisabled are reset at the top of each outer iteration, so
            // the values here cover this dashboard group only.
            JsonObjectBuilder jsonDashboardGroup = jsonFactory.createObjectBuilder()
                    .add("id", dashboardGroup.getId())
                    .add("name", dashboardGroup.getName())
                    .add("description", dashboardGroup.getDescription())
                    .add("failureCount", failureCount)
                    .add("warningCount", warningCount)
                    .add("maintenanceCount", maintenanceCount)
                    .add("allDisabled", allDisabled);
            jsonDashboardGroups.add(jsonDashboardGroup);
        }
        // The groups appear under dashboardGroups in the order the DAO returned them.
        return jsonFactory.createObjectBuilder()
                .add("dashboardGroups", jsonDashboardGroups)
                .build();
    }

    /**
     * Returns one dashboard group's check groups, each with the live status of all its checks.
     * Unlike the summary, disabled checks are included here and marked through the enabled field.
     */
    public JsonObject getDashboardGroupCheckStatuses(Integer dashboardGroupId) throws Exception {
        JsonArrayBuilder jsonCheckGroups = jsonFactory.createArrayBuilder();
        DashboardGroupDTO dashboardGroup = dashboardGroupDao.getDashboardGroupById(dashboardGroupId);
        // A missing id fails with NotFoundException before any check group is read.
        if (Objects.isNull(dashboardGroup)) {
            throw new NotFoundException("Dashboard Group by id %s not found.", dashboardGroupId);
        }
        List<CheckGroupDTO> checkGroups = checkGroupDao.getCheckGroupsByDashboardGroupId(dashboardGroupId);
        for (CheckGroupDTO checkGroup : checkGroups) {
            List<CheckStatusDTO> checks = infoDao.getAllCheckStatusesByCheckGroupId(checkGroup.getId());
            JsonArrayBuilder jsonChecks = jsonFactory.createArrayBuilder();
            for (CheckStatusDTO check : checks) {
                // A null last response or null last check timestamp becomes an empty string, and
                // the raw time becomes 0, so none of these keys carries a JSON null.
                // lastCheckRawTime is in epoch milliseconds. scheduledMaintenance runs the
                // cached-window test for every check, whatever its status.
                JsonObjectBuilder jsonCheck = jsonFactory.createObjectBuilder()
                        .add("id", check.getId())
                        .add("name", check.getName())
                        .add("description", check.getDescription())
                        .add("hostname", check.getHostname())
                        .add("checkType", check.getCheckType().name())
                        .add("checkType", check.getCheckType().getValue())
                        .add("currentFailureCount", check.getCurrentFailureCount())
                        .add("lastResponse", (check.getLastResponse() == null) ? "" : check.getLastResponse())
                        .add("status", check.getStatus().name())
                        .add("enabled", check.getEnabled())
                        .add("maintenanceOverride", check.getMaintenanceOverride())
                        .add("lastCheckTimestamp", Objects.isNull(check.getLastCheckTimestamp()) ? ""
                                : ApplicationConfiguration.jsonTimestampFormat.format(check.getLastCheckTimestamp()))
                        .add("lastCheckRawTime", Objects.isNull(check.getLastCheckTimestamp()) ? 0 : check.getLastCheckTimestamp().getTime())
                        .add("scheduledMaintenance", isCheckInMaintenancePeriod(check.getId(), checkGroup.getId(), dashboardGroupId));
                // The failure message is attached only when the status is not OK, so OK checks
                // omit the key entirely instead of sending an empty string.
                if (!check.getStatus().equals(CheckStatus.OK)) {
                    jsonCheck.add("failureMessage", Objects.isNull(check.getLastFailureMessage()) ? "" : check.getLastFailureMessage());
                }
                jsonChecks.add(jsonCheck);
            }
            JsonObjectBuilder jsonCheckGroup = jsonFactory.createObjectBuilder()
                    .add("id", checkGroup.getId())
                    .add("name", checkGroup.getName())
                    .add("description", checkGroup.getDescription())
                    .add("checks", jsonChecks);
            jsonCheckGroups.add(jsonCheckGroup);
        }
        // The top level carries the group's name and description, while the id stays with the
        // caller's request.
        return jsonFactory.createObjectBuilder()
                .add("name", dashboardGroup.getName())
                .add("description", dashboardGroup.getDescription())
                .add("checkGroups", jsonCheckGroups)
                .build();
    }

    /**
     * Lists the configured checks of a dashboard group by check group, with identity and type
     * only. It reads check definitions rather than status rows, so no status, timing or
     * maintenance data appears.
     */
    public JsonObject getGroupedChecksForDashboardGroup(Integer id) throws Exception {
        DashboardGroupDTO dashboardGroup = dashboardGroupDao.getDashboardGroupById(id);
        JsonArrayBuilder jsonCheckGroups = jsonFactory.createArrayBuilder();
        // A missing group raises NotFoundException carrying the id.
        if (Objects.isNull(dashboardGroup)) {
            throw new NotFoundException("No Dashboard Group found by id %s", id);
        }
        List<CheckGroupDTO> checkGroups = checkGroupDao.getCheckGroupsByDashboardGroupId(dashboardGroup.getId());
        for (CheckGroupDTO checkGroup : checkGroups) {
            JsonArrayBuilder jsonChecks = jsonFactory.createArrayBuilder();
            List<CheckDTO> checks = checkDao.getChecksByCheckGroupId(checkGroup.getId());
            // The lambda can add to jsonChecks because that local is effectively final, while the
            // builder it refers to is mutable.
            checks.forEach(check -> jsonChecks.add(jsonFactory.createObjectBuilder()
                    .add("id", check.getId())
                    .add("name", check.getName())
                    .add("description", check.getDescription())
                    .add("hostname", check.getHostname())
                    .add("type", check.getCheckType().name())));
            jsonCheckGroups.add(jsonFactory.createObjectBuilder()
                    .add("id", checkGroup.getId())
                    .add("name", checkGroup.getName())
                    .add("description", checkGroup.getDescription())
                    .add("checks", jsonChecks));
        }
        return jsonFactory.createObjectBuilder()
                .add("id", dashboardGroup.getId())
                .add("name", dashboardGroup.getName())
                .add("description", dashboardGroup.getDescription())
                .add("checkGroups", jsonCheckGroups)
                .build();
    }

    /**
     * Decides whether any scheduled maintenance window from the check, its check group or its
     * dashboard group covers the current local time. Example: a period with dayOfWeek 2, start
     * 02:00 and end 04:00 matches at 03:15 on a Tuesday. The same period with dayOfWeek 7 matches
     * at 03:15 on any day.
     */
    private Boolean isCheckInMaintenancePeriod(Integer checkId, Integer groupId, Integer dashboardGroupId) throws Exception {
        // The check's list is copied into a new ArrayList before the group and dashboard lists are
        // appended, so the lists held in the cache maps are not extended. A missing map key
        // contributes an empty list.
        List<ScheduledMaintenanceDTO> maintenancePeriods = new ArrayList<>(CachedObjects.checkMaintenance.getOrDefault(checkId, new ArrayList<>(0)));
        maintenancePeriods.addAll(CachedObjects.groupMaintenance.getOrDefault(groupId, new ArrayList<>(0)));
        maintenancePeriods.addAll(CachedObjects.dashboardGroupMaintenance.getOrDefault(dashboardGroupId, new ArrayList<>(0)));
        // Time and weekday are read in the JVM's default time zone. Date.getDay returns 0 for
        // Sunday through 6 for Saturday, which is the range stored day values other than 7 are
        // compared with.
        LocalTime currentTime = LocalTime.now();
        Integer currentDayOfWeek = new Date().getDay();
        if (maintenancePeriods != null) {
            for (ScheduledMaintenanceDTO maintenancePeriod : maintenancePeriods) {
                // A day of week of 7 applies the period to every day
                if (maintenancePeriod.getDayOfWeek() == 7) {
                    // Both bounds are strict, so a time exactly equal to startTime or endTime is
                    // outside the window. A period whose endTime is not after its startTime
                    // matches no time.
                    if (currentTime.isAfter(maintenancePeriod.getStartTime()) && currentTime.isBefore(maintenancePeriod.getEndTime())) {
                        return true;
                    }
                } else if (maintenancePeriod.getDayOfWeek() == currentDayOfWeek && currentTime.isAfter(maintenancePeriod.getStartTime()) && currentTime.isBefore(maintenancePeriod.getEndTime())) {
                    // The first matching period ends the scan, so the order of the three sources
                    // does not change the result.
                    return true;
                }
            }
        }
        // Reached when no period matched, including when all three sources are empty.
        return false;
    }

    /**
     * Builds the detail view of one check: its definition with its check group and dashboard group
     * nested inside, plus its most recent stored result and that result's failure reasons.
     */
    public JsonObject getLastCheckResultById(Integer id) throws Exception {
        CheckDTO check = checkDao.getBasicCheckDetailsById(id);
        CheckResultDTO checkResult = checkResultDao.getLastCheckResultByCheckId(id);
        // With no stored result, a new empty result is used with its check time set to the epoch
        // (new Date(0)), so the timestamp formatting below has a value. Its numeric, text and
        // boolean fields then fall back to 0, an empty string or false through the null tests.
        if (checkResult == null) {
            checkResult = new CheckResultDTO();
            checkResult.setCheckTime(new Date(0));
        }
        JsonArrayBuilder jsonFailureReasons = jsonFactory.createArrayBuilder();
        // Failure reasons are a map from status to a collection of messages, flattened into one
        // JSON object per message. Example: FAILED with "timeout" and "bad body" plus WARNING with
        // "slow" gives three entries, two of them carrying FAILED's integer value and name.
        checkResult.getFailureReasons().forEach((status, messages) -> messages.forEach(message -> jsonFailureReasons.add(jsonFactory.createObjectBuilder()
                .add("status", status.getIntegerValue())
                .add("statusName", status.name())
                .add("failureReason", message))));
        // daysRemaining is sent as text such as "30 days", or as an empty string when absent. The
        // history view sends the bare number, or 0, instead.
        JsonObjectBuilder jsonCheckResult = jsonFactory.createObjectBuilder()
                .add("checkTime", ApplicationConfiguration.jsonTimestampFormat.format(checkResult.getCheckTime()))
                .add("status", checkResult.getCheckStatus().name())
                .add("responseCode", Objects.isNull(checkResult.getResponseCode()) ? 0 : checkResult.getResponseCode())
                .add("responseTime", Objects.isNull(checkResult.getResponseTime()) ? 0 : checkResult.getResponseTime())
                .add("bodyFound", Objects.isNull(checkResult.getBodyFound()) ? false : checkResult.getBodyFound())
                .add("resolvedAddress", Objects.isNull(checkResult.getAddress()) ? "" : checkResult.getAddress())
                .add("foundVersion", Objects.isNull(checkResult.getVersion()) ? "" : checkResult.getVersion())
                .add("queueDepth", Objects.isNull(checkResult.getQueueDepth()) ? 0 : checkResult.getQueueDepth())
                .add("daysRemaining", Objects.isNull(checkResult.getDaysRemaining()) ? "" : checkResult.getDaysRemaining() + " days")
                .add("failureReasons", jsonFailureReasons);
        // Dashboard group and check group are read through the check's nested objects, so
        // getBasicCheckDetailsById must populate both levels for this chain to succeed.
        JsonObjectBuilder jsonDashboardGroup = jsonFactory.createObjectBuilder()
                .add("id", check.getCheckGroup().getDashboardGroup().getId())
                .add("name", check.getCheckGroup().getDashboardGroup().getName())
                .add("description", check.getCheckGroup().getDashboardGroup().getDescription());
        JsonObjectBuilder jsonCheckGroup = jsonFactory.createObjectBuilder()
                .add("id", check.getCheckGroup().getId())
                .add("name", check.getCheckGroup().getName())
                .add("description", check.getCheckGroup().getDescription())
                .add("dashboardGroup", jsonDashboardGroup);
        // lastCheckTimestamp comes from the check row, while checkTime inside checkResult comes
        // from the stored result. Both use the shared jsonTimestampFormat.
        JsonObjectBuilder jsonCheck = jsonFactory.createObjectBuilder()
                .add("id", check.getId())
                .add("name", check.getName())
                .add("description", check.getDescription())
                .add("checkType", check.getCheckType().name())
                .add("checkType", check.getCheckType().getValue())
                .add("enabled", check.getEnabled())
                .add("hostname", check.getHostname())
                .add("currentFailureCount", check.getCurrentFailureCount())
                .add("status", check.getCheckStatus().name())
                .add("lastCheckTimestamp", Objects.nonNull(check.getLastCheckTimestamp()) ? ApplicationConfiguration.jsonTimestampFormat.format(check.getLastCheckTimestamp()) : "")
                .add("checkResult", jsonCheckResult)
                .add("checkGroup", jsonCheckGroup);
        return jsonFactory.createObjectBuilder()
                .add("check", jsonCheck)
                .build();
    }

    /**
     * Returns one page of a check's results, starting at offset with the configured default page
     * size, together with the check's definition. Results keep the order the DAO returns.
     */
    public JsonObject getCheckResultHistory(Integer id, Integer offset) throws Exception {
        CheckDTO check = checkDao.getCheckById(id);
        List<CheckResultDTO> checkResults = checkResultDao.getCheckResultsById(id, offset, ApplicationConfiguration.getDefaultPageSize());
        JsonArrayBuilder jsonCheckResults = jsonFactory.createArrayBuilder();
        for (CheckResultDTO checkResult : checkResults) {
            JsonArrayBuilder jsonFailureReasons = jsonFactory.createArrayBuilder();
            checkResult.getFailureReasons().forEach((status, messages) -> messages.forEach(message -> jsonFailureReasons.add(jsonFactory.createObjectBuilder()
                    .add("status", status.getIntegerValue())
                    .add("statusName", status.name())
                    .add("failureReason", message))));
            // Each entry carries the result id. Unlike the single-result view, daysRemaining here
            // is the number itself, or 0 when absent.
            JsonObjectBuilder jsonCheckResult = jsonFactory.createObjectBuilder()
                    .add("id", checkResult.getId())
                    .add("checkTime", ApplicationConfiguration.jsonTimestampFormat.format(checkResult.getCheckTime()))
                    .add("status", checkResult.getCheckStatus().name())
                    .add("responseCode", Objects.isNull(checkResult.getResponseCode()) ? 0 : checkResult.getResponseCode())
                    .add("responseTime", Objects.isNull(checkResult.getResponseTime()) ? 0 : checkResult.getResponseTime())
                    .add("bodyFound", Objects.isNull(checkResult.getBodyFound()) ? false : checkResult.getBodyFound())
                    .add("resolvedAddress", Objects.isNull(checkResult.getAddress()) ? "" : checkResult.getAddress())
                    .add("foundVersion", Objects.isNull(checkResult.getVersion()) ? "" : checkResult.getVersion())
                    .add("queueDepth", Objects.isNull(checkResult.getQueueDepth()) ? 0 : checkResult.getQueueDepth())
                    .add("daysRemaining", Objects.isNull(checkResult.getDaysRemaining()) ? 0 : checkResult.getDaysRemaining())
                    .add("failureReasons", jsonFailureReasons);
            jsonCheckResults.add(jsonCheckResult);
        }
        JsonObjectBuilder jsonCheck = jsonFactory.createObjectBuilder()
                .add("id", check.getId())
                .add("name", check.getName())
                .add("description", check.getDescription())
                .add("checkType", check.getCheckType().name())
                .add("checkType", check.getCheckType().getValue())
                .add("enabled", check.getEnabled())
                .add("hostname", check.getHostname())
                .add("currentFailureCount", check.getCurrentFailureCount())
                .add("status", check.getCheckStatus().name())
                .add("lastCheckTimestamp", Objects.nonNull(check.getLastCheckTimestamp()) ? ApplicationConfiguration.jsonTimestampFormat.format(check.getLastCheckTimestamp()) : "")
                .add("checkResults", jsonCheckResults);
        return jsonFactory.createObjectBuilder()
                .add("check", jsonCheck)
                .build();
    }

    /**
     * Builds a timeline for every check in a check group over a requested period, collapsing runs
     * of equal consecutive results into segments whose startTime and endTime are epoch
     * milliseconds. The request must hold an integer id, startTime and endTime strings, and a
     * boolean showGaps. A missing key or a wrong type makes the JsonObject getter throw.
     */
    public JsonArray getCheckGroupResultHistoryById(JsonObject jsonRequest) throws Exception {
        // A fresh SimpleDateFormat per call means no instance of that stateful class is shared
        // between requests. Times are parsed in the JVM default zone, and text not matching
        // yyyy-MM-dd HH:mm:ss throws ParseException.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<CheckDTO> checks = checkDao.getChecksByCheckGroupId(jsonRequest.getInt("id"));
        JsonArrayBuilder jsonCheckResults = jsonFactory.createArrayBuilder();
        for (CheckDTO check : checks) {
            List<CheckResultDTO> checkResults = checkResultDao.getCheckResultsByTimePeriod(check.getId(),
                    dateFormat.parse(jsonRequest.getString("startTime")),
                    dateFormat.parse(jsonRequest.getString("endTime")));
            JsonObjectBuilder jsonCheck = jsonFactory.createObjectBuilder()
                    .add("id", check.getId())
                    .add("name", check.getName())
                    .add("description", check.getDescription())
                    .add("hostname", check.getHostname())
                    .add("maintenanceOverride", check.getMaintenanceOverride())
                    .add("enabled", check.getEnabled());
            JsonArrayBuilder jsonCurrentCheckResults = jsonFactory.createArrayBuilder();
            // Segment state: the open segment builder, the result that began it (comparisonResult)
            // and the previous result's time. Together they detect both changes and gaps.
            JsonObjectBuilder jsonCurrentCheckResult = null;
            Boolean firstResult = true;
            CheckResultDTO comparisonResult = null;
            Date lastCheckTime = null;
            Boolean showGaps = jsonRequest.getBoolean("showGaps");
            for (CheckResultDTO checkResult : checkResults)
            {
                // The first result opens the first segment and becomes the comparison base, so the
                // equality test below sees no change for it.
                if (firstResult)
                {
                    JsonArrayBuilder jsonFailureReasons = jsonFactory.createArrayBuilder();
                    checkResult.getFailureReasons().forEach((status, messages) -> messages.forEach(message -> jsonFailureReasons.add(jsonFactory.createObjectBuilder()
                            .add("status", status.getIntegerValue())
                            .add("statusName", status.name())
                            .add("failureReason", message))));
                    jsonCurrentCheckResult = jsonFactory.createObjectBuilder()
                            .add("status", checkResult.getCheckStatus().name())
                            .add("startTime", checkResult.getCheckTime().getTime())
                            .add("responseCode", Objects.isNull(checkResult.getResponseCode()) ? 0 : checkResult.getResponseCode())
                            .add("failureReasons", jsonFailureReasons)
                            .add("maintenanceMode", checkResult.getMaintenanceMode());
                    comparisonResult = checkResult;
                    firstResult = false;
                }
                else if (showGaps && !GenericFunctions.isTimeWithinPeriod(lastCheckTime, checkResult.getCheckTime(), (check.getCheckFrequency() * 1000L) + ApplicationConfiguration.checkRunnerPauseTime)) {
                    JsonArrayBuilder jsonFailureReasons = jsonFactory.createArrayBuilder();
                    checkResult.getFailureReasons().forEach((status, messages) -> messages.forEach(message -> jsonFailureReasons.add(jsonFactory.createObjectBuilder()
                            .add("status", status.getIntegerValue())
                            .add("statusName", status.name())
                            .add("failureReason", message))));
                    jsonCurrentCheckResult.add("endTime", lastCheckTime.getTime() + (check.getCheckFrequency() * 1000L));
                    jsonCurrentCheckResults.add(jsonCurrentCheckResult);
                    jsonCurrentCheckResult = jsonFactory.createObjectBuilder()
                            .add("status", checkResult.getCheckStatus().name())
                            .add("startTime", checkResult.getCheckTime().getTime())
                            .add("responseCode", Objects.isNull(checkResult.getResponseCode()) ? 0 : checkResult.getResponseCode())
                            .add("failureReasons", jsonFailureReasons)
                            .add("maintenanceMode", checkResult.getMaintenanceMode());
                    // Resetting the comparison base to this result keeps the change test below
                    // from closing the segment just opened.
                    comparisonResult = checkResult;
                }
                // A result that differs from the segment's first result under
                // CheckResultDTO.equals ends the segment at its own check time and starts a new
                // one, so adjacent segments share that boundary. Example: results at 10:00 and
                // 10:01 that compare equal and a different one at 10:02 give a segment from 10:00
                // to 10:02, then one starting at 10:02 that is closed after the loop.
                if (!checkResult.equals(comparisonResult)) {
                    JsonArrayBuilder jsonFailureReasons = jsonFactory.createArrayBuilder();
                    checkResult.getFailureReasons().forEach((status, messages) -> messages.forEach(message -> jsonFailureReasons.add(jsonFactory.createObjectBuilder()
                            .add("status", status.getIntegerValue())
                            .add("statusName", status.name())
                            .add("failureReason", message))));
                    jsonCurrentCheckResult.add("endTime", checkResult.getCheckTime().getTime());
                    jsonCurrentCheckResults.add(jsonCurrentCheckResult);
                    jsonCurrentCheckResult = jsonFactory.createObjectBuilder()
                            .add("status", checkResult.getCheckStatus().name())
                            .add("startTime", checkResult.getCheckTime().getTime())
                            .add("responseCode", Objects.isNull(checkResult.getResponseCode()) ? 0 : checkResult.getResponseCode())
                            .add("failureReasons", jsonFailureReasons)
                            .add("maintenanceMode", checkResult.getMaintenanceMode());
                    comparisonResult = checkResult;
                }
                // Recorded after both tests, so the gap test always compares against the previous
                // result rather than the segment's start.
                lastCheckTime = checkResult.getCheckTime();
            }
            // A non-null lastCheckTime means at least one result was seen, so an open segment
            // exists; it is closed at the last check time. With no results the check gets an empty
            // results array.
            if (lastCheckTime != null) {
                jsonCurrentCheckResult.add("endTime", lastCheckTime.getTime());
                jsonCurrentCheckResults.add(jsonCurrentCheckResult);
            }
            jsonCheck.add("results", jsonCurrentCheckResults);
            jsonCheckResults.add(jsonCheck);
        }
        return jsonCheckResults.build();
    }

    /**
     * Lists the step results of one journey run, each with its files, its flattened failure
     * reasons and, when linked, the Android or web journey step it ran.
     */
    public JsonObject getJourneyStepResults(Long checkResultId) throws Exception {
        List<CheckStepResultDTO> stepResults = checkResultDao.getJourneyStepResultsByCheckResultId(checkResultId);
        JsonArrayBuilder jsonStepResults = jsonFactory.createArrayBuilder();
        stepResults.forEach(stepResult -> {
            JsonArrayBuilder jsonFiles = jsonFactory.createArrayBuilder();
            // Only each file's id and type value are sent; getFileByIdAndType takes that id and a
            // type to return the file itself.
            stepResult.getResultFiles().forEach(file -> jsonFiles.add(jsonFactory.createObjectBuilder()
                    .add("id", file.getId())
                    .add("type", file.getType().getValue())));
            JsonArrayBuilder jsonFailureReasons = jsonFactory.createArrayBuilder();
            stepResult.getFailureReasons().forEach((status, messages) -> messages.forEach(message -> jsonFailureReasons.add(jsonFactory.createObjectBuilder()
                    .add("status", status.getIntegerValue())
                    .add("statusName", status.name())
                    .add("failureReason", message))));
            JsonObjectBuilder jsonResult = jsonFactory.createObjectBuilder()
                    .add("id", stepResult.getId())
                    .add("timestamp", ApplicationConfiguration.jsonTimestampFormat.format(stepResult.getTimestamp()))
                    .add("status", stepResult.getStatus().getIntegerValue())
                    .add("statusName", stepResult.getStatus().name())
                    .add("failureReasons", jsonFailureReasons)
                    .add("files", jsonFiles);
            // The step name comes from the shared common step when the step is marked common, and
            // otherwise from the step itself. If both an Android and a web step were set, the web
            // one is added second and, under JSON-P builder rules, replaces the journeyStep entry.
            if (Objects.nonNull(stepResult.getAndroidJourneyStep())) {
                jsonResult.add("journeyStep", jsonFactory.createObjectBuilder()
                        .add("id", stepResult.getAndroidJourneyStep().getId())
                        .add("stepNo", stepResult.getAndroidJourneyStep().getStep())
                        .add("name", stepResult.getAndroidJourneyStep().isCommonStep() ? stepResult.getAndroidJourneyStep().getCommonStep().getName() : stepResult.getAndroidJourneyStep().getName()));
            }
            if (Objects.nonNull(stepResult.getWebJourneyStep())) {
                jsonResult.add("journeyStep", jsonFactory.createObjectBuilder()
                        .add("id", stepResult.getWebJourneyStep().getId())
                        .add("stepNo", stepResult.getWebJourneyStep().getStep())
                        .add("name", stepResult.getWebJourneyStep().isCommonStep() ? stepResult.getWebJourneyStep().getCommonStep().getName() : stepResult.getWebJourneyStep().getName()));
            }
            jsonStepResults.add(jsonResult);
        });
        return jsonFactory.createObjectBuilder().add("journeyStepResults", jsonStepResults).build();
    }

    /**
     * Returns a stored result file only when its recorded type matches the requested one and it
     * still exists on disk. A missing record and a type mismatch both raise
     * InputValidationException. A record whose file is gone raises FileNotFoundException naming
     * the stored path.
     */
    public File getFileByIdAndType(Long id, WebJourneyResultFileType type) throws Exception {
        FileDTO file = checkResultDao.getWebJourneyStepResultFileById(id);
        if (Objects.isNull(file) || !file.getType().equals(type)) {
            throw new InputValidationException("File by id %s requested is not of the correct type.", id);
        }
        if (!file.getFile().exists()) {
            throw new FileNotFoundException(String.format("File by id %s (%s) could not be found on host.", id, file.getPath()));
        }
        return file.getFile();
    }

    /**
     * Lists the network requests recorded for one web journey step within one check result. A null
     * SSL status is sent as an empty string; other fields are sent as stored.
     */
    public JsonObject getWebJourneyStepResultNetworkRequests(Long checkResultId, Long webJourneyStepId) throws Exception {
        List<WebPageNetworkRequestDTO> requests = checkResultDao.getWebJourneyStepNetworkRequests(checkResultId, webJourneyStepId);
        JsonArrayBuilder jsonRequests = jsonFactory.createArrayBuilder();
        requests.forEach(request -> {
            JsonObjectBuilder jsonRequest = jsonFactory.createObjectBuilder()
                    .add("id", request.getId())
                    .add("url", request.getUrl())
                    .add("type", request.getRequestType())
                    .add("status", request.getStatus())
                    .add("requestTime", request.getLoadTime())
                    .add("sslStatus", Objects.isNull(request.getSslStatus()) ? "" : request.getSslStatus() );
            jsonRequests.add(jsonRequest);
        });
        return jsonFactory.createObjectBuilder().add("networkRequests", jsonRequests).build();
    }

    /**
     * Lists a web journey step result's console entries as timestamp, level and message, in the
     * order the DAO returns them.
     */
    public JsonObject getWebJourneyStepResultConsoleLogs(Long webJourneyStepResultId) throws Exception {
        List<ConsoleLogDTO> consoleLogs = checkResultDao.getWebJourneyStepConsoleLogs(webJourneyStepResultId);
        JsonArrayBuilder jsonConsoleLogs = jsonFactory.createArrayBuilder();
        consoleLogs.forEach(consoleLog -> {
            jsonConsoleLogs.add(jsonFactory.createObjectBuilder()
                    .add("timestamp", ApplicationConfiguration.jsonTimestampFormat.format(consoleLog.getTimestamp()))
                    .add("level", consoleLog.getLevel())
                    .add("message", consoleLog.getMessage()));
        });
        return jsonFactory.createObjectBuilder().add("consoleLogs", jsonConsoleLogs).build();
    }

    /**
     * Returns a one-element list holding the last stored result looked up with the given id, after
     * a fixed pause.
     */
    public List<CheckResultDTO> getDashboardGroupFailedChecks(Integer dashboardGroupId) throws Exception {
        List<CheckResultDTO> response = new ArrayList<>(1);
        // The calling thread is held for 10000 ms. An interrupt during the pause ends the call
        // with InterruptedException, declared through the throws clause.
        Thread.sleep(10000);
        // A null from the lookup is added as it is, giving a list with one null element.
        response.add(checkResultDao.getLastCheckResultByCheckId(dashboardGroupId));
        return response;
    }
}
