/*
 * Declares the HTTP contract for check hosts: adding, listing, fetching, updating and removing
 * them, plus generating a fresh key pair for a host of Agent type. It is a Spring MVC interface,
 * so its request mappings apply to the controller that implements it, and every route is built
 * from the /hosts constants declared at the top. Add and update take a bean-validated CheckHost
 * JSON body, the id-based operations bind an Integer from the path, and list binds page and search
 * query parameters. Every operation carries the apiKey security requirement in the OpenAPI
 * description, and each method declares throws Exception so failures pass on to Spring's exception
 * handling.
 */
package com.renmerix.EndPointMonitor.external.interfaces;

import com.renmerix.EndPointMonitor.external.models.CheckHost;
import com.renmerix.EndPointMonitor.external.models.GeneralError;
import com.renmerix.EndPointMonitor.external.models.GeneralSuccess;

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
@Tag(name = "Check Hosts", description = "Manage Check Hosts")
public interface CheckHostsApi {

    /**
     * Routing constants, implicitly public static final, so callers and tests can reuse them. For
     * GET, the literal /hosts/list outranks the pattern /hosts/{id}, so list is never taken as an
     * id.
     */
    String PATH_ADD_CHECK_HOST = "/hosts/add";
    String PATH_LIST_CHECK_HOSTS = "/hosts/list";
    String PATH_GET_CHECK_HOST = "/hosts/{id}";
    /**
     * This path has one more segment than /hosts/{id}, so the two patterns never overlap, quite
     * apart from the different HTTP methods mapped to them.
     */
    String PATH_GENERATE_HOST_KEY = "/hosts/generateKey/{id}";
    String PATH_UPDATE_CHECK_HOST = "/hosts/update";
    String PATH_REMOVE_CHECK_HOST = "/hosts/remove/{id}";



    @Operation(summary = "Add Check Host.", operationId = "addCheckHost", tags = {"Check Hosts"}, security = {
            @SecurityRequirement(name = "apiKey")}, responses = {
            @ApiResponse(responseCode = "200", description = "The newly created Check Host.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CheckHost.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),})
    @RequestMapping(value = PATH_ADD_CHECK_HOST,
            method = RequestMethod.PUT,
            produces = {MediaType.APPLICATION_JSON_VALUE},
            consumes = {MediaType.APPLICATION_JSON_VALUE})
    ResponseEntity<CheckHost> addCheckHost(
            @Parameter(name = "CheckHost", description = "The Check Host to add.", required = true) @Valid @RequestBody CheckHost checkHost) throws Exception;


    /**
     * Returns one page of hosts as a JSON array, filtered by search. As with check groups, page
     * has a defaultValue, so Spring binds 0 when it is omitted and search binds the empty string.
     * For example, GET /hosts/list?search=web gives page = 0 and search = web. Only the 200
     * response is documented here, with no error codes, unlike every other operation in this
     * interface.
     */
    @Operation(summary = "List all Check Hosts.", operationId = "listCheckHosts", tags = {"Check Hosts"}, security = {
            @SecurityRequirement(name = "apiKey")}, responses = {
            @ApiResponse(responseCode = "200", description = "List of Check Hosts.", content = @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = CheckHost.class)))),})
    @RequestMapping(value = PATH_LIST_CHECK_HOSTS,
            method = RequestMethod.GET,
            produces = {MediaType.APPLICATION_JSON_VALUE})
    ResponseEntity<List<CheckHost>> listCheckHosts(@NotNull
                                                   @Parameter(in = ParameterIn.QUERY,
                                                           description = "The page number of the list.",
                                                           required = true,
                                                           name = "page") @Valid @RequestParam(value = "page", required = true, defaultValue = "0")
                                                   Integer page, @Parameter(in = ParameterIn.QUERY, description = "Search by the name, description or hostname of the Check Host.",
            name = "search") @Valid @RequestParam(value = "search", required = false, defaultValue = ""
    ) String search) throws Exception;


    /**
     * Fetches one host by numeric path id. A non-numeric id fails Integer conversion during
     * binding, and, as with getCheckGroup, no 404 is documented.
     */
    @Operation(summary = "Get Check Host by id.", operationId = "getCheckHost", tags = {"Check Hosts"}, security = {
            @SecurityRequirement(name = "apiKey")}, responses = {
            @ApiResponse(responseCode = "200", description = "The requested Check Host.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CheckHost.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),})
    @RequestMapping(value = PATH_GET_CHECK_HOST,
            method = RequestMethod.GET,
            produces = {MediaType.APPLICATION_JSON_VALUE})
    ResponseEntity<CheckHost> getCheckHost(@NotNull @Parameter(in = ParameterIn.PATH, description = "The id of the Check Host to fetch.", required = true, name = "id") @PathVariable("id") Integer id) throws Exception;

    /**
     * Regenerates the key pair of an existing host via POST with no request body. Only the path id
     * selects the host, and the parameter description limits it to hosts of type Agent. The reply
     * is the whole CheckHost carrying the new keys rather than the keys alone, and 404 is
     * documented next to 400, 401 and 500. Because the contract describes each call as generating
     * a new pair, a client retry is a second regeneration, not a harmless repeat.
     */
    @Operation(summary = "Generate new key pair for a Agent Check Host.", operationId = "generateHostKey", tags = {"Check Hosts"}, security = {
            @SecurityRequirement(name = "apiKey")}, responses = {
            @ApiResponse(responseCode = "200", description = "The Check Host with new key pair.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CheckHost.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),})
    @RequestMapping(value = PATH_GENERATE_HOST_KEY,
            method = RequestMethod.POST,
            produces = {MediaType.APPLICATION_JSON_VALUE})
    ResponseEntity<CheckHost> generateHostKey(@NotNull @Parameter(in = ParameterIn.PATH, description = "The id of the Check Host to generate a new key pair for. Must be of type Agent.", required = true, name = "id") @PathVariable("id") Integer id) throws Exception;

    /**
     * Updates a host with POST to a path that carries no id, so the target host is identified only
     * through the validated CheckHost body; 404 is documented alongside 400, 401 and 500.
     */
    @Operation(summary = "Update existing Check Host.", operationId = "updateCheckHost", tags = {"Check Hosts"}, security = {
            @SecurityRequirement(name = "apiKey")}, responses = {
            @ApiResponse(responseCode = "200", description = "The newly updated Check Host.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CheckHost.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),})
    @RequestMapping(value = PATH_UPDATE_CHECK_HOST,
            method = RequestMethod.POST,
            produces = {MediaType.APPLICATION_JSON_VALUE},
            consumes = {MediaType.APPLICATION_JSON_VALUE})
    ResponseEntity<CheckHost> updateCheckHost(@Parameter(name = "CheckHost", description = "The Check Host to update.", required = true) @Valid @RequestBody CheckHost checkHost) throws Exception;

    /**
     * Deletes one host by path id via DELETE and answers with a GeneralSuccess confirmation rather
     * than the removed host; 404 is among the documented error codes.
     */
    @Operation(summary = "Remove Check Host by id.", operationId = "removeCheckHost", tags = {"Check Hosts"}, security = {
            @SecurityRequirement(name = "apiKey")}, responses = {
            @ApiResponse(responseCode = "200", description = "Confirmation of successfully deleted Check Host.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralSuccess.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),})
    @RequestMapping(value = PATH_REMOVE_CHECK_HOST,
            method = RequestMethod.DELETE,
            produces = {MediaType.APPLICATION_JSON_VALUE})
    ResponseEntity<GeneralSuccess> removeCheckHost(@NotNull @Parameter(in = ParameterIn.PATH, description = "The id of the Check Host to remove.", required = true, name = "id") @PathVariable("id") Integer id) throws Exception;

}
