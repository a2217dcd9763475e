/*
 * Starts the agent process: main runs Spring without a web container, and the @PostConstruct init
 * prepares the agent during bean setup. init forces UTC as the default time zone, marks this host
 * as an agent and reads local configuration. Only if that configuration passes the check does it
 * register the host (when auto-registration is on), load the agent configuration, initialise
 * caches and start the controller request backlog. A failed check ends the process with exit code
 * 2.
 */
package com.renmerix.EndPointMonitor.Agent;

import com.renmerix.EndPointMonitor.Agent.ServiceTier.AutoRegisterService;
import com.renmerix.EndPointMonitor.Agent.ServiceTier.ControllerRequestBacklogService;
import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.ServiceTier.CacheService;
import com.renmerix.EndPointMonitor.ServiceTier.ConfigurationService;

import jakarta.annotation.PostConstruct;

import java.util.TimeZone;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableAutoConfiguration(exclude = { DataSourceAutoConfiguration.class })
@EnableScheduling
@ComponentScan(basePackages={"com.renmerix.EndPointMonitor"})
public class Application extends SpringBootServletInitializer {
	
	@Autowired
	ApplicationConfiguration appConfig;
	@Autowired
	AutoRegisterService autoRegisterService;
	@Autowired
	ControllerRequestBacklogService backlogService;
	@Autowired
	CacheService cacheService;
	@Autowired
	ConfigurationService configService;
	@Autowired
	ApplicationContext context;
	
	@PostConstruct
	public void init() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		
		// Sets both the host record's type and the static hostType. AgentOrchestrationService
		// reads the static value to choose between web and Android journey polling.
		ApplicationConfiguration.thisHost.setHostType(HostType.AGENT);
		
		ApplicationConfiguration.hostType = HostType.AGENT;
		
		appConfig.populateLocalConfiguration();
		
		if (appConfig.checkAgentConfig()) {
			if (ApplicationConfiguration.autoRegister()) {
				// Runs before configuration loading because registerHost replaces
				// ApplicationConfiguration.thisHost with the record the controller returns.
				autoRegisterService.registerHost();
				}
			configService.loadAgentConfiguration();
			cacheService.initCaches();
			// Called last, because processQueue keeps looping while processBacklog is true.
			backlogService.processQueue();
			} else {
				// SpringApplication.exit closes the context and returns the generator's code, 2,
				// which System.exit then uses as the process status.
				System.exit(SpringApplication.exit(context, new ExitCodeGenerator[] { () -> 2 }));
			}
	}
	
	 @Override
	    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
	        // Used when the application is deployed in a servlet container, where main is not
	        // called.
	        return application.sources(Application.class);
	    }

    public static void main(String[] args) throws Exception 
    {
        SpringApplication application = new SpringApplication( Application.class );
        application.setWebApplicationType(WebApplicationType.NONE); //Disable web container
        application.run(args);
    }
}
