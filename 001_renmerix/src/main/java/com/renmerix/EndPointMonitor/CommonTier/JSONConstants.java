package com.renmerix.EndPointMonitor.CommonTier;

import com.renmerix.EndPointMonitor.DomainTier.DTO.UserSettingDTO;

import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Constant static JSON content which can be sent to client.
 */
public class JSONConstants {
    /**
     * Generic error response.
     */
    public static String jsonError = "{\"error\": \"%errorMessage%\"}";
    /**
     * Generic session timeout response.
     */
    public static String jsonSessionTimeout = "{\"sessionTimeout\": true}";
    /**
     * Generic update success response.
     */
    public static String jsonSuccessfulUpdate = "{\"updateSuccessful\": true}";
    /**
     * Generic insufficient permission response.
     */
    public static String jsonInsufficientPermissions = "{\"hasPermission\": false}";
    /**
     * Generic logoff response.
     */
    public static String jsonSuccessfulLogout = "{\"userLogoffSuccessful\": true}";
    /**
     * Generic bad health check response.
     */
    public static String jsonHealthCheckBad = "{\"applicationStatus\": \"errors\"}";

    /**
     * Builder factory for JSON.
     */
    static JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

    /**
     * Creates a login response JSON object.
     * @param logonSuccess True if user login was successful.
     * @param token CSRF token issued to the client.
     * @param mfaSetupRequired If set to true, then access to UI features is blocked and MFA setup is presented instead.
     * @param settings List of settings to return.
     * @param username Name of logged in user.
     * @return JSON Object.
     */
    public static JsonObject jsonLoginResponse(Boolean logonSuccess, String token, Boolean mfaSetupRequired, List<UserSettingDTO> settings, String username) {
        // jakarta.json builders throw NullPointerException on a null name or value, so username,
        // token and settings must be non-null, and the Boolean arguments must be non-null to
        // unbox.
        JsonObjectBuilder jsonLoginResponse = jsonFactory.createObjectBuilder()
                .add("loginSuccess", logonSuccess)
                .add("name", username)
                .add("token", token)
                .add("mfaSetupRequired", mfaSetupRequired)
                .add("settings", convertUserSettings(settings));

        return jsonLoginResponse.build();
    }

    /**
     * Creates a JSON response which notifies the client that the user password has expired.
     * @return JSON Object.
     */
    public static JsonObject jsonPasswordExpired() {
        return jsonFactory.createObjectBuilder()
                .add("passwordExpired", true)
                .build();
    }

    /**
     * Creates a JSON response which notifies the client that the user MFA is required.
     * @return JSON Object.
     */
    public static JsonObject jsonMFALoginRequired() {
        return jsonFactory.createObjectBuilder()
                .add("loginSuccess", false)
                .add("mfaRequired", true)
                .build();
    }

    /**
     * Creates a session status JSON object defining the session state of the current session.
     * @param sessionValid True if session is valid.
     * @param token CSRF token value.
     * @return JSON content.
     */
    public static JsonObject jsonSessionStatusResponse(Boolean sessionValid, String token, Boolean mfaSetupRequired, List<UserSettingDTO> settings, String username) {
        // sessionTimeout is always the inverse of sessionValid, so a null sessionValid fails on
        // unboxing before the object is built.
        JsonObjectBuilder jsonSessionStatus = jsonFactory.createObjectBuilder()
                .add("isUserSessionValid", sessionValid)
                .add("name", username)
                .add("token", token)
                .add("mfaSetupRequired", mfaSetupRequired)
                .add("sessionTimeout", !sessionValid)
                .add("settings", convertUserSettings(settings));

        return jsonSessionStatus.build();
    }

    /**
     * Creates a JSON object defining the session state and permission state of the current request.
     * @param sessionValid True if session is valid.
     * @param token CSRF token value.
     * @return JSON content.
     */
    public static JsonObject jsonInsufficientPermissions(Boolean sessionValid, String token, Boolean mfaSetupRequired, Boolean hasPermission) {
        JsonObjectBuilder jsonSessionStatus = jsonFactory.createObjectBuilder()
                .add("isUserSessionValid", sessionValid)
                .add("mfaSetupRequired", mfaSetupRequired)
                .add("sessionTimeout", !sessionValid)
                .add("hasPermission", hasPermission);

        return jsonSessionStatus.build();
    }

    /**
     * Converts an array of user settings into a JSON object.
     * @param settings List of {@link UserSettingDTO} objects.
     * @return JSON object of the supplied settings.
     */
    public static JsonObject convertUserSettings(List<UserSettingDTO> settings) {
        // Each value must hold the boxed type its declared type names, or the cast throws
        // ClassCastException; for example, a Long under INTEGER fails. A type with no case here is
        // skipped, and a repeated name keeps the last value added.
        JsonObjectBuilder jsonSettings = jsonFactory.createObjectBuilder();
        settings.forEach(setting -> {
            switch (setting.getType()) {
                case STRING:
                    jsonSettings.add(setting.getName(), setting.getValue().toString());
                    break;
                case INTEGER:
                    jsonSettings.add(setting.getName(), (int)setting.getValue());
                    break;
                case DOUBLE:
                    jsonSettings.add(setting.getName(), (double)setting.getValue());
                    break;
                case BOOLEAN:
                    jsonSettings.add(setting.getName(), (boolean)setting.getValue());
                    break;
                case TIMESTAMP:
                    // Timestamps are sent as formatted strings, not numbers.
                    jsonSettings.add(setting.getName(), ApplicationConfiguration.jsonTimestampFormat.format(setting.getValue()));
                    break;
            }
        });

        return jsonSettings.build();
    }

    /**
     * Prebuilt map responses.
     */
    public static final Map<String, Object> mapSessionTimeout = new HashMap<>(1);
    public static final Map<String, Object> mapInsufficientPermissions;
    public static final Map<String, Object> mapSuccessfulUpdate;

    static {
        // These maps are shared, mutable instances, so a put by any caller changes every later
        // response that uses them.
        mapSessionTimeout.put("sessionTimeout", true);
        mapInsufficientPermissions = new HashMap<>(1);
        mapInsufficientPermissions.put("hasPermission", false);
        mapSuccessfulUpdate = new HashMap<>(1);
        mapSuccessfulUpdate.put("updateSuccessful", true);
    }

    /**
     * Generates a simple error response.
     * @param e Source error.
     * @return JSON object response maintaining the correct response structure.
     */
    public static JsonObject createErrorResponse(Exception e) {
        // This returns "error" as an object with "message" and "detail", unlike the String
        // overload, which returns "error" as a plain string. A null exception message becomes JSON
        // null, and detail is empty unless stack traces are enabled.
        return jsonFactory.createObjectBuilder()
                .add("error",
                    jsonFactory.createObjectBuilder()
                            .addAll(JsonHelper.nullString("message", e.getMessage()))
                            .add("detail", ApplicationConfiguration.showStackTraces() ? GenericFunctions.getStackTraceString(e) : ""))
                .build();
    }

    /**
     * Generates a simple error response.
     * @param message Additional message string to add to the error response.
     * @param e Source error.
     * @return JSON object response maintaining the correct response structure.
     */
    public static JsonObject createErrorResponse(String message, Exception e) {
        // With stack traces on, "Save failed" and an exception message "timeout" give "Save
        // failed<br />timeout<br />" followed by the stack trace. With stack traces off and a null
        // message, the result is just "timeout".
        if (Objects.isNull(message)) {
            message = new String();
        } else if (!message.isEmpty()) {
            message = message.concat("<br />");
        }
        if (ApplicationConfiguration.showStackTraces()) {
            if (Objects.nonNull(e.getMessage())) {
                message = message.concat(e.getMessage());
                message = message.concat("<br />");
            }
            message = message.concat(GenericFunctions.getStackTraceString(e));
        } else if (message.isEmpty() && Objects.nonNull(e.getMessage())) {
            message = message.concat(e.getMessage());
        }

        return jsonFactory.createObjectBuilder()
                .add("error", message)
                .build();
    }
}
