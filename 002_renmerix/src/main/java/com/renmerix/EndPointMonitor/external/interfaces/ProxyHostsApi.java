/*
 * Declares the HTTP contract for managing proxy hosts as an annotated Java interface: Spring MVC
 * mapping annotations bind each method to a verb, path and JSON media types, and OpenAPI
 * annotations describe the same operations for generated documentation. The interface carries no
 * behaviour, so an implementing controller receives the already-bound arguments and builds each
 * ResponseEntity. Create, read, list, delete and update are the five operations, and each
 * documents the apiKey security scheme. Request bodies and parameters are validated before a
 * method runs, and failures surface as the documented GeneralError responses.
 */
package com.renmerix.EndPointMonitor.external.interfaces;

import com.renmerix.EndPointMonitor.external.models.GeneralError;
import com.renmerix.EndPointMonitor.external.models.GeneralSuccess;
import com.renmerix.EndPointMonitor.external.models.ProxyHost;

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
@Tag(name = "Proxy Hosts", description = "Manage Proxy Hosts")
public interface ProxyHostsApi {
	
	/**
	 * Path constants are shared by the mapping annotations below, so changing one changes the
	 * served route; the request mapping for adding a host uses PUT on this path.
	 */
	public static final String PATH_ADD_PROXY = "/proxies/add";
	public static final String PATH_GET_PROXY_HOST = "/proxies/{id}";
	/**
	 * Listing takes its paging and filtering from query parameters rather than path segments.
	 */
	public static final String PATH_LIST_PROXIES = "/proxies/list";
	/**
	 * Removal carries the id in the path with DELETE, unlike update, which takes the whole host in
	 * the body.
	 */
	public static final String PATH_REMOVE_PROXY = "/proxies/remove/{id}";
	/**
	 * Update has no id in its path, so the target host is identified only by data inside the
	 * posted ProxyHost body.
	 */
	public static final String PATH_UPDATE_PROXY = "/proxies/update";

	@Operation(
			operationId = "addProxy",
			summary = "Add Proxy Host.",
			tags = { "Proxy Hosts" },
			responses = {
					@ApiResponse(responseCode = "200", description = "The newly created Proxy Host.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ProxyHost.class))),
					@ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
					@ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
					@ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
			},
			security = {
					@SecurityRequirement(name = "apiKey")
			}
	)

	@RequestMapping(
			method = RequestMethod.PUT,
			value = PATH_ADD_PROXY,
			produces = { MediaType.APPLICATION_JSON_VALUE },
			consumes = { MediaType.APPLICATION_JSON_VALUE }
	)
	public ResponseEntity<ProxyHost> addProxy(
			@Parameter(name = "ProxyHost", description = "The Proxy Host to add.", required = true) @Valid @RequestBody ProxyHost proxyHost
	) throws Exception;

	/**
	 * Fetches one host by its Integer path id and returns it as JSON; only 200, 400, 401 and 500
	 * are documented, so no separate not-found code is advertised for this lookup.
	 */
	@Operation(
			operationId = "getProxyHost",
			summary = "Get Proxy Host by id.",
			tags = { "Proxy Hosts" },
			responses = {
					@ApiResponse(responseCode = "200", description = "The requested Proxy Host", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ProxyHost.class))),
					@ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
					@ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
					@ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
			},
			security = {
					@SecurityRequirement(name = "apiKey")
			}
	)

	@RequestMapping(
			method = RequestMethod.GET,
			value = PATH_GET_PROXY_HOST,
			produces = { MediaType.APPLICATION_JSON_VALUE }
	)
	public ResponseEntity<ProxyHost> getProxyHost(
			@Parameter(name = "id", description = "The id of the Proxy Host to fetch.", required = true, in = ParameterIn.PATH) @PathVariable("id") final Integer id
	) throws Exception;

	/**
	 * Returns one page of hosts as a JSON array; a missing page parameter becomes 0 through
	 * defaultValue, and a missing search becomes the empty string rather than null, so
	 * implementations receive a non-null value for both. Only 200, 400 and 401 are documented
	 * here, with no 500 entry unlike the other operations. For example, GET
	 * /proxies/list?search=edge asks for page 0 filtered by "edge".
	 */
	@Operation(
			operationId = "listProxies",
			summary = "List all Proxy Hosts.",
			tags = { "Proxy Hosts" },
			responses = {
					@ApiResponse(responseCode = "200", description = "List of Proxy Hosts", content = @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = ProxyHost.class)))),
					@ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
					@ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
			},
			security = {
					@SecurityRequirement(name = "apiKey")
			}
	)

	@RequestMapping(
			method = RequestMethod.GET,
			value = PATH_LIST_PROXIES,
			produces = { MediaType.APPLICATION_JSON_VALUE }
	)
	public ResponseEntity<List<ProxyHost>> listProxies(
			@NotNull @Parameter(name = "page", description = "The page number of the list.", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "page", required = true, defaultValue = "0") final Integer page,
			@Parameter(name = "search", description = "Search by the name, description or hostname of the Proxy Host.", required = false, in = ParameterIn.QUERY) @Valid @RequestParam(value = "search", required = false, defaultValue = "") final String search
	) throws Exception;

	/**
	 * Deletes the host with the given path id and answers with a GeneralSuccess confirmation
	 * instead of the removed entity; 404 is documented for an id that cannot be removed.
	 */
	@Operation(
			operationId = "removeProxy",
			summary = "Remove Proxy Host by id.",
			tags = { "Proxy Hosts" },
			responses = {
					@ApiResponse(responseCode = "200", description = "Confirmation of successfully deleted Proxy Host.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralSuccess.class))),
					@ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
					@ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
					@ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
					@ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
			},
			security = {
					@SecurityRequirement(name = "apiKey")
			}
	)

	@RequestMapping(
			method = RequestMethod.DELETE,
			value = PATH_REMOVE_PROXY,
			produces = { MediaType.APPLICATION_JSON_VALUE }
	)
	public ResponseEntity<GeneralSuccess> removeProxy(
			@Parameter(name = "id", description = "The id of the Proxy Host to remove.", required = true, in = ParameterIn.PATH) @PathVariable("id") final Integer id
	) throws Exception;

	/**
	 * Replaces an existing host using POST with a validated JSON body; the documented 404 covers a
	 * body that refers to a host that is not found, and the 200 response carries the host as
	 * stored after the update.
	 */
	@Operation(
			operationId = "updateProxy",
			summary = "Update existing Proxy Host.",
			tags = { "Proxy Hosts" },
			responses = {
					@ApiResponse(responseCode = "200", description = "The newly updated Proxy Host.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ProxyHost.class))),
					@ApiResponse(responseCode = "400", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
					@ApiResponse(responseCode = "401", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
					@ApiResponse(responseCode = "404", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class))),
					@ApiResponse(responseCode = "500", description = "Generic error response.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GeneralError.class)))
			},
			security = {
					@SecurityRequirement(name = "apiKey")
			}
	)

	@RequestMapping(
			method = RequestMethod.POST,
			value = PATH_UPDATE_PROXY,
			produces = { MediaType.APPLICATION_JSON_VALUE },
			consumes = { MediaType.APPLICATION_JSON_VALUE }
	)
	public ResponseEntity<ProxyHost> updateProxy(
			@Parameter(name = "ProxyHost", description = "The Proxy Host to update.", required = true) @Valid @RequestBody ProxyHost proxyHost
	) throws Exception;

}
