/*
 * Declares the HTTP contract for dashboard groups as a single Spring MVC interface annotated for
 * OpenAPI (Swagger): add, fetch by id, paged and searchable listing, removal and update. A
 * controller that implements it inherits each route, HTTP method, content type and validation
 * rule, and supplies only the method bodies. Each route is held in a String constant that its
 * @RequestMapping reads. JSON bodies are bound to DashboardGroup and checked with @Valid, and the
 * id and page parameters carry @NotNull marks that are enforced because the interface is
 * @Validated. The @Operation blocks only shape the generated API document and change no runtime
 * behaviour.
 */
package com.renmerix.EndPointMonitor.external.interfaces;

import com.renmerix.EndPointMonitor.external.models.DashboardGroup;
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

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Validated
@Tag(name = "Dashboard Groups", description = "Manage Dashboard Groups")
public interface DashboardGroupsApi {
    /**
     * Interface fields are implicitly public static final, so this is a compile-time constant that
     * the mapping annotation can read. Editing it moves the live endpoint and the documented path
     * together.
     */
    String PATH_ADD_DASHBOARD_GROUP = "/dashboardGroups/add";

    @Operation(
            operationId = "addDashboardGroup",
            summary = "Add Dashboard Group.",
            tags = {"Dashboard Groups"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "The newly created Dashboard Group.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = DashboardGroup.class)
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
            value = DashboardGroupsApi.PATH_ADD_DASHBOARD_GROUP,
            produces = {"application/json"},
            consumes = {"application/json"},
            method = RequestMethod.PUT
    )
    ResponseEntity<DashboardGroup> addDashboardGroup(
            @Parameter(name = "DashboardGroup", description = "The Dashboard Group to add.", required = true) @Valid @RequestBody DashboardGroup dashboardGroup
    ) throws Exception;

    /**
     * The {id} segment is bound to the Integer id parameter by name. Spring ranks a literal
     * segment above a pattern variable, so GET /dashboardGroups/list reaches the list method, not
     * this one. GET /dashboardGroups/abc does match here, but abc cannot be converted to Integer,
     * and Spring reports that as 400 by default before the method runs.
     */
    String PATH_GET_DASHBOARD_GROUP = "/dashboardGroups/{id}";

    /**
     * Fetch by id answers JSON only and sets no consumes, because a GET carries no body. The
     * apiKey security requirement, repeated on every operation in this interface, only marks the
     * operation in the generated document as needing that scheme; these annotations check no key
     * themselves.
     */
    @Operation(
            operationId = "getDashboardGroup",
            summary = "Get Dashboard Group by id.",
            tags = {"Dashboard Groups"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "The requested Dashboard Group.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = DashboardGroup.class)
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
            value = DashboardGroupsApi.PATH_GET_DASHBOARD_GROUP,
            produces = {"application/json"},
            method = RequestMethod.GET
    )
    ResponseEntity<DashboardGroup> getDashboardGroup(
            @NotNull @Parameter(
                    name = "id",
                    description = "The id of the Dashboard Group to fetch.",
                    required = true,
                    in = ParameterIn.PATH
            ) @PathVariable("id") Integer id
    ) throws Exception;

    /**
     * A fixed literal path, which keeps the list route apart from the {id} route even though both
     * are GET under /dashboardGroups.
     */
    String PATH_LIST_DASHBOARD_GROUPS = "/dashboardGroups/list";

    @Operation(
            operationId = "listDashboardGroups",
            summary = "List all Dashboard Groups.",
            tags = {"Dashboard Groups"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "List of Dashboard Groups",
                            content = @Content(
                                    mediaType = "application/json",
                                    array = @ArraySchema(schema = @Schema(implementation = DashboardGroup.class))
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
                    )
            },
            security = {@SecurityRequirement(name = "apiKey")}
    )
    @RequestMapping(
            value = DashboardGroupsApi.PATH_LIST_DASHBOARD_GROUPS,
            produces = {"application/json"},
            method = RequestMethod.GET
    )
    ResponseEntity<List<DashboardGroup>> listDashboardGroups(
            @NotNull @Parameter(name = "page", description = "The page number of the list.", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "page", required = true, defaultValue = "0") Integer page,
            @Parameter(name = "search", description = "Search by the name, description or hostname of the Dashboard Group.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "search", required = false, defaultValue = "") String search
    ) throws Exception;

    /**
     * The /remove/ prefix gives this route its own path, separate from the fetch pattern, even
     * though both take an Integer id bound from the braces.
     */
    String PATH_REMOVE_DASHBOARD_GROUP = "/dashboardGroups/remove/{id}";

    @Operation(
            operationId = "removeDashboardGroup",
            summary = "Remove Dashboard Group by id.",
            tags = {"Dashboard Groups"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Confirmation of successfully deleted Dashboard Group.",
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
            value = DashboardGroupsApi.PATH_REMOVE_DASHBOARD_GROUP,
            produces = {"application/json"},
            method = RequestMethod.DELETE
    )
    ResponseEntity<GeneralSuccess> removeDashboardGroup(
            @NotNull @Parameter(
                    name = "id",
                    description = "The id of the Dashboard Group to remove.",
                    required = true,
                    in = ParameterIn.PATH
            ) @PathVariable("id") Integer id
    ) throws Exception;

    /**
     * The path has no id segment, so the JSON body is the only input to an update.
     */
    String PATH_UPDATE_DASHBOARD_GROUP = "/dashboardGroups/update";

    @Operation(
            operationId = "updateDashboardGroup",
            summary = "Update existing Dashboard Group.",
            tags = {"Dashboard Groups"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "The newly updated Dashboard Group.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = DashboardGroup.class)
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
            value = DashboardGroupsApi.PATH_UPDATE_DASHBOARD_GROUP,
            produces = {"application/json"},
            consumes = {"application/json"},
            method = RequestMethod.POST
    )
    ResponseEntity<DashboardGroup> updateDashboardGroup(
            @Parameter(name = "DashboardGroup", description = "The Dashboard Group to update.", required = true) @Valid @RequestBody DashboardGroup dashboardGroup
    ) throws Exception;
}
