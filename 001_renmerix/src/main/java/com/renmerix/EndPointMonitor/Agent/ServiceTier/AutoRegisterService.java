/*
 * Registers this agent with the controller under a freshly generated key pair, and can later
 * unregister it. registerHost builds a host record from the local hostname, environment variables
 * and the public key, then sends it. It adopts the controller's returned record as
 * ApplicationConfiguration.thisHost, and only after that stores the private key in a system
 * property.
 */
package com.renmerix.EndPointMonitor.Agent.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.ControllerRequests;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.ServiceTier.CheckHostService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class AutoRegisterService {

	@Autowired CheckHostService checkHostService;
	@Autowired ControllerRequests controller;

	public void registerHost() throws Exception {

		Map<String, String> keys = checkHostService.generateAgentKeyPair();

		// AGENT_SEND_FILES defaults to true when unset. When it is set, Boolean.parseBoolean turns
		// any value other than true, in any letter case, into false.
		CheckHostDTO agent = CheckHostDTO.builder()
				.hostname(GenericFunctions.getHostName())
				.description("Automatically Registered Agent - " + GenericFunctions.getHostName())
				.enabled(true)
				.hostType(ApplicationConfiguration.thisHost.getHostType())
				.agentSendFiles(Objects.nonNull(System.getenv("AGENT_SEND_FILES")) ? Boolean.parseBoolean(System.getenv("AGENT_SEND_FILES")) : true)
				.autoRegistered(true)
				.maxConcurrentWebJourneyChecks(1)
				.publicKey(keys.get("publicKey"))
				.version(GenericFunctions.getApplicationVersionNumber())
				.groups(new ArrayList<CheckHostGroupDTO>())
				.build();
		

		if (Objects.nonNull(System.getenv("AUTO_REGISTRATION_GROUPS"))) {
			// AUTO_REGISTRATION_GROUPS is a comma-separated list of group IDs; for example, 3,7
			// adds groups 3 and 7. An entry that is not a plain integer, such as one with a
			// leading space, makes parseInt throw and aborts registration.
			String[] hostGroupIds =  System.getenv("AUTO_REGISTRATION_GROUPS").split(",");
			for (String hostGroupId : hostGroupIds) {
				agent.getGroups().add(CheckHostGroupDTO.builder().id(Integer.parseInt(hostGroupId)).build());
			}
		}
		
		ApplicationConfiguration.thisHost = controller.registerAgent(agent);
		System.setProperty("AGENT_PRIVATE_KEY", keys.get("privateKey"));
	}

	public void unregisterHost() throws Exception {
		controller.unregisterAgent(ApplicationConfiguration.thisHost);
	}
}
