package com.renmerix.EndPointMonitor.PresentationTier;

import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.generateJsonErrorResponse;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.maskString;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.unmaskString;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ControllerRequest;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.RSAEncryptAndSignResponse;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.CheckHostDAOInterface;
import com.renmerix.EndPointMonitor.ServiceTier.AgentEncryptionService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckHostService;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.util.ContentCachingResponseWrapper;

/**
 * Guards the agent interface (/controller/*, see AgentController) and carries the agent protocol of
 * 001 ControllerRequests.getControllerResponse:
 * <ul>
 * <li>Request: headers agentHostname, agentUser, version, bodyKey and signature. bodyKey is a random key encrypted
 * with the controller's public key, signature is the agent's SHA256withRSA signature of that encrypted key
 * (AgentEncryptionService.encryptKey). The body is the JSON masked with that key (GenericFunctions.maskString).</li>
 * <li>Response: the same the other way round. A new random key masks the body, its encrypted form (agent's public
 * key) and the controller's signature of it go back in the bodyKey and signature headers.</li>
 * <li>Registration (/controller/agent/register) comes before the agent has a key: it is let through in plain
 * text when the AUTO_REGISTER_KEY header holds the auto-registration key, and answered in plain text.</li>
 * </ul>
 * A request without the headers or with a bad signature is refused with 401, one from an unknown host with 403.
 */
@Log4j2
@Component
public class ControllerRequestFilter implements Filter {

	private static final String AGENT_HOSTNAME_HEADER = "agentHostname";
	private static final String BODY_KEY_HEADER = "bodyKey";
	private static final String SIGNATURE_HEADER = "signature";
	private static final String VERSION_HEADER = "version";
	private static final String AUTO_REGISTER_KEY_HEADER = "AUTO_REGISTER_KEY";

	/** Host types an agent runs as (ApplicationConfiguration: every type but CONTROLLER is an agent). */
	private static final List<HostType> AGENT_HOST_TYPES = List.of(HostType.AGENT, HostType.ANDROID);

	@Autowired CheckHostDAOInterface checkHostDao;
	@Autowired CheckHostService checkHostService;

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		String path = request.getRequestURI().substring(request.getContextPath().length());

		if (!ApplicationConfiguration.initialised) {
			log.warn("Agent request to {} refused: the controller has not finished starting.", path);
			refuse(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, "The controller is not ready.");
			return;
		}

		// Auto-registration: the agent has no key known to the controller yet, so it sends the shared key instead.
		if (ControllerRequest.AGENT_AUTO_REGISTER.getPath().equals(path)) {
			if (isAutoRegistrationKeyValid(request.getHeader(AUTO_REGISTER_KEY_HEADER))) {
				log.info("Auto-registration request from agent {}.", request.getHeader(AGENT_HOSTNAME_HEADER));
				chain.doFilter(request, response);
			} else {
				log.warn("Auto-registration request from agent {} ({}) refused: auto-registration key not valid.",
						 request.getHeader(AGENT_HOSTNAME_HEADER), request.getRemoteAddr());
				refuse(response, HttpServletResponse.SC_FORBIDDEN, "Auto-registration key not valid.");
			}
			return;
		}

		String hostname = request.getHeader(AGENT_HOSTNAME_HEADER);
		String bodyKey = request.getHeader(BODY_KEY_HEADER);
		String signature = request.getHeader(SIGNATURE_HEADER);
		if (isBlank(hostname) || isBlank(bodyKey) || isBlank(signature)) {
			log.warn("Agent request to {} from {} refused: agentHostname, bodyKey or signature header missing.",
					 path, request.getRemoteAddr());
			refuse(response, HttpServletResponse.SC_UNAUTHORIZED, "Agent request not signed.");
			return;
		}

		String controllerPrivateKey = ApplicationConfiguration.getControllerPrivateKey();
		if (isBlank(controllerPrivateKey)) {
			log.error("Agent request to {} from {} cannot be read: the controller key pair is not configured.", path, hostname);
			refuse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "The controller key pair is not configured.");
			return;
		}

		// Find the agent by its host name. One host may run more than one agent type: the one whose key signed it is the sender.
		List<CheckHostDTO> hosts;
		try {
			hosts = checkHostDao.getByHostnameAndTypes(hostname, AGENT_HOST_TYPES);
		} catch (Exception e) {
			log.error("Unable to look up agent {} for request to {}: {}", hostname, path, e.getMessage(), e);
			refuse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unable to look up the agent.");
			return;
		}
		hosts = Objects.isNull(hosts) ? List.of()
				: hosts.stream().filter(host -> !isBlank(host.getPublicKey())).toList();
		if (hosts.isEmpty()) {
			log.warn("Agent request to {} refused: no agent with a public key is registered as {} ({}).",
					 path, hostname, request.getRemoteAddr());
			refuse(response, HttpServletResponse.SC_FORBIDDEN, "Agent not registered.");
			return;
		}

		CheckHostDTO agent = null;
		String requestKey = null;
		for (CheckHostDTO host : hosts) {
			try {
				requestKey = AgentEncryptionService.decryptKey(bodyKey, signature, controllerPrivateKey, host.getPublicKey());
				agent = host;
				break;
			} catch (Exception e) {
				log.debug("Request key from {} does not verify with the key of host {} ({}): {}",
						  hostname, host.getId(), host.getHostType(), e.getMessage());
			}
		}
		if (Objects.isNull(agent)) {
			log.warn("Agent request to {} from {} ({}) refused: signature or body key not valid.",
					 path, hostname, request.getRemoteAddr());
			refuse(response, HttpServletResponse.SC_UNAUTHORIZED, "Agent signature not valid.");
			return;
		}

		String requestBody;
		try {
			requestBody = unmaskString(new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8), requestKey);
		} catch (IllegalStateException e) {
			log.warn("Agent request to {} from {} refused: the body could not be unmasked: {}", path, hostname, e.getMessage());
			refuse(response, HttpServletResponse.SC_UNAUTHORIZED, "Agent request body not valid.");
			return;
		}
		log.debug("Agent request to {} from {} (host {}).", path, hostname, agent.getId());

		// Record the check-in and the agent's version.
		try {
			if (!isBlank(request.getHeader(VERSION_HEADER))) {
				agent.setVersion(request.getHeader(VERSION_HEADER));
			}
			checkHostService.updateLastCheckInTime(agent);
		} catch (Exception e) {
			log.warn("Unable to record the check-in of agent {}: {}", hostname, e.getMessage());
		}

		ContentCachingResponseWrapper cachedResponse = new ContentCachingResponseWrapper(response);
		try {
			chain.doFilter(new UnmaskedRequest(request, requestBody.getBytes(StandardCharsets.UTF_8)), cachedResponse);
		} catch (Exception e) {
			log.error("Agent request to {} from {} failed: {}", path, hostname, e.getMessage(), e);
			if (!response.isCommitted()) {
				response.reset();
				refuse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "The controller failed to process the request.");
			}
			return;
		}

		if (response.isCommitted()) {
			return;
		}

		if (cachedResponse.getStatus() != HttpServletResponse.SC_OK) {
			// The agent reads no body from a failed request: pass the answer on as it is.
			cachedResponse.copyBodyToResponse();
			return;
		}

		try {
			String responseBody = new String(cachedResponse.getContentAsByteArray(), StandardCharsets.UTF_8);
			String responseKey = GenericFunctions.getRandomString(32);
			RSAEncryptAndSignResponse encryptedKey =
					AgentEncryptionService.encryptKey(responseKey, agent.getPublicKey(), controllerPrivateKey);
			byte[] maskedBody = Objects.requireNonNullElse(maskString(responseBody, responseKey), "")
									   .getBytes(StandardCharsets.UTF_8);

			response.setHeader(BODY_KEY_HEADER, encryptedKey.getEncryptedString());
			response.setHeader(SIGNATURE_HEADER, encryptedKey.getSignature());
			response.setContentType("text/plain;charset=UTF-8");
			response.setContentLength(maskedBody.length);
			response.getOutputStream().write(maskedBody);
			response.flushBuffer();
		} catch (Exception e) {
			log.error("Unable to mask the answer to {} for agent {}: {}", path, hostname, e.getMessage(), e);
			response.reset();
			refuse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unable to mask the answer.");
		}
	}

	private boolean isAutoRegistrationKeyValid(String sentKey) {
		String registrationKey = ApplicationConfiguration.autoRegistrationKey();
		if (isBlank(registrationKey) || isBlank(sentKey)) {
			return false;
		}
		return MessageDigest.isEqual(registrationKey.getBytes(StandardCharsets.UTF_8), sentKey.getBytes(StandardCharsets.UTF_8));
	}

	private void refuse(HttpServletResponse response, int status, String message) throws IOException {
		response.setStatus(status);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(generateJsonErrorResponse(message));
		response.getWriter().flush();
	}

	private static boolean isBlank(String value) {
		return Objects.isNull(value) || value.isBlank();
	}

	/** The agent's request with its masked body replaced by the unmasked one. */
	private static class UnmaskedRequest extends HttpServletRequestWrapper {

		private final byte[] body;

		UnmaskedRequest(HttpServletRequest request, byte[] body) {
			super(request);
			this.body = body;
		}

		@Override
		public ServletInputStream getInputStream() {
			ByteArrayInputStream stream = new ByteArrayInputStream(body);
			return new ServletInputStream() {
				@Override
				public int read() {
					return stream.read();
				}

				@Override
				public int read(byte[] buffer, int offset, int length) {
					return stream.read(buffer, offset, length);
				}

				@Override
				public boolean isFinished() {
					return stream.available() == 0;
				}

				@Override
				public boolean isReady() {
					return true;
				}

				@Override
				public void setReadListener(ReadListener listener) {
					throw new UnsupportedOperationException("Asynchronous reads are not supported.");
				}
			};
		}

		@Override
		public BufferedReader getReader() {
			return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
		}

		@Override
		public String getCharacterEncoding() {
			return StandardCharsets.UTF_8.name();
		}

		@Override
		public int getContentLength() {
			return body.length;
		}

		@Override
		public long getContentLengthLong() {
			return body.length;
		}

		@Override
		public String getHeader(String name) {
			return "Content-Length".equalsIgnoreCase(name) ? String.valueOf(body.length) : super.getHeader(name);
		}

		@Override
		public Enumeration<String> getHeaders(String name) {
			return "Content-Length".equalsIgnoreCase(name)
					? Collections.enumeration(List.of(String.valueOf(body.length))) : super.getHeaders(name);
		}

		@Override
		public int getIntHeader(String name) {
			return "Content-Length".equalsIgnoreCase(name) ? body.length : super.getIntHeader(name);
		}
	}
}
