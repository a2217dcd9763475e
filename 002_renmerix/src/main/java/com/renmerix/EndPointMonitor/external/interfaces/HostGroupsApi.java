/*
 * Declares the HTTP contract for host groups as one Spring MVC interface annotated for OpenAPI
 * (Swagger): add, fetch by id, paged and searchable listing, removal and update. An implementing
 * controller inherits each route, HTTP method, content type and validation rule, and supplies only
 * the method bodies. Each route lives in a String constant read by its @RequestMapping. JSON
 * bodies are bound to HostGroup and checked with @Valid, and the id and page parameters carry
 * @NotNull marks enforced because the interface is @Validated. The shape matches
 * DashboardGroupsApi route for route, under the /hostGroups prefix.
 */
package com.renmerix.EndPointMonitor.external.interfaces;

import com.renmerix.EndPointMonitor.external.models.GeneralError;
import com.renmerix.EndPointMonitor.external.models.GeneralSuccess;
import com.renmerix.EndPointMonitor.external.models.HostGroup;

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

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Validated
@Tag(name = "Host Groups", description = "Manage groups of Check Hosts")
public interface HostGroupsApi {
    /**
     * An implicitly public static final constant, so the mapping annotation can use it. Editing it
     * moves both the live route and its documented path.
     */
    String PATH_ADD_HOST_GROUP = "/hostGroups/add";

    @Operation(
            operationId = "addHostGroup",
            summary = "Add Host Group",
            tags = {"Host Groups"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "The newly created Host Group.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = HostGroup.class)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Generic error response.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralError.class)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "401",
                            description = "Generic error response.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralError.class)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "500",
                            description = "Generic error response.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralError.class)
                            )
                    )
            },
            security = {@SecurityRequirement(name = "apiKey")}
    )
    @RequestMapping(
            value = HostGroupsApi.PATH_ADD_HOST_GROUP,
            produces = {"application/json"},
            consumes = {"application/json"},
            method = RequestMethod.PUT
    )
    ResponseEntity<HostGroup> addHostGroup(
            @Parameter(name = "HostGroup", description = "The Host Group to add.", required = true) @Valid @RequestBody HostGroup hostGroup
    ) throws Exception;

    /**
     * Spring ranks the literal segment above {id}, so a GET to /hostGroups/list goes to the list
     * method. A non-numeric id such as /hostGroups/x matches here but fails conversion to Integer,
     * which becomes 400 by default.
     */
    String PATH_GET_HOST_GROUP = "/hostGroups/{id}";

    /**
     * Fetch answers JSON only and documents 200, 400, 401 and 500; the status for an id with no
     * group is set by the implementing class. The apiKey requirement only labels the operation in
     * the generated document and checks no key.
     */
    @Operation(
            operationId = "getHostGroup",
            summary = "Get Host Group by id.",
            tags = {"Host Groups"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "The requested Host Group.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = HostGroup.class)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Generic error response.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralError.class)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "401",
                            description = "Generic error response.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralError.class)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "500",
                            description = "Generic error response.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralError.class)
                            )
                    )
            },
            security = {@SecurityRequirement(name = "apiKey")}
    )
    @RequestMapping(
            value = HostGroupsApi.PATH_GET_HOST_GROUP,
            produces = {"application/json"},
            method = RequestMethod.GET
    )
    ResponseEntity<HostGroup> getHostGroup(
            @NotNull @Parameter(name = "id", description = "The id of the Host Group to fetch.", required = true, in = ParameterIn.PATH) @PathVariable("id") Integer id
    ) throws Exception;

    /**
     * A fixed literal path, distinct from the {id} pattern above even though both are GET under
     * /hostGroups.
     */
    String PATH_LIST_HOST_GROUPS = "/hostGroups/list";

    /**
     * The list operation documents only the 200 array response, which changes nothing at runtime:
     * conversion and validation failures still produce Spring's default error statuses. Because
     * page has a defaultValue, Spring treats it as optional despite required = true, so a request
     * without page arrives as 0. An omitted search arrives as an empty string, not null. How
     * either parameter narrows the list is up to the implementing class.
     */
    @Operation(
            operationId = "listHostGroups",
            summary = "List all Host Groups.",
            tags = {"Host Groups"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "List of Host Groups.",
                            content = @Content(
                                    mediaType = "application/json",
                                    array = @ArraySchema(schema = @Schema(implementation = HostGroup.class))
                            )
                    )
            },
            security = {
                    @SecurityRequirement(name = "apiKey")
            }
    )
    @RequestMapping(
            value = HostGroupsApi.PATH_LIST_HOST_GROUPS,
            produces = {"application/json"},
            method = RequestMethod.GET
    )
    ResponseEntity<List<HostGroup>> listHostGroups(
            @NotNull @Parameter(name = "page", description = "The page number of the list.", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "page", required = true, defaultValue = "0") Integer page,
            @Parameter(name = "search", description = "Search by the name or description of the host groups, or a hostname of Check Host.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "search", required = false, defaultValue = "") String search
    ) throws Exception;

    /**
     * The /remove/ prefix keeps this DELETE route apart from the fetch pattern; id binds by the
     * name in the braces.
     */
    String PATH_REMOVE_HOST_GROUP = "/hostGroups/remove/{id}";

    @Operation(
            operationId = "removeHostGroup",
            summary = "Remove Host Group by id.",
            tags = {"Host Groups"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Confirmation of successfully deleted Host Group.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralSuccess.class)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Generic error response.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralError.class)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "401",
                            description = "Generic error response.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralError.class)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Generic error response.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralError.class)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "500",
                            description = "Generic error response.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralError.class)
                            )
                    )
            },
            security = {@SecurityRequirement(name = "apiKey")}
    )
    @RequestMapping(
            value = HostGroupsApi.PATH_REMOVE_HOST_GROUP,
            produces = {"application/json"},
            method = RequestMethod.DELETE
    )
    ResponseEntity<GeneralSuccess> removeHostGroup(
            @NotNull @Parameter(name = "id", description = "The id of the Host Group to remove.", required = true, in = ParameterIn.PATH) @PathVariable("id") Integer id
    ) throws Exception;

    /**
     * No id segment in the path: the JSON body is the only input to an update.
     */
    String PATH_UPDATE_HOST_GROUP = "/hostGroups/update";

    @Operation(
            operationId = "updateHostGroup",
            summary = "Update existing Host Group.",
            tags = {"Host Groups"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "The newly updated Host Group.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = HostGroup.class)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Generic error response.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralError.class)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "401",
                            description = "Generic error response.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralError.class)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Generic error response.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralError.class)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "500",
                            description = "Generic error response.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = GeneralError.class)
                            )
                    )
            },
            security = {@SecurityRequirement(name = "apiKey")}
    )
    @RequestMapping(
            value = HostGroupsApi.PATH_UPDATE_HOST_GROUP,
            produces = {"application/json"},
            consumes = {"application/json"},
            method = RequestMethod.POST
    )
    ResponseEntity<HostGroup> updateHostGroup(
            @Parameter(name = "HostGroup", description = "The Host Group to update.", required = true) @Valid @RequestBody HostGroup hostGroup
    ) throws Exception;
}
