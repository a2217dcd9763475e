/*
 * Implements the check-host interface as a REST controller and forwards each method to the
 * injected CheckHostApiService. The request mappings and parameter bindings come from the
 * implemented interface, and the class-level /api prefix is prepended to each. Every method
 * answers 200 OK with the service's return value, and failures surface only as exceptions thrown
 * to Spring.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.Api.ServiceTier.CheckHostApiService;
import com.renmerix.EndPointMonitor.external.interfaces.CheckHostsApi;
import com.renmerix.EndPointMonitor.external.models.CheckHost;
import com.renmerix.EndPointMonitor.external.models.GeneralSuccess;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
@Log4j2
public class CheckHostApiController implements CheckHostsApi {
	
	@Autowired
	CheckHostApiService checkHostService;
    
    @Override
    public ResponseEntity<List<CheckHost>> listCheckHosts(Integer page, String search) throws Exception{
        // The arguments pass through in the same (page, search) order the service expects.
        return new ResponseEntity<>(checkHostService.fetchCheckHosts(page, search), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<CheckHost> getCheckHost(Integer id) throws Exception {
    	return new ResponseEntity<>(checkHostService.getById(id), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<CheckHost> addCheckHost(CheckHost checkHost) throws Exception {
        return new ResponseEntity<>(checkHostService.addCheckHost(checkHost), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<CheckHost> updateCheckHost(CheckHost checkHost) throws Exception {
        return new ResponseEntity<>(checkHostService.updateCheckHost(checkHost), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<CheckHost> generateHostKey(Integer id) throws Exception{
        // The response is typed as CheckHost, so the caller receives the host record the service
        // returns rather than a separate key object.
        return new ResponseEntity<>(checkHostService.generateKeyPair(id), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<GeneralSuccess> removeCheckHost(Integer id) throws Exception {
    	checkHostService.removeCheckHost(id);
    	
    	// Removal has no entity to return, so a new GeneralSuccess flagged true is sent once
    	// removeCheckHost returns without throwing.
    	return new ResponseEntity<>(new GeneralSuccess().success(true), HttpStatus.OK);
    }

}
