/*
 * Supplies a Spring service bean behind WebJourneyStepsDAOInterface for web journey steps and the
 * data attached to them: expected network requests, expected objects, expected console messages,
 * page interactions, page checks and suppressions. Many operations come in two forms, one for a
 * check's own steps and one for common steps, either as separate methods or through a Boolean
 * common parameter. Reading the steps of a check forwards to the injected ControllerRequests bean.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedConsoleMessageDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedNetworkRequestDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedObjectDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PageCheckSuppressionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageInteractionDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.WebJourneyStepsDAOInterface;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class WebJourneyStepsDAO implements WebJourneyStepsDAOInterface {

    /**
     * Set by Spring after construction, so it is null in the constructor and in instances made
     * with new; package-private so same-package code can assign it.
     */
    @Autowired
    ControllerRequests controller;

    @Override
    public List<WebJourneyStepDTO> getWebJourneyStepsByCheckId(CheckDTO check) throws Exception {
        // The whole CheckDTO is handed to the controller rather than an id taken from it, so
        // whatever the controller reads from that object decides which steps come back; the list
        // is returned as received and controller exceptions propagate.
        return controller.getWebJourneySteps(check);
    }

    /**
     * Both parameters are boxed types, so either id or allowArchived may arrive as null.
     */
    @Override
    public WebJourneyStepDTO getWebJourneyStepById(Integer webJourneyStepId, Boolean allowArchived) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public WebJourneyStepDTO getWebJourneyStepByIdWithoutAttributes(Integer webJourneyStepId) throws Exception {
        throw new MethodNotImplementException();
    }

    /**
     * Identifies a step by the pair of check id and step number, both boxed Integers, rather than
     * by the step's own id.
     */
    @Override
    public WebJourneyStepDTO getWebJourneyStepByCheckIdAndStepNo(Integer checkId, Integer stepNo) throws Exception {
        throw new MethodNotImplementException();
    }

    /**
     * The boxed Boolean common parameter recurs across the attribute getters, the setters and
     * createExpectedObjectForPageInteraction below; being boxed, it may be null.
     */
    @Override
    public List<ExpectedNetworkRequestDTO> getWebJourneyStepExpectedNetworkRequests(WebJourneyStepDTO step, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<ExpectedObjectDTO> getWebJourneyStepExpectedObjects(WebJourneyStepDTO step, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<ExpectedConsoleMessageDTO> getWebJourneyStepExpectedConsoleMessages(WebJourneyStepDTO step, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<WebPageInteractionDTO> getWebJourneyStepPageInteractions(WebJourneyStepDTO step, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public WebJourneyStepDTO getCommonWebJourneyStepById(Integer id) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public WebJourneyStepDTO getCommonWebJourneyStepByIdWithoutAttributes(Integer id) throws Exception {
        throw new MethodNotImplementException();
    }

    /**
     * minimalDetail is a primitive boolean, unlike the boxed Boolean flags elsewhere in this
     * class, so it always has a value; offset is a boxed Integer and may be null.
     */
    @Override
    public List<WebJourneyStepDTO> getCommonWebJourneySteps(String search, Integer offset, boolean minimalDetail) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public Integer getCommonWebJourneyStepUses(WebJourneyStepDTO step) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public WebJourneyStepDTO getWebJourneyStepAttributes(WebJourneyStepDTO step, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    /**
     * Takes the step together with its owning check and returns a WebJourneyStepDTO, whereas
     * createCommonWebJourneyStep takes no check and returns nothing.
     */
    @Override
    public WebJourneyStepDTO createWebJourneyStep(WebJourneyStepDTO webJourneyStep, CheckDTO check) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void createCommonWebJourneyStep(WebJourneyStepDTO step) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public ExpectedObjectDTO createExpectedObjectForPageInteraction(WebPageInteractionDTO pageInteraction, WebJourneyStepDTO webJourneyStep, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void updateWebJourneyStep(WebJourneyStepDTO webJourneyStep) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void updateCommonWebJourneyStep(WebJourneyStepDTO step) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void removeWebJourneyStep(WebJourneyStepDTO webJourneyStep) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void removeCommonWebJourneyStep(WebJourneyStepDTO step) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void setWebJourneyStepExpectedNetworkCalls(List<ExpectedNetworkRequestDTO> expectedNetworkRequests, WebJourneyStepDTO webJourneyStep, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void setWebJourneyStepExpectedConsoleMessages(List<ExpectedConsoleMessageDTO> expectedConsoleMessages, WebJourneyStepDTO webJourneyStep, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void setWebJourneyStepExpectedObjects(List<ExpectedObjectDTO> expectedObjects, WebJourneyStepDTO webJourneyStep, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void setWebJourneyStepPageChecks(List<PageCheckDTO> pageChecks, WebJourneyStepDTO step, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    /**
     * Removal here takes only the list of page checks, with no step or common flag, unlike
     * setWebJourneyStepPageChecks.
     */
    @Override
    public void removePageChecks(List<PageCheckDTO> pageChecks) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void setWebJourneyStepSuppressions(List<PageCheckSuppressionDTO> suppressions, WebJourneyStepDTO step, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    /**
     * Like removePageChecks, removal takes only the suppression list, without the step or common
     * flag that the matching setter needs.
     */
    @Override
    public void removeWebJourneyStepSuppressions(List<PageCheckSuppressionDTO> suppressions) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void setWebJourneyPageInteractions(List<WebPageInteractionDTO> pageInteractions, WebJourneyStepDTO webJourneyStep, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    /**
     * Clearing data for a check's own step takes a bare Integer step id, while each common
     * counterpart below takes the whole WebJourneyStepDTO.
     */
    @Override
    public void clearWebJourneyStepExpectedNetworkRequests(Integer webJourneyStepId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void clearCommonWebJourneyStepExpectedNetworkRequests(WebJourneyStepDTO step) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void clearWebJourneyStepExpectedConsoleMessages(Integer webJourneyStepId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void clearCommonWebJourneyStepExpectedConsoleMessages(WebJourneyStepDTO step) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void clearWebJourneyStepExpectedObjects(Integer webJourneyStepId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void clearCommonWebJourneyStepExpectedObjects(WebJourneyStepDTO step) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void clearWebJourneyPageInteractions(Integer webJourneyStepId) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void clearCommonWebJourneyPageInteractions(WebJourneyStepDTO step) throws Exception {
        throw new MethodNotImplementException();
    }
}
