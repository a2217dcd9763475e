package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NodeAction;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SetupStatusItems;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.NodeActionDAO;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/** This class is used to provide a service layer for Check Host data. It co-ordinates the DAO calls with
 * the application logic.
 *
 */
@Service
public class CheckHostService {
    private static final Logger log = LogManager.getLogger(CheckHostService.class);

    @Autowired CheckHostDAO checkHostDao;
    @Autowired CheckHostGroupDAO checkHostGroupDao;
    @Autowired AuditLoggingService auditService;
    @Autowired NodeActionDAO nodeActionDao;
    @Autowired UserSessionService sessionService;

    // Builder Factory for Json object construction
    JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

    /**
     * This provides a database call to return an array of Check Hosts as a JsonObject.
     * We convert certain fields, such as dates and enumerators into more friendly displayable items before constructing the JsonObject.
     * @param search
     * @param offset
     * @return
     * @throws Exception
     */
    public JsonObject getCheckHosts(String search, Integer offset) throws Exception {
        List<CheckHostDTO> checkHosts = checkHostDao.getCheckHosts(search, offset);

        JsonArrayBuilder jsonCheckHosts = jsonFactory.createArrayBuilder();

        // Iterate around our check hosts, using Json Builders to create an array of them
        for (CheckHostDTO checkHost : checkHosts) {
            // Only Agent hosts show a last check-in time, and only if it is later than 86,400 ms
            // after the epoch. New hosts are stored with a check-in time of new Date(0L), which
            // fails that test, so hosts that have never checked in show "-" rather than a 1970
            // timestamp. Controllers always show "-".
            JsonObjectBuilder jsonCheckHost = jsonFactory.createObjectBuilder()
                    .add("id", checkHost.getId())
                    .add("hostname", checkHost.getHostname())
                    .add("description", checkHost.getDescription())
                    .add("enabled", checkHost.getEnabled())
                    .add("maxConcurrentWebJourneyChecks", checkHost.getMaxConcurrentWebJourneyChecks())
                    .add("type", checkHost.getHostType().intValue())
                    .add("version", Objects.isNull(checkHost.getVersion()) ? "":checkHost.getVersion())
                    .add("typeName", checkHost.getHostType().name())
                    .add("lastUpdateUserName", checkHost.getLastUpdateUserName())
                    .add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(checkHost.getLastUpdateTime()))
                    .add("lastCheckIn", checkHost.getHostType().equals(HostType.Agent) && checkHost.getLastCheckInTimestamp().after(new Date(86400L))? ApplicationConfiguration.jsonTimestampFormat.format(checkHost.getLastCheckInTimestamp()):"-")
                    ;

            jsonCheckHosts.add(jsonCheckHost);
        }

        return jsonFactory.createObjectBuilder()
                .add("checkHosts", jsonCheckHosts)
                .build();
    }

    /**
     * This method is used to retrieve a specific Check Host from the database based on the numeric ID, returning a JsonObject for the data.
     * @param id
     * @return
     * @throws Exception
     */
    public JsonObject getCheckHostById(Integer id) throws Exception {
        CheckHostDTO checkHost = checkHostDao.getCheckHostById(id);

        // "permanent" is the inverse of autoRegistered. A null public key is sent as "" because
        // JsonObjectBuilder.add rejects a null string. Unlike the list view, the check-in time is
        // formatted unconditionally, so a host that has never checked in shows the epoch.
        JsonObjectBuilder jsonCheckHost = jsonFactory.createObjectBuilder()
                .add("hostname", checkHost.getHostname())
                .add("description", checkHost.getDescription())
                .add("enabled", checkHost.getEnabled())
                .add("maxConcurrentWebJourneyChecks", checkHost.getMaxConcurrentWebJourneyChecks())
                .add("type", checkHost.getHostType().intValue())
                .add("permanent", !checkHost.getAutoRegistered())
                .add("publicKey", Objects.nonNull(checkHost.getPublicKey())? checkHost.getPublicKey():"")
                .add("agentSendFiles", checkHost.getAgentSendFiles())
                .add("version", Objects.isNull(checkHost.getVersion()) ? "":checkHost.getVersion())
                .add("lastUpdateUserName", checkHost.getLastUpdateUserName())
                .add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(checkHost.getLastUpdateTime()))
                .add("lastCheckInTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(checkHost.getLastCheckInTimestamp()))
                ;

        return jsonFactory.createObjectBuilder()
                .add("checkHost", jsonCheckHost)
                .build();
    }

    /**
     * This uses the DAO to retrieve a specific Check Host object from the database based on the hostname and type.
     * @param hostname
     * @param type
     * @return CheckHostDTO
     * @throws Exception
     */
    public CheckHostDTO getCheckHostByHostname(String hostname, HostType type) throws Exception {
        return checkHostDao.getCheckHostByHostname(hostname,type);
    }

    // Get a list of Check Hosts based on the given name and/or type
    public List<CheckHostDTO> getCheckHostsByHostname(String hostname, HostType type) throws Exception {
        return checkHostDao.getCheckHostsByHostname(hostname, type);
    }


    /**
     * This converts an incoming JsonObject containing a search string and a showAutoRegistered flag to determine if auto-registered
     * hosts should be returned in the list of Check Hosts returned
     * @param jsonRequest
     * @return JsonObject containing an array of Check Host objects.
     * @throws Exception
     */
    public JsonObject searchCheckHosts(JsonObject jsonRequest) throws Exception {
        // With the defaults, an empty search matches without text filtering and auto-registered
        // hosts are left out unless the request asks for them.
        List<CheckHostDTO> checkHosts = checkHostDao.searchCheckHosts(jsonRequest.getString("search",""),
                jsonRequest.getBoolean("showAutoRegistered",false));

        JsonArrayBuilder jsonCheckHosts = jsonFactory.createArrayBuilder();

        // Iterate around our check hosts, using Json Builders to create an array of them
        checkHosts.forEach(checkHost -> {
            jsonCheckHosts.add(jsonFactory.createObjectBuilder()
                    .add("id", checkHost.getId())
                    .add("description", checkHost.getDescription())
                    .add("hostname", checkHost.getHostname())
                    .add("enabled", checkHost.getEnabled())
                    .add("type", checkHost.getHostType().intValue())
                    .add("typeName", checkHost.getHostType().name())
            );
        });

        return jsonFactory.createObjectBuilder()
                .add("checkHosts", jsonCheckHosts)
                .build();
    }

    /**
     * This returns a JsonObject containing all Check Hosts as well as Check Host Groups (optionally filtered by the search string)
     * @param jsonRequest
     * @return
     * @throws Exception
     */
    public JsonObject searchCheckHostsWithGroups(JsonObject jsonRequest) throws Exception {
        List<CheckHostDTO> checkHosts = checkHostDao.searchCheckHosts(jsonRequest.getString("search",""),
                jsonRequest.getBoolean("showAutoRegistered",false));

        JsonArrayBuilder jsonCheckHosts = jsonFactory.createArrayBuilder();

        // Iterate around our check hosts, using Json Builders to create an array of them
        checkHosts.forEach(checkHost -> {
            // Ids carry a "host-" or "group-" prefix so that hosts and groups can share one array
            // without numeric id clashes. Group entries have no numeric "type" field; consumers
            // must rely on typeName "Group".
            jsonCheckHosts.add(jsonFactory.createObjectBuilder()
                    .add("id", "host-"+checkHost.getId())
                    .add("description", checkHost.getDescription())
                    .add("name", checkHost.getHostname())
                    .add("enabled", checkHost.getEnabled())
                    .add("type", checkHost.getHostType().intValue())
                    .add("typeName", checkHost.getHostType().name())
            );
        });

        // showAutoRegistered only filters hosts. Groups are searched by the same string with an
        // offset of 0.
        List<CheckHostGroupDTO> hostGroups = checkHostGroupDao.searchCheckHostGroups(jsonRequest.getString("search", ""), 0);
        hostGroups.forEach(hostGroup -> {
            jsonCheckHosts.add(jsonFactory.createObjectBuilder()
                    .add("id", "group-" + hostGroup.getId())
                    .add("name", hostGroup.getName())
                    .add("description", hostGroup.getDescription())
                    .add("enabled", hostGroup.getEnabled())
                    .add("typeName", "Group")
            );
        });


        return jsonFactory.createObjectBuilder()
                .add("checkHosts", jsonCheckHosts)
                .build();
    }

    /** This writes a host entry for this controller if the entry cannot be found on the database

     */
    public void registerCheckHost() throws Exception {
        // Controller self-registration is skipped while setup is enabled and when this instance
        // runs as an agent.
        if (!ApplicationConfiguration.isSetupEnabled() && !ApplicationConfiguration.isAgent) {
            try {
            CheckHostDTO host = getCheckHostByHostname(GenericFunctions.getHostName(), HostType.Controller);

            // If a host cannot be found by that hostname, create one
            if (Objects.isNull(host)) {
                log.info("This host could not be found as a registered script host. Creating new script host entry for this host.");
                // A check-in time of the epoch marks the controller as never having checked in,
                // and lastUpdateUserId 0 marks a system update.
                host = CheckHostDTO.builder()
                        .hostname(GenericFunctions.getHostName())
                        .description("Automatically Registered Controller - " + GenericFunctions.getHostName())
                        .enabled(true)
                        .maxConcurrentWebJourneyChecks(2)
                        .hostType(HostType.Controller)
                        .lastCheckInTimestamp(new Date(0L))
                        .lastUpdateUserId(0)
                        .lastUpdateTime(new Date())
                        .agentSendFiles(false)
                        .autoRegistered(true)
                        .version(GenericFunctions.getApplicationVersionNumber())
                        .build();

                // Use the CheckHostDAO to add our Controller record
                ApplicationConfiguration.thisHost = checkHostDao.addCheckHost(host);
            } else {
                // An existing entry is reused as is; its stored description, limits and version
                // are not refreshed.
                ApplicationConfiguration.thisHost = host;
            }

            // Are we auto-registering our host to specific host groups? If yes use this information
            if (Objects.nonNull(System.getenv("AUTO_REGISTRATION_GROUPS"))) {
                // Ensure that the host groups list is not null first
                if (Objects.isNull(host.getGroups())) host.setGroups (new ArrayList<CheckHostGroupDTO>(0));

                // Iterate through any host group ids provided in the auto-registration section if it is set
                String[] hostGroupIds = System.getenv("AUTO_REGISTRATION_GROUPS").split(",");

                // Remove any preexisting host group entries - we'll write out the ones we're going to include
                host.getGroups().clear();
                // Each id is parsed and added on its own. A bad entry is logged and skipped while
                // the others are still added, so "3,abc,5" adds groups 3 and 5. Integer.parseInt
                // rejects surrounding spaces, so " 5" is skipped as well.
                for (String hostGroupId : hostGroupIds) {
                    try {
                        checkHostGroupDao.addHostToGroup(host, CheckHostGroupDTO.builder().id(Integer.parseInt(hostGroupId)).build());
                    } catch (Exception e) {
                        log.error("Failed to add controller to Host Group with auto-registration id of {} on startup. The error was: {}", hostGroupId, e.getMessage(), e);
                    }
                }
            }
            // This is only reached if the lookup or insert succeeded; individual group failures
            // above do not change this status.
            ApplicationConfiguration.setupStatuses.put(SetupStatusItems.HOST_REGISTRATION.friendlyName(),"OK");
            } catch (Exception e) {
                // The failure message is recorded as the setup status, then rethrown so the caller
                // still sees the failure.
                ApplicationConfiguration.setupStatuses.put(SetupStatusItems.HOST_REGISTRATION.friendlyName(),e.getMessage());
                throw e;
            }
        }
    }

    /**
     * This registers an agent Host object on the database.
     * @param agent
     * @throws Exception
     */
    public void registerAgent(CheckHostDTO agent) throws Exception {
        // A key pair is generated here, but it is not yet assigned to the agent.
        generateAgentKeyPair();
        // User id 0 marks the change as made by the system rather than a logged-in user.
        agent.setLastUpdateUserId(0);   // System update
        agent.setLastUpdateTime(new Date());

        checkHostDao.addCheckHost(agent);
    }


    /**
     * This writes a new check host entry to the database for this application
     * @param jsonRequest
     * @throws Exception
     */
    public void createCheckHost(JsonObject jsonRequest) throws Exception {
        UserDTO user = sessionService.getCurrentUser();

        // The single-argument getString, getBoolean and getInt calls throw if their key is
        // missing. isNull also requires "publicKey" to be present, though its value may be null.
        // "permanent" defaults to true, so autoRegistered defaults to false.
        CheckHostDTO checkHost = CheckHostDTO.builder()
                .hostname(jsonRequest.getString("hostname"))
                .description(jsonRequest.getString("description"))
                .enabled(jsonRequest.getBoolean("enabled"))
                .maxConcurrentWebJourneyChecks(jsonRequest.getInt("maxConcurrentWebJourneyChecks"))
                .hostType(HostType.findByValue(jsonRequest.getInt("type")))
                .publicKey(jsonRequest.isNull("publicKey") ? null : jsonRequest.getString("publicKey"))
                .lastCheckInTimestamp(new Date(0L))
                .agentSendFiles(jsonRequest.getBoolean("agentSendFiles"))
                .autoRegistered(!jsonRequest.getBoolean("permanent", true))
                .lastUpdateUserId(user.getId())
                .lastUpdateTime(new Date())
                .build();

        // Does this new host have the same details as an existing one?  If so reject it
        CheckHostDTO duplicateHost = checkHostDao.getCheckHostByHostname(checkHost.getHostname(), checkHost.getHostType());

        // Uniqueness is by hostname and type together, so the same hostname may exist once per
        // host type.
        if (Objects.nonNull(duplicateHost))
            throw new InputValidationException("Check Host already exists for the given hostname and type.");

        // Attempt to add our new record to the database and take the note of the new Id returned
        checkHost=checkHostDao.addCheckHost(checkHost);

        // The audit entry is written after the insert, so it describes the record returned by
        // addCheckHost rather than the request object.
        auditService.submit(user,"User created the following new Check Host: " + checkHost.toString());
    }

    /** This simplified version of createCheckHost is used with agent self-registration
     *
     * @param agent - A Host object populated by the agent
     * @throws Exception
     */
    public void createAgent(CheckHostDTO agent) throws Exception {
        // Agent self-registration is recorded as a system update (user id 0), the same as
        // registerAgent.
        agent.setLastUpdateTime(new Date());
        agent.setLastUpdateUserId(0);   // System update
        checkHostDao.addCheckHost(agent);

        // Add this agent to the host group(s) as given in the agent's groups list
        for (CheckHostGroupDTO group : agent.getGroups()) {
            // Retrieve our host group data first based on the supplied id
            group = checkHostGroupDao.getById(group.getId());

            // Does this group exist?  Add this host to it if so
            if (Objects.nonNull(group)) checkHostGroupDao.addHostToGroup(agent, group);
        }
    }

    /**
     * This updates an existing check host entry on the database for this application
     * @param jsonRequest
     * @throws Exception
     */
    public void updateCheckHost(JsonObject jsonRequest) throws Exception {
        UserDTO user = sessionService.getCurrentUser();

        // Get the check host from the database based on the requested id
        CheckHostDTO checkHost = checkHostDao.getCheckHostById(jsonRequest.getInt("id"));

        // This check must come before the setters, which would otherwise fail on a null record.
        if (checkHost == null) throw new InputValidationException("Invalid Check Host given.");

        // Update our check host
        checkHost.setHostname(jsonRequest.getString("hostname"));
        checkHost.setDescription(jsonRequest.getString("description"));
        checkHost.setEnabled(jsonRequest.getBoolean("enabled"));
        checkHost.setMaxConcurrentWebJourneyChecks(jsonRequest.getInt("maxConcurrentWebJourneyChecks"));
        checkHost.setHostType(HostType.findByValue(jsonRequest.getInt("type")));
        // The two-argument getString returns null when "publicKey" is absent or not a string, so
        // an update that leaves it out clears the stored key.
        checkHost.setPublicKey(jsonRequest.getString("publicKey", null));
        checkHost.setAgentSendFiles(jsonRequest.getBoolean("agentSendFiles"));
        checkHost.setAutoRegistered(!jsonRequest.getBoolean("permanent", true));
        checkHost.setLastUpdateUserId(user.getId());
        checkHost.setLastUpdateTime(new Date());

        // Does this updated host have the same details as another entry?  If so we must not allow this check host data to be stored
        CheckHostDTO duplicateHost = checkHostDao.getCheckHostByHostname(checkHost.getHostname(), checkHost.getHostType());

        // A duplicate is rejected only if it is a different record. Saving a host without changing
        // its hostname or type finds itself and passes.
        if (Objects.nonNull(duplicateHost) && !checkHost.getId().equals(duplicateHost.getId()))
            throw new InputValidationException("Check Host already exists for the new hostname and type.");

        // Attempt to update our existing record in the database
        checkHostDao.updateCheckHost(checkHost);

        // Add an audit log entry to say what has been changed
        auditService.submit(user,"User updated the following Check Host: " + checkHost.toString());

        // Create a node action to initialise any action required by the host upon next check-in with the controller
        nodeActionDao.createNodeAction(NodeActionDTO.builder()
                .lastUpdateTime(new Date())
                .action(NodeAction.UPDATE_HOST)
                .checkHost(checkHost)
                .started(false)
                .build());
    }

    /**
     * This removes the current check host configuration from the database for this application
     * @param jsonRequest is a JsonObject containing the details of the check host to remove.
     * @throws Exception
     */
    public void removeCheckHost(JsonObject jsonRequest) throws Exception {
        // The id must be present in the request, or getInt throws before any lookup.
        CheckHostDTO checkHost = checkHostDao.getCheckHostById(jsonRequest.getInt("id"));

        if (Objects.isNull(checkHost)) {
            throw new InputValidationException("Check Host not found.");
        } else {
            // The check host may only be removed when no checks are assigned to it.
            if (checkHostDao.getCheckHostCheckCount(checkHost).equals(0)) {
                // This is reached only when the host has exactly zero checks assigned; any other
                // count leaves the record in place.
                checkHostDao.removeCheckHost(checkHost);
            } else {
                throw new InputValidationException("Unable to remove Check Host as it is still assigned to a app cluster.");
            }
        }
    }

    // This will unregister a Host, but only if it is an auto-registered Agent
    public void unregisterAgent(CheckHostDTO agent) throws Exception {
        // Get the existing version of this host
        agent = checkHostDao.getCheckHostById(agent.getId());

        // The flag is read from the reloaded database record, not from the caller's object, so a
        // caller cannot unregister a permanent host by sending autoRegistered=true.
        if (agent.getAutoRegistered()) {
            checkHostDao.removeCheckHost(agent);
        } else {
            throw new InputValidationException("Host is not an auto-registered agent.");
        }
    }

    // This will generate a key pair for a new agent which can be used on demand to communicate with a controller
    // The private key should be used by the Agent itself as a secret
    // The public key should be stored in the controller so it can validate incoming requests.
    public JsonObject generateAgentKeyPair() throws Exception {

        // RSA with a 2048-bit modulus. getEncoded returns the standard encodings, PKCS#8 for the
        // private key and X.509 SubjectPublicKeyInfo for the public key, and these are then Base64
        // encoded. The keys are only returned, never stored here.
        KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA");
        keyGenerator.initialize(2048);
        KeyPair keyPair = keyGenerator.generateKeyPair();

        // We need to serialise the bytes of our keys in order to store them as strings
        byte[] privateKey = keyPair.getPrivate().getEncoded();
        byte[] publicKey = keyPair.getPublic().getEncoded();

        // Populate a json object to return the newly generated keys
        JsonObjectBuilder jsonKeys = jsonFactory.createObjectBuilder()
                    .add("privateKey", Base64.getEncoder().encodeToString(privateKey))
                    .add("publicKey", Base64.getEncoder().encodeToString(publicKey));

        return jsonKeys.build();
    }

    /** This updates the Check Host last check-in time.
     * The method is run asynchronously to the main processing threads to avoid unnecessary holding up of processing.
     * @param checkHost
     * @throws Exception
     */
    @Async
    public void updateLastCheckInTime(CheckHostDTO checkHost) throws Exception {
        // @Async applies only when this is called through the Spring proxy; a call from inside
        // this class runs synchronously. Because the method returns void, an exception thrown here
        // does not reach the caller.
        checkHostDao.updateLastCheckInTime(checkHost);
    }
}
