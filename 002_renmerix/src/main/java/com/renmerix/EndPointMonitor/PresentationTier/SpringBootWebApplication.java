package com.renmerix.EndPointMonitor.PresentationTier;

import com.fasterxml.jackson.core.StreamReadConstraints;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SetupStatusItems;
import com.renmerix.EndPointMonitor.CommonTier.SecurityConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.DatabaseConnection;
import com.renmerix.EndPointMonitor.ServiceTier.AuthenticationConfigurationService;
import com.renmerix.EndPointMonitor.ServiceTier.CacheService;
import com.renmerix.EndPointMonitor.ServiceTier.CheckHostService;
import com.renmerix.EndPointMonitor.ServiceTier.ConfigurationService;
import com.renmerix.EndPointMonitor.ServiceTier.UpgradeService;

import jakarta.annotation.PostConstruct;
import jakarta.servlet.DispatcherType;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;

import java.util.TimeZone;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * DataSourceAutoConfiguration is excluded, so Spring builds no datasource at startup. The database
 * is reached only through DatabaseConnection.connect() in init, after local configuration is
 * loaded and only when the node is neither an agent nor in setup mode.
 */
@SpringBootApplication
@EnableAutoConfiguration(exclude = DataSourceAutoConfiguration.class)
@ComponentScan("com.renmerix.EndPointMonitor")
@ServletComponentScan("com.renmerix.EndPointMonitor.PresentationTier")
@EnableScheduling
@Log4j2
public class SpringBootWebApplication extends SpringBootServletInitializer {
    
    @Autowired ApiRequestFilter apiFilter;
    @Autowired ApplicationConfiguration appConfig;
    @Autowired AuthenticationConfigurationService authConfigService;
    @Autowired CacheService cacheService;
    @Autowired CheckHostService checkHostService;
    @Autowired ConfigurationService configService;
    @Autowired ControllerRequestFilter controllerFilter;
    @Autowired UpgradeService upgradeService;
    @Autowired RequestFilter requestFilter;
    
    /** Initialise the webapp after creation but before servicing requests. */
    @PostConstruct
    public void init() throws Exception {
        // Force the timezone to UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        
        // Initialise the setupStatuses map.
        for(SetupStatusItems statusItem : SetupStatusItems.values()) {
            // Every SetupStatusItems entry is seeded, keyed by its friendly name, before anything
            // can return early. This means each item has a status even when agent or setup mode
            // stops startup below.
            ApplicationConfiguration.setupStatuses.put(statusItem.friendlyName(), "Not Attempted");
        }
        
        // The steps depend on this order. Local configuration comes first because it decides
        // whether to continue and precedes the database connection, and the upgrader runs before
        // every later step.
        try {
            // Load the configuration.
            appConfig.populateLocalConfiguration();
                        
            // Bail out if running as an agent or setup is enabled.
            if(ApplicationConfiguration.isAgent || ApplicationConfiguration.isSetupEnabled()) return;
            
            // Connect to the database.
            DatabaseConnection.connect();

            // Run the automated upgrader.
            upgradeService.runUpgrade();                

            // Cache the application configuration.
            configService.loadApplicationConfiguration();

            // Load the security configuration.
            SecurityConfiguration.init();
            
            // Cache authentication services.
            authConfigService.refreshCachedAuthenticationServices();

            // Register the system host in the database.
            checkHostService.registerCheckHost();
                        
            // Initialise the in-memory caches used by the system.
            cacheService.initCaches();
            
            // Done. Allow the system to run checks.
            ApplicationConfiguration.runChecks = true;
            // These flags are set last, so they become true only when every step above has
            // completed. Agent and setup modes return before reaching them.
            ApplicationConfiguration.initialised = true;
            
        } catch (Exception e) {
            // The failure is logged, not rethrown, so the application still starts. In that case
            // this method leaves runChecks and initialised unset.
            log.error("Failed to load configuration on startup. The error was: " + e.getMessage(), e);
        }
    }
    
    /**
     * Required so that the application can be built by a servlet container.
     */
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        // Registers this class as the source so the same configuration is used when deployed as a
        // WAR.
        return application.sources(SpringBootWebApplication.class);
    }

    /**
     * @return A configured Filter Registration Bean for all URLs.
     */
    @Bean
    public FilterRegistrationBean webConsoleFilter() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(requestFilter);
        registration.setEnabled(true);
        registration.addUrlPatterns("/*");
        registration.setOrder(2);
        // Filters also run on forwards and error dispatches. They do not run on INCLUDE or ASYNC.
        registration.setDispatcherTypes(DispatcherType.ERROR, DispatcherType.FORWARD, DispatcherType.REQUEST);
        return registration;
    }
    
    /**
     * @return A configured Filter Registration Bean for URLs under /api.
     */
    @Bean
    public FilterRegistrationBean apiFilter() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(apiFilter);
        registration.setEnabled(true);
        registration.addUrlPatterns("/api/*");
        registration.setOrder(1);
        registration.setDispatcherTypes(DispatcherType.ERROR, DispatcherType.FORWARD, DispatcherType.REQUEST);
        return registration;
    }
    
    /**
     * @return A configured Filter Registration Bean for URLs under /controller.
     */
    @Bean
    public FilterRegistrationBean controllerFilter() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(controllerFilter);
        registration.setEnabled(true);
        registration.addUrlPatterns("/controller/*");
        registration.setOrder(0);
        registration.setDispatcherTypes(DispatcherType.ERROR, DispatcherType.FORWARD, DispatcherType.REQUEST);
        return registration;
    }

    /**
     * Application entry point - run the application using the embedded server.
     */
    public static void main (String[] args) throws Exception {		
        SpringApplication.run(SpringBootWebApplication.class, args);
    }

    /**
     * This method gets called only when app is deployed to external servlet container.
     * When run inside embedded tomcat servlet container, this method will not get called.
     */
    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        // Do nothing if deployed to an external container.
    }
    
    /**
     * Defining an ObjectMapper bean stops Spring Boot from auto-configuring its own, so
     * spring.jackson properties do not shape this mapper.
     */
    @Bean
    public ObjectMapper objectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Unknown JSON properties are ignored rather than failing deserialisation.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Raises the maximum length of a single JSON string value to 100,000,000 characters, so
        // very large string fields can be read.
        mapper.getFactory().setStreamReadConstraints(StreamReadConstraints.builder().maxStringLength(100000000).build());
        
        return mapper;
    }
}
