/*
 * Declares the data access contract for web journey steps that belong to a check, and for common
 * web journey steps that have no check argument. It also covers the lists attached to a step:
 * expected network requests, expected objects, expected console messages, page interactions, page
 * checks and suppressions. Most methods take the owning WebJourneyStepDTO to say which step the
 * data belongs to. Several take a Boolean flag, named groupContent on reads and
 * commonWebJourneySteps on writes. Every method declares throws Exception, so callers must handle
 * or propagate a checked exception.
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

/**
 * Data Access Object interface for WebJourneySteps object.
 *
 */
public interface WebJourneyStepsDAOInterface {
	/**
	 * Takes the whole CheckDTO, while the step-number lookup below takes a raw Integer check id.
	 */
	public List<WebJourneyStepDTO> getWebJourneyStepsByCheckId(CheckDTO check) throws Exception;
	public WebJourneyStepDTO getWebJourneyStepById(Integer webJourneyStepId, Boolean groupContent) throws Exception;
	public WebJourneyStepDTO getWebJourneyStepByIdWithoutAttributes(Integer webJourneyStepId) throws Exception;
	/**
	 * A check id and a step number together select one step, so the result is a single DTO rather
	 * than a list.
	 */
	public WebJourneyStepDTO getWebJourneyStepByCheckIdAndStepNo(Integer checkId, Integer stepNo) throws Exception;
	public List<ExpectedNetworkRequestDTO> getWebJourneyStepExpectedNetworkRequests(WebJourneyStepDTO step, Boolean groupContent) throws Exception;
	public List<ExpectedObjectDTO> getWebJourneyStepExpectedObjects(WebJourneyStepDTO step, Boolean groupContent) throws Exception;
	public List<ExpectedConsoleMessageDTO> getWebJourneyStepExpectedConsoleMessages(WebJourneyStepDTO step, Boolean groupContent) throws Exception;
	public List<WebPageInteractionDTO> getWebJourneyStepPageInteractions(WebJourneyStepDTO step, Boolean groupContent) throws Exception;
	public WebJourneyStepDTO getCommonWebJourneyStepById(Integer webJourneyStepId) throws Exception;
	public WebJourneyStepDTO getCommonWebJourneyStepByIdWithoutAttributes(Integer webJourneyStepId) throws Exception;
	/**
	 * Filters common steps by a search string and a user id and returns a list.
	 */
	public List<WebJourneyStepDTO> getCommonWebJourneySteps(String search, Integer userId) throws Exception;
	/**
	 * Returns a count as an Integer for the given common step, not the steps themselves.
	 */
	public Integer getCommonWebJourneyStepUses(WebJourneyStepDTO commonStep) throws Exception;
	public WebJourneyStepDTO getWebJourneyStepAttributes(WebJourneyStepDTO webJourneyStep, Boolean includeRequests) throws Exception;
	/**
	 * Needs the owning check and returns a WebJourneyStepDTO, while the common-step create below
	 * takes no check and returns nothing.
	 */
	public WebJourneyStepDTO createWebJourneyStep(WebJourneyStepDTO webJourneyStep, CheckDTO check) throws Exception;
	public void createCommonWebJourneyStep(WebJourneyStepDTO webJourneyStep) throws Exception;
	/**
	 * Builds an ExpectedObjectDTO from a page interaction within the given step and returns it.
	 */
	public ExpectedObjectDTO createExpectedObjectForPageInteraction(WebPageInteractionDTO webPageInteraction, WebJourneyStepDTO webJourneyStep, Boolean groupContent) throws Exception; 

	public void updateWebJourneyStep(WebJourneyStepDTO webJourneyStep) throws Exception;
	public void updateCommonWebJourneyStep(WebJourneyStepDTO webJourneyStep) throws Exception;
	public void removeWebJourneyStep(WebJourneyStepDTO webJourneyStep) throws Exception;
	public void removeCommonWebJourneyStep(WebJourneyStepDTO webJourneyStep) throws Exception;

	/**
	 * Each set method takes the full list, the step it belongs to and the commonWebJourneySteps
	 * flag, in that order.
	 */
	public void setWebJourneyStepExpectedNetworkCalls(List<ExpectedNetworkRequestDTO> expectedNetworkRequestList, WebJourneyStepDTO webJourneyStep, Boolean commonWebJourneySteps) throws Exception;
	public void setWebJourneyStepExpectedConsoleMessages(List<ExpectedConsoleMessageDTO> expectedConsoleMessagesList, WebJourneyStepDTO webJourneyStep, Boolean commonWebJourneySteps) throws Exception;
	public void setWebJourneyStepExpectedObjects(List<ExpectedObjectDTO> expectedObjectList, WebJourneyStepDTO webJourneyStep, Boolean commonWebJourneySteps) throws Exception;
	public void setWebJourneyStepPageChecks(List<PageCheckDTO> pageCheckList, WebJourneyStepDTO webJourneyStep, Boolean commonWebJourneySteps) throws Exception;
	/**
	 * Takes only the list of page checks to remove, with no step or flag argument.
	 */
	public void removePageChecks(List<PageCheckDTO> removePageCheckList) throws Exception;
	public void setWebJourneyStepSuppressions(List<PageCheckSuppressionDTO> suppressionList, WebJourneyStepDTO webJourneyStep, Boolean commonWebJourneySteps) throws Exception;
	/**
	 * Like removePageChecks, this identifies suppressions only by the list passed in.
	 */
	public void removeWebJourneyStepSuppressions(List<PageCheckSuppressionDTO> removeSuppressionList) throws Exception;
	public void setWebJourneyPageInteractions(List<WebPageInteractionDTO> interactionList, WebJourneyStepDTO webJourneyStep, Boolean commonWebJourneySteps) throws Exception;
	
	/**
	 * The clear methods come in pairs: the per-step form takes just an Integer step id, while the
	 * common form takes the whole step DTO.
	 */
	public void clearWebJourneyStepExpectedNetworkRequests(Integer webJourneyStepId) throws Exception;
	public void clearCommonWebJourneyStepExpectedNetworkRequests(WebJourneyStepDTO webJourneyStep) throws Exception;

	public void clearWebJourneyStepExpectedConsoleMessages(Integer webJourneyStepId) throws Exception;
	public void clearCommonWebJourneyStepExpectedConsoleMessages(WebJourneyStepDTO webJourneyStep) throws Exception;

	public void clearWebJourneyStepExpectedObjects(Integer webJourneyStepId) throws Exception;
	public void clearCommonWebJourneyStepExpectedObjects(WebJourneyStepDTO webJourneyStep) throws Exception;
	
	/**
	 * Page interactions follow the same per-step id versus common DTO pairing as the other clear
	 * methods.
	 */
	public void clearWebJourneyPageInteractions(Integer webJourneyStepId) throws Exception;
	public void clearCommonWebJourneyPageInteractions(WebJourneyStepDTO webJourneyStep) throws Exception;
}
