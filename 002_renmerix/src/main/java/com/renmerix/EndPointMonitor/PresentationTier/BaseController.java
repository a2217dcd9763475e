/*
 * Serves the application's root page and its version number.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import static com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration.initialised;
import static com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration.isSetupEnabled;
import static com.renmerix.EndPointMonitor.CommonTier.GenericFunctions.getApplicationVersionNumber;

import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Log4j2
public class BaseController
{   
   @RequestMapping(path = {"/"})
   public String index()
   {
      // The failure view is chosen only when both conditions hold; an uninitialised application
      // with setup enabled still gets the index view.
      if(!initialised && !isSetupEnabled())
         return "failed";
      else
         return "index";
   }
   
   @RequestMapping(path = {"/version"})
   public @ResponseBody String version()
   {
      try
      {
         return getApplicationVersionNumber();
      }
      catch(Exception e)
      {
         // Errors are logged and replaced by a fixed marker, so callers always receive text rather
         // than an exception.
         log.error("The following error occurred when attempting to get application version number: " + e.getMessage(), e);
         return "[error]";
      }
   }
}
