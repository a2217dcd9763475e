/*
 * Implements the generated dashboard group API by forwarding each call to the API service and
 * wrapping its result in a 200 OK response. The class-level /api mapping prefixes any routes
 * inherited from the implemented interface. No method catches exceptions, so any status other than
 * OK comes from whatever handles the thrown exception.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.Api.ServiceTier.DashboardGroupApiService;
import com.renmerix.EndPointMonitor.external.interfaces.DashboardGroupsApi;
import com.renmerix.EndPointMonitor.external.models.DashboardGroup;
import com.renmerix.EndPointMonitor.external.models.GeneralSuccess;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api")
@Log4j2
public class DashboardGroupApiController implements DashboardGroupsApi
{

    @Autowired
    DashboardGroupApiService dashboardGroupService;

    @Override
    public ResponseEntity<List<DashboardGroup>> listDashboardGroups(Integer page, String search) throws Exception {
        // Page and search are forwarded as received, with page first.
        List<DashboardGroup> dashboardGroups = this.dashboardGroupService.fetchDashboardGroups(page, search);
        return new ResponseEntity<>(dashboardGroups, HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<DashboardGroup> getDashboardGroup(Integer id) throws Exception {
        DashboardGroup dashboardGroup = this.dashboardGroupService.getDashboardGroupById(id);
        return new ResponseEntity<>(dashboardGroup, HttpStatus.OK);
    }

    @Override
    public ResponseEntity<DashboardGroup> addDashboardGroup(DashboardGroup dashboardGroup) throws Exception {
        // The response body is the object the service returns, not the incoming request object.
        DashboardGroup result = this.dashboardGroupService.createDashboardGroup(dashboardGroup);
        return new ResponseEntity<>(result, HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<DashboardGroup> updateDashboardGroup(DashboardGroup dashboardGroup) throws Exception {
        DashboardGroup result = this.dashboardGroupService.updateDashboardGroup(dashboardGroup);
        return new ResponseEntity<>(result, HttpStatus.OK);
    }

    @Override
    public ResponseEntity<GeneralSuccess> removeDashboardGroup(Integer id) throws Exception {
        // The service call returns nothing. Reaching the next line means removal did not throw,
        // which is the only condition for reporting success true.
        this.dashboardGroupService.removeDashboardGroup(id);
        return new ResponseEntity<>(new GeneralSuccess().success(true), HttpStatus.OK);
    }

}
