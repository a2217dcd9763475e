/*
 * Checks every request it filters for a usable API key before passing it on. Setup mode refuses
 * all requests outright. Otherwise the x-epm-auth key must exist and be enabled, and for any
 * non-GET method it must not be read only. A passing key is stored on the request, its last
 * interaction is recorded, and the chain continues. Each failure is answered directly with a JSON
 * GeneralError.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.ApiAuthenticationException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ApiKeyDTO;
import com.renmerix.EndPointMonitor.ServiceTier.ApiKeyManagementService;
import com.renmerix.EndPointMonitor.external.models.GeneralError;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

@Log4j2
@Component
public class ApiRequestFilter implements Filter {

    @Autowired
    ApiKeyManagementService apiKeyService;

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException, RuntimeException {
        // A fresh mapper is built per request. With JavaTimeModule and timestamps disabled, the
        // LocalDateTime in GeneralError is written as ISO-8601 text rather than a numeric array.
        // The SimpleDateFormat only governs java.util.Date values.
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new JavaTimeModule());
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        // This check runs before any key lookup, so in setup mode even a valid key gets the error.
        // The chain is never called.
        if(ApplicationConfiguration.isSetupEnabled()){
            GeneralError error = new GeneralError()
                    .code(503)
                    .time(LocalDateTime.now())
                    .message("EndPoint Monitor Controller in Setup Mode: API not enabled.");
            HttpServletResponse httpResponse = ((HttpServletResponse) response);
            httpResponse.setStatus(401);
            httpResponse.setHeader("Content-type","application/json");
            httpResponse.getWriter().write(mapper.writeValueAsString(error));
            httpResponse.getWriter().flush();
            httpResponse.getWriter().close();
            return;
        }
        try {
            HttpServletRequest httpRequest = ((HttpServletRequest) request);
            String key = httpRequest.getHeader("x-epm-auth");
            // A missing header yields null without a service call, so a missing key and an unknown
            // key both end in the not-found branch.
            ApiKeyDTO apiKey = Objects.isNull(key) ? null : apiKeyService.getApiKeyByKey(key);
            if(Objects.isNull(apiKey)){
                throw new ApiAuthenticationException("API key not found.");
            }
            if(!apiKey.getEnabled()){
                throw new ApiAuthenticationException("API key is disabled.");
            }
            // Read-only keys may only use GET. The comparison ignores case, and every other
            // method, including HEAD and OPTIONS, is refused. For example, a read-only key on POST
            // is rejected, while the same key on GET passes.
            if(!httpRequest.getMethod().equalsIgnoreCase("GET") && apiKey.getReadOnly()){
                throw new ApiAuthenticationException("API key is read only.");
            }
            // The key is stored in request scope under apiKey so later code in the same request
            // can tell which key made the call.
            RequestContextHolder.currentRequestAttributes().setAttribute("apiKey", apiKey, RequestAttributes.SCOPE_REQUEST);
            apiKeyService.updateLastInteraction(apiKey);
            // The chain runs inside the try, so exceptions from later filters or controllers are
            // caught below and turned into error responses here.
            chain.doFilter(request, response);
        } catch (ApiAuthenticationException e) {
            GeneralError error = new GeneralError()
                    .code(401)
                    .time(LocalDateTime.now())
                    .message("Key not valid.");
            HttpServletResponse httpResponse = ((HttpServletResponse) response);
            httpResponse.setStatus(401);
            httpResponse.setHeader("Content-type","application/json");
            httpResponse.getWriter().write(mapper.writeValueAsString(error));
            httpResponse.getWriter().flush();
            httpResponse.getWriter().close();
        } catch (Exception e) {
            log.error("API filter error: " + e.getMessage() ,e);
            GeneralError error = new GeneralError()
                    .code(500)
                    .time(LocalDateTime.now())
                    .message(e.getMessage());
            HttpServletResponse httpResponse = ((HttpServletResponse) response);
            httpResponse.setStatus(500);
            httpResponse.setHeader("Content-type","application/json");
            httpResponse.getWriter().write(mapper.writeValueAsString(error));
            httpResponse.getWriter().flush();
            httpResponse.getWriter().close();
        }
    }
}
