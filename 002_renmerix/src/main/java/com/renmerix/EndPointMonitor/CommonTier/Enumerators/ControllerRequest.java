package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    ControllerRequest Enumerator
    These refer to the APIs on the controller, each with its path, request method and whether to retry on failure
    Each API call may come from different hosts so rather than making them specific to hosttypes
    these are each from a number of hosts like handshakes with controllers, agents and plugin agents
    This allows for an appropriate post action to the appropriate API to be formed
 */
public enum ControllerRequest{
    /**
     * Every request here uses POST. Paths containing %s are templates that need an identifier
     * substituted first, e.g. GET_CHECK formatted with 42 gives /controller/getCheck/42.
     */
    AGENT_AUTO_REGISTER("/controller/agent/register", "POST", false),
    AGENT_UNREGISTER("/controller/agent/unregister", "POST", true),
    GET_APK_FOR_CHECK("/controller/check/%s/apk", "POST", false),
    GET_CHECK("/controller/getCheck/%s", "POST", false),
    GET_GLOBAL_CONFIG("/controller/getGlobalConfig", "POST", false),
    GET_HOST_CONFIG("/controller/getAgentConfig", "POST", false),
    GET_SCHEDULED_CHECKS("/controller/getScheduledChecks", "POST", false),
    GET_NEXT_ANDROID_JOURNEY_CHECK("/controller/getNextAndroidJourneyCheck", "POST", false),
    GET_NEXT_WEB_JOURNEY_CHECK("/controller/getNextWebJourneyCheck", "POST", false),
    GET_PENDING_HOST_ACTIONS("/controller/getPendingHostActions", "POST", false),
    GET_PROXY_HOSTS("/controller/getProxyHosts", "POST", false),
    GET_SCHEDULED_MAINTENANCE_CACHE("/controller/allMaintenancePeriods", "POST", false),
    GET_ANDROID_JOURNEY_STEPS("/controller/getAndroidJourneySteps", "POST", false),
    GET_WEB_JOURNEY_STEPS("/controller/getWebJourneySteps", "POST", false),
    SET_SCRIPT_HOST_ACTIONS_STARTED("/controller/setHostActionStarted", "POST", false),
    SET_SCRIPT_HOST_ACTION_COMPLETE("/controller/setHostActionComplete", "POST", true),
    SET_CHECK_LAST_STARTED("/controller/setCheckLastStarted", "POST", true),
    SEND_CHECK_RESULT("/controller/submitCheckResult", "POST", true),
    SEND_JOURNEY_CHECK_RESULT("/controller/submitJourneyCheckResult", "POST", false),
    SEND_CHECK_RESULT_FILE("/controller/sendCheckResultFile/%s", "POST", true),
    SET_LAST_CHECK_INFO("/controller/setLastCheckInfo", "POST", true),
    SET_SCHEDULED_CHECK_RUNNING("/controller/setScheduledCheckRunning", "POST", true),
    SUBMIT_ALERT("/controller/submitAlert", "POST", true),
    RESOLVE_ALERT("/controller/resolveAlert", "POST", true);

    private String controllerRequest;
   private String requestMethod;
   private Boolean retryOnFailure;

     ControllerRequest(String controllerRequest, String requestMethod, Boolean retryOnFailure) {
        this.controllerRequest = controllerRequest;
        this.requestMethod = requestMethod;
        this.retryOnFailure = retryOnFailure;
    }

    public String getPath()  {
        return this.controllerRequest;
    }

    public String getMethod()  {
        return this.requestMethod;
    }

    /**
     * Returns a boxed Boolean. Every constant passes a literal, so it is never null here. It is
     * true for unregister, action-complete, check status, check result, result file and alert
     * calls, and false for registration, the get calls, action-started and journey result
     * submission.
     */
    public Boolean retryOnFailure() {
        return this.retryOnFailure;
    }

    /**
     * Compares against the raw template. A formatted path such as /controller/getCheck/42 returns
     * null, and only /controller/getCheck/%s matches.
     */
    public static ControllerRequest findByValue( String controllerRequest ) {
        for (ControllerRequest value :ControllerRequest.values()) {
            if ( value.getPath().equals(controllerRequest) ) {
                return value;
            }
        }
        return null;
    }
}
