/*
 * Describes each controller call as a path, an HTTP method and a Boolean flag read through
 * retryOnFailure, and every entry is declared with POST. Two paths, GET_CHECK and
 * SEND_WEB_JOURNEY_RESULT_FILE, hold a %s format specifier, which findByValue can match only in
 * its unformatted form. Lookup goes from path to constant.
 */
package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

public enum ControllerRequest {
    AGENT_AUTO_REGISTER("/controller/agent/register", "POST", false),
    AGENT_UNREGISTER("/controller/agent/unregister", "POST", true),
    GET_CHECK("/controller/getCheck/%s", "POST", false),
    GET_GLOBAL_CONFIG("/controller/getGlobalConfig","POST", false),
    GET_HOST_CONFIG("/controller/getAgentConfig","POST", false),
    GET_SCHEDULED_CHECKS("/controller/getScheduledChecks","POST", false),
    GET_NEXT_WEBJOURNEY_CHECK("/controller/getNextWebJourneyCheck","POST", false),
    GET_PENDING_HOST_ACTIONS("/controller/getPendingHostActions","POST", false),
    GET_PROXY_HOSTS("/controller/getProxyHosts","POST", false),
    GET_SCHEDULED_MAINTENANCE_CACHE("/controller/allMaintenancePeriods","POST", false),
    GET_WEB_JOURNEY_STEPS("/controller/getWebJourneySteps","POST", false),
    SET_SCRIPT_HOST_ACTIONS_STARTED("/controller/setHostActionStarted","POST", false),
    SET_SCRIPT_HOST_ACTION_COMPLETE("/controller/setHostActionComplete","POST", true),
    SET_CHECK_LAST_STARTED("/controller/setCheckLastStarted", "POST", true),
    SEND_CHECK_RESULT("/controller/submitCheckResult","POST", true),
    SEND_WEB_JOURNEY_CHECK_RESULT("/controller/submitWebJourneyCheckResult","POST", false),
    SEND_WEB_JOURNEY_RESULT_FILE("/controller/sendCheckResultFile/%s","POST", true),
    SET_LAST_CHECK_INFO("/controller/setLastCheckInfo","POST", true),
    SET_SCHEDULED_CHECK_RUNNING("/controller/setScheduledCheckRunning","POST", true),
    SUBMIT_ALERT("/controller/submitAlert","POST", true),
    RESOLVE_ALERT("/controller/resolveAlert","POST", true);


    private String controllerRequest;
    private String requestMethod;
    /**
     * Nine entries set this flag to true, among them the alert, check result and unregister calls;
     * every GET_ entry sets it to false.
     */
    private Boolean retryOnFailure;

    ControllerRequest(String controllerRequest, String requestMethod, Boolean retryOnFailure){
        this.controllerRequest = controllerRequest;
        this.requestMethod = requestMethod;
        this.retryOnFailure = retryOnFailure;
    }

    public String getPath(){
        return this.controllerRequest;

    }

    public String getMethod(){
        return this.requestMethod;
    }

    /**
     * Returns the flag for this constant; each constant is built with a literal true or false, so
     * the value is never null.
     */
    public Boolean retryOnFailure(){
        return this.retryOnFailure;
    }

    /**
     * Compares against the stored template, so /controller/submitAlert gives SUBMIT_ALERT, while a
     * formatted path such as /controller/getCheck/5 matches nothing and returns null.
     */
    public static ControllerRequest findByValue(String controllerRequest){
        for(ControllerRequest value: ControllerRequest.values()){
            if(value.getPath().equals(controllerRequest)){
                return value;
            }
        }
        return null;
    }


}
