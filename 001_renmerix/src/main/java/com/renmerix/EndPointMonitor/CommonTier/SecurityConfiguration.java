package com.renmerix.EndPointMonitor.CommonTier;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Request path rules used to decide session, CSRF, MFA, setup and cookie handling for incoming requests.
 */
@Log4j2
public class SecurityConfiguration {
    /**
     * List of paths which need a Cross Site Request Forgery security token.
     */
    private final static List<String> tokenRequiredRequestPaths = new ArrayList<>();
    /**
     * Paths which do not require an active session.
     */
    private final static List<String> noSessionRequiredPaths = new ArrayList<>();
    /**
     * Paths which bypass requirement for MFA tokens to be registered.
     */
    private final static List<String> mfaRegistrationBypassPaths = new ArrayList<>();
    /**
     * Paths which can be accessed during initial setup of the application.
     */
    private final static List<String> setupAllowedPaths = new ArrayList<>();
    /**
     * Navigation path prefixes removed by {@link #filterNavigationPath(String)}.
     */
    private final static List<String> navigationPaths = new ArrayList<>();
    /**
     * Paths which require handling of the session cookie.
     */
    private final static List<String> setCookiePaths = new ArrayList<>();
    /**
     * Paths available to any logged in user.
     */
    private final static List<String> anyUserPaths = new ArrayList<>();

    /**
     * Initializes all the security configuration entries.
     */
    public static void init() {
        // This must run exactly once before any check. Until it runs every list is empty, so every
        // path needs a session and none needs a CSRF token. Each further call appends duplicate
        // entries.
        tokenRequiredRequestPaths.add("/config/updateScript");
        tokenRequiredRequestPaths.add("/config/removeScript");
        tokenRequiredRequestPaths.add("/config/createScript");
        tokenRequiredRequestPaths.add("/config/updateScriptArguments");
        tokenRequiredRequestPaths.add("/config/createScriptHost");
        tokenRequiredRequestPaths.add("/config/updateScriptHost");
        tokenRequiredRequestPaths.add("/config/removeScriptHost");
        tokenRequiredRequestPaths.add("/userManagement/updateUser");
        tokenRequiredRequestPaths.add("/userManagement/createUser");
        tokenRequiredRequestPaths.add("/userManagement/deleteUser");
        tokenRequiredRequestPaths.add("/configManagement/createUserGroup");
        tokenRequiredRequestPaths.add("/configManagement/updateUserGroup");
        tokenRequiredRequestPaths.add("/configManagement/removeUserGroup");
        tokenRequiredRequestPaths.add("/config/auth/create");
        tokenRequiredRequestPaths.add("/config/auth/update");
        tokenRequiredRequestPaths.add("/config/auth/remove");
        tokenRequiredRequestPaths.add("/config/updateAuthenticationServiceProperties");
        tokenRequiredRequestPaths.add("/userManagement/resetLocalPassword");
        tokenRequiredRequestPaths.add("/userManagement/clearUserMFAKey");
        tokenRequiredRequestPaths.add("/userManagement/registerMFAKey");
        tokenRequiredRequestPaths.add("/config/checkHosts/create");
        tokenRequiredRequestPaths.add("/config/checkHosts/update");
        tokenRequiredRequestPaths.add("/config/checkHosts/remove");
        tokenRequiredRequestPaths.add("/config/createDashboardGroup");
        tokenRequiredRequestPaths.add("/config/updateDashboardGroup");
        tokenRequiredRequestPaths.add("/config/removeDashboardGroup");
        tokenRequiredRequestPaths.add("/config/updateMaintenancePeriod");
        tokenRequiredRequestPaths.add("/config/createMaintenancePeriod");
        tokenRequiredRequestPaths.add("/config/removeMaintenancePeriod");
        tokenRequiredRequestPaths.add("/config/createProxyHost");
        tokenRequiredRequestPaths.add("/config/updateProxyHost");
        tokenRequiredRequestPaths.add("/config/removeProxyHost");
        tokenRequiredRequestPaths.add("/config/createCheckGroup");
        tokenRequiredRequestPaths.add("/config/updateCheckGroup");
        tokenRequiredRequestPaths.add("/config/removeCheckGroup");
        tokenRequiredRequestPaths.add("/config/createCheck");
        tokenRequiredRequestPaths.add("/config/updateCheck");
        tokenRequiredRequestPaths.add("/config/removeCheck");
        tokenRequiredRequestPaths.add("/config/updateCheckRequestHeaders");
        tokenRequiredRequestPaths.add("/config/updateCheckExpectedAddresses");
        tokenRequiredRequestPaths.add("/config/setCheckEnabledStatus");
        tokenRequiredRequestPaths.add("/config/setCheckMaintenanceOverrideFlag");
        tokenRequiredRequestPaths.add("/config/setCheckGroupChecksEnabledState");
        tokenRequiredRequestPaths.add("/config/setCheckGroupMaintenanceOverride");
        tokenRequiredRequestPaths.add("/config/updateWebJourneyStep");
        tokenRequiredRequestPaths.add("/config/createWebJourneyStep");
        tokenRequiredRequestPaths.add("/config/removeWebJourneyStep");
        tokenRequiredRequestPaths.add("/config/updateApplicationConfig");
        tokenRequiredRequestPaths.add("/config/databaseConfig");
        tokenRequiredRequestPaths.add("/config/updateDatabaseConfig");

        // Entries in this list, the MFA bypass list and the cookie list are regular expressions
        // applied with String.matches, which must match the whole path. An unescaped "." matches
        // any character, as in the ".json" entries.
        noSessionRequiredPaths.add("^/$");
        noSessionRequiredPaths.add("^/config$");
        noSessionRequiredPaths.add("^/WEB-INF/jsp/config.jsp$");
        noSessionRequiredPaths.add("^/error$");
        noSessionRequiredPaths.add("^/WEB-INF/jsp/error.jsp$");
        noSessionRequiredPaths.add("^/health$");
        noSessionRequiredPaths.add("^/isUserSessionValid$");
        noSessionRequiredPaths.add("^/WEB-INF/jsp/index.jsp$");
        noSessionRequiredPaths.add("^/setup$");
        noSessionRequiredPaths.add("^/WEB-INF/jsp/setup.jsp$");
        noSessionRequiredPaths.add("^/setup/createSetupUser$");
        noSessionRequiredPaths.add("^/setup/getSetupStatus$");
        noSessionRequiredPaths.add("^/login$");
        noSessionRequiredPaths.add("^/logout$");
        noSessionRequiredPaths.add("^/login/setPassword$");
        noSessionRequiredPaths.add("^/version$");
        noSessionRequiredPaths.add("^/data/dashboard/getLastCheckResultById.json$");
        noSessionRequiredPaths.add("^/config/getOAuthConfiguration.json$");
        noSessionRequiredPaths.add("^/login/google$");
        // Any numeric id is accepted after the prefix, so every configured Keycloak service shares
        // this one rule.
        noSessionRequiredPaths.add("^/login/keycloak/[0-9]+$");
        noSessionRequiredPaths.add("^/config/auth/keycloak/init/[0-9]+$");
        noSessionRequiredPaths.add("^/login/status$");
        noSessionRequiredPaths.add("^/swagger.yaml$");
        noSessionRequiredPaths.add("^/config/reinitialise$");

        mfaRegistrationBypassPaths.add("^/$");
        mfaRegistrationBypassPaths.add("^/config$");
        mfaRegistrationBypassPaths.add("^/WEB-INF/jsp/error.jsp$");
        mfaRegistrationBypassPaths.add("^/WEB-INF/jsp/index.jsp$");
        mfaRegistrationBypassPaths.add("^/WEB-INF/jsp/config.jsp$");
        mfaRegistrationBypassPaths.add("^/health$");
        mfaRegistrationBypassPaths.add("^/config/users/mfa/generate$");
        mfaRegistrationBypassPaths.add("^/logout$");
        mfaRegistrationBypassPaths.add("^/config/users/mfa/update$");
        mfaRegistrationBypassPaths.add("^/version$");

        // The token, setup and any-user lists are compared by exact string equality, so trailing
        // slashes or query variants do not match.
        setupAllowedPaths.add("/config/allApplicationConfig");
        setupAllowedPaths.add("/config/updateApplicationConfig");
        setupAllowedPaths.add("/config/databaseConfig");
        setupAllowedPaths.add("/config/updateDatabaseConfig");
        setupAllowedPaths.add("/config/checkSetup");
        setupAllowedPaths.add("/config/databaseSetup");
        setupAllowedPaths.add("/config/runtimeConfig");

        anyUserPaths.add("/userManagement/updateSettings");
        anyUserPaths.add("/login/setPassword");
        anyUserPaths.add("/config/users/mfa/generate");
        anyUserPaths.add("/config/users/mfa/update");

        // Order matters because the first matching prefix wins. More specific paths must precede
        // shorter ones; if "/manage/" came first, "/manage/checks/hosts" would become
        // "/checks/hosts" instead of "/".
        navigationPaths.add("/dashboard/current");
        navigationPaths.add("/dashboard/timeline");
        navigationPaths.add("/dashboard/grid");
        navigationPaths.add("/dashboard/reports");

        navigationPaths.add("/manage/checks/commonAndroidSteps");
        navigationPaths.add("/manage/checks/commonSteps");
        navigationPaths.add("/manage/checks/checkGroups");
        navigationPaths.add("/manage/checks/dashboardGroups");
        navigationPaths.add("/manage/checks/hosts");
        navigationPaths.add("/manage/checks/proxies");
        navigationPaths.add("/manage/checks/maintenancePeriods");
        navigationPaths.add("/manage/checks/notifications");

        navigationPaths.add("/manage/apiKeys");
        navigationPaths.add("/manage/users");
        navigationPaths.add("/manage/userGroups");
        navigationPaths.add("/manage/authentication");
        navigationPaths.add("/manage/hostGroups");

        navigationPaths.add("/configuration");

        navigationPaths.add("/auditLogs");

        // Fallbacks for unlisted sub-pages: "/dashboard/foo" becomes "/foo".
        navigationPaths.add("/dashboard/");
        navigationPaths.add("/manage/checks/");
        navigationPaths.add("/manage/checks");
        navigationPaths.add("/manage/");

        setCookiePaths.add("^/login$");
        setCookiePaths.add("^/login/google$");
        setCookiePaths.add("^/login/keycloak/[0-9]+$");
        setCookiePaths.add("^/logout$");
    }

    /**
     * Removes any navigation path prefixes from the supplied request path.
     * @param path Request path.
     * @return Path filtered to remove any navigation constants.
     */
    public static String filterNavigationPath(String path) {
        // replaceFirst treats the prefix as a regular expression, so entries must contain no regex
        // metacharacters. A prefix also matches longer words, so "/configurationX" is rewritten as
        // well.
        for (String navigationPath: navigationPaths) {
            if (path.startsWith(navigationPath)) {
                return path.replaceFirst(navigationPath, "/");
            }
        }

        return path;
    }

    /**
     * Checks if the origin of a request is allowed. Only used when the setup page is enabled.
     * @param request Request to check.
     * @return True if request is allowed.
     * @throws MalformedURLException See Java docs.
     */
    public static Boolean checkOrigin(HttpServletRequest request) throws MalformedURLException {
        // Origin is checked only while setup is enabled, and only for POST, PUT and DELETE.
        if (!ApplicationConfiguration.isSetupEnabled()) {
            return true;
        } else {
            if (!request.getMethod().equals(RequestMethod.POST.name()) &&
                    !request.getMethod().equals(RequestMethod.PUT.name()) &&
                    !request.getMethod().equals(RequestMethod.DELETE.name())) {
                return true;
            } else {
                // Origin is preferred, and Referer is used only when Origin is absent.
                String origin = request.getHeader("Origin");
                if (Objects.isNull(origin)) {
                    origin = request.getHeader("Referer");
                }

                if (Objects.isNull(origin)) {
                    log.error("Request to {} blocked as both Origin and Referer headers are missing from request.", request.getRequestURL());
                    return false;
                }

                // An unparsable header value throws MalformedURLException to the caller.
                URL originUrl = new URL(origin);
                String[] allowedDomains = ApplicationConfiguration.getAllowedAccessUrls().split(",");
                // Only the host is compared, ignoring case, port and scheme, against each
                // comma-separated entry exactly as split, with no trimming.
                for (String allowedDomain: allowedDomains) {
                    if (originUrl.getHost().equalsIgnoreCase(allowedDomain)) {
                        return true;
                    }
                }

                log.error("Request to {} blocked as origin of request is not from an allowed domain.", request.getRequestURL());
                return false;
            }
        }
    }

    /**
     * Returns true if this path is allowed to the application setup page.
     * @param request Request to be verified.
     * @return True if path is allowed.
     */
    public static boolean isSetupPath(HttpServletRequest request) {
        // Setup paths are allowed only while setup is enabled; otherwise every path is refused
        // here.
        if (ApplicationConfiguration.isSetupEnabled()) {
            for (String allowedPath : setupAllowedPaths) {
                if (allowedPath.equals(request.getServletPath())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true if the path requires a valid session.
     * @param request Request to verify.
     * @return True if a session is required.
     */
    public static boolean isValidSessionRequired(HttpServletRequest request) {
        for (String path: noSessionRequiredPaths) {
            if (request.getServletPath().matches(path)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true if this path requires CSRF protection to be verified.
     * @param request Request to be verified.
     * @return True if protection is required.
     * @throws IOException See standard JavaDocs.
     */
    public static boolean isCsrfTokenRequired(HttpServletRequest request) throws IOException {
        // GET, HEAD and OPTIONS never require a token, whatever the path.
        if (!request.getMethod().equals(RequestMethod.GET.name()) &&
            !request.getMethod().equals(RequestMethod.HEAD.name()) &&
            !request.getMethod().equals(RequestMethod.OPTIONS.name())) {
            for (String requiredRequestPath: tokenRequiredRequestPaths) {
                if (requiredRequestPath.equals(request.getServletPath())) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Returns true if the specified path can be accessed by any user.
     * @param request Request path to verify.
     * @return True if path is accessible to any user.
     */
    public static boolean isAnyUserPath(String request) {
        // This takes a plain path string rather than a request, so the caller chooses which path
        // form to pass.
        for (String path: anyUserPaths) {
            if (request.equals(path)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if the path requires setting of the session cookie.
     * @param request Request path to verify.
     * @return True if session cookie needs to be handled.
     */
    public static boolean isSetCookiePath(HttpServletRequest request) {
        for (String cookiePath: setCookiePaths) {
            if (request.getServletPath().matches(cookiePath)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if this path may be used before MFA has been registered.
     * @param request Request path to verify.
     * @return True if path is allowed to be used prior to registration of MFA.
     */
    public static boolean isMfaRegistrationBypassAllowed(HttpServletRequest request) {
        for (String path: mfaRegistrationBypassPaths) {
            if (request.getServletPath().matches(path)) {
                return true;
            }
        }

        return false;
    }
}
