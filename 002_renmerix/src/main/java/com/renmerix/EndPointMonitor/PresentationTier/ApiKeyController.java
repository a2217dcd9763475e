/*
 * Serves the configuration endpoints that read, search, create, update and remove API keys,
 * delegating each action to the API key service. Each handler builds its own ObjectMapper, so no
 * mapper state is shared between calls. Unlike the agent endpoints, these replies keep null
 * fields. Search and removal first parse the body into a jakarta.json JsonObject, while create and
 * update pass the raw body string straight to the service.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renmerix.EndPointMonitor.CommonTier.JSONConstants;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ApiKeyDTO;
import com.renmerix.EndPointMonitor.ServiceTier.ApiKeyManagementService;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Log4j2
public class ApiKeyController {

    @Autowired
    ApiKeyManagementService apiKeyService;

    /**
     * The id comes from the request parameter named id. Because the parameter is required by
     * default, a request without it fails binding before the handler runs.
     */
    @RequestMapping(
            value = "/config/apiKeys/getById",
            method = RequestMethod.GET,
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String getById(@RequestParam("id") Integer id)throws Exception{
        ObjectMapper jsonMapper = new ObjectMapper();
        ApiKeyDTO key = apiKeyService.getApiKeyById(id);
        // The key value is cleared before serialization, so the reply never carries the string
        // clients send in the x-epm-auth header. With default mapper settings it shows up as a
        // null field.
        key.setKey(null);
        return jsonMapper.writeValueAsString(key);
    }

    @RequestMapping(
            value = "/config/apiKeys/search",
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String search(@RequestBody String requestString)throws Exception{
        ObjectMapper jsonMapper = new ObjectMapper();
        // readObject expects the body to be a single JSON object; an array or malformed text
        // throws before the service is called.
        JsonObject jsonRequest = Json.createReader(new StringReader(requestString)).readObject();
        return jsonMapper.writeValueAsString(apiKeyService.searchApiKeys(jsonRequest));
    }

    @RequestMapping(
            value = "/config/apiKeys/create",
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String create(@RequestBody String requestString)throws Exception{
        ObjectMapper jsonMapper = new ObjectMapper();
        return jsonMapper.writeValueAsString(apiKeyService.createApiKey(requestString));
    }

    @RequestMapping(
            value = "/config/apiKeys/update",
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String update(@RequestBody String requestString)throws Exception{
        ObjectMapper jsonMapper = new ObjectMapper();
        return jsonMapper.writeValueAsString(apiKeyService.updateApiKey(requestString));
    }

    @RequestMapping(
            value = "/config/apiKeys/remove",
            method = RequestMethod.DELETE,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public String remove(@RequestBody String requestString)throws Exception{
        JsonObject jsonRequest = Json.createReader(new StringReader(requestString)).readObject();
        apiKeyService.removeApiKey(jsonRequest);
        // The fixed success constant is returned whenever the removal returns without throwing.
        return JSONConstants.jsonSuccessfulUpdate;
    }
}
