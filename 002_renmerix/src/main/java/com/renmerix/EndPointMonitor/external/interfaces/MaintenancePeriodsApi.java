/*
 * Declares the HTTP contract for managing maintenance periods. There are five operations: add,
 * fetch by id, paged list with search, remove and update. Each is bound by Spring's
 * @RequestMapping to a path held in a constant of this interface and described for OpenAPI by the
 * swagger annotations. A Spring controller that implements the interface inherits these mappings,
 * so it supplies only the method bodies. Request bodies are validated before they reach an
 * implementation, and every operation returns a ResponseEntity so the implementation sets the
 * status code.
 */
package com.renmerix.EndPointMonitor.external.interfaces;

import com.renmerix.EndPointMonitor.external.models.GeneralError;
import com.renmerix.EndPointMonitor.external.models.GeneralSuccess;
import com.renmerix.EndPointMonitor.external.models.MaintenancePeriod;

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
@Tag(name = "Maintenance Periods", description = "Manage Maintenance Periods")
public interface MaintenancePeriodsApi {
    /**
     * Interface fields are implicitly public static final, and the mapping below reads this
     * constant, so changing the string moves the live endpoint and not just its documentation.
     */
    String PATH_ADD_MAINTENANCE_PERIOD = "/maintenancePeriods/add";

    @Operation(
            operationId = "addMaintenancePeriod",
            summary = "Add Maintenance Period.",
            tags = {"Maintenance Periods"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "The newly created Maintenance Period.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = MaintenancePeriod.class)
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
            value = MaintenancePeriodsApi.PATH_ADD_MAINTENANCE_PERIOD,
            produces = {"application/json"},
            consumes = {"application/json"},
            method = RequestMethod.PUT
    )
    ResponseEntity<MaintenancePeriod> addMaintenancePeriod(
            @Parameter(name = "MaintenancePeriod", description = "The Maintenance Period to add.", required = true) @Valid @RequestBody MaintenancePeriod maintenancePeriod
    ) throws Exception;

    String PATH_GET_MAINTENANCE_PERIOD = "/maintenancePeriods/{id}";

    @Operation(
            operationId = "getMaintenancePeriodById",
            summary = "Get Maintenance Period by id.",
            tags = {"Maintenance Periods"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "The requested Maintenance Period.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = MaintenancePeriod.class)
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
            value = MaintenancePeriodsApi.PATH_GET_MAINTENANCE_PERIOD,
            produces = {"application/json"},
            method = RequestMethod.GET
    )
    ResponseEntity<MaintenancePeriod> getMaintenancePeriodById(
            @NotNull @Parameter(
                    name = "id",
                    description = "The id of the Maintenance Period to fetch.",
                    required = true,
                    in = ParameterIn.PATH
            ) @PathVariable("id") Integer id
    ) throws Exception;

    /**
     * "list" is a literal segment beside the "{id}" pattern under /maintenancePeriods. Spring
     * prefers a literal match over a variable, so GET /maintenancePeriods/list reaches this
     * operation rather than the fetch by id.
     */
    String PATH_LIST_MAINTENANCE_PERIODS = "/maintenancePeriods/list";

    /**
     * Listing is a GET with two query parameters. Because page has a defaultValue, Spring treats
     * it as optional despite required = true, so a request without page gets page 0; search
     * defaults to the empty string when absent. For example, GET
     * /maintenancePeriods/list?search=backup reaches the implementation with page 0 and search
     * "backup". Only 200 with an array of periods, 400 and 401 are documented for this operation.
     */
    @Operation(
            operationId = "listMaintenancePeriods",
            summary = "List all Maintenance Periods.",
            tags = {"Maintenance Periods"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "List of Maintenance Periods",
                            content = @Content(
                                    mediaType = "application/json",
                                    array = @ArraySchema(schema = @Schema(implementation = MaintenancePeriod.class))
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
            value = MaintenancePeriodsApi.PATH_LIST_MAINTENANCE_PERIODS,
            produces = {"application/json"},
            method = RequestMethod.GET
    )
    ResponseEntity<List<MaintenancePeriod>> listMaintenancePeriods(
            @NotNull @Parameter(name = "page", description = "The page number of the list.", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "page", required = true, defaultValue = "0") Integer page,
            @Parameter(name = "search", description = "Search by the description of the Maintenance Period.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "search", required = false, defaultValue = "") String search
    ) throws Exception;

    /**
     * Removal has its own /remove/ prefix, so a DELETE sent to /maintenancePeriods/{id} matches no
     * operation declared here.
     */
    String PATH_REMOVE_MAINTENANCE_PERIOD = "/maintenancePeriods/remove/{id}";

    /**
     * Remove uses DELETE with the id taken from the path, converted and checked as in the fetch by
     * id. It answers with a GeneralSuccess confirmation rather than the removed period. It
     * documents 404 alongside 400, 401 and 500, each with a GeneralError body.
     */
    @Operation(
            operationId = "removeMaintenancePeriod",
            summary = "Remove Maintenance Period by id.",
            tags = {"Maintenance Periods"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Confirmation of successfully deleted Maintenance Period.",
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
            value = MaintenancePeriodsApi.PATH_REMOVE_MAINTENANCE_PERIOD,
            produces = {"application/json"},
            method = RequestMethod.DELETE
    )
    ResponseEntity<GeneralSuccess> removeMaintenancePeriod(
            @NotNull @Parameter(
                    name = "id",
                    description = "The id of the Maintenance Period to remove.",
                    required = true,
                    in = ParameterIn.PATH
            ) @PathVariable("id") Integer id
    ) throws Exception;

    /**
     * This path has no {id} segment, so everything the update needs arrives in the request body.
     */
    String PATH_UPDATE_MAINTENANCE_PERIOD = "/maintenancePeriods/update";

    @Operation(
            operationId = "updateMaintenancePeriod",
            summary = "Update existing Maintenance Period.",
            tags = {"Maintenance Periods"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "The newly updated Maintenance Period.",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = MaintenancePeriod.class)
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
            value = MaintenancePeriodsApi.PATH_UPDATE_MAINTENANCE_PERIOD,
            produces = {"application/json"},
            consumes = {"application/json"},
            method = RequestMethod.POST
    )
    ResponseEntity<MaintenancePeriod> updateMaintenancePeriod(
            @Parameter(name = "MaintenancePeriod", description = "The Maintenance Period to update.", required = true) @Valid @RequestBody MaintenancePeriod maintenancePeriod
    ) throws Exception;
}
