package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;

import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class CustomErrorController implements ErrorController 
{
    @RequestMapping("/error")
    public String handleError() {

        // If the application is not initialised and the setup user account is disabled, then initialising
        // the application has failed, so show the failed page.
        if (!ApplicationConfiguration.initialised && !ApplicationConfiguration.isSetupEnabled()) {
            return "failed";
        } else {
            // Otherwise, just show the regular /error page.
            return "error";
        }
    }

}
