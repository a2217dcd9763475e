/*
 * Delays shutdown until work in progress finishes. When the context closes it marks shutdown as
 * started, waits for the running-check counter to reach zero, and pauses 5 seconds. It then waits
 * for the request backlog to drain and unregisters the host if auto-registration is on.
 */
package com.renmerix.EndPointMonitor.Agent.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.ServiceTier.CheckOrchestrationService;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class ShutdownService implements ApplicationListener<ContextClosedEvent> {

	@Autowired AutoRegisterService autoRegisterService;

	@Override
	public void onApplicationEvent(ContextClosedEvent event) {
		ApplicationConfiguration.setShutdownStarted();
		
		try {
			// Polls every 2 seconds with no upper bound, blocking shutdown for as long as the
			// count stays above zero.
			while (CheckOrchestrationService.runningChecksCount.get() > 0) {
				log.info("At least one Web Journey check still in progress, service will not yet shutdown.");
				Thread.sleep(2000);
			}
			
			Thread.sleep(5000);
			
			while (!ControllerRequestBacklogService.requestBacklog.isEmpty()) {
				log.info("Request backlog queue not empty, service will not yet shutdown.");
				Thread.sleep(2000);
			}
			
			if (ApplicationConfiguration.autoRegister()) {
				autoRegisterService.unregisterHost();
			}
		}
		catch (Exception e) {
			// Any failure, such as an interrupted sleep, is logged and skips the steps that
			// remain, including unregistering the host.
			log.error("An error occurred when handing a graceful shutdown: " + e.getMessage(), e);
		}
	}
}
