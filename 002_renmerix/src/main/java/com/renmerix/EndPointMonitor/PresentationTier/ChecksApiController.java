/*
 * Implements the checks interface under /api, inherits its request mappings and forwards every
 * operation to the injected ChecksApiService. Seven typed check kinds are handled here: DNS, ping,
 * socket, TLS certificate, URL, web journey and Android journey. Reusable common web steps and
 * common Android journey steps each have their own list, get, create, update and remove paths.
 * Each method wraps the service's return value in a 200 OK response, and removals answer with a
 * GeneralSuccess flag. Any failure propagates as an exception for Spring to turn into an error
 * response.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.Api.ServiceTier.ChecksApiService;
import com.renmerix.EndPointMonitor.external.interfaces.ChecksApi;
import com.renmerix.EndPointMonitor.external.models.AndroidJourneyCheck;
import com.renmerix.EndPointMonitor.external.models.CertificateCheck;
import com.renmerix.EndPointMonitor.external.models.Check;
import com.renmerix.EndPointMonitor.external.models.CommonAndroidJourneyStep;
import com.renmerix.EndPointMonitor.external.models.CommonWebJourneyStep;
import com.renmerix.EndPointMonitor.external.models.DnsCheck;
import com.renmerix.EndPointMonitor.external.models.GeneralSuccess;
import com.renmerix.EndPointMonitor.external.models.GetCheckById200Response;
import com.renmerix.EndPointMonitor.external.models.PingCheck;
import com.renmerix.EndPointMonitor.external.models.SocketCheck;
import com.renmerix.EndPointMonitor.external.models.UrlCheck;
import com.renmerix.EndPointMonitor.external.models.WebJourneyCheck;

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
public class ChecksApiController implements ChecksApi {
	
	/**
	 * Every handler shares this single service field, and the controller itself keeps no
	 * per-request state.
	 */
	@Autowired
	ChecksApiService checkService;
	
	@Override
    public ResponseEntity<List<Check>> listChecks(Integer page, String search) throws Exception {
		
        // Results come back as the general Check type rather than as typed per-kind lists, and
        // page and search pass through in the order received.
        return new ResponseEntity<>(checkService.getAllChecks(page, search), HttpStatus.OK);
    }
	
	@Override
    public ResponseEntity<List<CommonAndroidJourneyStep>> listCommonAndroidJourneyChecks(Integer page, String search) throws Exception {
		
        // Common Android steps are listed separately from checks, through their own service method
        // that takes the same (page, search) arguments.
        return new ResponseEntity<>(checkService.getAllCommonAndroidSteps(page, search), HttpStatus.OK);
    }
	
	@Override
	public ResponseEntity<List<CommonWebJourneyStep>> listCommonWebJourneyChecks(Integer page, String search) throws Exception {
		
        return new ResponseEntity<>(checkService.getAllCommonWebSteps(page, search), HttpStatus.OK);
	}
	
	@Override
    public ResponseEntity<GetCheckById200Response> getCheckById(Integer id) throws Exception {
        // One lookup by id serves all check kinds, and the response is typed as
        // GetCheckById200Response rather than as a specific check class.
        return new ResponseEntity<>(checkService.getCheckById(id), HttpStatus.OK);
    }
	
	@Override
	public ResponseEntity<CommonAndroidJourneyStep> getCommonAndroidJourneyStepById(Integer id) throws Exception {
        return new ResponseEntity<>(checkService.getCommonAndroidStepById(id), HttpStatus.OK);
    }

	@Override
	public ResponseEntity<CommonWebJourneyStep> getCommonWebJourneyStepById(Integer id) throws Exception {
		return new ResponseEntity<>(checkService.getCommonWebJourneyStepById(id), HttpStatus.OK);
	}
    
    @Override
    public ResponseEntity<DnsCheck> addDnsCheck(DnsCheck dnsCheck) throws Exception{
        // All seven add handlers call the same service name, createCheck, with differently typed
        // arguments. Each response type matches its argument type, so the caller gets back a check
        // of the same kind it sent.
        return new ResponseEntity<>(checkService.createCheck(dnsCheck), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<PingCheck> addPingCheck(PingCheck pingCheck) throws Exception{
        return new ResponseEntity<>(checkService.createCheck(pingCheck), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<SocketCheck> addSocketCheck(SocketCheck socketCheck) throws Exception {
        return new ResponseEntity<>(checkService.createCheck(socketCheck), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<CertificateCheck> addTlsCertificateCheck(CertificateCheck certificateCheck) throws Exception {
        return new ResponseEntity<>(checkService.createCheck(certificateCheck), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<UrlCheck> addUrlCheck(UrlCheck urlCheck) throws Exception {
        return new ResponseEntity<>(checkService.createCheck(urlCheck), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<WebJourneyCheck> addWebJourneyCheck(WebJourneyCheck webJourneyCheck) throws Exception {
        // Journey checks go through the same createCheck as the simpler checks; nothing in this
        // handler treats them differently.
        return new ResponseEntity<>(checkService.createCheck(webJourneyCheck), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<AndroidJourneyCheck> addAndroidJourneyCheck(AndroidJourneyCheck androidJourneyCheck)
            throws Exception {
        return new ResponseEntity<>(checkService.createCheck(androidJourneyCheck), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<CommonAndroidJourneyStep> addCommonAndroidJourneyStep(CommonAndroidJourneyStep commonAndroidJourneyStep) throws Exception {
        // Common steps use a dedicated create method per step kind instead of the shared
        // createCheck.
        return new ResponseEntity<>(checkService.createCommonAndroidJourneyStep(commonAndroidJourneyStep), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<CommonWebJourneyStep> addCommonWebJourneyStep(CommonWebJourneyStep webJourneyStep) throws Exception {
        return new ResponseEntity<>(checkService.createCommonWebJourneyStep(webJourneyStep), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<DnsCheck> updateDnsCheck(DnsCheck dnsCheck) throws Exception{
        // Updates mirror creation: one service name, updateCheck, serves all seven check kinds,
        // and the caller receives the check object the service returns rather than the request
        // body.
        return new ResponseEntity<>(checkService.updateCheck(dnsCheck), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<PingCheck> updatePingCheck(PingCheck pingCheck) throws Exception{
        return new ResponseEntity<>(checkService.updateCheck(pingCheck), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<SocketCheck> updateSocketCheck(SocketCheck socketCheck) throws Exception {
        return new ResponseEntity<>(checkService.updateCheck(socketCheck), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<CertificateCheck> updateTlsCertificateCheck(CertificateCheck certificateCheck) throws Exception {
        return new ResponseEntity<>(checkService.updateCheck(certificateCheck), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<UrlCheck> updateUrlCheck(UrlCheck urlCheck) throws Exception {
        return new ResponseEntity<>(checkService.updateCheck(urlCheck), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<WebJourneyCheck> updateWebJourneyCheck(WebJourneyCheck webJourneyCheck) throws Exception {
        return new ResponseEntity<>(checkService.updateCheck(webJourneyCheck), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<AndroidJourneyCheck> updateAndroidJourneyCheck(AndroidJourneyCheck androidJourneyCheck)
            throws Exception {
        return new ResponseEntity<>(checkService.updateCheck(androidJourneyCheck), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<CommonAndroidJourneyStep> updateCommonAndroidJourneyStep(CommonAndroidJourneyStep commonAndroidJourneyStep) throws Exception {
        // Unlike creation, both common step kinds share one update name, updateCommonStep, and
        // differ only in argument type.
        return new ResponseEntity<>(checkService.updateCommonStep(commonAndroidJourneyStep), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<CommonWebJourneyStep> updateCommonWebJourneyStep(CommonWebJourneyStep webJourneyStep) throws Exception {
        return new ResponseEntity<>(checkService.updateCommonStep(webJourneyStep), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<GeneralSuccess> removeCheck(Integer id) throws Exception{
    	// One removal by id covers all seven check kinds, since the request carries no kind.
    	checkService.removeCheck(id);
        
        // The success body is built only after removeCheck returns, so an exception from the
        // service leaves the response to Spring's error handling.
        return new ResponseEntity<>(new GeneralSuccess().success(true), HttpStatus.OK);
    }
    
    @Override
public ResponseEntity<GeneralSuccess> removeCommonAndroidJourneyStep(Integer id) throws Exception{
    	
    	// Common Android steps are removed through a dedicated service method rather than through
    	// removeCheck.
    	checkService.removeCommonAndroidJourneyStep(id);
        
        return new ResponseEntity<>(new GeneralSuccess().success(true), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<GeneralSuccess> removeCommonWebJourneyStep(Integer id) throws Exception{
    	
    	// Common web steps follow the same pattern: a dedicated removal, then a GeneralSuccess
    	// flagged true.
    	checkService.removeCommonWebJourneyStep(id);
        
        return new ResponseEntity<>(new GeneralSuccess().success(true), HttpStatus.OK);
    }

}
