package com.renmerix.EndPointMonitor.PresentationTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.JSONConstants;

import lombok.extern.log4j.Log4j2;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Answers a failed check configuration request with the JSON error of JSONConstants.createErrorResponse
 * (the exception's message), instead of the empty answer left when RequestFilter only logs it.
 */
@ControllerAdvice(assignableTypes = CheckConfigurationController.class)
@Log4j2
public class CheckConfigurationExceptionHandler
{
   @ExceptionHandler(Exception.class)
   public ResponseEntity<String> handleException(Exception e)
   {
      log.error(e.getMessage(), e);
      HttpStatus status = e instanceof InputValidationException ? HttpStatus.BAD_REQUEST : HttpStatus.INTERNAL_SERVER_ERROR;
      return ResponseEntity.status(status).contentType(MediaType.APPLICATION_JSON).body(JSONConstants.createErrorResponse(null, e).toString());
   }
}
