/*
 * Handles the calls made to the controller. Each public method turns a DTO, often the configured
 * host, into JSON. It then picks a ControllerRequest, which supplies the HTTP method and path, and
 * passes both to the generic getControllerResponse. That method masks the body with a fresh random
 * key and sends the key, encrypted and signed, in headers. It reads the reply, unmasks it with the
 * key recovered from the reply headers and maps it to the asked-for class. Failed requests of
 * types flagged for retry go onto the shared requestBacklog instead of being thrown. The wrappers
 * share one ObjectMapper field, so settings one call applies stay in force for later calls.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import static com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
import static com.renmerix.EndPointMonitor.Agent.ServiceTier.ControllerRequestBacklogService.requestBacklog;
import static com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration.autoRegistrationKey;
import static com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration.getControllerUrl;
import static com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration.thisHost;
import static com.renmerix.EndPointMonitor.CommonTier.Enumerators.ControllerRequest.*;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.getApplicationVersionNumber;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.getHostName;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.getKeyFromKeyFile;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.maskString;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.unmaskString;

import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ControllerRequest;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckScheduleDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConfigurationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.FileDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.JourneyCheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.RSAEncryptAndSignResponse;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepDTO;
import com.renmerix.EndPointMonitor.ServiceTier.AgentEncryptionService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.codec.binary.Base64;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class ControllerRequests {
	
	/**
	 * Shared request mapper. The wrappers set NON_NULL inclusion on it before writing, so null DTO
	 * fields are left out of the request JSON. It is one instance per service bean, so changes
	 * made to it persist across calls.
	 */
	ObjectMapper jsonMapper = new ObjectMapper();
	
    public CheckDTO getCheckById(Integer id) throws Exception {
    	jsonMapper.setSerializationInclusion(Include.NON_NULL);
    	// The body is the configured host, not the id. The id travels only as a URL variable,
    	// filling the format placeholder in the GET_CHECK path.
    	String request = jsonMapper.writeValueAsString(ApplicationConfiguration.thisHost);
		return (CheckDTO) getControllerResponse(GET_CHECK, request, null, CheckDTO.class, false, false, id);
    }
    
    public String getApkForCheck(CheckDTO check) throws Exception {
    	jsonMapper.setSerializationInclusion(Include.NON_NULL);
    	String request = jsonMapper.writeValueAsString(check);
		// The controller returns the APK as Base64 text, and the check id fills the path's URL
		// variable.
		String base64Apk = getControllerResponse(GET_APK_FOR_CHECK, request, null, String.class, false, false, check.getId());
		Base64 base64 = new Base64();
		// ISO-8859-1 maps each byte 0 to 255 to the char with the same code, so the String holds
		// the APK bytes one to one. For example, byte 0xE9 becomes U+00E9, and
		// getBytes(ISO_8859_1) gives it back.
		return new String(base64.decode(base64Apk.getBytes()), StandardCharsets.ISO_8859_1);
    }
    
    public List<CheckScheduleDTO> getScheduledChecks() throws Exception {
    	jsonMapper.setSerializationInclusion(Include.NON_NULL);
    	String request = jsonMapper.writeValueAsString(thisHost);
    	CheckScheduleDTO[] checks = getControllerResponse(GET_SCHEDULED_CHECKS, request, CheckScheduleDTO[].class);
    	// Arrays.asList returns a fixed-size list backed by the array, so adding or removing
    	// elements throws UnsupportedOperationException. The other list-returning methods behave
    	// the same way.
    	return Arrays.asList(checks);
    }
    
    public CheckScheduleDTO getNextAndroidJourneyCheck() throws Exception {
    	jsonMapper.setSerializationInclusion(Include.NON_NULL);
    	String request = jsonMapper.writeValueAsString(ApplicationConfiguration.thisHost);
		return getControllerResponse(GET_NEXT_ANDROID_JOURNEY_CHECK, request, CheckScheduleDTO.class);
    }
    
    public CheckScheduleDTO getNextWebJourneyCheck() throws Exception {
    	jsonMapper.setSerializationInclusion(Include.NON_NULL);
    	String request = jsonMapper.writeValueAsString(ApplicationConfiguration.thisHost);
		return getControllerResponse(GET_NEXT_WEB_JOURNEY_CHECK, request, CheckScheduleDTO.class);
    }
    
    public void setScheduledCheckRunning(CheckScheduleDTO check) throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
    	String request = jsonMapper.writeValueAsString(check);
		sendToController(SET_SCHEDULED_CHECK_RUNNING, request);
    }
    
    public List<ScheduledMaintenanceDTO> getAllMaintenancePeriods() throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		// Registers the Java time module on the shared mapper, so from this call on every method
		// using the field writes java.time values through it.
		jsonMapper.registerModule(new JavaTimeModule());
		String request = jsonMapper.writeValueAsString(thisHost);
		ScheduledMaintenanceDTO[] controllerResponse = getControllerResponse(GET_SCHEDULED_MAINTENANCE_CACHE,
																			  request, ScheduledMaintenanceDTO[].class);
		return Arrays.asList(controllerResponse);
	}
	
    public List<ProxyHostDTO> getAllProxyHosts() throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(thisHost);
		ProxyHostDTO[] response = getControllerResponse(GET_PROXY_HOSTS, request, ProxyHostDTO[].class);
		return Arrays.asList(response);
	}
	    
    public List<AndroidJourneyStepDTO> getAndroidJourneySteps(CheckDTO check) throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(check);
		AndroidJourneyStepDTO[] response = getControllerResponse(GET_ANDROID_JOURNEY_STEPS, request, AndroidJourneyStepDTO[].class);
		return Arrays.asList(response);
	}
	
    public List<WebJourneyStepDTO> getWebJourneySteps(CheckDTO check) throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(check);
		WebJourneyStepDTO[] response = getControllerResponse(GET_WEB_JOURNEY_STEPS, request, WebJourneyStepDTO[].class);
		return Arrays.asList(response);
	}
	
    public void sendCheckResult(CheckResultDTO checkResult) throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(checkResult);
		sendToController(SEND_CHECK_RESULT, request);
	}
    
    public JourneyCheckResultDTO sendJourneyCheckResult(JourneyCheckResultDTO checkResult) throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(checkResult);
		// Unlike sendCheckResult, this waits for the controller's reply and returns it parsed.
		return (JourneyCheckResultDTO) getControllerResponse(SEND_JOURNEY_CHECK_RESULT, request, JourneyCheckResultDTO.class);
	}
    
    public void sendCheckResultFile(FileDTO file) throws Exception {
    	
    	Path filePath = Paths.get(file.getPath());
		// Reads the whole file into memory. An unreadable path throws here, before
		// getControllerResponse is reached, so that failure is never backlogged.
		byte[] request = Files.readAllBytes(filePath);
		// Jackson writes a byte array as a Base64 JSON string, so the body is that quoted text.
		// isRetry is passed as true, so a failed upload is rethrown rather than queued, and the
		// file id fills the path's URL variable.
		getControllerResponse(SEND_CHECK_RESULT_FILE, jsonMapper.writeValueAsString(request), null, null, true, false, file.getId());
    }
    
    public CheckHostDTO getCheckHost(String hostname, HostType type) throws Exception {
    	// Only hostname and type are set, and with NON_NULL any field left null is omitted from
    	// the request.
    	CheckHostDTO host = CheckHostDTO.builder()
										.hostname(hostname)
										.hostType(type)
										.build();
    	jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(host);
		return getControllerResponse(GET_HOST_CONFIG, request, CheckHostDTO.class);
    }

	public List<NodeActionDTO> getPendingNodeActions() throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(thisHost);
		return Arrays.asList(getControllerResponse(GET_PENDING_HOST_ACTIONS, request, NodeActionDTO[].class));
	}
	
	public void setNodeActionStarted(NodeActionDTO nodeAction) throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(nodeAction);
		// A null response class makes the helper read and log the reply and then return null, the
		// same as sendToController.
		getControllerResponse(SET_SCRIPT_HOST_ACTIONS_STARTED, request, null);
	}
	
	public void setNodeActionComplete(NodeActionDTO nodeAction) throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(nodeAction);
		sendToController(SET_SCRIPT_HOST_ACTION_COMPLETE, request);
	}
	
	public void setCheckLastStarted(CheckDTO check) throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(check);
		sendToController(SET_CHECK_LAST_STARTED, request);
	}

	public void setLastCheckInfo(CheckDTO check) throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(check);
		sendToController(SET_LAST_CHECK_INFO, request);
	}
	
	public void submitAlert(AlertDTO alert) throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(alert);
		sendToController(SUBMIT_ALERT, request);
	}
	
	public void resolveAlert(AlertDTO alert) throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(alert);
		sendToController(RESOLVE_ALERT, request);
	}

	public CheckHostDTO registerAgent(CheckHostDTO agent) throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(agent);
		Map<String, String> headers = new HashMap<>(1);
		// The auto-registration key goes as a plain header. autoRegistrationKey() must not return
		// null, since toString() is called on it.
		headers.put("AUTO_REGISTER_KEY", autoRegistrationKey().toString());
		// noEncryption is true, so the body is sent unmasked, no bodyKey or signature headers are
		// added, and the reply is parsed as received.
		return (CheckHostDTO) getControllerResponse(AGENT_AUTO_REGISTER, request, headers, CheckHostDTO.class, false, true);
	}

	public void unregisterAgent(CheckHostDTO agent) throws Exception {
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(agent);
		sendToController(AGENT_UNREGISTER, request);
	}
	
	public List<ConfigurationDTO> getGlobalConfiguration() throws Exception {
		// A local mapper shadows the field here, so modules or settings that earlier calls put on
		// the shared mapper do not apply to this request.
		ObjectMapper jsonMapper = new ObjectMapper();
		jsonMapper.setSerializationInclusion(Include.NON_NULL);
		String request = jsonMapper.writeValueAsString(thisHost);
		ConfigurationDTO[] configuration = getControllerResponse(GET_GLOBAL_CONFIG, request, ConfigurationDTO[].class);
		return Arrays.asList(configuration);
	}
	

    
    /**
     * Shorthand for a call with no extra headers, no URL variables, encryption on and isRetry
     * false.
     */
    private <T> T getControllerResponse(ControllerRequest request, String requestBody, Class<T> responseClass) throws Exception {
   		return getControllerResponse(request, requestBody, null, responseClass, false, false);
    }
    
    private void sendToController(ControllerRequest request, String body) throws Exception {
    	getControllerResponse(request, body, null, null, false, false);
    }
    
    /**
     * Core exchange with the controller. isRetry and noEncryption are unboxed, so they must not be
     * null, and urlVariables fill the format placeholders in the request path. Returns null for a
     * null responseClass, or when a failure is queued for retry.
     */
    public <T> T getControllerResponse(ControllerRequest request, String requestBody, Map<String, String> additionalHeaders,
    								   Class<T> responseClass, Boolean isRetry, Boolean noEncryption, Object... urlVariables) throws Exception {
      try {
    	// A fresh 32-character key per call masks the outgoing body, and the key itself travels in
    	// the bodyKey header below.
    	String requestKey = GenericFunctions.getRandomString(32);
		String encryptedBody = maskString(requestBody, requestKey);
  		// The controller URL is part of the format string too, so a percent sign in it would be
  		// read as a format specifier.
  		URL url = new URL(String.format(getControllerUrl() + request.getPath(), urlVariables));
  		log.debug(String.format("Sending %s request to %s with body: %s", request.getMethod(), url, requestBody));
  		
  		HttpURLConnection httpsConnection = (HttpURLConnection) url.openConnection();
  		// Connect and read each wait up to 120000 ms, which is two minutes. A timeout exception
  		// lands in the catch block.
  		httpsConnection.setConnectTimeout(120000);
  		httpsConnection.setReadTimeout(120000);
  		httpsConnection.setRequestMethod(request.getMethod());
  		httpsConnection.setRequestProperty("Content-Type", "application/json");
  		// Identity headers sent on each request: the local host name, the JVM user.name property
  		// and the application version.
  		httpsConnection.setRequestProperty("agentHostname", getHostName());
  		httpsConnection.setRequestProperty("agentUser", System.getProperty("user.name"));
  		httpsConnection.setRequestProperty("version", getApplicationVersionNumber());
  		
  		if (Objects.nonNull(additionalHeaders)) {
  			// These are applied after the defaults, so an extra header with the same name as a
  			// default replaces it.
  			additionalHeaders.forEach((key, value) -> httpsConnection.setRequestProperty(key, value));
  		}
  				
  		if (!noEncryption) {
	  		// The per-request key goes to AgentEncryptionService together with the controller
	  		// public key and agent private key read from the key file. The returned encrypted
	  		// string and signature become headers.
	  		RSAEncryptAndSignResponse encryptedRequest =
	  				AgentEncryptionService.encryptKey(requestKey, getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "controllerPublicKey"),
	  												  getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "agentPrivateKey"));
	  		httpsConnection.setRequestProperty("bodyKey", encryptedRequest.getEncryptedString());
	  		httpsConnection.setRequestProperty("signature", encryptedRequest.getSignature());
  		}
  		httpsConnection.setDoOutput(true);
  		DataOutputStream requestWriter = new DataOutputStream(httpsConnection.getOutputStream());
  		// The masked body is written only when encryption is on, and with noEncryption the
  		// original JSON goes out. Closing the stream completes the body before the status is read.
  		requestWriter.writeBytes(noEncryption ? requestBody : encryptedBody);
  		requestWriter.flush();
  		requestWriter.close();
  			
  		// Any status other than 200 counts as failure, including other 2xx codes. The thrown
  		// exception is caught below and goes through the same retry decision.
  		if (httpsConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
  			log.error("Attempt to send request to controller at " + ApplicationConfiguration.getControllerUrl() +
  					  " failed: The controller returned a HTTP " + httpsConnection.getResponseCode() + " status.");
  			throw new Exception("Failed to get successful response from controller.");
  		}
  			
  		BufferedReader responseReader = new BufferedReader(new InputStreamReader((InputStream) httpsConnection.getContent()));
  		String responseBody = "";
  		String responseLine = "";
  		// Lines are joined with no separator: the first pass appends the empty start value, so a
  		// reply with lines a and b becomes ab. The loop ends when readLine returns null at end of
  		// stream.
  		do {
  			responseBody += responseLine;
  			responseLine = responseReader.readLine();
  		} while (Objects.nonNull(responseLine));
  			
  		if (!noEncryption) {
  			// The reply's key comes from the response's own bodyKey and signature headers. These
  			// are passed to decryptKey with the agent private key and the controller public key,
  			// and the result unmasks the body.
  			String responseKey = AgentEncryptionService.decryptKey(httpsConnection.getHeaderField("bodyKey"),
  					httpsConnection.getHeaderField("signature"),
  					getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "agentPrivateKey"),
  					getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "controllerPublicKey"));
  			responseBody = unmaskString(responseBody, responseKey);
  		}
  		
  		log.info("Response to request " + request + " is: " + responseBody);
  		
  		// A null responseClass ends here, after the reply has been read and logged.
  		if (!Objects.nonNull(responseClass)) 
  			return null;
  		log.debug("Response class to return is {}", responseClass.getName());
  		// String results skip JSON parsing and return the unmasked body text as is.
  		if (responseClass.getName().equals("java.lang.String")) 
  			return (T) responseBody;
  		// Builds a fresh mapper for each call, with java.time support and unknown properties
  		// ignored, so extra fields in the reply do not fail parsing.
  		ObjectMapper jsonMapper = new ObjectMapper();
  		jsonMapper.registerModule(new JavaTimeModule());
  		jsonMapper.configure(FAIL_ON_UNKNOWN_PROPERTIES, false);
  		return jsonMapper.readValue(responseBody, responseClass);
  			
      } catch (Exception e) {
    	  log.error("The following exception occurred when attempting to sent a request to " + request.getPath() + ": " + e.getMessage(), e);
    	  // Only request types flagged retryOnFailure are queued, and only on a first attempt.
    	  // Everything else, including failures on retries, is rethrown to the caller.
    	  if (request.retryOnFailure() && !isRetry) {
    		  log.info(String.format("Failed request to %s marked to be attempted again. Adding to backlog queue.", request.getPath()));
    		  // Each backlog entry is a one-entry map from request type to the plain, unmasked
    		  // body, and headers and URL variables are not stored with it.
    		  Map<ControllerRequest, String> backlogEntry = new HashMap<>(1);
    		  backlogEntry.put(request, requestBody);
    		  requestBacklog.add(backlogEntry);
    		  return null;
    	  } else {
    		  throw e;
    	  }
      }
    }
}
