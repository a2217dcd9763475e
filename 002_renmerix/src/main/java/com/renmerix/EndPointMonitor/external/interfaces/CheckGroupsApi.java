/*
 * Declares the HTTP contract for creating, listing, fetching, updating and removing check groups
 * as a Spring MVC interface, so its mapping annotations take effect on the controller that
 * implements it. Request and response bodies are JSON. Add and update accept a bean-validated
 * CheckGroup body. Add, get and update answer with a single CheckGroup, list answers with a JSON
 * array of them, and remove answers with a GeneralSuccess. Every operation carries the same apiKey
 * security requirement in the OpenAPI description and documents GeneralError bodies for its error
 * codes. Each method declares throws Exception, so any failure in an implementation passes on to
 * Spring's exception handling.
 */
package com.renmerix.EndPointMonitor.external.interfaces;

import com.renmerix.EndPointMonitor.external.models.CheckGroup;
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
@Tag(name = "Check Groups", description = "Manage Check Groups")
public interface CheckGroupsApi {
    /**
     * Interface fields are implicitly public, static and final, so an implementation or a test can
     * build request URLs from these constants instead of repeating the strings.
     */
    String PATH_ADD_CHECK_GROUP = "/checkGroups/add";
    /**
     * The list and get paths are both GET. Spring ranks the literal /checkGroups/list above the
     * pattern /checkGroups/{id}, so GET /checkGroups/list reaches listCheckGroups and never
     * getCheckGroup with an id of list.
     */
    String PATH_LIST_CHECK_GROUPS = "/checkGroups/list";
    String PATH_GET_CHECK_GROUP = "/checkGroups/{id}";
    String PATH_UPDATE_CHECK_GROUP = "/checkGroups/update";
    String PATH_REMOVE_CHECK_GROUP = "/checkGroups/remove/{id}";

    @Operation(summary = "Add Check Group.", operationId = "addCheckGroup", tags = {"Check Groups"}, security = {
            @SecurityRequirement(name = "apiKey")}, responses = {
            @ApiResponse(responseCode = "200", description = "The newly created Check Group.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CheckGroup.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),})
    @RequestMapping(value = PATH_ADD_CHECK_GROUP,
            method = RequestMethod.PUT,
            produces = {MediaType.APPLICATION_JSON_VALUE},
            consumes = {MediaType.APPLICATION_JSON_VALUE})
    ResponseEntity<CheckGroup> addCheckGroup(
            @Parameter(name = "CheckGroup", description = "The Check Group to add.", required = true) @Valid @RequestBody CheckGroup checkGroup) throws Exception;


    /**
     * Fetches one group by its numeric path id. Unlike remove and update, no 404 response is
     * documented here, so how an id with no matching group is reported depends on the
     * implementation and its exception handling.
     */
    @Operation(summary = "Get Check Group by id.", operationId = "getCheckGroup", tags = {"Check Groups"}, security = {
            @SecurityRequirement(name = "apiKey")}, responses = {
            @ApiResponse(responseCode = "200", description = "The requested Check Group.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CheckGroup.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),})
    @RequestMapping(value = PATH_GET_CHECK_GROUP,
            method = RequestMethod.GET,
            produces = {MediaType.APPLICATION_JSON_VALUE})
    ResponseEntity<CheckGroup> getCheckGroup(@NotNull @Parameter(in = ParameterIn.PATH, description = "The id of the Check Group to fetch.", required = true, name = "id") @PathVariable("id") Integer id) throws Exception;

    @Operation(summary = "List all Check Groups.", operationId = "listCheckGroups", tags = {"Check Groups"}, security = {
            @SecurityRequirement(name = "apiKey")}, responses = {
            @ApiResponse(responseCode = "200", description = "List of Check Groups", content = @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = CheckGroup.class)))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),})
    @RequestMapping(value = PATH_LIST_CHECK_GROUPS,
            method = RequestMethod.GET,
            produces = {MediaType.APPLICATION_JSON_VALUE})
    ResponseEntity<List<CheckGroup>> listCheckGroups(@NotNull
                        @Parameter(in = ParameterIn.QUERY,
                                description = "The page number of the list.",
                                required = true,
                                name = "page") @Valid @RequestParam(value = "page", required = true, defaultValue = "0")
                        Integer page,
                         @Parameter(in = ParameterIn.QUERY,
                                 description = "Search by the name, description or the parent Dashboard Group name.",
                                 name = "search") @Valid @RequestParam(value = "search", required = false, defaultValue = "")
                         String search) throws Exception;

    /**
     * Deletes one group by path id with HTTP DELETE and answers with a GeneralSuccess body rather
     * than the removed group; 404 is among the documented error codes.
     */
    @Operation(summary = "Remove Check Group by id.", operationId = "removeCheckGroup", tags = {"Check Groups"}, security = {
            @SecurityRequirement(name = "apiKey")}, responses = {
            @ApiResponse(responseCode = "200", description = "Confirmation of successfully deleted Check Group.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralSuccess.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),})
    @RequestMapping(value = PATH_REMOVE_CHECK_GROUP,
            method = RequestMethod.DELETE,
            produces = {MediaType.APPLICATION_JSON_VALUE})
    ResponseEntity<GeneralSuccess> removeCheckGroup(@NotNull @Parameter(in = ParameterIn.PATH, description = "The id of the Check Group to remove.", required = true, name = "id") @PathVariable("id") Integer id) throws Exception;

    @Operation(summary = "Update existing Check Group.", operationId = "updateCheckGroup", tags = {"Check Groups"}, security = {
            @SecurityRequirement(name = "apiKey")}, responses = {
            @ApiResponse(responseCode = "200", description = "The newly updated Check Group.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CheckGroup.class))),
            @ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
            @ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),})
    @RequestMapping(value = PATH_UPDATE_CHECK_GROUP,
            method = RequestMethod.POST,
            produces = {MediaType.APPLICATION_JSON_VALUE},
            consumes = {MediaType.APPLICATION_JSON_VALUE})
    ResponseEntity<CheckGroup> updateCheckGroup(@Parameter(name = "CheckGroup", description = "The Check Group to update.", required = true) @Valid @RequestBody CheckGroup checkGroup) throws Exception;

}
