/*
 * Spring service that manages proxy host records. It reads them from ProxyDAO and renders them as
 * Jakarta JSON, and it creates, updates and removes them from JSON requests, storing passwords
 * masked with the "proxyKey" entry from the application key file. Each create, update and removal
 * ends in generateCacheReplaceAction, which queues a REPLACE_CACHE node action for every check
 * host returned by checkHostDao.getAll(true). refreshProxyHostCache swaps the static
 * CachedObjects.proxyHosts list for a fresh DAO read.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.CachedObjects;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CacheName;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NodeAction;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NodeActionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.NodeActionDAO;
import com.renmerix.EndPointMonitor.DomainTier.ProxyDAO;
import com.renmerix.EndPointMonitor.DomainTier.UserDAO;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class ProxyConfigurationService 
{   
    /**
     * Shared builder factory used by getProxyHostById and searchProxyHosts; getAllProxyHosts
     * builds its own local factory instead.
     */
    JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
    
    @Autowired AuditLoggingService auditLog;
    @Autowired CheckHostDAO checkHostDao;
    @Autowired NodeActionDAO nodeActionDao;
    @Autowired ProxyDAO proxyDao;
    @Autowired UserDAO userManagementDao;
    @Autowired UserSessionService sessionService;

    /**
     * The offset is passed straight to the DAO search. Null user names become "" because
     * JsonObjectBuilder.add throws NullPointerException on a null String value.
     */
    public JsonObject getAllProxyHosts(String search, Integer offset) throws Exception 
    {
        List<ProxyHostDTO> proxyHosts = proxyDao.searchProxyHosts(search, offset);

        JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
        JsonArrayBuilder jsonProxyHosts = jsonFactory.createArrayBuilder();

        for(ProxyHostDTO proxy : proxyHosts) {
                        JsonObjectBuilder jsonProxyHost = jsonFactory.createObjectBuilder()
                        .add("id", proxy.getId())
                        .add("name", proxy.getName())
                        .add("description", proxy.getDescription())
                        .add("hostname", proxy.getHostname())
                        .add("port", proxy.getPort())
                        .add("userName", (proxy.getUserName() == null) ? "" : proxy.getUserName());
            jsonProxyHosts.add(jsonProxyHost);
        }

        return jsonFactory.createObjectBuilder()
                        .add("proxyHosts", jsonProxyHosts)
                        .build();
    }

    /**
     * Returns the DAO's DTO list as is, with no JSON conversion and no field filtering.
     */
    public List<ProxyHostDTO> getAllProxyHostsForAgent() throws Exception {
        return proxyDao.getAllProxyHosts();
    }
    
    public JsonObject getProxyHostById(Integer id) throws Exception 
    {
        ProxyHostDTO proxy = proxyDao.getProxyHostById(id);

        JsonObjectBuilder jsonProxy = jsonFactory.createObjectBuilder()
                        .add("id", proxy.getId())
                        .add("name", proxy.getName())
                        .add("description", proxy.getDescription())
                        .add("hostname", proxy.getHostname())
                        .add("port", proxy.getPort())
                        .add("userName", (proxy.getUserName() == null) ? "" : proxy.getUserName())
                        .add("password", "LookingForSomething?=)")
                        .add("lastUpdateUserName", proxy.getLastUpdateUserName())
                        .add("lastUpdateTimestamp", ApplicationConfiguration.jsonTimestampFormat.format(proxy.getLastUpdateTime()));

        return jsonFactory.createObjectBuilder()
                        .add("proxyHost", jsonProxy)
                        .build();
    }
    
    /**
     * isNull throws if the key is absent, so "password" and "userName" must be present, even if
     * null. A null password stores a null encrypted password, and a non-null one is masked before
     * it reaches the DTO.
     */
    public void createProxyHost(JsonObject jsonRequest) throws Exception 
    {
        UserDTO user = sessionService.getCurrentUser();
        String proxyPass = null;

        if (!jsonRequest.isNull("password")) {
            proxyPass = GenericFunctions.maskString(
                jsonRequest.getString("password"),
                GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "proxyKey"));
        }

        ProxyHostDTO proxy = ProxyHostDTO.builder()
                .name(jsonRequest.getString("name"))
                .description(jsonRequest.getString("description"))
                .hostname(jsonRequest.getString("hostname"))
                .port(jsonRequest.getInt("port"))
                .userName(jsonRequest.isNull("userName") ? null : jsonRequest.getString("userName"))
                .encryptedPassword(proxyPass)
                .lastUpdateUserId(user.getId())
                .lastUpdateTime(new Date())
                .build();

        // The DTO returned by the DAO replaces the built one, so the audit entry logs what the DAO
        // returned rather than the request fields.
        proxy = proxyDao.createProxyHost(proxy);
        auditLog.submit(user, "User created the following new Proxy Host: " + proxy.toString());

        // Runs only after the insert succeeds, so check hosts reload a list that already contains
        // the new proxy.
        generateCacheReplaceAction();
    }
    
    /**
     * Loads the stored proxy first so the existing encrypted password survives when the
     * placeholder comes back. An unknown id fails before any field is touched.
     */
    public void updateProxyHost(JsonObject jsonProxy) throws Exception 
    {
        UserDTO user = sessionService.getCurrentUser();
        ProxyHostDTO proxy = proxyDao.getProxyHostById(jsonProxy.getInt("id"));
        String proxyUser = null;

        if (proxy == null) {
            throw new InputValidationException("Proxy Host given is not valid.");
        }

        if (!jsonProxy.isNull("userName")) {
            proxyUser = jsonProxy.getString("userName");
        }

        proxy.setName(jsonProxy.getString("name"));
        proxy.setDescription(jsonProxy.getString("description"));
        proxy.setHostname(jsonProxy.getString("hostname"));
        proxy.setPort(jsonProxy.getInt("port"));
        // A null "userName" clears the stored user name rather than keeping it.
        proxy.setUserName(proxyUser);
        proxy.setLastUpdateUserId(user.getId());
        proxy.setLastUpdateTime(new Date());

        // The placeholder sent to clients means the stored password stays unchanged
        if (jsonProxy.isNull("password")) {
            // An explicit null removes the stored password. For example, a client that got the
            // placeholder from getProxyHostById and returns it unchanged keeps the old password,
            // while any other string is re-masked.
            proxy.setEncryptedPassword(null);
        }
        else if(!jsonProxy.getString("password").equals("LookingForSomething?=)")){
            proxy.setEncryptedPassword(GenericFunctions.maskString(
                jsonProxy.getString("password"), 
                GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), 
                "proxyKey")));
        }

        proxyDao.updateProxyHost(proxy);
        generateCacheReplaceAction();
    }

    /**
     * Server-check links for the proxy are deleted before the proxy itself, so none remain
     * pointing at a removed proxy.
     */
    public void removeProxyHost(JsonObject jsonProxyHost) throws Exception 
    {
        ProxyHostDTO proxy = proxyDao.getProxyHostById(jsonProxyHost.getInt("id"));
            if (proxy == null) {
            throw new InputValidationException("Proxy Host given is not valid.");
        }

        proxyDao.removeServerCheckProxyByProxyId(proxy.getId());
        proxyDao.removeProxyHost(proxy.getId());
        // Check hosts are told to reload only after both deletes have run.
        generateCacheReplaceAction();
        auditLog.submit("User deleted the following proxy host: " + proxy.toString());
    }

    public void refreshProxyHostCache() throws Exception {
        // The static list is replaced by a new reference, not edited in place, so readers holding
        // the old list still see a complete snapshot.
        CachedObjects.proxyHosts = proxyDao.getAllProxyHosts();
    }

    /**
     * Creates one pending action (started false) per check host, with the parameter "PROXY_HOSTS".
     * For example, three check hosts yield three rows, and an empty list queues nothing.
     */
    public void generateCacheReplaceAction() throws Exception 
    {
        List<CheckHostDTO> checkHosts = checkHostDao.getAll(true);

        for(CheckHostDTO checkHost : checkHosts) 
        {    
            NodeActionDTO nodeAction = NodeActionDTO.builder()
                .lastUpdateTime(new Date())
                .action(NodeAction.REPLACE_CACHE)
                .parameters(CacheName.PROXY_HOSTS.name())
                .checkHost(checkHost)
                .started(false)
                .build();

            nodeActionDao.create(nodeAction);
        }
    }

    /**
     * A missing "search" key searches with "". The offset is fixed at 0, so only the first page is
     * returned, and the entries carry "user" instead of "userName" and have no port.
     */
    public JsonObject searchProxyHosts(JsonObject jsonRequest) throws Exception {
        String search = "";

        if (jsonRequest.containsKey("search")) {
            search = jsonRequest.getString("search");
        }
        
        List<ProxyHostDTO> proxyHosts = proxyDao.searchProxyHosts(search, 0);
    
        JsonArrayBuilder jsonProxyHosts = jsonFactory.createArrayBuilder();

        proxyHosts.forEach((proxyHost) -> {
            jsonProxyHosts.add(jsonFactory.createObjectBuilder()
            .add("id", proxyHost.getId())
            .add("name", proxyHost.getName())
            .add("description", proxyHost.getDescription())
            .add("hostname", proxyHost.getHostname())
            .add("user", Objects.isNull(proxyHost.getUserName()) ? "" : proxyHost.getUserName()));
        });
    
        return jsonFactory.createObjectBuilder()
            .add("proxyHosts", jsonProxyHosts)
            .build();
    }
}
