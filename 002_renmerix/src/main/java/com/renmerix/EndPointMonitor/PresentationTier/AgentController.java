/*
 * Serves the HTTP endpoints that monitoring agents call to pull their configuration and work, and
 * to push back results, state changes and alerts. Most handlers take the raw request body as a
 * String and turn it into a DTO with one shared Jackson mapper. Each handler then makes a single
 * service or DAO call and writes the outcome back as JSON text. Pull endpoints return what the
 * service produces. Push endpoints either echo the submitted object after the service call or
 * return a fixed success constant. No handler catches exceptions, so parse and service failures
 * propagate out to Spring.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.renmerix.EndPointMonitor.CommonTier.JSONConstants;
import com.renmerix.EndPointMonitor.DomainTier.AndroidJourneyStepsDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckScheduleDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.JourneyCheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepDTO;
import com.renmerix.EndPointMonitor.ServiceTier.AlertSubmissionService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckAuxiliaryService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckConfigurationService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckHostService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckOrchestrationService;
import com.renmerix.EndPointMonitor.ServiceTier.ConfigurationService;
import com.renmerix.EndPointMonitor.ServiceTier.MaintenancePeriodService;
import com.renmerix.EndPointMonitor.ServiceTier.NodeActionService;
import com.renmerix.EndPointMonitor.ServiceTier.ProxyConfigurationService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AgentController{

    @Autowired
    AlertSubmissionService alertService;

    /**
     * This is the only DAO wired in directly. Android journey steps are read from it with no
     * service in between, whereas web journey steps go through the check configuration service.
     */
    @Autowired
    AndroidJourneyStepsDAO androidJourneyStepsDao;

    @Autowired
    CheckAuxiliaryService checkAuxService;

    @Autowired
    CheckConfigurationService checkConfigService;

    @Autowired
    CheckHostService checkHostService;

    @Autowired
    CheckOrchestrationService checkOrchestrationService;

    @Autowired
    ConfigurationService configService;

    @Autowired
    NodeActionService nodeActionService;

    @Autowired
    MaintenancePeriodService maintenanceService;

    @Autowired
    ProxyConfigurationService proxyConfigService;

    /**
     * One mapper is shared by all handlers, and as a singleton controller this instance serves
     * every request. Handlers reconfigure it on each call rather than once. They set NON_NULL
     * inclusion so null DTO fields are left out of replies. The maintenance handler also registers
     * JavaTimeModule on it, and that change stays in force for every handler after its first call.
     */
    ObjectMapper jsonMapper = new ObjectMapper();

    @RequestMapping(
            value = "/controller/getGlobalConfig",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String getGlobalConfig(@RequestBody String requestBody)throws Exception{
        // The request body is accepted but never read; the reply depends only on the global
        // configuration the service returns.
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        return jsonMapper.writeValueAsString(configService.getGlobalConfigurationForAgent());
    }

    @RequestMapping(
            value = "/controller/getAgentConfig",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String getAgentConfig(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Only the hostname and host type from the posted host are used. The record found by the
        // service replaces the parsed object, so the reply is the stored host, not an echo of the
        // request. If the service returns null, Jackson writes the text null as the body.
        CheckHostDTO host = jsonMapper.readValue(requestBody,CheckHostDTO.class);
        host = checkHostService.getCheckHostByHostname(host.getHostname(),host.getHostType());
        return jsonMapper.writeValueAsString(host);
    }

    @RequestMapping(
            value = "/controller/getAndroidJourneySteps",
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String getAndroidJourneySteps(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        CheckDTO check = jsonMapper.readValue(requestBody, CheckDTO.class);
        // The check is passed to the DAO as parsed, and the step list is serialized in the order
        // the DAO returns it.
        List<AndroidJourneyStepDTO> steps = androidJourneyStepsDao.getStepsByCheck(check);
        return jsonMapper.writeValueAsString(steps);
    }

    @RequestMapping(
            value = "/controller/getWebJourneySteps",
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String getWebJourneySteps(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        CheckDTO check = jsonMapper.readValue(requestBody, CheckDTO.class);
        List<WebJourneyStepDTO> steps = checkConfigService.getWebJourneyStepsForCheck(check);
        return jsonMapper.writeValueAsString(steps);
    }

    @RequestMapping(
            value = "/controller/getProxyHosts",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String getProxyHosts(@RequestBody String requestBody)throws Exception {
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // As with the global config endpoint, the body is ignored and the full proxy host list for
        // agents is returned.
        List<ProxyHostDTO> proxies = proxyConfigService.getAllProxyHostsForAgent();
        return jsonMapper.writeValueAsString(proxies);
    }

    @RequestMapping(
            value = "/controller/allMaintenancePeriods",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String getScheduledMaintenanceCache(@RequestBody String requestBody)throws Exception{
        // JavaTimeModule lets Jackson write java.time values found in the maintenance periods. It
        // is registered on the shared mapper on every call; Jackson by default skips a module
        // already registered under the same id, so repeated calls do not stack it.
        jsonMapper.registerModule(new JavaTimeModule());
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        List<ScheduledMaintenanceDTO> periods = maintenanceService.getAllMaintenancePeriods();
        return jsonMapper.writeValueAsString(periods);
    }

    @RequestMapping(
            value = "/controller/getPendingHostActions",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String getPendingHostActions(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        CheckHostDTO host = jsonMapper.readValue(requestBody,CheckHostDTO.class);
        // The whole parsed host, not just its name, is handed to the service to find its pending
        // node actions.
        return jsonMapper.writeValueAsString(nodeActionService.getHostPendingNodeActions(host));
    }

    @RequestMapping(
            value = "/controller/getScheduledChecks",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String getPendingChecks(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        CheckHostDTO host = jsonMapper.readValue(requestBody,CheckHostDTO.class);
        // The reply is whatever check list the orchestration service builds for this host. Note
        // that the URL is getScheduledChecks while the method is named getPendingChecks, so search
        // by URL when tracing agent calls.
        return jsonMapper.writeValueAsString(checkOrchestrationService.getAgentChecks(host));
    }

    @RequestMapping(
            value = "/controller/getNextAndroidJourneyCheck",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String getNextAndroidJourneyCheck(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        CheckHostDTO host = jsonMapper.readValue(requestBody,CheckHostDTO.class);
        // The service decides the next Android journey check from the posted host, and its answer
        // is serialized with nulls omitted.
        return jsonMapper.writeValueAsString(checkOrchestrationService.getNextAgentAndroidJourneyCheck(host));
    }

    @RequestMapping(
            value = "/controller/getNextWebJourneyCheck",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String getNextWebJourneyCheck(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        CheckHostDTO host = jsonMapper.readValue(requestBody,CheckHostDTO.class);
        // This follows the same flow as the Android variant, but for web journey checks.
        return jsonMapper.writeValueAsString(checkOrchestrationService.getNextAgentWebJourneyCheck(host));
    }

    @RequestMapping(
            value = "/controller/submitCheckResult",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String submitCheckResult(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        CheckResultDTO result = jsonMapper.readValue(requestBody,CheckResultDTO.class);
        // The result is saved and then the same instance is serialized, so any values the service
        // sets on it during the save appear in the reply.
        checkAuxService.saveCheckResult(result);
        return jsonMapper.writeValueAsString(result);
    }

    @RequestMapping(
            value = "/controller/submitJourneyCheckResult",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String submitJourneyCheckResult(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        JourneyCheckResultDTO result = jsonMapper.readValue(requestBody,JourneyCheckResultDTO.class);
        // Every journey result posted here goes to the web journey save method; this handler has
        // no separate Android branch.
        checkAuxService.saveAgentWebJourneyCheckResult(result);
        return jsonMapper.writeValueAsString(result);
    }

    @RequestMapping(
            value = "/controller/setCheckLastStarted",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String setCheckLastStarted(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        CheckDTO check = jsonMapper.readValue(requestBody,CheckDTO.class);
        checkAuxService.setCheckLastRunTime(check);
        // The raw request text is returned unchanged. The reply therefore does not reflect
        // anything the service did to the parsed check, and the inclusion setting above has no
        // effect on it.
        return requestBody;
    }

    @RequestMapping(
            value = "/controller/sendCheckResultFile/{fileId}",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String submitWebJourneyResultFile(@PathVariable("fileId") Long fileId, @RequestBody String requestBody)throws Exception{
        // Jackson reads a byte array from a JSON string holding base64 text, so the body must be a
        // quoted base64 string. For example, "AQID" becomes the three bytes 1, 2 and 3. The fileId
        // from the path is passed to the service alongside the bytes. Skipping the inclusion
        // setting here changes nothing, since nothing is serialized.
        byte[] file = jsonMapper.readValue(requestBody,byte[].class);
        checkAuxService.saveWebJourneyResultFile(fileId,file);
        // The fixed success constant is returned once the save returns; a failed save surfaces as
        // an exception instead.
        return JSONConstants.jsonSuccessfulUpdate;
    }

    @RequestMapping(
            value = "/controller/setHostActionStarted",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String setHostActionStarted(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        NodeActionDTO action = jsonMapper.readValue(requestBody,NodeActionDTO.class);
        // The start and the completion of a node action arrive through two separate endpoints.
        // Both echo the action object after the service call.
        nodeActionService.setNodeActionStarted(action);
        return jsonMapper.writeValueAsString(action);
    }

    @RequestMapping(
            value = "/controller/setHostActionComplete",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String setHostActionComplete(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        NodeActionDTO action = jsonMapper.readValue(requestBody,NodeActionDTO.class);
        nodeActionService.setNodeActionCompleted(action);
        return jsonMapper.writeValueAsString(action);
    }

    @RequestMapping(
            value = "/controller/setLastCheckInfo",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String setLastCheckInfo(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        CheckDTO check = jsonMapper.readValue(requestBody,CheckDTO.class);
        // Echoes the check after the service records its last-check information.
        checkAuxService.setLastCheckInfo(check);
        return jsonMapper.writeValueAsString(check);
    }

    @RequestMapping(
            value = "/controller/submitAlert",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String submitAlert(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        AlertDTO alert = jsonMapper.readValue(requestBody,AlertDTO.class);
        // Submission and resolution use the same AlertDTO shape, and both echo the alert after the
        // service call.
        alertService.submitAlert(alert);
        return jsonMapper.writeValueAsString(alert);
    }

    @RequestMapping(
            value = "/controller/resolveAlert",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String resolveAlert(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        AlertDTO alert = jsonMapper.readValue(requestBody,AlertDTO.class);
        alertService.resolveAlert(alert);
        return jsonMapper.writeValueAsString(alert);
    }

    @RequestMapping(
            value = "/controller/setScheduledCheckRunning",
            method = RequestMethod.POST,
            consumes =  MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String setScheduledCheckRunning(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        CheckScheduleDTO check = jsonMapper.readValue(requestBody,CheckScheduleDTO.class);
        // Unlike the other state updates, the schedule entry is not echoed; the reply is the fixed
        // success constant.
        checkOrchestrationService.setAgentCheckStarted(check);
        return JSONConstants.jsonSuccessfulUpdate;
    }

    @RequestMapping(
            value = "/controller/agent/register",
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String autoRegisterAgent(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        CheckHostDTO agent = jsonMapper.readValue(requestBody, CheckHostDTO.class);
        // Registration echoes the agent after createAgent, so any values the service sets on the
        // object are returned to the caller. Unregistering, below, returns only the success
        // constant.
        checkHostService.createAgent(agent);
        return jsonMapper.writeValueAsString(agent);
    }

    @RequestMapping(
            value = "/controller/agent/unregister",
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String unregisterAgent(@RequestBody String requestBody)throws Exception{
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        CheckHostDTO agent = jsonMapper.readValue(requestBody, CheckHostDTO.class);
        checkHostService.unregisterAgent(agent);
        return JSONConstants.jsonSuccessfulUpdate;
    }

    @RequestMapping(
            value = "/controller/check/{checkId}/apk",
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String getCheckApk(@PathVariable("checkId")Integer checkId)throws Exception{
        // No body parameter is bound, yet the mapping still consumes JSON, so callers must send
        // that Content-Type. The service's String is returned as the body unchanged, without
        // passing through the mapper.
        return checkConfigService.getApkByCheckId(checkId);
    }
}
