/*
 * Declares storage for the web journey steps of a check, and for common steps that are not passed
 * with a CheckDTO. Each step carries expected network requests, expected objects, expected console
 * messages, page interactions, page checks and suppressions. Reads come with or without attributes
 * and take a flag for children. The set methods take a Boolean isCommon to choose between the two
 * step kinds, while the clear methods come in pairs: an Integer step id for ordinary steps and a
 * whole DTO for common ones. Every method declares throws Exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedConsoleMessageDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedNetworkRequestDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedObjectDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckSuppressionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageInteractionDTO;

import java.util.List;

public interface WebJourneyStepsDAOInterface {
    List<WebJourneyStepDTO> getWebJourneyStepsByCheckId(CheckDTO check) throws Exception;
    /**
     * includeChildren is a Boolean wrapper, so it accepts null as well as true and false.
     */
    WebJourneyStepDTO getWebJourneyStepById(Integer WebJourneyStepId, Boolean includeChildren) throws Exception;
    WebJourneyStepDTO getWebJourneyStepByIdWithoutAttributes(Integer WebJourneyStepId) throws Exception;
    /**
     * Finds a step by an Integer check id and step number pair instead of by step id.
     */
    WebJourneyStepDTO getWebJourneyStepByCheckIdAndStepNo(Integer checkId, Integer stepNo) throws Exception;
    List<ExpectedNetworkRequestDTO> getWebJourneyStepExpectedNetworkRequests(WebJourneyStepDTO step, Boolean retrieveChildren) throws Exception;
    List<ExpectedObjectDTO> getWebJourneyStepExpectedObjects(WebJourneyStepDTO step, Boolean retrieveChildren) throws Exception;
    List<ExpectedConsoleMessageDTO> getWebJourneyStepExpectedConsoleMessages(WebJourneyStepDTO step, Boolean retrieveChildren) throws Exception;
    List<WebPageInteractionDTO> getWebJourneyStepPageInteractions(WebJourneyStepDTO step, Boolean retrieveChildren) throws Exception;
    WebJourneyStepDTO getCommonWebJourneyStepById(Integer commonWebJourneyStepId) throws Exception;
    WebJourneyStepDTO getCommonWebJourneyStepByIdWithoutAttributes(Integer commonWebJourneyStepId) throws Exception;
    /**
     * getAttributes is a primitive boolean, so unlike the Boolean flags elsewhere in this
     * interface it cannot receive null.
     */
    List<WebJourneyStepDTO> getCommonWebJourneySteps(String searchText, Integer searchLimit, boolean getAttributes) throws Exception;
    /**
     * Returns an Integer count for a single common step.
     */
    Integer getCommonWebJourneyStepUses(WebJourneyStepDTO step) throws Exception;
    /**
     * Takes and returns a WebJourneyStepDTO and uses the same Boolean children flag as the getters
     * above.
     */
    WebJourneyStepDTO getWebJourneyStepAttributes(WebJourneyStepDTO step, Boolean retrieveChildren) throws Exception;
    /**
     * Returns a DTO and needs the owning CheckDTO, whereas createCommonWebJourneyStep returns void
     * and takes no check.
     */
    WebJourneyStepDTO createWebJourneyStep(WebJourneyStepDTO step, CheckDTO check) throws Exception;
    void createCommonWebJourneyStep(WebJourneyStepDTO step) throws Exception;
    /**
     * Takes a page interaction, its step and isCommon, and returns the ExpectedObjectDTO it
     * creates.
     */
    ExpectedObjectDTO createExpectedObjectForPageInteraction(WebPageInteractionDTO pageInteraction,
                                                             WebJourneyStepDTO webJourneyStep,
                                                             Boolean isCommon) throws Exception;
    void updateWebJourneyStep(WebJourneyStepDTO step) throws Exception;
    void updateCommonWebJourneyStep(WebJourneyStepDTO step) throws Exception;
    void removeWebJourneyStep(WebJourneyStepDTO step) throws Exception;
    void removeCommonWebJourneyStep(WebJourneyStepDTO step) throws Exception;
    /**
     * Each set method takes a list, the step and isCommon in that order, so one method serves both
     * ordinary and common steps.
     */
    void setWebJourneyStepExpectedNetworkCalls(List<ExpectedNetworkRequestDTO> expectedNetworkRequests,
                                               WebJourneyStepDTO step,
                                               Boolean isCommon) throws Exception;
    void setWebJourneyStepExpectedConsoleMessages(List<ExpectedConsoleMessageDTO> expectedConsoleMessages,
                                                     WebJourneyStepDTO step,
                                                     Boolean isCommon) throws Exception;
    void setWebJourneyStepExpectedObjects(List<ExpectedObjectDTO> expectedObjectDTOS,
                                             WebJourneyStepDTO step,
                                             Boolean isCommon) throws Exception;
    void setWebJourneyStepPageChecks(List<PageCheckDTO> pageChecks,
                                        WebJourneyStepDTO step,
                                        Boolean isCommon) throws Exception;
    /**
     * Takes only the list, with no step or isCommon argument; removeWebJourneyStepSuppressions
     * follows the same shape.
     */
    void removePageChecks(List<PageCheckDTO> pageChecks) throws Exception;

    void setWebJourneyStepSuppressions(List<PageCheckSuppressionDTO> pageChecks,
                                        WebJourneyStepDTO step,
                                        Boolean isCommon) throws Exception;
    void removeWebJourneyStepSuppressions(List<PageCheckSuppressionDTO> pageCheckSuppressions) throws Exception;
    void setWebJourneyPageInteractions(List<WebPageInteractionDTO> pageInteractions,
                                        WebJourneyStepDTO step,
                                        Boolean isCommon) throws Exception;

    /**
     * Each ordinary clear takes an Integer step id and has a common twin that takes the whole
     * WebJourneyStepDTO. The caller has to pick the variant that matches the step kind, because no
     * isCommon flag is offered here.
     */
    void clearWebJourneyStepExpectedNetworkRequests(Integer stepId) throws Exception;
    void clearCommonWebJourneyStepExpectedNetworkRequests(WebJourneyStepDTO step) throws Exception;
    void clearWebJourneyStepExpectedConsoleMessages(Integer stepId) throws Exception;
    void clearCommonWebJourneyStepExpectedConsoleMessages(WebJourneyStepDTO step) throws Exception;
    void clearWebJourneyStepExpectedObjects(Integer stepId) throws Exception;
    void clearCommonWebJourneyStepExpectedObjects(WebJourneyStepDTO step) throws Exception;
    void clearWebJourneyPageInteractions(Integer stepId) throws Exception;
    void clearCommonWebJourneyPageInteractions(WebJourneyStepDTO step) throws Exception;
}
