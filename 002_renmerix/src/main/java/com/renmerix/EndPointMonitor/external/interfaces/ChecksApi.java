/*
 * Declares the HTTP contract for managing monitoring checks and the Android and web common journey
 * steps, as a Spring MVC interface with no bodies of its own. A controller that implements it
 * inherits each method's route, HTTP verb, JSON media types and argument validation, so the
 * implementing class supplies only the behaviour. The Swagger annotations describe the same
 * operations for the generated OpenAPI document under the "Checks" tag. Create and update calls
 * carry a JSON body validated with @Valid. Reads and deletes take an Integer id from the path, and
 * lists take page and search query parameters. The interface holds no state, and every status and
 * body sent back comes from the implementation.
 */
package com.renmerix.EndPointMonitor.external.interfaces;

import com.renmerix.EndPointMonitor.external.models.AndroidJourneyCheck;
import com.renmerix.EndPointMonitor.external.models.CertificateCheck;
import com.renmerix.EndPointMonitor.external.models.Check;
import com.renmerix.EndPointMonitor.external.models.CommonAndroidJourneyStep;
import com.renmerix.EndPointMonitor.external.models.CommonWebJourneyStep;
import com.renmerix.EndPointMonitor.external.models.DnsCheck;
import com.renmerix.EndPointMonitor.external.models.GeneralError;
import com.renmerix.EndPointMonitor.external.models.GeneralSuccess;
import com.renmerix.EndPointMonitor.external.models.GetCheckById200Response;
import com.renmerix.EndPointMonitor.external.models.PingCheck;
import com.renmerix.EndPointMonitor.external.models.SocketCheck;
import com.renmerix.EndPointMonitor.external.models.UrlCheck;
import com.renmerix.EndPointMonitor.external.models.WebJourneyCheck;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Validated
@Tag(name = "Checks", description = "Manage Checks")
public interface ChecksApi  {

    public static final String PATH_ADD_ANDROID_JOURNEY_CHECK = "/checks/add/androidJourney";
    public static final String PATH_ADD_COMMON_ANDROID_JOURNEY_STEP = "/checks/commonSteps/android/add";
    public static final String PATH_ADD_COMMON_WEB_JOURNEY_STEP = "/checks/commonSteps/web/add";
    public static final String PATH_ADD_DNS_CHECK = "/checks/add/dns";
    public static final String PATH_ADD_PING_CHECK = "/checks/add/ping";
    public static final String PATH_ADD_SOCKET_CHECK = "/checks/add/socket";
    public static final String PATH_ADD_TLS_CERTIFICATE_CHECK = "/checks/add/certificate";
    public static final String PATH_ADD_URL_CHECK = "/checks/add/url";
    public static final String PATH_ADD_WEB_JOURNEY_CHECK = "/checks/add/webJourney";
    public static final String PATH_GET_CHECK_BY_ID = "/checks/{id}";
    /**
     * Shares the same overlap with PATH_LIST_COMMON_ANDROID_JOURNEY_CHECKS under GET. The literal
     * "list" pattern wins, so only other segments reach the by-id handler. A non-numeric segment
     * such as "abc" fails Integer conversion before the method is called.
     */
    public static final String PATH_GET_COMMON_ANDROID_JOURNEY_STEP_BY_ID = "/checks/commonSteps/android/{id}";
    /**
     * Mirrors the Android step route for web steps and has the same literal-over-variable
     * precedence against PATH_LIST_COMMON_WEB_JOURNEY_CHECKS.
     */
    public static final String PATH_GET_COMMON_WEB_JOURNEY_STEP_BY_ID = "/checks/commonSteps/web/{id}";
    /**
     * The list routes take no path variables. Paging and filtering arrive as query parameters, for
     * example "/checks/list?page=1&search=api".
     */
    public static final String PATH_LIST_CHECKS = "/checks/list";
    public static final String PATH_LIST_COMMON_ANDROID_JOURNEY_CHECKS = "/checks/commonSteps/android/list";
    public static final String PATH_LIST_COMMON_WEB_JOURNEY_CHECKS = "/checks/commonSteps/web/list";
    /**
     * Removal routes include an explicit "remove" segment, so a DELETE to "/checks/7" matches no
     * mapping in this interface. The request must target "/checks/remove/7".
     */
    public static final String PATH_REMOVE_CHECK = "/checks/remove/{id}";
    public static final String PATH_REMOVE_COMMON_ANDROID_JOURNEY_STEP = "/checks/commonSteps/android/remove/{id}";
    public static final String PATH_REMOVE_COMMON_WEB_JOURNEY_STEP = "/checks/commonSteps/web/remove/{id}";
    /**
     * Update routes carry no id segment, and the update methods take only the body. Whatever
     * identifies the record being updated therefore travels inside the JSON payload.
     */
    public static final String PATH_UPDATE_ANDROID_JOURNEY_CHECK = "/checks/update/androidJourney";
    public static final String PATH_UPDATE_COMMON_ANDROID_JOURNEY_STEP = "/checks/commonSteps/android/update";
    public static final String PATH_UPDATE_COMMON_WEB_JOURNEY_STEP = "/checks/commonSteps/web/update";
    public static final String PATH_UPDATE_DNS_CHECK = "/checks/update/dns";
    public static final String PATH_UPDATE_PING_CHECK = "/checks/update/ping";
    public static final String PATH_UPDATE_SOCKET_CHECK = "/checks/update/socket";
    public static final String PATH_UPDATE_TLS_CERTIFICATE_CHECK = "/checks/update/certificate";
    public static final String PATH_UPDATE_URL_CHECK = "/checks/update/url";
    public static final String PATH_UPDATE_WEB_JOURNEY_CHECK = "/checks/update/webJourney";

    
    @Operation(
        operationId = "addAndroidJourneyCheck",
        summary = "Add Android Journey Check",
        responses = { 
            @ApiResponse(responseCode = "200", description = "Newly added Android Journey Check with generated id.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = AndroidJourneyCheck.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.PUT,
        value = PATH_ADD_ANDROID_JOURNEY_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<AndroidJourneyCheck> addAndroidJourneyCheck(@Parameter(name = "AndroidJourneyCheck", description = "The Android Journey Check to add.", required = true) @Valid @RequestBody AndroidJourneyCheck androidJourneyCheck) throws Exception;


    @Operation(
        operationId = "addCommonAndroidJourneyStep",
        summary = "Add a Common Android Journey Step.",
        responses = { 
            @ApiResponse(responseCode = "200", description = "The newly created Common Android Journey Step.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CommonAndroidJourneyStep.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.PUT,
        value = PATH_ADD_COMMON_ANDROID_JOURNEY_STEP,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<CommonAndroidJourneyStep> addCommonAndroidJourneyStep(@Parameter(name = "CommonAndroidJourneyStep", description = "The Common Android Journey Step to add.", required = true) @Valid @RequestBody CommonAndroidJourneyStep commonAndroidJourneyStep) throws Exception;


    /**
     * Mirrors addCommonAndroidJourneyStep for the web platform, with the same verb, media types
     * and documented codes. The two step kinds are separate model types at separate paths, so a
     * web step sent to the Android route is bound as CommonAndroidJourneyStep and validated
     * against that type's constraints.
     */
    @Operation(
        operationId = "addCommonWebJourneyStep",
        summary = "Add a Common Web Journey Step.",
        responses = { 
            @ApiResponse(responseCode = "200", description = "The newly created Common Web Journey Step.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CommonWebJourneyStep.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.PUT,
        value = PATH_ADD_COMMON_WEB_JOURNEY_STEP,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<CommonWebJourneyStep> addCommonWebJourneyStep(@Parameter(name = "CommonWebJourneyStep", description = "The Common Web Journey Step to add.", required = true) @Valid @RequestBody CommonWebJourneyStep commonWebJourneyStep) throws Exception;


    /**
     * Each check type has its own create route and body type, so the JSON must match DnsCheck's
     * shape. Nothing in the path or method selects a subtype at runtime. Every typed add documents
     * 200 plus 400, 401, 404 and 500 error bodies of type GeneralError, which describes those
     * failures in the spec, while the status actually sent comes from the implementation and the
     * web layer's exception handling.
     */
    @Operation(
        operationId = "addDnsCheck",
        summary = "Add DNS check",
        responses = { 
            @ApiResponse(responseCode = "200", description = "Newly added DNS Check with generated id.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = DnsCheck.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.PUT,
        value = PATH_ADD_DNS_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<DnsCheck> addDnsCheck(@Parameter(name = "DnsCheck", description = "The DNS Check to add.", required = true) @Valid @RequestBody DnsCheck dnsCheck) throws Exception;


    /**
     * The signature declares throws Exception, like every method here, so implementations may
     * propagate checked exceptions without wrapping them. How those turn into the documented
     * GeneralError responses is not decided by this interface.
     */
    @Operation(
        operationId = "addPingCheck",
        summary = "Add Ping check",
        responses = { 
            @ApiResponse(responseCode = "200", description = "Newly added Ping Check with generated id.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = PingCheck.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.PUT,
        value = PATH_ADD_PING_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<PingCheck> addPingCheck(@Parameter(name = "PingCheck", description = "The Ping Check to add.", required = true) @Valid @RequestBody PingCheck pingCheck) throws Exception;


    /**
     * produces limits the response to application/json. A client whose Accept header excludes JSON
     * gets 406 from Spring instead of a call to the method. The SecurityRequirement naming
     * "apiKey" only records in the OpenAPI document that the operation uses that scheme. This
     * annotation does not check any key itself.
     */
    @Operation(
        operationId = "addSocketCheck",
        summary = "Add Socket Check",
        responses = { 
            @ApiResponse(responseCode = "200", description = "Newly added Socket Check with generated id.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = SocketCheck.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.PUT,
        value = PATH_ADD_SOCKET_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<SocketCheck> addSocketCheck(@Parameter(name = "SocketCheck", description = "The Socket Check to add.", required = true) @Valid @RequestBody SocketCheck socketCheck) throws Exception;


    /**
     * Four separate names tie this operation together and change different things. Editing the
     * operationId affects names in generated clients, editing PATH_ADD_TLS_CERTIFICATE_CHECK
     * changes the URL ("/checks/add/certificate"), and renaming the Java method affects only Java
     * callers and implementers. The model type is CertificateCheck even though the operation says
     * TLS.
     */
    @Operation(
        operationId = "addTlsCertificateCheck",
        summary = "Add TLS Certificate Check",
        responses = { 
            @ApiResponse(responseCode = "200", description = "Newly added TLS Certificate Check with generated id.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CertificateCheck.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.PUT,
        value = PATH_ADD_TLS_CERTIFICATE_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<CertificateCheck> addTlsCertificateCheck(@Parameter(name = "CertificateCheck", description = "The TLS Certificate Check to add.", required = true) @Valid @RequestBody CertificateCheck certificateCheck) throws Exception;


    @Operation(
        operationId = "addUrlCheck",
        summary = "Add URL Check",
        responses = { 
            @ApiResponse(responseCode = "200", description = "Newly added URL Check with generated id.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = UrlCheck.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.PUT,
        value = PATH_ADD_URL_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<UrlCheck> addUrlCheck(@Parameter(name = "UrlCheck", description = "The URL Check to add.", required = true) @Valid @RequestBody UrlCheck urlCheck) throws Exception;


    /**
     * Completes the set of nine typed create routes, one per PATH_ADD_* constant. A new check type
     * needs a new constant, a model import and a method in this pattern, and every class
     * implementing the interface must then add the method or fail to compile.
     */
    @Operation(
        operationId = "addWebJourneyCheck",
        summary = "Add Web Journey Check",
        responses = { 
            @ApiResponse(responseCode = "200", description = "Newly added Web Journey Check with generated id.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = WebJourneyCheck.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.PUT,
        value = PATH_ADD_WEB_JOURNEY_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<WebJourneyCheck> addWebJourneyCheck(@Parameter(name = "WebJourneyCheck", description = "The Web Journey Check to add.", required = true) @Valid @RequestBody WebJourneyCheck webJourneyCheck) throws Exception;


    @Operation(
        operationId = "getCheckById",
        summary = "Get check by id.",
        responses = { 
            @ApiResponse(responseCode = "200", description = "The requested check.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetCheckById200Response.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = PATH_GET_CHECK_BY_ID,
        produces = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<GetCheckById200Response> getCheckById(@NotNull @Parameter(name = "id", description = "The id of the check to fetch.", required = true, in = ParameterIn.PATH) @PathVariable("id") Integer id) throws Exception;


    @Operation(
        operationId = "getCommonAndroidJourneyStepById",
        summary = "Get Common Android Journey Step by id.",
        responses = { 
            @ApiResponse(responseCode = "200", description = "The requested Common Android Journey Step.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CommonAndroidJourneyStep.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = PATH_GET_COMMON_ANDROID_JOURNEY_STEP_BY_ID,
        produces = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<CommonAndroidJourneyStep> getCommonAndroidJourneyStepById(@NotNull @Parameter(name = "id", description = "The id of the Common Android Journey Step to fetch.", required = true, in = ParameterIn.PATH) @PathVariable("id") Integer id) throws Exception;


    /**
     * The web counterpart of getCommonAndroidJourneyStepById. It has the same binding rules for id
     * and the same documented codes, and returns a single CommonWebJourneyStep.
     */
    @Operation(
        operationId = "getCommonWebJourneyStepById",
        summary = "Get Common Web Journey Step by id.",
        responses = { 
            @ApiResponse(responseCode = "200", description = "The requested Common Web Journey Step.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CommonWebJourneyStep.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = PATH_GET_COMMON_WEB_JOURNEY_STEP_BY_ID,
        produces = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<CommonWebJourneyStep> getCommonWebJourneyStepById(@NotNull @Parameter(name = "id", description = "The id of the Common Web Journey Step to fetch.", required = true, in = ParameterIn.PATH) @PathVariable("id") Integer id) throws Exception;


    @Operation(
        operationId = "listChecks",
        summary = "List all checks",
        responses = { 
            @ApiResponse(responseCode = "200", description = "List of checks", content = @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = Check.class))))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = PATH_LIST_CHECKS,
        produces = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<List<Check>> listChecks(@NotNull @Parameter(name = "page", description = "The page number of the list.", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "page", required = true, defaultValue = "0") Integer page, @Parameter(name = "search", description = "Search by the name, description, hostname, Dashboard Group or Check Group name.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "search", required = false, defaultValue = "") String search) throws Exception;


    /**
     * Uses the same page and search binding as listChecks: an omitted page becomes 0 and an
     * omitted search becomes the declared default. Results are CommonAndroidJourneyStep items, and
     * the documented search covers only step name and description. Only the 200 array response is
     * documented.
     */
    @Operation(
        operationId = "listCommonAndroidJourneyChecks",
        summary = "List all Common Android Journey steps",
        responses = { 
            @ApiResponse(responseCode = "200", description = "List of common Android Journey steps.", content = @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = CommonAndroidJourneyStep.class))))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = PATH_LIST_COMMON_ANDROID_JOURNEY_CHECKS,
        produces = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<List<CommonAndroidJourneyStep>> listCommonAndroidJourneyChecks(@NotNull @Parameter(name = "page", description = "The page number of the list.", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "page", required = true, defaultValue = "0") Integer page, @Parameter(name = "search", description = "Search by the name or description of the common Android Journey step.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "search", required = false, defaultValue = "") String search) throws Exception;


    /**
     * Parameter handling matches listCommonAndroidJourneyChecks, with an absent page read as 0 and
     * no declared bound on its value. The array holds CommonWebJourneyStep items for web steps
     * only.
     */
    @Operation(
        operationId = "listCommonWebJourneyChecks",
        summary = "List all Common WebJourney steps",
        responses = { 
            @ApiResponse(responseCode = "200", description = "List of found common Web Journey steps.", content = @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = CommonWebJourneyStep.class))))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = PATH_LIST_COMMON_WEB_JOURNEY_CHECKS,
        produces = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<List<CommonWebJourneyStep>> listCommonWebJourneyChecks(@NotNull @Parameter(name = "page", description = "The page number of the list.", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "page", required = true, defaultValue = "0") Integer page, @Parameter(name = "search", description = "Search by the name or description of the common Web Journey steps.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "search", required = false, defaultValue = "") String search) throws Exception;


    /**
     * One remove route serves every check type, because it works from the id alone, unlike the
     * typed add and update routes. Success returns a GeneralSuccess JSON body with 200 rather than
     * an empty 204 response, so clients should read the body. The id must be an integer, as in
     * getCheckById.
     */
    @Operation(
        operationId = "removeCheck",
        summary = "Remove check by id.",
        responses = { 
            @ApiResponse(responseCode = "200", description = "Confirmation of successfully deleted.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralSuccess.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.DELETE,
        value = PATH_REMOVE_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<GeneralSuccess> removeCheck(@NotNull @Parameter(name = "id", description = "The id of the check to remove.", required = true, in = ParameterIn.PATH) @PathVariable("id") Integer id) throws Exception;


    /**
     * DELETE to "/checks/commonSteps/android/remove/{id}" binds the id like the other by-id routes
     * and documents a GeneralSuccess body on 200. It also lists 404, which
     * getCommonAndroidJourneyStepById does not document.
     */
    @Operation(
        operationId = "removeCommonAndroidJourneyStep",
        summary = "Remove Common Android Journey Step by id.",
        responses = { 
            @ApiResponse(responseCode = "200", description = "Confirmation of successfully deleted Common Android Journey Step.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralSuccess.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.DELETE,
        value = PATH_REMOVE_COMMON_ANDROID_JOURNEY_STEP,
        produces = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<GeneralSuccess> removeCommonAndroidJourneyStep(@NotNull @Parameter(name = "id", description = "The id of the Common Android Journey Step to remove.", required = true, in = ParameterIn.PATH) @PathVariable("id") Integer id) throws Exception;


    /**
     * The web step removal mirrors removeCommonAndroidJourneyStep in verb, path shape, binding and
     * documented responses. Only the platform segment of the path and the documentation text
     * differ.
     */
    @Operation(
        operationId = "removeCommonWebJourneyStep",
        summary = "Remove Common Web Journey Step by id.",
        responses = { 
            @ApiResponse(responseCode = "200", description = "Confirmation of successfully deleted Common Web Journey Step.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralSuccess.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.DELETE,
        value = PATH_REMOVE_COMMON_WEB_JOURNEY_STEP,
        produces = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<GeneralSuccess> removeCommonWebJourneyStep(@NotNull @Parameter(name = "id", description = "The id of the Common Web Journey Step to remove.", required = true, in = ParameterIn.PATH) @PathVariable("id") Integer id) throws Exception;


    @Operation(
        operationId = "updateAndroidJourneyCheck",
        summary = "Update Android Journey Check",
        responses = { 
            @ApiResponse(responseCode = "200", description = "Newly updated Android Journey Check.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = AndroidJourneyCheck.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = PATH_UPDATE_ANDROID_JOURNEY_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<AndroidJourneyCheck> updateAndroidJourneyCheck(@Parameter(name = "AndroidJourneyCheck", description = "The Android Journey Check to update.", required = true) @Valid @RequestBody AndroidJourneyCheck androidJourneyCheck) throws Exception;


    /**
     * POST to the Android step update path with a JSON CommonAndroidJourneyStep body. The same
     * model serves add, get, list and update, so a change to its constraints affects all of those
     * routes at once. Unlike the step creators, this operation documents a 404 response.
     */
    @Operation(
        operationId = "updateCommonAndroidJourneyStep",
        summary = "Update existing Common Android Journey Step.",
        responses = { 
            @ApiResponse(responseCode = "200", description = "The newly updated Common Android Journey Step.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CommonAndroidJourneyStep.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = PATH_UPDATE_COMMON_ANDROID_JOURNEY_STEP,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<CommonAndroidJourneyStep> updateCommonAndroidJourneyStep(@Parameter(name = "CommonAndroidJourneyStep", description = "The Common Android Journey Step to update.", required = true) @Valid @RequestBody CommonAndroidJourneyStep commonAndroidJourneyStep) throws Exception;


    @Operation(
        operationId = "updateCommonWebJourneyStep",
        summary = "Update existing Common Web Journey Step.",
        responses = { 
            @ApiResponse(responseCode = "200", description = "The newly updated Common Web Journey Step.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CommonWebJourneyStep.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = PATH_UPDATE_COMMON_WEB_JOURNEY_STEP,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<CommonWebJourneyStep> updateCommonWebJourneyStep(@Parameter(name = "CommonWebJourneyStep", description = "The Common Web Journey Step to update.", required = true) @Valid @RequestBody CommonWebJourneyStep commonWebJourneyStep) throws Exception;


    /**
     * Replaces a DNS check from the whole DnsCheck body posted to "/checks/update/dns". Since add
     * and update take the same type, a body that passes validation for one passes it for the
     * other, and the verb alone picks which method runs.
     */
    @Operation(
        operationId = "updateDnsCheck",
        summary = "Update DNS Check",
        responses = { 
            @ApiResponse(responseCode = "200", description = "The newly saved DNS check.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = DnsCheck.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = PATH_UPDATE_DNS_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<DnsCheck> updateDnsCheck(@Parameter(name = "DnsCheck", description = "The DNS Check to update.", required = true) @Valid @RequestBody DnsCheck dnsCheck) throws Exception;


    /**
     * Typed update for ping checks. A PingCheck body sent with PUT instead of POST would match
     * PATH_ADD_PING_CHECK only if it also used the add path, so a wrong verb on this path finds no
     * handler in this interface.
     */
    @Operation(
        operationId = "updatePingCheck",
        summary = "Update Ping Check",
        responses = { 
            @ApiResponse(responseCode = "200", description = "The newly saved Ping check.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = PingCheck.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = PATH_UPDATE_PING_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<PingCheck> updatePingCheck(@Parameter(name = "PingCheck", description = "The Ping Check to update.", required = true) @Valid @RequestBody PingCheck pingCheck) throws Exception;


    /**
     * The typed update for socket checks keeps the shared update contract: JSON in and out, body
     * validation before the call, 200 with the saved SocketCheck, and 400, 401, 404 and 500
     * documented as GeneralError.
     */
    @Operation(
        operationId = "updateSocketCheck",
        summary = "Update Socket Check",
        responses = { 
            @ApiResponse(responseCode = "200", description = "The newly saved Socket check.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = SocketCheck.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = PATH_UPDATE_SOCKET_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<SocketCheck> updateSocketCheck(@Parameter(name = "SocketCheck", description = "The Socket Check to update.", required = true) @Valid @RequestBody SocketCheck socketCheck) throws Exception;


    /**
     * The path constant is PATH_UPDATE_TLS_CERTIFICATE_CHECK, but its value is
     * "/checks/update/certificate", and the body type is CertificateCheck. Clients build the URL
     * from the constant's value, not from the TLS wording in the operation and method names.
     */
    @Operation(
        operationId = "updateTlsCertificateCheck",
        summary = "Update TLS Certificate Check",
        responses = { 
            @ApiResponse(responseCode = "200", description = "The newly saved TLS Certificate check.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CertificateCheck.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = PATH_UPDATE_TLS_CERTIFICATE_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<CertificateCheck> updateTlsCertificateCheck(@Parameter(name = "CertificateCheck", description = "The TLS Certificate Check to update.", required = true) @Valid @RequestBody CertificateCheck certificateCheck) throws Exception;


    /**
     * Updating a URL check posts a full UrlCheck JSON body, and the method returns the saved
     * result. The update path carries no id, so a body's own identifying fields decide which
     * stored check the implementation changes.
     */
    @Operation(
        operationId = "updateUrlCheck",
        summary = "Update URL Check",
        responses = { 
            @ApiResponse(responseCode = "200", description = "The newly saved URL check.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = UrlCheck.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = PATH_UPDATE_URL_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<UrlCheck> updateUrlCheck(@Parameter(name = "UrlCheck", description = "The URL Check to update.", required = true) @Valid @RequestBody UrlCheck urlCheck) throws Exception;


    /**
     * The last of nine typed update routes, matching the nine PATH_UPDATE_* constants and the nine
     * typed add operations. Keeping add and update in pairs per model type means a new check type
     * needs two methods and two constants here.
     */
    @Operation(
        operationId = "updateWebJourneyCheck",
        summary = "Update Web Journey Check",
        responses = { 
            @ApiResponse(responseCode = "200", description = "Newly updated Web Journey Check.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = WebJourneyCheck.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
        },
        tags = { "Checks" },
        security = {
        @SecurityRequirement(name = "apiKey")
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = PATH_UPDATE_WEB_JOURNEY_CHECK,
        produces = MediaType.APPLICATION_JSON_VALUE,
        consumes = MediaType.APPLICATION_JSON_VALUE
    )
    ResponseEntity<WebJourneyCheck> updateWebJourneyCheck(@Parameter(name = "WebJourneyCheck", description = "The Web Journey Check to update.", required = true) @Valid @RequestBody WebJourneyCheck webJourneyCheck) throws Exception;

}
