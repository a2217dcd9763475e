/*
 * Converts between the client's JSON and the check DTOs of an endpoint monitor. It renders checks,
 * web and Android journey steps and their sub-objects as jakarta.json objects, and parses client
 * requests back into DTOs that the DAOs create, update or delete. Writes load the current state,
 * clone it, overwrite it from the request and save it, then delete child rows whose ids the
 * request no longer carries. The parsers read back the keys that the ...ToJson helpers write, and
 * the hybridId strings "host-N" and "group-N" carry the host or host-group choice both ways.
 * Android journey checks also keep an APK file named after the check id, and checks can be
 * exported to and imported from a Jackson-serialised string.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidCheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidScreenRotation;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidStepInteraction;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.Comparator;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.LogLevel;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.PageCheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.RequestAction;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.State;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SwipeDirection;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.WebPageInteraction;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.UserInsufficientPermissionsException;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.CommonTier.JsonHelper;
import com.renmerix.EndPointMonitor.DomainTier.AndroidJourneyStepsDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckScheduleDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepInteractionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckAttributeDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStringDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedConsoleMessageDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedNetworkRequestDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedObjectDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.MonitorDomainDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckSuppressionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.RequestHeaderDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageInteractionDTO;
import com.renmerix.EndPointMonitor.DomainTier.ProxyDAO;
import com.renmerix.EndPointMonitor.DomainTier.WebJourneyStepsDAO;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.codec.binary.Base64;
import org.apache.tomcat.util.net.NioEndpoint;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * All Service methods pertaining to checks operations
 */
@Service
@Log4j2
public class CheckConfigurationService {

    /**
     * Reads and writes Android journey steps, both those attached to a check and the common steps
     * that other steps point at through commonStep, along with their step checks and interactions.
     */
    @Autowired
    AndroidJourneyStepsDAO androidJourneyStepsDao;

    /**
     * Receives one audit entry for each create, update or delete that the service records; callers
     * pass either the user plus a format string, or only a format string.
     */
    @Autowired
    AuditLoggingService auditService;

    /**
     * Resolves the checkGroup.id sent by the client. Create, update and import each need a group,
     * and create and update reject a request whose group id finds nothing.
     */
    @Autowired
    CheckGroupDAO checkGroupDao;

    /**
     * Main store for check rows and for their attribute, header, address, domain and string lists,
     * which setCheckAttributes clears and rewrites as whole sets.
     */
    @Autowired
    CheckDAO checkDao;

    /**
     * Resolves the numeric part of a "host-N" hybridId into a check host.
     */
    @Autowired
    CheckHostDAO checkHostDao;

    /**
     * Resolves the numeric part of a "group-N" hybridId into a host group.
     */
    @Autowired
    CheckHostGroupDAO hostGroupDao;

    /**
     * Schedule records for checks. updateCheck moves them to the new host assignment, removeCheck
     * deletes them, and addCheckToPriorityQueue adds a priority entry.
     */
    @Autowired
    CheckScheduleDAO checkScheduleDao;

    /**
     * Used in one place only: getCheckById turns a stored proxyHostId attribute into a proxy
     * object with id and name.
     */
    @Autowired
    ProxyDAO proxyDao;

    /**
     * Supplies the current user. The user's id is stamped as last updater on checks and steps and
     * is passed to audit entries and log lines.
     */
    @Autowired
    UserSessionService sessionService;

    /**
     * Reads and writes web journey steps, common web journey steps, and their page checks,
     * suppressions and page interactions.
     */
    @Autowired
    WebJourneyStepsDAO webJourneyStepsDao;

    /**
     * One builder factory is shared by every JSON-producing method here. Passing null as the
     * configuration map gives the provider's default builders.
     */
    JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

    /**
     * Gets basic details for all checks
     * 
     * @param search The global search string to filter by
     * @param offset The page number offset
     * @return The JSON response
     * @throws Exception Any unhandled error
     */
    public JsonObject getBasicCheckDetails(String search, Integer offset) throws Exception {
        // The DAO does the search and paging. This method only maps each returned check to a flat
        // summary object, keeping the order the DAO returned.
        List<CheckDTO> checks = checkDao.getBasicCheckDetails(search, offset);

        // An empty DAO result still gives an empty "checks" array rather than an error.
        JsonArrayBuilder jsonChecks = jsonFactory.createArrayBuilder();

        for (CheckDTO check : checks) {
            // JsonObjectBuilder.add throws NullPointerException for a null String value. For that
            // reason lastResponse and lastCheckTimestamp are replaced by "" when null. Every other
            // field here, including the boxed counters unboxed with intValue and lastUpdateTime,
            // must be non-null.
            JsonObjectBuilder jsonCheck = jsonFactory.createObjectBuilder()
                .add("id", check.getId().intValue())
                .add("name", check.getName())
                .add("description", check.getDescription())
                .add("hostname", check.getHostname())
                .add("checkType", check.getCheckType().getValue())
                .add("alertFailureCount", check.getAlertFailureCount().intValue())
                .add("currentFailureCount", check.getCurrentFailureCount().intValue())
                .add("lastResponse", check.getLastResponse() == null ? "" : check.getLastResponse())
                .add("maintenanceOverride", check.getMaintenanceOverride().booleanValue())
                .add("checkFrequency", check.getCheckFrequency().intValue())
                .add("enabled", check.getEnabled().booleanValue())
                .add("lastCheckTimestamp", Objects.isNull(check.getLastCheckTimestamp()) ? "" : ApplicationConfiguration.jsonTimestampFormat.format(check.getLastCheckTimestamp()))
                .add("lastUpdateUserName", check.getLastUpdateUserName())
                .add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(check.getLastUpdateTime()));

                jsonChecks.add(jsonCheck);
        }

        // Wraps the summaries as {"checks": [...]}, the same top-level key that searchChecks uses.
        return jsonFactory.createObjectBuilder().add("checks", jsonChecks).build();
    }

    /**
     * Gets all details for a specific check by the provided id
     * 
     * @param id The check id to retrieve
     * @return The full JSON response
     * @throws Exception Any unhandled error
     */
    public JsonObject getCheckById(Integer id) throws Exception {
        // Assembles the full editable view of one check under the key "check". The config object
        // holds the typed attributes plus proxy, request headers, expected addresses and, for web
        // journeys, the domain filter list. Journey steps are fetched separately from their own
        // DAOs. updateCheck and setCheckAttributes read back the same keys.
        CheckDTO check = checkDao.getCheckById(id);

        // Config Type is all pertinent configuration for the specific check type
        JsonObjectBuilder jsonCheckAttributes = jsonFactory.createObjectBuilder();
        // Every attribute goes into both builders, so the response's "attributes" and "config"
        // objects share the same name/value pairs. Only config also gets proxy, requestHeaders,
        // expectedAddresses and domainFilterList.
        JsonObjectBuilder jsonCheckConfig = jsonFactory.createObjectBuilder();

        // Other top level attributes
        JsonArrayBuilder jsonRequestHeaders = jsonFactory.createArrayBuilder();
        // Expected addresses are gathered here and added to config once the loop over the DTO list
        // has finished.
        JsonArrayBuilder jsonExpectedAddresses = jsonFactory.createArrayBuilder();
        JsonArrayBuilder jsonCheckStrings = jsonFactory.createArrayBuilder();
        // Filled only if proxyHostId resolves to a proxy host. Otherwise config gets no "proxy"
        // entry at all.
        JsonObjectBuilder jsonProxy = jsonFactory.createObjectBuilder();

        // Check group
        JsonObjectBuilder jsonCheckGroup = jsonFactory.createObjectBuilder()
                .add("id", check.getCheckGroup().getId().intValue())
                .add("name", check.getCheckGroup().getName())
                .add("description", check.getCheckGroup().getDescription());

        // Each attribute is written according to its stored value type. An INTEGER comes out as a
        // JSON number, a BOOLEAN as true/false and a TIMESTAMP as a string formatted with the
        // shared jsonTimestampFormat.
        for (CheckAttributeDTO checkAttribute : check.getCheckAttributes()) {
            // proxyHostId is stored as a plain integer attribute. Here it is also resolved to {id,
            // name} under config.proxy, which setCheckAttributes reads back as config.proxy.id on
            // save. If the id matches no proxy host, config.proxy is left out, but the raw
            // proxyHostId attribute is still written by the switch below, because every branch of
            // the switch adds the attribute.
            if (checkAttribute.getName().equals("proxyHostId")) {
                ProxyHostDTO proxy = proxyDao.getProxyHostById(checkAttribute.getIntegerValue());
                if (Objects.nonNull(proxy)) {
                    // The proxy builder is added to config at this point. A JsonObjectBuilder
                    // added to another builder is built at the moment of the add, so the id and
                    // name must already be set.
                    jsonProxy.add("id", proxy.getId().intValue()).add("name", proxy.getName());
                    jsonCheckConfig.add("proxy", jsonProxy);
                }
            }
            // DOUBLE, BOOLEAN and TIMESTAMP values are unboxed or formatted directly, so
            // attributes of those types must carry a non-null value. STRING and INTEGER go through
            // the JsonHelper functions instead. Any other type falls back to the string value.
            switch (checkAttribute.getConfigType()) {
                case STRING:
                    jsonCheckAttributes.addAll(JsonHelper.nullString(checkAttribute.getName(), checkAttribute.getStringValue()));
                    jsonCheckConfig.addAll(JsonHelper.nullString(checkAttribute.getName(), checkAttribute.getStringValue()));
                    break;
                case INTEGER:
                    jsonCheckAttributes.addAll(JsonHelper.nullInt(checkAttribute.getName(), checkAttribute.getIntegerValue()));
                    jsonCheckConfig.addAll(JsonHelper.nullInt(checkAttribute.getName(), checkAttribute.getIntegerValue()));
                    break;
                case DOUBLE:
                    // doubleValue on the boxed Double fails with NullPointerException if the
                    // stored double is missing, so DOUBLE attributes need a value.
                    jsonCheckAttributes.add(checkAttribute.getName(),checkAttribute.getDoubleValue().doubleValue());
                    jsonCheckConfig.add(checkAttribute.getName(),checkAttribute.getDoubleValue().doubleValue());
                    break;
                case BOOLEAN:
                    jsonCheckAttributes.add(checkAttribute.getName(),checkAttribute.getBooleanValue().booleanValue());
                    jsonCheckConfig.add(checkAttribute.getName(),checkAttribute.getBooleanValue().booleanValue());
                    break;
                case TIMESTAMP:
                    // Uses the same timestamp format as lastUpdateTimestamp in the list view, so
                    // the client sees one date style everywhere.
                    jsonCheckAttributes.add(checkAttribute.getName(), ApplicationConfiguration.jsonTimestampFormat.format(checkAttribute.getTimestampValue()));
                    jsonCheckConfig.add(checkAttribute.getName(), ApplicationConfiguration.jsonTimestampFormat.format(checkAttribute.getTimestampValue()));
                    break;
                default:
                    // For an unlisted type the string value is added with plain add, which throws
                    // if that string is null.
                    jsonCheckAttributes.add(checkAttribute.getName(), checkAttribute.getStringValue());
                    jsonCheckConfig.add(checkAttribute.getName(), checkAttribute.getStringValue());
                    break;
            }
        }

        // Headers become [{name, value}] under config.requestHeaders, the exact shape that
        // setCheckAttributes iterates when saving.
        for (RequestHeaderDTO requestHeader : check.getRequestHeaders()) {
            JsonObjectBuilder jsonRequestHeader = jsonFactory.createObjectBuilder()
                    .add("name", requestHeader.getName())
                    .add("value", requestHeader.getValue());
            jsonRequestHeaders.add(jsonRequestHeader);
        }
        // Added only after the loop, because the nested array builder is built at the moment it is
        // added to config.
        jsonCheckConfig.add("requestHeaders", jsonRequestHeaders);

        // Each address string is wrapped as {"address": ...}. setCheckAttributes unwraps the same
        // key, so the list survives a load-and-save round trip unchanged.
        for (String address : check.getExpectedAddresses()) {
            JsonObjectBuilder jsonExpectedAddress = jsonFactory.createObjectBuilder()
                    .add("address", address);
            jsonExpectedAddresses.add(jsonExpectedAddress);
        }
        jsonCheckConfig.add("expectedAddresses", jsonExpectedAddresses);

        // Response strings are sent as checkResponseStrings with the comparator's value, which
        // setCheckAttributes turns back into a Comparator with findByValue. They sit on the
        // top-level check object, not inside config.
        for (CheckStringDTO checkString : check.getCheckStrings()) {
            jsonCheckStrings.add(jsonFactory.createObjectBuilder()
                    .add("string", checkString.getString())
                    .add("comparator", checkString.getComparator().getValue()));
        }

        // Starts as an empty object, so a check with neither host nor host group still gets
        // "checkHost": {} rather than a missing key.
        JsonObjectBuilder jsonCheckHost = jsonFactory.createObjectBuilder();
        // A direct host wins if both references are set. The hybridId encodes the choice: host id
        // 12 gives "host-12" and group id 7 gives "group-7". createCheck, updateCheck and
        // importCheck split it again with substring(5) or substring(6) to recover the number.
        if (Objects.nonNull(check.getCheckHost())) {
            jsonCheckHost = jsonFactory.createObjectBuilder()
                    .add("id",check.getCheckHost().getId().intValue())
                    .add("hybridId", "host-" + check.getCheckHost().getId())
                    .add("name",check.getCheckHost().getHostname())
                    .add("hostname",check.getCheckHost().getHostname())
                    .add("description",check.getCheckHost().getDescription())
                    .add("enabled", check.getCheckHost().getEnabled().booleanValue());
        }
        else if (Objects.nonNull(check.getHostGroup())) {
            // Host groups have no hostname field, so this object carries only name and description
            // besides id, hybridId and enabled.
            jsonCheckHost = jsonFactory.createObjectBuilder()
                    .add("id",check.getHostGroup().getId().intValue())
                    .add("hybridId", "group-" + check.getHostGroup().getId())
                    .add("name",check.getHostGroup().getName())
                    .add("description",check.getHostGroup().getDescription())
                    .add("enabled", check.getHostGroup().getEnabled().booleanValue());
        }

        // Top-level fields that updateCheck reads back under the same keys. The id, name, type and
        // boxed numbers and flags must be non-null, because add and the intValue/booleanValue
        // calls reject null.
        JsonObjectBuilder jsonCheck = jsonFactory.createObjectBuilder()
                .add("id", check.getId().intValue())
                .add("name", check.getName())
                .add("description", check.getDescription())
                .add("checkType", check.getCheckType().getValue())
                .add("hostname", check.getHostname())
                .add("checkGroup", jsonCheckGroup)
                .add("enabled", check.getEnabled().booleanValue())
                .add("maintenanceOverride", check.getMaintenanceOverride().booleanValue())
                .add("checkFrequency", check.getCheckFrequency().intValue())
                .add("alertFailureCount", check.getAlertFailureCount().intValue())
                .add("resultRetentionDays", check.getResultRetentionDays().intValue())
                .add("checkResponseStrings", jsonCheckStrings)
                .add("checkHost", jsonCheckHost);

        // Only web journey checks get a domainFilterList. This matches setCheckAttributes, which
        // reads that array only for WEB_JOURNEY.
        if (check.getCheckType().equals(CheckType.WEB_JOURNEY)) {
            jsonCheckConfig.add("domainFilterList", webJourneyMonitorDomainsToJson(check));
        }

        // Attributes and config are attached only after all loops have written to them. Adding a
        // builder builds it immediately, so later adds would not appear in the response.
        jsonCheck.add("attributes", jsonCheckAttributes);
        jsonCheck.add("config", jsonCheckConfig);
        // Both step lists are queried for every check type, not only for journey checks.
        jsonCheck.add("webJourneySteps", getWebJourneySteps(check));
        jsonCheck.add("androidJourneySteps", getAndroidJourneySteps(check));

        // Wraps the check as {"check": {...}}. createCheck returns this same shape after saving.
        return jsonFactory.createObjectBuilder()
                    .add("check", jsonCheck)
                    .build();
    }

    /**
     * Renders a check's web journey steps in DAO order. A step that points at a common step is
     * sent only as a reference: its own id and step number plus the common step's id and name,
     * since the content lives on the common step. A custom step carries its full configuration
     * under stepConfiguration, using the keys that updateWebJourneyStep reads back.
     */
    public JsonArray getWebJourneySteps(CheckDTO check) throws Exception {
        List<WebJourneyStepDTO> webJourneySteps = webJourneyStepsDao.getWebJourneyStepsByCheckId(check);

        JsonArrayBuilder jsonWebJourneySteps = jsonFactory.createArrayBuilder();

        for (WebJourneyStepDTO webJourneyStep : webJourneySteps) {
            // isCommonStep decides between the two shapes. The reference shape has no stepName or
            // stepConfiguration, and updateWebJourneyStep does not read them when stepType is
            // "common".
            if (webJourneyStep.isCommonStep()) {
                JsonObjectBuilder jsonCommonStep = jsonFactory.createObjectBuilder();
                jsonCommonStep.add("id", webJourneyStep.getCommonStep().getId().intValue())
                    .add("name", webJourneyStep.getCommonStep().getName());
                // common:true is set only on reference steps. Custom steps leave the flag out
                // rather than sending false.
                jsonWebJourneySteps.add(jsonFactory.createObjectBuilder()
                    .add("id", webJourneyStep.getId().intValue())
                    .add("stepNo", webJourneyStep.getStep().intValue())
                    .add("stepType", "common")
                    .add("common", true)
                    .add("commonWebJourneyStep", jsonCommonStep));
            }
            else {
                // stepConfiguration repeats the step id. The page load times are longs written as
                // JSON numbers and read back with getJsonNumber(...).longValue(). Custom steps
                // must therefore have non-null wait and load times.
                jsonWebJourneySteps.add(jsonFactory.createObjectBuilder()
                    .add("id", webJourneyStep.getId().intValue())
                    .add("stepType", "custom")
                    .add("stepNo", webJourneyStep.getStep().intValue())
                    .add("stepName", webJourneyStep.getName())
                    .add("stepConfiguration", jsonFactory.createObjectBuilder()
                        .add("id", webJourneyStep.getId().intValue())
                        .add("checkWaitTime", webJourneyStep.getWaitTime().intValue())
                        .add("alertPageLoadTime", webJourneyStep.getAlertPageLoadTime().longValue())
                        .add("warningPageLoadTime", webJourneyStep.getWarningPageLoadTime().longValue())
                        .add("pageInteractions", webJourneyPageInteractionsToJson(webJourneyStep))
                        .add("pageChecks",webJourneyPageChecksToJson(webJourneyStep))
                        .add("suppressions",webJourneySuppressionsToJson(webJourneyStep))));
            }
        }

        // The array keeps the DAO's order. The client's array order later becomes the step numbers
        // 1, 2, 3... when the check is saved.
        return jsonWebJourneySteps.build();
    }

    /**
     * Android counterpart of getWebJourneySteps. Reference steps carry commonAndroidJourneyStep
     * {id, name}. Custom steps carry checkWaitTime, stepInteractions and stepChecks, the keys that
     * updateAndroidJourneyStep and its parsers read. Android steps have no page-load timings or
     * suppressions.
     */
    public JsonArray getAndroidJourneySteps(CheckDTO check) throws Exception {
        List<AndroidJourneyStepDTO> steps = androidJourneyStepsDao.getStepsByCheck(check);

        JsonArrayBuilder jsonSteps = jsonFactory.createArrayBuilder();

        for (AndroidJourneyStepDTO step : steps) {
            // The reference/custom split works exactly as for web steps, and the key
            // "commonAndroidJourneyStep" is what updateAndroidJourneyStep looks up for the common
            // step id.
            if (step.isCommonStep()) {
                JsonObjectBuilder jsonCommonStep = jsonFactory.createObjectBuilder();
                jsonCommonStep.add("id", step.getCommonStep().getId().intValue())
                    .add("name", step.getCommonStep().getName());
                jsonSteps.add(jsonFactory.createObjectBuilder()
                    .add("id", step.getId().intValue())
                    .add("stepNo", step.getStep().intValue())
                    .add("stepType", "common")
                    .add("common", true)
                    .add("commonAndroidJourneyStep", jsonCommonStep));
            }
            else {
                // Custom steps need a non-null wait time, because intValue unboxes it directly.
                jsonSteps.add(jsonFactory.createObjectBuilder()
                    .add("id", step.getId().intValue())
                    .add("stepType", "custom")
                    .add("stepNo", step.getStep().intValue())
                    .add("stepName", step.getName())
                    .add("stepConfiguration", jsonFactory.createObjectBuilder()
                        .add("id", step.getId().intValue())
                        .add("checkWaitTime", step.getWaitTime().intValue())
                        .add("stepInteractions", androidJourneyStepInteractionsToJson(step))
                        .add("stepChecks",androidJourneyStepChecksToJson(step))));
            }
        }

        return jsonSteps.build();
    }

    /**
     * Gets all web journey steps for the provided check
     * 
     * @param check The check to get steps for
     * @return The list of steps
     * @throws Exception Any unhandled error
     */
    public List<WebJourneyStepDTO> getWebJourneyStepsForCheck(CheckDTO check) throws Exception {
        // Thin pass-through that returns DTOs instead of JSON, for callers that need the step
        // objects themselves.
        return webJourneyStepsDao.getWebJourneyStepsByCheckId(check);
    }

    /**
     * Gets common web journey steps from the system based on the provided search string
     * 
     * @param search The global search string to filter by
     * @param offset The page offset
     * @return The JSON response
     * @throws Exception Any unhandled error
     */
    public JsonObject getCommonWebJourneySteps(String search, Integer offset) throws Exception {
        // Each common step is mapped to {id, name, description}. A null description is sent as an
        // empty string, because JsonObjectBuilder.add rejects a null String.
        List<WebJourneyStepDTO> steps = webJourneyStepsDao.getCommonWebJourneySteps(search, offset, true);

        JsonArrayBuilder jsonSteps = jsonFactory.createArrayBuilder();

        steps.forEach(step -> {
            JsonObjectBuilder jsonStep = jsonFactory.createObjectBuilder()
                    .add("id", step.getId().intValue())
                    .add("name", step.getName())
                    .add("description", Objects.isNull(step.getDescription()) ? "" : step.getDescription());
            jsonSteps.add(jsonStep);
        });

        // The list is returned under "commonWebJourneySteps". The Android variant uses
        // "commonAndroidJourneySteps".
        return jsonFactory.createObjectBuilder().add("commonWebJourneySteps", jsonSteps).build();
    }

    /**
     * Gets common android journey steps from the system based on the provided search string
     * 
     * @param search The global search string to filter by
     * @param offset The page offset
     * @return The JSON response
     * @throws Exception Any unhandled error
     */
    public JsonObject getCommonAndroidJourneySteps(String search, Integer offset) throws Exception {
        // Same mapping as the web variant, with the Android DAO search and the same
        // null-description guard.
        List<AndroidJourneyStepDTO> steps = androidJourneyStepsDao.searchCommonSteps(search, offset, true);

        JsonArrayBuilder jsonSteps = jsonFactory.createArrayBuilder();

        steps.forEach(step -> {
            JsonObjectBuilder jsonStep = jsonFactory.createObjectBuilder()
                    .add("id", step.getId().intValue())
                    .add("name", step.getName())
                    .add("description", Objects.isNull(step.getDescription()) ? "" : step.getDescription());
            jsonSteps.add(jsonStep);
        });

        return jsonFactory.createObjectBuilder().add("commonAndroidJourneySteps", jsonSteps).build();
    }

    /**
     * Gets the APK file for a provided android journey check id
     * 
     * @param checkId The check id to get the APK for
     * @return The base64 encoded APK
     * @throws Exception Any unhandled error
     */
    public String getApkByCheckId(Integer checkId) throws Exception {
        // The check is looked up first. An unknown id gives NotFoundException and a non-Android
        // check gives InputValidationException, both before any file access.
        CheckDTO check = checkDao.getCheckById(checkId);

        if (Objects.isNull(check))
            throw new NotFoundException("Check by id %s not found.", checkId);
        
        if (!check.getCheckType().equals(CheckType.ANDROID_JOURNEY))
            throw new InputValidationException("Check by id %s is not an Android Journey check.", checkId);

        // The APK lives at <apkDirectory>/<checkId>.apk, the same path that setCheckAttributes
        // writes to. For check 42 that is <apkDirectory>/42.apk. If the file is missing,
        // Files.readString throws.
        File apk = new File(String.format("%s/%s.apk",ApplicationConfiguration.getApkDirectory(), check.getId()));

        // ISO-8859-1 maps each byte 0-255 to exactly one char and back. Reading the binary file as
        // text and calling getBytes with the same charset therefore returns the file's bytes
        // unchanged. A multi-byte charset would not map arbitrary bytes one-to-one.
        String apkString = Files.readString(apk.toPath(), StandardCharsets.ISO_8859_1);
        Base64 base64 = new Base64();
        // The client receives plain Base64 without a data-URL prefix, whereas setCheckAttributes
        // strips such a prefix from uploads.
        return base64.encodeToString(apkString.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Processes a request from the client to search a available common web journey steps
     * 
     * @param jsonRequest The JSON request
     * @return The JSON response
     * @throws Exception Any unhandled error
     */
    public JsonObject searchCommonWebJourneySteps(JsonObject jsonRequest) throws Exception {
        // A missing or JSON-null search or offset falls back to "" or 0. The containsKey test must
        // come first, because isNull throws NullPointerException when the key is absent.
        String search = jsonRequest.containsKey("search") && !jsonRequest.isNull("search") ? jsonRequest.getString("search") : "";
        Integer offset = jsonRequest.containsKey("offset") && !jsonRequest.isNull("offset") ? jsonRequest.getInt("offset") : 0;

        // Returns the same {"commonWebJourneySteps": [...]} shape as a direct listing with these
        // defaults.
        return getCommonWebJourneySteps(search, offset);
    }

    /**
     * Processes a request from the client to search a available common android journey steps
     * 
     * @param jsonRequest The JSON request
     * @return The JSON response
     * @throws Exception Any unhandled error
     */
    public JsonObject searchCommonAndroidJourneySteps(JsonObject jsonRequest) throws Exception {
        // Same defaulting as the web search: no search key means "" and no offset means page 0.
        String search = jsonRequest.containsKey("search") && !jsonRequest.isNull("search") ? jsonRequest.getString("search") : "";
        Integer offset = jsonRequest.containsKey("offset") && !jsonRequest.isNull("offset") ? jsonRequest.getInt("offset") : 0;

        return getCommonAndroidJourneySteps(search, offset);
    }

    /**
     * Gets a specific common step by id
     * 
     * @param id The step id to retrieve
     * @return The JSON response
     * @throws Exception Any unhandled error
     */
    public JsonObject getCommonWebJourneyStepById(Integer id) throws Exception {
        // A null id is rejected up front, because id.intValue() below would otherwise throw a less
        // helpful exception.
        if (Objects.isNull(id))
            throw new InputValidationException("Null id given");

        WebJourneyStepDTO step = webJourneyStepsDao.getCommonWebJourneyStepById(id);

        // Unlike the reference view inside a check, this returns the common step's full content.
        // The wait time goes out as waitTime, the key that saveCommonWebJourneyStep reads back.
        // The nested arrays come from the same ...ToJson helpers used for custom steps, so
        // passwords appear only as the placeholder.
        return jsonFactory.createObjectBuilder()
            .add("commonWebJourneyStep", jsonFactory.createObjectBuilder()
                .add("id", id.intValue())
                .add("name", step.getName())
                .add("description", Objects.isNull(step.getDescription()) ? "" : step.getDescription())
                .add("waitTime", step.getWaitTime().intValue())
                .add("alertPageLoadTime", step.getAlertPageLoadTime().longValue())
                .add("warningPageLoadTime", step.getWarningPageLoadTime().longValue())
                .add("pageInteractions", webJourneyPageInteractionsToJson(step))
                .add("pageChecks", webJourneyPageChecksToJson(step))
                .add("suppressions", webJourneySuppressionsToJson(step))).build();
    }

    /**
     * Gets a specific common step by id
     * 
     * @param id The step id to retrieve
     * @return The JSON response
     * @throws Exception Any unhandled error
     */
    public JsonObject getCommonAndroidJourneyStepById(Integer id) throws Exception {
        // Rejects a null id before the DAO call, the same rule as in the web variant.
        if (Objects.isNull(id))
            throw new InputValidationException("Null id given");

        AndroidJourneyStepDTO step = androidJourneyStepsDao.getCommonStepById(id);

        // Full content of one common Android step, with the wait time written as waitTime and the
        // checks and interactions rendered by the Android ...ToJson helpers.
        return jsonFactory.createObjectBuilder()
            .add("commonAndroidJourneyStep", jsonFactory.createObjectBuilder()
                .add("id", id.intValue())
                .add("name", step.getName())
                .add("description", Objects.isNull(step.getDescription()) ? "" : step.getDescription())
                .add("waitTime", step.getWaitTime().intValue())
                .add("stepInteractions", androidJourneyStepInteractionsToJson(step))
                .add("stepChecks", androidJourneyStepChecksToJson(step))).build();
    }

    /**
     * Processes a client request to search for a given check based on the search criteria
     * provided
     * 
     * @param jsonRequest The JSON request
     * @return The JSON response
     * @throws Exception Any unhandled error
     */
    public JsonObject searchChecks(JsonObject jsonRequest) throws Exception {
        // Every filter is optional: a missing key keeps "", false or null, and these defaults are
        // passed to the DAO as they stand.
        String name = "";
        String hostname = "";
        Boolean enabled = false;
        CheckType checkType = null;

        // Only presence is tested. A key that is present must therefore hold a non-null value of
        // the right type, otherwise getString or getBoolean throws ClassCastException.
        if (jsonRequest.containsKey("name"))
            name = jsonRequest.getString("name");
        if (jsonRequest.containsKey("hostname"))
            hostname = jsonRequest.getString("hostname");
        if (jsonRequest.containsKey("enabled"))
            enabled = jsonRequest.getBoolean("enabled");
        if (jsonRequest.containsKey("checkType"))
            checkType = CheckType.findByValue(jsonRequest.getString("checkType"));

        // The DAO applies all four filters. The service only maps the results.
        List<CheckDTO> checks = checkDao.searchChecks(name, hostname, enabled, checkType);

        JsonArrayBuilder jsonChecks = jsonFactory.createArrayBuilder();

        // Each result carries the type's value, which round-trips through findByValue, and
        // checkTypeName, the enum constant name, plus a {id, name, description} summary of the
        // check group.
        checks.forEach(check -> {
            JsonObjectBuilder jsonCheckGroup = jsonFactory.createObjectBuilder()
                .add("id", check.getCheckGroup().getId().intValue())
                .add("name", check.getCheckGroup().getName())
                .add("description", check.getCheckGroup().getDescription());

            jsonChecks.add(jsonFactory.createObjectBuilder()
                .add("id", check.getId().intValue())
                .add("name", check.getName())
                .add("description", check.getDescription())
                .add("hostname", check.getHostname())
                .add("enabled", check.getEnabled().booleanValue())
                .add("checkType", check.getCheckType().getValue())
                .add("checkTypeName", check.getCheckType().name())
                .add("checkGroup", jsonCheckGroup));
        });

        // Returned as {"checks": [...]}, the same key as getBasicCheckDetails but with a different
        // set of fields per entry.
        return jsonFactory.createObjectBuilder().add("checks", jsonChecks).build();
    }

    /**
     * Creates a given check
     * 
     * @param jsonRequest The JSON request
     * @return The JSON response
     * @throws Exception Any unhandled error
     */
    public JsonObject createCheck(JsonObject jsonRequest) throws Exception {
        // Builds a new check from the request and saves it. The order matters: the check row is
        // created first, then attributes, then journey steps, because setCheckAttributes and the
        // step writers key their rows and the APK file name on the id of the check that
        // createCheck returns. The response is re-read through getCheckById so the client sees the
        // stored state.
        UserDTO user = sessionService.getCurrentUser();

        // The group is looked up before the check is built, but a missing group is rejected only
        // further down, after the host lookups.
        CheckGroupDTO checkGroup = checkGroupDao.getCheckGroupById(jsonRequest.getJsonObject("checkGroup").getInt("id"));

        // Build the check
        CheckDTO check = CheckDTO.builder()
                .name(jsonRequest.getString("name"))
                .description(jsonRequest.getString("description"))
                .checkType(CheckType.findByValue(jsonRequest.getString("checkType")))
                .enabled(jsonRequest.getBoolean("enabled"))
                .hostname(jsonRequest.isNull("hostname") ? "" : jsonRequest.getString("hostname"))
                .alertFailureCount(jsonRequest.getInt("alertFailureCount"))
                .currentFailureCount(0)
                .maintenanceOverride(jsonRequest.getBoolean("maintenanceOverride"))
                .checkFrequency(jsonRequest.getInt("checkFrequency"))
                .lastCheckTimestamp(new Date(0))
                .lastScheduledTime(new Date(0))
                .checkGroup(checkGroup)
                .resultRetentionDays(jsonRequest.getInt("resultRetentionDays"))
                .lastUpdateUserId(user.getId())
                .lastUpdateTime(new Date()).build();

        // hybridId picks a host or a host group. "host-12" takes substring(5) to give 12. Any
        // other value is treated as a group and loses six characters, so "group-7" gives 7. A
        // non-numeric remainder makes Integer.valueOf throw NumberFormatException, and an id with
        // no match is rejected before anything is stored.
        if (jsonRequest.getJsonObject("checkHost").getString("hybridId").startsWith("host-")) {
            // The resolved host replaces the reference on the new DTO. The host-group reference
            // stays unset on this path.
            int checkHostId = Integer.valueOf(jsonRequest.getJsonObject("checkHost").getString("hybridId").substring(5));
            check.setCheckHost(checkHostDao.getById(checkHostId));
            if (Objects.isNull(check.getCheckHost()))
                throw new InputValidationException("Check Host given was not found.");
        }
        else {
            // Group branch: the host reference stays unset, so the check runs against the group.
            int hostGroupId = Integer.valueOf(jsonRequest.getJsonObject("checkHost").getString("hybridId").substring(6));
            check.setHostGroup(hostGroupDao.getById(hostGroupId));
            if (Objects.isNull(check.getHostGroup()))
                throw new InputValidationException("Host Group given was not found.");
        }

        // Still before any insert, so an invalid group leaves no partial check behind.
        if (Objects.isNull(checkGroup))
            throw new InputValidationException("Check Group given is not valid.");

        // The stored hostname depends on the type. URL-based types take only the host part of the
        // URL, without scheme, port or path. Other types keep the request's hostname, which is ""
        // when it is JSON null.
        switch(check.getCheckType()) {
            case URL:
            case VERSION:
            case TLS_CERTIFICATE:
                // Must make sure it is a valid URL and to set the base hostname value
                URL checkUrl = new URL(jsonRequest.getJsonObject("attributes").getString("checkUrl"));
                // new URL throws MalformedURLException for an invalid checkUrl, so a bad URL stops
                // creation before the insert.
                check.setHostname(checkUrl.getHost());
                break;
            case WEB_JOURNEY:
                // Web journeys derive the hostname from startUrl in the same way, and startUrl is
                // also validated by the URL constructor.
                URL startUrl = new URL(jsonRequest.getJsonObject("attributes").getString("startUrl"));
                check.setHostname(startUrl.getHost());
                break;
            case ANDROID_JOURNEY:
                // Android checks store the override package as the hostname. If the attribute is
                // absent, the literal "android" is stored.
                check.setHostname(jsonRequest.getJsonObject("attributes").getString("overrideApkPackage", "android"));
                // A new check has no APK on disk yet: refuse it before it is stored
                if (Objects.isNull(jsonRequest.getJsonObject("attributes").getString("apk", null)))
                    throw new InputValidationException("APK not provided.");
                break;
            default:
                break;
        }

        // The DAO's returned check replaces the local reference, and everything after this reads
        // the id from it.
        check = checkDao.createCheck(check);
        // The audit entry records the check's toString as created, before attributes and steps are
        // added.
        auditService.submit(user, "User created the following check: " + check.toString());
        // Shared with updateCheck. It writes the type-specific attributes, headers, addresses,
        // domains and strings, and for Android checks it decodes and stores the APK using this
        // check's id.
        setCheckAttributes(jsonRequest, check);

        // Steps are numbered from their array position starting at 1. A null original makes
        // updateWebJourneyStep insert each one as a new step.
        if (jsonRequest.containsKey("webJourneySteps")) {
            for (int i = 0; i < jsonRequest.getJsonArray("webJourneySteps").size(); i++) {
                JsonObject jsonStep = jsonRequest.getJsonArray("webJourneySteps").getJsonObject(i);
                // Example: a two-entry array creates step 1 from index 0 and step 2 from index 1.
                updateWebJourneyStep(jsonStep, null, (i + 1), check);
            }
        }

        // Same handling for Android steps, again numbered from 1 and inserted as new.
        if (jsonRequest.containsKey("androidJourneySteps")) {
            for (int i = 0; i < jsonRequest.getJsonArray("androidJourneySteps").size(); i++) {
                JsonObject jsonStep = jsonRequest.getJsonArray("androidJourneySteps").getJsonObject(i);
                updateAndroidJourneyStep(jsonStep, null, (i + 1), check);
            }
        }

        // Returns the full {"check": {...}} view loaded from the DAOs, not the request echoed
        // back.
        return getCheckById(check.getId());
    }

    /**
     * Creates and audits a given common web journey step
     * 
     * @param jsonRequest The JSON request including the step information
     * @param action The action being performed on the data (create/update)
     * @throws Exception Any unhandled error
     */
    public void saveCommonWebJourneyStep(JsonObject jsonRequest, RequestAction action) throws Exception {
        // On UPDATE the stored common step is loaded and cloned. The clone takes the request's
        // values, while currentStep keeps the stored ones for the password lookup, the delete diff
        // and the audit text. On CREATE both start as fresh DTOs.
        WebJourneyStepDTO step = new WebJourneyStepDTO();
        WebJourneyStepDTO currentStep = new WebJourneyStepDTO();

        // An id that matches no common step is rejected before any field is overwritten.
        if (action.equals(RequestAction.UPDATE)) {
            currentStep = webJourneyStepsDao.getCommonWebJourneyStepById(jsonRequest.getInt("id"));
            if (Objects.isNull(currentStep))
                throw new InputValidationException("Common Web Journey Step by id %s not found.", jsonRequest.getInt("id"));
            // Working on a clone keeps currentStep unchanged, so the diff below can still see the
            // page checks and suppressions the step had before this request.
            step = currentStep.clone();
        }

        // name, description, waitTime and both load times are required keys. getString, getInt and
        // getJsonNumber throw if any of them is missing.
        step.setName(jsonRequest.getString("name"));
        step.setDescription(jsonRequest.getString("description"));
        step.setWaitTime(jsonRequest.getInt("waitTime"));
        step.setAlertPageLoadTime((jsonRequest.getJsonNumber("alertPageLoadTime").longValue()));
        step.setWarningPageLoadTime((jsonRequest.getJsonNumber("warningPageLoadTime").longValue()));
        // The stored interactions are passed in so that a PASSWORD_INPUT whose password is still
        // the placeholder keeps its saved value instead of being overwritten.
        step.setWebPageInteractions(getWebJourneyPageInteractions(jsonRequest, currentStep.getWebPageInteractions()));
        // Page check and suppression ids from the request are kept only for UPDATE. On CREATE they
        // are dropped so the DAO inserts fresh rows.
        step.setPageChecks(getWebJourneyPageChecks(jsonRequest, action));
        step.setSuppressions(getWebJourneySuppressions(jsonRequest, action));

        switch (action) {
            case CREATE:
                webJourneyStepsDao.createCommonWebJourneyStep(step);
                // The audit call here has no user argument, unlike the per-check step audits.
                auditService.submit("User created new Common Web Journey Step: %s",step.toString());
                break;
            case UPDATE:
                webJourneyStepsDao.updateCommonWebJourneyStep(step);
                // Delete the page checks and suppressions that the updated step no longer has
                List<PageCheckDTO> remainingPageChecks = new ArrayList<>(currentStep.getPageChecks());
                List<PageCheckSuppressionDTO> remainingSuppressions = new ArrayList<>(currentStep.getSuppressions());
                // Example: stored page checks have ids {4, 5, 6} and the request carries 4, 6 and
                // one new check with a null id. The removeIf passes leave {5}, which is deleted.
                // New entries match nothing because their id is null.
                step.getPageChecks().forEach(pageCheck -> remainingPageChecks.removeIf(p -> p.getId().equals(pageCheck.getId())));
                step.getSuppressions().forEach(suppression -> remainingSuppressions.removeIf(s -> s.getId().equals(suppression.getId())));
                // Removal runs after updateCommonWebJourneyStep, so the kept and new page checks
                // are saved before the dropped ones go.
                webJourneyStepsDao.removePageChecks(remainingPageChecks);
                webJourneyStepsDao.removeWebJourneyStepSuppressions(remainingSuppressions);
                // The audit entry records both toString forms, so the original and updated content
                // can be compared later.
                auditService.submit("User updated Common Web Journey Step. Original: %s. Updated: %s.",currentStep.toString(),step.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Creates and audits a given common android journey step
     * 
     * @param jsonRequest The JSON request including the step information
     * @param action The action being performed on the data (create/update)
     * @throws Exception Any unhandled error
     */
    public void saveCommonAndroidJourneyStep(JsonObject jsonRequest, RequestAction action) throws Exception {
        // Android counterpart of saveCommonWebJourneyStep, following the same clone, overwrite,
        // save and delete-diff pattern for step checks and interactions.
        AndroidJourneyStepDTO step = new AndroidJourneyStepDTO();
        AndroidJourneyStepDTO currentStep = new AndroidJourneyStepDTO();

        // An update to an unknown id fails here, before any field is overwritten.
        if (action.equals(RequestAction.UPDATE)) {
            currentStep = androidJourneyStepsDao.getCommonStepById(jsonRequest.getInt("id"));
            if (Objects.isNull(currentStep))
                throw new InputValidationException("Common Android Journey Step by id %s not found.", jsonRequest.getInt("id"));
            step = currentStep.clone();
        }

        step.setName(jsonRequest.getString("name"));
        // The description defaults to the name. For example, {"name":"Login"} with no description
        // stores "Login" as the description.
        step.setDescription(jsonRequest.getString("description", jsonRequest.getString("name")));
        // The wait time is read from checkWaitTime, not waitTime.
        step.setWaitTime(jsonRequest.getInt("checkWaitTime"));
        // The Android interaction parser always keeps the ids the client sends, so the interaction
        // diff below can match kept interactions by id.
        step.setInteractions(getAndroidJourneyStepInteractions(jsonRequest, currentStep.getInteractions()));
        // Step-check ids survive only for UPDATE, like web page checks.
        step.setStepChecks(getAndroidJourneyStepChecks(jsonRequest, action));

        // The leftovers are computed before the switch but used only by the UPDATE branch.
        List<AndroidStepCheckDTO> remainingChecks = currentStep.getStepChecks().stream().collect(Collectors.toList());
        List<AndroidStepInteractionDTO> remainingInteractions = currentStep.getInteractions().stream().collect(Collectors.toList());

        // Example: stored checks {3, 9}, request keeps 9 and adds one without an id. Only check 3
        // remains and is removed.
        step.getStepChecks().forEach(check -> {
            remainingChecks.removeIf(c -> c.getId().equals(check.getId()));
        });
        step.getInteractions().forEach(interaction -> {
            remainingInteractions.removeIf(i -> i.getId().equals(interaction.getId()));
        });

        switch (action) {
            case CREATE:
                androidJourneyStepsDao.createCommonStep(step);
                auditService.submit("User created new Common Android Journey Step: %s",step.toString());
                break;
            case UPDATE:
                // The step is updated before the stale checks and interactions are removed, the
                // same order as the web variant.
                androidJourneyStepsDao.updateCommonStep(step);
                androidJourneyStepsDao.removeStepChecks(remainingChecks);
                // Removes interactions whose ids the request no longer carries. Entries without an
                // id are new and were never in currentStep.
                androidJourneyStepsDao.removeInteraction(remainingInteractions);
                auditService.submit("User updated Common Android Journey Step. Original: %s. Updated: %s.",currentStep.toString(),step.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Searches all available check type values that match the search string giving
     * 
     * @param jsonRequest The JSON request 
     * @return The JSON response
     * @throws Exception Any unhandled error
     */
    public JsonObject searchCheckTypes(JsonObject jsonRequest) throws Exception {
        // Matching is a case-insensitive substring test on the enum constant name. "journey"
        // becomes "JOURNEY" and matches WEB_JOURNEY and ANDROID_JOURNEY. A missing search becomes
        // "", which matches every type.
        String search = jsonRequest.getString("search", "").toUpperCase();

        // Results keep the enum's declaration order.
        List<CheckType> matches = Arrays.stream(CheckType.values()).filter(type -> type.name().contains(search)).collect(Collectors.toList());

        JsonArrayBuilder jsonCheckTypes = jsonFactory.createArrayBuilder();
        matches.forEach(match -> {
            jsonCheckTypes.add(jsonFactory.createObjectBuilder()
                .add("name", match.name())
                .add("value", match.getValue()));
        });

        // Each match is returned as {name, value}. The value is what createCheck and updateCheck
        // pass to CheckType.findByValue.
        return jsonFactory.createObjectBuilder().add("checkTypes", jsonCheckTypes).build();
    }

    /**
     * Updates a specific check and all its check configuration attributes/strings/etc
     * 
     * @param jsonCheck The full JSON request check
     * @throws UserInsufficientPermissionsException Any permissions related exception for the user
     * @throws Exception Any unhandled error
     */
    public void updateCheck(JsonObject jsonCheck) throws UserInsufficientPermissionsException, Exception {
        // Loads the stored check and overwrites its editable fields. It then saves the row, moves
        // schedule records to the new host assignment, rewrites attributes and reconciles journey
        // steps. Fields the request does not carry, such as the current failure count or the
        // stored apkChecksum attribute, stay on the loaded DTO.
        UserDTO user = sessionService.getCurrentUser();

        // An unknown id is rejected before anything is written.
        CheckDTO check = checkDao.getCheckById(jsonCheck.getInt("id"));
        if (Objects.isNull(check))
            throw new InputValidationException("Check given could not be found.");

        // The group is validated before any field is changed on the DTO.
        CheckGroupDTO checkGroup = checkGroupDao.getCheckGroupById(jsonCheck.getJsonObject("checkGroup").getInt("id"));
        if (Objects.isNull(checkGroup))
            throw new InputValidationException("Check Group given is not valid.");

        check.setName(jsonCheck.getString("name"));
        check.setDescription(jsonCheck.getString("description"));
        check.setCheckGroup(checkGroup);
        check.setEnabled(jsonCheck.getBoolean("enabled"));
        // The check type can itself change on update, and the hostname and attribute logic below
        // follow the new type.
        check.setCheckType(CheckType.findByValue(jsonCheck.getString("checkType")));
        check.setAlertFailureCount(jsonCheck.getInt("alertFailureCount"));
        check.setMaintenanceOverride(jsonCheck.getBoolean("maintenanceOverride"));
        check.setCheckFrequency(jsonCheck.getInt("checkFrequency"));
        check.setResultRetentionDays(jsonCheck.getInt("resultRetentionDays"));
        // The updater id and time are stamped on every update.
        check.setLastUpdateUserId(user.getId());
        check.setLastUpdateTime(new Date());

        // Same hybridId parsing as createCheck. The other reference is set to null, so after this
        // block only the host or only the host group is set.
        if (jsonCheck.getJsonObject("checkHost").getString("hybridId").startsWith("host-")) {
            int checkHostId = Integer.valueOf(jsonCheck.getJsonObject("checkHost").getString("hybridId").substring(5));
            check.setCheckHost(checkHostDao.getById(checkHostId));
            // Clearing the host group matters here because the loaded check may previously have
            // pointed at a group.
            check.setHostGroup(null);
            if (Objects.isNull(check.getCheckHost()))
                throw new InputValidationException("Check Host given was not found.");
        }
        else {
            int hostGroupId = Integer.valueOf(jsonCheck.getJsonObject("checkHost").getString("hybridId").substring(6));
            check.setHostGroup(hostGroupDao.getById(hostGroupId));
            check.setCheckHost(null);
            if (Objects.isNull(check.getHostGroup()))
                throw new InputValidationException("Host Group given was not found.");
        }

        // Hostname derivation mirrors createCheck. URL-based types take the URL's host, and new
        // URL rejects a malformed checkUrl or startUrl before the update is saved.
        if (check.getCheckType().equals(CheckType.URL)
                || check.getCheckType().equals(CheckType.VERSION)
                || check.getCheckType().equals(CheckType.TLS_CERTIFICATE)) {
                    URL checkUrl = new URL(jsonCheck.getJsonObject("attributes").getString("checkUrl"));
                    check.setHostname(checkUrl.getHost());
        }
        else if (check.getCheckType().equals(CheckType.WEB_JOURNEY)) {
            URL startUrl = new URL(jsonCheck.getJsonObject("attributes").getString("startUrl"));
            check.setHostname(startUrl.getHost());
        }
        else if (check.getCheckType().equals(CheckType.ANDROID_JOURNEY)) {
            // Defaults to "android" when overrideApkPackage is absent, as on create.
            check.setHostname(jsonCheck.getJsonObject("attributes").getString("overrideApkPackage", "android"));
        }
        else {
            // Other types need a string "hostname" key. A missing or JSON-null value makes
            // getString throw, unlike createCheck, which maps JSON null to "".
            check.setHostname(jsonCheck.getString("hostname"));
        }

        // The row is saved before schedules and attributes are touched, so those later calls see
        // the updated host reference.
        checkDao.updateCheck(check);

        // Update the checkHostId of any schedule records based on any assignments changes
        checkScheduleDao.updateCheckHostAssignment(check);

        // Runs after updateCheck. With no new APK upload it relies on the check still holding its
        // stored apkChecksum attribute, which it carries over.
        setCheckAttributes(jsonCheck, check);

        // Update any associated web journey steps
        if (check.getCheckType().equals(CheckType.WEB_JOURNEY)) {
            // Steps are reconciled by id. A stored step whose id appears in the request is updated
            // in place and removed from this list. A request step without an id, or with an
            // unknown id, is inserted. Whatever is left in the list afterwards is deleted.
            // Example: stored ids {10, 11, 12} and request [12, new, 10] update 12 as step 1,
            // insert step 2, update 10 as step 3 and delete 11.
            List<WebJourneyStepDTO> steps = webJourneyStepsDao.getWebJourneyStepsByCheckId(check);

            // If the request has no webJourneySteps key, nothing is matched and the cleanup loop
            // deletes every stored step.
            if (jsonCheck.containsKey("webJourneySteps")) {
                for (int i = 0; i < jsonCheck.getJsonArray("webJourneySteps").size(); i++) {
                    JsonObject jsonStep = jsonCheck.getJsonArray("webJourneySteps").getJsonObject(i);

                    if (jsonStep.containsKey("id") && !jsonStep.isNull("id")) {
                        // Matches on the stored id. steps.remove then removes the same object
                        // found here, so that step survives the cleanup.
                        Optional<WebJourneyStepDTO> step = steps.stream().filter(s -> s.getId().equals(jsonStep.getInt("id"))).findFirst();

                        if (step.isPresent()) {
                            updateWebJourneyStep(jsonStep, step.get(), i+1, check);
                            // Removing the matched step keeps it out of the deletion loop below.
                            // It also means a duplicate id later in the array no longer finds it
                            // and is inserted as new.
                            steps.remove(step.get());
                        }
                        else {
                            // An id that no stored step of this check has is treated as a new step
                            // rather than rejected.
                            updateWebJourneyStep(jsonStep, null, i+1, check);
                        }
                    }
                    else {
                        // No id, or an id sent as JSON null, means a new step.
                        updateWebJourneyStep(jsonStep, null, i+1, check);
                    }
                }
            }
        
            // Cleanup any remaining steps
            for (WebJourneyStepDTO step : steps) {
                // Deletes the steps the request dropped, after all kept and new steps have been
                // written.
                webJourneyStepsDao.removeWebJourneyStep(step);
            }
        }

        // Update any associated android journey steps
        if (check.getCheckType().equals(CheckType.ANDROID_JOURNEY)) {
            // Same id reconciliation for Android steps, with a missing androidJourneySteps key
            // again deleting every stored step.
            List<AndroidJourneyStepDTO> steps = androidJourneyStepsDao.getStepsByCheck(check);

            if (jsonCheck.containsKey("androidJourneySteps")) {
                for (int i = 0; i < jsonCheck.getJsonArray("androidJourneySteps").size(); i++) {
                    JsonObject jsonStep = jsonCheck.getJsonArray("androidJourneySteps").getJsonObject(i);

                    if (jsonStep.containsKey("id") && !jsonStep.isNull("id")) {
                        Optional<AndroidJourneyStepDTO> step = steps.stream().filter(s -> s.getId().equals(jsonStep.getInt("id"))).findFirst();

                        if (step.isPresent()) {
                            updateAndroidJourneyStep(jsonStep, step.get(), i+1, check);
                            steps.remove(step.get());
                        }
                        else {
                            updateAndroidJourneyStep(jsonStep, null, i+1, check);
                        }
                    }
                    else {
                        updateAndroidJourneyStep(jsonStep, null, i+1, check);
                    }
                }
            }
        
            // Cleanup any remaining steps
            for (AndroidJourneyStepDTO step : steps) {
                // Android steps the request no longer lists are removed here.
                androidJourneyStepsDao.removeStep(step);
            }
        }
    }

    /**
     * Sets all attributes for the provided check based on the configuration from the client
     * 
     * @param jsonCheck The full JSON check from the client
     * @param check The corresponding check object (shell)
     * @throws Exception Any unhandled error
     */
    public void setCheckAttributes(JsonObject jsonCheck, CheckDTO check) throws Exception {
        // Rebuilds the check's full attribute set from the request and replaces the stored one.
        // The list is assembled per type from both "attributes" and "config", the proxy is
        // appended, and then the DAO clears and rewrites attributes, expected addresses, request
        // headers, monitor domains and check strings. The check passed in must already have its
        // database id.
        List<CheckAttributeDTO> checkAttributes = new ArrayList<>();

        // First get check type specific attributes
        CheckType checkType = CheckType.findByValue(jsonCheck.getString("checkType"));
        // The type comes from the request rather than the DTO. createCheck and updateCheck set the
        // DTO type from the same key, so the two agree.
        switch(checkType) {
            case URL:
                // Required keys are read with getString, getInt or getBoolean, which throw if a
                // key is absent, so the client must send every field listed for the type. URL
                // checks take URL, method and timings from attributes, and allowRedirects and
                // requestBody from config.
                checkAttributes.add(new CheckAttributeDTO("checkUrl", ConfigurationValueType.STRING, jsonCheck.getJsonObject("attributes").getString("checkUrl")));
                checkAttributes.add(new CheckAttributeDTO("requestMethod", ConfigurationValueType.STRING, jsonCheck.getJsonObject("attributes").getString("requestMethod")));
                checkAttributes.add(new CheckAttributeDTO("timeout", ConfigurationValueType.INTEGER, jsonCheck.getJsonObject("attributes").getInt("timeout")));
                checkAttributes.add(new CheckAttributeDTO("warningResponseTime", ConfigurationValueType.INTEGER, jsonCheck.getJsonObject("attributes").getInt("warningResponseTime")));
                checkAttributes.add(new CheckAttributeDTO("alertResponseTime", ConfigurationValueType.INTEGER, jsonCheck.getJsonObject("attributes").getInt("alertResponseTime")));
                checkAttributes.add(new CheckAttributeDTO("expectedResponseCode", ConfigurationValueType.INTEGER, jsonCheck.getJsonObject("attributes").getInt("expectedResponseCode")));
                checkAttributes.add(new CheckAttributeDTO("allowRedirects", ConfigurationValueType.BOOLEAN, jsonCheck.getJsonObject("config").getBoolean("allowRedirects")));
                // requestBody is optional. An absent or JSON-null body stores no requestBody
                // attribute, so an existing body is dropped by the clear below.
                if (jsonCheck.getJsonObject("config").containsKey("requestBody") && !jsonCheck.getJsonObject("config").isNull("requestBody")) {
                    checkAttributes.add(new CheckAttributeDTO("requestBody", ConfigurationValueType.STRING, jsonCheck.getJsonObject("config").getString("requestBody")));
                }
                // Response strings are rebuilt only for URL checks: the list is emptied and
                // refilled from checkResponseStrings. Other types leave the check's current list,
                // which setCheckStrings writes at the end.
                check.getCheckStrings().clear();
                jsonCheck.getJsonArray("checkResponseStrings").forEach(jsonValue -> {
                    JsonObject jsonCheckString = jsonValue.asJsonObject();
                    check.getCheckStrings().add(CheckStringDTO.builder()
                            .string(jsonCheckString.getString("string"))
                            .comparator(Comparator.findByValue(jsonCheckString.getString("comparator"))).build());
                });
                break;
            case VERSION:
                // Version checks store the URL, method, regex pattern and expected version as
                // strings.
                checkAttributes.add(new CheckAttributeDTO("checkUrl", ConfigurationValueType.STRING, jsonCheck.getJsonObject("attributes").getString("checkUrl")));
                checkAttributes.add(new CheckAttributeDTO("requestMethod", ConfigurationValueType.STRING, jsonCheck.getJsonObject("attributes").getString("requestMethod")));
                checkAttributes.add(new CheckAttributeDTO("versionRegexPattern", ConfigurationValueType.STRING, jsonCheck.getJsonObject("attributes").getString("versionRegexPattern")));
                checkAttributes.add(new CheckAttributeDTO("expectedVersion", ConfigurationValueType.STRING, jsonCheck.getJsonObject("attributes").getString("expectedVersion")));
                break;
            case TLS_CERTIFICATE:
                checkAttributes.add(new CheckAttributeDTO("checkUrl", ConfigurationValueType.STRING, jsonCheck.getJsonObject("attributes").getString("checkUrl")));
                // The two TLS flags come from config while the day thresholds come from
                // attributes. Both objects must exist in the request.
                checkAttributes.add(new CheckAttributeDTO("certificateDateOnly", ConfigurationValueType.BOOLEAN, jsonCheck.getJsonObject("config").getBoolean("certificateDateOnly")));
                checkAttributes.add(new CheckAttributeDTO("fullChainValidation", ConfigurationValueType.BOOLEAN, jsonCheck.getJsonObject("config").getBoolean("fullChainValidation")));
                checkAttributes.add(new CheckAttributeDTO("certificateWarningDays", ConfigurationValueType.INTEGER, jsonCheck.getJsonObject("attributes").getInt("certificateWarningDays")));
                checkAttributes.add(new CheckAttributeDTO("certificateAlertDays", ConfigurationValueType.INTEGER, jsonCheck.getJsonObject("attributes").getInt("certificateAlertDays")));
                break;
            case WEB_JOURNEY:
                checkAttributes.add(new CheckAttributeDTO("startUrl", ConfigurationValueType.STRING, jsonCheck.getJsonObject("attributes").getString("startUrl")));
                checkAttributes.add(new CheckAttributeDTO("windowWidth", ConfigurationValueType.INTEGER, jsonCheck.getJsonObject("config").getInt("windowWidth")));
                checkAttributes.add(new CheckAttributeDTO("windowHeight", ConfigurationValueType.INTEGER, jsonCheck.getJsonObject("config").getInt("windowHeight")));
                checkAttributes.add(new CheckAttributeDTO("maxConsoleFailureLevel", ConfigurationValueType.INTEGER, jsonCheck.getJsonObject("config").getInt("maxConsoleFailureLevel")));
                break;
            case ANDROID_JOURNEY:
                // apk is the optional Base64 upload. getString with a null default yields null
                // when the key is missing or not a string.
                String apk = jsonCheck.getJsonObject("attributes").getString("apk", null);
                // The file is keyed on the check id, the same path that getApkByCheckId reads.
                File apkFile = new File(String.format("%s/%s.apk",ApplicationConfiguration.getApkDirectory(), check.getId()));
                // With no upload, the previous file must exist. createCheck already refuses a new
                // Android check without one. The existing apkChecksum attribute is then carried
                // over from the check's current attributes, because clearCheckAttributes below
                // would otherwise drop it.
                if (Objects.isNull(apk)) {
                    // Without a new APK, an existing file on disk is required
                    if (!apkFile.exists()) {
                        throw new InputValidationException("APK not provided.");
                    }

                    checkAttributes.add(check.getCheckAttributeByName("apkChecksum"));
                }
                 else {
                    // Convert base64 representation of APK to string, then save to disk
                    Base64 base64 = new Base64();
                    // Strips a data-URL prefix if one is present. Input without it passes through
                    // unchanged.
                    apk = apk.replace("data:application/vnd.android.package-archive;base64,","");
                    // The decoded bytes are held as an ISO-8859-1 string and written with the same
                    // charset, so each byte reaches disk unchanged. getApkByCheckId performs the
                    // reverse.
                    apk = new String(base64.decode(apk.getBytes()), StandardCharsets.ISO_8859_1);
                    // The writer replaces any previous APK for this check. It is closed before
                    // hashing, so the checksum covers the flushed file.
                    BufferedWriter fileWriter = new BufferedWriter(new FileWriter(apkFile, StandardCharsets.ISO_8859_1));
                    fileWriter.write(apk);
                    fileWriter.close();

                    // The hash of the new file becomes the apkChecksum attribute, replacing
                    // whatever checksum was stored before.
                    String apkHash = GenericFunctions.getFileHash(apkFile);

                    checkAttributes.add(new CheckAttributeDTO("apkChecksum", ConfigurationValueType.STRING, apkHash));
                }
                // Android options come from config with defaults. A missing override package or
                // main activity stores a null value, and the initial orientation defaults to
                // PORTRAIT.
                checkAttributes.add(new CheckAttributeDTO("overrideApkPackage", ConfigurationValueType.STRING, jsonCheck.getJsonObject("config").getString("overrideApkPackage", null)));
                checkAttributes.add(new CheckAttributeDTO("overrideApkMainActivity", ConfigurationValueType.STRING, jsonCheck.getJsonObject("config").getString("overrideApkMainActivity", null)));
                checkAttributes.add(new CheckAttributeDTO("initialScreenOrientation", ConfigurationValueType.STRING, jsonCheck.getJsonObject("config").getString("initialScreenOrientation", "PORTRAIT")));
                break;
            case SOCKET:
                // Socket checks store only the TCP port. The host comes from the hostname set by
                // the caller.
                checkAttributes.add(new CheckAttributeDTO("tcpPort", ConfigurationValueType.INTEGER, jsonCheck.getJsonObject("attributes").getInt("tcpPort")));
                break;
            // PING stores timeout and warningResponseTime. It then falls through into default,
            // which adds nothing more.
            case PING:
                checkAttributes.add(new CheckAttributeDTO("timeout", ConfigurationValueType.INTEGER, jsonCheck.getJsonObject("attributes").getInt("timeout")));
                checkAttributes.add(new CheckAttributeDTO("warningResponseTime", ConfigurationValueType.INTEGER, jsonCheck.getJsonObject("attributes").getInt("warningResponseTime")));
            default:
                break;
        }

        // The proxy is optional. config.proxy must exist and carry a non-null id, otherwise no
        // proxyHostId attribute is stored and the check has no proxy after the clear below.
        if (jsonCheck.getJsonObject("config").containsKey("proxy")) {
            JsonObject jsonProxy = jsonCheck.getJsonObject("config").getJsonObject("proxy");
            if (jsonProxy.containsKey("id") && !jsonProxy.isNull("id")) {
                checkAttributes.add(new CheckAttributeDTO("proxyHostId", ConfigurationValueType.INTEGER, jsonProxy.getInt("id")));
            }
        }

        // Now delete any existing check attributes and add the filtered list of attributes
        checkDao.clearCheckAttributes(check);
        // Clear-then-insert replaces the whole set, so any attribute missing from the new list is
        // gone. The DTO is then pointed at the same list, so later reads in this request see what
        // was stored.
        checkDao.setCheckAttributes(checkAttributes, check.getId());
        // Keeps the in-memory check consistent with the rows just written.
        check.setCheckAttributes(checkAttributes);

        // Get or set the request headers
        List<RequestHeaderDTO> requestHeaders = new ArrayList<>();
        // Both lists start empty, so a JSON-null input clears the stored rows.
        List<String> expectedAddresses = new ArrayList<>();

        // isNull requires the key to be present. config must therefore always contain
        // requestHeaders and expectedAddresses, possibly as JSON null.
        if (!jsonCheck.getJsonObject("config").isNull("requestHeaders")) {
            for (JsonValue jsonHeader : jsonCheck.getJsonObject("config").getJsonArray("requestHeaders")) {
                requestHeaders.add(RequestHeaderDTO.builder().name(jsonHeader.asJsonObject().getString("name"))
                        .value(jsonHeader.asJsonObject().getString("value")).build());
            }
        }

        // Each element must be an object with an "address" string, the shape that getCheckById
        // writes.
        if (!jsonCheck.getJsonObject("config").isNull("expectedAddresses")) {
            for (JsonValue jsonAddress : jsonCheck.getJsonObject("config").getJsonArray("expectedAddresses")) {
                expectedAddresses.add(jsonAddress.asJsonObject().getString("address"));
            }
        }

        // Update the check config lists
        checkDao.clearExpectedCheckAddresses(check.getId());
        // Addresses and headers are cleared and rewritten in full. Order within each pair matters:
        // clearing after the write would erase the new rows.
        checkDao.setCheckExpectedAddresses(expectedAddresses, check.getId());
        checkDao.clearCheckRequestHeaders(check);
        checkDao.addCheckRequestHeaders(requestHeaders, check.getId());

        // Clear domains and reset
        check.getDomainsToMonitor().clear();
        // Domains are emptied for every type and refilled only for web journeys. Changing a check
        // away from WEB_JOURNEY therefore removes its domain filters on save.
        if (check.getCheckType().equals(CheckType.WEB_JOURNEY)) {
            // Each filter {domain, includeSubdomains} becomes a MonitorDomainDTO. No id is carried
            // over, so the domains are stored fresh.
            jsonCheck.getJsonObject("config").getJsonArray("domainFilterList").forEach(value -> {
                JsonObject jsonDomainFilter = value.asJsonObject();
                check.getDomainsToMonitor().add(MonitorDomainDTO.builder()
                    .domain(jsonDomainFilter.getString("domain"))
                    .checkSubDomains(jsonDomainFilter.getBoolean("includeSubdomains")).build());
            });
        }

        // Update allowed domains if applied (Web Journey)
        checkDao.clearDomainsToMonitor(check);
        // clearDomainsToMonitor must run before setMonitorDomains. setCheckStrings then writes
        // whatever strings list the DTO holds.
        checkDao.setMonitorDomains(check);
        checkDao.setCheckStrings(check);
    }

    /**
     * Updates a unique web journey step (either common or non-common)
     * 
     * @param jsonRequest The full JSON request
     * @param original The original web journey step (not common)
     * @param step The step number
     * @param check The corresponding check shell
     * @throws Exception Any unhandled error
     */
    public void updateWebJourneyStep(JsonObject jsonRequest, WebJourneyStepDTO original, Integer step, CheckDTO check) throws Exception {
        // Writes one step of a check, either as a reference to a common step or as a custom step.
        // With an original, the stored step is cloned and updated. With null, a new step is built
        // and inserted under the check. For a custom step, page checks and suppressions are then
        // set and diffed against the original so removed ones are deleted, and interactions are
        // cleared and rewritten. Each path ends with an audit entry, with before and after text
        // for updates.
        UserDTO user = sessionService.getCurrentUser();

        // jsonStepConfig is null for a reference step that sends no stepConfiguration, because
        // getJsonObject returns null for a missing key. Only the custom branch reads it.
        WebJourneyStepDTO webJourneyStep = WebJourneyStepDTO.builder().build();
        JsonObject jsonStepConfig = jsonRequest.getJsonObject("stepConfiguration");

        // The clone keeps the original's id and stored fields, while original stays available for
        // the audit text and the delete diff.
        if (Objects.nonNull(original)) webJourneyStep = original.clone();
        webJourneyStep.setLastUpdateUserId(user.getId());
        webJourneyStep.setLastUpdateTime(new Date());
        // The copied lists are emptied, so the step carries only what this request supplies.
        webJourneyStep.getPageChecks().clear();
        webJourneyStep.getWebPageInteractions().clear();
        
        // stepType "common" means the step only references a common step through
        // commonWebJourneyStep.id, which must exist.
        if (jsonRequest.getString("stepType").equals("common")) {
            WebJourneyStepDTO commonStep = webJourneyStepsDao.getCommonWebJourneyStepById(jsonRequest.getJsonObject("commonWebJourneyStep").getInt("id"));

            if (Objects.isNull(commonStep))
                throw new InputValidationException("Common Web Journey Step given could not be found.");

            // The step number is the caller's 1-based array position, not anything sent in the
            // step object.
            webJourneyStep.setStep(step);
            webJourneyStep.setCommonStep(commonStep);

            // Remove custom step data
            webJourneyStep.setName(null);
            // Custom fields are set to null, so a step changed from custom to common keeps no
            // leftover timing values.
            webJourneyStep.setWaitTime(null);
            webJourneyStep.setAlertPageLoadTime(null);
            webJourneyStep.setWarningPageLoadTime(null);

            // A reference step writes no page checks, suppressions or interactions of its own on
            // this path.
            if (Objects.nonNull(original)) {
                webJourneyStepsDao.updateWebJourneyStep(webJourneyStep);
                auditService.submit(user, "User updated Web Journey Step for Check %s (%s).\r\nBefore: %s\r\nAfter: %s", check.getName(),check.getId(),original.toString(),webJourneyStep.toString());
            }
            else {
                webJourneyStepsDao.createWebJourneyStep(webJourneyStep, check);
                auditService.submit(user, "User created the following Web Journey Step for Check %s (%s): %s", check.getName(), check.getId(), webJourneyStep.toString());
            }
        }
        else {
            // Custom branch: the name and all three timings are required keys. getInt and
            // getJsonNumber throw if they are missing.
            webJourneyStep.setStep(step);
            webJourneyStep.setName(jsonRequest.getString("stepName"));
            webJourneyStep.setWaitTime(jsonStepConfig.getInt("checkWaitTime"));
            webJourneyStep.setAlertPageLoadTime((jsonStepConfig.getJsonNumber("alertPageLoadTime").longValue()));
            webJourneyStep.setWarningPageLoadTime((jsonStepConfig.getJsonNumber("warningPageLoadTime").longValue()));
            webJourneyStep.setCommonStep(null);
            // The action is derived from whether an original exists. UPDATE keeps client ids so
            // existing rows are matched, and CREATE drops them so new rows are inserted.
            webJourneyStep.setPageChecks(getWebJourneyPageChecks(jsonStepConfig, Objects.nonNull(original) ? RequestAction.UPDATE : RequestAction.CREATE));
            webJourneyStep.setSuppressions(getWebJourneySuppressions(jsonStepConfig, Objects.nonNull(original) ? RequestAction.UPDATE : RequestAction.CREATE));

            if (Objects.nonNull(original)) {
                // The original's interactions are reloaded from the DAO so the stored password
                // values are at hand. getWebJourneyPageInteractions matches placeholder passwords
                // to them by interaction id.
                original.setWebPageInteractions(webJourneyStepsDao.getWebJourneyStepPageInteractions(original, false));

                // Passwords are masked and not returned in client by default. Need to get reference list
                webJourneyStep.setWebPageInteractions(getWebJourneyPageInteractions(jsonStepConfig, original.getWebPageInteractions()));
                webJourneyStepsDao.updateWebJourneyStep(webJourneyStep);
            }
            else {
                // A new step has nothing to inherit, so a placeholder password finds no match and
                // is stored as null.
                webJourneyStep.setWebPageInteractions(getWebJourneyPageInteractions(jsonStepConfig, new ArrayList<WebPageInteractionDTO>(0)));
                webJourneyStepsDao.createWebJourneyStep(webJourneyStep, check);
            }

            // Delete any removed page checks and remove them from being set
            webJourneyStepsDao.setWebJourneyStepPageChecks(webJourneyStep.getPageChecks(), webJourneyStep, false);
            // The diff starts from the original's page checks and removes every id still present.
            // What remains was dropped by the user and is deleted. For a new step the list stays
            // empty.
            List<PageCheckDTO> remainingPageChecks = new ArrayList<>(webJourneyStep.getPageChecks().size());

            // Collect the original page checks that no longer match the updated checks to be set
            if (Objects.nonNull(original)) {
                original.getPageChecks().forEach(pageCheck -> {
                    remainingPageChecks.add(pageCheck);
                });
            }
            webJourneyStep.getPageChecks().forEach(pageCheck -> {
                remainingPageChecks.removeIf(p -> p.getId().equals(pageCheck.getId()));
            });
            webJourneyStepsDao.removePageChecks(remainingPageChecks);

            // Delete any removed suppressions and remove them from being set
            webJourneyStepsDao.setWebJourneyStepSuppressions(webJourneyStep.getSuppressions(), webJourneyStep, false);
            // Same diff for suppressions. Example: stored {2, 3}, request keeps 3, so suppression
            // 2 is deleted.
            List<PageCheckSuppressionDTO> remainingSuppressions = new ArrayList<>(webJourneyStep.getSuppressions().size());

            // Collect the original suppressions that no longer match the updated suppressions to be set
            if (Objects.nonNull(original)) {
                original.getSuppressions().forEach(suppression -> {
                    remainingSuppressions.add(suppression);
                });
            }
            webJourneyStep.getSuppressions().forEach(suppression -> {
                remainingSuppressions.removeIf(s -> s.getId().equals(suppression.getId()));
            });
            webJourneyStepsDao.removeWebJourneyStepSuppressions(remainingSuppressions);

            // Delete any removed interactions and remove them from being set
            webJourneyStepsDao.clearWebJourneyPageInteractions(webJourneyStep.getId());
            // Interactions are not diffed. They are cleared by step id and written again. This
            // needs the step's id, so it must come after the create or update call.
            webJourneyStepsDao.setWebJourneyPageInteractions(webJourneyStep.getWebPageInteractions(), webJourneyStep, false);

            // The audit text differs for update and create. Updates include the original's
            // toString as the "Before" value.
            if (Objects.nonNull(original)) {
                auditService.submit(user, "User updated Web Journey Step for Check %s (%s).\r\nBefore: %s\r\nAfter: %s", check.getName(),check.getId(),original.toString(),webJourneyStep.toString());
            }
            else {
                auditService.submit(user, "User created the following Web Journey Step for Check %s (%s): %s", check.getName(), check.getId(), webJourneyStep.toString());
            }
        }
    }

    /**
     * Updates a unique android journey step (either common or non-common)
     * 
     * @param jsonRequest The full JSON request
     * @param original The original android journey step (not common)
     * @param stepNo The step number
     * @param check The corresponding check shell
     * @throws Exception Any unhandled error
     */
    public void updateAndroidJourneyStep(JsonObject jsonRequest, AndroidJourneyStepDTO original, Integer stepNo, CheckDTO check) throws Exception {
        // Android counterpart of updateWebJourneyStep. A reference step only needs the name and
        // wait time cleared. For a custom step, the checks and interactions are set on the step
        // passed to createStep or updateStep, and on updates both lists are diffed by id against
        // the original so leftovers are deleted. Interactions are not cleared and rewritten here.
        UserDTO user = sessionService.getCurrentUser();

        AndroidJourneyStepDTO step = AndroidJourneyStepDTO.builder().build();
        JsonObject jsonStepConfig = jsonRequest.getJsonObject("stepConfiguration");

        if (Objects.nonNull(original)) step = original.clone();
        step.setLastUpdateUserId(user.getId());
        step.setLastUpdateTime(new Date());
        // The cloned lists are emptied first, so only this request's checks and interactions end
        // up on the step.
        step.getStepChecks().clear();
        step.getInteractions().clear();
        
        // "common" steps must name an existing common step under commonAndroidJourneyStep.id.
        if (jsonRequest.getString("stepType").equals("common")) {
            AndroidJourneyStepDTO commonStep = androidJourneyStepsDao.getCommonStepById(jsonRequest.getJsonObject("commonAndroidJourneyStep").getInt("id"));

            if (Objects.isNull(commonStep))
                throw new InputValidationException("Common Android Journey Step given could not be found.");

            step.setStep(stepNo);
            step.setCommonStep(commonStep);

            // Remove custom step data
            step.setName(null);
            // Android steps have no page-load timings, so only the name and wait time are cleared
            // for a reference.
            step.setWaitTime(null);

            if (Objects.nonNull(original)) {
                androidJourneyStepsDao.updateStep(step);
                auditService.submit(user, "User updated Android Journey Step for Check %s (%s).\r\nBefore: %s\r\nAfter: %s", check.getName(),check.getId(),original.toString(),step.toString());
            }
            else {
                androidJourneyStepsDao.createStep(step, check);
                auditService.submit(user, "User created the following Android Journey Step for Check %s (%s): %s", check.getName(), check.getId(), step.toString());
            }
        }
        else {
            // The step number again comes from the caller's array position, starting at 1.
            step.setStep(stepNo);
            step.setName(jsonRequest.getString("stepName"));
            step.setWaitTime(jsonStepConfig.getInt("checkWaitTime"));
            step.setCommonStep(null);
            // Step-check ids survive only when updating. Interactions, by contrast, always keep
            // the ids the client sends.
            step.setStepChecks(getAndroidJourneyStepChecks(jsonStepConfig, Objects.isNull(original) ? RequestAction.CREATE : RequestAction.UPDATE));
            // The original's interactions supply stored passwords for placeholder entries. A new
            // step passes an empty list, so placeholders resolve to null.
            step.setInteractions(getAndroidJourneyStepInteractions(jsonStepConfig, Objects.isNull(original) ? new ArrayList<AndroidStepInteractionDTO>(0) : original.getInteractions()));

            if (Objects.isNull(original)) {
                androidJourneyStepsDao.createStep(step, check);
            } else {
                androidJourneyStepsDao.updateStep(step);

                // Delete any previous checks not in the updated step
                List<AndroidStepCheckDTO> remainingStepChecks = new ArrayList<>(original.getStepChecks().size());
                // Example: original interactions {7, 8}, and the request keeps 7 and adds one
                // without an id. Interaction 8 remains in the list and is removed, while 7 is
                // kept.
                List<AndroidStepInteractionDTO> remainingInteractions = new ArrayList<>(original.getInteractions().size());

                remainingStepChecks.addAll(original.getStepChecks());
                remainingInteractions.addAll(original.getInteractions());

                // Remove any checks that are still defined
                step.getStepChecks().forEach(stepCheck -> {
                    remainingStepChecks.removeIf(c -> c.getId().equals(stepCheck.getId()));
                });
                step.getInteractions().forEach(interaction -> {
                    remainingInteractions.removeIf(i -> i.getId().equals(interaction.getId()));
                });

                // Removals follow updateStep, so the saved step is in place before the stale rows
                // go.
                androidJourneyStepsDao.removeStepChecks(remainingStepChecks);
                androidJourneyStepsDao.removeInteraction(remainingInteractions);
            }

            if (Objects.nonNull(original)) {
                auditService.submit(user, "User updated Android Journey Step for Check %s (%s).\r\nBefore: %s\r\nAfter: %s",
                        check.getName(), check.getId(), original.toString(), step.toString());
            } else {
                auditService.submit(user, "User created the following Android Journey Step for Check %s (%s): %s",
                        check.getName(), check.getId(), step.toString());
            }
        }
    }

    /**
     * Removes a given check
     * 
     * @param jsonRequest The JSON request containing the check to remove
     * @throws Exception Any unhandled error
     */
    public void removeCheck(JsonObject jsonRequest) throws Exception {
        // Removes the check's schedule records, request headers and attributes, then the check row
        // itself, and audits the removed DTO. An unknown id is rejected before anything is
        // deleted.
        UserDTO user = sessionService.getCurrentUser();

        CheckDTO check = checkDao.getCheckById(jsonRequest.getInt("id"));
        if (Objects.isNull(check))
            throw new InputValidationException("Check not found.");

        // Remove active check schedule records
        checkScheduleDao.removeScheduledChecks(check);

        // Headers and attributes are cleared explicitly before removeCheck. Steps, strings,
        // domains and addresses are not touched by this method.
        checkDao.clearCheckRequestHeaders(check);
        checkDao.clearCheckAttributes(check);
        checkDao.removeCheck(check);

        // The audit argument is the loaded DTO, formatted into the message after deletion.
        auditService.submit(user, "User remove check: %s", check);
    }

    /**
     * Removes a given common web journey step
     * 
     * @param jsonRequest The JSON request containing the step to remove
     * @throws Exception Any unhandled error
     */
    public void removeCommonWebJourneyStep(JsonObject jsonRequest) throws Exception {
        // Refuses to delete a common step that is still referenced. Only a step with no uses is
        // removed, and no audit entry is written.
        WebJourneyStepDTO step = webJourneyStepsDao.getCommonWebJourneyStepById(jsonRequest.getInt("id"));
        if (Objects.isNull(step))
            throw new InputValidationException("Common Web Journey Step by id %s not found.", jsonRequest.getInt("id"));

        // Any use count above zero raises InputValidationException, whichever checks refer to the
        // step.
        Integer uses = webJourneyStepsDao.getCommonWebJourneyStepUses(step);
        if (uses > 0)
            throw new InputValidationException("Common Web Journey Step is currently in use.");

        webJourneyStepsDao.removeCommonWebJourneyStep(step);
    }

    /**
     * Removes a given common android journey step
     * 
     * @param jsonRequest The JSON request containing the step to remove
     * @throws Exception Any unhandled error
     */
    public void removeCommonAndroidJourneyStep(JsonObject jsonRequest) throws Exception {
        // Same guard for common Android steps: the step must exist and have a use count of zero.
        AndroidJourneyStepDTO step = androidJourneyStepsDao.getCommonStepById(jsonRequest.getInt("id"));
        if (Objects.isNull(step))
            throw new InputValidationException("Common Android Journey Step by id %s not found.", jsonRequest.getInt("id"));

        Integer uses = androidJourneyStepsDao.getCommonStepUseCount(step);
        if (uses > 0)
            throw new InputValidationException("Common Android Journey Step is currently in use.");

        androidJourneyStepsDao.removeCommonStep(step);
    }

    /**
     * Allows enabling and disabling of all checks under a specific app check group 
     * @param jsonRequest The JSON request
     * @throws Exception Any unhandled error
     */
    public void setCheckGroupChecksEnabledFlag(JsonObject jsonRequest) throws Exception{
        // Applies the same enabled value to every check the DAO returns for the group id, with one
        // update and one audit entry per check. A group with no checks changes nothing.
        UserDTO user = sessionService.getCurrentUser();

        // Get id and enabled from json and update all checks with the given app group will the state value
        List<CheckDTO> checks = checkDao.getChecksByCheckGroupId(jsonRequest.getInt("id"));
        for (CheckDTO check : checks) {
            // The flag is read from the request for each check, so all checks in the group get the
            // same value.
            checkDao.setCheckEnabledStatus(check.getId(), jsonRequest.getBoolean("enabled"));
            auditService.submit(user, "User disabled the following check: " + check.toString());
        }
    }

    /**
     * Allows enabling and disabling of a specific check
     * @param jsonRequest The JSON request
     * @throws Exception Any unhandled error
     */
    public void setEnabledFlag(JsonObject jsonRequest) throws Exception {
        // Loads the check and uses its id for the update. No audit entry or log line is written.
        CheckDTO check = checkDao.getCheckById(jsonRequest.getInt("id"));
        checkDao.setCheckEnabledStatus(check.getId(), jsonRequest.getBoolean("enabled"));
    }

    /**
     * Allows bulk turning on and off of the maintenance override flag for all checks
     * under the specific app check group
     * @param jsonRequest The JSON Request
     * @throws Exception Any unhandled error
     */
    public void setMaintenanceOverrideByCheckGroup(JsonObject jsonRequest) throws Exception {
        // Sets maintenanceOverride on every check of the group and writes one info log line per
        // check. The user id is only logged, not stored.
        UserDTO user = sessionService.getCurrentUser();

        // Get id and maintenenceOverride from json and update all checks with the given app group with the maintenanceOverride boolean
        List<CheckDTO> checks = checkDao.getChecksByCheckGroupId(jsonRequest.getInt("id"));
        for (CheckDTO check : checks) {
            checkDao.setCheckMaintenanceOverride(check.getId(), jsonRequest.getBoolean("maintenanceOverride"));
            log.info("UserId {} switched the maintenance override for appCheckGroup {} to {}.", user.getId(), jsonRequest.getInt("id"), jsonRequest.getBoolean("maintenanceOverride"));
        }
    }

    /**
     * Sets the maintenance override flag for the given check
     * @param jsonCheck the JSON check
     * @throws Exception Any unhandled erro
     */
    public void setCheckMaintenanceOverrideFlag(JsonObject jsonCheck) throws Exception {
        // Updates by the raw id without loading the check first, then logs the user id and the new
        // value.
        UserDTO user = sessionService.getCurrentUser();

        checkDao.setCheckMaintenanceOverride(jsonCheck.getInt("id"), jsonCheck.getBoolean("maintenanceOverride"));
        log.info("UserId {} successfully updated checkId {} maintenance override flag to {}.", user.getId(), jsonCheck.getInt("id"), jsonCheck.getBoolean("maintenanceOverride"));
    }

    /**
     * Adds a given check to the priority queue
     * 
     * @param jsonRequest The check give to add to the queue
     * @throws Exception Any unhandled error
     */
    public void addCheckToPriorityQueue(JsonObject jsonRequest) throws Exception {
        // An unknown id gives NotFoundException. Otherwise the schedule DAO queues the check as a
        // priority run.
        CheckDTO check = checkDao.getCheckById(jsonRequest.getInt("id"));
        if (Objects.isNull(check))
            throw new NotFoundException("Check not found.");

        checkScheduleDao.addPrioritySchedule(check);
    }

    /**
     * Import a new local check config to the system (will auto-generate a new id)
     * 
     * @param jsonRequest The check json object
     * @throws Exception Any unhandled error
     */
    public void importCheck(JsonObject jsonRequest) throws Exception {
        // Recreates a check from the string produced by exportCheckById. Jackson rebuilds the
        // CheckDTO. The host and check group come from this request instead of the payload,
        // because export strips them. The check row and its attribute, domain, string, header and
        // address lists are then inserted, followed by web and Android journey steps.
        UserDTO user = sessionService.getCurrentUser();

        ObjectMapper jsonMapper = new ObjectMapper();
        // Unknown JSON properties are ignored, so a payload with extra fields still maps onto
        // CheckDTO.
        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // "check" is a JSON string holding the serialised DTO, not a nested object.
        CheckDTO check = jsonMapper.readValue(jsonRequest.getString("check"), CheckDTO.class);

        // Same hybridId parsing as createCheck. The other reference is set to null so only one
        // target remains.
        if (jsonRequest.getJsonObject("checkHost").getString("hybridId").startsWith("host-")) {
            int checkHostId = Integer.valueOf(jsonRequest.getJsonObject("checkHost").getString("hybridId").substring(5));
            check.setCheckHost(checkHostDao.getById(checkHostId));
            check.setHostGroup(null);
            if (Objects.isNull(check.getCheckHost()))
                throw new InputValidationException("Check Host given was not found.");
        }
        else {
            int hostGroupId = Integer.valueOf(jsonRequest.getJsonObject("checkHost").getString("hybridId").substring(6));
            check.setHostGroup(hostGroupDao.getById(hostGroupId));
            check.setCheckHost(null);
            if (Objects.isNull(check.getHostGroup()))
                throw new InputValidationException("Host Group given was not found.");
        }

        // This is the only value on included that is not a full object
        check.setCheckGroup(checkGroupDao.getCheckGroupById(jsonRequest.getJsonObject("checkGroup").getInt("id")));
        // Import stamps the importing user and the current time. lastScheduledTime at epoch 0 is
        // the same starting value that createCheck gives new checks.
        check.setLastUpdateUserId(user.getId());
        check.setLastUpdateTime(new Date());
        check.setLastScheduledTime(new Date(0));

        // A missing check group is rejected here, before anything is inserted.
        if ((Objects.isNull(check.getCheckHost()) && Objects.isNull(check.getHostGroup())) || Objects.isNull(check.getCheckGroup()))
            throw new InputValidationException("Check Host or App Group given is not valid.");

        // The child inserts below read check.getId() from this same DTO.
        checkDao.createCheck(check);

        // Set any attribute values and monitor domains
        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());
        // Monitor domains, strings, headers and addresses are inserted straight from the imported
        // lists, without the clear step that setCheckAttributes uses.
        checkDao.setMonitorDomains(check);
        checkDao.setCheckStrings(check);
        checkDao.addCheckRequestHeaders(check.getRequestHeaders(), check.getId());
        checkDao.setCheckExpectedAddresses(check.getExpectedAddresses(), check.getId());

        // Reset all steps and sub-objects for saving
        check.getWebJourneySteps().forEach(step -> {
            // Nested ids are set to null so the DAO treats page checks, expected objects, network
            // requests and console messages as new rows.
            step.getPageChecks().forEach(pageCheck -> {
                pageCheck.setId(null);
                if (Objects.nonNull(pageCheck.getExpectedPageObject()))
                    pageCheck.getExpectedPageObject().setId(null);
                if (Objects.nonNull(pageCheck.getNetworkRequest()))
                    pageCheck.getNetworkRequest().setId(null);
                if (Objects.nonNull(pageCheck.getConsoleMessage()))
                    pageCheck.getConsoleMessage().setId(null);
            });
            // Interactions and their target objects are reset the same way.
            step.getWebPageInteractions().forEach(interaction -> {
                interaction.setId(null);
                if (Objects.nonNull(interaction.getInteractionObject()))
                    interaction.getInteractionObject().setId(null);
            });
            // Suppressions and their nested network requests and console messages lose their ids
            // too.
            step.getSuppressions().forEach(suppression -> {
                suppression.setId(null);
                if (Objects.nonNull(suppression.getNetworkRequest()))
                    suppression.getNetworkRequest().setId(null);
                if (Objects.nonNull(suppression.getConsoleMessage()))
                    suppression.getConsoleMessage().setId(null);
            });
        });

        // Each web step is inserted first, then its checks and suppressions, then its interactions
        // are cleared by the new step id and written.
        for (WebJourneyStepDTO webJourneyStep : check.getWebJourneySteps()) {
            webJourneyStepsDao.createWebJourneyStep(webJourneyStep, check);
            webJourneyStepsDao.setWebJourneyStepPageChecks(webJourneyStep.getPageChecks(), webJourneyStep, false);
            webJourneyStepsDao.setWebJourneyStepSuppressions(webJourneyStep.getSuppressions(), webJourneyStep, false);
            // This runs after createWebJourneyStep, because it keys on the step's id.
            webJourneyStepsDao.clearWebJourneyPageInteractions(webJourneyStep.getId());
            webJourneyStepsDao.setWebJourneyPageInteractions(webJourneyStep.getWebPageInteractions(), webJourneyStep, false);
        }

        // Reset all steps and sub-objects for saving
        check.getAndroidJourneySteps().forEach(step -> {
            // Android step checks and their expected objects lose their ids so they are inserted
            // as new rows.
            step.getStepChecks().forEach(stepCheck -> {
                stepCheck.setId(null);
                if (Objects.nonNull(stepCheck.getExpectedPageObject()))
                    stepCheck.getExpectedPageObject().setId(null);
            });
            step.getInteractions().forEach(interaction -> {
                interaction.setId(null);
                if (Objects.nonNull(interaction.getInteractionObject()))
                    interaction.getInteractionObject().setId(null);
            });
        });

        // Android steps go to createStep with their checks and interactions already free of ids.
        for (AndroidJourneyStepDTO step : check.getAndroidJourneySteps()) {
            androidJourneyStepsDao.createStep(step, check);
        }
    }

    /**
     * Gets and exports a check configuration by the selected check id
     * 
     * @param id The check id to export
     * @return The check config in JSON string format
     * @throws Exception Any unhandled error
     */
    public String exportCheckById(Integer id) throws Exception {
        // Produces a self-contained JSON string for importCheck. Journey steps are loaded for the
        // check's type, database ids and environment-specific references (group, host, update
        // user, runtime counters) are set to null, and common steps are inlined as custom ones.
        // Jackson with NON_NULL inclusion then leaves all nulled fields out.
        CheckDTO check = checkDao.getCheckById(id);
        if (Objects.isNull(check))
            throw new InputValidationException("Check not found.");

        // Load web journey steps if web journey check
        if (check.getCheckType().equals(CheckType.WEB_JOURNEY))
            check.setWebJourneySteps(webJourneyStepsDao.getWebJourneyStepsByCheckId(check));

        // Load android journey steps if android journey check
        if (check.getCheckType().equals(CheckType.ANDROID_JOURNEY))
            check.setAndroidJourneySteps(androidJourneyStepsDao.getStepsByCheck(check));

        // Reset any IDs and un-needed data
        check.setId(null);
        // The check group and host are dropped because importCheck takes them from its own
        // request.
        check.setCheckGroup(null);
        check.setCheckHost(null);
        check.setCorrelationId(null);
        check.setLastUpdateUserId(null);
        check.setLastUpdateUserName(null);
        check.setLastCheckTimestamp(null);
        check.setCurrentFailureCount(null);
        // Runtime state such as failure count and last check and schedule times is cleared, so an
        // import does not inherit it.
        check.setLastScheduledTime(null);

        // Set all common step attributes as local step attributes, null object
        check.getWebJourneySteps().stream().filter(step -> step.isCommonStep()).forEach(step -> {
            // Inlining happens before the id reset below, so the copied page checks, suppressions
            // and interactions lose their ids as well. Example: a step referencing common step
            // "Login" is exported with name "Login", that step's wait and load times and its
            // lists, and no commonStep.
            step.getCommonStep().setStep(step.getStep());
            step.setName(step.getCommonStep().getName());
            step.setDescription(step.getCommonStep().getDescription());
            step.setWaitTime(step.getCommonStep().getWaitTime());
            step.setWarningPageLoadTime(step.getCommonStep().getWarningPageLoadTime());
            step.setAlertPageLoadTime(step.getCommonStep().getAlertPageLoadTime());
            step.setPageChecks(step.getCommonStep().getPageChecks());
            step.setSuppressions(step.getCommonStep().getSuppressions());
            step.setWebPageInteractions(step.getCommonStep().getWebPageInteractions());
            // Once commonStep is null the step is serialised as a custom step, and importCheck
            // recreates it that way.
            step.setCommonStep(null);
        });

        // Reset steps and sub-objects IDs
        check.getWebJourneySteps().forEach(step -> {
            // Ids of nested objects are cleared for every web step, inlined or not.
            step.getPageChecks().forEach(pageCheck -> {
                pageCheck.setId(null);
                if (Objects.nonNull(pageCheck.getExpectedPageObject()))
                    pageCheck.getExpectedPageObject().setId(null);
                if (Objects.nonNull(pageCheck.getNetworkRequest()))
                    pageCheck.getNetworkRequest().setId(null);
                if (Objects.nonNull(pageCheck.getConsoleMessage()))
                    pageCheck.getConsoleMessage().setId(null);
            });
            step.getWebPageInteractions().forEach(interaction -> {
                interaction.setId(null);
                if (Objects.nonNull(interaction.getInteractionObject()))
                    interaction.getInteractionObject().setId(null);
            });
            step.getSuppressions().forEach(suppression -> {
                suppression.setId(null);
                if (Objects.nonNull(suppression.getNetworkRequest()))
                    suppression.getNetworkRequest().setId(null);
                if (Objects.nonNull(suppression.getConsoleMessage()))
                    suppression.getConsoleMessage().setId(null);
            });
        });
        // Domain ids are cleared too, so the payload names domains only by value.
        check.getDomainsToMonitor().forEach(domain -> {
            domain.setId(null);
        });
        // Web step ids are cleared last, after the nested reset that iterates the same steps.
        check.getWebJourneySteps().forEach(step -> {
            step.setId(null);
        });

        ObjectMapper jsonMapper = new ObjectMapper();
        // NON_NULL leaves every nulled field out of the string, so the cleared ids and references
        // do not appear in the payload.
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        return jsonMapper.writeValueAsString(check);
    }

    /**
     * Converts a unique web journey step to a common step and replaces with same
     * 
     * @param jsonRequest The JSON request with the ID of the web journey step to convert
     * @throws Exception Any unhandled error
     */
    public void convertWebJourneyStepToCommon(JsonObject jsonRequest) throws Exception {
        // Turns a custom step into a reference to a new common copy of itself. An unknown id is
        // rejected before anything is created.
        WebJourneyStepDTO step = webJourneyStepsDao.getWebJourneyStepById(jsonRequest.getInt("id"), false);

        if (Objects.isNull(step)) {
            throw new InputValidationException("Web Journey Step requested not found");
        }

        // Set the info and save as a new step object
        WebJourneyStepDTO common = step.clone();
        // Example: a step named "Checkout" gives a common step described as "Copied from custom
        // step - Checkout".
        common.setDescription("Copied from custom step - " + common.getName());
        // The common step is created from the clone, leaving the original DTO for the update
        // below.
        webJourneyStepsDao.createCommonWebJourneyStep(common);

        // Set this step to now be the common step
        step.setCommonStep(common);
        // The original step now points at the new common step through commonStep.
        webJourneyStepsDao.updateWebJourneyStep(step);
    }

    /**
     * Converts a unique android journey step to a common step and replaces with same
     * 
     * @param jsonRequest The JSON request with the ID of the android journey step to convert
     * @throws Exception Any unhandled error
     */
    public void convertAndroidJourneyStepToCommon(JsonObject jsonRequest) throws Exception {
        // Android counterpart of convertWebJourneyStepToCommon. A step that is already a reference
        // is refused with the same "not found" error as a missing one.
        AndroidJourneyStepDTO step = androidJourneyStepsDao.getStepById(jsonRequest.getInt("id"), false);

        if (Objects.isNull(step) || step.isCommonStep()) {
            throw new InputValidationException("Android Journey Step requested not found");
        }

        // Set the info and save as a new step object
        AndroidJourneyStepDTO common = step.clone();
        // Same description pattern: a step named "Login" yields "Copied from custom step - Login".
        common.setDescription("Copied from custom step - " + common.getName());
        androidJourneyStepsDao.createCommonStep(common);

        // Set this step to now be the common step
        step.setCommonStep(common);
        // The step's own checks and interactions are emptied on the DTO before updateStep, so the
        // saved step keeps only the reference.
        step.getStepChecks().clear();
        step.getInteractions().clear();
        androidJourneyStepsDao.updateStep(step);
    }

    /**
     * Builds the JSON array of page checks provided from the client config
     * 
     * @param jsonRequest The full JSON request from the client
     * @param action The action being done to the check (new creation, existing update, cloned/imported, etc)
     * @return The list of web journey step page checks
     * @throws InputValidationException Any error building the JSON from the request
     */
    private List<PageCheckDTO> getWebJourneyPageChecks(JsonObject jsonRequest, RequestAction action) throws InputValidationException {
        // Parses the pageChecks array into PageCheckDTOs in array order. A missing key gives an
        // empty list. The common fields are read for every entry, and each type then needs its own
        // sub-object under attributes, with InputValidationException thrown when it is missing.
        List<PageCheckDTO> pageChecks = new ArrayList<>();

        if (jsonRequest.containsKey("pageChecks")) {
            for (int i = 0; i < jsonRequest.getJsonArray("pageChecks").size(); i++) {
                JsonObject jsonPageCheck = jsonRequest.getJsonArray("pageChecks").getJsonObject(i);
                JsonObject jsonAttributes = jsonPageCheck.getJsonObject("attributes");
                // An unknown type string yields null from findByValue, which the test below
                // catches.
                PageCheckType type = PageCheckType.findByValue(jsonPageCheck.getString("type"));

                // The id is kept only for non-CREATE actions and when the entry's id is non-null.
                // On updates isNull is evaluated, so every entry must then carry an "id" key, null
                // for new checks.
                PageCheckDTO pageCheck = PageCheckDTO.builder()
                        .id(action != RequestAction.CREATE && !jsonPageCheck.isNull("id") ? jsonPageCheck.getInt("id") : null)
                        .description(jsonPageCheck.getString("description"))
                        .type(type)
                        .warningOnly(jsonPageCheck.getBoolean("warningOnly")).build();

                // Checked before the switch, since switching on a null enum would throw
                // NullPointerException instead of this clearer error.
                if (Objects.isNull(type))
                    throw new InputValidationException("Page Check Type " + jsonPageCheck.getString("type") + " is not a valid value.");

                switch(type) {
                    case TEXT_ON_PAGE:
                        if (jsonAttributes.containsKey("expectedObject")) {
                            JsonObject jsonExpectedObject = jsonAttributes.getJsonObject("expectedObject");

                            // searchText and state are required, while elementType is optional.
                            pageCheck.setExpectedPageObject(ExpectedObjectDTO.builder()
                                .searchString(jsonExpectedObject.getString("searchText"))
                                .elementType(jsonExpectedObject.getString("elementType", null))
                                .state(State.findByValue(jsonExpectedObject.getString("state"))).build());
                        }
                        else
                            throw new InputValidationException("TEXT_ON_PAGE check selected, but no expectedObject found in request.");
                        break;
                    case OBJECT_ON_PAGE:
                        if (jsonAttributes.containsKey("expectedObject")) {
                            JsonObject jsonExpectedObject = jsonAttributes.getJsonObject("expectedObject");

                            // Every locator field is optional, so any combination of xpath,
                            // element id or name, attribute filters and content may be stored.
                            pageCheck.setExpectedPageObject(ExpectedObjectDTO.builder()
                                .state(State.findByValue(jsonExpectedObject.getString("state")))
                                .xpath(jsonExpectedObject.getString("xpath", null))
                                .elementId(jsonExpectedObject.getString("elementId", null))
                                .elementName(jsonExpectedObject.getString("elementName", null))
                                .attributeName(jsonExpectedObject.getString("attributeName", null))
                                .attributeValue(jsonExpectedObject.getString("attributeValue", null))
                                .content(jsonExpectedObject.getString("content", null)).build());
                        }
                        else
                            throw new InputValidationException("OBJECT_ON_PAGE check selected, but no expectedObject found in request.");
                        break;
                    case CURRENT_URL:
                        if (jsonAttributes.containsKey("expectedObject")) {
                            JsonObject jsonExpectedObject = jsonAttributes.getJsonObject("expectedObject");

                            // The URL and its comparator are both required for a CURRENT_URL
                            // check.
                            pageCheck.setExpectedPageObject(ExpectedObjectDTO.builder()
                                .url(jsonExpectedObject.getString("url"))
                                .comparator(Comparator.findByValue(jsonExpectedObject.getString("urlComparator"))).build());
                        }
                        else
                            throw new InputValidationException("CURRENT_URL check selected, but no expectedObject found in request.");
                        break;
                    case NETWORK_CALL:
                        if (jsonAttributes.containsKey("networkRequest")) {
                            JsonObject jsonNetworkRequest = jsonAttributes.getJsonObject("networkRequest");

                            // The two timings and the response code must be present as keys but
                            // may be JSON null, in which case they stay null. The five
                            // status-class flags are required booleans.
                            pageCheck.setNetworkRequest(ExpectedNetworkRequestDTO.builder()
                                .url(jsonNetworkRequest.getString("networkCallUrl"))
                                .comparator(Comparator.findByValue(jsonNetworkRequest.getString("networkCallComparator")))
                                .warningResponseTime(!jsonNetworkRequest.isNull("warningResponseTime") ? jsonNetworkRequest.getInt("warningResponseTime") : null)
                                .alertResponseTime(!jsonNetworkRequest.isNull("alertResponseTime") ? jsonNetworkRequest.getInt("alertResponseTime") : null)
                                .expectedResponseCode(!jsonNetworkRequest.isNull("responseCode") ? jsonNetworkRequest.getInt("responseCode") : null)
                                .anyInfoResponse(jsonNetworkRequest.getBoolean("anyInfoResponse"))
                                .anySuccessResponse(jsonNetworkRequest.getBoolean("anySuccessResponse"))
                                .anyRedirectResponse(jsonNetworkRequest.getBoolean("anyRedirectResponse"))
                                .anyClientError(jsonNetworkRequest.getBoolean("anyClientError"))
                                .anyServerError(jsonNetworkRequest.getBoolean("anyServerError")).build());
                        }
                        else
                            throw new InputValidationException("NETWORK_CALL check selected, but no networkRequest object found in request.");
                        break;
                    case CONSOLE_MESSAGE:
                        if (jsonAttributes.containsKey("consoleLog")) {
                            JsonObject jsonConsoleLog = jsonAttributes.getJsonObject("consoleLog");

                            // The message, log level and comparator are all required strings,
                            // resolved through their findByValue lookups.
                            pageCheck.setConsoleMessage(ExpectedConsoleMessageDTO.builder()
                                .message(jsonConsoleLog.getString("consoleMessage"))
                                .logLevel(LogLevel.findByValue(jsonConsoleLog.getString("consoleLogLevel")))
                                .comparator(Comparator.findByValue(jsonConsoleLog.getString("consoleMessageComparator"))).build());
                        }
                        else
                            throw new InputValidationException("CONSOLE_MESSAGE check selected, but no consoleLog object found in request.");
                        break;
                }

                // Every entry that passes validation is added, so the output keeps the request's
                // order and count.
                pageChecks.add(pageCheck);
            }
        }

        return pageChecks;
    }

    /**
     * Builds the JSON array of page check suppressions provided from the client config
     * 
     * @param jsonRequest The full JSON request from the client
     * @param action The action being done to the suppressoion (new creation, existing update, cloned/imported, etc)
     * @return The list of web journey step suppressions
     * @throws InputValidationException Any error building the JSON from the rquest
     */
    private List<PageCheckSuppressionDTO> getWebJourneySuppressions(JsonObject jsonRequest, RequestAction action) throws InputValidationException {
        // Only NETWORK_CALL and CONSOLE_MESSAGE are valid suppression types, and any other type
        // value throws. Unlike page checks, the nested network-request and console-message ids are
        // also kept on updates.
        List<PageCheckSuppressionDTO> suppressions = new ArrayList<>();

        if (jsonRequest.containsKey("suppressions")) {
            for (int i = 0; i < jsonRequest.getJsonArray("suppressions").size(); i++) {
                JsonObject jsonSuppression = jsonRequest.getJsonArray("suppressions").getJsonObject(i);
                JsonObject jsonAttributes = jsonSuppression.getJsonObject("attributes");
                // Suppressions reuse the PageCheckType values rather than a separate enum.
                PageCheckType type = PageCheckType.findByValue(jsonSuppression.getString("type"));

                // The id follows the same rule as page checks: it is kept only when not creating,
                // and an "id" key must then be present.
                PageCheckSuppressionDTO suppression = PageCheckSuppressionDTO.builder()
                        .id(action != RequestAction.CREATE && !jsonSuppression.isNull("id") ? jsonSuppression.getInt("id") : null)
                        .description(jsonSuppression.getString("description"))
                        .type(type).build();

                switch(type) {
                    case NETWORK_CALL:
                        if (jsonAttributes.containsKey("networkRequest")) {
                            JsonObject jsonNetworkRequest = jsonAttributes.getJsonObject("networkRequest");

                            // Info, success and redirect flags are always false for a suppression.
                            // Only the client-error and server-error flags come from the request.
                            suppression.setNetworkRequest(ExpectedNetworkRequestDTO.builder()
                                .id(action != RequestAction.CREATE && !jsonNetworkRequest.isNull("id") ? jsonNetworkRequest.getInt("id") : null)
                                .url(jsonNetworkRequest.getString("networkCallUrl"))
                                .comparator(Comparator.findByValue(jsonNetworkRequest.getString("networkCallComparator")))
                                .expectedResponseCode(!jsonNetworkRequest.isNull("responseCode") ? jsonNetworkRequest.getInt("responseCode") : null)
                                .anyInfoResponse(false)
                                .anySuccessResponse(false)
                                .anyRedirectResponse(false)
                                .anyClientError(jsonNetworkRequest.getBoolean("anyClientError"))
                                .anyServerError(jsonNetworkRequest.getBoolean("anyServerError")).build());
                        }
                        else
                            throw new InputValidationException("NETWORK_CALL check selected, but no networkRequest object found in request.");
                        break;
                    case CONSOLE_MESSAGE:
                        if (jsonAttributes.containsKey("consoleLog")) {
                            JsonObject jsonConsoleLog = jsonAttributes.getJsonObject("consoleLog");

                            // The console message's own id is kept on updates, so the stored
                            // console-message row can be matched.
                            suppression.setConsoleMessage(ExpectedConsoleMessageDTO.builder()
                                .id(action != RequestAction.CREATE && !jsonConsoleLog.isNull("id") ? jsonConsoleLog.getInt("id") : null)
                                .message(jsonConsoleLog.getString("consoleMessage"))
                                .logLevel(LogLevel.findByValue(jsonConsoleLog.getString("consoleLogLevel")))
                                .comparator(Comparator.findByValue(jsonConsoleLog.getString("consoleMessageComparator"))).build());
                        }
                        else
                            throw new InputValidationException("CONSOLE_MESSAGE check selected, but no consoleLog object found in request.");
                        break;
                    // Any type other than the two handled here is rejected with the raw type
                    // string in the message.
                    default:
                        throw new InputValidationException("Suppression Type " + jsonSuppression.getString("type") + " is not a valid value.");
                }

                suppressions.add(suppression);
            }
        }

        return suppressions;
    }

    /**
     * Builds the JSON array of web journey step page interactions provided from the client config
     * 
     * @param jsonRequest The full JSON request from the client
     * @param existingInteractions The list of existing interactions from an update (used for password references)
     * @return The list of web journey step page interactions
     * @throws Exception Any error building the JSON from the request
     */
    private List<WebPageInteractionDTO> getWebJourneyPageInteractions(JsonObject jsonRequest, List<WebPageInteractionDTO> existingInteractions) throws Exception {
        // Parses pageInteractions and numbers each one by its 0-based array position as sequence.
        // The fields read depend on the action, and an action with no case here adds nothing. No
        // interaction id is set, which fits updateWebJourneyStep clearing and rewriting
        // interactions.
        List<WebPageInteractionDTO> interactions = new ArrayList<>();

        // The key must exist. JSON null gives an empty list.
        if (!jsonRequest.isNull("pageInteractions")) {
            // Example: three interactions get sequence 0, 1 and 2 in request order.
            for (int sequence = 0; sequence < jsonRequest.getJsonArray("pageInteractions").size(); sequence++) {
                JsonObject jsonPageInteraction = jsonRequest.getJsonArray("pageInteractions").getJsonObject(sequence);
                JsonObject jsonAttributes = jsonPageInteraction.getJsonObject("attributes");

                ExpectedObjectDTO interactionObject = null;
                String inputPassword = null;

                WebPageInteraction action = WebPageInteraction.findByValue(jsonPageInteraction.getString("action"));
                switch(action) {
                    case CLICK:
                    case DOUBLE_CLICK:
                    case SCROLL_TO_ELEMENT:
                    case RIGHT_CLICK:
                        // Click-style actions share one locator object of search text, element
                        // type and xpath. Each JSON-null value becomes null, but each key must be
                        // present.
                        interactions.add(WebPageInteractionDTO.builder().action(action)
                            .description(jsonPageInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonPageInteraction.getBoolean("alwaysRequired"))
                            .interactionObject(ExpectedObjectDTO.builder()
                                .searchString(jsonAttributes.isNull("clickSearchText") ? null : jsonAttributes.getString("clickSearchText"))
                                .elementType(jsonAttributes.isNull("clickElementType") ? null : jsonAttributes.getString("clickElementType"))
                                .xpath(jsonAttributes.isNull("clickXpath") ? null : jsonAttributes.getString("clickXpath")).build()).build());
                        break;
                    case TEXT_INPUT:
                        // Text input needs inputText. The target may be located by xpath, element
                        // id or element name.
                        interactions.add(WebPageInteractionDTO.builder().action(action)
                            .description(jsonPageInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonPageInteraction.getBoolean("alwaysRequired"))
                            .inputText(jsonAttributes.getString("inputText"))
                            .interactionObject(ExpectedObjectDTO.builder()
                                .xpath(jsonAttributes.isNull("inputXpath") ? null : jsonAttributes.getString("inputXpath"))
                                .elementId(jsonAttributes.isNull("inputElementId") ? null : jsonAttributes.getString("inputElementId"))
                                .elementName(jsonAttributes.isNull("inputElementName") ? null : jsonAttributes.getString("inputElementName")).build()).build());
                        break;
                    case PASSWORD_INPUT:
                        // The placeholder is the value the ...ToJson helpers send instead of a
                        // real password. When it comes back unchanged, the stored value of the
                        // existing interaction with the same id is reused. With no match,
                        // inputPassword stays null.
                        if (jsonAttributes.getString("inputPassword").equals("LookingForSomething?=)")) {
                            // Matching needs the entry's "id". getInt throws if it is absent, so
                            // placeholder entries must carry their id.
                            Optional<WebPageInteractionDTO> existingInteraction = existingInteractions.stream().filter(interaction -> interaction.getId().equals(jsonPageInteraction.getInt("id"))).findFirst();
                            if (existingInteraction.isPresent())
                                inputPassword = existingInteraction.get().getInputPassword();
                        }
                        else {
                            // Any other text is a new password. It is passed through
                            // GenericFunctions.maskString with the configured check secret key
                            // before storing.
                            inputPassword = GenericFunctions.maskString(jsonAttributes.getString("inputPassword"), ApplicationConfiguration.getCheckSecretKey());
                        }
                        interactions.add(WebPageInteractionDTO.builder().action(action)
                            .description(jsonPageInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonPageInteraction.getBoolean("alwaysRequired"))
                            .inputPassword(inputPassword)
                            .interactionObject(ExpectedObjectDTO.builder()
                                .xpath(jsonAttributes.isNull("inputXpath") ? null : jsonAttributes.getString("inputXpath"))
                                .elementId(jsonAttributes.isNull("inputElementId") ? null : jsonAttributes.getString("inputElementId"))
                                .elementName(jsonAttributes.isNull("inputElementName") ? null : jsonAttributes.getString("inputElementName")).build()).build());
                        break;
                    case CHANGE_WINDOW_BY_INDEX:
                        // Window switching by index requires an integer windowId.
                        interactions.add(WebPageInteractionDTO.builder().action(action)
                            .description(jsonPageInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonPageInteraction.getBoolean("alwaysRequired"))
                            .windowId(jsonAttributes.getInt("windowId")).build());
                        break;
                    case CHANGE_WINDOW_BY_TITLE:
                        interactions.add(WebPageInteractionDTO.builder().action(action)
                            .description(jsonPageInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonPageInteraction.getBoolean("alwaysRequired"))
                            .windowTitle(jsonAttributes.getString("windowTitle")).build());
                        break;
                    case NAVIGATE_URL:
                        interactions.add(WebPageInteractionDTO.builder().action(action)
                            .description(jsonPageInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonPageInteraction.getBoolean("alwaysRequired"))
                            .url(jsonAttributes.getString("url")).build());
                        break;
                    case WAIT:
                        // The wait time is read as a long from a JSON number.
                        interactions.add(WebPageInteractionDTO.builder().action(action)
                            .description(jsonPageInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonPageInteraction.getBoolean("alwaysRequired"))
                            .waitTime(jsonAttributes.getJsonNumber("waitTime").longValue()).build());
                        break;
                    case REFRESH_PAGE:
                    case CLOSE_WINDOW:
                    case SCREENSHOT:
                    case SAVE_DOM:
                        interactions.add(WebPageInteractionDTO.builder().action(action)
                            .description(jsonPageInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonPageInteraction.getBoolean("alwaysRequired")).build());
                        break;
                    case CHANGE_FRAME_BY_INDEX:
                        interactions.add(WebPageInteractionDTO.builder().action(action)
                            .description(jsonPageInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonPageInteraction.getBoolean("alwaysRequired"))
                            .iframeId(jsonAttributes.getInt("iframeId")).build());
                        break;
                    case CHANGE_FRAME_BY_XPATH:
                        interactions.add(WebPageInteractionDTO.builder().action(action)
                            .description(jsonPageInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonPageInteraction.getBoolean("alwaysRequired"))
                            .iframeXpath(jsonAttributes.getString("iframeXpath")).build());
                        break;
                    case SELECT_OPTION:
                        // Select options may be chosen by index, name or value, each optional. The
                        // select element is located by id or xpath.
                        interactions.add(WebPageInteractionDTO.builder().action(action)
                            .description(jsonPageInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonPageInteraction.getBoolean("alwaysRequired"))
                            .selectOptionIndex(jsonAttributes.isNull("selectOptionIndex") ? null : jsonAttributes.getInt("selectOptionIndex"))
                            .selectOptionName(jsonAttributes.isNull("selectOptionName") ? null : jsonAttributes.getString("selectOptionName"))
                            .selectOptionValue(jsonAttributes.isNull("selectOptionValue") ? null : jsonAttributes.getString("selectOptionValue"))
                            .interactionObject(ExpectedObjectDTO.builder()
                                .elementId(jsonAttributes.isNull("selectInputId") ? null : jsonAttributes.getString("selectInputId"))
                                .xpath(jsonAttributes.isNull("selectInputXpath") ? null : jsonAttributes.getString("selectInputXpath")).build()).build());
                        break;
                    case RUN_JAVASCRIPT:
                        // RUN_JAVASCRIPT stores the script text as given.
                        interactions.add(WebPageInteractionDTO.builder().action(action)
                            .description(jsonPageInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonPageInteraction.getBoolean("alwaysRequired"))
                            .javascript(jsonAttributes.getString("javascript")).build());
                        break;
                }
            }
        }

        return interactions;
    }

    /**
     * Builds the JSON array of Android Journey step checks from the client
     * 
     * @param jsonRequest The full JSON request from the client containing all android journey steps
     * @param action The action being performed on the checks (create/update/clone/import)
     * @return The list of applicable Android Journey step checks
     * @throws InputValidationException Any error building the JSON from the request
     */
    private List<AndroidStepCheckDTO> getAndroidJourneyStepChecks(JsonObject jsonRequest, RequestAction action) throws InputValidationException {
        // Same shape as getWebJourneyPageChecks with Android check types. An unknown type throws,
        // and a type with no case here is stored without an expected object.
        List<AndroidStepCheckDTO> checks = new ArrayList<>();

        if (jsonRequest.containsKey("stepChecks")) {
            for (int i = 0; i < jsonRequest.getJsonArray("stepChecks").size(); i++) {
                JsonObject jsonStepCheck = jsonRequest.getJsonArray("stepChecks").getJsonObject(i);
                JsonObject jsonAttributes = jsonStepCheck.getJsonObject("attributes");
                AndroidCheckType type = AndroidCheckType.findByValue(jsonStepCheck.getString("type"));

                // The same id rule as web page checks applies: the id is kept only on non-CREATE
                // actions and requires an "id" key.
                AndroidStepCheckDTO stepCheck = AndroidStepCheckDTO.builder()
                        .id(action != RequestAction.CREATE && !jsonStepCheck.isNull("id") ? jsonStepCheck.getInt("id") : null)
                        .description(jsonStepCheck.getString("description"))
                        .type(type)
                        .warningOnly(jsonStepCheck.getBoolean("warningOnly")).build();

                // The null test must stay before the switch, which would otherwise throw
                // NullPointerException.
                if (Objects.isNull(type))
                    throw new InputValidationException("Page Check Type " + jsonStepCheck.getString("type") + " is not a valid value.");

                switch(type) {
                    case CHECK_FOR_ELEMENT:
                        if (jsonAttributes.containsKey("expectedObject")) {
                            JsonObject jsonExpectedObject = jsonAttributes.getJsonObject("expectedObject");

                            // componentType falls back to the componentName key. For example,
                            // {"componentName":"Button"} with no componentType stores
                            // componentType "Button".
                            stepCheck.setExpectedPageObject(ExpectedObjectDTO.builder()
                                .state(State.findByValue(jsonExpectedObject.getString("state")))
                                .xpath(jsonExpectedObject.getString("xpath", null))
                                .componentId(jsonExpectedObject.getString("componentId", null))
                                .componentType(jsonExpectedObject.getString("componentType", jsonExpectedObject.getString("componentName", null)))
                                .attributeName(jsonExpectedObject.getString("attributeName", null))
                                .attributeValue(jsonExpectedObject.getString("attributeValue", null)).build());
                        }
                        else
                            throw new InputValidationException("CHECK_FOR_ELEMENT check selected, but no expectedObject found in request.");
                        break;
                    case CHECK_FOR_TEXT:
                        if (jsonAttributes.containsKey("expectedObject")) {
                            JsonObject jsonExpectedObject = jsonAttributes.getJsonObject("expectedObject");

                            // Text checks need searchText and state.
                            stepCheck.setExpectedPageObject(ExpectedObjectDTO.builder()
                                .searchString(jsonExpectedObject.getString("searchText"))
                                .state(State.findByValue(jsonExpectedObject.getString("state"))).build());
                        }
                        else
                            throw new InputValidationException("CHECK_FOR_TEXT check selected, but no expectedObject found in request.");
                        break;
                }

                checks.add(stepCheck);
            }
        }

        return checks;
    }

    /**
     * Builds the android journey step interaction DTOs from the client request
     * 
     * @param jsonRequest The full JSON request from the client
     * @param existingInteractions The list of existing interactions (used for password updates)
     * @return The list of step interactions
     * @throws Exception Any error getting the attribute types set
     */
    private List<AndroidStepInteractionDTO> getAndroidJourneyStepInteractions(JsonObject jsonRequest, List<AndroidStepInteractionDTO> existingInteractions) throws Exception {
        // Parses stepInteractions with 0-based sequence numbers. The key is required, and JSON
        // null gives an empty list. Unlike the web parser, each entry keeps the id the client
        // sends, or null when the id is JSON null, because updateAndroidJourneyStep diffs
        // interactions by id. An unknown action throws InputValidationException.
        List<AndroidStepInteractionDTO> interactions = new ArrayList<>();

        // Example: two interactions in the request get sequence 0 and 1.
        if (!jsonRequest.isNull("stepInteractions")) {
            for (int sequence = 0; sequence < jsonRequest.getJsonArray("stepInteractions").size(); sequence++) {
                JsonObject jsonStepInteraction = jsonRequest.getJsonArray("stepInteractions").getJsonObject(sequence);
                JsonObject jsonAttributes = jsonStepInteraction.getJsonObject("attributes");

                ExpectedObjectDTO interactionObject = null;
                String inputPassword = null;

                // Rejected here rather than by the switch, which cannot handle null.
                AndroidStepInteraction action = AndroidStepInteraction.findByValue(jsonStepInteraction.getString("action"));
                if (Objects.isNull(action)) {
                    throw new InputValidationException("Given step interaction type of %s is not valid.", jsonStepInteraction.getString("action"));
                }
                switch(action) {
                    case CLICK:
                    case SCROLL_TO_ELEMENT:
                        // Each entry must carry an "id" key, because isNull throws for an absent
                        // one.
                        interactions.add(AndroidStepInteractionDTO.builder()
                            .id(jsonStepInteraction.isNull("id") ? null : jsonStepInteraction.getInt("id"))
                            .action(action)
                            .description(jsonStepInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonStepInteraction.getBoolean("alwaysRequired"))
                            .interactionObject(ExpectedObjectDTO.builder()
                                .searchString(jsonAttributes.getString("clickSearchText", null))
                                .componentId(jsonAttributes.getString("clickId", null))
                                .xpath(jsonAttributes.getString("clickXpath", null)).build()).build());
                        break;
                    case TEXT_INPUT:
                        // Text input locates its field through the clickId and clickXpath keys,
                        // the same keys that click uses.
                        interactions.add(AndroidStepInteractionDTO.builder()
                            .id(jsonStepInteraction.isNull("id") ? null : jsonStepInteraction.getInt("id"))
                            .action(action)
                            .description(jsonStepInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonStepInteraction.getBoolean("alwaysRequired"))
                            .inputText(jsonAttributes.getString("inputText"))
                            .interactionObject(ExpectedObjectDTO.builder()
                            .componentId(jsonAttributes.getString("clickId", null))
                            .xpath(jsonAttributes.getString("clickXpath", null)).build()).build());
                        break;
                    case PASSWORD_INPUT:
                        // Same placeholder handling as the web parser. An unmatched id leaves the
                        // password null, and new text is masked with the check secret key.
                        if (jsonAttributes.getString("inputPassword").equals("LookingForSomething?=)")) {
                            Optional<AndroidStepInteractionDTO> existingInteraction = existingInteractions.stream().filter(interaction -> interaction.getId().equals(jsonStepInteraction.getInt("id"))).findFirst();
                            if (existingInteraction.isPresent())
                                inputPassword = existingInteraction.get().getInputPassword();
                        }
                        else {
                            inputPassword = GenericFunctions.maskString(jsonAttributes.getString("inputPassword"), ApplicationConfiguration.getCheckSecretKey());
                        }
                        interactions.add(AndroidStepInteractionDTO.builder()
                            .id(jsonStepInteraction.isNull("id") ? null : jsonStepInteraction.getInt("id"))
                            .action(action)
                            .description(jsonStepInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonStepInteraction.getBoolean("alwaysRequired"))
                            .inputPassword(inputPassword)
                            .interactionObject(ExpectedObjectDTO.builder()
                                .componentId(jsonAttributes.getString("clickId", null))
                                .xpath(jsonAttributes.getString("clickXpath", null)).build()).build());
                        break;
                    case WAIT:
                        // The wait time is a long read from a JSON number.
                        interactions.add(AndroidStepInteractionDTO.builder()
                            .id(jsonStepInteraction.isNull("id") ? null : jsonStepInteraction.getInt("id"))
                            .action(action)
                            .description(jsonStepInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonStepInteraction.getBoolean("alwaysRequired"))
                            .waitTime(jsonAttributes.getJsonNumber("waitTime").longValue()).build());
                        break;
                    case SCREENSHOT:
                    case SAVE_PAGE_SOURCE:
                        interactions.add(AndroidStepInteractionDTO.builder()
                            .id(jsonStepInteraction.isNull("id") ? null : jsonStepInteraction.getInt("id"))
                            .action(action)
                            .description(jsonStepInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonStepInteraction.getBoolean("alwaysRequired")).build());
                        break;
                    case ROTATE:
                        // Rotation and swipe direction use Enum.valueOf, so the value must be the
                        // exact constant name, which is what androidJourneyStepInteractionsToJson
                        // writes with name(). Anything else throws IllegalArgumentException.
                        interactions.add(AndroidStepInteractionDTO.builder()
                            .id(jsonStepInteraction.isNull("id") ? null : jsonStepInteraction.getInt("id"))
                            .action(action)
                            .description(jsonStepInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonStepInteraction.getBoolean("alwaysRequired"))
                            .screenRotation(AndroidScreenRotation.valueOf(jsonAttributes.getString("rotateOrientation"))).build());
                        break;
                    case SWIPE:
                        // swipeLength is required, while the start location and target locators
                        // are optional.
                        interactions.add(AndroidStepInteractionDTO.builder()
                            .id(jsonStepInteraction.isNull("id") ? null : jsonStepInteraction.getInt("id"))
                            .action(action)
                            .description(jsonStepInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonStepInteraction.getBoolean("alwaysRequired"))
                            .swipeDirection(SwipeDirection.valueOf(jsonAttributes.getString("swipeDirection")))
                            .swipeLength(jsonAttributes.getInt("swipeLength"))
                            .swipeStartLocation(jsonAttributes.getString("swipeStartLocation", null))
                            .interactionObject(ExpectedObjectDTO.builder()
                                .componentId(jsonAttributes.getString("clickId", null))
                                .xpath(jsonAttributes.getString("clickXpath", null)).build()).build());
                        break;
                    case SELECT_SPINNER_VALUE:
                        // Spinners can be located by text, id or xpath, and the option can be
                        // chosen by index or by text.
                        interactions.add(AndroidStepInteractionDTO.builder()
                            .id(jsonStepInteraction.isNull("id") ? null : jsonStepInteraction.getInt("id"))
                            .action(action)
                            .description(jsonStepInteraction.getString("description")).sequence(sequence)
                            .alwaysRequired(jsonStepInteraction.getBoolean("alwaysRequired"))
                            .interactionObject(ExpectedObjectDTO.builder()
                                .searchString(jsonAttributes.getString("clickSearchText", null))
                                .componentId(jsonAttributes.getString("clickId", null))
                                .xpath(jsonAttributes.getString("clickXpath", null)).build())
                            .spinnerOptionIndex(jsonAttributes.isNull("spinnerOptionIndex") ? null : jsonAttributes.getInt("spinnerOptionIndex"))
                            .spinnerOptionText(jsonAttributes.getString("spinnerOptionText", null)).build());
                        break;
                }

            }
        }

        return interactions;
    }

    /**
     * Builds the JSON array of page checks from the DTO case
     * 
     * @param step The web journey step to extract
     * @return The JSON array of page checks
     */
    private JsonArray webJourneyPageChecksToJson(WebJourneyStepDTO step) {
        // Renders each page check with id, description, type value and warningOnly, plus an
        // attributes object whose keys the page-check parser reads back. A type whose sub-object
        // is null gets empty attributes instead of failing. Ids of nested objects are not
        // included.
        JsonArrayBuilder jsonPageChecks = jsonFactory.createArrayBuilder();

        step.getPageChecks().forEach(pageCheck -> {
            // Page check ids must be non-null because intValue unboxes them.
            JsonObjectBuilder jsonPageCheck = jsonFactory.createObjectBuilder()
                .add("id", pageCheck.getId().intValue())
                .add("description", pageCheck.getDescription())
                .add("type", pageCheck.getType().getValue())
                .add("warningOnly", pageCheck.getWarningOnly().booleanValue());

            JsonObjectBuilder jsonAttributes = jsonFactory.createObjectBuilder();

            // Each branch writes the sub-object that getWebJourneyPageChecks expects for that
            // type.
            switch (pageCheck.getType()) {
                case TEXT_ON_PAGE:
                    if (Objects.nonNull(pageCheck.getExpectedPageObject())) {
                        jsonAttributes.add("expectedObject", jsonFactory.createObjectBuilder()
                            .add("searchText", pageCheck.getExpectedPageObject().getSearchString())
                            .addAll(JsonHelper.nullString("elementType", pageCheck.getExpectedPageObject().getElementType()))
                            .add("state", pageCheck.getExpectedPageObject().getState().getValue()));
                    }
                    break;
                case OBJECT_ON_PAGE:
                    if (Objects.nonNull(pageCheck.getExpectedPageObject())) {
                        jsonAttributes.add("expectedObject", jsonFactory.createObjectBuilder()
                            .addAll(JsonHelper.nullString("xpath", pageCheck.getExpectedPageObject().getXpath()))
                            .addAll(JsonHelper.nullString("elementId", pageCheck.getExpectedPageObject().getElementId()))
                            .addAll(JsonHelper.nullString("elementName", pageCheck.getExpectedPageObject().getElementName()))
                            .addAll(JsonHelper.nullString("state", pageCheck.getExpectedPageObject().getState().getValue()))
                            .addAll(JsonHelper.nullString("attributeName", pageCheck.getExpectedPageObject().getAttributeName()))
                            .addAll(JsonHelper.nullString("attributeValue", pageCheck.getExpectedPageObject().getAttributeValue()))
                            .addAll(JsonHelper.nullString("content", pageCheck.getExpectedPageObject().getContent())));
                    }
                    break;
                case CURRENT_URL:
                    if (Objects.nonNull(pageCheck.getExpectedPageObject())) {
                        jsonAttributes.add("expectedObject", jsonFactory.createObjectBuilder()
                            .add("url", pageCheck.getExpectedPageObject().getUrl())
                            .add("urlComparator", pageCheck.getExpectedPageObject().getComparator().getValue()));
                    }
                    break;
                case NETWORK_CALL:
                    if (Objects.nonNull(pageCheck.getNetworkRequest())) {
                        // The optional timings and response code go through JsonHelper.nullInt,
                        // while the five status flags must be non-null to unbox.
                        JsonObjectBuilder jsonNetworkRequest = jsonFactory.createObjectBuilder()
                            .add("networkCallUrl", pageCheck.getNetworkRequest().getUrl())
                            .add("networkCallComparator", pageCheck.getNetworkRequest().getComparator().getValue())
                            .add("anyInfoResponse", pageCheck.getNetworkRequest().getAnyInfoResponse().booleanValue())
                            .add("anySuccessResponse", pageCheck.getNetworkRequest().getAnySuccessResponse().booleanValue())
                            .add("anyRedirectResponse", pageCheck.getNetworkRequest().getAnyRedirectResponse().booleanValue())
                            .add("anyClientError", pageCheck.getNetworkRequest().getAnyClientError().booleanValue())
                            .add("anyServerError", pageCheck.getNetworkRequest().getAnyServerError().booleanValue())
                            .addAll(JsonHelper.nullInt("warningResponseTime", pageCheck.getNetworkRequest().getWarningResponseTime()))
                            .addAll(JsonHelper.nullInt("alertResponseTime", pageCheck.getNetworkRequest().getAlertResponseTime()))
                            .addAll(JsonHelper.nullInt("responseCode", pageCheck.getNetworkRequest().getExpectedResponseCode()));
                        jsonAttributes.add("networkRequest", jsonNetworkRequest);
                    }
                    break;
                case CONSOLE_MESSAGE:
                    if (Objects.nonNull(pageCheck.getConsoleMessage())) {
                        // The log level is written with getName() rather than getValue().
                        jsonAttributes.add("consoleLog", jsonFactory.createObjectBuilder()
                            .add("consoleMessage", pageCheck.getConsoleMessage().getMessage())
                            .add("consoleLogLevel", pageCheck.getConsoleMessage().getLogLevel().getName())
                            .add("consoleMessageComparator", pageCheck.getConsoleMessage().getComparator().getValue()));
                    }
                    break;
                default:
                    break;
            }

            // Every page check gets an attributes object, empty when the type has no sub-object or
            // the sub-object is null.
            jsonPageCheck.add("attributes", jsonAttributes);

            jsonPageChecks.add(jsonPageCheck);
        });

        return jsonPageChecks.build();
    }

    /**
     * Builds the JSON array of web journey suppressions from the case DTO
     * 
     * @param step The DTO case web journey step
     * @return The JSON array of suppressions for the step
     */
    private JsonArray webJourneySuppressionsToJson(WebJourneyStepDTO step) {
        // Unlike page checks, the nested network-request and console-message ids are included so
        // that an update can keep them. The nested object is used without a null test, so a
        // suppression must have the object matching its type.
        JsonArrayBuilder jsonPageChecks = jsonFactory.createArrayBuilder();

        step.getSuppressions().forEach(suppression -> {
            // Suppressions have no warningOnly flag, only id, description and type.
            JsonObjectBuilder jsonPageCheck = jsonFactory.createObjectBuilder()
                .add("id", suppression.getId().intValue())
                .add("description", suppression.getDescription())
                .add("type", suppression.getType().getValue());

            JsonObjectBuilder jsonAttributes = jsonFactory.createObjectBuilder();

            switch (suppression.getType()) {
                case NETWORK_CALL:
                    // The info, success and redirect flags are always false when created by the
                    // parser, but they are sent as stored.
                    JsonObjectBuilder jsonNetworkRequest = jsonFactory.createObjectBuilder()
                        .add("id", suppression.getNetworkRequest().getId().intValue())
                        .add("networkCallUrl", suppression.getNetworkRequest().getUrl())
                        .add("networkCallComparator", suppression.getNetworkRequest().getComparator().getValue())
                        .addAll(JsonHelper.nullInt("responseCode", suppression.getNetworkRequest().getExpectedResponseCode()))
                        .add("anyInfoResponse",suppression.getNetworkRequest().getAnyInfoResponse().booleanValue())
                        .add("anySuccessResponse",suppression.getNetworkRequest().getAnySuccessResponse().booleanValue())
                        .add("anyRedirectResponse",suppression.getNetworkRequest().getAnyRedirectResponse().booleanValue())
                        .add("anyClientError",suppression.getNetworkRequest().getAnyClientError().booleanValue())
                        .add("anyServerError",suppression.getNetworkRequest().getAnyServerError().booleanValue());
                    jsonAttributes.add("networkRequest", jsonNetworkRequest);
                    break;
                case CONSOLE_MESSAGE:
                    // The console log's own id is sent so the suppression parser can keep it on
                    // update.
                    jsonAttributes.add("consoleLog", jsonFactory.createObjectBuilder()
                        .add("id", suppression.getConsoleMessage().getId().intValue())
                        .add("consoleMessage", suppression.getConsoleMessage().getMessage())
                        .add("consoleLogLevel", suppression.getConsoleMessage().getLogLevel().getName())
                        .add("consoleMessageComparator", suppression.getConsoleMessage().getComparator().getValue()));
                    break;
                default:
                    break;
            }

            jsonPageCheck.add("attributes", jsonAttributes);

            jsonPageChecks.add(jsonPageCheck);
        });

        return jsonPageChecks.build();
    }

    /**
     * Builds the JSON array of web journey page interactions based on the case DTO given
     * 
     * @param step The step to extract the interactions from
     * @return The JSON array of interactions for the step
     */
    private JsonArray webJourneyPageInteractionsToJson(WebJourneyStepDTO step) {
        // Writes the action as its string value for the parser, and actionName as the enum
        // constant name. Each action's attributes use the keys that getWebJourneyPageInteractions
        // reads.
        JsonArrayBuilder jsonPageInteractions = jsonFactory.createArrayBuilder();

        step.getWebPageInteractions().forEach(interaction -> {
            // Interaction ids must be non-null here, and the sequence is sent as stored.
            JsonObjectBuilder jsonInteraction = jsonFactory.createObjectBuilder()
                .add("id", interaction.getId().intValue())
                .add("description", interaction.getDescription())
                .add("alwaysRequired", interaction.getAlwaysRequired().booleanValue())
                .add("sequence", interaction.getSequence())
                .add("action", interaction.getAction().getStringValue())
                .add("actionName", interaction.getAction().name());

            switch(interaction.getAction()) {
                case CLICK:
                case DOUBLE_CLICK:
                case SCROLL_TO_ELEMENT:
                case RIGHT_CLICK:
                    // Click-style actions need a non-null interaction object, because its getters
                    // are called directly.
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder()
                        .addAll(JsonHelper.nullString("clickSearchText", interaction.getInteractionObject().getSearchString()))
                        .addAll(JsonHelper.nullString("clickElementType", interaction.getInteractionObject().getElementType()))
                        .addAll(JsonHelper.nullString("clickXpath", interaction.getInteractionObject().getXpath())));
                    break;
                case TEXT_INPUT:
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder()
                        .addAll(JsonHelper.nullString("inputText", interaction.getInputText()))
                        .addAll(JsonHelper.nullString("inputXpath", interaction.getInteractionObject().getXpath()))
                        .addAll(JsonHelper.nullString("inputElementId", interaction.getInteractionObject().getElementId()))
                        .addAll(JsonHelper.nullString("inputElementName", interaction.getInteractionObject().getElementName()))
                        );
                    break;
                case PASSWORD_INPUT:
                    // The stored password is never written into this JSON. The placeholder is sent
                    // instead, and the parser reuses the stored value when the placeholder comes
                    // back.
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder()
                        .add("inputPassword", "LookingForSomething?=)")
                        .addAll(JsonHelper.nullString("inputXpath", interaction.getInteractionObject().getXpath()))
                        .addAll(JsonHelper.nullString("inputElementId", interaction.getInteractionObject().getElementId()))
                        .addAll(JsonHelper.nullString("inputElementName", interaction.getInteractionObject().getElementName()))
                        );
                    break;
                case CHANGE_WINDOW_BY_INDEX:
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder().addAll(JsonHelper.nullInt("windowId", interaction.getWindowId())));
                    break;
                case CHANGE_WINDOW_BY_TITLE:
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder().addAll(JsonHelper.nullString("windowTitle", interaction.getWindowTitle())));
                    break;
                case NAVIGATE_URL:
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder().addAll(JsonHelper.nullString("url", interaction.getUrl())));
                    break;
                case WAIT:
                    // The wait time is written through nullLong, matching the long read by the
                    // parser.
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder().addAll(JsonHelper.nullLong("waitTime", interaction.getWaitTime())));
                    break;
                case REFRESH_PAGE:
                case CLOSE_WINDOW:
                case SCREENSHOT:
                case SAVE_DOM:
                    // Actions without parameters get the shared immutable empty object.
                    jsonInteraction.add("attributes", JsonValue.EMPTY_JSON_OBJECT);
                    break;
                case CHANGE_FRAME_BY_INDEX:
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder().addAll(JsonHelper.nullInt("iframeId", interaction.getIframeId())));
                    break;
                case CHANGE_FRAME_BY_XPATH:
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder().addAll(JsonHelper.nullString("iframeXpath", interaction.getIframeXpath())));
                    break;
                case SELECT_OPTION:
                    // The select target's xpath and id are written under selectInputXpath and
                    // selectInputId, the keys the parser reads.
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder()
                        .addAll(JsonHelper.nullString("selectInputXpath", interaction.getInteractionObject().getXpath()))
                        .addAll(JsonHelper.nullString("selectInputId", interaction.getInteractionObject().getElementId()))
                        .addAll(JsonHelper.nullInt("selectOptionIndex", interaction.getSelectOptionIndex()))
                        .addAll(JsonHelper.nullString("selectOptionName", interaction.getSelectOptionName()))
                        .addAll(JsonHelper.nullString("selectOptionValue", interaction.getSelectOptionValue())));
                    break;
                case RUN_JAVASCRIPT:
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder().addAll(JsonHelper.nullString("javascript", interaction.getJavascript())));
                    break;
            }

            jsonPageInteractions.add(jsonInteraction);
        });

        return jsonPageInteractions.build();
    }

    /**
     * Builds the JSON array containing all monitor domains from the DTO case
     * 
     * @param check The check config
     * @return The list of monitor domains
     */
    private JsonArray webJourneyMonitorDomainsToJson(CheckDTO check) {
        // Each monitor domain is rendered as {id, domain, includeSubdomains}.
        JsonArrayBuilder jsonDomainsToMonitor = jsonFactory.createArrayBuilder();

        check.getDomainsToMonitor().forEach(domain -> {
            // The id is written as a long. setCheckAttributes ignores it and reads only domain and
            // includeSubdomains.
            jsonDomainsToMonitor.add(jsonFactory.createObjectBuilder()
                .add("id", domain.getId().longValue())
                .add("domain", domain.getDomain())
                .add("includeSubdomains", domain.getCheckSubDomains().booleanValue()));
        });

        return jsonDomainsToMonitor.build();
    }

    /**
     * Exports the page checks from an Android Journey check case
     * 
     * @param step The step to extract the page checks from
     * @return The page check JSON array
     */
    private JsonArray androidJourneyStepChecksToJson(AndroidJourneyStepDTO step) {
        // Includes the expected object's id, which must be non-null here, alongside the locator
        // fields the Android check parser reads.
        JsonArrayBuilder jsonStepChecks = jsonFactory.createArrayBuilder();

        step.getStepChecks().forEach(pageCheck -> {
            JsonObjectBuilder jsonPageCheck = jsonFactory.createObjectBuilder()
                .add("id", pageCheck.getId().intValue())
                .add("description", pageCheck.getDescription())
                .add("type", pageCheck.getType().getValue())
                .add("warningOnly", pageCheck.getWarningOnly().booleanValue());

            JsonObjectBuilder jsonAttributes = jsonFactory.createObjectBuilder();

            switch (pageCheck.getType()) {
                case CHECK_FOR_ELEMENT:
                    if (Objects.nonNull(pageCheck.getExpectedPageObject())) {
                        // State is unboxed through getValue, so CHECK_FOR_ELEMENT objects need a
                        // non-null state.
                        jsonAttributes.add("expectedObject", jsonFactory.createObjectBuilder()
                            .add("id", pageCheck.getExpectedPageObject().getId().intValue())
                            .addAll(JsonHelper.nullString("xpath", pageCheck.getExpectedPageObject().getXpath()))
                            .addAll(JsonHelper.nullString("componentId", pageCheck.getExpectedPageObject().getComponentId()))
                            .addAll(JsonHelper.nullString("componentType", pageCheck.getExpectedPageObject().getComponentType()))
                            .addAll(JsonHelper.nullString("state", pageCheck.getExpectedPageObject().getState().getValue()))
                            .addAll(JsonHelper.nullString("attributeName", pageCheck.getExpectedPageObject().getAttributeName()))
                            .addAll(JsonHelper.nullString("attributeValue", pageCheck.getExpectedPageObject().getAttributeValue())));
                    }
                    break;
                case CHECK_FOR_TEXT:
                    if (Objects.nonNull(pageCheck.getExpectedPageObject())) {
                        // Text checks send the search string and state with the object's id.
                        jsonAttributes.add("expectedObject", jsonFactory.createObjectBuilder()
                            .add("id", pageCheck.getExpectedPageObject().getId().intValue())
                            .addAll(JsonHelper.nullString("searchText", pageCheck.getExpectedPageObject().getSearchString()))
                            .addAll(JsonHelper.nullString("state", pageCheck.getExpectedPageObject().getState().getValue())));
                    }
                    break;
                default:
                    break;
            }

            jsonPageCheck.add("attributes", jsonAttributes);

            jsonStepChecks.add(jsonPageCheck);
        });

        return jsonStepChecks.build();
    }

    /**
     * Exports the interactions from an Android Journey check case
     * 
     * @param step The step to extract the interactions from
     * @return The interaction JSON array
     */
    private JsonArray androidJourneyStepInteractionsToJson(AndroidJourneyStepDTO step) {
        // Each locating action also sends expectedObjectId. ROTATE and SWIPE write enum names that
        // the parser's valueOf calls accept, and passwords are replaced with the placeholder.
        JsonArrayBuilder jsonInteractions = jsonFactory.createArrayBuilder();

        step.getInteractions().forEach(interaction -> {
            // The id, description, flag and sequence are written for every interaction, before the
            // action-specific attributes.
            JsonObjectBuilder jsonInteraction = jsonFactory.createObjectBuilder()
                .add("id", interaction.getId().intValue())
                .add("description", interaction.getDescription())
                .add("alwaysRequired", interaction.getAlwaysRequired().booleanValue())
                .add("sequence", interaction.getSequence())
                .add("action", interaction.getAction().getStringValue())
                .add("actionName", interaction.getAction().name());

            switch(interaction.getAction()) {
                case CLICK:
                case SCROLL_TO_ELEMENT:
                    // Click and scroll send the locator fields that the parser reads back as
                    // clickSearchText, clickId and clickXpath.
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder()
                        .addAll(JsonHelper.nullInt("expectedObjectId", interaction.getInteractionObject().getId()))
                        .addAll(JsonHelper.nullString("clickSearchText", interaction.getInteractionObject().getSearchString()))
                        .addAll(JsonHelper.nullString("clickId", interaction.getInteractionObject().getComponentId()))
                        .addAll(JsonHelper.nullString("clickXpath", interaction.getInteractionObject().getXpath())));
                    break;
                case TEXT_INPUT:
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder()
                        .addAll(JsonHelper.nullInt("expectedObjectId", interaction.getInteractionObject().getId()))
                        .addAll(JsonHelper.nullString("clickId", interaction.getInteractionObject().getComponentId()))
                        .addAll(JsonHelper.nullString("clickXpath", interaction.getInteractionObject().getXpath()))
                        .addAll(JsonHelper.nullString("inputText", interaction.getInputText())));                    
                    break;
                case PASSWORD_INPUT:
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder()
                        .addAll(JsonHelper.nullInt("expectedObjectId", interaction.getInteractionObject().getId()))
                        .addAll(JsonHelper.nullString("clickId", interaction.getInteractionObject().getComponentId()))
                        .addAll(JsonHelper.nullString("clickXpath", interaction.getInteractionObject().getXpath()))
                        .addAll(JsonHelper.nullString("inputPassword", "LookingForSomething?=)")));
                    break;
                case WAIT:
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder()
                        .addAll(JsonHelper.nullLong("waitTime", interaction.getWaitTime())));
                    break;
                case SCREENSHOT:
                case SAVE_PAGE_SOURCE:
                    jsonInteraction.add("attributes", JsonValue.EMPTY_JSON_OBJECT);
                    break;
                case ROTATE:
                    // The screen rotation must be non-null, because name() is called on it
                    // directly.
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder()
                        .add("rotateOrientation", interaction.getScreenRotation().name()));
                    break;
                case SWIPE:
                    // The swipe direction must be non-null for name(). The length and start
                    // location may be null.
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder()
                        .addAll(JsonHelper.nullString("swipeDirection", interaction.getSwipeDirection().name()))
                        .addAll(JsonHelper.nullInt("swipeLength", interaction.getSwipeLength()))
                        .addAll(JsonHelper.nullString("swipeStartLocation", interaction.getSwipeStartLocation()))
                        .addAll(JsonHelper.nullInt("expectedObjectId", interaction.getInteractionObject().getId()))
                        .addAll(JsonHelper.nullString("clickId", interaction.getInteractionObject().getComponentId()))
                        .addAll(JsonHelper.nullString("clickXpath", interaction.getInteractionObject().getXpath())));
                    break;
                case SELECT_SPINNER_VALUE:
                    jsonInteraction.add("attributes", jsonFactory.createObjectBuilder()
                        .addAll(JsonHelper.nullInt("expectedObjectId", interaction.getInteractionObject().getId()))
                        .addAll(JsonHelper.nullString("clickSearchText", interaction.getInteractionObject().getSearchString()))
                        .addAll(JsonHelper.nullString("clickId", interaction.getInteractionObject().getComponentId()))
                        .addAll(JsonHelper.nullString("clickXpath", interaction.getInteractionObject().getXpath()))
                        .addAll(JsonHelper.nullInt("spinnerOptionIndex", interaction.getSpinnerOptionIndex()))
                        .addAll(JsonHelper.nullString("spinnerOptionText", interaction.getSpinnerOptionText())));
                    break;
            }

            // Actions with no case here are sent without an attributes key.
            jsonInteractions.add(jsonInteraction);
        });

        NioEndpoint test = null;

        // Returns the interactions in the order the step holds them.
        return jsonInteractions.build();
    }
}
