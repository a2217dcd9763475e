/*
 * Exposes the audit log operations as a Spring service, but each method throws
 * MethodNotImplementException straight away, so no entry is written, listed or housekept. None of
 * the methods declares a checked exception, which the compiler allows only because
 * MethodNotImplementException is unchecked.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuditLogEntryDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.AuditLogDAOInterface;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class AuditLogDAO implements AuditLogDAOInterface {


    @Override
    public void createAuditLogEntry(AuditLogEntryDTO auditLogEntry) {
        throw new MethodNotImplementException();

    }

    @Override
    public List<AuditLogEntryDTO> getAuditLogEntries(Integer recordCount, Integer page, UserDTO user, String moduleName, Date startDate, Date endDate, String message) {
        // All filter arguments are ignored, null dates or a null user included, because the query
        // throws before any of them is read.
        throw new MethodNotImplementException();
    }


    @Override
    public List<String> getAllAuditLogModuleNames() {
        throw new MethodNotImplementException();
    }

    @Override
    public List<Integer> getAuditEntriesToHousekeep(Date earliestExpiry) {
        throw new MethodNotImplementException();
    }

    @Override
    public void deleteAuditLogEntryById(Integer id) {
        throw new MethodNotImplementException();
    }
}
