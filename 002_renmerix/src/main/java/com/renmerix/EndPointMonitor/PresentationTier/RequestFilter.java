/*
 * Acts as a servlet filter that decides for each request whether it reaches the rest of the chain,
 * in a fixed order. Servlet paths under /api/ and /controller/ pass straight through, navigation
 * paths are forwarded, and the session cookie value is stored as a request attribute. After that
 * come the start-up state check, the static-file and setup bypasses and the origin check.
 * Session-required paths then need a cookie, a current user, a matching CSRF token, finished MFA
 * registration and path permission. Each refusal ends the request with its own status, and
 * set-cookie paths get a fresh session cookie.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Objects.SessionStatus;
import com.renmerix.EndPointMonitor.CommonTier.SecurityConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.ServiceTier.UserSessionService;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

import static com.renmerix.EndPointMonitor.CommonTier.JSONConstants.jsonInsufficientPermissions;
import static com.renmerix.EndPointMonitor.CommonTier.JSONConstants.jsonSessionStatusResponse;

@Component
@Log4j2

public class RequestFilter implements Filter {

  /** Paths a controller whose start failed still answers: its failed page, health, version and reinitialise. */
  private static final List<String> FAILED_START_PATHS = List.of("/", "/error", "/WEB-INF/jsp/failed.jsp", "/health", "/version", "/config/reinitialise");

  //<editor-fold desc="Injected values">

  @Autowired UserSessionService sessionService;

  //</editor-fold>

  @Override
  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) {
    // Any exception thrown below, including from the rest of the chain, is logged and turned into
    // a 500 in the catch block.
    try {
      String filteredPath;

      HttpServletRequest request = (HttpServletRequest) servletRequest;
      HttpServletResponse response = (HttpServletResponse) servletResponse;

      // bypass all checks for API and controller calls
      if (request.getServletPath().startsWith("/api/") || request.getServletPath().startsWith("/controller/") ){
        log.debug("API or Controller path found, skipping user auth filter.");
        chain.doFilter(request, response);
        return;
      }

      // if a request is on a navigation path, forward it onto the filtered path and stop here
      filteredPath = SecurityConfiguration.filterNavigationPath(request.getServletPath());
      if (!request.getServletPath().equals(filteredPath)) {
        log.debug("Request {} is on a navigation path, replacing with {}.", request.getServletPath(), filteredPath);
        request.getRequestDispatcher(filteredPath).forward(request, response);
        return;
      }

      Optional<Cookie> foundCookie = Optional.empty();
      // The servlet API gives null rather than an empty array when no cookies were sent. Even on a
      // parallel stream, findFirst keeps the first matching cookie in array order.
      if (Objects.nonNull(request.getCookies())) {
        foundCookie = Arrays.stream(request.getCookies()).parallel().filter(
          cookie -> cookie.getName().equals(ApplicationConfiguration.getSessionCookieName())
        ).findFirst();
      }

      if (foundCookie.isPresent()) {
        // The value is stored before any branch, so it is set even for requests that are later
        // bypassed or refused.
        RequestContextHolder.currentRequestAttributes().setAttribute("sessionId", foundCookie.get().getValue(), RequestAttributes.SCOPE_REQUEST);
      }

      // For example, with setup disabled a request to /health passes but /users gets 503, while
      // with setup enabled every path passes unchecked.
      if (!ApplicationConfiguration.initialised) {
        // Outside setup mode the start has failed: no session can be checked, so only its own paths are answered.
        if (!ApplicationConfiguration.isSetupEnabled() && !FAILED_START_PATHS.contains(request.getServletPath())) {
          log.debug("Request to {} refused as the application failed to start.", request.getServletPath());
          response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "The application failed to start.");
          return;
        }
        log.debug("Application is not yet initialised, bypassing request authorisation.");
        chain.doFilter(request, response);
        return;
      }

      // Matching is case-insensitive and anchored at the end, so /js/app.JS is static but
      // /app.js.map is not.
      if (isStaticResourceFile(request)) {
        log.debug("Static resource file {} requested, allowing authentication bypass.", request.getServletPath());
        chain.doFilter(request, response);
        return;
      }

      // Allow any requests to the setup-related endpoints for config, etc, prior to login
      // otherwise we'd never be able to save any settings to the db.
      if (SecurityConfiguration.isSetupPath(request)) {
        log.debug("Setup path {} requested, allowing session bypass.", request.getServletPath());
        chain.doFilter(request, response);
        return;
      }

      // Static files and setup paths have already returned above, so only the requests left here
      // are origin-checked.
      if (!SecurityConfiguration.checkOrigin(request)) {
        log.warn("Request to {} blocked as it failed origin check.", request.getRequestURL());
        response.sendError(HttpServletResponse.SC_FORBIDDEN, "Origin not allowed.");
        return;
      }

      // Paths that need no session skip every user check and go on to the set-cookie step.
      if (SecurityConfiguration.isValidSessionRequired(request)) {
        log.debug("Path {} requires a valid session.", request.getServletPath());

        if (!foundCookie.isPresent()) {
          log.debug("Session cookie not found in request for session required path.");

          // A missing cookie is answered with 401, a fresh session cookie and a session-status
          // body marked not valid.
          response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
          response.addCookie(generateSessionCookie());
          response.getWriter().write(jsonSessionStatusResponse(false, "", false, new ArrayList<>(0), "").toString());
          response.getWriter().flush();
          response.getWriter().close();
          return;
        }

        // find user session using cookie value
        // if none is found, print out session status json response
        UserDTO user = sessionService.getCurrentUser();
        if (Objects.isNull(user)) {
          log.debug("No user found for session id given.");

          response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
          response.addCookie(generateSessionCookie());
          response.getWriter().write(jsonSessionStatusResponse(false,"",false, new ArrayList<>(0), "").toString());
          response.getWriter().flush();
          response.getWriter().close();
          return;
        }

        if (SecurityConfiguration.isCsrfTokenRequired(request)) {
          // A missing x-csrf-token header gives null, which never equals the token, so it counts
          // as a mismatch. A mismatch also invalidates the user's session before answering.
          if (!user.getRequestToken().equals(request.getHeader("x-csrf-token"))) {
            log.debug("CSRF token given does not match one expected by user.");

            sessionService.invalidateSession(user);
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.addCookie(generateSessionCookie());
            response.getWriter().write(jsonSessionStatusResponse(false,"",false, new ArrayList<>(0), "").toString());
            response.getWriter().flush();
            response.getWriter().close();
            return;
          }
        }

        if (sessionService.isUserPendingMFARegistration(user)) {
          if (!SecurityConfiguration.isMfaRegistrationBypassAllowed(request)) {
            log.debug("Request to {} blocked as user is pending MFA registration.", request.getServletPath());

            // Unlike the other 401 answers, this body marks the session valid with MFA setup
            // required and carries the user's name, settings and request token.
            ObjectMapper json = new ObjectMapper();
            SessionStatus session = SessionStatus.builder().sessionValid(true).mfaSetupRequired(true).sessionExpired(false).user(user.getName()).settings(user.getUserSettings()).token(user.getRequestToken()).build();
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.addCookie(generateSessionCookie());
            response.getWriter().write(json.writeValueAsString(session));
            response.getWriter().flush();
            response.getWriter().close();
            return;
          }
        }

        // ignore swagger ui
        if (!request.getServletPath().toLowerCase().startsWith("/swagger-ui")) {
          if (!sessionService.canUserAccessControllerPath(request.getServletPath())) {
            log.debug("Request to {} blocked as user does not have permission to access path.", request.getServletPath());
            // Lacking permission gives 403 with a JSON body, not 401, and the session is left
            // intact.
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.setHeader("Content-type", MediaType.APPLICATION_JSON_VALUE);
            response.getWriter().write(jsonInsufficientPermissions(true, user.getRequestToken(), false, false).toString());
            response.getWriter().flush();
            response.getWriter().close();
            return;
          }
        }

      }

      // for set-cookie paths, pass back a fresh session cookie
      if (SecurityConfiguration.isSetCookiePath(request)) {
        response.addCookie(generateSessionCookie());
      }

      chain.doFilter(request, response);
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      // answer a failed request as an error, not as an empty success
      try {
        // sendError on a committed response throws IllegalStateException, so it is skipped when
        // output has already gone out.
        if (!servletResponse.isCommitted()) ((HttpServletResponse) servletResponse).sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      } catch (IOException ignored) {
      }
    }
  }

  private boolean isStaticResourceFile(HttpServletRequest request) throws IOException {

    // The pattern is compiled again on every call; find with the trailing $ tests only the path's
    // final extension.
    Pattern filePattern = Pattern.compile("[.]((js)|(css)|(png)|(jpg)|(ico)|(ttf))$", Pattern.CASE_INSENSITIVE);
    Matcher patternMatcher = filePattern.matcher(request.getServletPath());

    return patternMatcher.find();
  }

  /**
   * Builds the cookie sent with each refusal and on set-cookie paths. Its value is the session id
   * the service reports, and HttpOnly keeps it from page scripts.
   */
  private Cookie generateSessionCookie() {
    Cookie cookie = new Cookie(ApplicationConfiguration.getSessionCookieName(), sessionService.getSessionId());
    cookie.setHttpOnly(true);
    cookie.setMaxAge(ApplicationConfiguration.getCookieMaxAge());
    // With path "/" the browser sends the cookie with requests to every path on the site.
    cookie.setPath("/");
    return cookie;
  }
}
