/*
 * Implements the generated maintenance period API under /api, passing each call to the maintenance
 * period API service and answering with 200 OK. Reads and writes return the service's objects as
 * the body, while removal answers with a success flag. Exceptions are not caught here and leave
 * the method as thrown.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.Api.ServiceTier.MaintenancePeriodApiService;
import com.renmerix.EndPointMonitor.external.interfaces.MaintenancePeriodsApi;
import com.renmerix.EndPointMonitor.external.models.GeneralSuccess;
import com.renmerix.EndPointMonitor.external.models.MaintenancePeriod;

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
public class MaintenancePeriodApiController implements MaintenancePeriodsApi 
{
    
    /**
     * The single service behind every endpoint of this controller.
     */
    @Autowired
    MaintenancePeriodApiService maintenancePeriodService;
            
    @Override
    public ResponseEntity<List<MaintenancePeriod>> listMaintenancePeriods( Integer page, String search) throws Exception {
        // The service takes search before page, which is the reverse of this method's own
        // parameter order.
        List<MaintenancePeriod> maintenancePeriods = this.maintenancePeriodService.searchMaintenancePeriods(search, page);
        return new ResponseEntity<>(maintenancePeriods, HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<MaintenancePeriod> getMaintenancePeriodById(Integer id) throws Exception {
        MaintenancePeriod maintenancePeriod = this.maintenancePeriodService.getById(id);
        return new ResponseEntity<>(maintenancePeriod, HttpStatus.OK);
    }

    @Override
    public ResponseEntity<MaintenancePeriod> addMaintenancePeriod( MaintenancePeriod maintenancePeriod) throws Exception {
        MaintenancePeriod result = this.maintenancePeriodService.add(maintenancePeriod);
        return new ResponseEntity<>(result, HttpStatus.OK);
    }
    
    @Override
    public ResponseEntity<MaintenancePeriod> updateMaintenancePeriod( MaintenancePeriod maintenancePeriod) throws Exception {
        // Like add, update returns the object the service hands back rather than the request body.
        MaintenancePeriod result = this.maintenancePeriodService.update(maintenancePeriod);
        return new ResponseEntity<>(result, HttpStatus.OK);
    }

    @Override
    public ResponseEntity<GeneralSuccess> removeMaintenancePeriod( Integer id) throws Exception {
        this.maintenancePeriodService.remove(id);
        // Success true is reported whenever remove returns without throwing.
        return new ResponseEntity<>(new GeneralSuccess().success(true), HttpStatus.OK);
    }
}
