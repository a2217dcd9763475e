/*
 * Turns any exception thrown by the listed REST API interfaces into a JSON GeneralError answer.
 * handleException picks the HTTP status from the exception's type and logs only server errors. It
 * then serialises the error with its own Jackson mapper, so the time field is written as text.
 */
package com.renmerix.EndPointMonitor.PresentationTier;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.external.interfaces.CheckGroupsApi;
import com.renmerix.EndPointMonitor.external.interfaces.CheckHostsApi;
import com.renmerix.EndPointMonitor.external.interfaces.ChecksApi;
import com.renmerix.EndPointMonitor.external.interfaces.DashboardGroupsApi;
import com.renmerix.EndPointMonitor.external.interfaces.HostGroupsApi;
import com.renmerix.EndPointMonitor.external.interfaces.MaintenancePeriodsApi;
import com.renmerix.EndPointMonitor.external.interfaces.ProxyHostsApi;
import com.renmerix.EndPointMonitor.external.models.GeneralError;

import jakarta.validation.ConstraintViolationException;

import java.time.LocalDateTime;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.TypeMismatchException;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.ErrorResponse;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers the errors of the REST API (/api) with the GeneralError its interfaces declare: 404 for an unknown id,
 * 400 for a request that fails validation, 500 otherwise.
 */
@Log4j2
@RestControllerAdvice(assignableTypes = {ChecksApi.class, CheckGroupsApi.class, CheckHostsApi.class, HostGroupsApi.class,
        DashboardGroupsApi.class, ProxyHostsApi.class, MaintenancePeriodsApi.class})
public class ApiExceptionHandler {

    @ExceptionHandler(Exception.class)
    public ResponseEntity<String> handleException(Exception e) throws Exception {
        // The order of tests sets the status: NotFoundException gives 404, the listed validation
        // and parse failures give 400, Spring's own ErrorResponse exceptions keep their status (a
        // 405 stays 405), and anything else gives 500.
        int status = e instanceof NotFoundException ? 404
                : e instanceof InputValidationException || e instanceof ConstraintViolationException
                        || e instanceof HttpMessageNotReadableException || e instanceof TypeMismatchException ? 400
                : e instanceof ErrorResponse ? ((ErrorResponse) e).getStatusCode().value() : 500;
        // Client errors are answered without a log entry; only a status of exactly 500 is logged
        // with its stack trace.
        if (status == 500) log.error("API request failed: " + e.getMessage(), e);

        ObjectMapper mapper = new ObjectMapper();
        // LocalDateTime needs JavaTimeModule to serialise at all, and with timestamps disabled it
        // is written as ISO-8601 text instead of an array of numbers.
        mapper.registerModule(new JavaTimeModule());
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        // The error's code matches the HTTP status; the message may be null.
        GeneralError error = new GeneralError().code(status).time(LocalDateTime.now()).message(e.getMessage());
        return ResponseEntity.status(status).contentType(MediaType.APPLICATION_JSON).body(mapper.writeValueAsString(error));
    }
}
