/*
 * Implements the check group API under the /api prefix by forwarding each call to the check group
 * API service and wrapping the result in a ResponseEntity. Every handler answers 200 OK whenever
 * the service returns, including add and remove, and any failure propagates as an exception.
 * Listing takes a page number and a search string, while the other methods work on a single group
 * by id or by a CheckGroup model.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.Api.ServiceTier.CheckGroupApiService;
import com.renmerix.EndPointMonitor.external.interfaces.CheckGroupsApi;
import com.renmerix.EndPointMonitor.external.models.CheckGroup;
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
public class CheckGroupApiController implements CheckGroupsApi
{
   @Autowired
   CheckGroupApiService checkGroupService;
   
   @Override
   public ResponseEntity<List<CheckGroup>> listCheckGroups(Integer page, String search) throws Exception
   {
      return new ResponseEntity<List<CheckGroup>>(checkGroupService.fetchCheckGroups(page, search), HttpStatus.OK);
   }
   
   @Override
   public ResponseEntity<CheckGroup> getCheckGroup(Integer id) throws Exception
   {
      return new ResponseEntity<CheckGroup>(checkGroupService.getCheckGroupById(id), HttpStatus.OK);
   }

   @Override
   public ResponseEntity<CheckGroup> addCheckGroup(CheckGroup checkGroup) throws Exception
   {
      return new ResponseEntity<CheckGroup>(checkGroupService.addCheckGroup(checkGroup), HttpStatus.OK);
   }

   @Override
   public ResponseEntity<CheckGroup> updateCheckGroup(CheckGroup checkGroup) throws Exception
   {
      return new ResponseEntity<CheckGroup>(checkGroupService.updateCheckGroup(checkGroup), HttpStatus.OK);
   }

   @Override
   public ResponseEntity<GeneralSuccess> removeCheckGroup(Integer id) throws Exception
   {
      // The GeneralSuccess reply with its flag set to true is built only after the service call
      // completes without throwing.
      checkGroupService.remoteCheckGroup(id);
      return new ResponseEntity<GeneralSuccess>(new GeneralSuccess().success(true), HttpStatus.OK);
   }
}
