/*
 * Translates between the REST model classes in external.models and the domain DTOs, and drives the
 * DAOs that store checks and their parts. Reads fetch a DTO, load any journey steps or monitored
 * domains it needs, and map it to a model. Creates and updates go the other way: an overloaded
 * mapCheck builds a CheckDTO with defaults filled in; the service resolves the check group and
 * then either a check host or a host group; it stamps the change with user 0 and the current time;
 * and it writes the check row before the child rows keyed by its id. Updates compare the stored
 * children with the incoming ones by id and delete those that have gone. Android journey checks
 * also decode a base64 APK to a file named after the check id and store that file's hash as an
 * attribute.
 */
package com.renmerix.EndPointMonitor.Api.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidCheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidScreenRotation;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidStepInteraction;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.Comparator;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.LogLevel;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.PageCheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.State;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SwipeDirection;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.WebPageInteraction;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.NotFoundException;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.AndroidJourneyStepsDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostGroupDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepInteractionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckAttributeDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStringDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedConsoleMessageDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedNetworkRequestDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedObjectDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.MonitorDomainDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckSuppressionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ProxyHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.RequestHeaderDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageInteractionDTO;
import com.renmerix.EndPointMonitor.DomainTier.ProxyDAO;
import com.renmerix.EndPointMonitor.DomainTier.WebJourneyStepsDAO;
import com.renmerix.EndPointMonitor.ServiceTier.AuditLoggingService;
import com.renmerix.EndPointMonitor.external.models.AndroidClickAction;
import com.renmerix.EndPointMonitor.external.models.AndroidInputPasswordAction;
import com.renmerix.EndPointMonitor.external.models.AndroidInputTextAction;
import com.renmerix.EndPointMonitor.external.models.AndroidJourneyCheck;
import com.renmerix.EndPointMonitor.external.models.AndroidJourneyStep;
import com.renmerix.EndPointMonitor.external.models.AndroidJourneyStepCheck;
import com.renmerix.EndPointMonitor.external.models.AndroidJourneyStepInteraction;
import com.renmerix.EndPointMonitor.external.models.AndroidRotateDisplayAction;
import com.renmerix.EndPointMonitor.external.models.AndroidSelectSpinnerOptionAction;
import com.renmerix.EndPointMonitor.external.models.AndroidStepCheckForElement;
import com.renmerix.EndPointMonitor.external.models.AndroidStepCheckForText;
import com.renmerix.EndPointMonitor.external.models.AndroidSwipeAction;
import com.renmerix.EndPointMonitor.external.models.AndroidWaitAction;
import com.renmerix.EndPointMonitor.external.models.CertificateCheck;
import com.renmerix.EndPointMonitor.external.models.Check;
import com.renmerix.EndPointMonitor.external.models.CheckGroup;
import com.renmerix.EndPointMonitor.external.models.CheckHost;
import com.renmerix.EndPointMonitor.external.models.CheckString;
import com.renmerix.EndPointMonitor.external.models.CommonAndroidJourneyStep;
import com.renmerix.EndPointMonitor.external.models.CommonComparator;
import com.renmerix.EndPointMonitor.external.models.CommonWebJourneyStep;
import com.renmerix.EndPointMonitor.external.models.ConsoleAlertSuppression;
import com.renmerix.EndPointMonitor.external.models.DnsCheck;
import com.renmerix.EndPointMonitor.external.models.GetCheckById200Response;
import com.renmerix.EndPointMonitor.external.models.HostGroup;
import com.renmerix.EndPointMonitor.external.models.MonitorDomains;
import com.renmerix.EndPointMonitor.external.models.NetworkAlertSuppression;
import com.renmerix.EndPointMonitor.external.models.PageCheckConsoleLog;
import com.renmerix.EndPointMonitor.external.models.PageCheckCurrentURL;
import com.renmerix.EndPointMonitor.external.models.PageCheckForElement;
import com.renmerix.EndPointMonitor.external.models.PageCheckForText;
import com.renmerix.EndPointMonitor.external.models.PageCheckURLResponse;
import com.renmerix.EndPointMonitor.external.models.PingCheck;
import com.renmerix.EndPointMonitor.external.models.PositiveComparator;
import com.renmerix.EndPointMonitor.external.models.ProxyHost;
import com.renmerix.EndPointMonitor.external.models.ScreenOrientation;
import com.renmerix.EndPointMonitor.external.models.SocketCheck;
import com.renmerix.EndPointMonitor.external.models.UrlCheck;
import com.renmerix.EndPointMonitor.external.models.UrlCheckRequestHeadersInner;
import com.renmerix.EndPointMonitor.external.models.WebJourneyAction;
import com.renmerix.EndPointMonitor.external.models.WebJourneyAlertSuppression;
import com.renmerix.EndPointMonitor.external.models.WebJourneyChangeWindowByOrder;
import com.renmerix.EndPointMonitor.external.models.WebJourneyChangeWindowByTitle;
import com.renmerix.EndPointMonitor.external.models.WebJourneyCheck;
import com.renmerix.EndPointMonitor.external.models.WebJourneyClickAction;
import com.renmerix.EndPointMonitor.external.models.WebJourneyDoubleClickAction;
import com.renmerix.EndPointMonitor.external.models.WebJourneyJavascript;
import com.renmerix.EndPointMonitor.external.models.WebJourneyNavigateToUrl;
import com.renmerix.EndPointMonitor.external.models.WebJourneyPageCheck;
import com.renmerix.EndPointMonitor.external.models.WebJourneyPasswordInputAction;
import com.renmerix.EndPointMonitor.external.models.WebJourneyRightClickAction;
import com.renmerix.EndPointMonitor.external.models.WebJourneyScrollToElement;
import com.renmerix.EndPointMonitor.external.models.WebJourneySelectIframeByOrder;
import com.renmerix.EndPointMonitor.external.models.WebJourneySelectIframeByXpath;
import com.renmerix.EndPointMonitor.external.models.WebJourneySelectOption;
import com.renmerix.EndPointMonitor.external.models.WebJourneyStep;
import com.renmerix.EndPointMonitor.external.models.WebJourneyTextInputAction;
import com.renmerix.EndPointMonitor.external.models.WebJourneyWait;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class ChecksApiService {

    /**
     * Spring injects each DAO and the audit logger into these fields, so the bean holds no state
     * of its own between calls. The mapping helpers further down reach into webJourneyStepDao,
     * androidJourneyStepsDao and proxyDao, so mapping is not free of database reads.
     */
    @Autowired
    AndroidJourneyStepsDAO androidJourneyStepsDao;
    @Autowired
    CheckGroupDAO checkGroupDao;
    @Autowired
    AuditLoggingService auditLog;
    @Autowired
    CheckDAO checkDao;
    @Autowired
    CheckHostDAO checkHostDao;
    @Autowired
    CheckHostGroupDAO hostGroupDao;
    @Autowired
    ProxyDAO proxyDao;
    @Autowired
    WebJourneyStepsDAO webJourneyStepDao;

    /**
     * Returns one page of checks as summary models. The page number is turned into a row offset
     * here and the DAO applies the paging; search narrows the rows. Only summary fields are
     * mapped, so attributes and steps are not loaded.
     */
    public List<Check> getAllChecks(Integer page, String search) throws Exception {
        // A null search becomes an empty string before it reaches the DAO. The offset is page
        // times the configured page size: if that size were 25, page 0 starts at row 0 and page 3
        // starts at row 75.
        List<CheckDTO> allChecks = checkDao.getBasicCheckDetails((Objects.isNull(search) ? "" : search), (page * ApplicationConfiguration.getDefaultPageSize()));
        List<Check> checks = new ArrayList<>();
        // Each row goes through mapCheck(CheckDTO), which copies the shared fields, host, host
        // group and check group but none of the type-specific attributes.
        allChecks.forEach(check -> checks.add(mapCheck(check)));
        return checks;
    }

    /**
     * Lists one page of shared Android steps. Unlike getAllChecks, the search text is passed on as
     * given, so a null search reaches the DAO as null. The trailing false is a fixed argument to
     * searchCommonSteps.
     */
    public List<CommonAndroidJourneyStep> getAllCommonAndroidSteps(Integer page, String search) throws Exception {
        // The offset is the page size times page, the same value getAllChecks computes, only with
        // the factors in the other order.
        List<AndroidJourneyStepDTO> steps = androidJourneyStepsDao.searchCommonSteps(search, (ApplicationConfiguration.getDefaultPageSize() * page), false);
        List<CommonAndroidJourneyStep> response = new ArrayList<>(steps.size());

        // Each common step is mapped with its checks and interactions through
        // mapAndroidJourneyCommonStep, so the DAO must fill those lists for the mapping to carry
        // them.
        steps.forEach(step -> response.add(mapAndroidJourneyCommonStep(step)));
        return response;
    }

    /**
     * Web counterpart of getAllCommonAndroidSteps: the search is not null-replaced, and the offset
     * is the page size times the page number.
     */
    public List<CommonWebJourneyStep> getAllCommonWebSteps(Integer page, String search) throws Exception{
        List<WebJourneyStepDTO> steps = webJourneyStepDao.getCommonWebJourneySteps(search, (ApplicationConfiguration.getDefaultPageSize() * page), false);
        List<CommonWebJourneyStep> response = new ArrayList<>(steps.size());

        // Maps each common web step with its page checks, suppressions and actions, in the order
        // the DAO returned them.
        steps.forEach(step -> {
            CommonWebJourneyStep webJourneyStep = mapWebJourneyCommonStep(step);
            response.add(webJourneyStep);
        });
        return response;
    }

    /**
     * Loads a single check and returns the model subtype that matches its stored type. A missing
     * id gives NotFoundException. A type with no branch below gives InputValidationException.
     */
    public GetCheckById200Response getCheckById(Integer id) throws Exception {
        CheckDTO check = checkDao.getCheckById(id);
        if (Objects.isNull(check)) {
            throw new NotFoundException("Check not found.");
        }

        // The switch picks the mapper from the stored check type. Each mapper reads attributes by
        // name, so a row whose attributes don't fit its type fails inside the mapper and not here.
        switch (check.getCheckType()) {
            case DNS:
                return mapDnsCheck(check);
            case PING:
                return mapPingCheck(check);
            case SOCKET:
                return mapSocketCheck(check);
            case URL:
                return mapUrlCheck(check);
            case TLS_CERTIFICATE:
                return mapCertificateCheck(check);
            // getCheckById does not fill in journey steps or monitored domains. mapWebJourneyCheck
            // reads the sizes of both lists, so both must be loaded before it is called.
            case WEB_JOURNEY:
                check.setWebJourneySteps(webJourneyStepDao.getWebJourneyStepsByCheckId(check));
                check.setDomainsToMonitor(checkDao.getDomainsToMonitor(check));
                return mapWebJourneyCheck(check);
            case ANDROID_JOURNEY:
                // Android checks need only their steps loaded. Everything else
                // mapAndroidJourneyCheck reads comes from the check attributes.
                check.setAndroidJourneySteps(androidJourneyStepsDao.getStepsByCheck(check));
                return mapAndroidJourneyCheck(check);
            default:
                throw new InputValidationException("Check type not supported.");
        }
    }

    /**
     * Looks up a shared Android step by id and maps it. An unknown id gives NotFoundException,
     * which carries the message the callers see.
     */
    public CommonAndroidJourneyStep getCommonAndroidStepById(Integer id) throws Exception {
        AndroidJourneyStepDTO step = androidJourneyStepsDao.getCommonStepById(id);
        if (Objects.isNull(step)) {
            throw new NotFoundException("Common Android Journey Step not found.");
        }

        return mapAndroidJourneyCommonStep(step);
    }

    /**
     * Looks up a shared web step by id and maps it with its page checks, suppressions and actions.
     * An unknown id gives NotFoundException.
     */
    public CommonWebJourneyStep getCommonWebJourneyStepById(Integer id) throws Exception {
        WebJourneyStepDTO step = webJourneyStepDao.getCommonWebJourneyStepById(id);
        if (Objects.isNull(step)) {
            throw new NotFoundException("Common Web Journey Step not found.");
        }

        CommonWebJourneyStep webJourneyStep = mapWebJourneyCommonStep(step);
        return webJourneyStep;
    }

    /**
     * Creates a DNS check. The request is mapped with defaults, its group and host or host group
     * are resolved, the row is inserted, and then its attributes and expected addresses are
     * written. The result is mapped back from the in-memory DTO, not read again from the store.
     */
    public DnsCheck createCheck(DnsCheck dnsCheck) throws Exception {
        CheckDTO check = mapCheck(dnsCheck);

        // The check group id is read straight from the request, so a group object must be present.
        // An id that the DAO cannot resolve is rejected with InputValidationException before
        // anything is written.
        check.setCheckGroup(checkGroupDao.getCheckGroupById(dnsCheck.getCheckGroup().getId()));
        if (Objects.isNull(check.getCheckGroup())) {
            throw new InputValidationException("Check Group not found.");
        }

        // A check host with an id wins over a host group when both are given. The group is looked
        // up only when no host id is present. If neither has an id, the request is rejected.
        if (Objects.nonNull(dnsCheck.getCheckHost()) && Objects.nonNull(dnsCheck.getCheckHost().getId())) {
            check.setCheckHost(checkHostDao.getById(dnsCheck.getCheckHost().getId()));
            if (Objects.isNull(check.getCheckHost())) {
                throw new InputValidationException("Check Host not found.");
            }
        } else if (Objects.nonNull(dnsCheck.getHostGroup()) && Objects.nonNull(dnsCheck.getHostGroup().getId())){
            check.setHostGroup(hostGroupDao.getById((dnsCheck.getHostGroup().getId())));
            if (Objects.isNull(check.getHostGroup())) {
                throw new InputValidationException("Check Host Group not found.");
            }
        } else {
            throw new InputValidationException("Either a Check Host or a Check Host Group should be given.");

        }

        // Changes made through this service are stamped with user id 0 and the current time,
        // because no user identity reaches these methods.
        check.setLastUpdateUserId(0);
        check.setLastUpdateTime(new Date());

        // The check row is inserted first because the next calls key their rows by check.getId().
        // Moving them above this line would write children for an id that does not exist yet.
        checkDao.createCheck(check);
        // For DNS, mapCheck(DnsCheck) builds an empty attribute list, so this call writes no
        // attributes. It stays in place so every check type goes through the same sequence.
        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());
        // Only DNS checks store expected addresses. The list is passed through from the request
        // unchanged.
        checkDao.setCheckExpectedAddresses(check.getExpectedAddresses(), check.getId());
        // The audit message uses a %s placeholder and takes the whole DTO as its argument, so the
        // logged text comes from CheckDTO's string form.
        auditLog.apiSubmit("New check created through API. %s", check);

        return mapDnsCheck(check);
    }

    /**
     * Creates a ping check. The flow matches the DNS create, except there are no expected
     * addresses; the warningResponseTime and timeout attributes built by mapCheck(PingCheck) are
     * what get stored.
     */
    public PingCheck createCheck(PingCheck pingCheck) throws Exception {
        CheckDTO check = mapCheck(pingCheck);

        // Resolves the check group first. An unknown group id stops the request before the host
        // lookup or any write.
        check.setCheckGroup(checkGroupDao.getCheckGroupById(pingCheck.getCheckGroup().getId()));
        if (Objects.isNull(check.getCheckGroup())) {
            throw new InputValidationException("Check Group not found.");
        }

        // Same precedence as the other creates: a check host id beats a host group, and the
        // request must name one of the two.
        if (Objects.nonNull(pingCheck.getCheckHost()) && Objects.nonNull(pingCheck.getCheckHost().getId())) {
            check.setCheckHost(checkHostDao.getById(pingCheck.getCheckHost().getId()));
            if (Objects.isNull(check.getCheckHost())) {
                throw new InputValidationException("Check Host not found.");
            }
        } else if (Objects.nonNull(pingCheck.getHostGroup()) && Objects.nonNull(pingCheck.getHostGroup().getId())){
            check.setHostGroup(hostGroupDao.getById((pingCheck.getHostGroup().getId())));
            if (Objects.isNull(check.getHostGroup())) {
                throw new InputValidationException("Check Host Group not found.");
            }
        } else {
            throw new InputValidationException("Either a Check Host or a Check Host Group should be given.");
        }

        check.setLastUpdateUserId(0);
        check.setLastUpdateTime(new Date());

        // Inserts the check before the attribute write, which needs the id of the new check.
        checkDao.createCheck(check);
        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());
        auditLog.apiSubmit("New check created through API. %s", check);

        return mapPingCheck(check);
    }

    /**
     * Creates a TCP socket check. The single tcpPort attribute from mapCheck(SocketCheck) is
     * written after the check row.
     */
    public SocketCheck createCheck(SocketCheck socketCheck) throws Exception {
        CheckDTO check = mapCheck(socketCheck);

        // Rejects the request if the check group id does not match a stored group.
        check.setCheckGroup(checkGroupDao.getCheckGroupById(socketCheck.getCheckGroup().getId()));
        if (Objects.isNull(check.getCheckGroup())) {
            throw new InputValidationException("Check Group not found.");
        }

        // Either a resolvable check host id or a resolvable host group id is required. The host id
        // is tried first.
        if (Objects.nonNull(socketCheck.getCheckHost()) && Objects.nonNull(socketCheck.getCheckHost().getId())) {
            check.setCheckHost(checkHostDao.getById(socketCheck.getCheckHost().getId()));
            if (Objects.isNull(check.getCheckHost())) {
                throw new InputValidationException("Check Host not found.");
            }
        } else if (Objects.nonNull(socketCheck.getHostGroup()) && Objects.nonNull(socketCheck.getHostGroup().getId())){
            check.setHostGroup(hostGroupDao.getById((socketCheck.getHostGroup().getId())));
            if (Objects.isNull(check.getHostGroup())) {
                throw new InputValidationException("Check Host Group not found.");
            }
        } else {
            throw new InputValidationException("Either a Check Host or a Check Host Group should be given.");
        }

        check.setLastUpdateUserId(0);
        check.setLastUpdateTime(new Date());

        // Inserts the row before the attribute that depends on check.getId().
        checkDao.createCheck(check);
        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());
        auditLog.apiSubmit("New check created through API. %s", check);

        return mapSocketCheck(check);

    }

    /**
     * Creates an HTTP URL check. After the row is inserted, its response check strings, request
     * headers and attributes are written, all keyed by the new check's id.
     */
    public UrlCheck createCheck(UrlCheck urlCheck) throws Exception {
        CheckDTO check = mapCheck(urlCheck);

        // Resolves and validates the check group before anything else is looked up.
        check.setCheckGroup(checkGroupDao.getCheckGroupById(urlCheck.getCheckGroup().getId()));
        if (Objects.isNull(check.getCheckGroup())) {
            throw new InputValidationException("Check Group not found.");
        }

        // Uses the check host when it has an id, otherwise the host group, otherwise fails
        // validation.
        if (Objects.nonNull(urlCheck.getCheckHost()) && Objects.nonNull(urlCheck.getCheckHost().getId())) {
            check.setCheckHost(checkHostDao.getById(urlCheck.getCheckHost().getId()));
            if (Objects.isNull(check.getCheckHost())) {
                throw new InputValidationException("Check Host not found.");
            }
        } else if (Objects.nonNull(urlCheck.getHostGroup()) && Objects.nonNull(urlCheck.getHostGroup().getId())){
            check.setHostGroup(hostGroupDao.getById((urlCheck.getHostGroup().getId())));
            if (Objects.isNull(check.getHostGroup())) {
                throw new InputValidationException("Check Host Group not found.");
            }
        } else {
            throw new InputValidationException("Either a Check Host or a Check Host Group should be given.");
        }

        check.setLastUpdateUserId(0);
        check.setLastUpdateTime(new Date());

        // The row must exist before its child rows. setCheckStrings takes the whole DTO, while the
        // other two calls take a list plus the id.
        checkDao.createCheck(check);
        checkDao.setCheckStrings(check);
        // Headers come from mapCheck(UrlCheck) as a list that may be empty but is not null, so a
        // request without headers writes none.
        checkDao.addCheckRequestHeaders(check.getRequestHeaders(), check.getId());
        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());

        auditLog.apiSubmit("New check created through API. %s", check);

        return mapUrlCheck(check);
    }

    /**
     * Creates a TLS certificate check from the URL and validation settings held in its attributes.
     * lastUpdateTime was already set inside mapCheck(CertificateCheck), before the timestamp set
     * just below.
     */
    public CertificateCheck createCheck(CertificateCheck certCheck) throws Exception {
        CheckDTO check = mapCheck(certCheck);

        // Validates the check group before the host lookup.
        check.setCheckGroup(checkGroupDao.getCheckGroupById(certCheck.getCheckGroup().getId()));
        if (Objects.isNull(check.getCheckGroup())) {
            throw new InputValidationException("Check Group not found.");
        }

        // Check host first, host group second. A request with neither is rejected before the
        // insert.
        if (Objects.nonNull(certCheck.getCheckHost()) && Objects.nonNull(certCheck.getCheckHost().getId())) {
            check.setCheckHost(checkHostDao.getById(certCheck.getCheckHost().getId()));
            if (Objects.isNull(check.getCheckHost())) {
                throw new InputValidationException("Check Host not found.");
            }
        } else if (Objects.nonNull(certCheck.getHostGroup()) && Objects.nonNull(certCheck.getHostGroup().getId())){
            check.setHostGroup(hostGroupDao.getById((certCheck.getHostGroup().getId())));
            if (Objects.isNull(check.getHostGroup())) {
                throw new InputValidationException("Check Host Group not found.");
            }
        } else {
            throw new InputValidationException("Either a Check Host or a Check Host Group should be given.");
        }

        check.setLastUpdateUserId(0);
        check.setLastCheckTimestamp(new Date());

        // Inserts the check, then writes the five certificate attributes under its new id.
        checkDao.createCheck(check);
        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());
        auditLog.apiSubmit("New check created through API: %s", check);

        return mapCertificateCheck(check);
    }

    /**
     * Creates a web journey check. After the check row go its monitored domains, its attributes,
     * and then each step with that step's page checks, suppressions and page interactions.
     */
    public WebJourneyCheck createCheck(WebJourneyCheck webJourneyCheck) throws Exception {
        CheckDTO check = mapCheck(webJourneyCheck);

        // The check group must resolve, or creation stops with InputValidationException.
        check.setCheckGroup(checkGroupDao.getCheckGroupById(webJourneyCheck.getCheckGroup().getId()));
        if (Objects.isNull(check.getCheckGroup())) {
            throw new InputValidationException("Check Group not found.");
        }

        // The host selection is the same as for the other check types.
        if (Objects.nonNull(webJourneyCheck.getCheckHost()) && Objects.nonNull(webJourneyCheck.getCheckHost().getId())) {
            check.setCheckHost(checkHostDao.getById(webJourneyCheck.getCheckHost().getId()));
            if (Objects.isNull(check.getCheckHost())) {
                throw new InputValidationException("Check Host not found.");
            }
        } else if (Objects.nonNull(webJourneyCheck.getHostGroup()) && Objects.nonNull(webJourneyCheck.getHostGroup().getId())){
            check.setHostGroup(hostGroupDao.getById((webJourneyCheck.getHostGroup().getId())));
            if (Objects.isNull(check.getHostGroup())) {
                throw new InputValidationException("Check Host Group not found.");
            }
        } else {
            throw new InputValidationException("Either a Check Host or a Check Host Group should be given.");
        }

        check.setLastUpdateUserId(0);
        check.setLastUpdateTime(new Date());

        // The row is inserted first because the domains, attributes and steps that follow are all
        // linked to it.
        checkDao.createCheck(check);
        checkDao.setMonitorDomains(check);
        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());

        // Steps are written in list order. A common step built by mapStep carries empty child
        // lists, so the three set calls write nothing for it, and its content stays with the
        // shared step it points to.
        for (WebJourneyStepDTO webJourneyStep : check.getWebJourneySteps()) {
            // The step row is created before its children, because each set call is given the step
            // to link to. The trailing false is passed the same way on every one of these calls.
            webJourneyStepDao.createWebJourneyStep(webJourneyStep, check);
            webJourneyStepDao.setWebJourneyStepPageChecks(webJourneyStep.getPageChecks(), webJourneyStep, false);
            webJourneyStepDao.setWebJourneyStepSuppressions(webJourneyStep.getSuppressions(), webJourneyStep, false);
            webJourneyStepDao.setWebJourneyPageInteractions(webJourneyStep.getWebPageInteractions(), webJourneyStep, false);
        }

        auditLog.apiSubmit("New check created through API. %s", check);
        return mapWebJourneyCheck(check);
    }

    /**
     * Creates an Android journey check. It inserts the row, writes the uploaded APK to disk under
     * the new id, records the file's hash as the apkChecksum attribute, stores the attributes, and
     * then creates each step. The APK is required here; the update path can skip it.
     */
    public AndroidJourneyCheck createCheck(AndroidJourneyCheck androidJourneyCheck) throws Exception {
        CheckDTO check = mapCheck(androidJourneyCheck);

        // Rejects an unknown check group before the host lookup.
        check.setCheckGroup(checkGroupDao.getCheckGroupById(androidJourneyCheck.getCheckGroup().getId()));
        if (Objects.isNull(check.getCheckGroup())) {
            throw new InputValidationException("Check Group not found.");
        }

        // A check host id takes priority over a host group. One of the two must be given and must
        // resolve.
        if (Objects.nonNull(androidJourneyCheck.getCheckHost()) && Objects.nonNull(androidJourneyCheck.getCheckHost().getId())) {
            check.setCheckHost(checkHostDao.getById(androidJourneyCheck.getCheckHost().getId()));
            if (Objects.isNull(check.getCheckHost())) {
                throw new InputValidationException("Check Host not found.");
            }
        } else if (Objects.nonNull(androidJourneyCheck.getHostGroup()) && Objects.nonNull(androidJourneyCheck.getHostGroup().getId())){
            check.setHostGroup(hostGroupDao.getById((androidJourneyCheck.getHostGroup().getId())));
            if (Objects.isNull(check.getHostGroup())) {
                throw new InputValidationException("Check Host Group not found.");
            }
        } else {
            throw new InputValidationException("Either a Check Host or a Check Host Group should be given.");
        }

        check.setLastUpdateUserId(0);
        check.setLastUpdateTime(new Date());

        // Must run before saveApk, because the file name is built from check.getId().
        checkDao.createCheck(check);
        // Decodes the base64 APK from the request and writes it to the APK directory as <id>.apk,
        // replacing any existing file with that name.
        saveApk(androidJourneyCheck.getApk(), check);
        log.debug(":::::::::::::::::::::::::::: START HASH ::::::::::::::::::::::::::::::::");
        // Hashes the file saveApk has just written. The path format here must stay identical to
        // the one in saveApk, or the hash would be read from another file.
        String apkHash = GenericFunctions.getFileHash(String.format("%s/%s.apk", ApplicationConfiguration.getApkDirectory(), check.getId()));
        log.debug(":::::::::::::::::::::::::::: END HASH ::::::::::::::::::::::::::::::::");
        // The checksum is added to the attribute list in memory before setCheckAttributes runs, so
        // it is stored together with the override and orientation attributes.
        check.getCheckAttributes().add(CheckAttributeDTO.builder()
                .name("apkChecksum")
                .configType(ConfigurationValueType.STRING)
                .value(apkHash)
                .build());

        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());
        // Each step is created in list order. For common steps, mapStep leaves the check and
        // interaction lists empty, so the id reset below has nothing to change.
        for (AndroidJourneyStepDTO step : check.getAndroidJourneySteps()) {
            // Clears the ids on step checks and on their expected page objects, so values sent by
            // the caller are not carried into the rows createStep writes. The step's own id is
            // left unchanged.
            step.getStepChecks().forEach(stepCheck -> {
                stepCheck.setId(null);
                if (Objects.nonNull(stepCheck.getExpectedPageObject())) {
                    stepCheck.getExpectedPageObject().setId(null);
                }
            });
            /** Need to reset all of the IDs to null **/
            step.getInteractions().forEach(interaction -> {
                // Interactions and their target objects have their ids cleared in the same way
                // before the step is written.
                interaction.setId(null);
                if (Objects.nonNull(interaction.getInteractionObject())) {
                    interaction.getInteractionObject().setId(null);
                }
            });

            androidJourneyStepsDao.createStep(step, check);
        }
        auditLog.apiSubmit("New check created through API. %s", check);
        return mapAndroidJourneyCheck(check);
    }

    /**
     * Creates a shared Android step that journey steps can point to by id. It is mapped, stamped
     * with user 0 and the current time, stored, audited, and mapped back from the in-memory DTO.
     */
    public CommonAndroidJourneyStep createCommonAndroidJourneyStep(CommonAndroidJourneyStep androidStep) throws Exception {
        AndroidJourneyStepDTO step = mapCommonStep(androidStep);
        step.setLastUpdateUserId(0);
        step.setLastUpdateTime(new Date());

        androidJourneyStepsDao.createCommonStep(step);
        auditLog.apiSubmit("Common Android Journey Step created through API: %s", step);
        return mapAndroidJourneyCommonStep(step);
    }

    /**
     * Creates a shared web step in the same way as the Android one. The mapping copies its page
     * checks, suppressions and actions.
     */
    public CommonWebJourneyStep createCommonWebJourneyStep(CommonWebJourneyStep webJourneyStep) throws Exception {
        WebJourneyStepDTO step = mapCommonStep(webJourneyStep);
        step.setLastUpdateUserId(0);
        step.setLastUpdateTime(new Date());

        webJourneyStepDao.createCommonWebJourneyStep(step);
        auditLog.apiSubmit("Common Web Journey Step created through API: %s", step);

        return mapWebJourneyCommonStep(step);
    }

    /**
     * Replaces a DNS check. The stored row is loaded only to confirm it exists and to record it in
     * the audit message. The incoming values are written over it, and its attributes and expected
     * addresses are cleared and rewritten.
     */
    public DnsCheck updateCheck(DnsCheck dnsCheck) throws Exception {
        CheckDTO check = mapCheck(dnsCheck);
        CheckDTO oldCheck = checkDao.getCheckById(check.getId());
        if (Objects.isNull(oldCheck)) {
            throw new NotFoundException("Check not found.");
        }

        // The group is validated against the new request, so an update can move a check to another
        // group.
        check.setCheckGroup(checkGroupDao.getCheckGroupById(dnsCheck.getCheckGroup().getId()));
        if (Objects.isNull(check.getCheckGroup())) {
            throw new InputValidationException("Check Group not found.");
        }

        // The option that was not chosen is set to null, so the update leaves exactly one of host
        // and host group on the check. This lets a check switch from a single host to a group, or
        // back.
        if (Objects.nonNull(dnsCheck.getCheckHost()) && Objects.nonNull(dnsCheck.getCheckHost().getId())) {
            check.setCheckHost(checkHostDao.getById(dnsCheck.getCheckHost().getId()));
            check.setHostGroup(null);
            if (Objects.isNull(check.getCheckHost())) {
                throw new InputValidationException("Check Host not found.");
            }
        } else if (Objects.nonNull(dnsCheck.getHostGroup()) && Objects.nonNull(dnsCheck.getHostGroup().getId())){
            check.setHostGroup(hostGroupDao.getById((dnsCheck.getHostGroup().getId())));
            check.setCheckHost(null);
            if (Objects.isNull(check.getHostGroup())) {
                throw new InputValidationException("Check Host Group not found.");
            }
        } else {
            throw new InputValidationException("Either a Check Host or a Check Host Group should be given.");
        }

        /** Set the user change details here **/
        check.setLastUpdateUserId(0);
        check.setLastUpdateTime(new Date());
        // updateCheck runs after validation and stamping, so a request that fails lookup changes
        // nothing.
        checkDao.updateCheck(check);

        checkDao.setMonitorDomains(check);
        // Attributes are replaced: all stored ones are cleared, then the new list is written. Any
        // attribute missing from the request is gone after the update.
        checkDao.clearCheckAttributes(check);
        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());
        // Expected addresses are replaced in the same clear-then-write way, keyed by the check id.
        checkDao.clearExpectedCheckAddresses(check.getId());
        checkDao.setCheckExpectedAddresses(check.getExpectedAddresses(), check.getId());

        auditLog.apiSubmit("Check updated through API. New: %s. Previous: %s.", check, oldCheck);
        return mapDnsCheck(check);
    }

    /**
     * Replaces a ping check. Its group and host are checked, the row is updated, and its two
     * attributes are cleared and written again.
     */
    public PingCheck updateCheck(PingCheck pingCheck) throws Exception {
        CheckDTO check = mapCheck(pingCheck);
        CheckDTO oldCheck = checkDao.getCheckById(check.getId());
        if (Objects.isNull(oldCheck)) {
            throw new NotFoundException("Check not found.");
        }

        // Validates the new group id against stored groups.
        check.setCheckGroup(checkGroupDao.getCheckGroupById(pingCheck.getCheckGroup().getId()));
        if (Objects.isNull(check.getCheckGroup())) {
            throw new InputValidationException("Check Group not found.");
        }

        // Sets the chosen host or host group and nulls the other.
        if (Objects.nonNull(pingCheck.getCheckHost()) && Objects.nonNull(pingCheck.getCheckHost().getId())) {
            check.setCheckHost(checkHostDao.getById(pingCheck.getCheckHost().getId()));
            check.setHostGroup(null);
            if (Objects.isNull(check.getCheckHost())) {
                throw new InputValidationException("Check Host not found.");
            }
        } else if (Objects.nonNull(pingCheck.getHostGroup()) && Objects.nonNull(pingCheck.getHostGroup().getId())){
            check.setHostGroup(hostGroupDao.getById((pingCheck.getHostGroup().getId())));
            check.setCheckHost(null);
            if (Objects.isNull(check.getHostGroup())) {
                throw new InputValidationException("Check Host Group not found.");
            }
        } else {
            throw new InputValidationException("Either a Check Host or a Check Host Group should be given.");
        }

        check.setLastUpdateUserId(0);
        check.setLastUpdateTime(new Date());
        checkDao.updateCheck(check);

        // Clears before writing, so warningResponseTime and timeout are stored once each and do
        // not add to the earlier values.
        checkDao.clearCheckAttributes(check);
        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());
        auditLog.apiSubmit("Check updated through API. New: %s. Previous: %s.", check, oldCheck);

        return mapPingCheck(check);
    }

    /**
     * Replaces a socket check. The row is updated and the tcpPort attribute is rewritten through
     * clear-then-set.
     */
    public SocketCheck updateCheck(SocketCheck socketCheck) throws Exception {
        CheckDTO check = mapCheck(socketCheck);
        CheckDTO oldCheck = checkDao.getCheckById(check.getId());
        if (Objects.isNull(oldCheck)) {
            throw new NotFoundException("Check not found.");
        }

        // Rejects a group id that does not resolve.
        check.setCheckGroup(checkGroupDao.getCheckGroupById(socketCheck.getCheckGroup().getId()));
        if (Objects.isNull(check.getCheckGroup())) {
            throw new InputValidationException("Check Group not found.");
        }

        // Keeps only one of host and host group on the updated check.
        if (Objects.nonNull(socketCheck.getCheckHost()) && Objects.nonNull(socketCheck.getCheckHost().getId())) {
            check.setCheckHost(checkHostDao.getById(socketCheck.getCheckHost().getId()));
            check.setHostGroup(null);
            if (Objects.isNull(check.getCheckHost())) {
                throw new InputValidationException("Check Host not found.");
            }
        } else if (Objects.nonNull(socketCheck.getHostGroup()) && Objects.nonNull(socketCheck.getHostGroup().getId())){
            check.setHostGroup(hostGroupDao.getById((socketCheck.getHostGroup().getId())));
            check.setCheckHost(null);
            if (Objects.isNull(check.getHostGroup())) {
                throw new InputValidationException("Check Host Group not found.");
            }
        } else {
            throw new InputValidationException("Either a Check Host or a Check Host Group should be given.");
        }

        check.setLastUpdateUserId(0);
        check.setLastUpdateTime(new Date());
        checkDao.updateCheck(check);

        // The attribute set is replaced in full, so the new port takes the place of the stored
        // one.
        checkDao.clearCheckAttributes(check);
        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());
        auditLog.apiSubmit("Check updated through API. New: %s. Previous: %s.", check, oldCheck);

        return mapSocketCheck(check);
    }

    /**
     * Replaces a URL check: the row, then its check strings, headers and attributes.
     */
    public UrlCheck updateCheck(UrlCheck urlCheck) throws Exception {
        CheckDTO check = mapCheck(urlCheck);
        CheckDTO oldCheck = checkDao.getCheckById(check.getId());
        if (Objects.isNull(oldCheck)) {
            throw new NotFoundException("Check not found.");
        }

        // Validates the check group.
        check.setCheckGroup(checkGroupDao.getCheckGroupById(urlCheck.getCheckGroup().getId()));
        if (Objects.isNull(check.getCheckGroup())) {
            throw new InputValidationException("Check Group not found.");
        }

        // Resolves the host or host group and clears the other.
        if (Objects.nonNull(urlCheck.getCheckHost()) && Objects.nonNull(urlCheck.getCheckHost().getId())) {
            check.setCheckHost(checkHostDao.getById(urlCheck.getCheckHost().getId()));
            check.setHostGroup(null);
            if (Objects.isNull(check.getCheckHost())) {
                throw new InputValidationException("Check Host not found.");
            }
        } else if (Objects.nonNull(urlCheck.getHostGroup()) && Objects.nonNull(urlCheck.getHostGroup().getId())){
            check.setHostGroup(hostGroupDao.getById((urlCheck.getHostGroup().getId())));
            check.setCheckHost(null);
            if (Objects.isNull(check.getHostGroup())) {
                throw new InputValidationException("Check Host Group not found.");
            }
        } else {
            throw new InputValidationException("Either a Check Host or a Check Host Group should be given.");
        }

        check.setLastUpdateUserId(0);
        check.setLastUpdateTime(new Date());
        checkDao.updateCheck(check);

        // Check strings are handed to the DAO with the whole DTO. Headers and attributes are
        // cleared before their new lists are added, so entries left out of the request disappear.
        checkDao.setCheckStrings(check);
        checkDao.clearCheckRequestHeaders(check);
        checkDao.addCheckRequestHeaders(check.getRequestHeaders(), check.getId());
        checkDao.clearCheckAttributes(check);
        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());

        auditLog.apiSubmit("Check updated through API. New: %s. Previous: %s.", check, oldCheck);
        return mapUrlCheck(check);
    }

    /**
     * Replaces a certificate check, with its attributes cleared and rewritten.
     */
    public CertificateCheck updateCheck(CertificateCheck certCheck) throws Exception {
        CheckDTO check = mapCheck(certCheck);
        CheckDTO oldCheck = checkDao.getCheckById(check.getId());
        if (Objects.isNull(oldCheck)) {
            throw new NotFoundException("Check not found.");
        }

        // Validates the group id from the request.
        check.setCheckGroup(checkGroupDao.getCheckGroupById(certCheck.getCheckGroup().getId()));
        if (Objects.isNull(check.getCheckGroup())) {
            throw new InputValidationException("Check Group not found.");
        }

        // Applies the host or host group and clears the other one.
        if (Objects.nonNull(certCheck.getCheckHost()) && Objects.nonNull(certCheck.getCheckHost().getId())) {
            check.setCheckHost(checkHostDao.getById(certCheck.getCheckHost().getId()));
            check.setHostGroup(null);
            if (Objects.isNull(check.getCheckHost())) {
                throw new InputValidationException("Check Host not found.");
            }
        } else if (Objects.nonNull(certCheck.getHostGroup()) && Objects.nonNull(certCheck.getHostGroup().getId())){
            check.setHostGroup(hostGroupDao.getById((certCheck.getHostGroup().getId())));
            check.setCheckHost(null);
            if (Objects.isNull(check.getHostGroup())) {
                throw new InputValidationException("Check Host Group not found.");
            }
        } else {
            throw new InputValidationException("Either a Check Host or a Check Host Group should be given.");
        }

        check.setLastUpdateUserId(0);
        check.setLastUpdateTime(new Date());
        checkDao.updateCheck(check);

        // Clears and rewrites the five certificate attributes, so the stored values match this
        // request exactly.
        checkDao.clearCheckAttributes(check);
        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());

        auditLog.apiSubmit("Check updated through API. New: %s. Previous: %s.", check, oldCheck);
        return mapCertificateCheck(check);
    }

    /**
     * Replaces a web journey check and reconciles its steps. Incoming steps with a stored match by
     * id are updated, those without one are created, and stored steps that nothing matched are
     * removed at the end. For each custom step, page checks, suppressions and interactions are
     * reconciled the same way.
     */
    public WebJourneyCheck updateCheck(WebJourneyCheck webJourneyCheck) throws Exception {
        log.debug("Update check request received: {}", webJourneyCheck.toString());

        CheckDTO check = mapCheck(webJourneyCheck);
        // The stored check comes back without its steps, so they are loaded on the next line; they
        // are needed for the comparison and the audit text.
        CheckDTO oldCheck = checkDao.getCheckById(check.getId());
        if (Objects.isNull(oldCheck)) {
            throw new NotFoundException("Check not found.");
        }
        // The steps are looked up with the incoming DTO. It carries the same id as the stored
        // check, so the same steps are found.
        oldCheck.setWebJourneySteps(webJourneyStepDao.getWebJourneyStepsByCheckId(check));

        // Validates the group before any write.
        check.setCheckGroup(checkGroupDao.getCheckGroupById(webJourneyCheck.getCheckGroup().getId()));
        if (Objects.isNull(check.getCheckGroup())) {
            throw new InputValidationException("Check Group not found.");
        }

        // Resolves the host or host group and clears the other one.
        if (Objects.nonNull(webJourneyCheck.getCheckHost()) && Objects.nonNull(webJourneyCheck.getCheckHost().getId())) {
            check.setCheckHost(checkHostDao.getById(webJourneyCheck.getCheckHost().getId()));
            check.setHostGroup(null);
            if (Objects.isNull(check.getCheckHost())) {
                throw new InputValidationException("Check Host not found.");
            }
        } else if (Objects.nonNull(webJourneyCheck.getHostGroup()) && Objects.nonNull(webJourneyCheck.getHostGroup().getId())){
            check.setHostGroup(hostGroupDao.getById((webJourneyCheck.getHostGroup().getId())));
            check.setCheckHost(null);
            if (Objects.isNull(check.getHostGroup())) {
                throw new InputValidationException("Check Host Group not found.");
            }
        } else {
            throw new InputValidationException("Either a Check Host or a Check Host Group should be given.");
        }

        check.setLastUpdateUserId(0);
        check.setLastUpdateTime(new Date());
        checkDao.updateCheck(check);

        // Attributes and monitored domains are replaced through clear-then-set, so anything
        // missing from the request is dropped.
        checkDao.clearCheckAttributes(check);
        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());

        checkDao.clearDomainsToMonitor(check);
        checkDao.setMonitorDomains(check);

        for (WebJourneyStepDTO webJourneyStep : check.getWebJourneySteps()) {
            // Matches an incoming step to a stored one by id. A step sent with a null id matches
            // nothing, because the stored id's equals(null) is false, so it is created as a new
            // step.
            Optional<WebJourneyStepDTO> existingStep = oldCheck.getWebJourneySteps().stream().filter(step -> step.getId().equals(webJourneyStep.getId())).findFirst();

            // For a step with no stored match, originalWebJourneyStep stays a freshly built DTO,
            // and its child lists seed the removal sets below.
            WebJourneyStepDTO originalWebJourneyStep = new WebJourneyStepDTO();
            if (existingStep.isEmpty()) {
                webJourneyStepDao.createWebJourneyStep(webJourneyStep, check);
            } else {
                originalWebJourneyStep = existingStep.get();
                // Updating the step in place keeps its id, so the page checks and other children
                // still linked to that id stay attached.
                oldCheck.getWebJourneySteps().remove(originalWebJourneyStep); //So we don't delete updated Journey Steps in next step!
                webJourneyStepDao.updateWebJourneyStep(webJourneyStep);
            }

            // Common steps are skipped because their page checks, suppressions and interactions
            // belong to the shared step and are not edited through the check.
            if (!webJourneyStep.isCommonStep()) {
                // New and changed page checks are written first. The next lines then work out
                // which stored page checks no longer appear.
                webJourneyStepDao.setWebJourneyStepPageChecks(webJourneyStep.getPageChecks(), webJourneyStep, false);
                /** Remove page checks that no longer exist! **/
                List<PageCheckDTO> remainingPageChecks = new ArrayList<>(webJourneyStep.getPageChecks().size());
                // The removal set starts as all stored page checks of the original step, and any
                // whose id appears in the request is taken out. For example, stored ids 4, 5 and 6
                // against incoming ids 5 and null leave 4 and 6 to delete.
                remainingPageChecks.addAll(originalWebJourneyStep.getPageChecks());
                webJourneyStep.getPageChecks().forEach(pageCheck -> remainingPageChecks.removeIf(p -> p.getId().equals(pageCheck.getId())));
                webJourneyStepDao.removePageChecks(remainingPageChecks);

                // Suppressions follow the same order: write the incoming ones, then delete the
                // stored ones whose ids are not in the request.
                webJourneyStepDao.setWebJourneyStepSuppressions(webJourneyStep.getSuppressions(), webJourneyStep, false);
                /** Remove Suppressions that no longer exist! **/
                List<PageCheckSuppressionDTO> remainingSuppressions = new ArrayList<>(webJourneyStep.getSuppressions().size());
                // Removing matches by id leaves only the suppressions this request dropped.
                remainingSuppressions.addAll(originalWebJourneyStep.getSuppressions());
                webJourneyStep.getSuppressions().forEach(suppression -> remainingSuppressions.removeIf(s -> s.getId().equals(suppression.getId())));
                webJourneyStepDao.removeWebJourneyStepSuppressions(remainingSuppressions);

                // Page interactions are written and then pruned in the same way as page checks and
                // suppressions.
                webJourneyStepDao.setWebJourneyPageInteractions(webJourneyStep.getWebPageInteractions(), webJourneyStep, false);
                /** Remove Interactions that no longer exist **/
                List<WebPageInteractionDTO> remainingInteractions = new ArrayList<>(webJourneyStep.getWebPageInteractions().size());
                // Stored interactions with no matching id in the request are collected for
                // deletion.
                remainingInteractions.addAll(originalWebJourneyStep.getWebPageInteractions());
                webJourneyStep.getWebPageInteractions().forEach(interaction -> remainingInteractions.removeIf(i -> i.getId().equals(interaction.getId())));
                webJourneyStepDao.removeWebJourneyPageInteraction(remainingInteractions);
            }
        }

        /** Remove Steps that no longer exist! **/
        for (WebJourneyStepDTO webJourneyStep : oldCheck.getWebJourneySteps()) {
            // Only stored steps that no incoming step matched are still in this list, because
            // matched ones were taken out in the loop above.
            webJourneyStepDao.removeWebJourneyStep(webJourneyStep);
        }

        // The audit message records both versions. The previous one includes the steps that were
        // loaded, minus those matched and taken out of its list during the loop.
        auditLog.apiSubmit("Check updated through API. New: %s. Previous: %s.", check, oldCheck);
        return mapWebJourneyCheck(check);
    }

    /**
     * Replaces an Android journey check. The APK is optional: when one is sent it is saved and
     * hashed again, otherwise the stored checksum attribute is carried over. Steps and their step
     * checks and interactions are reconciled by id as in the web journey update.
     */
    public AndroidJourneyCheck updateCheck(AndroidJourneyCheck androidJourneyCheck) throws Exception {
        log.debug("Update check request received: {}", androidJourneyCheck.toString());

        CheckDTO check = mapCheck(androidJourneyCheck);
        // Loads the stored check to confirm it exists. Its steps are loaded with the stored DTO,
        // unlike the web update, which uses the incoming one.
        CheckDTO oldCheck = checkDao.getCheckById(check.getId());
        if (Objects.isNull(oldCheck)) {
            throw new NotFoundException("Check not found.");
        }
        oldCheck.setAndroidJourneySteps(androidJourneyStepsDao.getStepsByCheck(oldCheck));

        // Validates the group.
        check.setCheckGroup(checkGroupDao.getCheckGroupById(androidJourneyCheck.getCheckGroup().getId()));
        if (Objects.isNull(check.getCheckGroup())) {
            throw new InputValidationException("Check Group not found.");
        }

        // Resolves the host or host group and clears the other one.
        if (Objects.nonNull(androidJourneyCheck.getCheckHost()) && Objects.nonNull(androidJourneyCheck.getCheckHost().getId())) {
            check.setCheckHost(checkHostDao.getById(androidJourneyCheck.getCheckHost().getId()));
            check.setHostGroup(null);
            if (Objects.isNull(check.getCheckHost())) {
                throw new InputValidationException("Check Host not found.");
            }
        } else if (Objects.nonNull(androidJourneyCheck.getHostGroup()) && Objects.nonNull(androidJourneyCheck.getHostGroup().getId())){
            check.setHostGroup(hostGroupDao.getById((androidJourneyCheck.getHostGroup().getId())));
            check.setCheckHost(null);
            if (Objects.isNull(check.getHostGroup())) {
                throw new InputValidationException("Check Host Group not found.");
            }
        } else {
            throw new InputValidationException("Either a Check Host or a Check Host Group should be given.");
        }

        check.setLastUpdateUserId(0);
        check.setLastUpdateTime(new Date());


        // A new APK replaces the file named after this check's id, and its fresh hash goes into
        // the attribute list before the attributes are rewritten.
        if (Objects.nonNull(androidJourneyCheck.getApk())) {
            saveApk(androidJourneyCheck.getApk(), check);
            String apkHash = GenericFunctions.getFileHash(String.format("%s/%s.apk", ApplicationConfiguration.getApkDirectory(), check.getId()));
            check.getCheckAttributes().add(CheckAttributeDTO.builder()
                    .name("apkChecksum")
                    .configType(ConfigurationValueType.STRING)
                    .value(apkHash)
                    .build());
        } else {
            // With no new APK, the checksum attribute is copied from the stored check. Clearing
            // the attributes below would otherwise drop it.
            check.getCheckAttributes().add(oldCheck.getCheckAttributeByName("apkChecksum"));
        }


        // The row is updated only once the attribute list is complete. The attributes themselves
        // are written by the clear-then-set that follows.
        checkDao.updateCheck(check);

        checkDao.clearCheckAttributes(check);
        checkDao.setCheckAttributes(check.getCheckAttributes(), check.getId());

        for (AndroidJourneyStepDTO step : check.getAndroidJourneySteps()) {
            // Pairs incoming and stored steps by id. An incoming step with a null id has no match
            // and is created.
            Optional<AndroidJourneyStepDTO> existingStep = oldCheck.getAndroidJourneySteps().stream().filter(oldStep -> oldStep.getId().equals(step.getId())).findFirst();

            AndroidJourneyStepDTO originalStep = new AndroidJourneyStepDTO();
            if (existingStep.isEmpty()) {
                androidJourneyStepsDao.createStep(step, check);
            } else {
                originalStep = existingStep.get();
                // Taking the matched step out of the stored list keeps it from being deleted by
                // the loop at the end.
                oldCheck.getAndroidJourneySteps().remove(originalStep);
                androidJourneyStepsDao.updateStep(step);
            }

            // For custom steps this block only deletes stored step checks and interactions whose
            // ids are missing from the request. The remaining ones travel to the DAO inside the
            // step object passed to createStep or updateStep.
            if (!(step.isCommonStep())) {
                /** Remove checks/interactions that no longer exist! **/
                List<AndroidStepCheckDTO> remainingStepChecks = new ArrayList<>(originalStep.getStepChecks().size());
                remainingStepChecks.addAll(originalStep.getStepChecks());
                // Example: stored check ids 10 and 11 against incoming ids 11 and 12 leave 10 to
                // delete.
                step.getStepChecks().forEach(stepCheck -> remainingStepChecks.removeIf(c -> c.getId().equals(stepCheck.getId())));
                androidJourneyStepsDao.removeStepChecks(remainingStepChecks);

                List<AndroidStepInteractionDTO> remainingInteractions = new ArrayList<>(originalStep.getInteractions().size());
                remainingInteractions.addAll(originalStep.getInteractions());
                // The same id comparison finds the stored interactions the request no longer
                // contains.
                step.getInteractions().forEach(interaction -> remainingInteractions.removeIf(i -> i.getId().equals(interaction.getId())));
                androidJourneyStepsDao.removeInteraction(remainingInteractions);
            }
        }

        /** Remove steps that no longer exist! **/
        for (AndroidJourneyStepDTO step : oldCheck.getAndroidJourneySteps()) {
            // Deletes stored steps that matched no incoming step.
            androidJourneyStepsDao.removeStep(step);
        }

        auditLog.apiSubmit("Check updated through API. New: %s. Previous: %s.", check, oldCheck);
        return mapAndroidJourneyCheck(check);
    }

    /**
     * Replaces a shared Android step. The stored copy is loaded, every stored check and
     * interaction whose id the request still contains is removed from it, the new step is saved,
     * and the leftovers are deleted.
     */
    public CommonAndroidJourneyStep updateCommonStep(CommonAndroidJourneyStep androidStep) throws Exception {
        AndroidJourneyStepDTO old = androidJourneyStepsDao.getCommonStepById(androidStep.getId());
        if (Objects.isNull(old)) {
            throw new NotFoundException("Common Android Journey Step not found.");
        }

        AndroidJourneyStepDTO step = mapCommonStep(androidStep);
        step.setLastUpdateUserId(0);
        step.setLastUpdateTime(new Date());

        // This changes the lists on the loaded old DTO, so after these two lines it holds only the
        // rows the request dropped.
        step.getStepChecks().forEach(check -> old.getStepChecks().removeIf(c -> c.getId().equals(check.getId())));
        step.getInteractions().forEach(interaction -> old.getInteractions().removeIf(i -> i.getId().equals(interaction.getId())));

        // The update runs before the deletions. A failure while updating leaves the stored checks
        // and interactions in place.
        androidJourneyStepsDao.updateCommonStep(step);
        androidJourneyStepsDao.removeStepChecks(old.getStepChecks());
        androidJourneyStepsDao.removeInteraction(old.getInteractions());
        auditLog.apiSubmit("Common Android Journey Step updated through API: %s", step);
        return mapAndroidJourneyCommonStep(step);
    }

    /**
     * Replaces a shared web step. After the update, stored page checks and suppressions whose ids
     * are missing from the request are deleted.
     */
    public CommonWebJourneyStep updateCommonStep(CommonWebJourneyStep webJourneyStep) throws Exception {
        WebJourneyStepDTO old = webJourneyStepDao.getCommonWebJourneyStepById(webJourneyStep.getId());
        if (Objects.isNull(old)) {
            throw new NotFoundException("Common Web Journey Step not found.");
        }

        WebJourneyStepDTO step = mapCommonStep(webJourneyStep);

        step.setLastUpdateTime(new Date());
        step.setLastUpdateUserId(0);
        webJourneyStepDao.updateCommonWebJourneyStep(step);

        WebJourneyStepDTO originalWebJourneyStep = old;

        // The removal set starts from the stored page checks, and any whose id appears in the
        // request is taken out. If stored ids 1 and 2 meet an incoming 2, page check 1 is deleted.
        List<PageCheckDTO> remainingPageChecks = new ArrayList<>(step.getPageChecks().size());
        originalWebJourneyStep.getPageChecks().forEach(pageCheck -> remainingPageChecks.add(pageCheck));
        step.getPageChecks().forEach(pageCheck -> remainingPageChecks.removeIf(p -> p.getId().equals(pageCheck.getId())));
        webJourneyStepDao.removePageChecks(remainingPageChecks);

        // Suppressions are pruned with the same id comparison.
        List<PageCheckSuppressionDTO> remainingSuppressions = new ArrayList<>(step.getSuppressions().size());
        originalWebJourneyStep.getSuppressions().forEach(suppression -> remainingSuppressions.add(suppression));
        step.getSuppressions().forEach(suppression -> remainingSuppressions.removeIf(s -> s.getId().equals(suppression.getId())));
        webJourneyStepDao.removeWebJourneyStepSuppressions(remainingSuppressions);
        auditLog.apiSubmit("Common Web Journey Step updated through API: %s", step);
        return mapWebJourneyCommonStep(step);
    }

    /**
     * Deletes a check along with its journey steps, attributes and expected addresses. Children go
     * first and the check row goes last.
     */
    public void removeCheck(Integer id) throws Exception {
        CheckDTO check = checkDao.getCheckById(id);
        if (Objects.isNull(check)) {
            throw new NotFoundException("Check not found.");
        }

        // Web journey steps are not loaded by getCheckById, so they are fetched here and removed
        // one by one before the check.
        if (check.getCheckType().equals(CheckType.WEB_JOURNEY)) {
            check.setWebJourneySteps(webJourneyStepDao.getWebJourneyStepsByCheckId(check));
            for (WebJourneyStepDTO webJourneyStep : check.getWebJourneySteps()) {
                webJourneyStepDao.removeWebJourneyStep(webJourneyStep);
            }
        }

        // Android steps are fetched and removed in the same way.
        if (check.getCheckType().equals(CheckType.ANDROID_JOURNEY)) {
            check.setAndroidJourneySteps(androidJourneyStepsDao.getStepsByCheck(check));
            for (AndroidJourneyStepDTO step: check.getAndroidJourneySteps()) {
                androidJourneyStepsDao.removeStep(step);
            }
        }

        // Attributes and expected addresses are cleared for every check type. For types that have
        // none, these calls have nothing to delete.
        checkDao.clearCheckAttributes(check);
        checkDao.clearExpectedCheckAddresses(check.getId());

        checkDao.removeCheck(check);
        auditLog.apiSubmit("Check removed through API: %s", check);
    }

    /**
     * Deletes a shared Android step by id, raising NotFoundException when it does not exist.
     */
    public void removeCommonAndroidJourneyStep(Integer id) throws Exception {
        AndroidJourneyStepDTO step = androidJourneyStepsDao.getCommonStepById(id);
        if (Objects.isNull(step)) {
            throw new NotFoundException("Common Android Journey Step not found.");
        }

        androidJourneyStepsDao.removeCommonStep(step);
        auditLog.apiSubmit("Common Android Journey Step removed through API: %s", step);
    }

    /**
     * Deletes a shared web step by id, raising NotFoundException when it does not exist.
     */
    public void removeCommonWebJourneyStep(Integer id) throws Exception {
        WebJourneyStepDTO step = webJourneyStepDao.getCommonWebJourneyStepById(id);
        if (Objects.isNull(step)) {
            throw new NotFoundException("Common Web Journey Step not found.");
        }

        webJourneyStepDao.removeCommonWebJourneyStep(step);
        auditLog.apiSubmit("Common Web Journey Step removed through API: %s", step);
    }

    /**
     * Builds the summary model used in list responses. The check type goes across by enum name, so
     * the domain and model enums must share names. A null host or group becomes null through its
     * helper.
     */
    private Check mapCheck(CheckDTO check) {
        return new Check()
                .id(check.getId())
                .name(check.getName())
                .description(check.getDescription())
                .enabled(check.getEnabled())
                .checkType(Check.CheckTypeEnum.fromValue(check.getCheckType().name()))
                .checkFrequency(check.getCheckFrequency())
                .checkHost(mapCheckHost(check.getCheckHost()))
                .hostGroup(mapHostGroup(check.getHostGroup()))
                .checkGroup(mapCheckGroup(check.getCheckGroup()));
    }

    /**
     * Maps a DNS request to a DTO with defaults: a null description takes the name, a null
     * maintenance override becomes false, a null trigger count becomes 2, and a null retention
     * becomes 366 days. For example, a request with name "dns-a" and no description is stored with
     * description "dns-a".
     */
    private CheckDTO mapCheck(DnsCheck check) throws Exception {
        return CheckDTO.builder()
                .id(check.getId())
                .name(check.getName())
                .description(Objects.isNull(check.getDescription()) ? check.getName() : check.getDescription())
                .checkType(CheckType.DNS)
                .checkFrequency(check.getCheckFrequency())
                .enabled(check.getEnabled())
                .maintenanceOverride(Objects.isNull(check.getMaintenanceOverride()) ? false : check.getMaintenanceOverride())
                .alertFailureCount(Objects.isNull(check.getTriggerCount()) ? 2 : check.getTriggerCount())
                .resultRetentionDays(Objects.isNull(check.getResultRetentionDays()) ? 366 : check.getResultRetentionDays())
                .checkAttributes(new ArrayList<>(0))
                .hostname(check.getHostname())
                .expectedAddresses(check.getExpectedAddresses())
                .build();
    }

    /**
     * Maps a ping request. warningResponseTime and timeout are stored as integer attributes, and
     * the shared fields get the same defaults as the DNS mapping.
     */
    private CheckDTO mapCheck(PingCheck check) throws Exception {
        List<CheckAttributeDTO> attributes = new ArrayList<>(2);
        attributes.add(CheckAttributeDTO.builder()
                .name("warningResponseTime").configType(ConfigurationValueType.INTEGER).value(check.getWarningResponseTime()).build());
        attributes.add(CheckAttributeDTO.builder()
                .name("timeout").configType(ConfigurationValueType.INTEGER).value(check.getTimeout()).build());

        return CheckDTO.builder()
                .id(check.getId())
                .name(check.getName())
                .description(Objects.isNull(check.getDescription()) ? check.getName() : check.getDescription())
                .checkType(CheckType.PING)
                .checkFrequency(check.getCheckFrequency())
                .enabled(check.getEnabled())
                .maintenanceOverride(Objects.isNull(check.getMaintenanceOverride()) ? false : check.getMaintenanceOverride())
                .alertFailureCount(Objects.isNull(check.getTriggerCount()) ? 2 : check.getTriggerCount())
                .resultRetentionDays(Objects.isNull(check.getResultRetentionDays()) ? 366 : check.getResultRetentionDays())
                .checkAttributes(attributes)
                .hostname(check.getHostname())
                .build();
    }

    /**
     * Maps a socket request. The port is stored as the tcpPort attribute, which mapSocketCheck
     * reads back by that name.
     */
    private CheckDTO mapCheck(SocketCheck check) throws Exception {
        List<CheckAttributeDTO> attributes = new ArrayList<>(1);
        attributes.add(CheckAttributeDTO.builder().name("tcpPort").configType(ConfigurationValueType.INTEGER).value(check.getPort()).build());

        return CheckDTO.builder()
                .id(check.getId())
                .name(check.getName())
                .description(Objects.isNull(check.getDescription()) ? check.getName() : check.getDescription())
                .checkType(CheckType.SOCKET)
                .checkFrequency(check.getCheckFrequency())
                .enabled(check.getEnabled())
                .maintenanceOverride(Objects.isNull(check.getMaintenanceOverride()) ? false : check.getMaintenanceOverride())
                .alertFailureCount(Objects.isNull(check.getTriggerCount()) ? 2 : check.getTriggerCount())
                .resultRetentionDays(Objects.isNull(check.getResultRetentionDays()) ? 366 : check.getResultRetentionDays())
                .checkAttributes(attributes)
                .hostname(check.getHostname())
                .build();
    }

    /**
     * Maps a URL request to seven fixed attributes plus optional proxyHostId and requestBody,
     * which are added only when given. The attribute names here must match the ones mapUrlCheck
     * reads by name.
     */
    private CheckDTO mapCheck(UrlCheck check) throws Exception{
        List<CheckAttributeDTO> attributes = new ArrayList<>(8);
        attributes.add(CheckAttributeDTO.builder().name("checkUrl").configType(ConfigurationValueType.STRING).value(check.getUrl()).build());
        attributes.add(CheckAttributeDTO.builder().name("requestMethod").configType(ConfigurationValueType.STRING).value(check.getRequestMethod().name()).build());
        attributes.add(CheckAttributeDTO.builder().name("expectedResponseCode").configType(ConfigurationValueType.INTEGER).value(check.getExpectedResponseCode()).build());
        attributes.add(CheckAttributeDTO.builder().name("warningResponseTime").configType(ConfigurationValueType.INTEGER).value(check.getWarningResponseTime()).build());
        attributes.add(CheckAttributeDTO.builder().name("alertResponseTime").configType(ConfigurationValueType.INTEGER).value(check.getAlertResponseTime()).build());
        attributes.add(CheckAttributeDTO.builder().name("timeout").configType(ConfigurationValueType.INTEGER).value(check.getTimeout()).build());
        attributes.add(CheckAttributeDTO.builder().name("allowRedirects").configType(ConfigurationValueType.BOOLEAN).value(check.getAllowRedirects()).build());
        // The proxy is stored only by its id. mapUrlCheck looks the full proxy up again through
        // proxyDao.
        if (Objects.nonNull(check.getProxyHost())) {
            attributes.add(CheckAttributeDTO.builder().name("proxyHostId").configType(ConfigurationValueType.INTEGER).value(check.getProxyHost().getId()).build());
        }
        if (Objects.nonNull(check.getRequestBody())) {
            attributes.add(CheckAttributeDTO.builder().name("requestBody").configType(ConfigurationValueType.STRING).value(check.getRequestBody()).build());
        }

        // Headers default to an empty list, so the create and update paths can pass them to the
        // DAO without a null check.
        List<RequestHeaderDTO> headers = new ArrayList<>(0);
        if (Objects.nonNull(check.getRequestHeaders())) {
            check.getRequestHeaders().forEach(header -> headers.add(RequestHeaderDTO.builder().name(header.getName()).value(header.getValue()).build()));
        }

        URL hostname = new URL(check.getUrl());
        return CheckDTO.builder()
                .id(check.getId())
                .name(check.getName())
                .description(Objects.isNull(check.getDescription()) ? check.getName() : check.getDescription())
                .checkType(CheckType.URL)
                .checkFrequency(check.getCheckFrequency())
                .enabled(check.getEnabled())
                .maintenanceOverride(Objects.isNull(check.getMaintenanceOverride()) ? false : check.getMaintenanceOverride())
                .alertFailureCount(Objects.isNull(check.getTriggerCount()) ? 2 : check.getTriggerCount())
                .resultRetentionDays(Objects.isNull(check.getResultRetentionDays()) ? 366 : check.getResultRetentionDays())
                .checkAttributes(attributes)
                .requestHeaders(headers)
                .hostname(hostname.getHost())
                .checkStrings(mapCheckStrings(check.getResponseCheckStrings()))
                .build();
    }

    /**
     * Maps a certificate request. The URL is parsed first, so a malformed URL fails before any
     * attribute is built. The hostname is the URL host, and the four validation settings are
     * stored as attributes alongside checkUrl.
     */
    private CheckDTO mapCheck(CertificateCheck check) throws Exception {
        List<CheckAttributeDTO> attributes = new ArrayList<>(8);
        URL hostname = new URL(check.getUrl());

        attributes.add(CheckAttributeDTO.builder().name("checkUrl").configType(ConfigurationValueType.STRING).value(check.getUrl()).build());
        attributes.add(CheckAttributeDTO.builder().name("fullChainValidation").configType(ConfigurationValueType.BOOLEAN).value(check.getCheckFullChain()).build());
        attributes.add(CheckAttributeDTO.builder().name("certificateDateOnly").configType(ConfigurationValueType.BOOLEAN).value(check.getCheckDatesOnly()).build());
        attributes.add(CheckAttributeDTO.builder().name("certificateWarningDays").configType(ConfigurationValueType.INTEGER).value(check.getWarningDaysRemaining()).build());
        attributes.add(CheckAttributeDTO.builder().name("certificateAlertDays").configType(ConfigurationValueType.INTEGER).value(check.getAlertDaysRemaining()).build());

        return CheckDTO.builder()
                .id(check.getId())
                .name(check.getName())
                .description(Objects.isNull(check.getDescription()) ? check.getName() : check.getDescription())
                .checkType(CheckType.TLS_CERTIFICATE)
                .checkFrequency(check.getCheckFrequency())
                .enabled(check.getEnabled())
                .maintenanceOverride(Objects.isNull(check.getMaintenanceOverride()) ? false : check.getMaintenanceOverride())
                .alertFailureCount(Objects.isNull(check.getTriggerCount()) ? 2 : check.getTriggerCount())
                .resultRetentionDays(Objects.isNull(check.getResultRetentionDays()) ? 366 : check.getResultRetentionDays())
                .checkAttributes(attributes)
                .hostname(hostname.getHost())
                .lastUpdateUserId(0)
                .lastUpdateTime(new Date())
                .build();
    }

    /**
     * Maps a web journey request: three window and start attributes, the console alert level, an
     * optional proxy id, the monitored domains and the mapped steps. The start URL's host becomes
     * the check hostname.
     */
    private CheckDTO mapCheck(WebJourneyCheck check) throws Exception {
        List<WebJourneyStepDTO> steps = new ArrayList<>(0);
        List<CheckAttributeDTO> attributes = new ArrayList<>(3);
        URL startUrl = new URL(check.getStartUrl());

        attributes.add(CheckAttributeDTO.builder().name("startUrl").configType(ConfigurationValueType.STRING).value(check.getStartUrl()).build());
        attributes.add(CheckAttributeDTO.builder().name("windowWidth").configType(ConfigurationValueType.INTEGER).value(check.getWindowWidth()).build());
        attributes.add(CheckAttributeDTO.builder().name("windowHeight").configType(ConfigurationValueType.INTEGER).value(check.getWindowHeight()).build());
        // The console alert level is stored as an integer: NO_ALERT is 0, WARNING is 1, FAILED is
        // 2. mapMaximumConsoleLogAlertLevel reverses this mapping.
        if (Objects.nonNull(check.getMaximumConsoleLogAlertLevel())) {
            attributes.add(CheckAttributeDTO.builder()
                    .name("maxConsoleFailureLevel")
                    .configType(ConfigurationValueType.INTEGER)
                    .value(switch (check.getMaximumConsoleLogAlertLevel())  {
                        case NO_ALERT -> 0;
                        case WARNING -> 1;
                        case FAILED -> 2;
                    }).build());
        } else {
            // If no level is given, 2 is stored, which maps back to FAILED.
            attributes.add(CheckAttributeDTO.builder().name("maxConsoleFailureLevel").configType(ConfigurationValueType.INTEGER).value(2).build());
        }
        if (Objects.nonNull(check.getProxyHost())) {
            attributes.add(CheckAttributeDTO.builder().name("proxyHostId").configType(ConfigurationValueType.INTEGER).value(check.getProxyHost().getId()).build());
        }

        List<MonitorDomainDTO> domainsToMonitor = new ArrayList<>(0);
        // Monitored domains are optional. Each becomes a domain plus a flag that says whether
        // subdomains are included.
        if (Objects.nonNull(check.getMonitorDomains())) {
            check.getMonitorDomains().forEach(monitorDomain ->
                    domainsToMonitor.add(MonitorDomainDTO.builder()
                            .domain(monitorDomain.getDomain())
                            .checkSubDomains(monitorDomain.getIncludeSubDomains())
                            .build()));
        }

        // Steps are mapped in request order. mapStep may read the common step store and throws for
        // an invalid common id, which aborts the whole mapping.
        for (WebJourneyStep step : check.getSteps()) {
            steps.add(mapStep(step));
        }
        return CheckDTO.builder()
                .id(check.getId())
                .name(check.getName())
                .hostname(startUrl.getHost())
                .description(Objects.isNull(check.getDescription()) ? check.getName() : check.getDescription())
                .checkType(CheckType.WEB_JOURNEY)
                .checkFrequency(check.getCheckFrequency())
                .enabled(check.getEnabled())
                .maintenanceOverride(Objects.isNull(check.getMaintenanceOverride()) ? false : check.getMaintenanceOverride())
                .alertFailureCount(Objects.isNull(check.getTriggerCount()) ? 2 : check.getTriggerCount())
                .resultRetentionDays(Objects.isNull(check.getResultRetentionDays()) ? 366 : check.getResultRetentionDays())
                .checkAttributes(attributes)
                .domainsToMonitor(domainsToMonitor)
                .webJourneySteps(steps)
                .build();
    }

    /**
     * Maps one web journey step from the request. Its description is set to its name. A COMMON
     * step must point to an existing shared step and comes back without its own child lists filled
     * in. A custom step has its page checks, suppressions and actions mapped.
     */
    private WebJourneyStepDTO mapStep(WebJourneyStep step) throws Exception {
        WebJourneyStepDTO webJourneyStep = WebJourneyStepDTO.builder()
                .id(step.getId())
                .step((step.getSequence()))
                .name(step.getName())
                .description(step.getName())
                .waitTime(step.getWaitTime())
                .warningPageLoadTime(step.getWarningPageLoadTime().longValue())
                .alertPageLoadTime(step.getAlertPageLoadTime().longValue())
                .pageChecks(new ArrayList<>(0))
                .suppressions(new ArrayList<>(0))
                .webPageInteractions(new ArrayList<>(0))
                .build();

        // A COMMON step is valid only when commonId is set and resolves to a stored shared step.
        // Any other case throws InputValidationException.
        if (step.getType().equals(WebJourneyStep.TypeEnum.COMMON)) {
            if (Objects.nonNull(step.getCommonId())) {
                WebJourneyStepDTO commonStep = webJourneyStepDao.getCommonWebJourneyStepById(step.getCommonId());
                if (Objects.nonNull(commonStep)) {
                    webJourneyStep.setCommonStep(commonStep);
                    return webJourneyStep;
                }
            }
            throw new InputValidationException("Invalid Common Step Id given.");
        }

        // Null lists on the request step are replaced with empty ones, which also changes the
        // request object, so the loops below can run without null checks.
        if (Objects.isNull(step.getPageChecks())) step.setPageChecks(new ArrayList<>(0));
        if (Objects.isNull(step.getAlertSuppressions())) step.setAlertSuppressions(new ArrayList<>(0));
        if (Objects.isNull(step.getActions())) step.setActions(new ArrayList<>(0));

        /** Map array list items **/
        for (WebJourneyPageCheck pageCheck : step.getPageChecks()) {
            webJourneyStep.getPageChecks().add(mapPageCheck(pageCheck));
        }
        for (WebJourneyAlertSuppression suppression : step.getAlertSuppressions()) {
            webJourneyStep.getSuppressions().add(mapSuppression(suppression));
        }
        for (WebJourneyAction action : step.getActions()) {
            webJourneyStep.getWebPageInteractions().add(mapPageInteraction(action));
        }

        return webJourneyStep;
    }


    /**
     * Maps a shared Android step request. Step checks and interactions are optional and are added
     * through the DTO's own lists, in request order.
     */
    private AndroidJourneyStepDTO mapCommonStep(CommonAndroidJourneyStep step) throws Exception {
        AndroidJourneyStepDTO androidStep = AndroidJourneyStepDTO.builder()
                .id(step.getId())
                .name(step.getName())
                .description(step.getDescription())
                .waitTime(step.getWaitTime())
                .build();

        if (Objects.nonNull(step.getStepChecks())) {
            for (AndroidJourneyStepCheck check : step.getStepChecks()) {
                androidStep.getStepChecks().add(mapStepCheck(check));
            }
        }

        if (Objects.nonNull(step.getStepInteractions())) {
            for (AndroidJourneyStepInteraction interaction : step.getStepInteractions()) {
                androidStep.getInteractions().add(mapStepInteraction(interaction));
            }
        }

        return androidStep;
    }
    /**
     * Maps a shared web step request. Each of the three child lists is optional, and the DTO
     * starts with empty lists so a missing list simply stays empty.
     */
    private WebJourneyStepDTO mapCommonStep(CommonWebJourneyStep step) throws Exception {
        WebJourneyStepDTO webJourneyStep = WebJourneyStepDTO.builder()
                .id(step.getId())
                .name(step.getName())
                .description(step.getDescription())
                .waitTime(step.getWaitTime())
                .warningPageLoadTime(step.getWarningPageLoadTime().longValue())
                .alertPageLoadTime(step.getAlertPageLoadTime().longValue())
                .pageChecks(new ArrayList<>(0))
                .suppressions(new ArrayList<>(0))
                .webPageInteractions(new ArrayList<>(0))
                .build();

        /** Map array list items **/
        if (Objects.nonNull(step.getPageChecks())) {
            for (WebJourneyPageCheck pageCheck : step.getPageChecks()) {
                webJourneyStep.getPageChecks().add(mapPageCheck(pageCheck));
            }
        }

        if (Objects.nonNull(step.getAlertSuppressions())) {
            for (WebJourneyAlertSuppression suppression : step.getAlertSuppressions()) {
                webJourneyStep.getSuppressions().add(mapSuppression(suppression));
            }
        }

        if (Objects.nonNull(step.getActions())) {
            for (WebJourneyAction action : step.getActions()) {
                webJourneyStep.getWebPageInteractions().add(mapPageInteraction(action));
            }
        }

        return webJourneyStep;
    }

    /**
     * Turns a model page check into a DTO by its type. Text, element and current URL checks fill
     * an expected page object, URL response checks fill a network request, and console checks fill
     * a console message. State and comparator go across by enum name.
     */
    private PageCheckDTO mapPageCheck(WebJourneyPageCheck check) throws Exception {
        PageCheckDTO pageCheck = PageCheckDTO.builder()
                .id(check.getId())
                .description(check.getDescription())
                .warningOnly(check.getWarningOnly())
                .build();

        switch (check.getType()) {
            case CHECK_FOR_TEXT:
                // CHECK_FOR_TEXT becomes TEXT_ON_PAGE. The text to find and the element type fill
                // the expected object.
                pageCheck.setType(PageCheckType.TEXT_ON_PAGE);
                pageCheck.setExpectedPageObject(ExpectedObjectDTO.builder()
                        .id(check.getPageCheckForText().getId())
                        .searchString(check.getPageCheckForText().getTextToFind())
                        .elementType(check.getPageCheckForText().getElementType())
                        .state(State.valueOf(check.getPageCheckForText().getState().name()))
                        .build());
                break;
            case CHECK_FOR_ELEMENT:
                // CHECK_FOR_ELEMENT becomes OBJECT_ON_PAGE, carrying the element id, name, state,
                // attribute pair and expected content.
                pageCheck.setType(PageCheckType.OBJECT_ON_PAGE);
                pageCheck.setExpectedPageObject(ExpectedObjectDTO.builder()
                        .id(check.getPageCheckForElement().getId())
                        .elementId(check.getPageCheckForElement().getElementId())
                        .elementName(check.getPageCheckForElement().getElementName())
                        .state(State.valueOf(check.getPageCheckForElement().getState().name()))
                        .attributeName(check.getPageCheckForElement().getAttributeName())
                        .attributeValue(check.getPageCheckForElement().getAttributeValue())
                        .content(check.getPageCheckForElement().getElementContent())
                        .build());
                break;
            case CHECK_CURRENT_URL:
                pageCheck.setType(PageCheckType.CURRENT_URL);
                pageCheck.setExpectedPageObject(ExpectedObjectDTO.builder()
                        .id(check.getPageCheckCurrentURL().getId())
                        .url(check.getPageCheckCurrentURL().getUrl())
                        .comparator(Comparator.valueOf(check.getPageCheckCurrentURL().getComparison().name()))
                        .build());
                break;
            // CHECK_URL_RESPONSE becomes NETWORK_CALL. Each unset any-response flag is stored as
            // false, so a request that sets none of them stores five false values.
            case CHECK_URL_RESPONSE:
                pageCheck.setType(PageCheckType.NETWORK_CALL);
                pageCheck.setNetworkRequest(ExpectedNetworkRequestDTO.builder()
                        .id(check.getPageCheckURLResponse().getId())
                        .url(check.getPageCheckURLResponse().getUrl())
                        .comparator(Comparator.valueOf(check.getPageCheckURLResponse().getComparison().name()))
                        .warningResponseTime(check.getPageCheckURLResponse().getWarningResponseTime())
                        .alertResponseTime(check.getPageCheckURLResponse().getAlertResponseTime())
                        .expectedResponseCode(check.getPageCheckURLResponse().getResponseCode())
                        .anyInfoResponse(falseIfNull(check.getPageCheckURLResponse().getAnyInfoResponseCode()))
                        .anySuccessResponse(falseIfNull(check.getPageCheckURLResponse().getAnySuccessResponseCode()))
                        .anyRedirectResponse(falseIfNull(check.getPageCheckURLResponse().getAnyRedirectResponseCode()))
                        .anyClientError(falseIfNull(check.getPageCheckURLResponse().getAnyClientErrorResponseCode()))
                        .anyServerError(falseIfNull(check.getPageCheckURLResponse().getAnyServerErrorResponseCode()))
                        .build());
                break;
            case CHECK_CONSOLE_LOG:
                // Console log checks map their log level through mapLogLevel, so NORMAL is stored
                // as INFO and ERROR as SEVERE.
                pageCheck.setType(PageCheckType.CONSOLE_MESSAGE);
                pageCheck.setConsoleMessage(ExpectedConsoleMessageDTO.builder()
                        .id(check.getPageCheckConsoleLog().getId())
                        .logLevel(mapLogLevel(check.getPageCheckConsoleLog().getLogLevel()))
                        .message(check.getPageCheckConsoleLog().getMessage())
                        .build());
                break;
        }

        return pageCheck;
    }
    /**
     * Maps an alert suppression. A network suppression takes priority when both kinds are present,
     * and a suppression with neither is rejected. The info, redirect and success flags are fixed
     * to false for network suppressions; the client and server error flags default to false.
     */
    private PageCheckSuppressionDTO mapSuppression(WebJourneyAlertSuppression suppression) throws Exception {
        PageCheckSuppressionDTO alertSuppression = PageCheckSuppressionDTO.builder()
                .id(suppression.getId())
                .description(suppression.getDescription())
                .build();

        if (Objects.nonNull(suppression.getNetworkSuppression())) {
            alertSuppression.setType(PageCheckType.NETWORK_CALL);
            alertSuppression.setNetworkRequest(ExpectedNetworkRequestDTO.builder()
                    .id(suppression.getNetworkSuppression().getId())
                    .url(suppression.getNetworkSuppression().getUrl())
                    .comparator(Comparator.valueOf(suppression.getNetworkSuppression().getComparison().name()))
                    .expectedResponseCode(suppression.getNetworkSuppression().getResponseCode())
                    .anyInfoResponse(false)
                    .anyRedirectResponse(false)
                    .anySuccessResponse(false)
                    .anyClientError(falseIfNull(suppression.getNetworkSuppression().getAnyClientError()))
                    .anyServerError(falseIfNull(suppression.getNetworkSuppression().getAnyServerError()))
                    .build());
        } else if (Objects.nonNull(suppression.getConsoleSuppression())) {
            alertSuppression.setType(PageCheckType.CONSOLE_MESSAGE);
            alertSuppression.setConsoleMessage(ExpectedConsoleMessageDTO.builder()
                    .id(suppression.getConsoleSuppression().getId())
                    .logLevel(mapLogLevel(suppression.getConsoleSuppression().getLogLevel()))
                    .message(suppression.getConsoleSuppression().getMessage())
                    .comparator(Comparator.valueOf(suppression.getConsoleSuppression().getComparison().name()))
                    .build());
        } else {
            throw new InputValidationException("Invalid alert suppression given: No console or network configuration given.");
        }

        return alertSuppression;
    }
    /**
     * Maps a web page action: the shared fields first, then the fields for its type. Types with no
     * case below, such as REFRESH_PAGE or CLOSE_WINDOW, carry only the shared fields.
     */
    private WebPageInteractionDTO mapPageInteraction(WebJourneyAction action) {
        WebPageInteractionDTO interaction = WebPageInteractionDTO.builder()
                .id(action.getId())
                .sequence(action.getSequence())
                .description(action.getDescription())
                .alwaysRequired(action.getAlwaysRequired())
                .action(mapInteractionType(action.getType()))
                .build();

        switch (action.getType()) {
            case CLICK:
                interaction.setInteractionObject(ExpectedObjectDTO.builder()
                                .xpath(action.getWebJourneyClickAction().getXpath())
                                .searchString(action.getWebJourneyClickAction().getSearchText())
                                .elementType(action.getWebJourneyClickAction().getElementType())
                        .build());
                break;
            case DOUBLE_CLICK:
                interaction.setInteractionObject(ExpectedObjectDTO.builder()
                        .xpath(action.getWebJourneyDoubleClickAction().getXpath())
                        .searchString(action.getWebJourneyDoubleClickAction().getSearchText())
                        .elementType(action.getWebJourneyDoubleClickAction().getElementType())
                        .build());
                break;
            case RIGHT_CLICK:
                interaction.setInteractionObject(ExpectedObjectDTO.builder()
                        .xpath(action.getWebJourneyRightClickAction().getXpath())
                        .searchString(action.getWebJourneyRightClickAction().getSearchText())
                        .elementType(action.getWebJourneyRightClickAction().getElementType())
                        .build());
                break;
            case TEXT_INPUT:
                // Text input stores the text to type plus the locator of the target field: xpath,
                // element id or element name.
                interaction.setInputText(action.getWebJourneyTextInputAction().getInputText());
                interaction.setInteractionObject(ExpectedObjectDTO.builder()
                                .xpath(action.getWebJourneyTextInputAction().getXpath())
                                .elementId(action.getWebJourneyTextInputAction().getElementId())
                                .elementName(action.getWebJourneyTextInputAction().getElementName())
                        .build());
                break;
            case PASSWORD_INPUT:
                // The password is stored on the DTO. mapWebJourneyAction does not send it back in
                // responses.
                interaction.setInputPassword(action.getWebJourneyPasswordInputAction().getNewInputPassword());
                interaction.setInteractionObject(ExpectedObjectDTO.builder()
                                .xpath(action.getWebJourneyPasswordInputAction().getXpath())
                                .elementId(action.getWebJourneyPasswordInputAction().getElementId())
                                .elementName(action.getWebJourneyPasswordInputAction().getElementName())
                        .build());
                break;
            case CHANGE_WINDOW_BY_ORDER:
                interaction.setWindowId(action.getWebJourneyChangeWindowByOrder().getWindowId());
                break;
            case CHANGE_WINDOW_BY_TITLE:
                interaction.setWindowTitle(action.getWebJourneyChangeWindowByTitle().getTitle());
                break;
            case NAVIGATE_URL:
                interaction.setUrl(action.getWebJourneyNavigateToUrl().getUrl());
                break;
            case WAIT:
                // The wait time is widened to long for the DTO.
                interaction.setWaitTime(action.getWebJourneyWait().getWaitTime().longValue());
                break;
            case CHANGE_IFRAME_BY_ORDER:
                interaction.setIframeId(action.getWebJourneySelectIframeByOrder().getIframeId());
                break;
            case CHANGE_IFRAME_BY_XPATH:
                interaction.setIframeXpath(action.getWebJourneySelectIframeByXpath().getXpath());
                break;
            case SCROLL_TO_ELEMENT:
                interaction.setInteractionObject(ExpectedObjectDTO.builder()
                        .xpath(action.getWebJourneyScrollToElement().getXpath())
                        .searchString(action.getWebJourneyScrollToElement().getSearchText())
                        .elementType(action.getWebJourneyScrollToElement().getElementType())
                        .build());
                break;
            case SELECT_OPTION:
                // A select-option action can name the option by index, name or value, and all
                // three are stored. The target list is located by element id or xpath.
                interaction.setSelectOptionIndex(action.getWebJourneySelectOption().getOptionIndex());
                interaction.setSelectOptionName(action.getWebJourneySelectOption().getOptionName());
                interaction.setSelectOptionValue(action.getWebJourneySelectOption().getOptionValue());
                interaction.setInteractionObject(ExpectedObjectDTO.builder()
                        .elementId(action.getWebJourneySelectOption().getElementId())
                        .xpath(action.getWebJourneySelectOption().getXpath())
                        .build());
                break;
            case RUN_JAVASCRIPT:
                interaction.setJavascript(action.getJavascript().getJavascript());
                break;
        }

        return interaction;
    }

    /**
     * Maps an Android journey request. The package and main-activity overrides are stored only
     * when given; the screen orientation defaults to PORTRAIT; the steps are mapped in order. The
     * hostname is the override package, or the literal "android" when there is none.
     */
    private CheckDTO mapCheck(AndroidJourneyCheck check) throws Exception {
        List<AndroidJourneyStepDTO> steps = new ArrayList<>(0);
        List<CheckAttributeDTO> attributes = new ArrayList<>(3);

        if (Objects.nonNull(check.getOverridePackageName())) {
            attributes.add(CheckAttributeDTO.builder().name("overrideApkPackage").configType(ConfigurationValueType.STRING).value(check.getOverridePackageName()).build());
        }
        if (Objects.nonNull(check.getOverrideMainActivity())) {
            attributes.add(CheckAttributeDTO.builder().name("overrideApkMainActivity").configType(ConfigurationValueType.STRING).value(check.getOverrideMainActivity()).build());
        }

        // The orientation is stored by enum name, so mapAndroidJourneyCheck can read it back with
        // ScreenOrientation.fromValue.
        attributes.add(CheckAttributeDTO.builder()
                .name("initialScreenOrientation")
                .configType(ConfigurationValueType.STRING)
                .value(Objects.nonNull(check.getScreenOrientation()) ? check.getScreenOrientation().name() : "PORTRAIT")
                .build());

        for (AndroidJourneyStep step : check.getSteps()) {
            steps.add(mapStep(step));
        }

        return CheckDTO.builder()
                .id(check.getId())
                .name(check.getName())
                .hostname(Objects.nonNull(check.getOverridePackageName()) ? check.getOverridePackageName() : "android")
                .description(Objects.isNull(check.getDescription()) ? check.getName() : check.getDescription())
                .checkType(CheckType.ANDROID_JOURNEY)
                .checkFrequency(check.getCheckFrequency())
                .enabled(check.getEnabled())
                .maintenanceOverride(Objects.nonNull(check.getMaintenanceOverride()) && check.getMaintenanceOverride())
                .alertFailureCount(Objects.isNull(check.getTriggerCount()) ? 2 : check.getTriggerCount())
                .resultRetentionDays(Objects.isNull(check.getResultRetentionDays()) ? 366 : check.getResultRetentionDays())
                .checkAttributes(attributes)
                .androidJourneySteps(steps)
                .build();
    }
    /**
     * Maps one Android step. Its description is set to its name. A COMMON step is linked to the
     * stored shared step and gets no checks or interactions of its own; a custom step has its
     * checks and interactions mapped in order.
     */
    private AndroidJourneyStepDTO mapStep(AndroidJourneyStep step) throws Exception {
        AndroidJourneyStepDTO androidStep = AndroidJourneyStepDTO.builder()
                .id(step.getId())
                .step(step.getSequence())
                .name(step.getName())
                .description(step.getName())
                .waitTime(step.getWaitTime())
                .stepChecks(new ArrayList<>(0))
                .interactions(new ArrayList<>(0))
                .build();

        // The common id goes straight to the DAO. A lookup that returns null is rejected with
        // InputValidationException.
        if (step.getType().equals(AndroidJourneyStep.TypeEnum.COMMON)) {
            AndroidJourneyStepDTO commonStep = androidJourneyStepsDao.getCommonStepById(step.getCommonId());
            if (Objects.isNull(commonStep)) {
                throw new InputValidationException("Invalid Common Step Id given.");
            } else {
                androidStep.setCommonStep(commonStep);
            }
        } else {
            // Null check and interaction lists are replaced with empty ones on the request object
            // before the loops.
            if (Objects.isNull(step.getStepChecks())) {
                step.setStepChecks(new ArrayList<>(0));
            }
            if (Objects.isNull(step.getStepInteractions())) {
                step.setStepInteractions(new ArrayList<>(0));
            }

            for (AndroidJourneyStepCheck stepCheck : step.getStepChecks()) {
                androidStep.getStepChecks().add(mapStepCheck(stepCheck));
            }
            for (AndroidJourneyStepInteraction stepInteraction : step.getStepInteractions()) {
                androidStep.getInteractions().add(mapStepInteraction(stepInteraction));
            }
        }
        return androidStep;
    }
    /**
     * Maps an Android step check. Text checks carry the search string and state; element checks
     * carry the xpath, component id and type, state and attribute pair. A type with no case leaves
     * the DTO type unset.
     */
    private AndroidStepCheckDTO mapStepCheck(AndroidJourneyStepCheck check) throws Exception {
        AndroidStepCheckDTO stepCheck = AndroidStepCheckDTO.builder()
                .id(check.getId())
                .description(check.getDescription())
                .warningOnly(check.getWarningOnly())
                .build();

        switch (check.getType()) {
            case CHECK_FOR_TEXT:
                stepCheck.setType(AndroidCheckType.CHECK_FOR_TEXT);
                stepCheck.setExpectedPageObject(ExpectedObjectDTO.builder()
                        .id(check.getCheckForText().getId())
                        .searchString(check.getCheckForText().getTextToFind())
                        .state(State.valueOf(check.getCheckForText().getState().name()))
                        .build());
                break;
            case CHECK_FOR_ELEMENT:
                stepCheck.setType(AndroidCheckType.CHECK_FOR_ELEMENT);
                stepCheck.setExpectedPageObject(ExpectedObjectDTO.builder()
                        .id(check.getCheckForElement().getId())
                        .xpath(check.getCheckForElement().getXpath())
                        .componentId(check.getCheckForElement().getComponentId())
                        .componentType(check.getCheckForElement().getComponentType())
                        .state(State.valueOf(check.getCheckForElement().getState().name()))
                        .attributeName(check.getCheckForElement().getAttributeName())
                        .attributeValue(check.getCheckForElement().getAttributeValue())
                        .build());
                break;
        }

        return stepCheck;
    }
    /**
     * Maps an Android interaction. The shared fields are set first, then the locator or parameters
     * for its action. WAIT carries only a duration, and ROTATE_DISPLAY only the orientation.
     */
    private AndroidStepInteractionDTO mapStepInteraction(AndroidJourneyStepInteraction stepInteraction) {
        AndroidStepInteractionDTO interaction = AndroidStepInteractionDTO.builder()
                .id(stepInteraction.getId())
                .sequence(stepInteraction.getSequence())
                .description(stepInteraction.getDescription())
                .alwaysRequired(stepInteraction.getAlwaysRequired())
                .action(mapInteractionType(stepInteraction.getAction()))
                .build();

        switch (stepInteraction.getAction()) {
            case CLICK:
                interaction.setInteractionObject(ExpectedObjectDTO.builder()
                        .componentId(stepInteraction.getAndroidClickAction().getComponentId())
                        .xpath(stepInteraction.getAndroidClickAction().getXpath())
                        .searchString(stepInteraction.getAndroidClickAction().getSearchText())
                        .build());
                break;
            case INPUT_TEXT:
                interaction.setInputText(stepInteraction.getAndroidInputTextAction().getInputText());
                interaction.setInteractionObject(ExpectedObjectDTO.builder()
                        .componentId(stepInteraction.getAndroidInputTextAction().getComponentId())
                        .xpath(stepInteraction.getAndroidInputTextAction().getXpath())
                        .build());
                break;
            case INPUT_PASSWORD:
                interaction.setInputPassword(stepInteraction.getAndroidInputPasswordAction().getPassword());
                interaction.setInteractionObject(ExpectedObjectDTO.builder()
                        .componentId(stepInteraction.getAndroidInputPasswordAction().getComponentId())
                        .xpath(stepInteraction.getAndroidInputPasswordAction().getXpath())
                        .build());
                break;
            case ROTATE_DISPLAY:
                // The orientation and, for swipes, the direction go across by enum name. A name
                // with no counterpart in the domain enum makes valueOf throw
                // IllegalArgumentException.
                interaction.setScreenRotation(AndroidScreenRotation.valueOf(stepInteraction.getAndroidRotateDisplayAction().getOrientation().name()));
                break;
            case SELECT_SPINNER_OPTION:
                interaction.setSpinnerOptionIndex(stepInteraction.getAndroidSelectSpinnerOptionAction().getOptionListPosition());
                interaction.setSpinnerOptionText(stepInteraction.getAndroidSelectSpinnerOptionAction().getOptionListText());
                interaction.setInteractionObject(ExpectedObjectDTO.builder()
                        .componentId(stepInteraction.getAndroidSelectSpinnerOptionAction().getComponentId())
                        .xpath(stepInteraction.getAndroidSelectSpinnerOptionAction().getXpath())
                        .searchString(stepInteraction.getAndroidSelectSpinnerOptionAction().getSearchText())
                        .build());
                break;
            case SWIPE:
                // A swipe stores its start coordinates, direction and length, plus an optional
                // component or xpath locator.
                interaction.setSwipeStartLocation(stepInteraction.getAndroidSwipeAction().getSwipeStartCoordinates());
                interaction.setSwipeDirection(SwipeDirection.valueOf(stepInteraction.getAndroidSwipeAction().getSwipeDirection().name()));
                interaction.setSwipeLength(stepInteraction.getAndroidSwipeAction().getSwipeLength());
                interaction.setInteractionObject(ExpectedObjectDTO.builder()
                        .componentId(stepInteraction.getAndroidSwipeAction().getComponentId())
                        .xpath(stepInteraction.getAndroidSwipeAction().getXpath())
                        .build());
                break;
            case WAIT:
                interaction.setWaitTime(stepInteraction.getAndroidWaitAction().getWaitTime().longValue());
                break;
        }

        return interaction;
    }

    /**
     * Builds the DNS response model. alertFailureCount goes back out as triggerCount, and the host
     * and host group are returned only when set.
     */
    private DnsCheck mapDnsCheck(CheckDTO check) throws Exception {
        return new DnsCheck()
                .id(check.getId())
                .name(check.getName())
                .description(check.getDescription())
                .enabled(check.getEnabled())
                .checkType(DnsCheck.CheckTypeEnum.DNS)
                .checkFrequency(check.getCheckFrequency())
                .maintenanceOverride(check.getMaintenanceOverride())
                .hostname(check.getHostname())
                .expectedAddresses(check.getExpectedAddresses())
                .triggerCount(check.getAlertFailureCount())
                .resultRetentionDays(check.getResultRetentionDays())
                .checkHost(Objects.isNull(check.getCheckHost())? null : mapCheckHost(check.getCheckHost()))
                .hostGroup(Objects.isNull(check.getHostGroup()) ? null : mapHostGroup(check.getHostGroup()))
                .checkGroup(mapCheckGroup(check.getCheckGroup()));
    }
    /**
     * Builds the ping response. Both attributes are read by the names mapCheck(PingCheck) stored
     * them under, so a stored check missing either one fails here.
     */
    private PingCheck mapPingCheck(CheckDTO check) throws Exception {
        return new PingCheck()
                .id(check.getId())
                .name(check.getName())
                .description(check.getDescription())
                .enabled(check.getEnabled())
                .checkType(PingCheck.CheckTypeEnum.PING)
                .checkFrequency(check.getCheckFrequency())
                .maintenanceOverride(check.getMaintenanceOverride())
                .hostname(check.getHostname())
                .warningResponseTime(check.getCheckAttributeByName("warningResponseTime").getIntegerValue())
                .timeout(check.getCheckAttributeByName("timeout").getIntegerValue())
                .triggerCount(check.getAlertFailureCount())
                .resultRetentionDays(check.getResultRetentionDays())
                .checkHost(Objects.isNull(check.getCheckHost())? null : mapCheckHost(check.getCheckHost()))
                .hostGroup(Objects.isNull(check.getHostGroup()) ? null : mapHostGroup(check.getHostGroup()))
                .checkGroup(mapCheckGroup(check.getCheckGroup()));
    }
    /**
     * Builds the socket response, reading the port from the tcpPort attribute.
     */
    private SocketCheck mapSocketCheck(CheckDTO check) throws Exception {
        return new SocketCheck()
                .id(check.getId())
                .name(check.getName())
                .description(check.getDescription())
                .enabled(check.getEnabled())
                .checkType(SocketCheck.CheckTypeEnum.SOCKET)
                .checkFrequency(check.getCheckFrequency())
                .maintenanceOverride(check.getMaintenanceOverride())
                .hostname(check.getHostname())
                .port(check.getCheckAttributeByName("tcpPort").getIntegerValue())
                .triggerCount(check.getAlertFailureCount())
                .resultRetentionDays(check.getResultRetentionDays())
                .checkHost(Objects.isNull(check.getCheckHost())? null : mapCheckHost(check.getCheckHost()))
                .hostGroup(Objects.isNull(check.getHostGroup()) ? null : mapHostGroup(check.getHostGroup()))
                .checkGroup(mapCheckGroup(check.getCheckGroup()));
    }
    /**
     * Builds the URL response. Headers and check strings are copied from the DTO, the proxy is
     * looked up again when a proxyHostId attribute exists, and the attributes are read back by
     * their stored names. requestBody is optional and comes back null when it was never stored.
     */
    private UrlCheck mapUrlCheck(CheckDTO check) throws Exception {
        List<UrlCheckRequestHeadersInner> headers = new ArrayList<>(check.getRequestHeaders().size());
        List<CheckString> checkStrings = new ArrayList<>(check.getCheckStrings().size());
        ProxyHostDTO proxy = null;

        check.getRequestHeaders().forEach(header -> headers.add(new UrlCheckRequestHeadersInner().name(header.getName()).value(header.getValue())));
        // Check string comparators go across by enum name into CommonComparator.
        check.getCheckStrings().forEach(checkString -> checkStrings.add(new CheckString()
                .string(checkString.getString())
                .comparator(CommonComparator.fromValue(checkString.getComparator().name()))));

        // The proxy is resolved through proxyDao only when the attribute is present. Otherwise
        // proxy stays null and mapProxyHost returns null.
        if (check.containsAttributeName("proxyHostId")) {
            proxy = proxyDao.getProxyHostById(check.getCheckAttributeByName("proxyHostId").getIntegerValue());
        }
        return new UrlCheck()
                .id(check.getId())
                .name(check.getName())
                .description(check.getDescription())
                .enabled(check.getEnabled())
                .checkType(UrlCheck.CheckTypeEnum.URL)
                .checkFrequency(check.getCheckFrequency())
                .maintenanceOverride(check.getMaintenanceOverride())
                .url(check.getCheckAttributeByName("checkUrl").getStringValue())
                .triggerCount(check.getAlertFailureCount())
                .resultRetentionDays(check.getResultRetentionDays())
                .requestMethod(UrlCheck.RequestMethodEnum.fromValue(check.getCheckAttributeByName("requestMethod").getStringValue()))
                .expectedResponseCode(check.getCheckAttributeByName("expectedResponseCode").getIntegerValue())
                .warningResponseTime(check.getCheckAttributeByName("warningResponseTime").getIntegerValue())
                .alertResponseTime(check.getCheckAttributeByName("alertResponseTime").getIntegerValue())
                .timeout(check.getCheckAttributeByName("timeout").getIntegerValue())
                .allowRedirects(check.getCheckAttributeByName("allowRedirects").getBooleanValue())
                .requestBody(Objects.isNull(check.getCheckAttributeByName("requestBody")) ? null : check.getCheckAttributeByName("requestBody").getStringValue())
                .requestHeaders(headers)
                .responseCheckStrings(checkStrings)
                .checkHost(Objects.isNull(check.getCheckHost())? null : mapCheckHost(check.getCheckHost()))
                .hostGroup(Objects.isNull(check.getHostGroup()) ? null : mapHostGroup(check.getHostGroup()))
                .checkGroup(mapCheckGroup(check.getCheckGroup()))
                .proxyHost(mapProxyHost(proxy));
    }
    /**
     * Builds the certificate response from its five attributes. Each is read by the name
     * mapCheck(CertificateCheck) stored it under.
     */
    private CertificateCheck mapCertificateCheck(CheckDTO check) throws Exception {
        return new CertificateCheck()
                .id(check.getId())
                .name(check.getName())
                .description(check.getDescription())
                .enabled(check.getEnabled())
                .checkType(CertificateCheck.CheckTypeEnum.TLS_CERTIFICATE)
                .checkFrequency(check.getCheckFrequency())
                .maintenanceOverride(check.getMaintenanceOverride())
                .url(check.getCheckAttributeByName("checkUrl").getStringValue())
                .triggerCount(check.getAlertFailureCount())
                .resultRetentionDays(check.getResultRetentionDays())
                .warningDaysRemaining(check.getCheckAttributeByName("certificateWarningDays").getIntegerValue())
                .alertDaysRemaining(check.getCheckAttributeByName("certificateAlertDays").getIntegerValue())
                .checkDatesOnly(check.getCheckAttributeByName("certificateDateOnly").getBooleanValue())
                .checkFullChain(check.getCheckAttributeByName("fullChainValidation").getBooleanValue())
                .checkHost(Objects.isNull(check.getCheckHost())? null : mapCheckHost(check.getCheckHost()))
                .hostGroup(Objects.isNull(check.getHostGroup()) ? null : mapHostGroup(check.getHostGroup()))
                .checkGroup(mapCheckGroup(check.getCheckGroup()));
    }
    /**
     * Builds the Android journey response. The APK content is never returned; its stored checksum
     * is returned in its place. Overrides that were never stored come back null through the
     * by-name-or-default lookup.
     */
    private AndroidJourneyCheck mapAndroidJourneyCheck(CheckDTO check) throws Exception {
        List<AndroidJourneyStep> steps = new ArrayList<>(check.getAndroidJourneySteps().size());

        check.getAndroidJourneySteps().forEach(step -> steps.add(mapAndroidJourneyStep(step)));

        return new AndroidJourneyCheck()
                .id(check.getId())
                .name(check.getName())
                .description(check.getDescription())
                .enabled(check.getEnabled())
                .checkType(AndroidJourneyCheck.CheckTypeEnum.ANDROID_JOURNEY)
                .checkFrequency(check.getCheckFrequency())
                .maintenanceOverride(check.getMaintenanceOverride())
                .triggerCount(check.getAlertFailureCount())
                .resultRetentionDays(check.getResultRetentionDays())
                .checkHost(Objects.isNull(check.getCheckHost())? null : mapCheckHost(check.getCheckHost()))
                .hostGroup(Objects.isNull(check.getHostGroup()) ? null : mapHostGroup(check.getHostGroup()))
                .checkGroup(mapCheckGroup(check.getCheckGroup()))
                .apk(null)
                .apkChecksum(check.getCheckAttributeByNameOrDefault("apkChecksum", null, ConfigurationValueType.STRING).getStringValue())
                .overridePackageName(check.getCheckAttributeByNameOrDefault("overrideApkPackage", null, ConfigurationValueType.STRING).getStringValue())
                .overrideMainActivity(check.getCheckAttributeByNameOrDefault("overrideApkMainActivity", null, ConfigurationValueType.STRING).getStringValue())
                .screenOrientation(Objects.isNull(check.getCheckAttributeByName("initialScreenOrientation")) ? null :
                        ScreenOrientation.fromValue(check.getCheckAttributeByName("initialScreenOrientation").getStringValue()))
                .steps(steps);
    }
    /**
     * Maps a stored Android step back to the model. A step linked to a shared step is reported as
     * COMMON with that step's id; any other step is CUSTOM with a null commonId.
     */
    private AndroidJourneyStep mapAndroidJourneyStep(AndroidJourneyStepDTO step) {
        List<AndroidJourneyStepCheck> stepChecks = new ArrayList<>(step.getStepChecks().size());
        List<AndroidJourneyStepInteraction> interactions = new ArrayList<>(step.getInteractions().size());

        step.getStepChecks().forEach(check -> stepChecks.add(mapAndroidJourneyStepCheck(check)));
        step.getInteractions().forEach(interaction -> interactions.add(mapAndroidJourneyInteraction(interaction)));

        return new AndroidJourneyStep()
                .id(step.getId())
                .sequence(step.getStep())
                .type(step.isCommonStep() ? AndroidJourneyStep.TypeEnum.COMMON : AndroidJourneyStep.TypeEnum.CUSTOM)
                .name(step.getName())
                .commonId(step.isCommonStep() ? step.getCommonStep().getId() : null)
                .waitTime(step.getWaitTime())
                .stepChecks(stepChecks)
                .stepInteractions(interactions);
    }
    /**
     * Maps a stored Android step check by type. The element and text payloads come from the
     * expected page object.
     */
    private AndroidJourneyStepCheck mapAndroidJourneyStepCheck(AndroidStepCheckDTO check) {
        AndroidJourneyStepCheck stepCheck = new AndroidJourneyStepCheck()
                .id(check.getId())
                .description(check.getDescription())
                .warningOnly(check.getWarningOnly());

        switch (check.getType()) {
            case CHECK_FOR_ELEMENT:
                stepCheck.setType(AndroidJourneyStepCheck.TypeEnum.CHECK_FOR_ELEMENT);
                stepCheck.setCheckForElement(mapStepCheckForElement(check));
                break;
            case CHECK_FOR_TEXT:
                stepCheck.setType(AndroidJourneyStepCheck.TypeEnum.CHECK_FOR_TEXT);
                stepCheck.setCheckForText(mapStepCheckForText(check));
                break;
        }

        return stepCheck;
    }
    /**
     * Builds the text payload from the expected object. The state is converted by enum name.
     */
    private AndroidStepCheckForText mapStepCheckForText(AndroidStepCheckDTO check) {
        return new AndroidStepCheckForText()
                .id(check.getExpectedPageObject().getId())
                .textToFind(check.getExpectedPageObject().getSearchString())
                .state(AndroidStepCheckForText.StateEnum.fromValue(check.getExpectedPageObject().getState().name()));
    }
    /**
     * Builds the element payload: locators, component type, state and attribute pair.
     */
    private AndroidStepCheckForElement mapStepCheckForElement(AndroidStepCheckDTO check) {
        return new AndroidStepCheckForElement()
                .id(check.getExpectedPageObject().getId())
                .xpath(check.getExpectedPageObject().getXpath())
                .componentId(check.getExpectedPageObject().getComponentId())
                .componentType(check.getExpectedPageObject().getComponentType())
                .state(AndroidStepCheckForElement.StateEnum.fromValue(check.getExpectedPageObject().getState().name()))
                .attributeName(check.getExpectedPageObject().getAttributeName())
                .attributeValue(check.getExpectedPageObject().getAttributeValue());
    }
    /**
     * Maps a stored Android interaction back to the model, renaming domain action names to model
     * names: TEXT_INPUT becomes INPUT_TEXT, ROTATE becomes ROTATE_DISPLAY, and SAVE_PAGE_SOURCE
     * becomes SAVE_SCREEN_SOURCE. The password itself is not copied out; only its locator is
     * returned. SAVE_PAGE_SOURCE, SCREENSHOT and SCROLL_TO_ELEMENT carry no payload.
     */
    private AndroidJourneyStepInteraction mapAndroidJourneyInteraction(AndroidStepInteractionDTO interaction) {
        AndroidJourneyStepInteraction stepInteraction = new AndroidJourneyStepInteraction()
                .id(interaction.getId())
                .sequence(interaction.getSequence())
                .description(interaction.getDescription())
                .alwaysRequired(interaction.getAlwaysRequired());

        switch (interaction.getAction()) {
            case CLICK:
                stepInteraction.setAction(AndroidJourneyStepInteraction.ActionEnum.CLICK);
                stepInteraction.setAndroidClickAction(new AndroidClickAction()
                        .componentId(interaction.getInteractionObject().getComponentId())
                        .xpath(interaction.getInteractionObject().getXpath())
                        .searchText(interaction.getInteractionObject().getSearchString()));
                break;
            case PASSWORD_INPUT:
                stepInteraction.setAction(AndroidJourneyStepInteraction.ActionEnum.INPUT_PASSWORD);
                stepInteraction.setAndroidInputPasswordAction(new AndroidInputPasswordAction()
                        .componentId(interaction.getInteractionObject().getComponentId())
                        .xpath(interaction.getInteractionObject().getXpath()));
                break;
            case ROTATE:
                stepInteraction.setAction(AndroidJourneyStepInteraction.ActionEnum.ROTATE_DISPLAY);
                stepInteraction.setAndroidRotateDisplayAction(new AndroidRotateDisplayAction()
                        .orientation(ScreenOrientation.fromValue(interaction.getScreenRotation().name())));
                break;
            case SAVE_PAGE_SOURCE:
                stepInteraction.setAction(AndroidJourneyStepInteraction.ActionEnum.SAVE_SCREEN_SOURCE);
                break;
            case SCREENSHOT:
                stepInteraction.setAction(AndroidJourneyStepInteraction.ActionEnum.SCREENSHOT);
                break;
            case SCROLL_TO_ELEMENT:
                stepInteraction.setAction(AndroidJourneyStepInteraction.ActionEnum.SCROLL_TO_ELEMENT);
                break;
            case SELECT_SPINNER_VALUE:
                stepInteraction.setAction(AndroidJourneyStepInteraction.ActionEnum.SELECT_SPINNER_OPTION);
                stepInteraction.setAndroidSelectSpinnerOptionAction(new AndroidSelectSpinnerOptionAction()
                        .componentId(interaction.getInteractionObject().getComponentId())
                        .xpath(interaction.getInteractionObject().getXpath())
                        .searchText(interaction.getInteractionObject().getSearchString())
                        .optionListPosition(interaction.getSpinnerOptionIndex())
                        .optionListText(interaction.getSpinnerOptionText()));
                break;
            case SWIPE:
                stepInteraction.setAction(AndroidJourneyStepInteraction.ActionEnum.SWIPE);
                stepInteraction.setAndroidSwipeAction(new AndroidSwipeAction()
                        .componentId(interaction.getInteractionObject().getComponentId())
                        .xpath(interaction.getInteractionObject().getXpath())
                        .swipeStartCoordinates(interaction.getSwipeStartLocation())
                        .swipeDirection(AndroidSwipeAction.SwipeDirectionEnum.valueOf(interaction.getSwipeDirection().name()))
                        .swipeLength(interaction.getSwipeLength()));
                break;
            case TEXT_INPUT:
                stepInteraction.setAction(AndroidJourneyStepInteraction.ActionEnum.INPUT_TEXT);
                stepInteraction.setAndroidInputTextAction(new AndroidInputTextAction()
                        .componentId(interaction.getInteractionObject().getComponentId())
                        .xpath(interaction.getInteractionObject().getXpath())
                        .inputText(interaction.getInputText()));
                break;
            case WAIT:
                stepInteraction.setAction(AndroidJourneyStepInteraction.ActionEnum.WAIT);
                // The stored long wait time is narrowed back to int for the model.
                stepInteraction.setAndroidWaitAction(new AndroidWaitAction()
                        .waitTime(interaction.getWaitTime().intValue()));
                break;
        }

        return stepInteraction;
    }

    /**
     * Builds the web journey response. Domains and steps must already be loaded on the DTO,
     * because their sizes are read right away. Window and start URL attributes come back null when
     * missing, and the proxy is looked up by id when one was stored.
     */
    private WebJourneyCheck mapWebJourneyCheck(CheckDTO check) throws Exception {
        List<MonitorDomains> monitorDomains = new ArrayList<>(check.getDomainsToMonitor().size());
        List<WebJourneyStep> steps = new ArrayList<>(check.getWebJourneySteps().size());

        ProxyHostDTO proxy = null;

        check.getDomainsToMonitor().forEach(monitorDomain -> monitorDomains.add(mapMonitorDomain(monitorDomain)));
        check.getWebJourneySteps().forEach(step -> steps.add(mapWebJourneyStep(step)));
        if (check.containsAttributeName("proxyHostId")) {
            proxy = proxyDao.getProxyHostById(check.getCheckAttributeByName("proxyHostId").getIntegerValue());
        }

        return new WebJourneyCheck()
                .id(check.getId())
                .name(check.getName())
                .description(check.getDescription())
                .enabled(check.getEnabled())
                .checkType(WebJourneyCheck.CheckTypeEnum.WEB_JOURNEY)
                .checkFrequency(check.getCheckFrequency())
                .maintenanceOverride(check.getMaintenanceOverride())
                .triggerCount(check.getAlertFailureCount())
                .resultRetentionDays(check.getResultRetentionDays())
                .checkHost(Objects.isNull(check.getCheckHost())? null : mapCheckHost(check.getCheckHost()))
                .hostGroup(Objects.isNull(check.getHostGroup()) ? null : mapHostGroup(check.getHostGroup()))
                .checkGroup(mapCheckGroup(check.getCheckGroup()))
                .startUrl(Objects.isNull(check.getCheckAttributeByName("startUrl")) ? null : check.getCheckAttributeByName("startUrl").getStringValue())
                .windowHeight(Objects.isNull(check.getCheckAttributeByName("windowHeight")) ? null : check.getCheckAttributeByName("windowHeight").getIntegerValue())
                .windowWidth(Objects.isNull(check.getCheckAttributeByName("windowWidth")) ? null : check.getCheckAttributeByName("windowWidth").getIntegerValue())
                .monitorDomains(monitorDomains)
                .maximumConsoleLogAlertLevel(mapMaximumConsoleLogAlertLevel(check))
                .proxyHost(mapProxyHost(proxy))
                .steps(steps);
    }
    private MonitorDomains mapMonitorDomain(MonitorDomainDTO monitorDomain) {
        return new MonitorDomains()
                .domain(monitorDomain.getDomain())
                .includeSubDomains(monitorDomain.getCheckSubDomains());
    }
    /**
     * Reverses the console level encoding: 0 is NO_ALERT, 1 is WARNING, 2 is FAILED. A missing
     * attribute, or a value outside 0 to 2, gives null.
     */
    private WebJourneyCheck.MaximumConsoleLogAlertLevelEnum mapMaximumConsoleLogAlertLevel(CheckDTO check) {
        CheckAttributeDTO attribute = check.getCheckAttributeByName("maxConsoleFailureLevel");
        if (Objects.nonNull(attribute)) {
            switch (attribute.getIntegerValue()) {
                case 0: return WebJourneyCheck.MaximumConsoleLogAlertLevelEnum.NO_ALERT;
                case 1: return WebJourneyCheck.MaximumConsoleLogAlertLevelEnum.WARNING;
                case 2: return WebJourneyCheck.MaximumConsoleLogAlertLevelEnum.FAILED;
            }
        }
        return null;
    }
    /**
     * Maps a stored web step back to the model. Page load times are narrowed to int, and a step
     * linked to a shared step is reported as COMMON with that step's id.
     */
    private WebJourneyStep mapWebJourneyStep(WebJourneyStepDTO step) {
        List<WebJourneyPageCheck> pageChecks = new ArrayList<>(step.getPageChecks().size());
        List<WebJourneyAlertSuppression> suppressions = new ArrayList<>(step.getSuppressions().size());
        List<WebJourneyAction> actions = new ArrayList<>(step.getWebPageInteractions().size());

        step.getPageChecks().forEach(check -> pageChecks.add(mapWebJourneyPageCheck(check)));
        step.getSuppressions().forEach(suppression -> suppressions.add(mapWebJourneyAlertSuppression(suppression)));
        step.getWebPageInteractions().forEach(interaction -> actions.add(mapWebJourneyAction(interaction)));

        return new WebJourneyStep()
                .id(step.getId())
                .sequence(step.getStep())
                .type(step.isCommonStep() ? WebJourneyStep.TypeEnum.COMMON : WebJourneyStep.TypeEnum.CUSTOM)
                .name(step.getName())
                .commonId(step.isCommonStep() ? step.getCommonStep().getId() : null)
                .waitTime(step.getWaitTime())
                .warningPageLoadTime(step.getWarningPageLoadTime().intValue())
                .alertPageLoadTime(step.getAlertPageLoadTime().intValue())
                .pageChecks(pageChecks)
                .alertSuppressions(suppressions)
                .actions(actions);
    }

    /**
     * Maps a stored shared Android step with its checks and interactions, using the same helpers
     * as per-check steps.
     */
    private CommonAndroidJourneyStep mapAndroidJourneyCommonStep(AndroidJourneyStepDTO step) {
        List<AndroidJourneyStepCheck> checks = new ArrayList<>(step.getStepChecks().size());
        List<AndroidJourneyStepInteraction> interactions = new ArrayList<>(step.getInteractions().size());

        step.getStepChecks().forEach(check -> checks.add(mapAndroidJourneyStepCheck(check)));
        step.getInteractions().forEach(interaction -> interactions.add(mapAndroidJourneyInteraction(interaction)));

        return new CommonAndroidJourneyStep()
                .id(step.getId())
                .name(step.getName())
                .description(step.getDescription())
                .waitTime(step.getWaitTime())
                .stepChecks(checks)
                .stepInteractions(interactions);
    }

    /**
     * Maps a stored shared web step with its page checks, suppressions and actions. The load times
     * are narrowed to int.
     */
    private CommonWebJourneyStep mapWebJourneyCommonStep(WebJourneyStepDTO step) {
        List<WebJourneyPageCheck> pageChecks = new ArrayList<>(step.getPageChecks().size());
        List<WebJourneyAlertSuppression> suppressions = new ArrayList<>(step.getSuppressions().size());
        List<WebJourneyAction> actions = new ArrayList<>(step.getWebPageInteractions().size());

        step.getPageChecks().forEach(check -> pageChecks.add(mapWebJourneyPageCheck(check)));
        step.getSuppressions().forEach(suppression -> suppressions.add(mapWebJourneyAlertSuppression(suppression)));
        step.getWebPageInteractions().forEach(interaction -> actions.add(mapWebJourneyAction(interaction)));


        return new CommonWebJourneyStep()
                .id(step.getId())
                .name(step.getName())
                .description(step.getDescription())
                .waitTime(step.getWaitTime())
                .warningPageLoadTime(step.getWarningPageLoadTime().intValue())
                .alertPageLoadTime(step.getAlertPageLoadTime().intValue())
                .pageChecks(pageChecks)
                .alertSuppressions(suppressions)
                .actions(actions);
    }

    /**
     * Converts a stored page check back by type: TEXT_ON_PAGE becomes CHECK_FOR_TEXT,
     * OBJECT_ON_PAGE becomes CHECK_FOR_ELEMENT, CURRENT_URL becomes CHECK_CURRENT_URL,
     * NETWORK_CALL becomes CHECK_URL_RESPONSE, and CONSOLE_MESSAGE becomes CHECK_CONSOLE_LOG.
     */
    private WebJourneyPageCheck mapWebJourneyPageCheck(PageCheckDTO check) {
        WebJourneyPageCheck pageCheck = new WebJourneyPageCheck()
                .id(check.getId())
                .description(check.getDescription())
                .warningOnly(check.getWarningOnly());

        switch (check.getType()) {
            case TEXT_ON_PAGE:
                pageCheck.setType(WebJourneyPageCheck.TypeEnum.CHECK_FOR_TEXT);
                pageCheck.setPageCheckForText(mapPageCheckForText(check));
                break;
            case OBJECT_ON_PAGE:
                pageCheck.setType(WebJourneyPageCheck.TypeEnum.CHECK_FOR_ELEMENT);
                pageCheck.setPageCheckForElement(mapPageCheckForElement(check));
                break;
            case CURRENT_URL:
                pageCheck.setType(WebJourneyPageCheck.TypeEnum.CHECK_CURRENT_URL);
                pageCheck.setPageCheckCurrentURL(mapPageCheckCurrentUrl(check));
                break;
            case NETWORK_CALL:
                pageCheck.setType(WebJourneyPageCheck.TypeEnum.CHECK_URL_RESPONSE);
                pageCheck.pageCheckURLResponse(mapPageCheckUrlResponse(check));
                break;
            case CONSOLE_MESSAGE:
                pageCheck.setType(WebJourneyPageCheck.TypeEnum.CHECK_CONSOLE_LOG);
                pageCheck.setPageCheckConsoleLog(mapPageCheckConsoleLog(check));
                break;
        }

        return pageCheck;
    }
    /**
     * Returns null when the stored check has no expected object. The other payload mappers below
     * have no such guard.
     */
    private PageCheckForText mapPageCheckForText(PageCheckDTO check) {
        if (Objects.isNull(check.getExpectedPageObject())) {
            return null;
        }
        return new PageCheckForText()
                .id(check.getExpectedPageObject().getId())
                .textToFind(check.getExpectedPageObject().getSearchString())
                .elementType(check.getExpectedPageObject().getElementType())
                .state(PageCheckForText.StateEnum.fromValue(check.getExpectedPageObject().getState().name()));
    }
    private PageCheckForElement mapPageCheckForElement(PageCheckDTO check) {
        return new PageCheckForElement()
                .id(check.getExpectedPageObject().getId())
                .elementId(check.getExpectedPageObject().getElementId())
                .elementName(check.getExpectedPageObject().getElementName())
                .state(PageCheckForElement.StateEnum.fromValue(check.getExpectedPageObject().getState().name()))
                .attributeName(check.getExpectedPageObject().getAttributeName())
                .attributeValue(check.getExpectedPageObject().getAttributeValue())
                .elementContent(check.getExpectedPageObject().getContent());
    }
    private PageCheckCurrentURL mapPageCheckCurrentUrl(PageCheckDTO check) {
        return new PageCheckCurrentURL()
                .id(check.getExpectedPageObject().getId())
                .url(check.getExpectedPageObject().getUrl())
                .comparison(CommonComparator.fromValue(check.getExpectedPageObject().getComparator().name()));
    }
    /**
     * Builds the URL response payload from the network request. Unset any-response flags come back
     * as false.
     */
    private PageCheckURLResponse mapPageCheckUrlResponse(PageCheckDTO check) {
        return new PageCheckURLResponse()
                .id(check.getNetworkRequest().getId())
                .url(check.getNetworkRequest().getUrl())
                .comparison(CommonComparator.fromValue(check.getNetworkRequest().getComparator().name()))
                .warningResponseTime(check.getNetworkRequest().getWarningResponseTime())
                .alertResponseTime(check.getNetworkRequest().getAlertResponseTime())
                .responseCode(check.getNetworkRequest().getExpectedResponseCode())
                .anyInfoResponseCode(falseIfNull(check.getNetworkRequest().getAnyInfoResponse()))
                .anySuccessResponseCode(falseIfNull(check.getNetworkRequest().getAnySuccessResponse()))
                .anyRedirectResponseCode(falseIfNull(check.getNetworkRequest().getAnyRedirectResponse()))
                .anyClientErrorResponseCode(falseIfNull(check.getNetworkRequest().getAnyClientError()))
                .anyServerErrorResponseCode(falseIfNull(check.getNetworkRequest().getAnyServerError()));
    }
    private PageCheckConsoleLog mapPageCheckConsoleLog(PageCheckDTO check) {
        return new PageCheckConsoleLog()
                .id(check.getConsoleMessage().getId())
                .logLevel(mapLogLevel(check.getConsoleMessage().getLogLevel()))
                .message(check.getConsoleMessage().getMessage());
    }

    /**
     * Converts a stored suppression back to the model. Network and console types each build their
     * own payload, using PositiveComparator for the comparison; any other type gives null.
     */
    private WebJourneyAlertSuppression mapWebJourneyAlertSuppression(PageCheckSuppressionDTO suppression) {
        switch (suppression.getType()) {
            case NETWORK_CALL:
                return new WebJourneyAlertSuppression()
                        .id(suppression.getId())
                        .description(suppression.getDescription())
                        .networkSuppression(new NetworkAlertSuppression()
                                .id(suppression.getNetworkRequest().getId())
                                .url(suppression.getNetworkRequest().getUrl())
                                .comparison(PositiveComparator.fromValue(suppression.getNetworkRequest().getComparator().name()))
                                .responseCode(suppression.getNetworkRequest().getExpectedResponseCode())
                                .anyClientError(suppression.getNetworkRequest().getAnyClientError())
                                .anyServerError(suppression.getNetworkRequest().getAnyServerError()));
            case CONSOLE_MESSAGE:
                return new WebJourneyAlertSuppression()
                        .id(suppression.getId())
                        .description(suppression.getDescription())
                        .consoleSuppression(new ConsoleAlertSuppression()
                                .id(suppression.getConsoleMessage().getId())
                                .logLevel(mapLogLevel(suppression.getConsoleMessage().getLogLevel()))
                                .message(suppression.getConsoleMessage().getMessage())
                                .comparison(PositiveComparator.fromValue(suppression.getConsoleMessage().getComparator().name())));
        }

        return null;
    }

    /**
     * Maps a stored page interaction back to a model action. The domain names
     * CHANGE_WINDOW_BY_INDEX, CHANGE_FRAME_BY_INDEX, CHANGE_FRAME_BY_XPATH and SCREENSHOT become
     * CHANGE_WINDOW_BY_ORDER, CHANGE_IFRAME_BY_ORDER, CHANGE_IFRAME_BY_XPATH and TAKE_SCREENSHOT.
     * The password input returns only its locator.
     */
    private WebJourneyAction mapWebJourneyAction(WebPageInteractionDTO interaction) {
        WebJourneyAction action = new WebJourneyAction()
                .id(interaction.getId())
                .sequence(interaction.getSequence())
                .description(interaction.getDescription())
                .alwaysRequired(interaction.getAlwaysRequired());

        switch (interaction.getAction()) {
            case CLICK:
                action.setType(WebJourneyAction.TypeEnum.CLICK);
                action.setWebJourneyClickAction(new WebJourneyClickAction()
                                        .xpath(interaction.getInteractionObject().getXpath())
                                        .searchText(interaction.getInteractionObject().getSearchString())
                                        .elementType(interaction.getInteractionObject().getElementType()));
                break;
            case DOUBLE_CLICK:
                action.setType(WebJourneyAction.TypeEnum.DOUBLE_CLICK);
                action.setWebJourneyDoubleClickAction(new WebJourneyDoubleClickAction()
                        .xpath(interaction.getInteractionObject().getXpath())
                        .searchText(interaction.getInteractionObject().getSearchString())
                        .elementType(interaction.getInteractionObject().getElementType()));
                break;
            case RIGHT_CLICK:
                action.setType(WebJourneyAction.TypeEnum.RIGHT_CLICK);
                action.setWebJourneyRightClickAction(new WebJourneyRightClickAction()
                        .xpath(interaction.getInteractionObject().getXpath())
                        .searchText(interaction.getInteractionObject().getSearchString())
                        .elementType(interaction.getInteractionObject().getElementType()));
                break;
            case TEXT_INPUT:
                action.setType(WebJourneyAction.TypeEnum.TEXT_INPUT);
                action.setWebJourneyTextInputAction(new WebJourneyTextInputAction()
                        .xpath(interaction.getInteractionObject().getXpath())
                        .elementId(interaction.getInteractionObject().getElementId())
                        .elementName(interaction.getInteractionObject().getElementName())
                        .inputText(interaction.getInputText()));
                break;
            case PASSWORD_INPUT:
                action.setType(WebJourneyAction.TypeEnum.PASSWORD_INPUT);
                action.setWebJourneyPasswordInputAction(new WebJourneyPasswordInputAction()
                        .xpath(interaction.getInteractionObject().getXpath())
                        .elementId(interaction.getInteractionObject().getElementId())
                        .elementName(interaction.getInteractionObject().getElementName()));
                break;
            case CHANGE_WINDOW_BY_INDEX:
                action.setType(WebJourneyAction.TypeEnum.CHANGE_WINDOW_BY_ORDER);
                action.setWebJourneyChangeWindowByOrder(new WebJourneyChangeWindowByOrder()
                        .windowId(interaction.getWindowId()));
                break;
            case CHANGE_WINDOW_BY_TITLE:
                action.setType(WebJourneyAction.TypeEnum.CHANGE_WINDOW_BY_TITLE);
                action.setWebJourneyChangeWindowByTitle(new WebJourneyChangeWindowByTitle()
                        .title(interaction.getWindowTitle()));
                break;
            case NAVIGATE_URL:
                action.setType(WebJourneyAction.TypeEnum.NAVIGATE_URL);
                action.setWebJourneyNavigateToUrl(new WebJourneyNavigateToUrl()
                        .url(interaction.getUrl()));
                break;
            case WAIT:
                action.setType(WebJourneyAction.TypeEnum.WAIT);
                action.setWebJourneyWait(new WebJourneyWait()
                        .waitTime(interaction.getWaitTime().intValue()));
                break;
            case CHANGE_FRAME_BY_INDEX:
                action.setType(WebJourneyAction.TypeEnum.CHANGE_IFRAME_BY_ORDER);
                action.setWebJourneySelectIframeByOrder(new WebJourneySelectIframeByOrder()
                        .iframeId(interaction.getIframeId()));
                break;
            case CHANGE_FRAME_BY_XPATH:
                action.setType(WebJourneyAction.TypeEnum.CHANGE_IFRAME_BY_XPATH);
                action.setWebJourneySelectIframeByXpath(new WebJourneySelectIframeByXpath()
                        .xpath(interaction.getIframeXpath()));
                break;
            case SCROLL_TO_ELEMENT:
                action.setType(WebJourneyAction.TypeEnum.SCROLL_TO_ELEMENT);
                action.setWebJourneyScrollToElement(new WebJourneyScrollToElement()
                        .xpath(interaction.getInteractionObject().getXpath())
                        .searchText(interaction.getInteractionObject().getSearchString())
                        .elementType(interaction.getInteractionObject().getElementType()));
                break;
            // These four action types have no payload; only the type is set.
            case REFRESH_PAGE:
                action.setType(WebJourneyAction.TypeEnum.REFRESH_PAGE);
                break;
            case CLOSE_WINDOW:
                action.setType(WebJourneyAction.TypeEnum.CLOSE_WINDOW);
                break;
            case SCREENSHOT:
                action.setType(WebJourneyAction.TypeEnum.TAKE_SCREENSHOT);
                break;
            case SAVE_DOM:
                action.setType(WebJourneyAction.TypeEnum.SAVE_DOM);
                break;
            case SELECT_OPTION:
                action.setType(WebJourneyAction.TypeEnum.SELECT_OPTION);
                action.setWebJourneySelectOption(new WebJourneySelectOption()
                        .elementId(interaction.getInteractionObject().getElementId())
                        .xpath(interaction.getInteractionObject().getXpath())
                        .optionIndex(interaction.getSelectOptionIndex())
                        .optionName(interaction.getSelectOptionName())
                        .optionValue(interaction.getSelectOptionValue()));
                break;
            case RUN_JAVASCRIPT:
                action.setType(WebJourneyAction.TypeEnum.RUN_JAVASCRIPT);
                action.setJavascript(new WebJourneyJavascript()
                        .javascript(interaction.getJavascript()));
                break;
        }

        return action;
    }

    /**
     * Converts request check strings to DTOs, with comparators matched by enum name. A null list
     * gives an empty one, so the DAO gets a list in every case.
     */
    private List<CheckStringDTO> mapCheckStrings(List<CheckString> checkStrings) {
        if (Objects.isNull(checkStrings)) {
            return new ArrayList<>(0);
        }
        List<CheckStringDTO> response = new ArrayList<>(checkStrings.size());

        checkStrings.forEach(checkString -> response.add(CheckStringDTO.builder()
                        .string(checkString.getString())
                        .comparator(Comparator.valueOf(checkString.getComparator().name()))
                        .build()));

        return response;
    }

    /**
     * Maps a stored host. A null host gives null, which lets summary mapping pass through checks
     * that use a host group.
     */
    private CheckHost mapCheckHost(CheckHostDTO host) {
        if (Objects.isNull(host)) {
            return null;
        }

        return new CheckHost()
                .id(host.getId())
                .description(host.getDescription())
                .hostname(host.getHostname())
                .enabled(host.getEnabled())
                .type(mapHostType(host.getHostType()));
    }

    /**
     * Maps a host group, returning null when the check has none.
     */
    private HostGroup mapHostGroup(CheckHostGroupDTO hostGroup) {
        if (Objects.isNull(hostGroup)) {
            return null;
        }

        return new HostGroup()
                .id(hostGroup.getId())
                .name(hostGroup.getName())
                .description(hostGroup.getDescription())
                .enabled(hostGroup.getEnabled());
    }

    /**
     * Converts the host type by matching enum name. A domain value with no model counterpart
     * throws IllegalArgumentException.
     */
    private CheckHost.TypeEnum mapHostType(HostType type) {
        return CheckHost.TypeEnum.valueOf(type.name());
    }

    /**
     * Maps the check group, or null when none is set.
     */
    private CheckGroup mapCheckGroup(CheckGroupDTO group) {
        if (Objects.isNull(group)) {
            return null;
        }
        return new CheckGroup()
                .id(group.getId())
                .name(group.getName())
                .description(group.getDescription());
    }

    /**
     * Maps a proxy, or null when none was found or none is configured.
     */
    private ProxyHost mapProxyHost(ProxyHostDTO proxy) {
        if (Objects.isNull(proxy)) {
            return null;
        }
        return new ProxyHost()
                .id(proxy.getId())
                .name(proxy.getName())
                .description(proxy.getDescription())
                .hostname(proxy.getHostname());
    }

    /**
     * Converts a model log level to the domain one: NORMAL becomes INFO, WARNING stays WARNING,
     * ERROR becomes SEVERE, ANY stays ANY. Any other value gives null.
     */
    private LogLevel mapLogLevel(com.renmerix.EndPointMonitor.external.models.LogLevel logLevel) {
        switch (logLevel) {
            case NORMAL: return LogLevel.INFO;
            case WARNING: return LogLevel.WARNING;
            case ERROR: return LogLevel.SEVERE;
            case ANY: return LogLevel.ANY;
        }
        return null;
    }

    /**
     * The inverse of the mapping above: SEVERE becomes ERROR, INFO becomes NORMAL, and WARNING and
     * ANY keep their names.
     */
    private com.renmerix.EndPointMonitor.external.models.LogLevel mapLogLevel(LogLevel logLevel) {
        switch (logLevel) {
            case SEVERE: return com.renmerix.EndPointMonitor.external.models.LogLevel.ERROR;
            case WARNING: return com.renmerix.EndPointMonitor.external.models.LogLevel.WARNING;
            case INFO: return com.renmerix.EndPointMonitor.external.models.LogLevel.NORMAL;
            case ANY: return com.renmerix.EndPointMonitor.external.models.LogLevel.ANY;
        }
        return null;
    }

    /**
     * Four web action types have different names on each side and are mapped explicitly. The rest
     * go across by identical name, so a model type with no same-named domain value throws
     * IllegalArgumentException.
     */
    private WebPageInteraction mapInteractionType(WebJourneyAction.TypeEnum type) {
        switch (type) {
            case CHANGE_WINDOW_BY_ORDER: return WebPageInteraction.CHANGE_WINDOW_BY_INDEX;
            case CHANGE_IFRAME_BY_ORDER: return WebPageInteraction.CHANGE_FRAME_BY_INDEX;
            case CHANGE_IFRAME_BY_XPATH: return WebPageInteraction.CHANGE_FRAME_BY_XPATH;
            case TAKE_SCREENSHOT: return WebPageInteraction.SCREENSHOT;
            default: return WebPageInteraction.valueOf(type.name());
        }
    }

    /**
     * Android action names that differ between the model and the domain are mapped explicitly.
     * CLICK, SWIPE, WAIT and any other shared name go across by name.
     */
    private AndroidStepInteraction mapInteractionType(AndroidJourneyStepInteraction.ActionEnum action) {
        switch (action) {
            case CLICK: return AndroidStepInteraction.CLICK;
            case INPUT_TEXT: return AndroidStepInteraction.TEXT_INPUT;
            case INPUT_PASSWORD: return AndroidStepInteraction.PASSWORD_INPUT;
            case ROTATE_DISPLAY: return AndroidStepInteraction.ROTATE;
            case SELECT_SPINNER_OPTION: return AndroidStepInteraction.SELECT_SPINNER_VALUE;
            case SAVE_SCREEN_SOURCE: return AndroidStepInteraction.SAVE_PAGE_SOURCE;
            default: return AndroidStepInteraction.valueOf(action.name());
        }
    }

    /**
     * Turns a null Boolean into false, so the optional response flags are stored and returned as
     * definite values.
     */
    private Boolean falseIfNull(Boolean bool) {
        if (Objects.isNull(bool)) {
            return false;
        } else {
            return bool;
        }
    }

    /**
     * Writes the base64 APK from the request to <apk directory>/<check id>.apk, replacing any
     * existing file. The check id must already be set, which is why both callers run this after
     * the check row exists.
     */
    private void saveApk(String apk, CheckDTO check) throws IOException {
        File apkFile = new File(String.format("%s/%s.apk", ApplicationConfiguration.getApkDirectory(), check.getId()));
        Base64 base64 = new Base64();

        // ISO-8859-1 maps each byte from 0 to 255 to exactly one char and back, so decoding to a
        // String and writing it with the same charset puts the decoded bytes on disk unchanged.
        String decoded = new String(base64.decode(apk.getBytes()), StandardCharsets.ISO_8859_1);
        BufferedWriter fileWriter = new BufferedWriter(new FileWriter(apkFile, StandardCharsets.ISO_8859_1));
        fileWriter.write(decoded);
        fileWriter.close();
    }
}
