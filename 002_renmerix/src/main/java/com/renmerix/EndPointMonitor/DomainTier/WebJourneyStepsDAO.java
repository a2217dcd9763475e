/*
 * Loads and saves web journey steps and reusable common steps, with their page interactions,
 * expected objects, expected network requests, expected console messages, page checks and
 * suppressions, through the injected DatabaseConnection. Each read runs one parameterized query,
 * maps the rows through the DTO builders, and closes the connection handed back with the result.
 * Full step trees are built by methods calling one another, so one read can issue many queries.
 * Writes take a common flag that picks whether the owner id goes into commonWebJourneyStepId or
 * webJourneyStepId. Referenced rows are stored before the rows that point at them, and most
 * single-row writes are upserts through ON DUPLICATE KEY UPDATE.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.Comparator;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.LogLevel;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.PageCheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.State;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.WebPageInteraction;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedConsoleMessageDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedNetworkRequestDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedObjectDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckSuppressionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageInteractionDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.WebJourneyStepsDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean so callers get it by injection. Apart from the logger and the two
 * injected collaborators it keeps no fields, so every method works only from its arguments and the
 * database.
 */
@Service
public class WebJourneyStepsDAO implements WebJourneyStepsDAOInterface
{
    /**
     * A missing step is logged at info; a missing child row, such as a network request, console
     * message, expected object or interaction, is logged at debug.
     */
    private static final Logger log = LogManager.getLogger(WebJourneyStepsDAO.class);

    /**
     * Runs every statement in this class. Each select returns a SelectResult that holds the
     * ResultSet together with the connection that produced it. The readers here close that
     * connection themselves once the last row has been read. Inserts, updates and batches go
     * through the other execute methods and are not closed in this class.
     */
    @Autowired
    DatabaseConnection db;

    /**
     * Used only by getWebJourneyStepPageChecks, to resolve the expected object that a page check
     * row refers to.
     */
    @Autowired
    ExpectedObjectDAO expectedObjectDao;

    /**
     * Get WEB JOURNEY STEPS BY CHECK ID
     * @param check
     * @return
     * @throws SQLException
     */
    @Override
    public List<WebJourneyStepDTO> getWebJourneyStepsByCheckId(CheckDTO check) throws SQLException
    {
        // Returned as is when the check has no live steps, so callers get an empty list rather
        // than null.
        List<WebJourneyStepDTO> webJourneySteps = new ArrayList<>();
        // Archived steps are left out and rows come back sorted by stepNo, so list order follows
        // step order. For example, steps stored with numbers 3, 1, 2 come back as 1, 2, 3.
        String query = "SELECT EPM_WEBJOURNEYSTEPS.id, " +
                "EPM_WEBJOURNEYSTEPS.commonWebJourneyStepId, " +
                "EPM_WEBJOURNEYSTEPS.name, " +
                "EPM_WEBJOURNEYSTEPS.stepNo, " +
                "EPM_WEBJOURNEYSTEPS.waitTime, " +
                "EPM_WEBJOURNEYSTEPS.alertPageLoadTime, " +
                "EPM_WEBJOURNEYSTEPS.warningPageLoadTime " +
                "FROM EPM_WEBJOURNEYSTEPS " +
                "WHERE EPM_WEBJOURNEYSTEPS.checkId = ? " +
                "AND EPM_WEBJOURNEYSTEPS.archived = false " +
                "ORDER BY EPM_WEBJOURNEYSTEPS.stepNo ASC";

        List<SQLParameter> parameters = new ArrayList<>(1);
        // A null check throws NullPointerException here, before any query runs.
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
        // The connection inside response must stay open while rows are read, because closing a
        // JDBC connection also closes its result sets. It is closed only after the loop ends.
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        // The first next() both tests for an empty result and moves onto the first row, which is
        // why the loop below is do-while rather than while.
        if(results.next())
        {
            do
            {
                // The common step is looked up for every row. A NULL commonWebJourneyStepId reads
                // as 0 through ResultSet.getInt, so the lookup then runs with id 0.
                // getCommonWebJourneyStepById returns null when no live common step has that id.
                // The lookup, with its three child reads, runs its own queries while this result
                // set is still open.
                WebJourneyStepDTO step = WebJourneyStepDTO.builder()
                    .id(results.getInt("id"))
                    .step(results.getInt("stepNo"))
                    .name(results.getString("name"))
                    .waitTime(results.getInt("waitTime"))
                    .alertPageLoadTime(results.getLong("alertPageLoadTime"))
                    .warningPageLoadTime(results.getLong("warningPageLoadTime"))
                    .commonStep(getCommonWebJourneyStepById(results.getInt("commonWebJourneyStepId")))
                .build();

                // When isCommonStep reports true, the child lists are read onto the nested common
                // step from rows keyed by commonWebJourneyStepId, replacing the lists that
                // getCommonWebJourneyStepById has already set. Otherwise they are read onto the
                // step itself from rows keyed by webJourneyStepId.
                if(step.isCommonStep())
                {
                    getWebJourneyStepAttributes(step.getCommonStep(), true);
                }
                else
                {
                    getWebJourneyStepAttributes(step, false);
                }

                webJourneySteps.add(step);
            } while (results.next());
        }
        else
        {
            // A check with no steps is not treated as an error: only this line is logged and the
            // empty list is returned.
            log.info("No web journey steps found for checkId " + check.getId() + ".");
        }

        //close down
        response.getConnection().close();
        return webJourneySteps;
    }

    /**
     * Get Web Journey Step By Id
     * @param id
     * @param allowArchived
     * @return
     * @throws SQLException
     */
    @Override
    public WebJourneyStepDTO getWebJourneyStepById(Integer id, Boolean allowArchived) throws SQLException
    {
        // Stays null when no row matches, so callers must be ready for a null return.
        WebJourneyStepDTO webJourneyStep = null;
        // The archived filter is added only when allowArchived is false, so passing true can
        // return a step that has already been archived. A null allowArchived throws
        // NullPointerException when it is unboxed for the negation.
        String query = "SELECT EPM_WEBJOURNEYSTEPS.id, " +
                "EPM_WEBJOURNEYSTEPS.commonWebJourneyStepId, " +
                "EPM_WEBJOURNEYSTEPS.name, " +
                "EPM_WEBJOURNEYSTEPS.stepNo, " +
                "EPM_WEBJOURNEYSTEPS.waitTime, " +
                "EPM_WEBJOURNEYSTEPS.alertPageLoadTime, " +
                "EPM_WEBJOURNEYSTEPS.warningPageLoadTime " +
                "FROM EPM_WEBJOURNEYSTEPS " +
                "WHERE EPM_WEBJOURNEYSTEPS.id = ? " +
                ((!allowArchived) ? "AND EPM_WEBJOURNEYSTEPS.archived = false" : "");

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();

        if(result.next())
        {
            // Mapped the same way as each row in getWebJourneyStepsByCheckId, including the nested
            // common step lookup with its own child lists.
            webJourneyStep = WebJourneyStepDTO.builder()
                .id(result.getInt("id"))
                .step(result.getInt("stepNo"))
                .name(result.getString("name"))
                .waitTime(result.getInt("waitTime"))
                .alertPageLoadTime(result.getLong("alertPageLoadTime"))
                .warningPageLoadTime(result.getLong("warningPageLoadTime"))
                .commonStep(getCommonWebJourneyStepById(result.getInt("commonWebJourneyStepId")))
            .build();

            // Child lists are always read with common set to false, from rows keyed by this step's
            // own id, whether or not a common step is attached.
            getWebJourneyStepAttributes(webJourneyStep, false);
        }
        else
        {
            log.info("No web journey step found by id " + id + ".");
        }

        //close down
        response.getConnection().close();
        return webJourneyStep;
    }

    /**
     * Same lookup as getWebJourneyStepById, with archived rows always excluded, but the step's own
     * interactions, page checks and suppressions are not read. The nested common step still comes
     * back with its lists, because getCommonWebJourneyStepById loads them.
     */
    @Override
    public WebJourneyStepDTO getWebJourneyStepByIdWithoutAttributes(Integer id) throws SQLException
    {
        // Null when no live step has this id.
        WebJourneyStepDTO webJourneyStep = null;
        String query = "SELECT EPM_WEBJOURNEYSTEPS.id, " +
                "EPM_WEBJOURNEYSTEPS.commonWebJourneyStepId, " +
                "EPM_WEBJOURNEYSTEPS.name, " +
                "EPM_WEBJOURNEYSTEPS.stepNo, " +
                "EPM_WEBJOURNEYSTEPS.waitTime, " +
                "EPM_WEBJOURNEYSTEPS.alertPageLoadTime, " +
                "EPM_WEBJOURNEYSTEPS.warningPageLoadTime " +
                "FROM EPM_WEBJOURNEYSTEPS " +
                "WHERE EPM_WEBJOURNEYSTEPS.id = ? " +
                "AND EPM_WEBJOURNEYSTEPS.archived = false";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();

        if(result.next())
        {
            webJourneyStep = WebJourneyStepDTO.builder()
                .id(result.getInt("id"))
                .step(result.getInt("stepNo"))
                .name(result.getString("name"))
                .waitTime(result.getInt("waitTime"))
                .alertPageLoadTime(result.getLong("alertPageLoadTime"))
                .warningPageLoadTime(result.getLong("warningPageLoadTime"))
                .commonStep(getCommonWebJourneyStepById(result.getInt("commonWebJourneyStepId")))
            .build();
        }
        else
        {
            log.info("No web journey step found by id " + id + ".");
        }

        //close down
        response.getConnection().close();
        return webJourneyStep;
    }

    /**
     * Get Web Journey Step By Check Id And Step No
     * @param checkId
     * @param stepNo
     * @return
     * @throws SQLException
     */
    @Override
    public WebJourneyStepDTO getWebJourneyStepByCheckIdAndStepNo(Integer checkId, Integer stepNo) throws SQLException
    {
        WebJourneyStepDTO webJourneyStep = null;
        // commonWebJourneyStepId is not selected, so no common step is set on the result and no
        // child lists are read.
        String query = "SELECT EPM_WEBJOURNEYSTEPS.id, " +
                "EPM_WEBJOURNEYSTEPS.stepNo, " +
                "EPM_WEBJOURNEYSTEPS.name, " +
                "EPM_WEBJOURNEYSTEPS.waitTime, " +
                "EPM_WEBJOURNEYSTEPS.alertPageLoadTime, " +
                "EPM_WEBJOURNEYSTEPS.warningPageLoadTime " +
                "FROM EPM_WEBJOURNEYSTEPS " +
                "WHERE EPM_WEBJOURNEYSTEPS.checkId = ? " +
                "AND EPM_WEBJOURNEYSTEPS.stepNo = ? " +
                "AND EPM_WEBJOURNEYSTEPS.archived = false " +
                "ORDER BY EPM_WEBJOURNEYSTEPS.stepNo ASC";

        // Bound in placeholder order: checkId first, then stepNo.
        List<SQLParameter> parameters = new ArrayList<>(2);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkId));
        parameters.add(new SQLParameter(2, Types.INTEGER, stepNo));
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();

        // Only the first matching row is read; any further live rows with the same step number are
        // ignored.
        if(result.next())
        {
            webJourneyStep = WebJourneyStepDTO.builder()
                .id(result.getInt("id"))
                .step(result.getInt("stepNo"))
                .name(result.getString("name"))
                .waitTime(result.getInt("waitTime"))
                .alertPageLoadTime(result.getLong("alertPageLoadTime"))
                .warningPageLoadTime(result.getLong("warningPageLoadTime"))
            .build();
        }
        else
        {
            log.info("No web journey step number " + stepNo + " found for checkId " + checkId + ".");
        }

        //close down
        response.getConnection().close();
        return webJourneyStep;
    }

    /**
     * Get Expected Network Request By Id
     * @param id
     * @return
     * @throws SQLException
     */
    public ExpectedNetworkRequestDTO getExpectedNetworkRequestById(Integer id) throws SQLException
    {
        // Null when no row has this id. getWebJourneyStepPageChecks and
        // getWebJourneyStepSuppressions get null this way for any reference id with no row,
        // including the 0 that a NULL reference column reads as.
        ExpectedNetworkRequestDTO request = null;
        // No owner column is tested, so any network request row can be fetched by id, whether it
        // belongs to a step or to a common step.
        String query = "SELECT EPM_EXPECTEDNETWORKREQUESTS.id, " +
                "EPM_EXPECTEDNETWORKREQUESTS.url, " +
                "EPM_EXPECTEDNETWORKREQUESTS.comparator, " +
                "EPM_EXPECTEDNETWORKREQUESTS.warningResponseTime, " +
                "EPM_EXPECTEDNETWORKREQUESTS.alertResponseTime, " +
                "EPM_EXPECTEDNETWORKREQUESTS.expectedResponseCode, " +
                "EPM_EXPECTEDNETWORKREQUESTS.anyClientError, " +
                "EPM_EXPECTEDNETWORKREQUESTS.anyServerError, " +
                "EPM_EXPECTEDNETWORKREQUESTS.anyInfoResponse, " +
                "EPM_EXPECTEDNETWORKREQUESTS.anySuccessResponse, " +
                "EPM_EXPECTEDNETWORKREQUESTS.anyRedirectResponse " +
                "FROM EPM_EXPECTEDNETWORKREQUESTS " +
                "WHERE EPM_EXPECTEDNETWORKREQUESTS.id = ? ";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();

        if(result.next())
        {
            // The three thresholds are read through db.getInt rather than ResultSet.getInt. The
            // five any flags use getBoolean, which reads NULL as false. The comparator text is
            // mapped back to its enum through Comparator.findByValue.
            request = ExpectedNetworkRequestDTO.builder()
                .id(result.getInt("id"))
                .url(result.getString("url"))
                .comparator(Comparator.findByValue(result.getString("comparator")))
                .warningResponseTime(db.getInt(result, "warningResponseTime"))
                .alertResponseTime(db.getInt(result, "alertResponseTime"))
                .expectedResponseCode(db.getInt(result, "expectedResponseCode"))
                .anyClientError(result.getBoolean("anyClientError"))
                .anyServerError(result.getBoolean("anyServerError"))
                .anyInfoResponse(result.getBoolean("anyInfoResponse"))
                .anySuccessResponse(result.getBoolean("anySuccessResponse"))
                .anyRedirectResponse(result.getBoolean("anyRedirectResponse"))
            .build();
        }
        else
        {
            log.debug("No expected network request found by id " + id + ".");
        }

        //close down
        response.getConnection().close();
        return request;
    }

    /**
     * Get Web Journey Step Expected Network Requests
     * @param webJourneyStep
     * @param common
     * @return
     * @throws SQLException
     */
    @Override
    public List<ExpectedNetworkRequestDTO> getWebJourneyStepExpectedNetworkRequests(WebJourneyStepDTO webJourneyStep, Boolean common) throws SQLException
    {
        // Stays empty when the step owns no requests.
        List<ExpectedNetworkRequestDTO> networkRequests = new ArrayList<>();
        // Only the column name in the WHERE clause changes: commonWebJourneyStepId when common is
        // true, webJourneyStepId otherwise. The step's id is bound either way. For example, for a
        // common step with id 7, the query matches rows whose commonWebJourneyStepId is 7, not
        // rows owned by a regular step with id 7.
        String query = "SELECT EPM_EXPECTEDNETWORKREQUESTS.id, " +
                "EPM_EXPECTEDNETWORKREQUESTS.url, " +
                "EPM_EXPECTEDNETWORKREQUESTS.comparator, " +
                "EPM_EXPECTEDNETWORKREQUESTS.warningResponseTime, " +
                "EPM_EXPECTEDNETWORKREQUESTS.alertResponseTime, " +
                "EPM_EXPECTEDNETWORKREQUESTS.expectedResponseCode, " +
                "EPM_EXPECTEDNETWORKREQUESTS.anyClientError, " +
                "EPM_EXPECTEDNETWORKREQUESTS.anyServerError, " +
                "EPM_EXPECTEDNETWORKREQUESTS.anyInfoResponse, " +
                "EPM_EXPECTEDNETWORKREQUESTS.anySuccessResponse, " +
                "EPM_EXPECTEDNETWORKREQUESTS.anyRedirectResponse " +
                "FROM EPM_EXPECTEDNETWORKREQUESTS " +
                "WHERE EPM_EXPECTEDNETWORKREQUESTS." + ((common) ? "commonWebJourneyStepId" : "webJourneyStepId") + " = ? ";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStep.getId()));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if(results.next())
        {
            do
            {
                // Mapped column by column exactly as in getExpectedNetworkRequestById. A change to
                // the columns needs the same change in both places.
                networkRequests.add(ExpectedNetworkRequestDTO.builder()
                    .id(results.getInt("id"))
                    .url(results.getString("url"))
                    .comparator(Comparator.findByValue(results.getString("comparator")))
                    .warningResponseTime(db.getInt(results, "warningResponseTime"))
                    .alertResponseTime(db.getInt(results, "alertResponseTime"))
                    .expectedResponseCode(db.getInt(results, "expectedResponseCode"))
                    .anyClientError(results.getBoolean("anyClientError"))
                    .anyServerError(results.getBoolean("anyServerError"))
                    .anyInfoResponse(results.getBoolean("anyInfoResponse"))
                    .anySuccessResponse(results.getBoolean("anySuccessResponse"))
                    .anyRedirectResponse(results.getBoolean("anyRedirectResponse"))
                .build());
            } while (results.next());
        }
        else
        {
            log.debug("No expected network requests found for webJourneyStepId " + webJourneyStep.getId() + ".");
        }

        //close down
        response.getConnection().close();
        return networkRequests;
    }

    /**
     * Get Web Journey Step Expected Objects
     * @param webJourneyStep
     * @param common
     * @return
     * @throws SQLException
     */
    @Override
    public List<ExpectedObjectDTO> getWebJourneyStepExpectedObjects(WebJourneyStepDTO webJourneyStep, Boolean common) throws SQLException
    {
        List<ExpectedObjectDTO> expectedObjects = new ArrayList<>();
        // Objects tied to a page interaction are left out by the webPageInteractionId IS NULL
        // filter; those are read inside getWebJourneyStepPageInteractions instead. A null common
        // throws NullPointerException at booleanValue().
        String query = "SELECT EPM_EXPECTEDOBJECTS.id, " +
                "EPM_EXPECTEDOBJECTS.xpath, " +
                "EPM_EXPECTEDOBJECTS.searchString, " +
                "EPM_EXPECTEDOBJECTS.elementId, " +
                "EPM_EXPECTEDOBJECTS.elementName, " +
                "EPM_EXPECTEDOBJECTS.elementType, " +
                "EPM_EXPECTEDOBJECTS.content, " +
                "EPM_EXPECTEDOBJECTS.state, " +
                "EPM_EXPECTEDOBJECTS.url, " +
                "EPM_EXPECTEDOBJECTS.comparator, " +
                "EPM_EXPECTEDOBJECTS.attributeName, " +
                "EPM_EXPECTEDOBJECTS.attributeValue " +
                "FROM EPM_EXPECTEDOBJECTS " +
                "WHERE EPM_EXPECTEDOBJECTS." + ((common.booleanValue()) ? "commonWebJourneyStepId" : "webJourneyStepId") + " = ? " +
                "AND EPM_EXPECTEDOBJECTS.webPageInteractionId IS NULL";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStep.getId()));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if(results.next())
        {
            do
            {
                // state and comparator are stored as text and mapped back through findByValue on
                // their enums. Every other field is copied as a string.
                expectedObjects.add(ExpectedObjectDTO.builder()
                    .id(results.getInt("id"))
                    .xpath(results.getString("xpath"))
                    .searchString(results.getString("searchString"))
                    .elementId(results.getString("elementId"))
                    .elementName(results.getString("elementName"))
                    .elementType(results.getString("elementType"))
                    .content(results.getString("content"))
                    .state(State.findByValue(results.getString("state")))
                    .url(results.getString("url"))
                    .comparator(Comparator.findByValue(results.getString("comparator")))
                    .attributeName(results.getString("attributeName"))
                    .attributeValue(results.getString("attributeValue"))
                .build());
            } while (results.next());
        }
        else
        {
            log.debug("No expected objects found for webJourneyStepId " + webJourneyStep.getId() + ">");
        }

        //close down
        response.getConnection().close();
        return expectedObjects;
    }

    /**
     * Get Web Journey Step Page Checks
     * @param step
     * @param common
     * @return
     */
    public List<PageCheckDTO> getWebJourneyStepPageChecks(WebJourneyStepDTO step, Boolean common) throws SQLException
    {
        // Stays empty when the step has no page checks.
        List<PageCheckDTO> pageChecks = new ArrayList<>();
        // Each page check row holds three reference columns, one for each kind of target. Each of
        // them is resolved below by a separate lookup.
        String query = "SELECT EPM_WEBJOURNEYPAGECHECKS.id, " +
                "EPM_WEBJOURNEYPAGECHECKS.description, " +
                "EPM_WEBJOURNEYPAGECHECKS.type, " +
                "EPM_WEBJOURNEYPAGECHECKS.expectedObjectId, " +
                "EPM_WEBJOURNEYPAGECHECKS.expectedNetworkRequestId, " +
                "EPM_WEBJOURNEYPAGECHECKS.expectedConsoleMessageId, " +
                "EPM_WEBJOURNEYPAGECHECKS.warningOnly " +
                "FROM EPM_WEBJOURNEYPAGECHECKS " +
                "WHERE EPM_WEBJOURNEYPAGECHECKS." + ((common.booleanValue()) ? "commonWebJourneyStepId" : "webJourneyStepId") + " = ?";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, step.getId()));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        // Unlike most readers here, an empty result writes no log line.
        if(results.next())
        {
            do
            {
                // Each row triggers three more queries, one per reference column. A NULL reference
                // reads as 0 through ResultSet.getInt and is then looked up as id 0; the two
                // lookups in this class return null when no row has that id. A step with 5 checks
                // therefore costs 1 + 5 × 3 = 16 queries.
                PageCheckDTO pageCheck = PageCheckDTO.builder()
                    .id(results.getInt("id"))
                    .description(results.getString("description"))
                    .type(PageCheckType.findByValue(results.getString("type")))
                    .expectedPageObject(expectedObjectDao.getById(results.getInt("expectedObjectId")))
                    .networkRequest(getExpectedNetworkRequestById(results.getInt("expectedNetworkRequestId")))
                    .consoleMessage(getExpectedConsoleMessageById(results.getInt("expectedConsoleMessageId")))
                    .warningOnly(results.getBoolean("warningOnly"))
                .build();

                // The check is added only after all three lookups have finished, so a lookup
                // failure ends the method before this row is kept.
                pageChecks.add(pageCheck);
            } while (results.next());
        }

        //close down
        response.getConnection().close();
        return pageChecks;
    }

    /**
     * Get Web Journey Step Suppressions
     * @param step
     * @param common
     * @return
     * @throws SQLException
     */
    public List<PageCheckSuppressionDTO> getWebJourneyStepSuppressions(WebJourneyStepDTO step, Boolean common) throws SQLException
    {
        // Collects one suppression per row and stays empty when the step has none.
        List<PageCheckSuppressionDTO> pageChecks = new ArrayList<>();
        // Suppressions refer only to a network request and a console message. Unlike page checks,
        // they have no expected object column and no warningOnly flag.
        String query = "SELECT EPM_WEBJOURNEYSUPPRESSIONS.id, " +
                "EPM_WEBJOURNEYSUPPRESSIONS.description, " +
                "EPM_WEBJOURNEYSUPPRESSIONS.type, " +
                "EPM_WEBJOURNEYSUPPRESSIONS.expectedNetworkRequestId, " +
                "EPM_WEBJOURNEYSUPPRESSIONS.expectedConsoleMessageId " +
                "FROM EPM_WEBJOURNEYSUPPRESSIONS " +
                "WHERE EPM_WEBJOURNEYSUPPRESSIONS." + ((common.booleanValue()) ? "commonWebJourneyStepId" : "webJourneyStepId") + " = ?";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, step.getId()));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if(results.next())
        {
            do
            {
                // Two lookups per row. A NULL reference reads as 0 and yields null when no row has
                // id 0. The type is mapped through PageCheckType, the same enum that page checks
                // use.
                PageCheckSuppressionDTO pageCheck = PageCheckSuppressionDTO.builder()
                    .id(results.getInt("id"))
                    .description(results.getString("description"))
                    .type(PageCheckType.findByValue(results.getString("type")))
                    .networkRequest(getExpectedNetworkRequestById(results.getInt("expectedNetworkRequestId")))
                    .consoleMessage(getExpectedConsoleMessageById(results.getInt("expectedConsoleMessageId")))
                .build();

                pageChecks.add(pageCheck);
            } while (results.next());
        }

        //close down
        response.getConnection().close();
        return pageChecks;
    }

    /**
     * Get Expected Console Message By Id
     * @param id
     * @return
     * @throws SQLException
     */
    public ExpectedConsoleMessageDTO getExpectedConsoleMessageById(Integer id) throws SQLException
    {
        // Null when no row has this id.
        ExpectedConsoleMessageDTO message = null;
        // Like getExpectedNetworkRequestById, this does not test an owner column, so messages
        // owned by steps and by common steps are both found.
        String query = "SELECT EPM_EXPECTEDCONSOLEMESSAGES.id, " +
                "EPM_EXPECTEDCONSOLEMESSAGES.message, " +
                "EPM_EXPECTEDCONSOLEMESSAGES.comparator, " +
                "EPM_EXPECTEDCONSOLEMESSAGES.logLevel " +
                "FROM EPM_EXPECTEDCONSOLEMESSAGES " +
                "WHERE EPM_EXPECTEDCONSOLEMESSAGES.id = ?";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();

        if(result.next())
        {
            // comparator and logLevel are stored as text and mapped back to their enums through
            // findByValue.
            message = ExpectedConsoleMessageDTO.builder()
                .id(result.getInt("id"))
                .message(result.getString("message"))
                .comparator(Comparator.findByValue(result.getString("comparator")))
                .logLevel(LogLevel.findByValue(result.getString("logLevel")))
            .build();
        }
        else
        {
            log.debug("No expected console message found by id " + id + ".");
        }

        //close down
        response.getConnection().close();
        return message;
    }

    /**
     * Get Web Journey Step Expected Console Messages
     * @param webJourneyStep
     * @param common
     * @return
     * @throws SQLException
     */
    @Override
    public List<ExpectedConsoleMessageDTO> getWebJourneyStepExpectedConsoleMessages(WebJourneyStepDTO webJourneyStep, Boolean common) throws SQLException
    {
        // Stays empty when the step owns no console messages.
        List<ExpectedConsoleMessageDTO> consoleMessages = new ArrayList<>();
        // Owner column chosen by common, the same way as in
        // getWebJourneyStepExpectedNetworkRequests. A null common throws when it is unboxed for
        // the choice.
        String query = "SELECT EPM_EXPECTEDCONSOLEMESSAGES.id, " +
                "EPM_EXPECTEDCONSOLEMESSAGES.message, " +
                "EPM_EXPECTEDCONSOLEMESSAGES.comparator, " +
                "EPM_EXPECTEDCONSOLEMESSAGES.logLevel " +
                "FROM EPM_EXPECTEDCONSOLEMESSAGES " +
                "WHERE EPM_EXPECTEDCONSOLEMESSAGES." + ((common) ? "commonWebJourneyStepId" : "webJourneyStepId") + " = ?";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStep.getId()));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if(results.next())
        {
            do
            {
                // Mapped the same way as getExpectedConsoleMessageById.
                consoleMessages.add(ExpectedConsoleMessageDTO.builder()
                    .id(results.getInt("id"))
                    .message(results.getString("message"))
                    .comparator(Comparator.findByValue(results.getString("comparator")))
                    .logLevel(LogLevel.findByValue(results.getString("logLevel")))
                .build());
            } while (results.next());
        }
        else
        {
            log.debug("No expected console messages found for webJourneyStepId " + webJourneyStep.getId() + ".");
        }

        //close down
        response.getConnection().close();
        return consoleMessages;
    }

    /**
     * Get Web Journey Step Page Interactions
     * @param webJourneyStep
     * @param common
     * @return
     * @throws SQLException
     */
    @Override
    public List<WebPageInteractionDTO> getWebJourneyStepPageInteractions(WebJourneyStepDTO webJourneyStep, Boolean common) throws SQLException
    {
        // Stays empty when the step has no interactions.
        List<WebPageInteractionDTO> pageInteractions = new ArrayList<>();
        // Each interaction is joined to the expected object linked to it. Because the join is
        // outer, interactions with no linked object still appear, with every EPM_EXPECTEDOBJECTS
        // column NULL. An interaction linked to two objects would produce two rows, and so two
        // DTOs. Rows come back sorted by sequence.
        String query = "SELECT EPM_WEBPAGEINTERACTIONS.id, " +
                "EPM_WEBPAGEINTERACTIONS.description, " +
                "EPM_EXPECTEDOBJECTS.id AS expectedObjectId, " +
                "EPM_WEBPAGEINTERACTIONS.action, " +
                "EPM_WEBPAGEINTERACTIONS.inputText, " +
                "EPM_WEBPAGEINTERACTIONS.inputPassword, " +
                "EPM_WEBPAGEINTERACTIONS.alwaysRequired, " +
                "EPM_WEBPAGEINTERACTIONS.windowId, " +
                "EPM_WEBPAGEINTERACTIONS.windowTitle, " +
                "EPM_WEBPAGEINTERACTIONS.url, " +
                "EPM_WEBPAGEINTERACTIONS.waitTime, " +
                "EPM_WEBPAGEINTERACTIONS.iframeId, " +
                "EPM_WEBPAGEINTERACTIONS.iframeXpath, " +
                "EPM_WEBPAGEINTERACTIONS.sequence, " +
                "EPM_WEBPAGEINTERACTIONS.selectOptionIndex, " +
                "EPM_WEBPAGEINTERACTIONS.selectOptionName, " +
                "EPM_WEBPAGEINTERACTIONS.selectOptionValue, " +
                "EPM_WEBPAGEINTERACTIONS.javascript, " +
                "EPM_EXPECTEDOBJECTS.xpath, " +
                "EPM_EXPECTEDOBJECTS.searchString, " +
                "EPM_EXPECTEDOBJECTS.elementId, " +
                "EPM_EXPECTEDOBJECTS.elementName, " +
                "EPM_EXPECTEDOBJECTS.elementType " +
                "FROM EPM_WEBPAGEINTERACTIONS " +
                "LEFT OUTER JOIN EPM_EXPECTEDOBJECTS ON " +
                "   EPM_EXPECTEDOBJECTS.webPageInteractionId = EPM_WEBPAGEINTERACTIONS.id " +
                "WHERE EPM_WEBPAGEINTERACTIONS." + ((common) ? "commonWebJourneyStepId" : "webJourneyStepId") + " = ? " +
                "ORDER BY EPM_WEBPAGEINTERACTIONS.sequence ASC ";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStep.getId()));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if(results.next())
        {
            do
            {
                // The action text is mapped to its enum; setWebJourneyPageInteractions writes it
                // back through getStringValue.
                WebPageInteraction action = WebPageInteraction.findByValue(results.getString("action"));
                // An object is built for every row, even when the join matched nothing. In that
                // case its id comes from db.getInt on a NULL column and its strings are null. Only
                // the targeting columns are selected, so content, state, url, comparator and the
                // attribute fields are left unset.
                ExpectedObjectDTO interactionObject = ExpectedObjectDTO.builder()
                    .id(db.getInt(results, "expectedObjectId"))
                    .xpath(results.getString("xpath"))
                    .searchString(results.getString("searchString"))
                    .elementId(results.getString("elementId"))
                    .elementName(results.getString("elementName"))
                    .elementType(results.getString("elementType"))
                .build();

                // windowId, iframeId and selectOptionIndex are read through db.getInt. sequence
                // and waitTime use the plain ResultSet getters, which read NULL as 0.
                // inputPassword is copied as stored.
                WebPageInteractionDTO pageInteraction = WebPageInteractionDTO.builder()
                    .id(results.getInt("id"))
                    .description(results.getString("description"))
                    .interactionObject(interactionObject)
                    .action(action)
                    .sequence(results.getInt("sequence"))
                    .inputText(results.getString("inputText"))
                    .inputPassword(results.getString("inputPassword"))
                    .alwaysRequired(results.getBoolean("alwaysRequired"))
                    .windowId(db.getInt(results, "windowId"))
                    .windowTitle(results.getString("windowTitle"))
                    .url(results.getString("url"))
                    .waitTime(results.getLong("waitTime"))
                    .iframeId(db.getInt(results, "iframeId"))
                    .iframeXpath(results.getString("iframeXpath"))
                    .selectOptionIndex(db.getInt(results, "selectOptionIndex"))
                    .selectOptionName(results.getString("selectOptionName"))
                    .selectOptionValue(results.getString("selectOptionValue"))
                    .javascript(results.getString("javascript"))
                .build();

                pageInteractions.add(pageInteraction);
            } while (results.next());
        }
        else
        {
            // Logged at debug only; the empty list is still returned.
            log.debug("No page interactions found for web journey step with id " + webJourneyStep.getId() + ".");
        }

        //close down
        response.getConnection().close();
        return pageInteractions;
    }

    /**
     * Get Common Web Journey Step By Id
     * @param id
     * @return
     * @throws SQLException
     */
    @Override
    public WebJourneyStepDTO getCommonWebJourneyStepById(Integer id) throws SQLException
    {
        // Null when no live common step has this id.
        WebJourneyStepDTO step = null;
        // archived is selected but not mapped; the filter already limits rows to archived = false.
        String query = "SELECT id, " +
                "name, " +
                "description, " +
                "waitTime, " +
                "alertPageLoadTime, " +
                "warningPageLoadTime, " +
                "archived " +
                "FROM EPM_WEBJOURNEYCOMMONSTEPS " +
                "WHERE id = ? " +
                "AND archived = false";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();

        if(result.next())
        {
            // The query selects no step number, so the step field is left unset on common steps.
            step = WebJourneyStepDTO.builder()
                .id(result.getInt("id"))
                .name(result.getString("name"))
                .description(result.getString("description"))
                .waitTime(result.getInt("waitTime"))
                .alertPageLoadTime(result.getLong("alertPageLoadTime"))
                .warningPageLoadTime(result.getLong("warningPageLoadTime"))
            .build();

            // Child lists are read with common set to true, from rows keyed by
            // commonWebJourneyStepId. These three reads run while this result set is still open,
            // and each closes its own connection.
            step.setWebPageInteractions(getWebJourneyStepPageInteractions(step, true));
            step.setPageChecks(getWebJourneyStepPageChecks(step, true));
            step.setSuppressions(getWebJourneyStepSuppressions(step, true));
        }

        //close down
        response.getConnection().close();
        return step;
    }

    /**
     * Same lookup as getCommonWebJourneyStepById, but only the step's own columns are returned. No
     * interactions, page checks or suppressions are read, so this runs a single query.
     */
    @Override
    public WebJourneyStepDTO getCommonWebJourneyStepByIdWithoutAttributes(Integer id) throws SQLException
    {
        WebJourneyStepDTO step = null;
        String query = "SELECT id, " +
                "name, " +
                "description, " +
                "waitTime, " +
                "alertPageLoadTime, " +
                "warningPageLoadTime, " +
                "archived " +
                "FROM EPM_WEBJOURNEYCOMMONSTEPS " +
                "WHERE id = ? " +
                "AND archived = false";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();

        if(result.next())
        {
            step = WebJourneyStepDTO.builder()
                .id(result.getInt("id"))
                .name(result.getString("name"))
                .description(result.getString("description"))
                .waitTime(result.getInt("waitTime"))
                .alertPageLoadTime(result.getLong("alertPageLoadTime"))
                .warningPageLoadTime(result.getLong("warningPageLoadTime"))
            .build();
        }

        //close down
        response.getConnection().close();
        return step;
    }

    /**
     * get Common Web Journey Steps
     * @param search
     * @param offset
     * @param minimalDetail
     * @return
     * @throws SQLException
     */
    @Override
    public List<WebJourneyStepDTO> getCommonWebJourneySteps(String search, Integer offset, boolean minimalDetail) throws SQLException
    {
        // Sized to one page, which is the most rows the LIMIT below lets through.
        List<WebJourneyStepDTO> steps = new ArrayList<>((ApplicationConfiguration.getDefaultPageSize()));
        // Matches the search text anywhere in the name or the description, skips archived steps,
        // and pages in name order. For example, with a page size of 20 and an offset of 40, the
        // rows ranked 41 to 60 by name come back.
        String query = "SELECT id, " +
                "name, " +
                "description, " +
                "waitTime, " +
                "alertPageLoadTime, " +
                "warningPageLoadTime, " +
                "archived " +
                "FROM EPM_WEBJOURNEYCOMMONSTEPS " +
                "WHERE (name LIKE ? OR description LIKE ?) " +
                "AND archived = false " +
                "ORDER BY name ASC " +
                "LIMIT ? " +
                "OFFSET ?";

        List<SQLParameter> parameters = new ArrayList<>(4);
        // The same pattern is bound to both LIKE placeholders. A search of login becomes %login%,
        // and a null search becomes the literal pattern %null% through Java string concatenation.
        // Any % or _ in the search keeps its wildcard meaning.
        parameters.add(new SQLParameter(1, Types.VARCHAR, "%" + search + "%"));
        parameters.add(new SQLParameter(2, Types.VARCHAR, "%" + search + "%"));
        parameters.add(new SQLParameter(3, Types.INTEGER, ApplicationConfiguration.getDefaultPageSize()));
        // The offset is bound as given, so it counts rows, not pages.
        parameters.add(new SQLParameter(4, Types.INTEGER, offset));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if(results.next())
        {
            do {
                WebJourneyStepDTO step = WebJourneyStepDTO.builder()
                    .id(results.getInt("id"))
                    .name(results.getString("name"))
                    .description(results.getString("description"))
                    .waitTime(results.getInt("waitTime"))
                    .alertPageLoadTime(results.getLong("alertPageLoadTime"))
                    .warningPageLoadTime(results.getLong("warningPageLoadTime"))
                .build();

                // With minimalDetail the three child lists are skipped. Otherwise a full page of
                // 20 steps costs 1 + 20 × 3 = 61 queries, plus the per-row lookups inside the page
                // check and suppression readers.
                if(!minimalDetail)
                {
                    step.setPageChecks(getWebJourneyStepPageChecks(step, true));
                    step.setSuppressions(getWebJourneyStepSuppressions(step, true));
                    step.setWebPageInteractions(getWebJourneyStepPageInteractions(step, true));
                }
                steps.add(step);
            } while (results.next());
        }

        //close down
        response.getConnection().close();
        return steps;
    }


    /**
     * Get Common Web Journey Step Uses
     * @param step
     * @return
     * @throws SQLException
     */
    @Override
    public Integer getCommonWebJourneyStepUses(WebJourneyStepDTO step) throws SQLException
    {
        // Stays 0 if no row comes back.
        Integer count = 0;
        // Counts only live steps that point at this common step, so archived steps that once used
        // it are not counted.
        String query = "SELECT COUNT(id) AS count " +
                "FROM EPM_WEBJOURNEYSTEPS " +
                "WHERE commonWebJourneyStepId = ? " +
                "AND archived = false";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, step.getId()));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();

        // COUNT without GROUP BY always returns one row, so this branch runs whenever the query
        // succeeds.
        if(result.next())
        {
            count = result.getInt("count");
        }

        //close down
        response.getConnection().close();
        return count;
    }

    /**
     * Get Web Journey Step Attributes
     * @param webJourneyStep
     * @param common
     * @return
     * @throws SQLException
     */
    @Override
    public WebJourneyStepDTO getWebJourneyStepAttributes(WebJourneyStepDTO webJourneyStep, Boolean common) throws SQLException
    {
        // Interactions, page checks and suppressions are read in that order, through three
        // separate queries, each replacing the list on the DTO. Step-level expected objects,
        // network requests and console messages are not read here. The same object is returned, so
        // callers can use either it or the argument.
        webJourneyStep.setWebPageInteractions(getWebJourneyStepPageInteractions(webJourneyStep, common));
        webJourneyStep.setPageChecks(getWebJourneyStepPageChecks(webJourneyStep, common));
        webJourneyStep.setSuppressions(getWebJourneyStepSuppressions(webJourneyStep, common));
        return webJourneyStep;
    }

    /**
     * Create Web Journey Step
     * @param webJourneyStep
     * @param check
     * @return
     * @throws SQLException
     */
    @Override
    public WebJourneyStepDTO createWebJourneyStep(WebJourneyStepDTO webJourneyStep, CheckDTO check) throws SQLException
    {
        // The step is tied to its check through checkId. archived is not listed, so it takes its
        // column default.
        String query = "INSERT INTO EPM_WEBJOURNEYSTEPS " +
                "(checkId, stepNo, name, waitTime, alertPageLoadTime, " +
                "warningPageLoadTime, commonWebJourneyStepId) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?)";

        List<SQLParameter> parameters = new ArrayList<>(7);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
        parameters.add(new SQLParameter(2, Types.INTEGER, webJourneyStep.getStep()));
        parameters.add(new SQLParameter(3, Types.VARCHAR, webJourneyStep.getName()));
        parameters.add(new SQLParameter(4, Types.INTEGER, webJourneyStep.getWaitTime()));
        parameters.add(new SQLParameter(5, Types.INTEGER, webJourneyStep.getAlertPageLoadTime()));
        parameters.add(new SQLParameter(6, Types.INTEGER, webJourneyStep.getWarningPageLoadTime()));
        // A step without a common step stores NULL here, which readers later see as 0 through
        // ResultSet.getInt.
        parameters.add(new SQLParameter(7, Types.INTEGER, (Objects.nonNull(webJourneyStep.getCommonStep())) ? webJourneyStep.getCommonStep().getId() : null));
        // The generated key becomes the DTO's id, so the same object can be passed on to the child
        // setters, which bind webJourneyStep.getId() as the owner. This method does not store any
        // child lists.
        webJourneyStep.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));

        return webJourneyStep;

    }

    /**
     * Create Common Web Journey Step
     * @param step
     */
    @Override
    public void createCommonWebJourneyStep(WebJourneyStepDTO step) throws SQLException
    {
        // A new common step is always stored with archived set to false.
        String query = "INSERT INTO EPM_WEBJOURNEYCOMMONSTEPS " +
                "(name, description, waitTime, alertPageLoadTime, " +
                "warningPageLoadTime, archived) " +
                "VALUES (?, ?, ?, ?, ?, ?)";

        List<SQLParameter> parameters = new ArrayList<>(6);
        parameters.add(new SQLParameter(1, Types.VARCHAR, step.getName()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, step.getDescription()));
        parameters.add(new SQLParameter(3, Types.INTEGER, step.getWaitTime()));
        parameters.add(new SQLParameter(4, Types.BIGINT, step.getAlertPageLoadTime()));
        parameters.add(new SQLParameter(5, Types.BIGINT, step.getWarningPageLoadTime()));
        parameters.add(new SQLParameter(6, Types.BOOLEAN, false));
        // The key must be set before the three child writes below, because each of them binds
        // step.getId() into commonWebJourneyStepId.
        step.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));

        // Interactions are stored first, then page checks, then suppressions. Each setter does
        // nothing for an empty list, and a null list throws NullPointerException at size().
        setWebJourneyPageInteractions(step.getWebPageInteractions(), step, true);
        setWebJourneyStepPageChecks(step.getPageChecks(), step, true);
        setWebJourneyStepSuppressions(step.getSuppressions(), step, true);
    }

    /**
     * Create expected object for page interaction
     * @param pageInteraction
     * @param webJourneyStep
     * @param common
     * @return
     */
    @Override
    public ExpectedObjectDTO createExpectedObjectForPageInteraction(WebPageInteractionDTO pageInteraction, WebJourneyStepDTO webJourneyStep, Boolean common) throws SQLException {
        // A plain insert with no id, so every call adds a new row. The row is tied both to the
        // step, through the column chosen by common, and to the interaction. The interaction's id
        // must already be stored, and getInteractionObject() must not be null.
        String query = "INSERT INTO EPM_EXPECTEDOBJECTS " +
                "(" + ((common) ? "commonWebJourneyStepId" : "webJourneyStepId") + ",xpath, searchString, elementId, " +
                "elementName, elementType, content, state, url, " +
                "comparator, attributeName, attributeValue, webPageInteractionId) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        List<SQLParameter> parameters = new ArrayList<>(13);
        parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStep.getId()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, pageInteraction.getInteractionObject().getXpath()));
        parameters.add(new SQLParameter(3, Types.VARCHAR, pageInteraction.getInteractionObject().getSearchString()));
        parameters.add(new SQLParameter(4, Types.VARCHAR, pageInteraction.getInteractionObject().getElementId()));
        parameters.add(new SQLParameter(5, Types.VARCHAR, pageInteraction.getInteractionObject().getElementName()));
        parameters.add(new SQLParameter(6, Types.VARCHAR, pageInteraction.getInteractionObject().getElementType()));
        parameters.add(new SQLParameter(7, Types.VARCHAR, pageInteraction.getInteractionObject().getContent()));
        // A null state or comparator is bound as NULL instead of throwing.
        parameters.add(new SQLParameter(8, Types.VARCHAR, (Objects.isNull(pageInteraction.getInteractionObject().getState())) ? null : pageInteraction.getInteractionObject().getState().getValue()));
        parameters.add(new SQLParameter(9, Types.VARCHAR, pageInteraction.getInteractionObject().getUrl()));
        parameters.add(new SQLParameter(10, Types.VARCHAR, (Objects.nonNull(pageInteraction.getInteractionObject().getComparator())) ? pageInteraction.getInteractionObject().getComparator().getValue() : null));
        parameters.add(new SQLParameter(11, Types.VARCHAR, pageInteraction.getInteractionObject().getAttributeName()));
        parameters.add(new SQLParameter(12, Types.VARCHAR, pageInteraction.getInteractionObject().getAttributeValue()));
        // Links the new object to the interaction through webPageInteractionId; that link is what
        // the interaction reader joins on.
        parameters.add(new SQLParameter(13, Types.INTEGER, pageInteraction.getId()));
        // The generated key is written back into the interaction's object, which is also the value
        // returned.
        pageInteraction.getInteractionObject().setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));
        return pageInteraction.getInteractionObject();
    }

    /**
     * Update Web Journey Step
     * @param webJourneyStep
     * @throws SQLException
     */
    @Override
    public void updateWebJourneyStep(WebJourneyStepDTO webJourneyStep) throws SQLException {
        // Every listed column is overwritten, so a field left null on the DTO becomes NULL.
        // checkId and archived are left alone, and this method writes no child lists.
        String query = "UPDATE EPM_WEBJOURNEYSTEPS " +
                "SET stepNo = ?, " +
                "name = ?, " +
                "waitTime = ?, " +
                "alertPageLoadTime = ?, " +
                "warningPageLoadTime = ? , " +
                "commonWebJourneyStepId = ? " +
                "WHERE id = ?";

        List<SQLParameter> parameters = new ArrayList<>(7);
        parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStep.getStep()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, webJourneyStep.getName()));
        parameters.add(new SQLParameter(3, Types.INTEGER, webJourneyStep.getWaitTime()));
        parameters.add(new SQLParameter(4, Types.INTEGER, webJourneyStep.getAlertPageLoadTime()));
        parameters.add(new SQLParameter(5, Types.INTEGER, webJourneyStep.getWarningPageLoadTime()));
        // Passing a step whose common step is null detaches it, because the column is then set to
        // NULL.
        parameters.add(new SQLParameter(6, Types.INTEGER, (Objects.nonNull(webJourneyStep.getCommonStep())) ? webJourneyStep.getCommonStep().getId() : null));
        parameters.add(new SQLParameter(7, Types.INTEGER, webJourneyStep.getId()));
        db.executeUpdateQuery(query, parameters);
    }

    // Update common web journey step
    @Override
    public void updateCommonWebJourneyStep(WebJourneyStepDTO step) throws SQLException
    {
        // Only the step's own columns are updated here; archived is left as it is.
        String query = "UPDATE EPM_WEBJOURNEYCOMMONSTEPS " +
                "SET name = ?, " +
                "description = ?, " +
                "waitTime = ?, " +
                "alertPageLoadTime = ?, " +
                "warningPageLoadTime = ? " +
                "WHERE id = ?";

        List<SQLParameter> parameters = new ArrayList<>(6);
        parameters.add(new SQLParameter(1, Types.VARCHAR, step.getName()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, step.getDescription()));
        parameters.add(new SQLParameter(3, Types.INTEGER, step.getWaitTime()));
        parameters.add(new SQLParameter(4, Types.BIGINT, step.getAlertPageLoadTime()));
        parameters.add(new SQLParameter(5, Types.BIGINT, step.getWarningPageLoadTime()));
        parameters.add(new SQLParameter(6, Types.INTEGER, step.getId()));
        db.executeUpdateQuery(query, parameters);

        // All of the step's interactions and their linked objects are deleted before the list is
        // written again, so an interaction missing from the DTO's list is gone afterwards. Page
        // checks and suppressions are upserted by id instead, so rows missing from those lists
        // remain until removePageChecks or removeWebJourneyStepSuppressions deletes them.
        clearCommonWebJourneyPageInteractions(step);
        setWebJourneyPageInteractions(step.getWebPageInteractions(), step, true);
        setWebJourneyStepPageChecks(step.getPageChecks(), step, true);
        setWebJourneyStepSuppressions(step.getSuppressions(), step, true);
    }

    /**
     * archive web journey step by id
     * @param webJourneyStep
     */
    @Override
    public void removeWebJourneyStep(WebJourneyStepDTO webJourneyStep) throws SQLException {
        // Soft delete: the row stays with archived set. Readers that filter on archived = false
        // stop returning it, while getWebJourneyStepById with allowArchived set to true still can.
        // Child rows are left in place.
        String query = "UPDATE EPM_WEBJOURNEYSTEPS " +
                "SET archived = true " +
                "WHERE id = ?";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStep.getId()));
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Archive common web journey step
     * @param step
     * @throws SQLException
     */
    @Override
    public void removeCommonWebJourneyStep(WebJourneyStepDTO step) throws SQLException
    {
        // Also a soft delete. Steps whose commonWebJourneyStepId points here keep that value, but
        // getCommonWebJourneyStepById no longer finds the archived row and returns null for them.
        String query = "UPDATE EPM_WEBJOURNEYCOMMONSTEPS " +
                "SET archived = true " +
                "WHERE id = ?";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, step.getId()));
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Set Web Journey Step Expected Network Call
     * @param networkRequest
     * @param webJourneyStep
     * @param common
     * @throws SQLException
     */
    public void setWebJourneyStepExpectedNetworkCall(ExpectedNetworkRequestDTO networkRequest, WebJourneyStepDTO webJourneyStep, Boolean common) throws SQLException
    {
        // Upsert keyed on id: a null id lets the database generate a key and insert a row, and an
        // existing id updates that row in place. The owner column is written only on insert, so an
        // update never moves a request to another step.
        String query = "INSERT INTO EPM_EXPECTEDNETWORKREQUESTS " +
                "(id, " +
                ((common) ? "commonWebJourneyStepId" : "webJourneyStepId") + ", " +
                "url, " +
                "comparator, " +
                "warningResponseTime, " +
                "alertResponseTime, " +
                "expectedResponseCode, " +
                "anyClientError, " +
                "anyServerError, " +
                "anyInfoResponse, " +
                "anySuccessResponse, " +
                "anyRedirectResponse) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE " +
                "url = ?, " +
                "comparator = ?, " +
                "warningResponseTime = ?, " +
                "alertResponseTime = ?, " +
                "expectedResponseCode = ?, " +
                "anyClientError = ?, " +
                "anyServerError = ?, " +
                "anyInfoResponse = ?, " +
                "anySuccessResponse = ?, " +
                "anyRedirectResponse = ?";

        // 22 placeholders: the 12 insert values, then the 10 columns other than id and owner again
        // for the update. Each is bound separately because JDBC placeholders are positional and
        // cannot be reused.
        List<SQLParameter> parameters = new ArrayList<>(22);
        // May be null for a request that has not been stored yet.
        parameters.add(new SQLParameter(1, Types.INTEGER, networkRequest.getId()));
        parameters.add(new SQLParameter(2, Types.INTEGER, webJourneyStep.getId()));
        parameters.add(new SQLParameter(3, Types.VARCHAR, networkRequest.getUrl()));
        // A null comparator throws NullPointerException here, before any SQL runs.
        parameters.add(new SQLParameter(4, Types.VARCHAR, networkRequest.getComparator().getValue()));
        parameters.add(new SQLParameter(5, Types.INTEGER, networkRequest.getWarningResponseTime()));
        parameters.add(new SQLParameter(6, Types.INTEGER, networkRequest.getAlertResponseTime()));
        parameters.add(new SQLParameter(7, Types.INTEGER, networkRequest.getExpectedResponseCode()));
        parameters.add(new SQLParameter(8, Types.BOOLEAN, networkRequest.getAnyClientError()));
        parameters.add(new SQLParameter(9, Types.BOOLEAN, networkRequest.getAnyServerError()));
        parameters.add(new SQLParameter(10, Types.BOOLEAN, networkRequest.getAnyInfoResponse()));
        parameters.add(new SQLParameter(11, Types.BOOLEAN, networkRequest.getAnySuccessResponse()));
        parameters.add(new SQLParameter(12, Types.BOOLEAN, networkRequest.getAnyRedirectResponse()));
        parameters.add(new SQLParameter(13, Types.VARCHAR, networkRequest.getUrl()));
        parameters.add(new SQLParameter(14, Types.VARCHAR, networkRequest.getComparator().getValue()));
        parameters.add(new SQLParameter(15, Types.INTEGER, networkRequest.getWarningResponseTime()));
        parameters.add(new SQLParameter(16, Types.INTEGER, networkRequest.getAlertResponseTime()));
        parameters.add(new SQLParameter(17, Types.INTEGER, networkRequest.getExpectedResponseCode()));
        parameters.add(new SQLParameter(18, Types.BOOLEAN, networkRequest.getAnyClientError()));
        parameters.add(new SQLParameter(19, Types.BOOLEAN, networkRequest.getAnyServerError()));
        parameters.add(new SQLParameter(20, Types.BOOLEAN, networkRequest.getAnyInfoResponse()));
        parameters.add(new SQLParameter(21, Types.BOOLEAN, networkRequest.getAnySuccessResponse()));
        parameters.add(new SQLParameter(22, Types.BOOLEAN, networkRequest.getAnyRedirectResponse()));

        // When a key comes back it becomes the DTO's id; when none does, the existing id is kept.
        // Either way the DTO then carries the id that setWebJourneyStepPageChecks and
        // setWebJourneyStepSuppressions bind as the reference.
        Integer key = db.executeQueryReturnOptionalKey(query, parameters, Integer.class);
        networkRequest.setId((Objects.nonNull(key)) ? key : networkRequest.getId());
    }

    /**
     * Set Web Journey Step Expected Network Calls
     * @param networkRequests
     * @param webJourneyStep
     * @param common
     * @throws SQLException
     */
    @Override
    public void setWebJourneyStepExpectedNetworkCalls(List<ExpectedNetworkRequestDTO> networkRequests, WebJourneyStepDTO webJourneyStep, Boolean common) throws SQLException
    {
        // An empty list sends nothing to the database.
        if(networkRequests.size() > 0)
        {
            // A plain insert with no id column, so every element becomes a new row even if it
            // already has an id. Generated keys are not read back, so the DTOs keep their old ids.
            String query = "INSERT INTO EPM_EXPECTEDNETWORKREQUESTS " +
                    "(" + ((common) ? "commonWebJourneyStepId" : "webJourneyStepId") + ", " +
                    "url, " +
                    "comparator, " +
                    "warningResponseTime, " +
                    "alertResponseTime, " +
                    "expectedResponseCode, " +
                    "anyClientError, " +
                    "anyServerError, " +
                    "anyInfoResponse, " +
                    "anySuccessResponse, " +
                    "anyRedirectResponse) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            List<List<SQLParameter>> listOfParameters = new ArrayList<>(networkRequests.size());

            // One parameter list per request is built, and all of them are sent in one batch. A
            // request with a null comparator throws inside the lambda before the batch runs, so
            // nothing is written.
            networkRequests.forEach(networkRequest ->
            {
                List<SQLParameter> parameters = new ArrayList<>(11);
                parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStep.getId()));
                parameters.add(new SQLParameter(2, Types.VARCHAR, networkRequest.getUrl()));
                parameters.add(new SQLParameter(3, Types.VARCHAR, networkRequest.getComparator().getValue()));
                parameters.add(new SQLParameter(4, Types.INTEGER, networkRequest.getWarningResponseTime()));
                parameters.add(new SQLParameter(5, Types.INTEGER, networkRequest.getAlertResponseTime()));
                parameters.add(new SQLParameter(6, Types.INTEGER, networkRequest.getExpectedResponseCode()));
                parameters.add(new SQLParameter(7, Types.BOOLEAN, networkRequest.getAnyClientError()));
                parameters.add(new SQLParameter(8, Types.BOOLEAN, networkRequest.getAnyServerError()));
                parameters.add(new SQLParameter(9, Types.BOOLEAN, networkRequest.getAnyInfoResponse()));
                parameters.add(new SQLParameter(10, Types.BOOLEAN, networkRequest.getAnySuccessResponse()));
                parameters.add(new SQLParameter(11, Types.BOOLEAN, networkRequest.getAnyRedirectResponse()));
                listOfParameters.add(parameters);
            });

            db.executeUpdateBatch(query, listOfParameters);
        }
    }

    /**
     * Set Web Journey Step Expected Console Message
     * @param consoleMessage
     * @param webJourneyStep
     * @param common
     * @throws SQLException
     */
    public void setWebJourneyStepExpectedConsoleMessage(ExpectedConsoleMessageDTO consoleMessage, WebJourneyStepDTO webJourneyStep, Boolean common) throws SQLException
    {
        // Upsert keyed on id, as in setWebJourneyStepExpectedNetworkCall. A null id inserts a new
        // row; an existing id updates the message, comparator and log level in place. The owner
        // column is set only on insert.
        String query = "INSERT INTO EPM_EXPECTEDCONSOLEMESSAGES " +
                "(id, " +
                ((common) ? "commonWebJourneyStepId" : "webJourneyStepId") + ", " +
                "message, " +
                "comparator, " +
                "logLevel) " +
                "VALUES (?, ?, ?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE " +
                "message = ?, " +
                "comparator = ?, " +
                "logLevel = ?";

        // 8 placeholders: the 5 insert values, then the 3 updated columns again.
        List<SQLParameter> parameters = new ArrayList<>(8);
        parameters.add(new SQLParameter(1, Types.INTEGER, consoleMessage.getId()));
        parameters.add(new SQLParameter(2, Types.INTEGER, webJourneyStep.getId()));
        parameters.add(new SQLParameter(3, Types.VARCHAR, consoleMessage.getMessage()));
        parameters.add(new SQLParameter(4, Types.VARCHAR, consoleMessage.getComparator().getValue()));
        // The log level is stored with toString() and read back through LogLevel.findByValue, so
        // the two must agree for a message to round-trip.
        parameters.add(new SQLParameter(5, Types.VARCHAR, consoleMessage.getLogLevel().toString()));
        parameters.add(new SQLParameter(6, Types.VARCHAR, consoleMessage.getMessage()));
        parameters.add(new SQLParameter(7, Types.VARCHAR, consoleMessage.getComparator().getValue()));
        parameters.add(new SQLParameter(8, Types.VARCHAR, consoleMessage.getLogLevel().toString()));

        // The key, or the existing id when no key comes back, ends up on the DTO, ready to be
        // bound by the page check or suppression that refers to it.
        Integer key = db.executeQueryReturnOptionalKey(query, parameters, Integer.class);
        consoleMessage.setId((Objects.nonNull(key)) ? key : consoleMessage.getId());
    }

    /**
     * Set Web Journey Step Expected Console Messages
     * @param consoleMessages
     * @param webJourneyStep
     * @param common
     * @throws SQLException
     */
    @Override
    public void setWebJourneyStepExpectedConsoleMessages(List<ExpectedConsoleMessageDTO> consoleMessages, WebJourneyStepDTO webJourneyStep, Boolean common) throws SQLException
    {
        // A batch of new rows only: ids are neither sent nor read back, and an empty list skips
        // the database.
        if(consoleMessages.size() > 0)
        {
            String query = "INSERT INTO EPM_EXPECTEDCONSOLEMESSAGES " +
                "(" + ((common) ? "commonWebJourneyStepId" : "webJourneyStepId") + ", message, comparator, logLevel) " +
                "VALUES (?, ?, ?, ?)";

            List<List<SQLParameter>> listOfParameters = new ArrayList<>(consoleMessages.size());

            // An element with a null comparator or log level throws before the batch is sent, so
            // the whole list is left unwritten.
            for(ExpectedConsoleMessageDTO consoleMessage : consoleMessages)
            {
                List<SQLParameter> parameters = new ArrayList<>(4);
                parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStep.getId()));
                parameters.add(new SQLParameter(2, Types.VARCHAR, consoleMessage.getMessage()));
                parameters.add(new SQLParameter(3, Types.VARCHAR, consoleMessage.getComparator().getValue()));
                parameters.add(new SQLParameter(4, Types.VARCHAR, consoleMessage.getLogLevel().toString()));
                listOfParameters.add(parameters);
            }

            db.executeUpdateBatch(query, listOfParameters);
        }
    }

    /**
     * Set Web Journey Step Expected Object
     * @param object
     * @param webJourneyStep
     * @param common
     * @throws SQLException
     */
    public void setWebJourneyStepExpectedObject(ExpectedObjectDTO object, WebJourneyStepDTO webJourneyStep, Boolean common) throws SQLException
    {
        // Upsert keyed on id, for an expected object that belongs to the step directly.
        // webPageInteractionId is inserted as NULL and is not in the update list. The row is
        // therefore read by getWebJourneyStepExpectedObjects and deleted by the
        // clear...ExpectedObjects methods, not by the interaction ones.
        String query = "INSERT INTO EPM_EXPECTEDOBJECTS " +
                "(id, " +
                ((common) ? "commonWebJourneyStepId" : "webJourneyStepId") + "," +
                "xpath, " +
                "searchString, " +
                "elementId, " +
                "elementName, " +
                "elementType, " +
                "content, " +
                "state, " +
                "url, " +
                "comparator, " +
                "attributeName, " +
                "attributeValue, " +
                "webPageInteractionId) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE " +
                "xpath = ?, " +
                "searchString = ?, " +
                "elementId = ?, " +
                "elementName = ?, " +
                "elementType = ?, " +
                "content = ?, " +
                "state = ?, " +
                "url = ?, " +
                "comparator = ?, " +
                "attributeName = ?, " +
                "attributeValue = ?";

        // 25 placeholders: the 14 insert values, then the 11 updatable columns in the same order
        // as the SET list.
        List<SQLParameter> parameters = new ArrayList<>(25);
        parameters.add(new SQLParameter(1, Types.INTEGER, object.getId()));
        parameters.add(new SQLParameter(2, Types.INTEGER, webJourneyStep.getId()));
        parameters.add(new SQLParameter(3, Types.VARCHAR, object.getXpath()));
        parameters.add(new SQLParameter(4, Types.VARCHAR, object.getSearchString()));
        parameters.add(new SQLParameter(5, Types.VARCHAR, object.getElementId()));
        parameters.add(new SQLParameter(6, Types.VARCHAR, object.getElementName()));
        parameters.add(new SQLParameter(7, Types.VARCHAR, object.getElementType()));
        parameters.add(new SQLParameter(8, Types.VARCHAR, object.getContent()));
        parameters.add(new SQLParameter(9, Types.VARCHAR, (Objects.isNull(object.getState())) ? null : object.getState().getValue()));
        parameters.add(new SQLParameter(10, Types.VARCHAR, object.getUrl()));
        parameters.add(new SQLParameter(11, Types.VARCHAR, (Objects.nonNull(object.getComparator())) ? object.getComparator().getValue() : null));
        parameters.add(new SQLParameter(12, Types.VARCHAR, object.getAttributeName()));
        parameters.add(new SQLParameter(13, Types.VARCHAR, object.getAttributeValue()));
        // Always NULL on this path. Linking an object to an interaction is done by
        // createExpectedObjectForPageInteraction and setWebJourneyPageInteractions.
        parameters.add(new SQLParameter(14, Types.INTEGER, null));
        parameters.add(new SQLParameter(15, Types.VARCHAR, object.getXpath()));
        parameters.add(new SQLParameter(16, Types.VARCHAR, object.getSearchString()));
        parameters.add(new SQLParameter(17, Types.VARCHAR, object.getElementId()));
        parameters.add(new SQLParameter(18, Types.VARCHAR, object.getElementName()));
        parameters.add(new SQLParameter(19, Types.VARCHAR, object.getElementType()));
        parameters.add(new SQLParameter(20, Types.VARCHAR, object.getContent()));
        parameters.add(new SQLParameter(21, Types.VARCHAR, (Objects.isNull(object.getState())) ? null : object.getState().getValue()));
        parameters.add(new SQLParameter(22, Types.VARCHAR, object.getUrl()));
        parameters.add(new SQLParameter(23, Types.VARCHAR, (Objects.nonNull(object.getComparator())) ? object.getComparator().getValue() : null));
        parameters.add(new SQLParameter(24, Types.VARCHAR, object.getAttributeName()));
        parameters.add(new SQLParameter(25, Types.VARCHAR, object.getAttributeValue()));

        // When a key comes back it becomes the object's id; otherwise the existing id is kept. The
        // caller then binds that id as the page check's expectedObjectId.
        Integer key = db.executeQueryReturnOptionalKey(query, parameters, Integer.class);
        object.setId((Objects.nonNull(key)) ? key : object.getId());
    }

    /**
     * Set Web Journey Step Expected Objects
     * @param objects
     * @param webJourneyStep
     * @param common
     * @throws SQLException
     */
    @Override
    public void setWebJourneyStepExpectedObjects(List<ExpectedObjectDTO> objects, WebJourneyStepDTO webJourneyStep, Boolean common) throws SQLException
    {
        // An empty list sends nothing to the database.
        if(objects.size() > 0)
        {
            // A plain insert with no id column, so every element is stored as a new row. Each
            // element is inserted with its own call, and the generated key is written back to that
            // DTO.
            String query = "INSERT INTO EPM_EXPECTEDOBJECTS " +
                    "(" + ((common) ? "commonWebJourneyStepId" : "webJourneyStepId") + "," +
                    "xpath, " +
                    "searchString, " +
                    "elementId, " +
                    "elementName, " +
                    "elementType, " +
                    "content, " +
                    "state, " +
                    "url, " +
                    "comparator, " +
                    "attributeName, " +
                    "attributeValue, " +
                    "webPageInteractionId) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            List<List<SQLParameter>> listOfParameters = new ArrayList<>();

            for(ExpectedObjectDTO object : objects)
            {
                List<SQLParameter> parameters = new ArrayList<>(13);
                parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStep.getId()));
                parameters.add(new SQLParameter(2, Types.VARCHAR, object.getXpath()));
                parameters.add(new SQLParameter(3, Types.VARCHAR, object.getSearchString()));
                parameters.add(new SQLParameter(4, Types.VARCHAR, object.getElementId()));
                parameters.add(new SQLParameter(5, Types.VARCHAR, object.getElementName()));
                parameters.add(new SQLParameter(6, Types.VARCHAR, object.getElementType()));
                parameters.add(new SQLParameter(7, Types.VARCHAR, object.getContent()));
                parameters.add(new SQLParameter(8, Types.VARCHAR, (Objects.isNull(object.getState())) ? null : object.getState().getValue()));
                parameters.add(new SQLParameter(9, Types.VARCHAR, object.getUrl()));
                parameters.add(new SQLParameter(10, Types.VARCHAR, object.getComparator().getValue()));
                parameters.add(new SQLParameter(11, Types.VARCHAR, object.getAttributeName()));
                parameters.add(new SQLParameter(12, Types.VARCHAR, object.getAttributeValue()));
                // webPageInteractionId is always NULL, which keeps these objects in the step-level
                // set.
                parameters.add(new SQLParameter(13, Types.INTEGER, null));
                object.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));
            }
        }
    }

    /**
     * Set Web Journey Step Page Checks
     * @param pageChecks
     * @throws SQLException
     */
    @Override
    public void setWebJourneyStepPageChecks(List<PageCheckDTO> pageChecks, WebJourneyStepDTO step, Boolean common) throws SQLException
    {
        // An empty list sends nothing; a null list throws NullPointerException at size().
        if(pageChecks.size() > 0)
        {
            // Upsert keyed on id. All three reference columns and warningOnly are in the update
            // list, so saving a check again can point it at another target or clear a reference.
            String query = "INSERT INTO EPM_WEBJOURNEYPAGECHECKS " +
                    "(id, " +
                    ((common) ? "commonWebJourneyStepId" : "webJourneyStepId") + ", " +
                    "description, " +
                    "type, " +
                    "expectedObjectId, " +
                    "expectedNetworkRequestId, " +
                    "expectedConsoleMessageId, " +
                    "warningOnly) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?) " +
                    "ON DUPLICATE KEY UPDATE " +
                    "description = ?, " +
                    "type = ?, " +
                    "expectedObjectId = ?, " +
                    "expectedNetworkRequestId = ?, " +
                    "expectedConsoleMessageId = ?, " +
                    "warningOnly = ?";

            List<List<SQLParameter>> listOfParameters = new ArrayList<>(pageChecks.size());

            for(PageCheckDTO pageCheck : pageChecks)
            {
                // Each check's target is saved first, by the single-row upsert for its kind,
                // because the target's id, new or existing, must be on its DTO before parameters 5
                // to 7 bind it. OBJECT_ON_PAGE, TEXT_ON_PAGE and CURRENT_URL all store an expected
                // object. Types not listed store no target, and a null type throws
                // NullPointerException at the switch.
                switch (pageCheck.getType())
                {
                    case OBJECT_ON_PAGE:
                    case TEXT_ON_PAGE:
                    case CURRENT_URL:
                        setWebJourneyStepExpectedObject(pageCheck.getExpectedPageObject(), step, common);
                        break;

                    case NETWORK_CALL:
                        setWebJourneyStepExpectedNetworkCall(pageCheck.getNetworkRequest(), step, common);
                        break;

                    case CONSOLE_MESSAGE:
                        setWebJourneyStepExpectedConsoleMessage(pageCheck.getConsoleMessage(), step, common);
                        break;
                }
                // 14 placeholders: the 8 insert values, then the 6 updated columns again. A
                // reference whose target DTO is null is bound as NULL.
                List<SQLParameter> parameters = new ArrayList<>(14);
                parameters.add(new SQLParameter(1, Types.BIGINT, pageCheck.getId()));
                parameters.add(new SQLParameter(2, Types.INTEGER, step.getId()));
                parameters.add(new SQLParameter(3, Types.VARCHAR, pageCheck.getDescription()));
                parameters.add(new SQLParameter(4, Types.VARCHAR, pageCheck.getType().getValue()));
                parameters.add(new SQLParameter(5, Types.INTEGER, (Objects.nonNull(pageCheck.getExpectedPageObject())) ? pageCheck.getExpectedPageObject().getId() : null));
                parameters.add(new SQLParameter(6, Types.INTEGER, (Objects.nonNull(pageCheck.getNetworkRequest())) ? pageCheck.getNetworkRequest().getId() : null));
                parameters.add(new SQLParameter(7, Types.INTEGER, (Objects.nonNull(pageCheck.getConsoleMessage())) ? pageCheck.getConsoleMessage().getId() : null));
                parameters.add(new SQLParameter(8, Types.BOOLEAN, pageCheck.getWarningOnly()));
                parameters.add(new SQLParameter(9, Types.VARCHAR, pageCheck.getDescription()));
                parameters.add(new SQLParameter(10, Types.VARCHAR, pageCheck.getType().getValue()));
                parameters.add(new SQLParameter(11, Types.INTEGER, (Objects.nonNull(pageCheck.getExpectedPageObject())) ? pageCheck.getExpectedPageObject().getId() : null));
                parameters.add(new SQLParameter(12, Types.INTEGER, (Objects.nonNull(pageCheck.getNetworkRequest())) ? pageCheck.getNetworkRequest().getId() : null));
                parameters.add(new SQLParameter(13, Types.INTEGER, (Objects.nonNull(pageCheck.getConsoleMessage())) ? pageCheck.getConsoleMessage().getId() : null));
                parameters.add(new SQLParameter(14, Types.BOOLEAN, pageCheck.getWarningOnly()));
                listOfParameters.add(parameters);
            }

            // The check rows go out in one batch after every target in the loop has been written,
            // so each row binds its target's final id.
            db.executeUpdateBatch(query, listOfParameters);
        }
    }

    /**
     * Remove Page Checks
     * @param pageChecks
     * @throws Exception
     */
    @Override
    public void removePageChecks(List<PageCheckDTO> pageChecks) throws Exception
    {
        // Hard delete of the check rows only. The expected objects, network requests and console
        // messages they referred to remain in their tables.
        String query = "DELETE FROM EPM_WEBJOURNEYPAGECHECKS " +
                "WHERE id = ?";

        // One single-parameter list per check, all sent as one batch.
        List<List<SQLParameter>> listOfParameters = new ArrayList<>(pageChecks.size());

        for(PageCheckDTO pageCheck : pageChecks)
        {
            List<SQLParameter> parameters = new ArrayList<>(1);
            parameters.add(new SQLParameter(1, Types.INTEGER, pageCheck.getId()));
            listOfParameters.add(parameters);
        }
        db.executeUpdateBatch(query, listOfParameters);
    }

    /**
     * Set Web Journey Step Suppressions
     * @param suppressions
     * @param step
     * @param common
     * @throws SQLException
     */
    @Override
    public void setWebJourneyStepSuppressions(List<PageCheckSuppressionDTO> suppressions, WebJourneyStepDTO step, Boolean common) throws SQLException
    {
        // An empty list sends nothing to the database.
        if(suppressions.size() > 0)
        {
            // Same upsert pattern as setWebJourneyStepPageChecks, but without the expected object
            // column and without warningOnly.
            String query = "INSERT INTO EPM_WEBJOURNEYSUPPRESSIONS " +
                    "(id, " +
                    ((common) ? "commonWebJourneyStepId" : "webJourneyStepId") + ", " +
                    "description, " +
                    "type, " +
                    "expectedNetworkRequestId, " +
                    "expectedConsoleMessageId) " +
                    "VALUES (?, ?, ?, ?, ?, ?) " +
                    "ON DUPLICATE KEY UPDATE " +
                    "description = ?, " +
                    "type = ?, " +
                    "expectedNetworkRequestId = ?, " +
                    "expectedConsoleMessageId = ?";

            List<List<SQLParameter>> listOfParameters = new ArrayList<>(suppressions.size());

            for(PageCheckSuppressionDTO suppression : suppressions)
            {
                // Only NETWORK_CALL and CONSOLE_MESSAGE store a target before the suppression row
                // is built. Other types store nothing, and a null type throws at the switch.
                switch (suppression.getType())
                {
                    case NETWORK_CALL:
                        setWebJourneyStepExpectedNetworkCall(suppression.getNetworkRequest(), step, common);
                        break;

                    case CONSOLE_MESSAGE:
                        setWebJourneyStepExpectedConsoleMessage(suppression.getConsoleMessage(), step, common);
                        break;
                }
                // 10 placeholders: the 6 insert values, then the 4 updated columns again. A
                // missing target is bound as NULL.
                List<SQLParameter> parameters = new ArrayList<>(10);
                parameters.add(new SQLParameter(1, Types.BIGINT, suppression.getId()));
                parameters.add(new SQLParameter(2, Types.INTEGER, step.getId()));
                parameters.add(new SQLParameter(3, Types.VARCHAR, suppression.getDescription()));
                parameters.add(new SQLParameter(4, Types.VARCHAR, suppression.getType().getValue()));
                parameters.add(new SQLParameter(5, Types.INTEGER, (Objects.nonNull(suppression.getNetworkRequest())) ? suppression.getNetworkRequest().getId() : null));
                parameters.add(new SQLParameter(6, Types.INTEGER, (Objects.nonNull(suppression.getConsoleMessage())) ? suppression.getConsoleMessage().getId() : null));
                parameters.add(new SQLParameter(7, Types.VARCHAR, suppression.getDescription()));
                parameters.add(new SQLParameter(8, Types.VARCHAR, suppression.getType().getValue()));
                parameters.add(new SQLParameter(9, Types.INTEGER, (Objects.nonNull(suppression.getNetworkRequest())) ? suppression.getNetworkRequest().getId() : null));
                parameters.add(new SQLParameter(10, Types.INTEGER, (Objects.nonNull(suppression.getConsoleMessage())) ? suppression.getConsoleMessage().getId() : null));
                listOfParameters.add(parameters);
            }

            // Sent after every target in the loop has been stored, so the reference ids are final.
            db.executeUpdateBatch(query, listOfParameters);
        }
    }

    /**
     * Remove Web Journey Step Suppressions
     * @param suppressions
     * @throws Exception
     */
    @Override
    public void removeWebJourneyStepSuppressions(List<PageCheckSuppressionDTO> suppressions) throws Exception
    {
        // Hard delete of suppression rows only; the network request and console message rows they
        // referred to remain.
        String query = "DELETE FROM EPM_WEBJOURNEYSUPPRESSIONS " +
                "WHERE id = ?";

        List<List<SQLParameter>> listOfParameters = new ArrayList<>(suppressions.size());

        for(PageCheckSuppressionDTO suppression : suppressions)
        {
            List<SQLParameter> parameters = new ArrayList<>(1);
            parameters.add(new SQLParameter(1, Types.INTEGER, suppression.getId()));
            listOfParameters.add(parameters);
        }
        db.executeUpdateBatch(query, listOfParameters);
    }

    /**
     * Remove Web Journey Page Interaction
     * @param interactions
     * @throws SQLException
     */
    public void removeWebJourneyPageInteraction(List<WebPageInteractionDTO> interactions) throws SQLException
    {
        // Two statements per interaction, not a batch. The linked expected objects are deleted
        // first and then the interaction, so no object is left pointing at a removed interaction
        // id. An empty list runs nothing.
        for(WebPageInteractionDTO interaction : interactions)
        {
            String query = "DELETE FROM EPM_EXPECTEDOBJECTS " +
                    "WHERE webPageInteractionId = ?";

            List<SQLParameter> parameters = new ArrayList<>(1);
            parameters.add(new SQLParameter(1, Types.INTEGER, interaction.getId()));
            db.executeUpdateQuery(query, parameters);

            // The same parameter list is reused, since both statements bind the interaction id
            // into their only placeholder.
            query = "DELETE FROM EPM_WEBPAGEINTERACTIONS " +
                    "WHERE id = ?";
            db.executeUpdateQuery(query, parameters);
        }
    }

    /**
     * Set Web Journey Page Interactions
     * @param pageInteractions
     * @param webJourneyStep
     * @param common
     * @throws SQLException
     */
    @Override
    public void setWebJourneyPageInteractions(List<WebPageInteractionDTO> pageInteractions, WebJourneyStepDTO webJourneyStep, Boolean common) throws SQLException
    {
        // An empty list sends nothing, so neither interactions nor objects are touched.
        if(pageInteractions.size() > 0)
        {
            String query;
            // Built once, because its text depends only on common. Unlike
            // setWebJourneyStepExpectedObject, its update list includes webPageInteractionId, so
            // saving an existing object again also sets which interaction it is linked to.
            String objectQuery = "INSERT INTO EPM_EXPECTEDOBJECTS " +
                    "(id, " +
                    ((common) ? "commonWebJourneyStepId" : "webJourneyStepId") + "," +
                    "xpath, searchString, elementId, elementName, " +
                    "elementType, content, state, url, " +
                    "comparator, attributeName, attributeValue, " +
                    "webPageInteractionId) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                    "ON DUPLICATE KEY UPDATE " +
                    "xpath = ?, " +
                    "searchString = ?, " +
                    "elementId = ?, " +
                    "elementName = ?, " +
                    "elementType = ?, " +
                    "content = ?, " +
                    "state = ?, " +
                    "url = ?, " +
                    "comparator = ?, " +
                    "attributeName = ?, " +
                    "attributeValue = ?, " +
                    "webPageInteractionId = ?";

            // Collects the object rows, which are sent in one batch after every interaction has
            // been stored.
            List<List<SQLParameter>> listOfParameters = new ArrayList<>();

            // Interactions are upserted one at a time, so each interaction's stored id is known
            // before its object's parameters are built.
            for(WebPageInteractionDTO pageInteraction : pageInteractions)
            {
                query = "INSERT INTO EPM_WEBPAGEINTERACTIONS " +
                        "(id, " +
                        ((common) ? "commonWebJourneyStepId" : "webJourneyStepId") + ", " +
                        "description, action, inputText, inputPassword, alwaysRequired, " +
                        "windowId, windowTitle, url, waitTime, iframeId, iframeXpath, " +
                        "sequence, selectOptionIndex, selectOptionName, selectOptionValue, " +
                        "javascript) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                        "ON DUPLICATE KEY UPDATE " +
                        "description = ?, " +
                        "action = ?, " +
                        "inputText = ?, " +
                        "inputPassword = ?, " +
                        "alwaysRequired = ?, " +
                        "windowId = ?, " +
                        "windowTitle = ?, " +
                        "url = ?, " +
                        "waitTime = ?, " +
                        "iframeId = ?, " +
                        "iframeXpath = ?, " +
                        "sequence = ?, " +
                        "selectOptionIndex = ?, " +
                        "selectOptionName = ?, " +
                        "selectOptionValue = ?, " +
                        "javascript = ?";

                // 34 placeholders: the 18 insert values, then the 16 columns other than id and
                // owner again, in SET order.
                List<SQLParameter> parameters = new ArrayList<>(34);
                parameters.add(new SQLParameter(1, Types.INTEGER, pageInteraction.getId()));
                parameters.add(new SQLParameter(2, Types.INTEGER, webJourneyStep.getId()));
                parameters.add(new SQLParameter(3, Types.VARCHAR, pageInteraction.getDescription()));
                // A null action throws NullPointerException here, before this interaction is
                // written.
                parameters.add(new SQLParameter(4, Types.VARCHAR, pageInteraction.getAction().getStringValue()));
                parameters.add(new SQLParameter(5, Types.VARCHAR, pageInteraction.getInputText()));
                parameters.add(new SQLParameter(6, Types.VARCHAR, pageInteraction.getInputPassword()));
                parameters.add(new SQLParameter(7, Types.BOOLEAN, pageInteraction.getAlwaysRequired()));
                parameters.add(new SQLParameter(8, Types.INTEGER, pageInteraction.getWindowId()));
                parameters.add(new SQLParameter(9, Types.VARCHAR, pageInteraction.getWindowTitle()));
                parameters.add(new SQLParameter(10, Types.VARCHAR, pageInteraction.getUrl()));
                parameters.add(new SQLParameter(11, Types.INTEGER, pageInteraction.getWaitTime()));
                parameters.add(new SQLParameter(12, Types.INTEGER, pageInteraction.getIframeId()));
                parameters.add(new SQLParameter(13, Types.VARCHAR, pageInteraction.getIframeXpath()));
                parameters.add(new SQLParameter(14, Types.INTEGER, pageInteraction.getSequence()));
                parameters.add(new SQLParameter(15, Types.INTEGER, pageInteraction.getSelectOptionIndex()));
                parameters.add(new SQLParameter(16, Types.VARCHAR, pageInteraction.getSelectOptionName()));
                parameters.add(new SQLParameter(17, Types.VARCHAR, pageInteraction.getSelectOptionValue()));
                parameters.add(new SQLParameter(18, Types.VARCHAR, pageInteraction.getJavascript()));
                parameters.add(new SQLParameter(19, Types.VARCHAR, pageInteraction.getDescription()));
                parameters.add(new SQLParameter(20, Types.VARCHAR, pageInteraction.getAction().getStringValue()));
                parameters.add(new SQLParameter(21, Types.VARCHAR, pageInteraction.getInputText()));
                parameters.add(new SQLParameter(22, Types.VARCHAR, pageInteraction.getInputPassword()));
                parameters.add(new SQLParameter(23, Types.BOOLEAN, pageInteraction.getAlwaysRequired()));
                parameters.add(new SQLParameter(24, Types.INTEGER, pageInteraction.getWindowId()));
                parameters.add(new SQLParameter(25, Types.VARCHAR, pageInteraction.getWindowTitle()));
                parameters.add(new SQLParameter(26, Types.VARCHAR, pageInteraction.getUrl()));
                parameters.add(new SQLParameter(27, Types.INTEGER, pageInteraction.getWaitTime()));
                parameters.add(new SQLParameter(28, Types.INTEGER, pageInteraction.getIframeId()));
                parameters.add(new SQLParameter(29, Types.VARCHAR, pageInteraction.getIframeXpath()));
                parameters.add(new SQLParameter(30, Types.INTEGER, pageInteraction.getSequence()));
                parameters.add(new SQLParameter(31, Types.INTEGER, pageInteraction.getSelectOptionIndex()));
                parameters.add(new SQLParameter(32, Types.VARCHAR, pageInteraction.getSelectOptionName()));
                parameters.add(new SQLParameter(33, Types.VARCHAR, pageInteraction.getSelectOptionValue()));
                parameters.add(new SQLParameter(34, Types.VARCHAR, pageInteraction.getJavascript()));
                // The current id is passed as a fourth argument, and the result becomes the DTO's
                // id. Parameters 14 and 26 of the object row bind that id, which is how a newly
                // inserted interaction gets linked to its object.
                pageInteraction.setId(db.executeQueryReturnOptionalKey(query, parameters, Integer.class, pageInteraction.getId()));

                // An interaction without an object adds no object row. If none of them has one,
                // the batch below receives an empty list.
                if(Objects.nonNull(pageInteraction.getInteractionObject()))
                {
                    List<SQLParameter> objectParameters = new ArrayList<>(26);
                    // A null object id inserts a new expected object row; an existing id updates
                    // that row, including its link to the interaction.
                    objectParameters.add(new SQLParameter(1, Types.INTEGER, pageInteraction.getInteractionObject().getId()));
                    objectParameters.add(new SQLParameter(2, Types.INTEGER, webJourneyStep.getId()));
                    objectParameters.add(new SQLParameter(3, Types.VARCHAR, pageInteraction.getInteractionObject().getXpath()));
                    objectParameters.add(new SQLParameter(4, Types.VARCHAR, pageInteraction.getInteractionObject().getSearchString()));
                    objectParameters.add(new SQLParameter(5, Types.VARCHAR, pageInteraction.getInteractionObject().getElementId()));
                    objectParameters.add(new SQLParameter(6, Types.VARCHAR, pageInteraction.getInteractionObject().getElementName()));
                    objectParameters.add(new SQLParameter(7, Types.VARCHAR, pageInteraction.getInteractionObject().getElementType()));
                    objectParameters.add(new SQLParameter(8, Types.VARCHAR, pageInteraction.getInteractionObject().getContent()));
                    objectParameters.add(new SQLParameter(9, Types.VARCHAR, (Objects.isNull(pageInteraction.getInteractionObject().getState())) ? null : pageInteraction.getInteractionObject().getState().getValue()));
                    objectParameters.add(new SQLParameter(10, Types.VARCHAR, pageInteraction.getInteractionObject().getUrl()));
                    objectParameters.add(new SQLParameter(11, Types.VARCHAR, (Objects.nonNull(pageInteraction.getInteractionObject().getComparator())) ? pageInteraction.getInteractionObject().getComparator().getValue() : null));
                    objectParameters.add(new SQLParameter(12, Types.VARCHAR, pageInteraction.getInteractionObject().getAttributeName()));
                    objectParameters.add(new SQLParameter(13, Types.VARCHAR, pageInteraction.getInteractionObject().getAttributeValue()));
                    objectParameters.add(new SQLParameter(14, Types.INTEGER, pageInteraction.getId()));

                    objectParameters.add(new SQLParameter(15, Types.VARCHAR, pageInteraction.getInteractionObject().getXpath()));
                    objectParameters.add(new SQLParameter(16, Types.VARCHAR, pageInteraction.getInteractionObject().getSearchString()));
                    objectParameters.add(new SQLParameter(17, Types.VARCHAR, pageInteraction.getInteractionObject().getElementId()));
                    objectParameters.add(new SQLParameter(18, Types.VARCHAR, pageInteraction.getInteractionObject().getElementName()));
                    objectParameters.add(new SQLParameter(19, Types.VARCHAR, pageInteraction.getInteractionObject().getElementType()));
                    objectParameters.add(new SQLParameter(20, Types.VARCHAR, pageInteraction.getInteractionObject().getContent()));
                    objectParameters.add(new SQLParameter(21, Types.VARCHAR, (Objects.isNull(pageInteraction.getInteractionObject().getState())) ? null : pageInteraction.getInteractionObject().getState().getValue()));
                    objectParameters.add(new SQLParameter(22, Types.VARCHAR, pageInteraction.getInteractionObject().getUrl()));
                    objectParameters.add(new SQLParameter(23, Types.VARCHAR, (Objects.nonNull(pageInteraction.getInteractionObject().getComparator())) ? pageInteraction.getInteractionObject().getComparator().getValue() : null));
                    objectParameters.add(new SQLParameter(24, Types.VARCHAR, pageInteraction.getInteractionObject().getAttributeName()));
                    objectParameters.add(new SQLParameter(25, Types.VARCHAR, pageInteraction.getInteractionObject().getAttributeValue()));
                    objectParameters.add(new SQLParameter(26, Types.INTEGER, pageInteraction.getId()));
                    listOfParameters.add(objectParameters);
                }
            }
            // Object rows are written only after all interactions, so every interaction id they
            // bind has already been stored.
            db.executeUpdateBatch(objectQuery, listOfParameters);
        }
    }

    /**
     * Clear Web Journey Step Expected Network Requests By Web Journey Step Id
     * @param webJourneyStepId
     * @throws SQLException
     */
    @Override
    public void clearWebJourneyStepExpectedNetworkRequests(Integer webJourneyStepId) throws SQLException
    {
        // Deletes every network request owned by the step, including any that page checks or
        // suppressions still refer to by id.
        String query = "DELETE FROM EPM_EXPECTEDNETWORKREQUESTS " +
                "WHERE webJourneyStepId = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStepId));
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Clear Common Web Journey Step Expected Network Requests By Step Id
     * @param step
     * @throws SQLException
     */
    @Override
    public void clearCommonWebJourneyStepExpectedNetworkRequests(WebJourneyStepDTO step) throws SQLException
    {
        // Counterpart for a common step: matches commonWebJourneyStepId against the step's id.
        String query = "DELETE FROM EPM_EXPECTEDNETWORKREQUESTS " +
                "WHERE commonWebJourneyStepId = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, step.getId()));
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Clear Web Journey Step Expected Console MessageS By Web Journey Step Id
     * @param webJourneyStepId
     * @throws SQLException
     */
    @Override
    public void clearWebJourneyStepExpectedConsoleMessages(Integer webJourneyStepId) throws SQLException
    {
        // Deletes every console message owned by the step, whatever still refers to it.
        String query = "DELETE FROM EPM_EXPECTEDCONSOLEMESSAGES " +
                "WHERE webJourneyStepId = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStepId));
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Clear Common Web Journey Step Expected Console Messages By Common Web Journey Step Id
     * @param step
     * @throws SQLException
     */
    @Override
    public void clearCommonWebJourneyStepExpectedConsoleMessages(WebJourneyStepDTO step) throws SQLException
    {
        // Counterpart for a common step: matches commonWebJourneyStepId against the step's id.
        String query = "DELETE FROM EPM_EXPECTEDCONSOLEMESSAGES " +
                "WHERE commonWebJourneyStepId = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, step.getId()));
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Clear Web Journey Step Expected Objects By Web Journey Step Id
     * @param webJourneyStepId
     * @throws SQLException
     */
    @Override
    public void clearWebJourneyStepExpectedObjects(Integer webJourneyStepId) throws SQLException
    {
        // Only objects not tied to an interaction are deleted. Interaction targets stay, and
        // clearWebJourneyPageInteractions removes them.
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStepId));
        String query = "DELETE FROM EPM_EXPECTEDOBJECTS " +
                "WHERE webJourneyStepId = ? " +
                "AND webPageInteractionId IS NULL";
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Clear Common Web Journey Step Expected Objects By Step Id
     * @param step
     * @throws SQLException
     */
    @Override
    public void clearCommonWebJourneyStepExpectedObjects(WebJourneyStepDTO step) throws SQLException
    {
        // Counterpart for a common step, likewise keeping the objects tied to interactions.
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, step.getId()));
        String query = "DELETE FROM EPM_EXPECTEDOBJECTS " +
                "WHERE commonWebJourneyStepId = ? " +
                "AND webPageInteractionId IS NULL";
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Clear Web Journey Page Interactions By Web Journey Step Id
     * @param webJourneyStepId
     * @throws SQLException
     */
    @Override
    public void clearWebJourneyPageInteractions(Integer webJourneyStepId) throws SQLException
    {
        // Interaction targets are deleted first and then the interactions, both matched by the
        // step's id rather than by interaction id. Step-level expected objects, whose
        // webPageInteractionId is NULL, are kept.
        String query = "DELETE FROM EPM_EXPECTEDOBJECTS " +
                "WHERE webJourneyStepId = ? " +
                "AND webPageInteractionId IS NOT NULL";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, webJourneyStepId));
        db.executeUpdateQuery(query, parameters);

        // The first statement's parameter list is reused, since both bind the step id into their
        // only placeholder.
        query = "DELETE FROM EPM_WEBPAGEINTERACTIONS " +
                "WHERE webJourneyStepId = ?";
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Clear Common Web Journey Page Interactions
     * @param step
     * @throws SQLException
     */
    @Override
    public void clearCommonWebJourneyPageInteractions(WebJourneyStepDTO step) throws SQLException
    {
        // The same two-stage delete for a common step. updateCommonWebJourneyStep runs it before
        // writing the interactions again.
        String query = "DELETE FROM EPM_EXPECTEDOBJECTS " +
                "WHERE commonWebJourneyStepId = ? " +
                "AND webPageInteractionId IS NOT NULL";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, step.getId()));
        db.executeUpdateQuery(query, parameters);

        query = "DELETE FROM EPM_WEBPAGEINTERACTIONS " +
                "WHERE commonWebJourneyStepId = ?";
        db.executeUpdateQuery(query, parameters);
    }
}
