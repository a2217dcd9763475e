/*
 * Gives check data to callers by routing a few operations through the injected ControllerRequests
 * bean: loading a check by id, fetching the APK for a check and storing last-check information.
 * Request headers are read straight from the CheckDTO passed in, and refreshCheckStatusInformation
 * does nothing. All other operations throw MethodNotImplementException, including the searches,
 * group and host queries, writes and clears. The class holds no state of its own beyond the
 * controller reference, so each call stands alone.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckAttributeDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.MonitorDomainDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.RequestHeaderDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ScheduledMaintenanceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.CheckDAOInterface;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CheckDAO implements CheckDAOInterface {
    /**
     * Spring sets this by field injection. getCheckById, getApkForCheck and setLastCheckInfo
     * dereference it, so they fail with a NullPointerException on an instance made outside the
     * container.
     */
    @Autowired
    ControllerRequests controller;


    @Override
    public List<CheckDTO> getBasicCheckDetails(String search, Integer page) throws Exception {
        // The search and page arguments are ignored, and the method throws for any input,
        // including a null search or page.
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckDTO> getAllBasicCheckDetails() throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckDTO> getChecksByCheckGroupId(Integer checkGroupId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckDTO> getChecksByCheckGroupAndCheckHost(CheckGroupDTO checkGroup, CheckHostDTO checkHost) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckDTO> getChecksForCheckHost(CheckHostDTO checkHost) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckDTO> getChecksForHostGroup(CheckHostGroupDTO checkHostGroup) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckDTO> getRecentArchivedCheck() throws Exception {
        // Throws like the other list queries, so no archived checks come back.
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckDTO> getChecksByDashboardGroupId(Integer dashboardId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public CheckDTO getCheckById(Integer id) throws Exception {
        // Returns the controller's result directly. This class adds no validation of the id, so a
        // null id goes to the controller unchanged.
        return controller.getCheckById(id);
    }

    @Override
    public CheckDTO getBasicCheckDetailsById(Integer id) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckAttributeDTO> getCheckAttributes(Integer checkId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<RequestHeaderDTO> getCheckRequestHeaders(CheckDTO check) throws Exception {
        // Reads the headers from the DTO rather than from the controller, so it returns only what
        // is already on the object. A null check causes a NullPointerException, and a null header
        // list is returned as null.
        return check.getRequestHeaders();
    }

    @Override
    public List<String> getCheckExpectedAddresses(Integer checkId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public Integer getCheckIdByWebJourneyStep(WebJourneyStepDTO webJourneyStep) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckDTO> getDueChecksByCheckGroupAndCheckHost(CheckGroupDTO checkGroup, CheckHostDTO checkHost, Date checkTime) throws Exception {
        // Due-check scheduling by group, host and time throws, so checkTime is never compared
        // against anything here.
        throw new MethodNotImplementException();
    }

    @Override
    public List<MonitorDomainDTO> getDomainsToMonitor(CheckDTO check) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckDTO> getChecksForNotification(NotificationDTO notification) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<CheckDTO> getChecksForMaintenancePeriod(ScheduledMaintenanceDTO maintenancePeriod) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public String getApkForCheck(CheckDTO check) throws Exception {
        // The APK value is whatever String the controller returns for the check, passed back
        // without change.
        return controller.getApkForCheck(check);
    }

    @Override
    public List<CheckDTO> searchChecks(String checkName, String checkDescription, Boolean enabled, CheckType checkType) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public CheckDTO createCheck(CheckDTO check) throws Exception {
        // createCheck throws before any write, so no id is assigned and the argument is not
        // returned.
        throw new MethodNotImplementException();
    }

    @Override
    public void setMonitorDomains(CheckDTO check) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void setCheckStrings(CheckDTO check) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void updateCheck(CheckDTO check) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void addCheckRequestHeaders(List<RequestHeaderDTO> headers, Integer checkId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void setCheckExpectedAddresses(List<String> expectedAddresses, Integer checkId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void removeChecksInCheckGroup(CheckGroupDTO checkGroup) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void removeCheck(CheckDTO check) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void setCheckEnabledStatus(Integer checkId, Boolean enabled) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void setCheckMaintenanceOverride(Integer checkId, Boolean overrideEnabled) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void setCheckAttributes(List<CheckAttributeDTO> attributes, Integer checkId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public boolean setLastScheduledTime(CheckDTO check) throws Exception {
        // The boolean result is never produced because the method throws first.
        throw new MethodNotImplementException();
    }

    public void setLastScheduledTime(List<CheckDTO> checks) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void setLastCheckInfo(CheckDTO checks) throws Exception {
        // Forwards the single CheckDTO to the controller unchanged, and any exception from the
        // controller propagates to the caller.
        controller.setLastCheckInfo(checks);
    }

    @Override
    public void clearExpectedCheckAddresses(Integer checkId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void clearCheckRequestHeaders(CheckDTO check) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void clearCheckAttributes(CheckDTO check) throws Exception {
        throw new MethodNotImplementException();
    }

    /**
     * Returns without doing anything or touching the check. Unlike the methods around it, calling
     * it never throws, even for a null check.
     */
    @Override
    public void refreshCheckStatusInformation(CheckDTO check) throws Exception {
        // Nothing to refresh here
    }

    @Override
    public void clearDomainsToMonitor(CheckDTO check) throws Exception {
        // Clearing the monitored domains throws, so the check's domain list stays unchanged.
        throw new MethodNotImplementException();
    }
}
