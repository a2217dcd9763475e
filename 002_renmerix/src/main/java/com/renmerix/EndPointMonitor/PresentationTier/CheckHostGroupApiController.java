/*
 * Implements the host-group interface under /api, taking its request mappings from that interface.
 * Each call is forwarded to the injected CheckHostGroupApiService, and the result is wrapped in a
 * 200 OK response.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.Api.ServiceTier.CheckHostGroupApiService;
import com.renmerix.EndPointMonitor.external.interfaces.HostGroupsApi;
import com.renmerix.EndPointMonitor.external.models.GeneralSuccess;
import com.renmerix.EndPointMonitor.external.models.HostGroup;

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
public class CheckHostGroupApiController implements HostGroupsApi {
	
	@Autowired
	CheckHostGroupApiService hostGroupService;
    
    @Override
    public ResponseEntity<HostGroup> addHostGroup(HostGroup hostGroup) throws Exception {
        return new ResponseEntity<>(hostGroupService.create(hostGroup), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<HostGroup> getHostGroup(Integer id) throws Exception {
    	return new ResponseEntity<>(hostGroupService.getById(id), HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<List<HostGroup>> listHostGroups(Integer page, String search) throws Exception {
        // The service takes search before page, the reverse of this method's parameter order.
        return new ResponseEntity<>(hostGroupService.searchHostGroups(search, page), HttpStatus.OK);
    }

	@Override
	public ResponseEntity<GeneralSuccess> removeHostGroup(Integer id) throws Exception {
		hostGroupService.remove(id);
		
		// Removal has no entity to return, so a new GeneralSuccess marked true is sent once remove
		// returns; a thrown exception skips it.
		return new ResponseEntity<>(new GeneralSuccess().success(true), HttpStatus.OK);
	}
	
	@Override
    public ResponseEntity<HostGroup> updateHostGroup(HostGroup hostGroup) throws Exception {
        // Update answers with the HostGroup the service returns, not with the request object.
        return new ResponseEntity<>(hostGroupService.update(hostGroup), HttpStatus.OK);
    }
    
}
