/*
 * Manages check host records. It looks hosts up, searches them one page at a time, and creates,
 * updates and removes them. It also registers the running controller at startup, registers agents
 * and makes RSA key pairs for agents. Both create and update run the host through
 * validateCheckHost, which fills in defaults, before the hostname-and-type duplicate check and the
 * save. An update also queues an UPDATE_HOST node action. registerCheckHost writes shared static
 * state in ApplicationConfiguration: thisHost and the setupStatuses map.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NodeAction;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SetupStatusItems;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;
import com.renmerix.EndPointMonitor.DomainTier.NodeActionDAO;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * Host Management Service
 *
 */
@Log4j2
@Service
public class CheckHostService {
	@Autowired CheckHostDAO checkHostDao;
	@Autowired CheckHostGroupDAO checkHostGroupDao;
	@Autowired AuditLoggingService auditService;
	@Autowired NodeActionDAO nodeActionDao;
	@Autowired UserSessionService sessionService;
	
	/**
	 * Built with no configuration map and shared by every JSON-building call in this service; only
	 * searchCheckHostsWithGroups uses it here.
	 */
	JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
	
	/**
	 * Get check host details
	 * 
	 * @param id
	 * @return CheckHostDTO
	 */
	public CheckHostDTO getCheckHostById(Integer id) {
		var checkHost = checkHostDao.getById(id);
		// Turns a missing record into NotFoundException, so callers of this method never receive
		// null.
		if (Objects.isNull(checkHost))
			throw new NotFoundException("Check Host not found.");
		
		return checkHost;
	}
	
	
	/**
	 * Get check Host details
	 * 
	 * @param hostname
	 * @param hostType
	 * @return CheckHostDTO
	 */
	public CheckHostDTO getCheckHostByHostname(String hostname, HostType hostType) throws Exception {
		// Passes the DAO result through unchanged, so null comes back when nothing matches;
		// registerCheckHost relies on that null to mean the host is not registered yet.
		return checkHostDao.getByHostnameAndType(hostname, hostType);
	}
	
	
	/**
	 * Get check hosts by hostname and type
	 * 
	 * @param hostname
	 * @param types
	 * @return List<CheckHostDTO>
	 */
	public List<CheckHostDTO> getCheckHostsByHostname(String hostname, List<HostType> types) throws Exception {
		return checkHostDao.getByHostnameAndTypes(hostname, types);
	}
	
	
	/**
	 * Search for Check Hosts
	 * 
	 * @param jsonRequest
	 * @return List<CheckHostDTO>
	 */
	public List<CheckHostDTO> searchCheckHosts(JsonObject jsonRequest) throws Exception {

		// The request's offset is a page number, not a row count. With a page size of 25, offset 2
		// becomes 50 skipped rows. Missing keys default to an empty search, auto-registered hosts
		// hidden, and the first page.
		return checkHostDao.search(
			jsonRequest.getString("search", ""), 
			jsonRequest.getBoolean("showAutoRegistered", false),
			ApplicationConfiguration.getDefaultPageSize() * jsonRequest.getInt("offset", 0)
		);
	}
	
	
	/**
	 * Search for Check Hosts and Groups
	 * 
	 * @param jsonRequest
	 * @return JsonObject
	 */
	public JsonObject searchCheckHostsWithGroups(JsonObject jsonRequest) throws Exception {

		var checkHosts = checkHostDao.search(
				jsonRequest.getString("search", ""), 
				jsonRequest.getBoolean("showAutoRegistered", false),
				ApplicationConfiguration.getDefaultPageSize() * jsonRequest.getInt("offset", 0)
		);
		
		// Hosts and groups go into a single array. Their ids are prefixed "host-" and "group-" so
		// numeric ids from the two tables stay distinct for the client.
		JsonArrayBuilder jsonCheckHosts = jsonFactory.createArrayBuilder();
		
		checkHosts.forEach(checkHost -> {
			// For hosts, type and typeName both carry the enum name. Group entries below set
			// typeName to "Group" and have no type key.
			jsonCheckHosts.add(jsonFactory.createObjectBuilder()
					.add("id", "host-" + checkHost.getId())
					.add("description", checkHost.getDescription())
					.add("name", checkHost.getHostname())
					.add("enabled", checkHost.getEnabled())
					.add("type", checkHost.getHostType().name())
					.add("typeName", checkHost.getHostType().name()));
		});
		
		// Groups are always searched from position 0, so the request's offset pages only the host
		// list.
		var hostGroups = checkHostGroupDao.searchCheckHostGroups(
			jsonRequest.getString("search", ""), 
			0
		);
		hostGroups.forEach(hostGroup -> {
			jsonCheckHosts.add(jsonFactory.createObjectBuilder()
				.add("id", "group-" + hostGroup.getId())
				.add("name", hostGroup.getName())
				.add("description", hostGroup.getDescription())
				.add("enabled", hostGroup.getEnabled())
				.add("typeName", "Group"));
		});

		return jsonFactory.createObjectBuilder().add("checkHosts", jsonCheckHosts).build();
	}
	
	
	/**
	 * Registers the current host as a check host
	 * 
	 * @throws Exception
	 */
	public void registerCheckHost() throws Exception {
		
		// Returns without touching setupStatuses when setup mode is on or the process runs as an
		// agent.
		if (ApplicationConfiguration.isSetupEnabled() || ApplicationConfiguration.isAgent)
			return;
		
		try {
			// Only a CONTROLLER entry for this machine's hostname counts as already registered.
			CheckHostDTO host = getCheckHostByHostname(GenericFunctions.getHostName(), HostType.CONTROLLER);
			
			if (Objects.isNull(host)) {
				log.info("This host could not be found as a registered script host. Creating new script host entry for this host.");
				
				// A new controller entry allows 2 concurrent web journey checks, records user id 0
				// as the updater and is flagged autoRegistered.
				host = CheckHostDTO.builder()
						.hostname(GenericFunctions.getHostName())
						.description("Automatically Registered Controller - " + GenericFunctions.getHostName())
						.enabled(true)
						.maxConcurrentWebJourneyChecks(2)
						.hostType(HostType.CONTROLLER)
						.lastCheckInTimestamp(new Date())
						.lastUpdateUserId(0)
						.lastUpdateTime(new Date())
						.agentSendFiles(false)
						.autoRegistered(true)
						.version(GenericFunctions.getApplicationVersionNumber())
						.build();

				// Keeps the DTO returned by the DAO as the process-wide record of this host.
				ApplicationConfiguration.thisHost = checkHostDao.add(host);
			} else {
				ApplicationConfiguration.thisHost = host;
			}
			
			// Assign this host to the host groups listed in AUTO_REGISTRATION_GROUPS
			if (Objects.nonNull(System.getenv("AUTO_REGISTRATION_GROUPS"))) {
				// Initialise hostgroup list
				if (Objects.isNull(host.getGroups()))
					host.setGroups(new ArrayList<>(0));
				
				// Expects comma-separated numeric group ids such as "3,7". An entry
				// Integer.parseInt cannot read, such as " 7" with a space, fails only that entry:
				// it is logged below and the loop continues.
				var hostGroupIds = System.getenv("AUTO_REGISTRATION_GROUPS").split(",");
				// Clear down host's groups before adding to defined list
				host.getGroups().clear();
				
				for (var hostGroupId : hostGroupIds) {
					try {
						checkHostGroupDao.addHostToGroup(host, CheckHostGroupDTO.builder().id(Integer.parseInt(hostGroupId)).build());
					} catch (Exception ex) {
						log.error("Failed to add controller to Host Group with auto-registration id of {} on startup. The error was: {}", hostGroupId, ex.getMessage(), ex);
					}
				}
			}
			
			// Reports success under the HOST_REGISTRATION name so the setup status view can show
			// it.
			ApplicationConfiguration.setupStatuses.put(SetupStatusItems.HOST_REGISTRATION.friendlyName(), "OK");
		} catch (Exception ex) {
			// Stores the failure message in place of "OK", then rethrows so the caller still sees
			// the failure.
			ApplicationConfiguration.setupStatuses.put(SetupStatusItems.HOST_REGISTRATION.friendlyName(), ex.getMessage());
			throw ex;
		}
	}
	
	
	/**
	 * Registers an agent within the database
	 * 
	 * @param agent
	 * @return void
	 */
	public void registerAgent(CheckHostDTO agent) throws Exception {		
		// User id 0 marks a system update. Unlike createCheckHost, this path runs no validation
		// and no duplicate check.
		agent.setLastUpdateUserId(0);
		agent.setLastUpdateTime(new Date());
		
		checkHostDao.add(agent);
	}
	

	/**
	 * Creates a new Check Host
	 * 
	 * @param checkHost
	 * @return void
	 */
	public void createCheckHost(CheckHostDTO checkHost) throws Exception {		
		// A check-in time of epoch zero marks a host that has never checked in.
		checkHost.setLastUpdate(sessionService.getCurrentUser());
		checkHost.setLastCheckInTimestamp(new Date(0));
		
		// Validation runs before the duplicate lookup, so defaults such as the description are
		// already filled in when the record is saved.
		validateCheckHost(checkHost);
		
		var duplicateHost = checkHostDao.getByHostnameAndType(checkHost.getHostname(), checkHost.getHostType());
		if (Objects.nonNull(duplicateHost))
			throw new InputValidationException("Check Host already exists for the given hostname and type.");

		// Reassigned so the audit entry shows the record as the DAO returned it.
		checkHost = checkHostDao.add(checkHost);
		auditService.submit("New Check Host created: %s", checkHost);
	}
	
	
	/**
	 * Creates a new agent
	 * 
	 * @param agent
	 * @return void
	 */
	public void createAgent(CheckHostDTO agent) throws Exception {		
		agent.setLastUpdateTime(new Date());
		agent.setLastUpdateUserId(0);
		agent.setLastCheckInTimestamp(new Date());
		
		checkHostDao.add(agent);
		
		// Needs a non-null groups list. Each group is reloaded by id, and ids with no stored group
		// are skipped without error.
		for (var group : agent.getGroups()) {
			group = checkHostGroupDao.getById(group.getId());
			if (Objects.nonNull(group)) {
				checkHostGroupDao.addHostToGroup(agent, group);
			}
		}
	}
	
	
	/**
	 * Update Check Host
	 * 
	 * @param checkHost
	 * @return void
	 */
	public void updateCheckHost(CheckHostDTO checkHost) throws Exception {
		var current = checkHostDao.getById(checkHost.getId());
		if (Objects.isNull(current))
			throw new NotFoundException("Check Host not found.");

		checkHost.setLastUpdate(sessionService.getCurrentUser());
		// Version and last check-in always come from the stored record, so a client cannot change
		// them through an update.
		checkHost.setVersion(current.getVersion());
		checkHost.setLastCheckInTimestamp(current.getLastCheckInTimestamp());
		// A request without a public key keeps the stored key instead of clearing it.
		if (Objects.isNull(checkHost.getPublicKey())) checkHost.setPublicKey(current.getPublicKey());
		
		validateCheckHost(checkHost);
		
		var duplicateHost = checkHostDao.getByHostnameAndType(checkHost.getHostname(), checkHost.getHostType());
		// A match on the host's own id is allowed, so saving a host without changing its hostname
		// or type passes.
		if (Objects.nonNull(duplicateHost) && !checkHost.getId().equals(duplicateHost.getId()))
			throw new InputValidationException("Check Host already exists for the new hostname and type.");

		checkHostDao.update(checkHost);
		
		auditService.submit("Check Host updated: %s", checkHost);
		
		// Queued with started false, as a pending UPDATE_HOST action for this host.
		nodeActionDao.create(NodeActionDTO.builder()
			.lastUpdateTime(new Date())
			.action(NodeAction.UPDATE_HOST)
			.checkHost(checkHost)
			.started(false)
			.build());
	}
	
	
	/**
	 * Removes a Check Host
	 * 
	 * @param id
	 * @return void
	 */
	public void removeCheckHost(Integer id) throws Exception {		
		var checkHost = checkHostDao.getById(id);
		if (Objects.isNull(checkHost))
			throw new NotFoundException("Check Host not found.");
		
		// Refuses removal while any check still refers to the host.
		if (checkHostDao.getCheckCount(checkHost) > 0)
			throw new InputValidationException("Unable to remove Check Host as it is still associated to at least one Check.");
		
		checkHostDao.remove(checkHost);
		auditService.submit("Check Host removed: %s", checkHost);
	}
	
	
	/**
	 * Remove auto-registered agent
	 * 
	 * @param agent
	 * @return void
	 */
	public void unregisterAgent(CheckHostDTO agent) throws Exception {
		// Reloads by id so the autoRegistered flag comes from storage, not from the caller's
		// object.
		agent = checkHostDao.getById(agent.getId());
		
		if (agent.getAutoRegistered()) {
			checkHostDao.remove(agent);
		}
		else
			throw new InputValidationException("Host is not an auto-registered agent.");
	}
	
	
	/**
	 * Generate RSA keypair in Base64 format
	 * 
	 * @return Map<String,String>
	 * @throws Exception
	 */
	public Map<String, String> generateAgentKeyPair() throws Exception {
		// Makes a 2048-bit RSA pair. getEncoded yields the standard Java encodings: PKCS#8 for the
		// private key and X.509 SubjectPublicKeyInfo for the public key. Both are returned
		// Base64-encoded, and neither is stored here.
		KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA");
		keyGenerator.initialize(2048);
		
		KeyPair keyPair = keyGenerator.generateKeyPair();
		byte[] privateKey = keyPair.getPrivate().getEncoded();
		byte[] publicKey = keyPair.getPublic().getEncoded();
		
		HashMap<String, String> response = new HashMap<>(2);
		response.put("privateKey", Base64.getEncoder().encodeToString(privateKey)); 
		response.put("publicKey", Base64.getEncoder().encodeToString(publicKey)); 
		
		return response;
	}
	

	/**
	 * Update last check in time
	 * 
	 * @param checkHost
	 * @return void
	 */
	@Async
	public void updateLastCheckInTime(CheckHostDTO checkHost) throws Exception {		
		// @Async means a call made through the Spring proxy runs on an executor thread and the
		// caller does not wait. A call from inside this class bypasses the proxy and runs
		// synchronously.
		checkHost.setLastCheckInTimestamp(new Date());
		checkHostDao.setLastCheckInTime(checkHost);
	}
	
	
	/**
	 * Validates required fields and applies defaults to unset optional ones
	 * 
	 * @param host
	 */
	private void validateCheckHost(CheckHostDTO host) {		
		// Checks run in order and only the first failure is reported: hostname, then concurrency
		// limit, then host type. A concurrency value of 0 passes, because only negative values are
		// rejected.
		if (Objects.isNull(host.getHostname()) || host.getHostname().isBlank())
			throw new InputValidationException("Check Hosts must have a hostname set.");
		else if (Objects.nonNull(host.getMaxConcurrentWebJourneyChecks()) && host.getMaxConcurrentWebJourneyChecks() < 0)
			throw new InputValidationException("Max Concurrent Web Journey Checks must be a positive value.");
		else if (Objects.isNull(host.getHostType()))
			throw new InputValidationException("Check Hosts must have Host Type set.");
		
		// Defaults are applied to the passed object in place: description falls back to the
		// hostname, enabled to false, the concurrency limit to 1 and autoRegistered to false.
		if (Objects.isNull(host.getDescription()) || host.getDescription().isBlank())
			host.setDescription(host.getHostname());
		if (Objects.isNull(host.getEnabled()))
			host.setEnabled(false);
		if (Objects.isNull(host.getMaxConcurrentWebJourneyChecks()))
			host.setMaxConcurrentWebJourneyChecks(1);
		if (Objects.isNull(host.getAutoRegistered()))
			host.setAutoRegistered(false);
	}
}
