/*
 * Storage contract for audit log entries. It covers writing an entry, reading a filtered page by
 * limit and offset, and listing module names. Housekeeping is split in two: fetch entry ids
 * against a maxAge date, then delete each one by id.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.AuditLogEntryDTO;

import java.util.Date;
import java.util.List;

public interface AuditLogDAOInterface {

  void createAuditLogEntry(AuditLogEntryDTO auditLogData) throws Exception;

  List<AuditLogEntryDTO> getAuditLogEntries(Integer limit, Integer offset, Integer userId, String module, Date fromDate, Date toDate, String searchText) throws Exception;

  List<String> getAllAuditLogModuleNames() throws Exception;

  List<Integer> getAuditEntriesToHousekeep(Date maxAge) throws Exception;
  
  void deleteAuditLogEntryById(Integer auditEntryId) throws Exception;
}
