/*
 * Replays controller requests queued in the static requestBacklog, where each entry maps a request
 * type to its payload string. processQueue takes the head entry and resends every request in it.
 * On a failed resend it puts the whole entry back at the head and waits 10 seconds. With nothing
 * queued, it waits 10 seconds and looks again.
 */
package com.renmerix.EndPointMonitor.Agent.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ControllerRequest;
import com.renmerix.EndPointMonitor.DomainTier.ControllerRequests;

import java.util.LinkedList;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class ControllerRequestBacklogService {

	public static Boolean processBacklog = true;
	public static LinkedList<Map<ControllerRequest, String>> requestBacklog = new LinkedList<Map<ControllerRequest, String>>();
	@Autowired ControllerRequests controllerRequests;
	
	@Async
	public void processQueue() {
		// The outer loop restarts processing after an unexpected exception. It ends when
		// processBacklog is false or the thread's interrupt flag is set.
		while (processBacklog && !Thread.currentThread().isInterrupted()) {
		try {
			while (processBacklog) {
				if (requestBacklog.size() > 0) {
					log.warn(requestBacklog.size() + " controller requests found in backlog. Re-tyring first entry.");
					Map<ControllerRequest, String> backlogEntryMap = requestBacklog.pop();
					for (Map.Entry<ControllerRequest, String> backlogEntry : backlogEntryMap.entrySet()) {
						
						try {
							controllerRequests.getControllerResponse(backlogEntry.getKey(), backlogEntry.getValue(), null, null, true, false);
						} catch (Exception e1) { //Retried request failed
							log.warn(String.format("Request to %s failed again. Adding back to top of backlog queue.", backlogEntry.getKey().getPath()));
							requestBacklog.addFirst(backlogEntryMap); //Failed again so add back into backlog
							Thread.sleep(10000);
							continue;
						}
							log.info(String.format("Re-attempt of request to %s was successful.", backlogEntry.getKey().getPath()));
						}
					}
				else {
					log.info("No requests in controller request backlog. Will check again in 10 seconds.");
					Thread.sleep(10000);
				}
			}

		}
		catch (Exception e) {
			log.error("The following exception occurred when attempting to process controller request backlog: " + e.getMessage(), e);
			if (e instanceof InterruptedException) {
				// Restores the interrupt flag cleared by the throwing sleep, so the outer loop
				// exits instead of resuming.
				Thread.currentThread().interrupt();
			}
		}
		}
	}

}
